/*
 * Builds the main window's fixed toolbar: buttons for new, open, save, verify, undo and redo, and
 * a "Go to" combo box that jumps to a named element in the current design tab. Most buttons hand
 * their clicks to MethodHandler objects aimed at the frame's right panel. Save, Undo, Redo and the
 * combo start disabled. The toolbar registers with the shared EventDispatcher for four events.
 * eventHandleProc uses them to enable those controls and to refill the combo from the current
 * tab's getSecondLevelNodeList through setComboBoxList, which clears, sorts and reloads the list
 * each time.
 */
package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.jworkshop.utility.EventDispatcher;
import com.hp.ov.activator.jworkshop.utility.MethodHandler;
import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;

public class MainFrameToolBar extends JToolBar {
    private static final long serialVersionUID = -910154163312831918L;

    public MainFrame mainFrame;

    /**
     * These fields are kept because eventHandleProc must reach these buttons and the combo again;
     * the other buttons are only local.
     */
    JButton btnSave;
    JButton btnUndo;
    JButton btnRedo;
    JComboBox<String> NameListCombo;

    public MainFrameToolBar(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        setFloatable(false);
        setMaximumSize(new Dimension(35, 35));
        // Each button is capped at 23 by 23 pixels.
        Dimension btnSize = new Dimension(23, 23);

        // New Diagram button.
        JButton button = new JButton(Utility.createImageIcon(
                "images/New16.gif", "images/New16.gif"));
        button.setToolTipText(GUIConstants.WINDOWS_MAIN_TOOLBAR_NEW_TIP);
        button.setMaximumSize(btnSize);
        button.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemNew"));
        add(button);

        // Open Diagram button.
        button = new JButton(Utility.createImageIcon("images/Open16.gif",
                "images/New16.gif"));
        button.setToolTipText(GUIConstants.WINDOWS_MAIN_TOOLBAR_OPEN_TIP);
        button.setMaximumSize(btnSize);
        button.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemOpen"));
        add(button);

        // Save Diagram
        btnSave = new JButton(Utility.createImageIcon("images/Save16.gif",
                "images/Save16.gif"));
        btnSave.setToolTipText(GUIConstants.WINDOWS_MAIN_TOOLBAR_SAVE_TIP);
        btnSave.setMaximumSize(btnSize);
        btnSave.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemSave"));
        add(btnSave);
        // Save starts disabled and is switched on only when the current tab reports a
        // modification.
        btnSave.setEnabled(false);

        // A label of blanks serves only as a gap between button groups.
        add(new JLabel("  "));

        // Verify xmap button.
        button = new JButton(
                Utility.createImageIcon("images/Validate16.gif", null));
        button.setToolTipText(GUIConstants.WINDOWS_MAIN_TOOLBAR_VERIFY_TIP);
        button.setMaximumSize(btnSize);
        button.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemVerification"));
        add(button);

        add(new JLabel(" "));
        // undo.
        button = new JButton(Utility.createImageIcon("images/Undo.png", null));
        button.setToolTipText(GUIConstants.WINDOWS_MAIN_TOOLBAR_UNDO_TIP);
        button.setMaximumSize(btnSize);
        button.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemUndo"));
        add(button);
        this.btnUndo = button;
        btnUndo.setEnabled(false);

        // redo.
        button = new JButton(Utility.createImageIcon("images/Redo.png", null));
        button.setToolTipText(GUIConstants.WINDOWS_MAIN_TOOLBAR_REDO_TIP);
        button.setMaximumSize(btnSize);
        button.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemRedo"));
        add(button);
        this.btnRedo = button;
        btnRedo.setEnabled(false);

        this.add(new JLabel("  Go to :"));

        NameListCombo = new JComboBox<String>();
        NameListCombo.setEnabled(false);
        // Giving the same 260 by 20 size as minimum, preferred and maximum keeps the layout from
        // stretching or shrinking the combo.
        NameListCombo.setMinimumSize(new Dimension(260, 20));
        NameListCombo.setPreferredSize(new Dimension(260, 20));
        NameListCombo.setMaximumSize(new Dimension(260, 20));
        this.add(NameListCombo);
        // Besides the user's picks, selection changes caused by clearing or refilling the list
        // also reach this listener, so the selected text is checked before any lookup.
        NameListCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String selectedItem = (String)((JComboBox<?>)e.getSource()).getSelectedItem();

                if (!Utility.isStringEmpty(selectedItem, true)) {
                    // The lookup always runs against the tab now shown, read fresh at each event.
                    DesignGUI tab = MainFrameToolBar.this.mainFrame.theRightPanel.getCurrentTab();
                    if (tab != null) {
                        TagInfo node = null;
                        // The same combo text is looked up two ways: as an XNode name in a normal
                        // diagram, otherwise as a diagram reference name.
                        if (tab.isNormalDiagram()) {
                            node = tab.getXNodeByName(selectedItem);
                        } else {
                            node = tab.getDiagReferByName(selectedItem);
                        }

                        // A name with no match in the current tab is ignored and the view does not
                        // move.
                        if (node != null) {
                            tab.goto_Tag(node);
                        }
                    }
                }

            }
        });

        // Register the events this toolbar reacts to
        EventDispatcher.getInst().register("DesignTabNumChanged", this);
        EventDispatcher.getInst().register("UndoManagementEvent", this);
        EventDispatcher.getInst().register("DesignViewModificationEvent", this);
        EventDispatcher.getInst().register("RefreshDropDownListOfToolbar", this);
    }

    /**
     * The four event checks are independent, and an event can match at most one of them. Only the
     * undo check tests objects for null; the other three read objects.length directly.
     */
    public void eventHandleProc(String eventName, Object[] objects) {

        if (eventName.equalsIgnoreCase("UndoManagementEvent")) {
            if (objects != null) {
                if (objects.length > 0) {
                    // Senders must put the undo manager first, because element 0 is cast to
                    // DesignViewUndoManager. Its canUndo and canRedo set the two buttons.
                    DesignViewUndoManager undo = (DesignViewUndoManager)objects[0];
                    btnUndo.setEnabled(undo.canUndo());
                    btnRedo.setEnabled(undo.canRedo());
                }

                if (objects != null) {
                    // An undo event also rebuilds the name list, always from the current tab.
                    NameListCombo.removeAllItems();
                    DesignGUI tab = mainFrame.theRightPanel.getCurrentTab();
                    if (tab != null) {
                        setComboBoxList(tab.getSecondLevelNodeList(true), "");
                    }
                }
            }
        }

        if (eventName.equalsIgnoreCase("DesignViewModificationEvent") && (objects.length == 1)
                && (objects[0] instanceof DesignGUI)) {
            DesignGUI gui = (DesignGUI)objects[0];

            if (mainFrame.theRightPanel.getCurrentTab() == gui) {
                // The Save button follows the current tab's isModified, the same rule the File
                // menu applies to its Save item.
                btnSave.setEnabled(gui.isModified());
            }
        }

        if (eventName.equalsIgnoreCase("DesignTabNumChanged") && (objects.length == 1)
                && (objects[0] instanceof Integer)) {
            int left = ((Integer)objects[0]).intValue();

            NameListCombo.removeAllItems();
            // With a count of zero the combo is left empty and disabled. Above zero it is enabled
            // and filled from the current tab, if there is one.
            NameListCombo.setEnabled(left > 0);
            if (left > 0) {
                DesignGUI tab = mainFrame.theRightPanel.getCurrentTab();
                if (tab != null) {
                    setComboBoxList(tab.getSecondLevelNodeList(true), "");
                }
            }
        }

        if (eventName.equalsIgnoreCase("RefreshDropDownListOfToolbar") && (objects.length == 1)
                && (objects[0] instanceof DesignGUI)) {
            DesignGUI gui = (DesignGUI)objects[0];

            // A refresh only applies when it is sent for the tab now shown. No separate clear is
            // needed here because setComboBoxList clears the list first.
            if (mainFrame.theRightPanel.getCurrentTab() == gui) {
                setComboBoxList(gui.getSecondLevelNodeList(true), "");
            }
        }
    }

    /**
     * Replaces the combo contents with the toString text of each element, in sorted order, and
     * selects the entry whose text equals defaultItemName. For example, with ["b", "a"] and
     * default "b", the combo shows a, b with index 1 selected. An empty array leaves the combo
     * empty.
     */
    public void setComboBoxList(Object[] theList, String defaultItemName) {

        NameListCombo.removeAllItems();
        // Arrays.sort reorders the caller's array in place by natural order, so the elements must
        // be mutually Comparable; a null array throws NullPointerException.
        Arrays.sort(theList);

        for (int i = 0; i < theList.length; i++) {
            NameListCombo.addItem(theList[i].toString());
            // If several entries match, the last one stays selected. The callers here pass "", so
            // no entry is selected this way unless its text is empty.
            if (theList[i].toString().equals(defaultItemName)) {
                NameListCombo.setSelectedIndex(i);
            }
        }
    }
}
