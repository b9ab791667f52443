// Stand-in for the outside jworkshop library: one object serving as renderer and editor of a
// table cell. Stopping an edit asks the callback handler's public
// String checkValue(Object[] users, Object newValue): null commits, "" keeps editing silently,
// other text is shown as an error and editing goes on.
package com.hp.ov.activator.jworkshop.table.cellsupport;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class CellSupport extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
    private static final long serialVersionUID = 1L;
    public boolean bInEditing;
    private Object handler;
    private Object[] users;
    private final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    private TransferHandler defaultTransferHandler;
    private boolean defaultKept;

    /** The component the table shows while editing. */
    protected abstract JComponent editorComponent();

    /** Loads the cell's current value into the editor. */
    protected abstract void setEditorValue(Object value);

    public void setCallback(Object handler, Object[] users) {
        this.handler = handler;
        this.users = users;
    }

    /** null gives the editor component its own default back. */
    public void setTransferHandler(TransferHandler th) {
        if (!defaultKept) {
            defaultTransferHandler = editorComponent().getTransferHandler();
            defaultKept = true;
        }
        editorComponent().setTransferHandler(th != null ? th : defaultTransferHandler);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        bInEditing = true;
        setEditorValue(value);
        return editorComponent();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    public boolean stopCellEditing() {
        if (!bInEditing) return true;
        if (handler != null) {
            Object value = getCellEditorValue();
            String message;
            try {
                message = (String) handler.getClass().getMethod("checkValue", Object[].class, Object.class)
                        .invoke(handler, users, value == null ? "" : value.toString());
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No checkValue(Object[], Object) on " + handler.getClass().getName(), e);
            }
            if (message != null) {
                if (!message.isEmpty()) JOptionPane.showMessageDialog(editorComponent(), message, "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        bInEditing = false;
        fireEditingStopped();
        return true;
    }

    @Override
    public void cancelCellEditing() {
        bInEditing = false;
        fireEditingCanceled();
    }
}
