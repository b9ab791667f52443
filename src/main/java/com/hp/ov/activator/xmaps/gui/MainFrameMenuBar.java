/*
 * Builds the main window's menu bar (File, Deployment, Setting and Help) and keeps the enabled
 * state of the File items in step with the design tabs. Each item's action listener is a
 * MethodHandler built from a target object and a method name. Most targets are the frame's right
 * panel; Exit targets the frame. The constructor registers the bar with the shared
 * EventDispatcher. eventHandleProc then finds the File items by their fixed positions, so the
 * order in which the constructor adds items and separators must stay as it is.
 */
package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.jworkshop.utility.EventDispatcher;
import com.hp.ov.activator.jworkshop.utility.MethodHandler;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class MainFrameMenuBar extends JMenuBar {
    private static final long serialVersionUID = -4042400136027634309L;

    public MainFrame mainFrame;

    /**
     * mainFrame.theRightPanel is read for every item except Exit, so it must already be set when
     * this bar is built. Menus are added in the order File, Deployment, Setting, Help, and
     * eventHandleProc relies on File being the first of them.
     */
    public MainFrameMenuBar(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        JMenu theJMenu = new JMenu();

        // File Menu
        theJMenu = new JMenu(GUIConstants.FILE_MENU_CAPTION);
        theJMenu.setMnemonic(KeyEvent.VK_F);
        // new
        JMenuItem theJMenuItem = new JMenuItem(GUIConstants.FILE_MENU_NEW_CAPTION);
        theJMenuItem.setMnemonic(KeyEvent.VK_N);
        // The third argument, true, makes Ctrl+N fire when the key is released rather than when it
        // is pressed; every shortcut in this bar uses the same form.
        theJMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK, true));
        theJMenuItem.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemNew"));
        theJMenu.add(theJMenuItem);
        // open
        theJMenuItem = new JMenuItem(GUIConstants.FILE_MENU_OPEN_CAPTION);
        theJMenuItem.setMnemonic(KeyEvent.VK_O);
        theJMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK, true));
        theJMenuItem.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemOpen"));
        theJMenu.add(theJMenuItem);
        // separator
        theJMenu.addSeparator();
        // close
        theJMenuItem = new JMenuItem(GUIConstants.FILE_MENU_CLOSE_CAPTION);
        theJMenuItem.setMnemonic(KeyEvent.VK_C);
        // The mnemonic is C but the shortcut is Ctrl+W; both reach systemClose.
        theJMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, true));
        theJMenuItem.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemClose"));
        // Close, Save, Save As and Save All start disabled. Only eventHandleProc turns them on:
        // the first three when a tab-count event arrives, Save when the current tab reports a
        // modification.
        theJMenuItem.setEnabled(false);
        theJMenu.add(theJMenuItem);
        // separator
        theJMenu.addSeparator();
        // save
        theJMenuItem = new JMenuItem(GUIConstants.FILE_MENU_SAVE_CAPTION);
        theJMenuItem.setMnemonic(KeyEvent.VK_S);
        theJMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, true));
        theJMenuItem.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemSave"));
        theJMenuItem.setEnabled(false);
        theJMenu.add(theJMenuItem);
        // save as
        theJMenuItem = new JMenuItem(GUIConstants.FILE_MENU_SAVEAS_CAPTION);
        // Save As has neither mnemonic nor shortcut, so it is reached only through the menu.
        theJMenuItem.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemSaveAs"));
        theJMenuItem.setEnabled(false);
        theJMenu.add(theJMenuItem);
        // save all
        theJMenuItem = new JMenuItem(GUIConstants.FILE_MENU_SAVEALL_CAPTION);
        theJMenuItem.setMnemonic(KeyEvent.VK_L);
        theJMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK, true));
        theJMenuItem.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemSaveAll"));
        theJMenuItem.setEnabled(false);
        theJMenu.add(theJMenuItem);
        // separator
        theJMenu.addSeparator();
        // exit
        theJMenuItem = new JMenuItem(GUIConstants.EXIT_FILE_COMMAND_CAPTION);
        theJMenuItem.setMnemonic(KeyEvent.VK_X);
        // Exit is the only item whose handler targets the frame rather than its right panel.
        theJMenuItem.addActionListener(new MethodHandler(mainFrame, "systemExit"));
        theJMenu.add(theJMenuItem);

        this.add(theJMenu);

        // deploy
        theJMenu = new JMenu();
        theJMenu = new JMenu(GUIConstants.DEPLOYMENT_MENU_CAPTION);
        theJMenu.setMnemonic(KeyEvent.VK_D);
        theJMenuItem = new JMenuItem(GUIConstants.DEPLOYMENT_MENU_DEPLOY_CAPTION);
        theJMenuItem.setMnemonic(KeyEvent.VK_D);
        theJMenuItem.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemDefaultDeployXMap"));
        // The Deployment items are enabled from the start and eventHandleProc never touches them,
        // so they stay active even when no tab is open.
        theJMenuItem.setEnabled(true);
        theJMenu.add(theJMenuItem);

        // View dbXmaps
        theJMenuItem = new JMenuItem(GUIConstants.DEPLOYMENT_MENU_VIEW_CAPTION);
        theJMenuItem.setMnemonic(KeyEvent.VK_D);
        theJMenuItem.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemViewDBXMaps"));
        theJMenuItem.setEnabled(true);
        theJMenu.add(theJMenuItem);

        this.add(theJMenu);

        // Setting
        theJMenu = new JMenu();
        theJMenu = new JMenu(GUIConstants.SETTING_MENU_CAPTION);
        theJMenu.setMnemonic(KeyEvent.VK_S);
        theJMenuItem = new JMenuItem(GUIConstants.SETTING_MENU_DEFAULT_DIR_CAPTION);
        theJMenuItem.setMnemonic(KeyEvent.VK_D);
        theJMenuItem.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemDefaultFileOpenDirectory"));
        theJMenu.add(theJMenuItem);
        this.add(theJMenu);

        // Help
        theJMenu = new JMenu();
        theJMenu = new JMenu(GUIConstants.HELP_MENU_CAPTION);
        theJMenu.setMnemonic(KeyEvent.VK_H);
        theJMenuItem = new JMenuItem(GUIConstants.HELP_MENU_ABOUT_CAPTION);
        theJMenuItem.addActionListener(new MethodHandler(mainFrame.theRightPanel, "systemAbout"));
        theJMenu.add(theJMenuItem);
        this.add(theJMenu);

        // The bar is registered under the two event names that eventHandleProc tests. Any change
        // to these strings must be matched there, where they are compared with equalsIgnoreCase.
        EventDispatcher.getInst().register("DesignTabNumChanged", this);
        EventDispatcher.getInst().register("DesignViewModificationEvent", this);
    }

    /**
     * The two event checks are independent. An event with another name, a payload of another
     * length, or an element of another type changes nothing.
     */
    public void eventHandleProc(String eventName, Object[] objects) {
        JMenu item = null;
        JMenuItem subItem = null;

        if (eventName.equalsIgnoreCase("DesignTabNumChanged") && (objects.length == 1)
                && (objects[0] instanceof Integer)) {
            // A value above zero enables the three items, and zero or below disables them; for
            // example, 2 enables them and 0 disables them.
            int left = ((Integer)objects[0]).intValue();
            // File menu: item 3 is Close, 6 is Save As, 7 is Save All (separators included)
            item = (JMenu)getComponent(0);
            subItem = item.getItem(3);
            // Each caption check means that if the menu is reordered, the item is left alone
            // instead of the wrong item being toggled.
            if (subItem.getText().equalsIgnoreCase(GUIConstants.FILE_MENU_CLOSE_CAPTION)) {
                subItem.setEnabled(left > 0);
            }

            subItem = item.getItem(6);
            if (subItem.getText().equalsIgnoreCase(GUIConstants.FILE_MENU_SAVEAS_CAPTION)) {
                subItem.setEnabled(left > 0);
            }

            subItem = item.getItem(7);
            if (subItem.getText().equalsIgnoreCase(GUIConstants.FILE_MENU_SAVEALL_CAPTION)) {
                subItem.setEnabled(left > 0);
            }

        }

        if (eventName.equalsIgnoreCase("DesignViewModificationEvent") && (objects.length == 1)
                && (objects[0] instanceof DesignGUI)) {
            DesignGUI gui = (DesignGUI)objects[0];

            // Only a change in the tab now shown affects Save, so edits in other tabs leave it as
            // it is.
            if (mainFrame.theRightPanel.getCurrentTab() == gui) {
                item = (JMenu)getComponent(0);
                // Index 5 is Save: New is 0, Open 1, a separator 2, Close 3, a separator 4, Save
                // 5.
                subItem = item.getItem(5);
                if (subItem.getText().equalsIgnoreCase(GUIConstants.FILE_MENU_SAVE_CAPTION)) {
                    subItem.setEnabled(gui.isModified());
                }

            }
        }

    }
}
