/*
 * Shows a modal dialog that collects database login settings (username, password, host, port and
 * instance), prefilled from the constructor arguments. The constructor stores those values, builds
 * the field grid and the button panel, centers the window and shows it. Because the dialog is
 * modal, showing it blocks until it is disposed, so the caller reads the getters and isOkToDeploy
 * after the constructor returns. OK validates the port text and sets okToDeploy only when that
 * check passes; Cancel and the window close button just dispose.
 */
package com.hp.ov.activator.xmaps.gui.dialog;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DBLoginWindow extends JDialog
{
	private static final long serialVersionUID = 5241030110588837362L;
	
	/**
	 * Field initializers run in source order before the constructor body, so these texts already
	 * exist when okButton below is created with SETTINGS_DIALOG_OK_BUTTON.
	 */
	final String           SETTINGS_DIALOG_OK_BUTTON     = MsgHandler.getString("4", "OK");
	final String           SETTINGS_DIALOG_CANCEL_BUTTON = MsgHandler.getString("5", "Cancel");
	
	final String DBLOGIN_USERNAME   =   MsgHandler.getString("6", "Username :");
	final String DBLOGIN_PASSWORD   =   MsgHandler.getString("7", "Password :");
	final String DBLOGIN_DBHOST     =   MsgHandler.getString("8", "Host :");
	final String DBLOGIN_DBPORT     =   MsgHandler.getString("9", "Port :");
    final String DBLOGIN_DBNAME     =   MsgHandler.getString("10", "Instance :");
	
    /**
	 * The OK button for this Dialog box
	 */
	private JButton okButton = new JButton(this.SETTINGS_DIALOG_OK_BUTTON);
	
	private JTextField uname_textField = null;
    
    private JPasswordField pwd_textField = null;
       
    private JTextField dbHost_textField = null;
    private JTextField dbPort_textField = null;
    private JTextField dbName_textField = null; 
       
    private JPanel dbLoginParamsPanel = null;
    private JPanel dbButtonPanel = null;
    
    /**
     * Stays false unless OK passes port validation, so Cancel, the close button or a rejected port
     * all leave it false.
     */
    private boolean okToDeploy = false;
    
    /**
     * These hold the constructor arguments only until layoutLoginParams copies them into the text
     * fields; a null leaves its field blank.
     */
    private String dbHostFromDS     = null;
    
    private String dbPortFromDS     = null;
    
    private String dbNameFromDS     = null;
    
    private String dbUsernameFromDA = null;
    
    private String dbPasswordFromDA = null;
    
    
    /**
	 * Creates the login dialog, centers it on the screen and shows it.
	 *
     * @param frame
     * @param title
     * @param modal
     * @param dbHost
     * @param dbPort
     * @param dbName
     * @param dbUsername
     * @param dbPassword
	 */
    public DBLoginWindow(JFrame frame, String title, boolean modal, String dbHost, String dbPort,
	        String dbName, String dbUsername, String dbPassword) 
	{
		// With modal true, the setVisible(true) call at the end of this constructor blocks the
		// caller until the dialog is disposed.
		super(frame, title, modal);
		
		// Closing through the window frame disposes without touching okToDeploy, which has the
		// same result as Cancel.
		this.addWindowListener(new WindowAdapter()
		{
			 public void windowClosing(WindowEvent e)
			 {
				 dispose();
			 }
	    });
		
		// These must be assigned before layoutLoginParams runs, because that method prefills the
		// text fields from them.
		this.dbHostFromDS      = dbHost;   
		this.dbPortFromDS      = dbPort;
		this.dbNameFromDS      = dbName;
		
		this.dbUsernameFromDA  = dbUsername;
		this.dbPasswordFromDA  = dbPassword;
		
		    layoutLoginParams();
		    layoutButtonPanels();
		    
		// Both panels must already be built here; "Center" and "South" place them through the
		// content pane's BorderLayout.
		getContentPane().add("Center", dbLoginParamsPanel);
		getContentPane().add("South", dbButtonPanel);
		
		setResizable(false);
		
		setSize(300,200);
		
		// Centering example: on a 1920x1080 screen the 300x200 dialog goes to (810, 440).
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final int winX = (screenSize.width - this.getWidth()) / 2;
		final int winY = (screenSize.height - this.getHeight()) / 2;
		this.setLocation(winX, winY);
		// This is the last step because a modal dialog blocks here; anything placed after it would
		// run only once the dialog is closed.
		setVisible(true);
	}
    
    /**
	 * Set up the button panel
	 */
	private void layoutButtonPanels()
	{
		// Add a listener to get notified when the action is performed
		this.okButton.addActionListener(new ActionListener()
		{
			// Port check traced: "abc" fails parsing, "70000" and "-5" fail the range check, "80"
			// is rejected as a well known port, and "1521" is accepted.
			public void actionPerformed (final ActionEvent e)
			{
				// validate port
		        String port = dbPort_textField.getText();

		        // An empty port skips all checks, so OK accepts it; host, instance, username and
		        // password are not checked at all.
		        if (port != null && port.length() > 0)
		        {
		            int num = 0;

		            try
		            {
		                // Any parse failure, including values too large for an int, lands in the
		                // catch below and keeps the dialog open with focus on the port field.
		                num = Integer.parseInt(port);
		            }
		            catch (Exception ex)
		            {
		                JOptionPane.showMessageDialog(getParent(), MsgHandler.getString("1", "Invalid port."), MsgHandler.getString("11", "Error"), JOptionPane.ERROR_MESSAGE);
						dbPort_textField.requestFocus();
						return;
		            }

		            if ((num < 0) || (num > 65535))
		            {
		                JOptionPane.showMessageDialog(getParent(), MsgHandler.getString("2", "Port must be in the range 0-65535."),MsgHandler.getString("11", "Error"), JOptionPane.ERROR_MESSAGE);
		                dbPort_textField.requestFocus();
						return;
		            }

		            // Reached only for 0..1024 after the range check; this case is rejected too
		            // but shown with an information icon instead of an error icon.
		            if ((num >= 0) && (num <= 1024))
		            {
		                JOptionPane.showMessageDialog(getParent(), MsgHandler.getString("3", "Ports in the range 0-1024 are well known ports, the accepted range is 1025-65535."),MsgHandler.getString("11", "Error"), JOptionPane.INFORMATION_MESSAGE);
		                dbPort_textField.requestFocus();
						return;
		            }
		        }

				// Set before dispose so that once the blocked constructor returns, the caller sees
				// true.
				okToDeploy = true;
				dispose();
			}
		});
		
		// Create the cancel button and add an action listener
		final JButton cancelButton = new JButton(SETTINGS_DIALOG_CANCEL_BUTTON);
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Dispose alone leaves okToDeploy false, which tells the caller the dialog was
				// cancelled.
				dispose();
			}
		});
		
		// Add the buttons to the button panel
        this.dbButtonPanel = new JPanel();
        this.dbButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.dbButtonPanel.add(this.okButton);
        this.dbButtonPanel.add(cancelButton);

		// Pressing Enter anywhere in the dialog fires okButton and so runs the same port
		// validation.
		getRootPane().setDefaultButton(okButton);
	}
    
    /**
	 * Layout the Login params Panel 
	 */
	private void layoutLoginParams()
	{
		// Three-column grid: labels in column 0, a red asterisk or an empty spacer in column 1,
		// and the input field in column 2, one row per setting.
		this.dbLoginParamsPanel = new JPanel(new GridBagLayout());
		this.dbLoginParamsPanel.setBorder(new TitledBorder(new EtchedBorder() ,""));
		
		// Create some space around components in the panel
		GridBagConstraints  gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(2, 3, 2, 3);
		// Set controls to starts from left side
		gridBagConstraints.anchor = GridBagConstraints.WEST;		

		final JLabel dbLogin_username_Label = new JLabel(this.DBLOGIN_USERNAME);
		// Set the location of the new component in the layout
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		//Add the newly created component to the panel
		this.dbLoginParamsPanel.add(dbLogin_username_Label, gridBagConstraints);
		
		// The red asterisk appears only on the username and password rows; nothing in this class
		// enforces it.
		final JLabel DBLOGIN_ASTERISK_FIRST_USERNAME = new JLabel("*");
		DBLOGIN_ASTERISK_FIRST_USERNAME.setForeground(Color.RED);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		// RELATIVE makes this cell the next-to-last in its row, so the field added after it takes
		// the last cell.
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		this.dbLoginParamsPanel.add(DBLOGIN_ASTERISK_FIRST_USERNAME, gridBagConstraints);
		
		this.uname_textField = new JTextField();
		this.uname_textField.setPreferredSize(new Dimension(100, 20));
		this.uname_textField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		this.dbLoginParamsPanel.add(this.uname_textField, gridBagConstraints);
		
		final JLabel dbLogin_pwd_Label = new JLabel(this.DBLOGIN_PASSWORD);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		this.dbLoginParamsPanel.add(dbLogin_pwd_Label, gridBagConstraints);
		
		final JLabel DBLOGIN_ASTERISK_FIRST_PASSWORD = new JLabel("*");
		DBLOGIN_ASTERISK_FIRST_PASSWORD.setForeground(Color.RED);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		this.dbLoginParamsPanel.add(DBLOGIN_ASTERISK_FIRST_PASSWORD, gridBagConstraints);
		
		this.pwd_textField = new JPasswordField();
		// Masks typed characters; getPassword below still returns the real text.
		this.pwd_textField.setEchoChar('*');
		this.pwd_textField.setPreferredSize(new Dimension(100, 20));
		this.pwd_textField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		this.dbLoginParamsPanel.add(this.pwd_textField, gridBagConstraints);
		
		final JLabel dbLogin_dbHost_Label = new JLabel(this.DBLOGIN_DBHOST);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 1;
		this.dbLoginParamsPanel.add(dbLogin_dbHost_Label, gridBagConstraints);
		
		// Empty label that keeps column 1 filled on rows without an asterisk so the fields in
		// column 2 line up.
		final JLabel space_0 = new JLabel("");
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		this.dbLoginParamsPanel.add(space_0, gridBagConstraints);
		
		this.dbHost_textField = new JTextField();
		this.dbHost_textField.setPreferredSize(new Dimension(100, 20));
		this.dbHost_textField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		this.dbLoginParamsPanel.add(this.dbHost_textField, gridBagConstraints);
		
		final JLabel dbLogin_dbPort_Label = new JLabel(this.DBLOGIN_DBPORT);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 1;
		this.dbLoginParamsPanel.add(dbLogin_dbPort_Label, gridBagConstraints);
		
		final JLabel space_1 = new JLabel("");
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		this.dbLoginParamsPanel.add(space_1, gridBagConstraints);
		
		this.dbPort_textField = new JTextField();
		this.dbPort_textField.setPreferredSize(new Dimension(100, 20));
		this.dbPort_textField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		this.dbLoginParamsPanel.add(this.dbPort_textField, gridBagConstraints);
		
		final JLabel dbLogin_dbName_Label = new JLabel(this.DBLOGIN_DBNAME);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 1;
		this.dbLoginParamsPanel.add(dbLogin_dbName_Label, gridBagConstraints);
		
		final JLabel space_2 = new JLabel("");
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		this.dbLoginParamsPanel.add(space_2, gridBagConstraints);
		
		this.dbName_textField = new JTextField();
		this.dbName_textField.setPreferredSize(new Dimension(100, 20));
		this.dbName_textField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		this.dbLoginParamsPanel.add(this.dbName_textField, gridBagConstraints);
		
		// if any data from DS populate that otherwise provide blank text fields   
        if(dbHostFromDS != null)
        	dbHost_textField.setText(dbHostFromDS);
        
        if(dbPortFromDS != null)
        	dbPort_textField.setText(dbPortFromDS);
        
        if(dbNameFromDS != null)
        	dbName_textField.setText(dbNameFromDS);

        // if any data from DA populate that otherwise provide blank text fields        
        if(dbUsernameFromDA != null)
        	uname_textField.setText(dbUsernameFromDA);
        
        // The password is placed as plain text into the masked field; getPassword reads it back
        // unchanged if the user does not edit it.
        if(dbPasswordFromDA != null)
        	pwd_textField.setText(dbPasswordFromDA);
	}
	
	public void actionPerformed(ActionEvent event) 
    { 
        this.dispose(); 
    } 
    
	
	public String getUsername()
	{
		// The getters read the live field contents, which remain available after dispose, so they
		// can be called once the constructor has returned.
		return this.uname_textField.getText();
	}
	
	public String getPassword()
	{
		// JPasswordField exposes its text as a char array; String.valueOf turns it into a String
		// for the caller.
		return String.valueOf(this.pwd_textField.getPassword());
	}
	
	public String getDbHost()
	{
		return this.dbHost_textField.getText();
	}
	
	public String getDbPort()
	{
		return this.dbPort_textField.getText();
	}
	
	public String getDbName()
	{
		return this.dbName_textField.getText();
	}
	
	/**
	 * True only when OK was pressed and the port text was empty or in 1025..65535.
	 */
	public boolean isOkToDeploy() {
		return this.okToDeploy;
	}

}
