/*
 * Modal dialog that asks for a name and a solution for a new Diagram-Reference and passes the
 * result back through a Vector supplied by the caller. The constructor appends a failure marker to
 * that Vector, builds the two-field form and button panel, wires the listeners and centers the
 * window, but does not show it. When the caller shows the dialog it blocks; on OK with a non-empty
 * name the marker at index 0 becomes TRUE and the two texts are appended, while Close or the
 * window close button leave FALSE.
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

public class NewDiagReferDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = -2466689117419151069L;
	
	// 用来在成功时告知调用类操作已经成功
	public final static String FALSE = "false";  
	/**
	 * Status markers stored at index 0 of returnList.
	 */
	public final static String TRUE = "true";

	// UI组件
	JSeparator 				separator = new JSeparator();
	JLabel 					nameLabel = new JLabel("name");
	JLabel 					solutionLabel = new JLabel("solution");
	JTextField				nameField = new JTextField();
	JTextField				solutionField = new JTextField();
	/** 按钮面板,包含确定,取消等按钮 */
	JPanel 					buttonPanel = new JPanel();
	/** 确定按钮 */
	JButton 				btnOk = new JButton(MsgHandler.getString("176", "Add"));
	/** 取消按钮 */
	JButton 				btnCancel = new JButton(MsgHandler.getString("125", "Close"));
	
	/**
	 * 返回变量,用来记录操作信息和相关资料信息 <br>
	 *   1. 第零行存放一个字符串,用来标识操作是否成功 TRUE: 表示成功, FALSE:表示失败 <br>
	 *   2. 第一行开始根据业务功能来定 根据业务定义而定 
	 */
	Vector<String> returnList = null;
	
	/**
	 * The caller should pass an empty Vector so that the FALSE appended here lands at index 0, the
	 * slot that OK later overwrites; with null the dialog still runs but records nothing.
	 */
	public NewDiagReferDialog(JFrame parent, Vector<String> returnList)
	{
		super(parent, MsgHandler.getString("20", "New ").concat("Diagram-Reference"), true);
		if (returnList != null) 
		{
			this.returnList = returnList;
			returnList.add(FALSE);
		}
		
		// 初始化组件
		CreateUIComponents();
		// 添加事件
		CreateEventListener();

		// Centering example: on a 1920x1080 screen the 360x148 dialog goes to (780, 466).
		Toolkit tk = Toolkit.getDefaultToolkit();
		setSize(360,148);
		setResizable(false);
		final Dimension screenSize = tk.getScreenSize();
		final int winX = (screenSize.width - this.getWidth()) / 2;
		final int winY = (screenSize.height - this.getHeight()) / 2;
		this.setLocation(winX, winY);
	}
	
	/*
	 * 用来布置组件,设置组件属性,添加组件
	 */
	void CreateUIComponents()
	{
		// Minimum and preferred sizes are both 220x20 so GridBagLayout keeps the fields at this
		// width inside the fixed 360x148 window.
		nameField.setMinimumSize(new Dimension(220, 20));
		nameField.setPreferredSize(new Dimension(220, 20));
		nameField.setBorder(new BevelBorder(BevelBorder.LOWERED));

		solutionField.setMinimumSize(new Dimension(220, 20));
		solutionField.setPreferredSize(new Dimension(220, 20));
		solutionField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		// Closing the window frame therefore disposes it without running the OK logic, leaving the
		// FALSE marker in place.
		setDefaultCloseOperation (DISPOSE_ON_CLOSE);
		
		// 按钮面板
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		// The central form fills the dialog and the freshly made button panel sits below it.
		contentPane.add(createCentalPane(), BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

	}
	
	private JPanel createCentalPane()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder(new LineBorder(Color.gray,1), "Add new ".concat("Diagram-Reference")));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.anchor = GridBagConstraints.WEST;

		gbc.gridx = 0; 
		gbc.gridy = 0; 
		gbc.gridwidth = 1;
		panel.add(nameLabel, gbc);

		// Columns 1 and 2 hold no components, so they collapse to zero width and each field sits
		// right after its label, spanning 6 columns.
		gbc.gridx = 3; 
		gbc.gridy = 0; 
		gbc.gridwidth = 6;
		panel.add(nameField, gbc);
		
		gbc.gridx = 0; 
		gbc.gridy = 1; 
		gbc.gridwidth = 1;
		panel.add(solutionLabel, gbc);

		gbc.gridx = 3; 
		gbc.gridy = 1; 
		gbc.gridwidth = 6;
		panel.add(solutionField, gbc);

		return panel;	
	}
	
	/**
	 * 事件处理函数
	 */
	void CreateEventListener()
	{
		// A name that Utility.isStringEmpty reports empty keeps the dialog open with focus on the
		// name field; the solution text is not checked.
		this.btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				//校验name,不能为空
				if (Utility.isStringEmpty(nameField.getText(), true)) 
				{
					JOptionPane.showMessageDialog(null, MsgHandler.getString("181", "name should not be an empty string"),
							MsgHandler.getString("51", "Error information"),JOptionPane.ERROR_MESSAGE);
					nameField.requestFocus();
					return ;
				}
				
				if (returnList != null)
				{
					// The result is laid out as index 0 = TRUE, index 1 = name, index 2 =
					// solution.
					returnList.set(0, TRUE);
					returnList.add(nameField.getText());
					returnList.add(solutionField.getText());
				}
				dispose();
			}
		});
		
		// Close only disposes, so returnList keeps just the FALSE marker.
		this.btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dispose();
			}
		});
		
		// This handler does nothing; closing is done by the DISPOSE_ON_CLOSE setting made in
		// CreateUIComponents.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
			}
		});
		
	}
	
	public void actionPerformed(ActionEvent actionEvent)
	{
		
	}
	
}
