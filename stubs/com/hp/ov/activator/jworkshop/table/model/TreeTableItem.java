// Stand-in for the outside jworkshop library: one row of a TreeTableModel, with its children.
package com.hp.ov.activator.jworkshop.table.model;

import java.util.ArrayList;
import java.util.List;

public class TreeTableItem {
    TreeTableModel model;
    TreeTableItem parent;
    final List<TreeTableItem> children = new ArrayList<TreeTableItem>();
    private Object[] values = new Object[0];
    private final boolean[] editable;
    private boolean expanded = true;
    private Object userObject;

    TreeTableItem(TreeTableModel model, int columns) {
        this.model = model;
        editable = new boolean[columns];
    }

    public Object getUserObject() { return userObject; }

    public void setUserObject(Object o) { userObject = o; }

    /** Null for a root row. */
    public TreeTableItem getParent() { return parent; }

    public Object getValue(int col) { return col < values.length ? values[col] : null; }

    public void setValue(Object[] row) {
        values = row.clone();
        model.rowChanged(this);
    }

    void setValue(int col, Object value) {
        if (col >= values.length) values = java.util.Arrays.copyOf(values, col + 1);
        values[col] = value;
        model.rowChanged(this);
    }

    public void setEditable(int col, boolean b) { editable[col] = b; }

    boolean isEditable(int col) { return editable[col]; }

    public boolean isExpanded() { return expanded; }

    /** Hides or shows the children's rows. */
    public void setExpanded(boolean b) {
        if (expanded == b) return;
        expanded = b;
        if (hasChildren() && model.getItemRowIdx(this) >= 0) model.structureChanged();
    }

    /** Depth below the root rows (0 for a root row). */
    public int getLevel() { return parent == null ? 0 : parent.getLevel() + 1; }

    public boolean hasChildren() { return !children.isEmpty(); }
}
