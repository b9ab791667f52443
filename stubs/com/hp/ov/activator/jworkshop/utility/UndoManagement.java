// Stand-in for the outside jworkshop library: undo and redo lists of operation groups. Replaying
// them is left to the subclass.
package com.hp.ov.activator.jworkshop.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UndoManagement {
    public static class OperationItem {
        public String owner;
        public String operation;
        public Object[] params;

        public OperationItem(String owner, String operation, Object[] params) {
            this.owner = owner;
            this.operation = operation;
            this.params = params;
        }
    }

    private final List<OperationItem[]> undoList = new ArrayList<OperationItem[]>();
    private final List<OperationItem[]> redoList = new ArrayList<OperationItem[]>();

    /** Any operation may be added; the declared parameter types are not checked. */
    public void registerOperation(String owner, String operation, Class<?>[] paramTypes) {
    }

    /** Adds a new group, or joins the last one with appendToLastGroup; the redo list is emptied. */
    public void addOperation(String owner, String operation, Object[] params, boolean appendToLastGroup) {
        OperationItem item = new OperationItem(owner, operation, params);
        if (appendToLastGroup && !undoList.isEmpty()) {
            OperationItem[] last = undoList.get(undoList.size() - 1);
            OperationItem[] group = Arrays.copyOf(last, last.length + 1);
            group[last.length] = item;
            undoList.set(undoList.size() - 1, group);
        } else {
            undoList.add(new OperationItem[] { item });
        }
        redoList.clear();
        queueChanged();
    }

    /** Called after every change of the lists. */
    public void queueChanged() {
    }

    public int getUndoListSize() { return undoList.size(); }

    public int getRedoListSize() { return redoList.size(); }

    /** How many groups at the end of the undo list start with this kind of operation. */
    public int getSameKindLastOperationNum(String owner, String operation) {
        int n = 0;
        for (int i = undoList.size() - 1; i >= 0 && undoList.get(i)[0].owner.equalsIgnoreCase(owner)
                && undoList.get(i)[0].operation.equalsIgnoreCase(operation); i--) {
            n++;
        }
        return n;
    }

    /** Replaces the last operation of the last group (adds one when the list is empty). */
    public void updateLastOperation(String owner, String operation, Object[] params, boolean appendToLastGroup) {
        if (undoList.isEmpty()) {
            addOperation(owner, operation, params, appendToLastGroup);
            return;
        }
        OperationItem[] last = undoList.get(undoList.size() - 1);
        last[last.length - 1] = new OperationItem(owner, operation, params);
        queueChanged();
    }

    public boolean canUndo() { return !undoList.isEmpty(); }

    public boolean canRedo() { return !redoList.isEmpty(); }

    /** The last group of the undo list, or null. */
    public OperationItem[] getLastOperation() {
        return undoList.isEmpty() ? null : undoList.get(undoList.size() - 1);
    }

    /** The last group of the redo list, or null. */
    public OperationItem[] getLastRedoOperation() {
        return redoList.isEmpty() ? null : redoList.get(redoList.size() - 1);
    }

    /** Drops the last undo group, moving it to the redo list with toRedo. */
    public void removeLastOperation(boolean toRedo) {
        if (undoList.isEmpty()) return;
        OperationItem[] group = undoList.remove(undoList.size() - 1);
        if (toRedo) redoList.add(group);
        queueChanged();
    }

    /** Moves the last redo group back to the undo list. */
    public void removeLastRedoOperation() {
        if (redoList.isEmpty()) return;
        undoList.add(redoList.remove(redoList.size() - 1));
        queueChanged();
    }
}
