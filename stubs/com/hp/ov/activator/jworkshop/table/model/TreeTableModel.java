// Stand-in for the outside jworkshop library: table model of the visible rows of a tree of
// TreeTableItem, depth first; the children of a collapsed item are hidden.
package com.hp.ov.activator.jworkshop.table.model;

import com.hp.ov.activator.jworkshop.table.TreeTableException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TreeTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private final String[] columns;
    private final List<TreeTableItem> roots = new ArrayList<TreeTableItem>();
    private final List<TreeTableItem> rows = new ArrayList<TreeTableItem>();

    public TreeTableModel(String[] columns) {
        this.columns = columns;
    }

    /** A new detached item, expanded. */
    public TreeTableItem newItem() {
        return new TreeTableItem(this, columns.length);
    }

    /** parent null inserts a root row; index -1 appends. */
    public void insertItem(TreeTableItem item, TreeTableItem parent, int index) throws TreeTableException {
        if (item.model != this || item.parent != null || roots.contains(item)) throw new TreeTableException("Item cannot be inserted");
        if (parent != null && parent.model != this) throw new TreeTableException("Parent item belongs to another table");
        List<TreeTableItem> list = parent == null ? roots : parent.children;
        if (index > list.size()) throw new TreeTableException("Index " + index + " out of range");
        list.add(index < 0 ? list.size() : index, item);
        item.parent = parent;
        rebuild();
        int row = rows.indexOf(item);
        if (row >= 0) fireTableRowsInserted(row, row);
    }

    public void removeAllItem() {
        roots.clear();
        rows.clear();
        fireTableDataChanged();
    }

    public TreeTableItem getRowAt(int row) {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    /** Searches all items, hidden ones too, by identity. */
    public TreeTableItem findItemByUserObject(Object o) {
        return o == null ? null : find(roots, o);
    }

    private TreeTableItem find(List<TreeTableItem> items, Object o) {
        for (TreeTableItem item : items) {
            if (item.getUserObject() == o) return item;
            TreeTableItem found = find(item.children, o);
            if (found != null) return found;
        }
        return null;
    }

    /** -1 when the item is absent or hidden. */
    public int getItemRowIdx(TreeTableItem item) {
        return item == null ? -1 : rows.indexOf(item);
    }

    void rowChanged(TreeTableItem item) {
        int row = rows.indexOf(item);
        if (row >= 0) fireTableRowsUpdated(row, row);
    }

    void structureChanged() {
        rebuild();
        fireTableDataChanged();
    }

    private void rebuild() {
        rows.clear();
        addVisible(roots);
    }

    private void addVisible(List<TreeTableItem> items) {
        for (TreeTableItem item : items) {
            rows.add(item);
            if (item.isExpanded()) addVisible(item.children);
        }
    }

    public int getRowCount() { return rows.size(); }

    public int getColumnCount() { return columns.length; }

    @Override
    public String getColumnName(int col) { return columns[col]; }

    public Object getValueAt(int row, int col) { return rows.get(row).getValue(col); }

    @Override
    public boolean isCellEditable(int row, int col) { return rows.get(row).isEditable(col); }

    @Override
    public void setValueAt(Object value, int row, int col) { rows.get(row).setValue(col, value); }
}
