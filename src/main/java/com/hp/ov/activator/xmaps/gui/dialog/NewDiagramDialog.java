/*
 * Shows a modal dialog that asks for a new diagram's name, ID, style and four attribute flags, and
 * hands the answers back by appending them to a Vector the caller supplies. The constructor seeds
 * that vector with a "false" flag, builds the form, wires the listeners and centers the window on
 * screen. Pressing Add validates the fields, changes the flag to "true" and appends name, ID,
 * style and the flags as strings. Close or the window's close box only disposes, so the flag stays
 * "false". Because the dialog is modal, a caller that shows it gets control back after dispose and
 * can then read the vector.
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

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class NewDiagramDialog extends JDialog implements ActionListener {
    private static final long serialVersionUID = -2466689117419151069L;
    /**
     * String flags written to index 0 of the result vector: FALSE until a valid Add, TRUE after
     * it.
     */
    public static final String FALSE = "false";
    public static final String TRUE = "true";

    JSeparator separator = new JSeparator();
    JLabel nameLabel = new JLabel(MsgHandler.getString("167", "Diagram Name:"));
    JLabel idLabel = new JLabel(MsgHandler.getString("168", "ID:"));
    JLabel styleLabel = new JLabel(MsgHandler.getString("169", "Style:"));
    JTextField nameField = new JTextField();
    JTextField idField = new JTextField();
    JRadioButton normalStyle=new JRadioButton(MsgHandler.getString("170", "Normal Diagram"));
    JRadioButton layersStyle=new JRadioButton(MsgHandler.getString("171", "Layer Diagram"));
    ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * Each checkbox is reported as "1" when checked and "0" otherwise; drag and select start
     * checked, while dock and strict start clear.
     */
    private JCheckBox ckbDock = new JCheckBox(MsgHandler.getString("172", "Hidden dock")); 
    private JCheckBox ckbDrag = new JCheckBox(MsgHandler.getString("173", "drag"));
    private JCheckBox ckbSelect = new JCheckBox(MsgHandler.getString("174", "select"));
    private JCheckBox ckbStrict = new JCheckBox(MsgHandler.getString("175", "strict"));
    
    JPanel buttonPanel = new JPanel();
    JButton btnOk = new JButton(MsgHandler.getString("176", "Add"));
    JButton btnCancel = new JButton(MsgHandler.getString("125", "Close"));
    
    //to keep the return value from button Ok action listener
    //the first is if the value contain data
    //the second is name
    //the third is id
    Vector<String> returnList = null;  

  public NewDiagramDialog(JFrame parent, Vector<String> rtnValue) {
    super(parent, MsgHandler.getString("177", "New Diagram"), true);

    // With a null vector the dialog still runs but reports nothing. The flag lands at index 0 only
    // if the vector was empty when passed in, and the later set(0, ...) relies on that position.
    if (rtnValue != null){
        returnList=rtnValue;
        returnList.add(FALSE);
    }

    CreateUIComponents();
    CreateEventListener();
    
    Toolkit tk = Toolkit.getDefaultToolkit();
    // Size is fixed before centering so that getWidth and getHeight return the final size; on a
    // 1920x1080 screen the 360x260 dialog is placed at (780, 410).
    this.setSize(360, 260);
    this.setResizable(false);
    Dimension screenSize = tk.getScreenSize();
    this.setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
  }

  void CreateUIComponents() {
    // Normal is the default style, so the ID field starts editable and an ID is required unless
    // the user switches to Layer; the button group keeps only one style selected.
    normalStyle.setSelected(true);
    buttonGroup.add(normalStyle);
    buttonGroup.add(layersStyle);

    nameField.setMinimumSize(new Dimension(220, 20));
    nameField.setPreferredSize(new Dimension(220, 20));
    nameField.setBorder(new BevelBorder(BevelBorder.LOWERED));

    idField.setMinimumSize(new Dimension(220, 20));
    idField.setPreferredSize(new Dimension(220, 20));
    idField.setBorder(new BevelBorder(BevelBorder.LOWERED));

    // Closing through the title bar disposes the window without touching the result vector.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    JPanel southPanel = new JPanel();
    southPanel.add(btnOk);
    southPanel.add(btnCancel);
    
    Container container = getContentPane();
    container.setLayout(new BorderLayout());
    container.add(createCentalPane(), BorderLayout.CENTER);
    container.add(southPanel, BorderLayout.SOUTH);
  }

    private JPanel createCentalPane() {
        JPanel centralPanel=new JPanel(new GridBagLayout());
        
        centralPanel.setBorder(new TitledBorder(new LineBorder(Color.gray, 1), "Add a normal Diagram or Layers"));

        // One constraints object is reused for every cell, so each add sets gridx, gridy and
        // gridwidth again while insets and anchor stay shared. Labels sit in column 0 and inputs
        // start at column 3; columns 1 and 2 hold no component.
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
        centralPanel.add(styleLabel, gbc);

        JPanel stylePanel=new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.X_AXIS));
        stylePanel.add(normalStyle);
        stylePanel.add(layersStyle);
        gbc.gridx = 3;
        gbc.gridy = 1;
        gbc.gridwidth = 6;
        centralPanel.add(stylePanel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        centralPanel.add(idLabel, gbc);

        gbc.gridx = 3;
        gbc.gridy = 2;
        gbc.gridwidth = 6;
        centralPanel.add(idField, gbc);

        ckbDrag.setSelected(true);
        ckbSelect.setSelected(true);

        JPanel attibutesPanel=new JPanel();
        attibutesPanel.setLayout(new BoxLayout(attibutesPanel, BoxLayout.Y_AXIS));
        attibutesPanel.add(ckbDock);
        attibutesPanel.add(ckbDrag);
        attibutesPanel.add(ckbSelect);
        attibutesPanel.add(ckbStrict);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        centralPanel.add(new JLabel(MsgHandler.getString("178", "Attributes:")), gbc);

        gbc.gridx = 3;
        gbc.gridy = 3;
        // The attribute panel spans 3 columns, not the 6 used by the input rows above it.
        gbc.gridwidth = 3;
        centralPanel.add(attibutesPanel, gbc);

        return centralPanel;
    } 



    void CreateEventListener() {
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The name is checked first, so with both fields blank only the name message
                // appears and focus goes to the name field; the return keeps the dialog open for
                // correction.
                if (Utility.isStringEmpty(nameField.getText(), true))
                {
                    JOptionPane.showMessageDialog(null, MsgHandler.getString("179", "Name should not be an empty string."), MsgHandler.getString("51", "Error information"), JOptionPane.ERROR_MESSAGE);

                    nameField.requestFocus();
                    return;
                }
                // The ID is required only for a normal diagram; a layer diagram may be added with
                // a blank ID.
                if (normalStyle.isSelected()&&Utility.isStringEmpty(idField.getText(), true))
                {
                    JOptionPane.showMessageDialog(null, MsgHandler.getString("180", "ID should not be an empty string for a normal diagram."), MsgHandler.getString("51", "Error information"), JOptionPane.ERROR_MESSAGE);

                    idField.requestFocus();
                    return;
                }

                //the data is successful input.
                if (returnList != null){
                    // Example: name Core, ID N1, normal style and default checkboxes give [true,
                    // Core, N1, 1, 1, 1, 0, 0], that is flag, name, ID, style (1 normal, 0 layer),
                    // drag, select, strict, dock. The ID is appended even for a layer diagram,
                    // holding whatever text the field had.
                    returnList.set(0, TRUE);
                    returnList.add(nameField.getText());
                    returnList.add(idField.getText());
                    returnList.add((normalStyle.isSelected()) ? "1" : "0");
                    returnList.add((ckbDrag.isSelected()) ? "1" : "0");
                    returnList.add((ckbSelect.isSelected()) ? "1" : "0");
                    returnList.add((ckbStrict.isSelected()) ? "1" : "0");
                    returnList.add((ckbDock.isSelected()) ? "1" : "0");
                }

                // Disposing ends the caller's modal wait, after which it can read the vector.
                dispose();
            }
        });

        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        
        // Both style buttons run the same test on layersStyle, so whichever is clicked the ID
        // field ends up read-only for Layer and editable for Normal. Text already typed in the ID
        // field is kept when it becomes read-only.
        layersStyle.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(layersStyle.isSelected())
                    idField.setEditable(false);
                else
                    idField.setEditable(true);
            }            
        });

        normalStyle.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(layersStyle.isSelected())
                    idField.setEditable(false);
                else
                    idField.setEditable(true);
            }            
        });

        // windowClosing adds nothing; DISPOSE_ON_CLOSE alone closes the dialog and the flag stays
        // "false".
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            }
        });
    }


    public void actionPerformed(ActionEvent e) {
    }

}
