// Stand-in for the outside jworkshop library: text cell with a "..." button editing the value in
// a dialog.
package com.hp.ov.activator.jworkshop.table.cellsupport;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DialogCell extends CellSupport {
    private static final long serialVersionUID = 1L;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JTextField field = new JTextField();

    public DialogCell() {
        JButton button = new JButton("...");
        button.setMargin(new Insets(0, 2, 0, 2));
        button.addActionListener(e -> {
            JTextArea area = new JTextArea(field.getText(), 8, 40);
            if (JOptionPane.showConfirmDialog(panel, new JScrollPane(area), "Edit value", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
                field.setText(area.getText());
                stopCellEditing();
            }
        });
        field.addActionListener(e -> stopCellEditing());
        panel.add(field, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
    }

    protected JComponent editorComponent() { return panel; }

    protected void setEditorValue(Object value) { field.setText(value == null ? "" : value.toString()); }

    public Object getCellEditorValue() { return field.getText(); }
}
