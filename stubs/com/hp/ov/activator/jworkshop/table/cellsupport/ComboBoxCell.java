// Stand-in for the outside jworkshop library: drop-down list cell; choosing an item (or Enter in
// an editable list) stops editing.
package com.hp.ov.activator.jworkshop.table.cellsupport;

import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboBoxCell extends CellSupport {
    private static final long serialVersionUID = 1L;
    private final JComboBox<Object> combo = new JComboBox<Object>();
    private boolean filling;

    public ComboBoxCell() {
        combo.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        combo.addActionListener(e -> {
            if (!filling && bInEditing) stopCellEditing();
        });
    }

    /** Empties the list before it serves another edit. */
    public void initEditStatus() {
        setComboBoxList(false, new Object[0], null);
    }

    /** The selected text stays unselected when a fixed list does not hold it. */
    public void setComboBoxList(boolean editable, Object[] items, String selected) {
        filling = true;
        combo.removeAllItems();
        for (Object item : items) combo.addItem(item);
        combo.setEditable(editable);
        combo.setSelectedItem(selected);
        if (!editable && !Objects.equals(combo.getSelectedItem(), selected)) combo.setSelectedIndex(-1);
        filling = false;
    }

    protected JComponent editorComponent() { return combo; }

    /** The list and its selection come from setComboBoxList. */
    protected void setEditorValue(Object value) {
    }

    public Object getCellEditorValue() {
        return combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
    }
}
