// Stand-in for the outside jworkshop library: text field cell; Enter stops editing.
package com.hp.ov.activator.jworkshop.table.cellsupport;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class StringCell extends CellSupport {
    private static final long serialVersionUID = 1L;
    private final JTextField field = new JTextField();

    public StringCell() {
        field.setBorder(new LineBorder(Color.black));
        field.addActionListener(e -> stopCellEditing());
    }

    protected JComponent editorComponent() { return field; }

    protected void setEditorValue(Object value) { field.setText(value == null ? "" : value.toString()); }

    public Object getCellEditorValue() { return field.getText(); }
}
