package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.jworkshop.table.TreeTable;
import com.hp.ov.activator.jworkshop.table.model.TreeTableItem;
import com.hp.ov.activator.jworkshop.table.model.TreeTableModel;
import com.hp.ov.activator.jworkshop.utility.EventDispatcher;
import com.hp.ov.activator.jworkshop.utility.LookAndFeelAPI;
import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.TagAttribute;
import com.hp.ov.activator.xmaps.gui.model.TagBranch;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.gui.model.definition.TDManager;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.fieldhandler.FieldHandlerManager;
import com.hp.ov.activator.xmaps.utils.IE;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelper;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelperException;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;

public class DesignGUI extends JPanel
{
	private static final long serialVersionUID = -2242474673618890173L;

	/**
	 * Hierarchy view; a root node of the diagram.
	 */
	ImageIcon iconRoot = Utility.createImageIcon("images/root.png", null);//$NON-NLS-1$
	/**
	 * Hierarchy view; a branch node without java bean
	 * representing.
	 */
	ImageIcon iconBranch = Utility.createImageIcon("images/folder.gif", null);//$NON-NLS-1$
	/**
	 * Hierarchy view; a branch node with java bean representing.
	 */
	ImageIcon iconBranchWithBean = Utility.createImageIcon("images/Bean.png", null);//$NON-NLS-1$

	final String WINDOWS_NO_SUCH_FILE = MsgHandler.getString("12","No such file: ");

	/**
	 * It represents the container that contains this.
	 */
	private MainFrame mainFrame;

	private String theFilename;

	public String theFileTitle;

	/** Top window of design GUI */
	private JTreeCtrl theHierarchyTree;

	/** Bottom window of design GUI */
	private TreeTable theEditTree;

	/** XML code view tab */
	private JTextArea theXMLCodeView;

	/** Help pane below the edit view */
	private JEditorPane theHelpView;

	/**
	 * popup menu for edit view.
	 */
	private JPopupMenu thePopupMenuForEditView;

	/**
	 * popup menu for hierarchy view.
	 */
	private JPopupMenu thePopupMenuForHierarchyView;

	/** xdiagram representation in memory for current xmap file */
	private XDiagram xdiagram;

	/** root tag of xdiagram view */
	private TagInfo xMapTag;

	private boolean bModified;

	/** Undo manager used for design view */
	DesignViewUndoManager theUndoManager;

	/** field handler manager */
	FieldHandlerManager theFieldHandlerManager;

	private TagInfo curCopiedNode;

	private boolean bInTreeSelectionChange;

	public boolean bInUndoOperation;

	/** Id tag of the nearest node parent of the located tag, or empty */
	String ids;

