package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmaps.XMDContext;
import com.hp.ov.activator.xmaps.gui.model.definition.TDManager;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Main application window. It holds the menu bar, the standard toolbar and the design panel, and
 * owns shutdown through systemExit.
 */
public class MainFrame extends JFrame {
    private static final long serialVersionUID = -9113634036008813254L;

    private JPanel theMainPanel;

    /**
     * The actual GUI features
     */
    protected MainFrameMenuBar   theMenuBar;
    

    protected MainFrameToolBar theToolBarStandard;
	protected MainFrameRightPanel    theRightPanel;

    /**
     * Constructor -- create components, define events handling and 
     * initialize internal representations
     */
    public MainFrame() {
        super(GUIConstants.MAIN_WINDOW_CAPTION);

        setIconImage(Utility.createImageIcon(GUIConstants.MAIN_WINDOWS_LOGO, null).getImage());
        
        Tracer.getInst().TRACE(Tracer.INFO, MsgHandler.getString("147", "Launch."));
        
        if (!InitializeConfigData()) {
            systemExit(null);
            return; // exit if problem occured while reading config data
        }

        // Create all graphical elements that belong to application main window
        CreateGUIComponents();

        // Default size is 800 x 600, never smaller than 640 x 480
        setSize(800, 600);
        setMinimumSize(new Dimension(640, 480));

        // Override the default close operation
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                systemExit(null);
            }
        });
    }

    /**
     * Create all graphic components and perform layout
     */
    public void CreateGUIComponents() {
        Container contentPane = getContentPane();

        contentPane.setLayout(new BorderLayout());
        this.theMainPanel = new JPanel();
        this.theMainPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        this.theMainPanel.setLayout(new BorderLayout());
        
        contentPane.add("Center", this.theMainPanel);

        // Create the design panel
        this.theRightPanel = new MainFrameRightPanel(this);

        // Create the menu bar
        theMenuBar = new MainFrameMenuBar(this);
        setJMenuBar(theMenuBar);
        
        JPanel panel = new JPanel();

        // Create the toolbars
        theToolBarStandard     = new MainFrameToolBar(this);

        contentPane.add("North", theToolBarStandard);
        
        panel.setLayout(new BorderLayout());
        // In the panel's West region the toolbar keeps its preferred width on the left.
        // BorderLayout holds one component per region, so adding the panel to North replaces the
        // toolbar added there earlier.
        panel.add("West", theToolBarStandard);
        contentPane.add("North", panel);
        
        theMainPanel.add(this.theRightPanel, "Center");
        theMainPanel.updateUI();
    }

    /**
     * Load configuration data and initialize 
     * some internal variables
     */
    boolean InitializeConfigData() {
    	// Configuration is loaded before TDManager is initialized. The method always returns true.
    	XMDContext.getInst().loadConfiguration();
    	
    	TDManager.getInst().initialize();
        
        return true;
    }

    /**
     * Returns the design panel.
     * @return the design panel.
     */
    public MainFrameRightPanel getDesignPanel() {
    	return theRightPanel;
    }
    
    /**
     * Terminate the application.
     * @param e unused parameter.
     */
    public void systemExit(ActionEvent e) {
    	// Exits only when closeWebServiceTree returns true. Otherwise the method returns and the
    	// application keeps running.
    	if (this.theRightPanel.closeWebServiceTree(null)) {
            Tracer.getInst().TRACE(Tracer.INFO, MsgHandler.getString("148", "Exit."));
            // The tracer is closed after the last trace line, then the window is disposed and the
            // JVM ends with status 0.
            Tracer.getInst().close();
            this.dispose();
            System.exit(0);
    	}
    }

}
