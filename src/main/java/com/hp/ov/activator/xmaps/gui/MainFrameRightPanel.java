/*
 * Provides the right-hand panel of the designer window: a tabbed pane in which each tab is a
 * DesignGUI editing one xmap diagram, plus the menu actions that work on those tabs. Most actions
 * take the selected tab from getCurrentTab and then open, create, save, close, undo, redo, verify
 * or deploy it. Tab titles stay in step through "DesignViewModificationEvent", which this panel
 * both dispatches and handles through the EventDispatcher singleton to add or drop a " *" marker.
 * The tabbed pane sits in the panel only while it holds at least one tab. The database actions
 * first call setUsernamePasswordIfNotExists, which caches data-source and access-file defaults in
 * fields on first use and then hands the login to XMapDeployer.
 */
package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.jworkshop.utility.EventDispatcher;
import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.log.HPIALogger;
import com.hp.ov.activator.log.Logger;
import com.hp.ov.activator.util.DBAccessFileReader;
import com.hp.ov.activator.util.DataSourceReader;
import com.hp.ov.activator.util.xml.XMLHandler;
import com.hp.ov.activator.util.xml.XMLHandlerException;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.XMDContext;
import com.hp.ov.activator.xmaps.XMapDeployer;
import com.hp.ov.activator.xmaps.gui.dialog.DBLoginWindow;
import com.hp.ov.activator.xmaps.gui.dialog.ViewDBXMapsDialog;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.utils.IE;
import com.hp.ov.activator.xmaps.utils.IEException;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelper;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelperException;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.InetAddress;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;

public class MainFrameRightPanel extends JPanel
{
    private static final long serialVersionUID = 8414571326740621825L;
    /**
     * Parent of most dialogs shown here, and passed to each new DesignGUI.
     */
    private MainFrame mainFrame;

    /**
     * Path of the last file picked in Open, null until then; once set, Open starts its chooser
     * there and skips the default-directory lookup.
     */
    private String strLastPath = null;

    /**
     * Every component is cast to DesignGUI elsewhere in this class, so only DesignGUI instances
     * may be added here.
     */
    JTabbedPane DesignGUITabs = new JTabbedPane( JTabbedPane.TOP );

    /**
     * Schema name given to XMLHandler and resolved against the ACTIVATOR_ETC/config directory set
     * in getConfiguration.
     */
    private static final String DEFINITION_FILE = "xmaps.xsd";
    
    /**
     * Both paths are read once when the class loads, so later changes to the system properties are
     * not seen.
     */
    private static String jboss_home = System.getProperty("JBOSS_HOME");
    private static String activatorConfigDir = System.getProperty("ACTIVATOR_ETC") + File.separator + "config" ;
    /**
     * Name passed to DataSourceReader to find the host, port and database name that are offered as
     * defaults in the login dialog.
     */
    private static final String DATASOURCE = "java:/hpsa/jdbc/mwfmDB"; 

    //	login and db connection details
    private String username = null;
    /**
     * These hold what the user last entered in the login dialog before it is passed on to
     * XMapDeployer.
     */
    private String password = null;
    private String dbHost = null;
    private String dbPort = null;
    private String dbName = null;

    //	db detailfrom Datasource
    private String dbHostFromDS = null;
    private String dbPortFromDS = null;
    private String dbNameFromDS = null;

    /**
     * Non-null means the data-source lookup has already run, so it is not repeated.
     */
    private DataSourceReader dsReader = null;


    //	db detailfrom dbAccess File
    private DBAccessFileReader dbAccessFileReader = null;
    private String dbUsernameFromDA = null;
    private String dbPasswordFromDA = null;

    /**
     * Created on the first successful "view DB xmaps" action and then reused.
     */
    private ViewDBXMapsDialog dialog;


    public MainFrameRightPanel(MainFrame theFrame) 
    {
        mainFrame = theFrame;

        // border layout; the tabbed pane is added into the center when the first tab opens

        setLayout(new BorderLayout());

        // Fires when the selection changes, which includes adding or removing tabs; once the last
        // tab is gone getCurrentTab is null and nothing is dispatched.
        DesignGUITabs.addChangeListener(new ChangeListener() 
        {
            public void stateChanged(ChangeEvent event) 
            {
                if (getCurrentTab() != null) 
                {
                    // notify listeners that the selected tab changed
                    EventDispatcher.getInst().dispatch("DesignViewModificationEvent", new Object[] {getCurrentTab()});
                    // The toolbar drop-down list is rebuilt for the newly selected tab.
                    EventDispatcher.getInst().dispatch("RefreshDropDownListOfToolbar", new Object[] { getCurrentTab() } );
                }
            }
        });

        // The command registered here is handled by eventHandleProc below, which refreshes the
        // title of the tab that changed.
        EventDispatcher.getInst().register("DesignViewModificationEvent", this);
    }

    public DesignGUI getCurrentTab() 
    {
        // Returns null when no tab is open.
        return (DesignGUI) DesignGUITabs.getSelectedComponent();
    }

