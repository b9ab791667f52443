/*
 * Shows a modal dialog that asks for a new node's name and ID and hands them back through a Vector
 * the caller supplies. The constructor appends a "false" flag to that vector, builds a two-row
 * form, wires the buttons and centers the window on screen. Add requires both fields to be filled,
 * then sets the flag to "true" and appends the name and ID. Close or the window's close box
 * disposes without changing the flag, and since the dialog is modal the caller reads the vector
 * once it returns.
 */
package com.hp.ov.activator.xmaps.gui.dialog;

import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class NewNodeDialog extends JDialog implements ActionListener {
    private static final long serialVersionUID = -2466689117419151069L;
    /**
     * Flag values stored at index 0 of the result vector.
     */
    public static final String FALSE = "false";
    public static final String TRUE = "true";

    JSeparator separator = new JSeparator();
    JLabel nameLabel = new JLabel(MsgHandler.getString("182", "Node Name:"));
    JLabel idLabel = new JLabel(MsgHandler.getString("168", "ID:"));
    JTextField nameField = new JTextField();
    JTextField idField = new JTextField();
    
    JPanel buttonPanel = new JPanel();
    JButton btnOk = new JButton(MsgHandler.getString("176", "Add"));
    JButton btnCancel = new JButton(MsgHandler.getString("125", "Close"));
    
    //to keep the return value from button Ok action listener
    //the first is if the value contain data
    //the second is name
    //the third is id
    Vector<String> returnList=null;  

  public NewNodeDialog(JFrame parent, Vector<String> rtnValue) {
    super(parent, MsgHandler.getString("183", "New XNode"), true);

    // With a null vector the dialog still works but reports nothing; the flag sits at index 0 only
    // when the vector passed in was empty, which the later set(0, ...) relies on.
    if (rtnValue != null){
        returnList=rtnValue;
        returnList.add(FALSE);
    }

    CreateUIComponents();
    CreateEventListener();
    
    Toolkit tk = Toolkit.getDefaultToolkit();
    // Only two rows are shown, so the height is smaller than the diagram dialog's; the size is set
    // before centering, and on a 1920x1080 screen the 360x148 dialog is placed at (780, 466).
    this.setSize(360, 148);
    this.setResizable(false);
    Dimension screenSize = tk.getScreenSize();
    this.setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
  }

  void CreateUIComponents() {
    nameField.setMinimumSize(new Dimension(220, 20));
    nameField.setPreferredSize(new Dimension(220, 20));
    nameField.setBorder(new BevelBorder(BevelBorder.LOWERED));

    idField.setMinimumSize(new Dimension(220, 20));
    idField.setPreferredSize(new Dimension(220, 20));
    idField.setBorder(new BevelBorder(BevelBorder.LOWERED));

    // Closing via the title bar disposes the dialog and leaves the result flag at "false".
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    JPanel southPanel=new JPanel();
    southPanel.add(btnOk);
    southPanel.add(btnCancel);
    
    Container container = getContentPane();
    container.setLayout(new BorderLayout());
    container.add(createCentalPane(), BorderLayout.CENTER);
    container.add(southPanel, BorderLayout.SOUTH);
  }

    private JPanel createCentalPane() {
        JPanel centralPanel=new JPanel(new GridBagLayout());
        
        centralPanel.setBorder(new TitledBorder(new LineBorder(Color.gray, 1),"Add new XNode"));

        // The shared constraints object is set again for each cell; labels go in column 0 and
        // fields start at column 3, with columns 1 and 2 left empty.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 5, 3, 5);
        gbc.anchor = GridBagConstraints.WEST;
        
        // first column
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        centralPanel.add(nameLabel, gbc);

        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.gridwidth = 6;
        centralPanel.add(nameField, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        centralPanel.add(idLabel, gbc);

        gbc.gridx = 3;
        gbc.gridy = 1;
        gbc.gridwidth = 6;
        centralPanel.add(idField, gbc);

        return centralPanel;
    } 



    void CreateEventListener() {
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Either blank field gives the same message, and focus returns to the name field
                // even when only the ID is missing; the return keeps the dialog open.
                if (Utility.isStringEmpty(nameField.getText(), true) ||
                    Utility.isStringEmpty(idField.getText(), true))
                {
                    JOptionPane.showMessageDialog(null, MsgHandler.getString("184", "Name or ID should not be an empty string"), MsgHandler.getString("51", "Error information"), JOptionPane.ERROR_MESSAGE);

                    nameField.requestFocus();
                    return;
                }

                //the data is successful input.
                if (returnList != null){
                    // On success the vector reads, for example, [true, Router1, R1]: flag, name,
                    // ID.
                    returnList.set(0, TRUE);
                    returnList.add(nameField.getText());
                    returnList.add(idField.getText());
                }

                // Disposing releases the caller's modal wait so it can inspect the vector.
                dispose();
            }
        });

        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // Empty handler; DISPOSE_ON_CLOSE does the closing and the flag is left at "false".
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            }
        });
    }


    public void actionPerformed(ActionEvent e) {
    }

}
