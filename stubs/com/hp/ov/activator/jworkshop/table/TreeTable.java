// Stand-in for the outside jworkshop library: a JTable over a TreeTableModel. Column 0 draws the
// tree (indent and expand/collapse toggle); the other columns are rendered and edited by the cells
// the TreeTableEventHandler gives, and a committed edit is offered to handler.valueChanged.
package com.hp.ov.activator.jworkshop.table;

import com.hp.ov.activator.jworkshop.table.cellsupport.CellSupport;
import com.hp.ov.activator.jworkshop.table.model.TreeTableEventHandler;
import com.hp.ov.activator.jworkshop.table.model.TreeTableItem;
import com.hp.ov.activator.jworkshop.table.model.TreeTableModel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TreeTable extends JTable {
    private static final long serialVersionUID = 1L;
    private static final int INDENT = 16;
    private TreeTableEventHandler handler = new TreeTableEventHandler();

    private final DefaultTableCellRenderer treeRenderer = new DefaultTableCellRenderer() {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            TreeTableItem item = getTreeTableModel().getRowAt(row);
            Icon toggle = UIManager.getIcon(item.isExpanded() ? "Tree.expandedIcon" : "Tree.collapsedIcon");
            label.setIcon(item.hasChildren() ? toggle : null);
            int gap = item.hasChildren() || toggle == null ? 0 : toggle.getIconWidth() + label.getIconTextGap();
            label.setBorder(BorderFactory.createEmptyBorder(0, item.getLevel() * INDENT + gap, 0, 0));
            return label;
        }
    };

    /** The flags are multiple selection, grid lines and dragging of rows. */
    public TreeTable(TreeTableModel model, boolean multipleSelection, boolean showGrid, boolean dragEnabled) {
        super(model);
        setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        setShowGrid(showGrid);
        setDragEnabled(dragEnabled);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());
                if (row < 0 || col < 0 || convertColumnIndexToModel(col) != 0) return;
                TreeTableItem item = getTreeTableModel().getRowAt(row);
                int x = e.getX() - getCellRect(row, col, false).x - item.getLevel() * INDENT;
                if (item.hasChildren() && x >= 0 && x < INDENT) toggle(row, item);
            }
        });
    }

    private void toggle(int row, TreeTableItem item) {
        if (isEditing() && !getCellEditor().stopCellEditing()) return;
        item.setExpanded(!item.isExpanded());
        setRowSelectionInterval(row, row);
        handler.itemExpandStatusChanged(item);
    }

    public TreeTableModel getTreeTableModel() {
        return (TreeTableModel) getModel();
    }

    public void setTreeTableEventHandler(TreeTableEventHandler handler) {
        this.handler = handler;
    }

    public void setColumnWidth(int col, int width) {
        getColumnModel().getColumn(col).setPreferredWidth(width);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int col) {
        if (convertColumnIndexToModel(col) == 0) return treeRenderer;
        CellSupport cell = handler.getCellEditor(getTreeTableModel().getRowAt(row), false);
        return cell != null ? cell : super.getCellRenderer(row, col);
    }

    /** JTable asks for the editor only when an edit starts. */
    @Override
    public TableCellEditor getCellEditor(int row, int col) {
        if (convertColumnIndexToModel(col) == 0) return super.getCellEditor(row, col);
        CellSupport cell = handler.getCellEditor(getTreeTableModel().getRowAt(row), true);
        return cell != null ? cell : super.getCellEditor(row, col);
    }

    /** A mouse edit starts with a double click, so a click only selects the row. */
    @Override
    public boolean editCellAt(int row, int col, EventObject e) {
        if (e instanceof MouseEvent && ((MouseEvent) e).getClickCount() < 2) return false;
        return super.editCellAt(row, col, e);
    }

    /** Escape removes the editor without cancelCellEditing, so the cell's edit flag is cleared here. */
    @Override
    public void removeEditor() {
        if (getCellEditor() instanceof CellSupport) ((CellSupport) getCellEditor()).bInEditing = false;
        super.removeEditor();
    }

    /** A changed value is stored when handler.valueChanged accepts it. */
    @Override
    public void setValueAt(Object value, int row, int col) {
        TreeTableItem item = getTreeTableModel().getRowAt(row);
        Object old = item.getValue(convertColumnIndexToModel(col));
        if (Objects.equals(old, value) || !handler.valueChanged(item, old, value)) return;
        // valueChanged may have rebuilt the rows, so the item is looked up again.
        int idx = getTreeTableModel().getItemRowIdx(item);
        if (idx >= 0) super.setValueAt(value, idx, col);
    }
}