    public void eventHandleProc(String command, Object[] objs) 
    {
        // The command is matched case-insensitively; any other command, or any arguments other
        // than a single DesignGUI, is ignored.
        if (command.equalsIgnoreCase("DesignViewModificationEvent") && objs.length ==  1 && objs[0] instanceof DesignGUI) 
        {
            DesignGUI theGUI = (DesignGUI) objs[0];

            // Set tab title with * if tree had been modified
            for (int i = 0; i < DesignGUITabs.getTabCount(); i++) 
            {
                // Tabs are matched by identity. For example, a modified tab titled "orders" is
                // shown as "orders *", and it goes back to "orders" once isModified is false.
                if (DesignGUITabs.getComponentAt(i) == theGUI) 
                {
                    if (theGUI.isModified()) 
                    {
                        DesignGUITabs.setTitleAt(i, theGUI.theFileTitle + " *");
                    } 
                    else 
                    {
                        DesignGUITabs.setTitleAt(i, theGUI.theFileTitle);
                    }
                }
            }
        }
    }

    protected static Logger getLogger() throws XException 
    {
        // A new logger is built and started on each call: it writes to ACTIVATOR_VAR/log at level
        // 2 under the module name "XMapDesigner", with at most 10000 entries.
        Logger logger = new HPIALogger();
        logger.setDirectory(new File(XMDContext.checkSystemProperty("ACTIVATOR_VAR")+ File.separatorChar + "log"));
        logger.setLevel(2);
        logger.setModule("XMapDesigner");
        logger.setMaxEntries(10000);

        try 
        {
            logger.setMachine(InetAddress.getLocalHost());
        } 
        catch (Exception x) 
        {
            // If the local host cannot be resolved, the error is printed and the logger still
            // starts without a machine set.
            System.err.println("Unexpected error: logger: " + x);
        }

        logger.start(); 

        return logger;
    }

    /**
     * Exports the diagram to a DOM, serialises it to a string and loads it into a W3C-schema
     * XMLHandler that uses xmaps.xsd. The handler is then discarded, so the call's only visible
     * effect is the XException thrown when parsing fails or, with doValidate true, when schema
     * validation fails.
     */
    public static void getConfiguration(XDiagram theXDiagram, boolean doValidate) throws XException
    {
        XMLHandler xmlHandler  = null;

        try 
        {
            xmlHandler  = new XMLHandler("W3CSchema", 2);
            Document doc = IE.exportXDiagram(theXDiagram);

            try 
            {
                // If serialisation fails, only the stack trace is printed and the handler is
                // configured without the XML text.
                xmlHandler .setXmlAsString(XMLHelper.documentToString(doc));
            } 
            catch (XMLHelperException e) 
            {
                e.printStackTrace();
            }

            xmlHandler.setPreserveVariableIndex(false);
            xmlHandler.setDefinitionFile(DEFINITION_FILE);
            xmlHandler.setDefaultDTDLocation(XMDContext.checkSystemProperty("ACTIVATOR_ETC") + File.separatorChar + "config" + File.separatorChar);

            if (doValidate == true) 
            {
                xmlHandler.validate();
            }
        } 
        catch (XMLHandlerException e) 
        {
            // The handler's message is wrapped in the localised message 149, and the handler
            // exception is kept as the cause.
            throw new XException(MessageFormat.format(MsgHandler.getString("149", "Error parsing the XML. The error message is: \"{0}\"."), e.getMessage()) , e);
        }
    }

    /** VERIFICATION
    * 
    * @param e
    */
    public void systemVerification(ActionEvent e) 
    {
        // Does nothing when no tab is open.
        DesignGUI theDesignGUI = getCurrentTab();

        if (theDesignGUI != null) 
        {
            try 
            {
                // Schema validation runs first; if it fails, the error is shown and the diagram's
                // own verification is skipped.
                getConfiguration(theDesignGUI.getXDiagram(), true);
            } 
            catch (IEException ex) 
            {
                displayError(ex.getMessage());
                return;
            } 
            catch (XException ex) 
            {
                displayError(ex.getMessage());
                return;
            }

            try 
            {
                // The success dialog appears only if processVerification returns without an
                // XException.
                theDesignGUI.processVerification(null, null, false, false);
                
                JOptionPane.showMessageDialog(mainFrame, MsgHandler.getString("150","Verification completed"), MsgHandler.getString("151","Information"), JOptionPane.INFORMATION_MESSAGE );
            } 
            catch (XException e1) 
            {
                JOptionPane.showMessageDialog(null, 
                                              MessageFormat.format(MsgHandler.getString("152", "Verification failed: {0}"), e1.getMessage() ));
            }
        }
    }