	/**
	 * Public constructor.
	 */
	public DesignGUI(MainFrame mainFrame)
	{
		this.mainFrame = mainFrame;

		JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.BOTTOM);
		// CreateDesignWindow creates theHierarchyTree and theEditTree. It must run before the
		// listeners and key bindings below, which dereference both.
		tabbedPane.addTab(MsgHandler.getString("13","Design View  "), CreateDesignWindow());
		// CreateXMLCodeWindow creates theXMLCodeView, which retrieveCode and locateInTextWindow
		// rely on.
		tabbedPane.addTab(MsgHandler.getString("14","XML Code View"), CreateXMLCodeWindow());
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, tabbedPane);
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				notifyTabSelectionChanged((JTabbedPane) e.getSource());
			}
		});// addChangeListener

		theFilename = null;
		bInTreeSelectionChange = false;
		bInUndoOperation = false;
		curCopiedNode = null;
		bModified = false;

		theUndoManager = new DesignViewUndoManager(this);
		theFieldHandlerManager = new FieldHandlerManager(mainFrame, this);

		theEditTree.setTreeTableEventHandler(theFieldHandlerManager);

		theEditTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				maybeShowPopup(e);
			}

			// Popup triggers differ by platform, firing on press on some and on release on others,
			// so both events are checked. The menu acts on the selected row, not the row under the
			// cursor. No menu is shown when no row is selected or the builder returns false.
			private void maybeShowPopup(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					TreeTableItem curPickedRow = null;

					int curSelectedRowIndex = theEditTree.getSelectedRow();

					if (curSelectedRowIndex >= 0)
					{
						curPickedRow = ((TreeTableItem) theEditTree.getTreeTableModel().getRowAt(curSelectedRowIndex));
					}

					if (curPickedRow == null)
					{
						return;
					}

					if (buildEditViewPopupMenu(curPickedRow) == false)
					{
						return;
					}

					thePopupMenuForEditView.show(e.getComponent(), e.getX(), e.getY());
				}// if (e.isPopupTrigger());
			}
		});// mouseListener

		theHierarchyTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				final int selectedRow = theHierarchyTree.getRowForLocation(e.getX(), e.getY());
				TreePath selectTreePath = theHierarchyTree.getPathForLocation(e.getX(), e.getY());
				if (selectedRow != -1)
				{
					// A single click selects the path under the cursor before the popup check.
					// Because the popup acts on the last selected node, a right-click therefore
					// targets the clicked node.
					if (e.getClickCount() == 1)
					{
						theHierarchyTree.setSelectionPath(selectTreePath);
					}
					else if (e.getClickCount() == 2)
					{

					}
				}

				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
					if (curNode != null)
					{
						if (buildHierarchyViewPopupMenu(curNode) == false)
							return;
					}
					else
					{
						return;
					}
					// Show the popup menu
					thePopupMenuForHierarchyView.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});// down mouse listener

		// ctrl-c copies the current node
		bModified = false;
		theHierarchyTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK), "Copy");
		theHierarchyTree.getActionMap().put("Copy", new AbstractAction() {
			private static final long serialVersionUID = -4997099197586105152L;

			public void actionPerformed(ActionEvent e)
			{
				copyNode();
			}
		});

		// Delete fires on key release, not on press.
		theHierarchyTree.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"), "Del");
		theHierarchyTree.getActionMap().put("Del", new AbstractAction() {
			private static final long serialVersionUID = 986181824241882598L;

			public void actionPerformed(ActionEvent e)
			{
				delCurNode();
			}
		});

		theHierarchyTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK), "Undo");
		theHierarchyTree.getActionMap().put("Undo", new AbstractAction() {
			private static final long serialVersionUID = -1316606834922316431L;

			public void actionPerformed(ActionEvent e)
			{
				// Undo is routed through the main frame's design panel, not directly through
				// theUndoManager.
				DesignGUI.this.mainFrame.getDesignPanel().systemUndo(null);
			}
		});

		theHierarchyTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK), "Move Up");
		theHierarchyTree.getActionMap().put("Move Up", new AbstractAction() {
			private static final long serialVersionUID = 7214515257098366289L;

			public void actionPerformed(ActionEvent e)
			{
				// Ctrl+Up and Ctrl+Down act on the last selected node only, even when several are
				// selected.
				DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
				if (curNode != null)
				{
					sequenceCurNode(curNode, true);
				}
			}
		});

		theHierarchyTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.CTRL_MASK), "Move Down");
		theHierarchyTree.getActionMap().put("Move Down", new AbstractAction() {
			private static final long serialVersionUID = 3619067216164887641L;

			public void actionPerformed(ActionEvent e)
			{
				DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
				if (curNode != null)
				{
					sequenceCurNode(curNode, false);
				}
			}
		});

		theEditTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK), "Move Up");
		theEditTree.getActionMap().put("Move Up", new AbstractAction() {
			private static final long serialVersionUID = -7584403785219225290L;

			public void actionPerformed(ActionEvent e)
			{
				TreeTableItem curPickedRow = null;
				TagInfo curTag = null;
				int curSelectedRowIndex = theEditTree.getSelectedRow();

				if (curSelectedRowIndex >= 0)
				{
					curPickedRow = (theEditTree.getTreeTableModel().getRowAt(curSelectedRowIndex));
					if (curPickedRow != null)
					{
						curTag = (TagInfo) curPickedRow.getUserObject();
						if (curTag != null)
						{
							sequenceCurTag(curTag, true);
						}
					}
				}
			}
		});

		theEditTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.CTRL_MASK), "Move Down");
		theEditTree.getActionMap().put("Move Down", new AbstractAction() {
			private static final long serialVersionUID = -783055964316033102L;

			public void actionPerformed(ActionEvent e)
			{
				TreeTableItem curPickedRow = null;
				TagInfo curTag = null;
				int curSelectedRowIndex = theEditTree.getSelectedRow();

				if (curSelectedRowIndex >= 0)
				{
					curPickedRow = (theEditTree.getTreeTableModel().getRowAt(curSelectedRowIndex));
					if (curPickedRow != null)
					{
						curTag = (TagInfo) curPickedRow.getUserObject();
						if (curTag != null)
						{
							sequenceCurTag(curTag, false);
						}
					}
				}
			}
		});

		thePopupMenuForEditView = new JPopupMenu();
		thePopupMenuForHierarchyView = new JPopupMenu();
	}// constructor

	private JScrollPane CreateXMLCodeWindow()
	{
		theXMLCodeView = new JTextArea();
		JScrollPane rightBottomScrollPanel = new JScrollPane(theXMLCodeView);

		rightBottomScrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rightBottomScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		theXMLCodeView.setEditable(false);
		theXMLCodeView.setBackground(new Color(240, 240, 240));
		// At this point no diagram is loaded, so retrieveCode returns the still-empty text and the
		// view starts with a single newline.
		theXMLCodeView.append(retrieveCode() + "\n");

		return rightBottomScrollPanel;
	}

	/**
	 * retrieve XML raw code for current xdiagram.
	 */
	private String retrieveCode()
	{
		String CodeStr = "";
		// If there is no diagram, or the export fails, the text already shown is returned, so the
		// code view keeps its last content instead of going blank.
		if (null != xdiagram)
		{
			Document xmlDoc = IE.exportXDiagram(xdiagram);

			try
			{
				CodeStr = XMLHelper.documentToString(xmlDoc);
			}
			catch (XMLHelperException e)
			{
				Tracer.getInst().TRACE(0, "retrieveCode : " + e.toString());//$NON-NLS-1$	
				e.printStackTrace();
				CodeStr = theXMLCodeView.getText();
			}
		}
		else
			CodeStr = theXMLCodeView.getText();

		return CodeStr;
	}

	/**
	 * Creates the design view panel.
	 */
	private JPanel CreateDesignWindow()
	{
		DefaultMutableTreeNode alus = new DefaultMutableTreeNode("No Data Now");
		theHierarchyTree = new JTreeCtrl(alus);
		theHierarchyTree.setCellRenderer(new BranchTreeNodeRender());
		// Discontiguous selection allows several nodes to be selected. Handlers here use only the
		// last selected one.
		theHierarchyTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		theHierarchyTree.setShowsRootHandles(true);

		theHierarchyTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e)
			{
				notifyTreeSelectionChanged((JTree)e.getSource());
			}
		});

		theHierarchyTree.setTitle("RightTree");
		theHierarchyTree.setDragEnabled(true);

		JScrollPane hierarchyViewScrollPanel = new JScrollPane(theHierarchyTree);
		hierarchyViewScrollPanel.setBorder(null);

		TreeTableModel editViewTableModel = new TreeTableModel(new String[] { "Property", "Value" });
		theEditTree = new TreeTable(editViewTableModel, false, false, false);
		theEditTree.setColumnWidth(0, 100);
		theEditTree.setColumnWidth(1, 150);

		theEditTree.setPreferredScrollableViewportSize(new Dimension(500, 70));
		ListSelectionModel theUserTableSelectionModel = theEditTree.getSelectionModel();
		theUserTableSelectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				// Intermediate selection events are ignored. With no selected row, null is passed
				// on.
				if (e.getValueIsAdjusting() == false)
				{
					TreeTableItem curNode = null;
					int index = theEditTree.getSelectedRow();
					if (index >= 0)
					{
						curNode = (TreeTableItem) theEditTree.getTreeTableModel().getRowAt(index);
					}

					notifyTreeTableRowSelected(curNode);
				}
			}
		});
		JScrollPane editViewScrollPanel = new JScrollPane(theEditTree);

		JPanel rightTopPanel = new JPanel();
		rightTopPanel.setLayout(new BorderLayout());
		JLabel rightTopPanelLabel = new JLabel(MsgHandler.getString("15"," Branch Editor"));
		rightTopPanelLabel.setMinimumSize(new Dimension(100, 19));
		rightTopPanelLabel.setPreferredSize(new Dimension(100, 19));
		rightTopPanel.add(BorderLayout.WEST, rightTopPanelLabel);

		theHelpView = new JEditorPane("text/html","<html>");//$NON-NLS-1$
		theHelpView.setMinimumSize(new Dimension(100, 40));
		theHelpView.setPreferredSize(new Dimension(100, 40));
		theHelpView.setEditable(false);
		LookAndFeelAPI.htmlize(theHelpView);
		theHelpView.setFont(UIManager.getFont("Tree.font"));
		theHelpView.setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow")));
		theHelpView.setBackground(new Color(240, 240, 240));

		JScrollPane rightMiddlePanel = new JScrollPane(theHelpView);
		rightMiddlePanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
		rightMiddlePanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rightMiddlePanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());

		rightPanel.add(BorderLayout.NORTH, rightTopPanel);
		rightPanel.add(BorderLayout.CENTER, editViewScrollPanel);
		rightPanel.add(BorderLayout.SOUTH, rightMiddlePanel);

		// Top&Bottom Splitter Panel
		JSplitPane top = new JSplitPane(JSplitPane.VERTICAL_SPLIT, hierarchyViewScrollPanel, rightPanel);
		top.setDividerLocation(128);
		// The hierarchy pane gets 20% of any extra height, and the editor pane gets the rest.
		top.setResizeWeight(0.2);
		top.setBorder(null);
		top.setDividerSize(2);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(top, BorderLayout.CENTER);

		return mainPanel;
	}

	/**
	 * @return the theHierarchyTree
	 */
	public JTreeCtrl getHierarchyView()
	{
		return theHierarchyTree;
	}

	/**
	 * @return the theEditTree
	 */
	public TreeTable getEditView()
	{
		return theEditTree;
	}

	/**
	 * @return the theUndoManager
	 */
	public DesignViewUndoManager getUndoManager()
	{
		return theUndoManager;
	}

	public void notifyNodeNameChanged()
	{
		// This repaints the hierarchy labels first. The diagram is remapped only while a node is
		// selected. On XException the previous xdiagram is kept.
		theHierarchyTree.updateUI();
		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
		if (curNode == null)
		{
			return;
		}
		try
		{
			xdiagram = mapFromUIModel_XDiagram(xMapTag);
		}
		catch (XException e)
		{
			Tracer.getInst().TRACE(0, "notifyNodeNameChanged :" + e.toString());//$NON-NLS-1$	
			e.printStackTrace();
		}
	}

	public void notifyTagModified(TagInfo curTag)
	{
		setModified(true);
		// A Diagram.Name change is broadcast to listeners of DesignViewModificationEvent. A
		// Node.Name change only refreshes this view.
		if (FieldHandlerManager.getFileName(curTag).equals("Diagram.Name"))//$NON-NLS-1$
		{
			EventDispatcher.getInst().dispatch("DesignViewModificationEvent", new Object[] { this });//$NON-NLS-1$
		}
		if (FieldHandlerManager.getFileName(curTag).equals("Node.Name"))//$NON-NLS-1$
		{
			notifyNodeNameChanged();
		}
		// A tag that only feeds a concatenated field still refreshes the hierarchy labels when
		// that field resolves to Node.Name.
		String strField = ((TDManager) TDManager.getInst()).ConcatenationRelationshipList.get(curTag.getName());
		if (!Utility.isStringEmpty(strField, false))
		{
			strField = TDManager.formatFieldName(curTag.getName(), strField);
			if (strField.equals("Node.Name"))//$NON-NLS-1$
			{
				notifyNodeNameChanged();
			}
		}
		// Update the xdiagram instance
		try
		{
			// A tag inside a Node whose user object is an XNode returns without remapping. Outside
			// any Node, the whole diagram is remapped, but only if one already exists and the root
			// holds an XDiagram.
			TagInfo nodeTag = curTag.getNearestParent("Node", true);//$NON-NLS-1$
			if (nodeTag != null)
			{
				Object o = nodeTag.getUserObject();
				if (o instanceof XNode)
					return;
			}
			else
			{
				Object o = curTag.getRoot().getUserObject();
				if (o instanceof XDiagram)
				{
					if (xdiagram != null)
					{
						xdiagram = mapFromUIModel_XDiagram(curTag.getRoot());
					}
				}
			}
		}
		catch (XException e)
		{
			Tracer.getInst().TRACE(0, "notifyTagModified :" + e.toString());//$NON-NLS-1$	
			e.printStackTrace();
		}
	}

	/**
	 * compare the userobject of treenode and jtreetable, make them same,open the
	 * specified tag
	 * 
	 * @param sourceComponent
	 *            the tabbed pane whose selection changed
	 */
	public void notifyTabSelectionChanged(JTabbedPane sourceComponent)
	{
		int index = sourceComponent.getSelectedIndex();

		// Index 1 is the XML Code View, the second tab added in the constructor. Switching to the
		// Design View does nothing here.
		if (index == 1)
		{
			// locate the tag
			TreeTableItem curSelectedRow = null;
			TagInfo curSelectedTag = null;
			TagAttribute curAttTag = null;
			String strContent = null;

			int curSelectedRowIndex = theEditTree.getSelectedRow();

			// Make the selection of tree and the table consistent
			notifyTreeSelectionChanged(theHierarchyTree);

			// Must select some one tag in order to be located in textwindow
			if (curSelectedRowIndex >= 0)
			{
				curSelectedRow = (theEditTree.getTreeTableModel().getRowAt(curSelectedRowIndex));
				if (curSelectedRow == null)
				{
					return;
				}
				else
				{
					curSelectedTag = (TagInfo) curSelectedRow.getUserObject();
				}
			}// if
			else
			{
				return;
			}

			TagInfo theXMapTag = curSelectedTag;
			// An attribute has no element of its own, so its owning tag is used for the Id lookup
			// and the search text.
			if (theXMapTag instanceof TagAttribute)
			{
				curAttTag = (TagAttribute) theXMapTag;
				theXMapTag = theXMapTag.getParent();
			}

			// Make sure the diagram object is same as design view
			if (theXMapTag.getRoot().getUserObject() instanceof XDiagram)
			{
				if (xdiagram == null)
				{
					notifyNodeNameChanged();
				}
				else
				{
					try
					{
						xdiagram = mapFromUIModel_XDiagram(xMapTag);
					}
					catch (XException e)
					{
						Tracer.getInst().TRACE(0, "notifyTabSelectionChanged :" + e.toString());//$NON-NLS-1$	
						e.printStackTrace();
					}
				}
			}

			// compose a node tag string when there is nearest parent tag.
			ids = "";//$NON-NLS-1$
			TagInfo nodeParent = theXMapTag.getNearestParent("Node", true);//$NON-NLS-1$
			if (nodeParent != null)
			{
				try
				{
					String nodeIdValue = (String) nodeParent.returnPropertyValue("Id", String.class, false);//$NON-NLS-1$
					// For a node whose Id is "7", this builds "<Id>7</Id>", the literal form
					// searched for in the exported XML.
					ids = "<" + "Id" + ">" + nodeIdValue + "</" + "Id" + ">";//$NON-NLS-1$//$NON-NLS-2$
				}
				catch (XException e)
				{
					// If the Id cannot be read, nothing is located or highlighted for this switch.
					return;
				}
			}

			String tagName = theXMapTag.getName();
			strContent = null;
			String textValue = theXMapTag.getText();
			// A branch with text is located by its opening tag only. A leaf is located by its full
			// element, e.g. "<Name>R1</Name>".
			if (!textValue.equals(""))
			{
				if (theXMapTag instanceof TagBranch)
				{
					strContent = "<" + tagName + ">";
				}
				else
				{
					if (textValue == null || textValue.equals(""))
					{
						strContent = "<" + tagName + "/>";
					}
					else
					{
						strContent = "<" + tagName + ">" + textValue + "</" + tagName + ">";
					}
				}
			}
			else
			{
				if (curAttTag != null)
				{
					// an attribute was selected: locate the opening tag of
					// its parent.
					String strAllCodes = retrieveCode();
					int index_local = strAllCodes.indexOf("<" + tagName);
					int index_right = strAllCodes.indexOf(">", index_local);
					strContent = strAllCodes.substring(index_local, index_right + 1);
				}
			}

			locateInTextWindow(strContent);
		}
	}// method notifyTabSelectionChanged

	/**
	 * locate the content passed in, it will located if really there in the
	 * textwindow
	 * 
	 * @param str
	 *            the String to be located
	 */
	private void locateInTextWindow(String str)
	{
		String all;
		int index;
		DefaultHighlighter highlighter;
		DefaultHighlighter.DefaultHighlightPainter highlightpainter;
		int highlightstart, highlightend;

		if (theXMLCodeView == null)
			return;

		all = retrieveCode();

		// reset the TextWindow to its last format after loading the data.
		theXMLCodeView.replaceRange(all, 0, theXMLCodeView.getText().length());
		if (xdiagram != null)
		{
			if (str != null && (!str.trim().equals("")))
			{
				// replace '&' character with '&amp;', as it appears escaped in
				// the XML code
				String strAmp = str.replaceAll("&", "&amp;");
				index = getlocate(all, strAmp);

				// Only a positive offset moves the caret and adds a highlight. Any other result
				// resets the caret to the start and clears all highlights.
				if (index > 0)
				{
					theXMLCodeView.setCaretPosition(index);
					highlighter = (DefaultHighlighter) theXMLCodeView.getHighlighter();
					highlightstart = index;
					highlightend = highlightstart + strAmp.length();
					highlightpainter = new DefaultHighlighter.DefaultHighlightPainter(Color.pink);

					try
					{
						highlighter.addHighlight(highlightstart, highlightend, highlightpainter);
					}
					catch (BadLocationException e)
					{
						Tracer.getInst().TRACE(0, "locateInTextWindow :" + e.toString());//$NON-NLS-1$	
					}
				}
				else
				{
					theXMLCodeView.setCaretPosition(0);
					highlighter = (DefaultHighlighter) theXMLCodeView.getHighlighter();
					highlighter.removeAllHighlights();
				}
			}// if ( str != null && !str.equals("") )
			else
			{
				theXMLCodeView.setCaretPosition(0);
				highlighter = (DefaultHighlighter) theXMLCodeView.getHighlighter();
				highlighter.removeAllHighlights();
			}
		}// if ( xdiagram != null )
	}// method locateInTextWindow

	// TODO The index of the element to locate will be returned; sometimes this
	// function will return a wrong index when there are two nodes that have the
	// same string form in one xmap opened.
	private int getlocate(String theAllString, String theStr)
	{
		int index;
		if (ids.equals(""))
			// In this situation such as <PortRef ... which has no parent node
			// tag.
			// we cannot find out the true index in the textwindow
			return theAllString.indexOf(theStr);

		index = theAllString.indexOf(ids);
		if (index == -1)
			return theAllString.indexOf(theStr);

		String lastString = theAllString.substring(index);
		return index + lastString.indexOf(theStr);
	}

}// class DesignGUI
