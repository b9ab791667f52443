/*
 * Holds the designer GUI's window captions, menu labels and mnemonics, toolbar icon paths and
 * tooltips, and tree root labels. Every field of an interface is implicitly public, static and
 * final. Each MsgHandler lookup therefore runs once, when the interface is first initialized, and
 * the text chosen then stays for the rest of the run.
 */
package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

/**
 * Classes can implement this interface to use the names unqualified, or refer to them as
 * GUIConstants.NAME.
 */
public interface GUIConstants {

    // Main window caption
	public static final String MAIN_WINDOW_CAPTION = MsgHandler.getString("118", "HP Service Activator XMap Designer");
	/**
	 * A relative resource path that MainFrame passes to Utility.createImageIcon for the window
	 * icon.
	 */
	public static final String MAIN_WINDOWS_LOGO = "images/designer.gif";

	// About dialog Constants
	public static final String ABOUT_IMAGE = "images/xmd_splash.png";
	/**
	 * A literal string, so it does not depend on what MsgHandler returns.
	 */
	public static final String ABOUT_TITLE = "About HP Service Activator XMap Designer";
	
    // File menu names
	public static final String FILE_MENU_CAPTION = MsgHandler.getString("119", "File");
	/**
	 * Mnemonics are ints holding the character code of the key; for example, 'F' widens to 70.
	 * Each one pairs by name with the caption just before it.
	 */
	public static final int FILE_MENU_MNEMONIC = 'F';
	public static final String FILE_MENU_NEW_CAPTION = MsgHandler.getString("120", "New");
	public static final int FILE_MENU_NEW_MNEMONIC = 'N';
	public static final String FILE_MENU_OPEN_CAPTION = MsgHandler.getString("121", "Open");
	public static final int FILE_MENU_OPEN_MNEMONIC = 'O';
	public static final String FILE_MENU_SAVE_CAPTION = MsgHandler.getString("122", "Save");
	public static final int FILE_MENU_SAVE_MNEMONIC = 'S';
	/**
	 * Save as has no mnemonic constant, unlike its neighbours.
	 */
	public static final String FILE_MENU_SAVEAS_CAPTION = MsgHandler.getString("123", "Save as...");
	public static final String FILE_MENU_SAVEALL_CAPTION = MsgHandler.getString("124", "Save all");
	public static final int FILE_MENU_SAVEALL_MNEMONIC = 'L';
	public static final String FILE_MENU_CLOSE_CAPTION = MsgHandler.getString("125", "Close");
	public static final int FILE_MENU_CLOSE_MNEMONIC = 'C';
	public static final String EXIT_FILE_COMMAND_CAPTION = MsgHandler.getString("126", "Exit");
	public static final int EXIT_FILE_COMMAND_MNEMONIC = 'X';

    // Setting menu names
	public static final String SETTING_MENU_CAPTION = MsgHandler.getString("127", "Setting");
	/**
	 * 'S' repeats the File menu's Save key, but this one belongs to a top-level menu while Save is
	 * an item inside File.
	 */
	public static final int SETTING_MENU_MNEMONIC = 'S';
	public static final String SETTING_MENU_DEFAULT_DIR_CAPTION = MsgHandler.getString("128", "Default file open directory...");
	public static final int SETTING_MENU_DEFAULT_DIR_MNEMONIC = 'D';
	public static final String SETTING_MENU_DEFAULT_LIBS_CAPTION = MsgHandler.getString("129", "Default Libraries...");
	public static final int SETTING_MENU_DEFAULT_LIBS_MNEMONIC = 'L';

