// Stand-in for the outside jworkshop library: colour cell; the value is "#rrggbb", chosen with
// JColorChooser.
package com.hp.ov.activator.jworkshop.table.cellsupport;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;

public class ColorCell extends CellSupport {
    private static final long serialVersionUID = 1L;
    private final JButton button = new JButton();
    private String value = "";

    public ColorCell() {
        button.addActionListener(e -> {
            Color c = JColorChooser.showDialog(button, "Choose a colour", toColor(value));
            if (c == null) {
                cancelCellEditing();
            } else {
                value = String.format("#%06x", c.getRGB() & 0xffffff);
                stopCellEditing();
            }
        });
    }

    protected JComponent editorComponent() { return button; }

    protected void setEditorValue(Object v) {
        value = v == null ? "" : v.toString();
        button.setText(value);
        button.setBackground(toColor(value));
    }

    public Object getCellEditorValue() { return value; }

    private static Color toColor(String s) {
        try {
            return Color.decode(s);
        } catch (RuntimeException e) {
            return Color.white;
        }
    }
}