    /**
     * Shows nothing for a null message. A single-line message goes into a plain error dialog; a
     * message containing a newline goes into a read-only 8x80 text area inside a scroll pane.
     */
    private void displayError(String message) 
    {
        if (message == null) return;
 
        if (message.indexOf("\n") < 0) 
        {
            JOptionPane.showMessageDialog(mainFrame, message, "Error information", JOptionPane.ERROR_MESSAGE );
        } 
        else 
        {
            JTextArea ta = new JTextArea( 8, 80 );
            ta.setText( message );
            // Puts the caret at the start so the dialog opens scrolled to the top of the message.
            ta.setCaretPosition( 0 );
            ta.setEditable( false );
            JOptionPane.showOptionDialog( mainFrame, new JScrollPane(ta), "Error information", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null );
        }
    }

    public void systemUndo(ActionEvent ae) 
    {
        DesignGUI theDesignGUI = getCurrentTab();

        try 
        {
            if (theDesignGUI != null) 
            {
                // The flag is raised for the duration of the undo call and lowered after the try
                // block, so it is cleared again even when Undo throws XException.
                theDesignGUI.bInUndoOperation = true;
                theDesignGUI.getUndoManager().Undo();
            }
        } 
        catch (XException e) 
        {
            e.printStackTrace();
        }
        
        if (theDesignGUI != null) 
        {
            theDesignGUI.bInUndoOperation = false;
        }
    }

    public void systemRedo(ActionEvent ae) 
    {
        DesignGUI theDesignGUI = getCurrentTab();

        try 
        {
            if (theDesignGUI != null) 
            {
                // Same flag handling as in systemUndo, here around Redo.
                theDesignGUI.bInUndoOperation = true;
                theDesignGUI.getUndoManager().Redo();
            }
        } 
        catch (XException e) 
        {
            e.printStackTrace();
        }

        if (theDesignGUI != null) 
        {
            theDesignGUI.bInUndoOperation = false;
        }
    }

    public void systemNew(ActionEvent ae) 
    {
        // Passing nulls makes openXMapTree create an empty tree; the result is null if that fails.
        DesignGUI theDesignGUI = openXMapTree(null, null);

        if (theDesignGUI != null) 
        {
            // Refreshes the new tab's title through eventHandleProc.
            EventDispatcher.getInst().dispatch("DesignViewModificationEvent", new Object[] {theDesignGUI});
        }
    }

