// Stand-in for the outside jworkshop library: callbacks of a TreeTable; the defaults let the
// table render and edit as a plain JTable and accept every change.
package com.hp.ov.activator.jworkshop.table.model;

import com.hp.ov.activator.jworkshop.table.cellsupport.CellSupport;

public class TreeTableEventHandler {
    /** The cell renderer (editor false) or editor (editor true) of the item's value column; null for the default. */
    public CellSupport getCellEditor(TreeTableItem item, boolean editor) {
        return null;
    }

    /** Called after the item was expanded or collapsed. */
    public void itemExpandStatusChanged(TreeTableItem item) {
    }

    /** Called when an edit is committed; true stores newValue in the item. */
    public boolean valueChanged(TreeTableItem item, Object oldValue, Object newValue) {
        return true;
    }
}
