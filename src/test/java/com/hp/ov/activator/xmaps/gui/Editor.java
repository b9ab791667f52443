package com.hp.ov.activator.xmaps.gui;

import static org.junit.jupiter.api.Assertions.fail;

import com.hp.ov.activator.jworkshop.table.TreeTable;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drives the editor as a user does, on the Swing thread: one MainFrame for the whole test run (its
 * definitions may be initialized once per JVM), popups opened by a right click, modal dialogs
 * answered from a watcher thread (only while an action of this class runs) with the replies queued
 * before the action. Other test classes that need the main window take it from frame().
 */
public final class Editor {
    /** Title and text of every dialog shown, in order. */
    static final List<String> seen = new CopyOnWriteArrayList<>();
    private static final ConcurrentLinkedQueue<String[][]> replies = new ConcurrentLinkedQueue<>();
    private static MainFrame frame;
    private static volatile int busy;

    interface Action { void run() throws Exception; }

    public static synchronized MainFrame frame() {
        if (frame != null && !frame.isShowing()) run(() -> frame.setVisible(true));
        if (frame == null) {
            frame = call(() -> { MainFrame f = new MainFrame(); f.setVisible(true); return f; });
            Thread watcher = new Thread(Editor::watch, "dialog-watcher");
            watcher.setDaemon(true);
            watcher.start();
        }
        return frame;
    }

    static MainFrameRightPanel panel() { return frame().getDesignPanel(); }

    static DesignGUI tab() { return call(() -> panel().getCurrentTab()); }

    static void run(Action a) { call(() -> { a.run(); return null; }); }

    static <T> T call(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            if (SwingUtilities.isEventDispatchThread()) return c.call();
            busy++;
            SwingUtilities.invokeAndWait(() -> {
                try { result.set(c.call()); } catch (Exception e) { throw new RuntimeException(e); }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            if (!SwingUtilities.isEventDispatchThread()) busy--;
        }
        return result.get();
    }

    /** The next dialog gets these text fields (or the chooser's file) filled and buttons clicked. */
    static void reply(String[] fields, String... clicks) { replies.add(new String[][] { fields == null ? new String[0] : fields, clicks }); }

    /** File > Open of the given file, as through the chooser. */
    static DesignGUI open(File file) {
        reply(new String[] { file.getPath() });
        run(() -> panel().systemOpen(null));
        return tab();
    }

    /** Right click on the hierarchy node with this label (the root is "Diagram"), then the item. */
    static void treePopup(String node, String item) {
        run(() -> {
            JComponent tree = tab().getHierarchyView();
            TreePath path = new TreePath(find(node).getPath());
            popup(tree, tab().getHierarchyView().getPathBounds(path), item);
        });
    }

    /** Selects the n-th table row with this label, then right clicks it and picks the item. */
    static void rowPopup(String row, String item) {
        run(() -> {
            TreeTable t = tab().getEditView();
            int r = row(row);
            t.setRowSelectionInterval(r, r);
            popup(t, t.getCellRect(r, 1, true), item);
        });
    }

    /** Edits the value cell of the row with this label as a typed entry. */
    static void edit(String row, String value) {
        run(() -> {
            TreeTable t = tab().getEditView();
            int r = row(row);
            t.setRowSelectionInterval(r, r);
            t.editCellAt(r, 1);
            ((JTextField) t.getEditorComponent()).setText(value);
            t.getCellEditor().stopCellEditing();
        });
    }

    static void select(String node) {
        run(() -> tab().getHierarchyView().setSelectionPath(new TreePath(find(node).getPath())));
    }

    static DefaultMutableTreeNode find(String label) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tab().getHierarchyView().getModel().getRoot();
        for (DefaultMutableTreeNode n : Collections.list(root.preorderEnumeration()).toArray(new DefaultMutableTreeNode[0])) {
            TagInfo tag = (TagInfo) n.getUserObject();
            if (label.equals(n == root ? tag.getName() : tree(n))) return n;
        }
        throw new AssertionError("no hierarchy node " + label);
    }

    /** The labels of the hierarchy root's children, in order. */
    static List<String> nodes() {
        return call(() -> {
            List<String> l = new ArrayList<>();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tab().getHierarchyView().getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) l.add(tree((DefaultMutableTreeNode) root.getChildAt(i)));
            return l;
        });
    }

    private static String tree(DefaultMutableTreeNode n) {
        return ((JLabel) tab().getHierarchyView().getCellRenderer().getTreeCellRendererComponent(
                tab().getHierarchyView(), n, false, false, true, 0, false)).getText();
    }

    /** Row index of the first table row with this label ("Text", or "Node/Id" for the Id under Node). */
    static int row(String label) {
        TreeTable t = tab().getEditView();
        String[] parts = label.split("/");
        for (int r = 0, p = 0; r < t.getRowCount(); r++)
            if (parts[p].equals(String.valueOf(t.getTreeTableModel().getRowAt(r).getValue(0))) && ++p == parts.length) return r;
        throw new AssertionError("no row " + label);
    }

    private static void popup(JComponent c, Rectangle at, String item) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                at.x + at.width / 2, at.y + at.height / 2, 1, true, MouseEvent.BUTTON3));
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        MenuSelectionManager.defaultManager().clearSelectedPath();
        for (Component m : menu.getComponents())
            if (m instanceof JMenuItem && ((JMenuItem) m).getText().replaceAll("\\s+", " ").equals(item)) {
                ((JMenuItem) m).doClick(0);
                return;
            }
        fail("no popup item " + item);
    }

    private static void watch() {
        Set<Window> handled = Collections.newSetFromMap(new WeakHashMap<>());
        while (true) {
            for (Window w : busy > 0 ? Window.getWindows() : new Window[0])
                if (w instanceof JDialog && w.isShowing() && handled.add(w)) SwingUtilities.invokeLater(() -> answer((JDialog) w));
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
    }

    /** Records the dialog's text; without a queued reply the dialog is closed (as the window's X). */
    private static void answer(JDialog d) {
        StringBuilder text = new StringBuilder(d.getTitle() + ":");
        for (Component c : all(d)) {
            if (c instanceof JLabel && ((JLabel) c).getText() != null) text.append(' ').append(((JLabel) c).getText());
            if (c instanceof JTextComponent && !((JTextComponent) c).isEditable()) text.append(' ').append(((JTextComponent) c).getText());
        }
        seen.add(text.toString());
        String[][] r = replies.poll();
        if (r == null) { d.dispose(); return; }
        List<JTextField> fields = new ArrayList<>();
        for (Component c : all(d)) {
            if (c instanceof JFileChooser) {
                ((JFileChooser) c).setSelectedFile(new File(r[0][0]));
                ((JFileChooser) c).approveSelection();
                return;
            }
            if (c instanceof JTextField) fields.add((JTextField) c);
        }
        for (int i = 0; i < r[0].length; i++) fields.get(i).setText(r[0][i]);
        for (String b : r[1])
            for (Component c : all(d))
                if (c instanceof AbstractButton && b.equals(((AbstractButton) c).getText())) { ((AbstractButton) c).doClick(0); break; }
    }

    private static List<Component> all(Container c) {
        List<Component> l = new ArrayList<>();
        for (Component child : c.getComponents()) {
            l.add(child);
            if (child instanceof Container) l.addAll(all((Container) child));
        }
        return l;
    }

    static void reset() {
        replies.clear();
        seen.clear();
    }
}