    // Tools menu names
	public static final String TOOLS_MENU_CAPTION = MsgHandler.getString("130", "Tools");
	public static final int TOOLS_MENU_MNEMONIC = 'T';
	public static final String TOOLS_MENU_GENERATE_CAPTION = MsgHandler.getString("131", "Generate");
	public static final int TOOLS_MENU_GENERATE_MNEMONIC = 'G';
	public static final String TOOLS_MENU_GENERATE_IN_CAPTION = MsgHandler.getString("132", "Generate in");
	public static final int TOOLS_MENU_GENERATE_IN_MNEMONIC = 'E';
	public static final String TOOLS_MENU_COMPILE_CAPTION = MsgHandler.getString("133", "Build");
	public static final int TOOLS_MENU_COMPILE_MNEMONIC = 'B';
	public static final String TOOLS_MENU_COMPILE_IN_CAPTION = MsgHandler.getString("134", "Build in");
	public static final int TOOLS_MENU_COMPILE_IN_MNEMONIC = 'U';

    // Deployment menu names
	public static final String DEPLOYMENT_MENU_CAPTION = MsgHandler.getString("135", "Deployment");
	public static final int DEPLOYMENT_MENU_MNEMONIC = 'D';
	public static final String DEPLOYMENT_MENU_DEPLOY_CAPTION = MsgHandler.getString("136", "Deploy");
	/**
	 * Shares 'D' with the Deployment menu itself; one is the menu and the other is an item within
	 * it.
	 */
	public static final int DEPLOYMENT_MENU_DEPLOY_MNEMONIC = 'D';
	public static final String DEPLOYMENT_MENU_VIEW_CAPTION = MsgHandler.getString("137", "View DB XMaps");
	public static final int DEPLOYMENT_MENU_VIEW_MNEMONIC = 'V';
	public static final String DEPLOYMENT_MENU_WAR_FILE_CAPTION = MsgHandler.getString("138", "Deploy war file");
	public static final int DEPLOYMENT_MENU_WAR_FILE_MNEMONIC = 'F';
	
    // Help menu names
    public static final String HELP_MENU_CAPTION = MsgHandler.getString("139", "Help");
    public static final int    HELP_MENU_MNEMONIC = 'H';
    public static final String HELP_MENU_ABOUT_CAPTION = MsgHandler.getString("140", "About XMap Designer");
    public static final int    HELP_MENU_ABOUT_MNEMONIC = 'A';

    // Icons for toolbars and buttons
    public static final String WINDOWS_IMG_NEW_FILE = "images/New16.gif";
    /**
     * Plain relative paths that are not loaded here; whoever builds the icons resolves them.
     */
    public static final String WINDOWS_IMG_OPEN_FILE = "images/Open16.gif";
    public static final String WINDOWS_IMG_SAVE_FILE = "images/Save16.gif";
    public static final String WINDOWS_IMG_VERIFY_TREE = "images/Validate16.gif";
    public static final String WINDOWS_IMG_UNDO = "images/Undo.png";
    public static final String WINDOWS_IMG_REDO = "images/Redo.png";


    // ToolTip texts for the main toolbar
    public static final String WINDOWS_MAIN_TOOLBAR_NEW_TIP = MsgHandler.getString("141", "Create a new xmap");
    /**
     * Tooltips are looked up by key through MsgHandler, like the captions.
     */
    public static final String WINDOWS_MAIN_TOOLBAR_OPEN_TIP = MsgHandler.getString("142", "Open a xmap");
    public static final String WINDOWS_MAIN_TOOLBAR_SAVE_TIP = MsgHandler.getString("143", "Save current xmap");
    public static final String WINDOWS_MAIN_TOOLBAR_VERIFY_TIP = MsgHandler.getString("144", "Verification");
    public static final String WINDOWS_MAIN_TOOLBAR_UNDO_TIP = MsgHandler.getString("145", "Undo last operation");
    public static final String WINDOWS_MAIN_TOOLBAR_REDO_TIP = MsgHandler.getString("146", "Redo last operation");

    // The root name of hierarchy treeview
    public static final String HIERARCHY_ROOT = "Diagram";
    /**
     * Fixed tree root labels that do not pass through MsgHandler, so they read the same whatever
     * the message lookup returns.
     */
    public static final String HIERARCHY_EDIT_ROOT = "Node";
    public static final String HIERARCHY_LAYER_EDIT_ROOT = "Diagram-Reference";
    public static final String HIERARCHY_LAYERS_EDIT_ROOT = "Layers";

}