    public void systemOpen(ActionEvent ae)
    {
        // Fallback folder ACTIVATOR_ETC/xmaps, used only when no last path and no default open
        // directory is set.
        String apath = System.getProperty("ACTIVATOR_ETC") + File.separator + "xmaps";
        JFileChooser jfc = new JFileChooser( strLastPath );


        File file = null;

        // The default directory applies only to the first Open; after that the chooser starts from
        // strLastPath.
        if (strLastPath == null || "".equals(strLastPath)) 
        {
            if ((XMDContext.getInst().getDefaultFileOpenDirectory() == null || "".equals(XMDContext.getInst().getDefaultFileOpenDirectory()))) 
            {
                file = new File(apath);
            } 
            else 
            {
                file = new File(XMDContext.getInst().getDefaultFileOpenDirectory());
            }

            jfc.setCurrentDirectory(file);
        }

        // Lists directories, for navigation, and files ending in ".xml" in any letter case.
        jfc.setFileFilter(new javax.swing.filechooser.FileFilter() 
        {
             public boolean accept(File file)
             {
                if (file.isDirectory()) 
                {
                    return true;
                }

                if (file.getName().toLowerCase().endsWith(".xml")) 
                {
                    return true;
                }

                return false;
            }

            public String getDescription() 
            {
                return "xml Files";
            }
        });

        if (JFileChooser.APPROVE_OPTION == jfc.showDialog(this, MsgHandler.getString("153","Select"))) 
        {
            strLastPath = jfc.getSelectedFile().getPath();

            String thePathAndFileName = jfc.getSelectedFile().getAbsolutePath();
            String theFileTitle = jfc.getSelectedFile().getName();

            // Removes only the last extension: "orders.v2.xml" becomes "orders.v2", while ".xml",
            // whose dot is at index 0, keeps its full name.
            int nEndIndex = theFileTitle.lastIndexOf('.');

            if (nEndIndex > 0) 
            {
                theFileTitle = theFileTitle.substring(0, nEndIndex);
            }

            // Check the file is same with exsting file list.
            for (int i =0 ; i < DesignGUITabs.getComponentCount(); i++) 
            {
                // Absolute paths are compared case-insensitively; on a match the error is shown
                // and no second tab is opened for the same file.
                DesignGUI oldDesignGUI = (DesignGUI) DesignGUITabs.getComponent(i);

                if (oldDesignGUI.getfileName() != null && oldDesignGUI.getfileName().equalsIgnoreCase(thePathAndFileName)) 
                {
                    JOptionPane.showMessageDialog(mainFrame,MessageFormat.format(MsgHandler.getString("154", "File \"{0}\" has already been opened"), thePathAndFileName),  MsgHandler.getString("11", "Error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // The returned tab is not used here; openXMapTree has already added and selected it.
            openXMapTree(thePathAndFileName, theFileTitle);
        }
    }

    /**
     * Returns true, after showing an error, when any open tab already uses this path (compared
     * case-insensitively). The tab being saved is included in the check, so choosing its own
     * current file name is refused as well.
     */
    public boolean checkIfOverwritingFileIsOpen(String thePathAndFileName) 
    {
        for (int i =0 ; i < DesignGUITabs.getComponentCount(); i++) 
        {
            DesignGUI oldDesignGUI = (DesignGUI) DesignGUITabs.getComponent(i);

            if (oldDesignGUI.getfileName() != null && oldDesignGUI.getfileName().equalsIgnoreCase(thePathAndFileName)) 
            {
                JOptionPane.showMessageDialog(mainFrame, 
                                              MessageFormat.format ( "File \"{0}\" has already been opened. File cannot be saved in the name of an open file. "
                                              + "Please choose another name.",  thePathAndFileName ), 
                                              MsgHandler.getString("11", "Error"), JOptionPane.ERROR_MESSAGE);
                return true;
            }
        }

        return false;
    }

    /**
     * Closes the selected tab; the save prompt for a modified tab is shown by closeWebServiceTree.
     */
    public void systemClose(ActionEvent ae) 
    {
        DesignGUI theDesignGUI = getCurrentTab();

        if (theDesignGUI != null) 
        {
            if (theDesignGUI.isModified()) 
            {
            }

            closeWebServiceTree(getCurrentTab());
        }
    }

    /**
     * A tab that already has a file is saved in place and an untitled one goes through Save As.
     * Returns false when no tab is open or the save does not happen.
     */
    public boolean systemSave(ActionEvent ae) 
    {
        DesignGUI theDesignGUI = getCurrentTab();

        if (theDesignGUI != null) 
        {
            if (theDesignGUI.getfileName() != null) 
            {
                return theDesignGUI.saveTree(theDesignGUI.getfileName());
            } 
            else 
            {
                return systemSaveAs(ae);
            }
        }

        return false;
    }

    /**
     * Saves the selected tab under a name the user picks, repeating the chooser until a name is
     * confirmed and saved or the user cancels. Returns true only after a successful save.
     */
    public boolean systemSaveAs(ActionEvent ae) 
    { 
        String apath = System.getProperty("ACTIVATOR_ETC") + File.separator + "xmaps";
        File xMapsDir = new File(apath);

        DesignGUI theDesignGUI = getCurrentTab();

        if (theDesignGUI != null) 
        {
            JFileChooser jfc = new JFileChooser (); 
            File file = null;
            String buttonText = "Save As";

            // The start folder is the default open directory if one is set, otherwise
            // ACTIVATOR_ETC/xmaps; a tab that has a file is then pointed at that file's path
            // instead.
            if (XMDContext.getInst().getDefaultFileOpenDirectory() != null && !"".equals(XMDContext.getInst().getDefaultFileOpenDirectory())) 
            {
                file = new File(XMDContext.getInst().getDefaultFileOpenDirectory());
            } 
            else 
            {
                file = xMapsDir;
            }

            jfc.setCurrentDirectory(file);

            if (theDesignGUI.getfileName() != null) 
            {
                jfc.setCurrentDirectory(new File(theDesignGUI.getfileName()));
            } 
            else 
            {
                jfc.setCurrentDirectory(file);
            }

            jfc.setFileFilter(new FileFilter() 
            {
                public boolean accept(File theFile) 
                {
                    if (theFile.isDirectory()) 
                    {
                        return true;
                    }

                    return theFile.getName().toLowerCase().endsWith(".xml");
                }

                public String getDescription() 
                {
                    return "XML Files";
                }
            });

            if (theDesignGUI.getfileName() != null) 
            {
                // Pre-selects the tab's current file so that Save As starts from its existing
                // name.
                jfc.setSelectedFile(new File(theDesignGUI.getfileName()));
            }

            boolean doFindFile = true;

            while (doFindFile) 
            {
                // Cancelling the chooser leaves the loop, and the method returns false.
                if (JFileChooser.APPROVE_OPTION == jfc.showDialog(null, buttonText)) 
                {
                    String fileNameToSave = jfc.getSelectedFile().getAbsolutePath();

                    // Appends ".xml" when it is missing, so "orders" is saved as "orders.xml"; the
                    // existence check and the open-tab check use the extended name.
                    if (!fileNameToSave.toLowerCase().endsWith(".xml")) 
                    {
                        fileNameToSave = fileNameToSave + ".xml";
                    }

                    // Starts at APPROVE_OPTION, which is 0 like YES_OPTION, so a new file, or a
                    // Yes to the overwrite prompt, passes; No or closing the prompt shows the
                    // chooser again.
                    int nResult = JFileChooser.APPROVE_OPTION;

                    if (new File(fileNameToSave).exists()) 
                    {
                        nResult = JOptionPane.showConfirmDialog(null , 
                                                                MessageFormat.format("File {0} already exists. Overwrite?", fileNameToSave),
                                                                MsgHandler.getString("155", "File already exists!"),
                                                                JOptionPane.YES_NO_OPTION);
                    }

                    // ask again until a name is confirmed, not open in another tab and saved
                    if (nResult != JFileChooser.APPROVE_OPTION || checkIfOverwritingFileIsOpen(fileNameToSave) || !theDesignGUI.saveTree(fileNameToSave)) 
                    {
                        continue;
                    }

                    // The title comes from the name typed in the chooser, not the extended path:
                    // typing "orders" gives the title "orders" and the file orders.xml.
                    String theFileTitle = jfc.getSelectedFile().getName();
                    int nEndIndex = theFileTitle.lastIndexOf('.');

                    if (nEndIndex > 0) 
                    {
                        theFileTitle = theFileTitle.substring(0, nEndIndex);
                    }

                    // Records the new path and title on the tab before the title refresh below
                    // reads them.
                    theDesignGUI.setfileName(fileNameToSave, theFileTitle);

                    // we need set it into current tab.
                    EventDispatcher.getInst().dispatch("DesignViewModificationEvent", new Object[] {theDesignGUI});

                    // Sets the tooltip of this tab, found by identity, to the full path just
                    // saved.
                    for (int i=0; i < DesignGUITabs.getComponentCount(); i++) 
                    {
                        DesignGUI dg = (DesignGUI) DesignGUITabs.getComponent(i);

                        if (dg == theDesignGUI) 
                        {
                            DesignGUITabs.setToolTipTextAt(i, theDesignGUI.getfileName());
                            break;
                        }
                    }

                    doFindFile = false;

                    return true;
                } 
                else 
                {
                    break;
                }
            }
        }

        return false;
    }

    // this case is for save all case.
    public boolean systemSaveAs(ActionEvent ae, DesignGUI theDesignGUI) 
    { 
        // Same flow as systemSaveAs(ActionEvent), but it works on the given tab instead of the
        // selected one, suggests a file name for an untitled tab and uses the localised overwrite
        // prompt.
        String apath = System.getProperty("ACTIVATOR_ETC") + File.separator + "xmaps";

        File xMapsDir = new File(apath);

        if (theDesignGUI != null) 
        {
            JFileChooser jfc = new JFileChooser (); 
            String buttonText = "Save As";
            File file = null;

            if (XMDContext.getInst().getDefaultFileOpenDirectory() != null && !"".equals(XMDContext.getInst().getDefaultFileOpenDirectory())) 
            {
                file = new File(XMDContext.getInst().getDefaultFileOpenDirectory());
            } 
            else 
            {
                file = xMapsDir;
            }

            jfc.setCurrentDirectory(file);

            if (theDesignGUI.getfileName() != null) 
            {
                jfc.setCurrentDirectory(new File(theDesignGUI.getfileName()));
            } 
            else 
            {
                jfc.setCurrentDirectory(file);
            }

            jfc.setFileFilter(new FileFilter()
            {
                public boolean accept(File lfile) 
                {
                    if (lfile.isDirectory()) 
                    {
                        return true;
                    }

                    return lfile.getName().toLowerCase().endsWith(".xml");
                }

                public String getDescription() 
                {
                    return "XML Files";
                }
            });

            // Only an untitled tab gets a suggested name; a tab named "orders" is offered
            // orders.xml.
            if (theDesignGUI.getfileName() == null) 
            {
                jfc.setSelectedFile(new File(theDesignGUI.getName() + ".xml"));
            }

            boolean doFindFile = true;
            
            
            // As in the single-tab version, No on the overwrite prompt, a name already open in a
            // tab, or a failed save shows the chooser again, and cancelling returns false.
            while (doFindFile) 
            {
              
                if ( JFileChooser.APPROVE_OPTION == jfc.showDialog(null, buttonText))
                {
                    String fileNameToSave = jfc.getSelectedFile().getAbsolutePath();

                    if (!fileNameToSave.toLowerCase().endsWith(".xml")) 
                    {
                        fileNameToSave = fileNameToSave + ".xml";
                    }

                    int nResult = JFileChooser.APPROVE_OPTION;

                    if (new File(fileNameToSave).exists()) 
                    {
                        nResult = JOptionPane.showConfirmDialog(null , 
                                                                    MessageFormat.format(MsgHandler.getString("156", "File {0} already exists. Overwrite?"),fileNameToSave),
                                                                    MsgHandler.getString("155", "File already exists!"),
                                                                    JOptionPane.YES_NO_OPTION);
                    }

                    // ask again until a name is confirmed, not open in another tab and saved
                    if (nResult != JFileChooser.APPROVE_OPTION || checkIfOverwritingFileIsOpen(fileNameToSave) || !theDesignGUI.saveTree(fileNameToSave)) 
                    {
                        continue;
                    }

                    String theFileTitle = jfc.getSelectedFile().getName();
                    int nEndIndex = theFileTitle.lastIndexOf('.');

                    if (nEndIndex > 0) 
                    {
                        theFileTitle = theFileTitle.substring(0, nEndIndex);
                    }

                    theDesignGUI.setfileName( fileNameToSave, theFileTitle );

                    // we need set it into current tab.
                    EventDispatcher.getInst().dispatch("DesignViewModificationEvent", new Object[] {theDesignGUI});

                    for (int i =0; i < DesignGUITabs.getComponentCount(); i++) 
                    {
                        DesignGUI dg = (DesignGUI) DesignGUITabs.getComponent(i);

                        if (dg == theDesignGUI) 
                        {
                            DesignGUITabs.setToolTipTextAt(i, theDesignGUI.getfileName()); 
                            break; 
                        }
                    }

                    doFindFile = false;

                    return true;
                } 
                else 
                {
                    break;
                }
            }
        }

        return false;
    }

    public boolean systemSaveAll(ActionEvent ae) 
    {
        // Visits every tab in order: a tab that has a file is saved in place, whether modified or
        // not, and an untitled tab gets a Save As dialog. The save results are not checked, so the
        // method returns true even if a save fails or a dialog is cancelled.
        for (int i =0; i < DesignGUITabs.getComponentCount(); i++) 
        {
            
            DesignGUI dg = (DesignGUI) DesignGUITabs.getComponent(i);

            if (dg.getfileName() != null) 
            {
                dg.saveTree(dg.getfileName());
            } 
            else 
            {
               systemSaveAs(ae, dg);	
            }
        }

        return true;
    }

    public void systemDefaultFileOpenDirectory(ActionEvent ae) 
    {
        String apath = System.getProperty("ACTIVATOR_ETC") + File.separator + "xmaps";
        // Lets the user pick a directory, which is stored in XMDContext; Open, when it has no last
        // path, and both Save As versions start from it.
        JFileChooser jfc = new JFileChooser(new File(apath));

        if (XMDContext.getInst().getDefaultFileOpenDirectory() != null && !"".equals(XMDContext.getInst().getDefaultFileOpenDirectory())) 
        {
            jfc.setCurrentDirectory(new File(XMDContext.getInst().getDefaultFileOpenDirectory()));
        } 
        else 
        {
            jfc.setCurrentDirectory(new File( apath ));
        }

        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if ( JFileChooser.APPROVE_OPTION == jfc.showDialog(this,  MsgHandler.getString("157","Select default file open directory"))) 
        {
            String pathName = jfc.getSelectedFile().getAbsolutePath();
            XMDContext.getInst().setDefaultFileOpenDirectory(pathName);
        }
    }

    
    public void systemAbout(ActionEvent ae) 
    {
        ImageIcon icon = Utility.createImageIcon("images/xmd_splash.png", null);
        // Shows the splash image as the whole content of a plain message dialog.
        JOptionPane.showMessageDialog(mainFrame, icon, "About HP Service Activator XMap Designer", JOptionPane.PLAIN_MESSAGE, null);
    }


    public DesignGUI openXMapTree ( String thePathAndFileName, String theFileTitle )
    {
        // Creates a DesignGUI and loads the file with openTree, or creates an empty diagram with
        // newTree when no path is given. If that step fails, null is returned and no tab is added.
        DesignGUI theDesignGUI = new DesignGUI( mainFrame );

        if (theDesignGUI != null) 
        {
            if ( (thePathAndFileName != null) ? (!theDesignGUI.openTree( thePathAndFileName )) : (!theDesignGUI.newTree())) 
            {
                return null;
            }

            theDesignGUI.getName();
            // Opened files take the title worked out by the caller; new diagrams use the
            // DesignGUI's own name.
            theDesignGUI.theFileTitle = (thePathAndFileName != null ? theFileTitle : theDesignGUI.getName());
            
            DesignGUITabs.addTab( theDesignGUI.theFileTitle, theDesignGUI );
            // The tooltip is the tab's file name, set on the tab that was just appended as the
            // last one.
            DesignGUITabs.setToolTipTextAt(DesignGUITabs.getTabCount() - 1, theDesignGUI.getfileName());
            // Selecting the new tab fires the change listener, which dispatches the title and
            // toolbar refresh events.
            DesignGUITabs.setSelectedIndex( DesignGUITabs.getTabCount() - 1 );

            // The tabbed pane is put into the panel when the first tab appears;
            // closeWebServiceTree takes it out again when the last tab closes.
            if (DesignGUITabs.getTabCount() == 1) 
            {
                add(BorderLayout.CENTER, DesignGUITabs);
                updateUI();
            }

            // Sends the new tab count to listeners, for example 1 after the first tab opens.
            EventDispatcher.getInst().dispatch("DesignTabNumChanged", new Object[] {Integer.valueOf(DesignGUITabs.getComponentCount())});
        }
        
        return theDesignGUI;
    }

    // this method gets a design having given name and which is not dgTopic
    public DesignGUI getTab(String theDesignName, DesignGUI theInputDgTopic) 
    {
        // Returns the first tab, in index order, whose name matches through Utility.isStringEqual,
        // skipping theInputDgTopic by identity; returns null when no other tab matches.
        for (int i=0; i < DesignGUITabs.getComponentCount(); i++) 
        {
            DesignGUI theDesignCurrGUI = (DesignGUI) DesignGUITabs.getComponent(i);

            if ((theInputDgTopic != null) && (theInputDgTopic == theDesignCurrGUI)) 
            {
                continue;
            }

            if (Utility.isStringEqual(theDesignName, theDesignCurrGUI.getName())) 
            {
                return theDesignCurrGUI;
            }
        }

        return null;
    }

    /**
     * Closes one tab, or every tab when dg is null. Returns false as soon as the user cancels a
     * save prompt or the save asked for is not done, and tabs already closed by then stay closed.
     */
    public boolean closeWebServiceTree(DesignGUI dg) 
    {
        if (dg == null) 
        {
            // Walks from the last index down, because removing a tab shifts the indices of the
            // tabs after it.
            for (int i= DesignGUITabs.getComponentCount() - 1; i >= 0; i--) 
            {
                DesignGUI curDG = (DesignGUI) DesignGUITabs.getComponent(i);

                if (!closeWebServiceTree(curDG)) 
                {
                    return false;
                }
            }
        } 
        else 
        {
            // Unmodified tabs are closed without a prompt.
            if (dg.isModified()) 
            {
                int nResult = JOptionPane.showConfirmDialog(this, 
                                                            MessageFormat.format (MsgHandler.getString("158","Save changes to web service \"{0}\" before closing?"), dg.getName()),
                                                            MsgHandler.getString("33","Confirmation"),
                                                            JOptionPane.YES_NO_CANCEL_OPTION);

                // Cancel stops the close, and No closes the tab without saving.
                if ( JOptionPane.CANCEL_OPTION == nResult ) 
                {
                    return false;
                }

                if ( JOptionPane.YES_OPTION == nResult ) 
                {
                    // Selects the tab first because systemSave always acts on the selected tab; if
                    // that save does not happen, for example when Save As is cancelled, the tab
                    // stays open.
                    DesignGUITabs.setSelectedComponent( dg );
                    if (!systemSave( null ))
                    {
                        return false;
                    }
                }
            }

            DesignGUITabs.remove( dg );

            if ( DesignGUITabs.getTabCount() == 0 ) 
            {
                // With no tabs left, the empty tabbed pane is removed from the panel and the
                // layout is refreshed.
                remove( DesignGUITabs );
                updateUI();
            }
        }

        // When dg is null this runs after each nested close and once more at the end, each time
        // with the count at that point.
        EventDispatcher.getInst().dispatch("DesignTabNumChanged", new Object[] {Integer.valueOf(DesignGUITabs.getComponentCount())});
        return true;
    }

    public void systemViewDBXMaps(ActionEvent ae) 
    {
        // The dialog is built only on the first successful call; later calls just show it again.
        if (dialog == null)
        {
            DesignGUITabs.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	
            try 
            {
                // Returns quietly, with the default cursor back, when the login dialog is
                // cancelled.
                if (!setUsernamePasswordIfNotExists()) 
                {
                    DesignGUITabs.setCursor(Cursor.getDefaultCursor());
                    return;
                }
                
                if (XMapDeployer.hasDBCon()) 
                {	
                    // Created only when XMapDeployer reports a database connection after the
                    // login; otherwise an error dialog is shown and dialog stays null, so the next
                    // call tries again.
                    dialog = new ViewDBXMapsDialog(mainFrame,true);
                    dialog.setVisible(true);
                }
                else
                {
                    JOptionPane.showMessageDialog( mainFrame, 
                                                   "Can not connect to the DB.", MsgHandler.getString("11", "Error"), JOptionPane.ERROR_MESSAGE);
                }
            } 
            catch (Exception ex) 
            {
                // Any exception, including the empty-credentials one from
                // setUsernamePasswordIfNotExists, is shown through message 159, with two line
                // breaks before its text.
                showDeployError( MessageFormat.format(  MsgHandler.getString("159","Error: Exception in setting up connection to DB {0} {1}"), 
                                                        "\n\n"  , ex.getMessage() ));
                DesignGUITabs.setCursor(Cursor.getDefaultCursor());
                return;
            }
        }
        else
        {
            dialog.setVisible(true);	
        }

        DesignGUITabs.setCursor(Cursor.getDefaultCursor());
    }

    public void systemDefaultDeployXMap(ActionEvent ae) 
    {
        DesignGUI theDesignGUI = getCurrentTab();

        if (theDesignGUI != null) 
        {
            // Deployment works from the file on disk, so an untitled tab only gets the alert
            // below.
            if (theDesignGUI.getfileName() != null) 
            {
                // Ask save diagram.
                if (theDesignGUI.isModified()) 
                {
                    int nResult = JOptionPane.showConfirmDialog(this, 
                                                                MessageFormat.format( MsgHandler.getString("160","Save changes to web service \"{0}\" before generation?"), theDesignGUI.getName()),
                                                                MsgHandler.getString("33","Confirmation"),
                                                                JOptionPane.YES_NO_CANCEL_OPTION);

                    // Yes saves first, with the result ignored; No and Cancel both go on to deploy
                    // the file as it was last saved.
                    if (JOptionPane.YES_OPTION == nResult) 
                    {
                        systemSave(null);
                    }
                }

                String thePathAndFileName = (new File(theDesignGUI.getfileName())).getAbsolutePath();

                try 
                {
                    // A cancelled login ends the action without a message.
                    if (!setUsernamePasswordIfNotExists()) 
                    {
                        return;
                    }
                }
                catch (Exception ex) 
                {
                    showDeployError( MessageFormat.format( MsgHandler.getString("161", "Error: Unable to deploy the current xmap - {0} {1}:{2}"),
                                        theDesignGUI.getName()  , "\n\n", ex.getMessage() ));
                    return;
                }

                // Turn on wait cursor
                theDesignGUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // Attempt to deploy the xmap
                try 
                {
                    // Any exception is caught below, where the cursor is reset and the xmap name,
                    // plus the exception message if there is one, is shown.
                    XMapDeployer.deployXMap(thePathAndFileName, false);
                } 
                catch (Exception ex1) 
                {
                    String msg = theDesignGUI.getName();

                    if (ex1.getMessage() != null) 
                    {
                        msg = msg.concat(":\n" + ex1.getMessage());
                    }

                    theDesignGUI.setCursor(Cursor.getDefaultCursor());
                    showDeployError(MessageFormat.format( MsgHandler.getString("162","Error: Unable to deploy the current xmap - {0} "), msg));
                    return;
                }

                // Set normal cursor
                theDesignGUI.setCursor(Cursor.getDefaultCursor());
                // Reached only when deployXMap returns without throwing.
                JOptionPane.showMessageDialog(mainFrame, MsgHandler.getString("163","Deployment completed. "), MsgHandler.getString("164","Deployment Result"), JOptionPane.INFORMATION_MESSAGE);
            } 
            else 
            {
                JOptionPane.showMessageDialog(mainFrame, MsgHandler.getString("165","Please save the xml file, generate source files and compile before attempting to deploy."), MsgHandler.getString("166","Alert"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    // Asks for the database login details unless they are already set.
    private boolean setUsernamePasswordIfNotExists() throws Exception
    {	
        // The data source is read only on the first call; its host, port and name become the login
        // dialog's defaults.
        if (dsReader==null){
            dsReader = DataSourceReader.getDataSourceDetails(jboss_home, DATASOURCE);
            dbHostFromDS = dsReader.getDbHost();
            dbPortFromDS = dsReader.getDbPort();
            dbNameFromDS = dsReader.getDbName();
        }
//		password file
        if (dbAccessFileReader == null)
        {		
            // The credentials file is ACTIVATOR_ETC/config/dbAccess.cfg; when it is missing, the
            // username and password defaults stay null.
            File dbAccessFile = new File(activatorConfigDir + File.separator  + "dbAccess.cfg");

            if (dbAccessFile.exists())
            {	
                dbAccessFileReader =  DBAccessFileReader.getDBAccessCredentials(activatorConfigDir + File.separator + "dbAccess.cfg");	
                dbUsernameFromDA = dbAccessFileReader.getDbUsername();
                dbPasswordFromDA = dbAccessFileReader.getDbPassword();
            }
        }

        // The login dialog is shown only while XMapDeployer has no credentials; after one
        // successful login, later calls return true at once.
        if (!(XMapDeployer.isUsernamePasswordAlreadySet())) 
        {
            // Create a dialog window object
            DBLoginWindow loginDialog = new DBLoginWindow (mainFrame, "Database Login", true,
                                                            dbHostFromDS, dbPortFromDS, dbNameFromDS, dbUsernameFromDA, dbPasswordFromDA);

            // If cancel was clicked...
            if (!(loginDialog.isOkToDeploy())) 
            {
                // Cancel returns false, and XMapDeployer is left unchanged.
                return false;
            }

            username = loginDialog.getUsername();
            password = loginDialog.getPassword();

            dbHost = loginDialog.getDbHost();
            dbPort = loginDialog.getDbPort();
            dbName = loginDialog.getDbName();

            // An empty or null username or password throws before anything is stored, so the next
            // call shows the login dialog again.
            if ((username == null) || 
                (username.equals("")) ||
                (password == null) ||
                (password.equals("")))
            {
                throw new Exception("User name and password should not be empty");
            }

            // Credentials and database parameters are handed to XMapDeployer; note the parameter
            // order host, name, port.
            XMapDeployer.setUsernamePassword(username, password);
            XMapDeployer.setDbParameters(dbHost, dbName, dbPort);	
        }

        return true;
    }

    // Shows an error message dialog.
    private void showDeployError(String msg) 
    {
        // Shows msg in an error dialog parented to the main frame, with the localised "Error"
        // title.
        JOptionPane.showMessageDialog(mainFrame , msg, MsgHandler.getString("11", "Error"), JOptionPane.ERROR_MESSAGE);
    }
}
