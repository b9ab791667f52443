/*
 * A Swing editor panel for one diagram definition, with a Design View tab and a read-only XML Code
 * View tab. Loading or creating a diagram yields an XDiagram, which the mapToUIModel_* methods
 * turn into a TagInfo tree rooted at xMapTag. The hierarchy tree shows that root plus one row per
 * Node, or per Diagram-Reference for layer diagrams, and selecting a row lists that tag's
 * attributes and children in the property tree-table below. Every edit changes the TagInfo tags,
 * records an operation with DesignViewUndoManager where asked, and then rebuilds xdiagram from
 * xMapTag through mapFromUIModel_XDiagram and the add* helpers. Saving runs processVerification
 * and verifyUIModel first, then writes the rebuilt diagram as UTF-8 XML. Shared state is xMapTag,
 * the cached xdiagram, the copied node and the flags bModified, bInTreeSelectionChange and
 * bInUndoOperation.
 */
package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.jworkshop.table.TreeTable;
import com.hp.ov.activator.jworkshop.table.TreeTableException;
import com.hp.ov.activator.jworkshop.table.model.TreeTableItem;
import com.hp.ov.activator.jworkshop.table.model.TreeTableModel;
import com.hp.ov.activator.jworkshop.utility.EventDispatcher;
import com.hp.ov.activator.jworkshop.utility.LookAndFeelAPI;
import com.hp.ov.activator.jworkshop.utility.StringMap;
import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmaps.DeploymentException;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.dialog.NewDiagReferDialog;
import com.hp.ov.activator.xmaps.gui.dialog.NewDiagramDialog;
import com.hp.ov.activator.xmaps.gui.dialog.NewNodeDialog;
import com.hp.ov.activator.xmaps.gui.model.TagAttribute;
import com.hp.ov.activator.xmaps.gui.model.TagBranch;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.gui.model.TagProperty;
import com.hp.ov.activator.xmaps.gui.model.definition.TDAttribute;
import com.hp.ov.activator.xmaps.gui.model.definition.TDElement;
import com.hp.ov.activator.xmaps.gui.model.definition.TDElementBranch;
import com.hp.ov.activator.xmaps.gui.model.definition.TDManager;
import com.hp.ov.activator.xmaps.gui.model.definition.ViewInfo;
import com.hp.ov.activator.xmaps.model.XAttribute;
import com.hp.ov.activator.xmaps.model.XBackgroundImage;
import com.hp.ov.activator.xmaps.model.XBackgroundText;
import com.hp.ov.activator.xmaps.model.XCondition;
import com.hp.ov.activator.xmaps.model.XConnection;
import com.hp.ov.activator.xmaps.model.XConnectionType;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XDockOperation;
import com.hp.ov.activator.xmaps.model.XEmbeddedDiagram;
import com.hp.ov.activator.xmaps.model.XFindBy;
import com.hp.ov.activator.xmaps.model.XFindByKey;
import com.hp.ov.activator.xmaps.model.XGroup;
import com.hp.ov.activator.xmaps.model.XGroupType;
import com.hp.ov.activator.xmaps.model.XItem;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.XNodeType;
import com.hp.ov.activator.xmaps.model.XOperation;
import com.hp.ov.activator.xmaps.model.XOperationType;
import com.hp.ov.activator.xmaps.model.XPort;
import com.hp.ov.activator.xmaps.model.XPortType;
import com.hp.ov.activator.xmaps.model.fieldhandler.FieldHandlerManager;
import com.hp.ov.activator.xmaps.model.fieldhandler.GeneralFieldHandler;
import com.hp.ov.activator.xmaps.utils.IE;
import com.hp.ov.activator.xmaps.utils.IEException;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelper;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelperException;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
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
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;

/**
 * Each instance holds at most one diagram: openTree and newTree return at once when xMapTag is
 * already set, so another file needs a new panel. The design tab stacks the hierarchy tree above a
 * panel with the edit table and a help pane, and both views act only on the shared tag tree rooted
 * at xMapTag.
 */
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

	/**
	 * Path of the diagram file. openTree sets it when a file loads and setfileName can change it;
	 * it stays null for a diagram made with newTree until a caller supplies a name.
	 */
	private String theFilename;

	/**
	 * Title matching theFilename. It is set only together with the path in setfileName, and it is
	 * public so callers can read it directly.
	 */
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

	/**
	 * root tag of xdiagram view; xdiagram is rebuilt from this tag after each add or delete, so
	 * the tag must be updated before that rebuild.
	 */
	private TagInfo xMapTag;

	/**
	 * Dirty flag for the whole diagram. Change it only through setModified, which sends a
	 * DesignViewModificationEvent when the value actually flips.
	 */
	private boolean bModified;

	/** Undo manager used for design view */
	DesignViewUndoManager theUndoManager;

	/** field handler manager */
	FieldHandlerManager theFieldHandlerManager;

	/**
	 * Tag stored by copyNode, held by reference and not copied. pasteNodeAsChild clones it at
	 * paste time, so edits made to the original between copy and paste appear in the pasted copy.
	 */
	private TagInfo curCopiedNode;

	/**
	 * Re-entry guard for notifyTreeSelectionChanged. Clearing and refilling the edit table fires
	 * selection events that could otherwise start a second rebuild while the first is half done.
	 */
	private boolean bInTreeSelectionChange;

	public boolean bInUndoOperation; // value is used to identify whether now is in undo/redo operation.

	/** Id tag of the nearest node parent of the located tag, or empty */
	String nodeIdTag;

	/**
	 * Public constructor.
	 */
	public DesignGUI(MainFrame mainFrame)
	{
		// Stored first because the Undo key binding set up below reaches the design panel through
		// mainFrame when it fires.
		this.mainFrame = mainFrame;

		// Tab order matters: Design View is index 0 and XML Code View is index 1.
		// notifyTabSelectionChanged acts only when index 1 is selected.
		JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.BOTTOM);
		// CreateDesignWindow creates theHierarchyTree and theEditTree, so it must run before any
		// of the listener and key binding code below, which uses both fields.
		tabbedPane.addTab(MsgHandler.getString("13","Design View  "), CreateDesignWindow());
		// At this point xdiagram is still null, so retrieveCode returns the text area's own empty
		// content and the code tab starts with only a newline.
		tabbedPane.addTab(MsgHandler.getString("14","XML Code View"), CreateXMLCodeWindow());
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, tabbedPane);
		// Each tab switch goes to notifyTabSelectionChanged, which refreshes the code text and
		// highlights the selected tag when the code tab opens.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				notifyTabSelectionChanged((JTabbedPane) e.getSource());
			}
		});// addChangeListener

		// These assignments repeat the Java field defaults, so the panel starts with no file, no
		// copied node and an unmodified document.
		theFilename = null;
		bInTreeSelectionChange = false;
		bInUndoOperation = false;
		curCopiedNode = null;
		bModified = false;

		// Both managers receive this panel. The field handler manager is then installed as the
		// edit table's event handler on the next line, so cell edits are routed through it.
		theUndoManager = new DesignViewUndoManager(this);
		theFieldHandlerManager = new FieldHandlerManager(mainFrame, this);

		theEditTree.setTreeTableEventHandler(theFieldHandlerManager);

		// Edit-view popup. isPopupTrigger is checked on both press and release because platforms
		// differ in which mouse event is the trigger.
		theEditTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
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
					// The menu is built for the row that is currently selected in the table, not
					// for the row under the pointer.
					TreeTableItem curPickedRow = null;

					int curSelectedRowIndex = theEditTree.getSelectedRow();

					if (curSelectedRowIndex >= 0)
					{
						curPickedRow = theEditTree.getTreeTableModel().getRowAt(curSelectedRowIndex);
					}

					if (curPickedRow == null)
					{
						return;
					}

					// buildEditViewPopupMenu returns false only when the row has no tag; in that
					// case no menu is shown.
					if (buildEditViewPopupMenu(curPickedRow) == false)
					{
						return;
					}

					thePopupMenuForEditView.show(e.getComponent(), e.getX(), e.getY());
				}// if (e.isPopupTrigger());
			}
		});// mouseListener

		// Hierarchy popup. A single press on a row selects its path first, so a right click moves
		// the selection before maybeShowPopup reads it; a press outside every row leaves the
		// selection unchanged.
		theHierarchyTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				// getRowForLocation returns -1 when the press is not on any row, and the selection
				// step is then skipped.
				final int selectedRow = theHierarchyTree.getRowForLocation(e.getX(), e.getY());
				TreePath selectTreePath = theHierarchyTree.getPathForLocation(e.getX(), e.getY());
				if (selectedRow != -1)
				{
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
					// The menu is built for the last selected node. With nothing selected there is
					// nothing to build and no menu appears.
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
		// These bindings go into the tree's default input map, which applies while the tree has
		// focus. Ctrl+C only stores a reference to the selected tag; nothing goes to the system
		// clipboard.
		theHierarchyTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK), "Copy");
		theHierarchyTree.getActionMap().put("Copy", new AbstractAction() {
			private static final long serialVersionUID = -4997099197586105152L;

			public void actionPerformed(ActionEvent e)
			{
				copyNode();
			}
		});

		// Delete is bound to the key release. delCurNode acts only on Node rows and asks for
		// confirmation first, so pressing Delete on the root or on a reference does nothing.
		theHierarchyTree.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"), "Del");
		theHierarchyTree.getActionMap().put("Del", new AbstractAction() {
			private static final long serialVersionUID = 986181824241882598L;

			public void actionPerformed(ActionEvent e)
			{
				delCurNode();
			}
		});

		// Ctrl+Z does not use this panel's theUndoManager directly. It calls systemUndo on the
		// main frame's design panel with a null argument.
		theHierarchyTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK), "Undo");
		theHierarchyTree.getActionMap().put("Undo", new AbstractAction() {
			private static final long serialVersionUID = -1316606834922316431L;

			public void actionPerformed(ActionEvent e)
			{
				DesignGUI.this.mainFrame.getDesignPanel().systemUndo(null);
			}
		});

		// Ctrl+Up and Ctrl+Down move the selected hierarchy node one place among its siblings
		// through sequenceCurNode. The move changes both the tree and the tag order, and it is
		// recorded for undo.
		theHierarchyTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK), "Move Up");
		theHierarchyTree.getActionMap().put("Move Up", new AbstractAction() {
			private static final long serialVersionUID = 7214515257098366289L;

			public void actionPerformed(ActionEvent e)
			{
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

		// The same key strokes on the edit table move the selected row's tag instead, through
		// sequenceCurTag. Tags whose definition does not allow repeats, and the root row, are
		// ignored there.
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

		// Both popups start empty. They are cleared and refilled each time one is about to be
		// shown, so no item outlives a single popup.
		thePopupMenuForEditView = new JPopupMenu();
		thePopupMenuForHierarchyView = new JPopupMenu();
	}// constructor

	/**
	 * Builds the read-only code tab. The text is filled once here; afterwards locateInTextWindow
	 * replaces the whole text every time the tab is selected.
	 */
	private JScrollPane CreateXMLCodeWindow()
	{
		theXMLCodeView = new JTextArea();
		JScrollPane rightBottomScrollPanel = new JScrollPane(theXMLCodeView);

		rightBottomScrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rightBottomScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		theXMLCodeView.setEditable(false);
		theXMLCodeView.setBackground(new Color(240, 240, 240));
		theXMLCodeView.append(retrieveCode() + "\n");

		return rightBottomScrollPanel;
	}

	/**
	 * retrieve XML raw code for current xdiagram.
	 */
	private String retrieveCode()
	{
		// The result falls back to the text area's current content when there is no diagram or
		// when converting the document to a string fails. The code view therefore keeps its last
		// good text instead of going blank.
		String CodeStr = "";
		if (null != xdiagram)
		{
			Document xmlDoc = IE.exportXDiagram(xdiagram);

			try
			{
				CodeStr = XMLHelper.documentToString(xmlDoc);
			}
			catch (XMLHelperException e)
			{
				Tracer.getInst().TRACE(Tracer.ERROR, "retrieveCode : " + e.toString());//$NON-NLS-1$	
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
		// Placeholder root shown until DisplayHierarchyView sets the Diagram tag as the model
		// root. BranchTreeNodeRender gives this String node the plain folder icon.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("No Data Now");
		theHierarchyTree = new JTreeCtrl(rootNode);
		theHierarchyTree.setCellRenderer(new BranchTreeNodeRender());
		// Discontiguous multi-selection is allowed, but every handler in this class reads only
		// getLastSelectedPathComponent, so the extra selected paths are never used.
		theHierarchyTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		theHierarchyTree.setShowsRootHandles(true);

		// Every selection change rebuilds the edit table for the newly selected node, through
		// notifyTreeSelectionChanged.
		theHierarchyTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e)
			{
				notifyTreeSelectionChanged((JTree)e.getSource());
			}
		});

		// JTreeCtrl.toString returns this title in place of JTree's usual description text.
		theHierarchyTree.setTitle("RightTree");
		theHierarchyTree.setDragEnabled(true);

		JScrollPane hierarchyViewScrollPanel = new JScrollPane(theHierarchyTree);
		hierarchyViewScrollPanel.setBorder(null);

		// Column 0 shows the tag's display name and column 1 its text. DisplayToTreeTable makes
		// only column 1 editable, and only when the ViewInfo allows it.
		TreeTableModel editViewTableModel = new TreeTableModel(new String[] { "Property", "Value" });
		theEditTree = new TreeTable(editViewTableModel, false, false, false);
		theEditTree.setColumnWidth(0, 100);
		theEditTree.setColumnWidth(1, 150);

		theEditTree.setPreferredScrollableViewportSize(new Dimension(500, 70));
		ListSelectionModel theUserTableSelectionModel = theEditTree.getSelectionModel();
		// Acts only once the selection has settled (getValueIsAdjusting is false). It passes the
		// selected row, or null when none is selected, so the help pane can show or clear the
		// description.
		theUserTableSelectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				if (e.getValueIsAdjusting() == false)
				{
					TreeTableItem curNode = null;
					int index = theEditTree.getSelectedRow();
					if (index >= 0)
					{
						curNode = theEditTree.getTreeTableModel().getRowAt(index);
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

		// The help pane renders HTML, so notifyTreeTableRowSelected always prefixes its text with
		// "<html>".
		theHelpView = new JEditorPane("text/html","<html>");//$NON-NLS-1$
		theHelpView.setMinimumSize(new Dimension(100, 40));
		theHelpView.setPreferredSize(new Dimension(100, 40));
		theHelpView.setEditable(false);
		LookAndFeelAPI.htmlize(theHelpView);
		// Uses the tree font so the help text matches the other views.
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
		// The divider starts 128 pixels from the top. A resize weight of 0.2 gives the hierarchy
		// tree 20% of any later change in height and the edit panel 80%.
		top.setDividerLocation(128);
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

	/**
	 * Repaints the hierarchy tree so a renamed node shows its new label, then rebuilds xdiagram
	 * from xMapTag. The repaint always happens, but the rebuild is skipped when no hierarchy node
	 * is selected.
	 */
	public void notifyNodeNameChanged()
	{
		theHierarchyTree.updateUI();
		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
		if (curNode == null)
		{
			return;
		}
		try
		{
			// A failed rebuild is only traced, and xdiagram keeps its previous value until the
			// next successful remap.
			xdiagram = mapFromUIModel_XDiagram(xMapTag);
		}
		catch (XException e)
		{
			Tracer.getInst().TRACE(Tracer.ERROR, "notifyNodeNameChanged :" + e.toString());//$NON-NLS-1$	
			e.printStackTrace();
		}
	}

	/**
	 * Called after every tag change, whether an edit, add, delete or move. It marks the document
	 * dirty, refreshes node labels when a name field changed, and remaps the whole diagram when
	 * the tag belongs to a tree whose root holds an XDiagram.
	 */
	public void notifyTagModified(TagInfo curTag)
	{
		setModified(true);
		// A Diagram.Name change is broadcast to listeners of DesignViewModificationEvent. A node
		// name change (the Node tag's own text, field Diagram.Node) only refreshes this view.
		if (FieldHandlerManager.getFieldName(curTag).equals("Diagram.Name"))//$NON-NLS-1$
		{
			EventDispatcher.getInst().dispatch("DesignViewModificationEvent", new Object[] { this });//$NON-NLS-1$
		}
		if (FieldHandlerManager.getFieldName(curTag).equals("Diagram.Node"))//$NON-NLS-1$
		{
			notifyNodeNameChanged();
		}
		// ConcatenationRelationshipList maps a tag name to a sub-tag whose text stands in for the
		// tag's value, as DisplayToTreeTable shows. If the formatted field name is Node.Name, the
		// edited value is a node's name and the labels are refreshed.
		String strField = TDManager.getInst().ConcatenationRelationshipList.get(curTag.getName());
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
			// The whole diagram is remapped from the tag tree whenever the root holds an XDiagram,
			// inside a Node as well as outside.
			Object o = curTag.getRoot().getUserObject();
			if (o instanceof XDiagram)
			{
				xdiagram = mapFromUIModel_XDiagram(curTag.getRoot());
			}
		}
		catch (XException e)
		{
			Tracer.getInst().TRACE(Tracer.ERROR, "notifyTagModified :" + e.toString());//$NON-NLS-1$	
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
		// Only selecting the XML Code View tab (index 1) does any work. Switching back to the
		// design tab leaves the design state unchanged.
		int index = sourceComponent.getSelectedIndex();

		if (index == 1)
		{
			// locate the tag
			TreeTableItem curSelectedRow = null;
			TagInfo curSelectedTag = null;
			TagAttribute curAttTag = null;
			String strContent = null;

			// The row index is read before notifyTreeSelectionChanged rebuilds the table. The same
			// index is then looked up in the rebuilt table, so it names the same tag only if the
			// rebuilt rows keep their order.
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

			// For a selected attribute, the search targets the tag that owns it, and curAttTag
			// remembers the attribute for the choice of search text below.
			TagInfo theXMapTag = curSelectedTag;
			if (theXMapTag instanceof TagAttribute)
			{
				curAttTag = (TagAttribute) theXMapTag;
				theXMapTag = theXMapTag.getParent();
			}

			// Make sure the diagram object is same as design view
			if (theXMapTag.getRoot().getUserObject() instanceof XDiagram)
			{
				// Before searching, xdiagram is brought in line with the tags so the code text
				// matches the tree. When xdiagram is null, notifyNodeNameChanged does the rebuild,
				// but only if a hierarchy node is selected.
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
						Tracer.getInst().TRACE(Tracer.ERROR, "notifyTabSelectionChanged :" + e.toString());//$NON-NLS-1$	
						e.printStackTrace();
					}
				}
			}

			// compose a node tag string when there is nearest parent tag.
			nodeIdTag = "";//$NON-NLS-1$
			// nodeIdTag, e.g. "<Id>N7</Id>", lets getlocate start its search at the right Node in
			// the code, instead of taking the first match in the file.
			TagInfo nodeParent = theXMapTag.getNearestParent("Node", true);//$NON-NLS-1$
			if (nodeParent != null)
			{
				try
				{
					String nodeIdValue = (String) nodeParent.returnPropertyValue("Id", String.class, false);//$NON-NLS-1$
					// The Id element is written out in the same form the code view shows, so it
					// can be found there with a plain indexOf.
					nodeIdTag = "<" + "Id" + ">" + nodeIdValue + "</" + "Id" + ">";//$NON-NLS-1$//$NON-NLS-2$
				}
				catch (XException e)
				{
					// If the Id cannot be read, the method returns without calling
					// locateInTextWindow, so the code text is not refreshed for this switch.
					return;
				}
			}

			String tagName = theXMapTag.getName();
			strContent = null;
			String textValue = theXMapTag.getText();
			// A branch is located by its opening tag only. A leaf is located by its full element,
			// e.g. "<Name>R1</Name>", or "<Name/>" when it has no text.
			if (curAttTag == null || textValue != null && !textValue.equals(""))
			{
				// The search text is built in one of three forms: a branch gives its opening tag,
				// e.g. "<Node>", and a leaf gives its full element. An attribute whose owner has
				// no text takes the else branch, so an attribute of an owner with text is searched
				// like its owner.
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
					// Takes the first "<tagName" in the whole code and cuts up to the next ">",
					// e.g. '<Connection select="true">'. getlocate then searches for that exact
					// text starting at the node's Id.
					int index_left = strAllCodes.indexOf("<" + tagName);
					int index_right = strAllCodes.indexOf(">", index_left);
					strContent = strAllCodes.substring(index_left, index_right + 1);
				}
			}

			// A null strContent is allowed: locateInTextWindow still refreshes the text but
			// removes all highlights and puts the caret at the start.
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
		// Refreshes the whole code view, then highlights str in pink and moves the caret to it.
		// When str is blank or cannot be found, highlights are removed and the caret goes to
		// offset 0.
		String all;
		int index;
		DefaultHighlighter highlighter;
		DefaultHighlighter.DefaultHighlightPainter highlightpainter;
		int highlightstart, highlightend;

		if (theXMLCodeView == null)
			return;

		// The text is always replaced with the freshest code before any search, so offsets from
		// getlocate refer to the text that is displayed.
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
				// The '&' characters were escaped on the line above, so the search runs against
				// the escaped form that appears in the code.
				index = getlocate(all, strAmp);

				// Only an index greater than 0 counts as found, so a match at offset 0 is handled
				// like a miss and clears the highlights.
				if (index > 0)
				{
					theXMLCodeView.setCaretPosition(index);
					highlighter = (DefaultHighlighter) theXMLCodeView.getHighlighter();
					highlightstart = index;
					// The highlight spans the escaped length; for example "<Name>A&amp;B</Name>"
					// found at 300 is highlighted from 300 to 320.
					highlightend = highlightstart + strAmp.length();
					highlightpainter = new DefaultHighlighter.DefaultHighlightPainter(Color.pink);

					try
					{
						highlighter.addHighlight(highlightstart, highlightend, highlightpainter);
					}
					catch (BadLocationException e)
					{
						Tracer.getInst().TRACE(Tracer.ERROR, "locateInTextWindow :" + e.toString());//$NON-NLS-1$	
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
		// Returns the offset of theStr in theAllString, using nodeIdTag as an anchor when there is
		// one. With no anchor, or an anchor that cannot be found, it returns the first match in
		// the whole text.
		int index;
		if (nodeIdTag.equals(""))
			// In this situation such as <PortRef ... which has no parent node
			// tag.
			// we cannot find out the true index in the textwindow
			return theAllString.indexOf(theStr);

		// Example: nodeIdTag "<Id>N2</Id>" found at offset 500. A "<Name>..." string is then
		// searched forward from 500, and "<Node>" is searched backward from 500, because a node's
		// opening tag comes before its Id.
		index = theAllString.indexOf(nodeIdTag);
		if (index == -1)
			return theAllString.indexOf(theStr);
		// A node's own opening tag comes before its Id.
		if (theStr.startsWith("<Node>") || theStr.startsWith("<Node "))
			return theAllString.lastIndexOf(theStr, index);

		// Not found after the Id gives -1, so nothing is highlighted.
		return theAllString.indexOf(theStr, index);
	}

	/**
	 * Clears the edit table and fills it with the tag behind the last selected hierarchy node,
	 * then selects the first row. The guard flag makes calls that arrive during the rebuild return
	 * at once.
	 */
	public void notifyTreeSelectionChanged(JTree tree){
	    if(bInTreeSelectionChange)
	        return;
	    
	    bInTreeSelectionChange = true;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        if(node!=null){
            // An active cell editor is stopped first, so its pending value is committed before the
            // rows it edits are thrown away.
            if(theEditTree.getCellEditor()!=null) theEditTree.getCellEditor().stopCellEditing();
            theEditTree.getTreeTableModel().removeAllItem();
            DisplayToTreeTable((TagInfo)node.getUserObject(),theEditTree,null,-1);
            // Row 0 is the selected node's own tag, because DisplayToTreeTable inserts the top
            // item before its attributes and children.
            theEditTree.setRowSelectionInterval(0,0);
        }
        bInTreeSelectionChange = false;
	}

    /**
     * Shows help for the selected table row. An attribute shows its definition's description; any
     * other tag looks up a ViewInfo by its parent row's and its own column-0 text. With no row
     * selected, the pane is cleared.
     */
    public void notifyTreeTableRowSelected(TreeTableItem item) {
    	if(item==null){
    		theHelpView.setText("<html>");
    		return;
    	}
    	
    	TagInfo tag = (TagInfo) item.getUserObject();
    	
    	if(tag instanceof TagAttribute){
    		TDAttribute tdAttribute = ((TagAttribute)tag).getTDDefinitionObject();
    		theHelpView.setText("<html>"+tdAttribute.getDescription());
    	}else{
    		TreeTableItem parent = item.getParent();
    		
    		// The lookup keys are the display values in column 0, not tag names, so they must
    		// match the names under which TDManager registered its ViewInfo entries.
    		ViewInfo vi = TDManager.getInst().getViewInfobyName(parent==null?null:parent.getValue(0).toString(), item.getValue(0).toString());
    		
    		// When no ViewInfo matches, a tag whose value comes from a concatenated sub-tag shows
    		// that sub-tag's help, found by the tag name and the sub-tag's name.
    		if(vi==null){
    			String value = TDManager.getInst().ConcatenationRelationshipList.get(tag.getName());
    			
    			if(!Utility.isStringEmpty(value,false)){// if the tag is a tag which have attribute in this
                    TagInfo attribute = tag.getNode(value);
                    
    				if(attribute!=null)
    					vi=TDManager.getInst().getViewInfobyName(tag.getName(), attribute.getName());
    			}
    		}
    		
    		// A tag with no ViewInfo shows an empty pane. Otherwise the description is turned into
    		// HTML by Utility.TextToHtml before it is shown.
    		theHelpView.setText("<html>"+ (vi==null?"":Utility.TextToHtml(vi.getDescription())));
    	}
    	
    	// Moves the caret to 0 so the pane shows the start of the new text instead of keeping the
    	// old scroll position.
    	theHelpView.setCaretPosition(0);
    }

	public boolean isModified() { return bModified;}
	/**
	 * The event goes out only when the value changes. Repeated edits on a dirty document send
	 * nothing, and one event follows a save that clears the flag.
	 */
	public void setModified(boolean b){ if(bModified!=b){ bModified=b; EventDispatcher.getInst().dispatch("DesignViewModificationEvent",new Object[]{this});}}

	/**
	 * Overrides Component.getName to return the diagram's name: the Name property if it exists,
	 * otherwise Diagram-Name (the only name a layer diagram carries), otherwise null when no
	 * diagram is loaded.
	 */
	@Override
	public String getName() {
		if (xMapTag != null){
			if (xMapTag.getNode("Name")!=null) 
				return xMapTag.getNode("Name").getText();
			else if (xMapTag.getNode("Diagram-Name")!=null) {
				return xMapTag.getNode("Diagram-Name").getText();
			}
		}
		return null;
	}
	public String getfileName() { return theFilename;}

    /**
     * Callers must have opened or created a diagram first, because the mapping reads xMapTag. Any
     * XException from the mapping is passed on to the caller.
     */
    public XDiagram getXDiagram() throws XException{
    	
    	// Rebuilt from xMapTag on every call, so the result follows the current tag tree.
    	xdiagram = mapFromUIModel_XDiagram(xMapTag);
    	
    	return xdiagram;
    }
	
	/**
	 * Only stores the path and title; nothing is loaded or written. saveTree takes its file name
	 * as a parameter, not from this field.
	 */
	public void setfileName(String filename,String fileTitle){ theFilename=filename;theFileTitle=fileTitle;}
	
	/**
	 * Adds an attribute (bAttribute true) or a child called name to the tag of the selected
	 * edit-table row. Branch tags first check isMoreAttributeAllowed or isMoreChildAllowed;
	 * property tags accept attributes without that check. Nothing happens with no row selected.
	 */
	public void addSubTag(boolean bAttribute, String name){
		TreeTableItem item = null;
		
		int row = theEditTree.getSelectedRow();
		
		if(row>=0)
			item = theEditTree.getTreeTableModel().getRowAt(row);
		
		if(item!=null){
			TagInfo tag = (TagInfo)item.getUserObject();
			try {
				if (tag instanceof TagBranch){
					if(bAttribute){
						if(((TagBranch)tag).isMoreAttributeAllowed(name)){
							TagAttribute atag = TagInfo.createAttribute(tag,name,null);
							if(atag!=null)
								addSubAttributeTag(tag,atag, true, false);
						}
					}else if(((TagBranch)tag).isMoreChildAllowed(name)){
						TagInfo stag = TagInfo.createEmptyItem(name, tag);
						if(stag!=null){
							stag.buildAllowedChildren();
							// Index -1 appends the child. bRecord true records an AddTag undo
							// step, and reload false is passed on to the undo manager.
							addSubChildTag(tag, stag, -1, true, false);
						}
					}
				}
				if( tag instanceof TagProperty){
					if (bAttribute){
						TagAttribute atag = TagInfo.createAttribute(tag,name,null);
						
						if(atag!=null)
							addSubAttributeTag(tag,atag, true, false);
					}
				}
			} catch (XException e) {
				Tracer.getInst().TRACE(Tracer.ERROR,"addSubTag : " + e.toString());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * On success, the edit view shows atag selected, an AddAttributeTag step [parent, atag] is
	 * recorded if bRecord is true, and the diagram is remapped. Returns false with nothing else
	 * changed when addAttribute refuses the attribute.
	 */
	public boolean addSubAttributeTag(TagInfo parent,TagAttribute atag,boolean bRecord,boolean reload) throws XException{
		if( parent.addAttribute(atag)){
		   refreshEditView(atag);
		   if( bRecord )
			   getUndoManager().addOperation("EditView","AddAttributeTag",new Object[]{parent,atag},reload);
		   notifyTagModified(atag);
		   return true;
		}
		
		return false;
	}
	
	/**
	 * Same flow for a child tag. The cast requires parent to be a TagBranch, and index -1 appends.
	 * The undo record is [parent, stag, index].
	 */
	public boolean addSubChildTag(TagInfo parent,TagInfo stag,int index, boolean bRecord, boolean reload)throws XException{
		
		if(((TagBranch)parent).addChild(stag,index)){
			refreshEditView(stag);
			if( bRecord )
				getUndoManager().addOperation("EditView","AddTag",new Object[]{parent,stag,index},reload);
			notifyTagModified(stag);
			return true;
		}
		return false;		
	}
	
	/**
	 * Deletes a tag chosen in the edit view. The table is first rebuilt for the selected hierarchy
	 * node, which also stops any cell edit in progress. A tag not found in the table is ignored.
	 */
	void delCurTag(TagInfo info){
		TreeTableModel model = theEditTree.getTreeTableModel();
		TreeTableItem item = model.findItemByUserObject(info);

		notifyTreeSelectionChanged(theHierarchyTree);  // restore the state of theEditTree (if edit in cell),

		if( item == null )
			return;
		
		// This is an exact class test: only plain TagAttribute objects go the attribute route.
		// Anything else is removed as a child, and only when the parent's definition allows
		// deleting that name.
		if( info.getClass() == TagAttribute.class)
			delAttributeTag(info.getParent(),info,true,false);
		else{
			TagBranch parent = (TagBranch)info.getParent();
			if(parent.isDelChildAllowed(info.getName()))
				delChildTag(parent,info, true, false);
		}
	}
	
	/**
	 * The undo step is recorded before the removal; then the edit view is redrawn with the parent
	 * selected and the diagram is remapped through notifyTagModified.
	 */
	public void delAttributeTag(TagInfo parent,TagInfo atag,boolean bRecord,boolean reload){
		
		if( bRecord )
			getUndoManager().addOperation("EditView","DelAttributeTag",new Object[]{parent,atag},reload);
		
		parent.removeChild(atag);
		refreshEditView(parent);
		notifyTagModified(parent);		
	}
	
	public void delChildTag(TagBranch parent,TagInfo tag, boolean bRecord,boolean reload){
		// The child's index is read here, before removeChild, while the tag is still among its
		// parent's children.
		if( bRecord ) // Save the info about Child to Undo Manager
			getUndoManager().addOperation("EditView","DelTag",new Object[]{parent,tag,parent.getChildIndex(tag, true, false)},reload);
		parent.removeChild(tag);
		refreshEditView(parent);
		notifyTagModified(parent);
	}
	
	/**
	 * Moves an edit-view tag one place up (true) or down (false). Tags not in the table are
	 * ignored, and so is the root row, because it has no parent item.
	 */
	void sequenceCurTag(TagInfo info, boolean bUpDown){
		TreeTableModel model = theEditTree.getTreeTableModel();
		TreeTableItem item = model.findItemByUserObject(info);
		if( item == null )
			return;
		TagBranch parent = (TagBranch)info.getParent();
		if(parent== null|| item.getParent() == null )
			return;
		sequenceTag(parent,info,bUpDown, true);
	}

	void sequenceTag(TagBranch parent,TagInfo info, boolean bUpDown,boolean bRecord){
	    int occurtype = parent.getTDDefinitionObject().getOccurrenceType(info.getName());
	    // Only tags that the definition lets occur one or more, or zero or more, times can be
	    // moved; all others are ignored.
	    if(occurtype==TDElementBranch.OCCUR_AT_LEAST_ONCE||occurtype==TDElementBranch.OCCUR_ZERO_OR_MORE){
	        // The position counts siblings with the same name. The down bound compares it with
	        // getChildnum for that name; for example, index 2 of 3 same-named children cannot move
	        // down.
	        int nIndex = parent.getChildIndex(info, true, true);
	        if( nIndex >= 0 ){
            	try {
            		if( bUpDown ){
            			if( nIndex >= 1 ){
            					parent.removeChild(info);
            					parent.addChild(info, nIndex-1);
            			}
            		}
            		else{
            			// Removing the tag and re-inserting it at the neighbor's position swaps it
            			// with that sibling; a tag already at the edge stays where it is.
            			if( nIndex < parent.getChildnum(info.getName()) - 1 ){
            					parent.removeChild(info);
            					parent.addChild(info, nIndex+1); 
            			}
            		}
            		// Save the info to Undo Manager, only when the tag moved
            		if(bRecord && parent.getChildIndex(info, true, true) != nIndex)
            			getUndoManager().addOperation("EditView","SeqTag",new Object[]{parent,info,bUpDown},false);
            		// notifyTagModified runs even when the tag did not move, so the document is
            		// marked modified and remapped either way.
            		notifyTagModified(info);
            	} catch (XException e) {
            		e.printStackTrace();
            	}
            	// The refresh is outside the try, so the edit view is redrawn and the tag
            	// reselected even after an XException.
            	refreshEditView(info);
	        }
	    }
	}
	
	/**
	 * Rebuilds the tree from xMapTag, reapplies the expansion state stored in the tags, and
	 * reselects the old path by matching user objects. autoExpand is passed to RestoreSelection as
	 * its scroll-to-visible flag.
	 */
	public void refreshHierarchyView(boolean autoExpand){
		TreePath ptObj = null;
		DefaultMutableTreeNode	objSelNode = (DefaultMutableTreeNode)theHierarchyTree.getLastSelectedPathComponent();
		// The old selection is kept as a path of old tree nodes. RestoreSelection compares their
		// user objects, which stay valid because the new nodes wrap the same TagInfo objects.
		if(objSelNode!=null)ptObj = new TreePath(objSelNode.getPath());
		
		// expandAll is false: expansion comes from the tags' own flags through RestoreExpansion,
		// not from expanding everything.
		DisplayHierarchyView(xMapTag,false);
		theHierarchyTree.RestoreExpansion((DefaultMutableTreeNode)theHierarchyTree.getModel().getRoot());
		
		if(ptObj!=null)
			theHierarchyTree.RestoreSelection((DefaultMutableTreeNode)theHierarchyTree.getModel().getRoot(), ptObj.getPath(), 0, autoExpand);
	}
	
	/**
	 * Redraws the edit table for the selected hierarchy node and selects selectedObj. When
	 * selectedObj is null, the tag of the currently selected row is reselected instead.
	 */
	public void refreshEditView(TagInfo selectedObj){
		if(selectedObj == null){
			int row = theEditTree.getSelectedRow();
			if(row>=0)
				selectedObj = (TagInfo)theEditTree.getTreeTableModel().getRowAt(row).getUserObject();
		}else{
			// expand all ancestors so the tag becomes visible
			TagInfo parent = selectedObj.getParent();
			// Ancestors are marked expanded before the rebuild, because DisplayToTreeTable copies
			// each tag's isExpanded flag into its row. Without this the target row could be inside
			// a collapsed branch.
			while(parent!=null){
				parent.setExpanded(true);
				parent = parent.getParent();
			}
		}
		
		// The table is always built from the hierarchy selection, not from selectedObj, so
		// selectedObj must lie inside the selected node's subtree to be found.
		TagInfo	objSel = getCurNode();
		
		if (objSel!=null){
			theEditTree.getTreeTableModel().removeAllItem();
			DisplayToTreeTable(objSel,theEditTree,null,-1);
			// select and reveal the row of the given tag
			TreeTableItem sitem = theEditTree.getTreeTableModel().findItemByUserObject(selectedObj);				
			int nRowIdx = theEditTree.getTreeTableModel().getItemRowIdx(sitem);
			// A tag that was not displayed, such as one hidden by its ViewInfo, gives a negative
			// index, and the selection then stays as the rebuild left it.
			if(nRowIdx>=0){	
				theEditTree.setRowSelectionInterval(nRowIdx,nRowIdx);
				theEditTree.scrollRectToVisible(theEditTree.getCellRect(nRowIdx,0,true));
			}
		}
	}
	
	/**
	 * Returns the tag behind the last selected hierarchy node, or null when nothing is selected.
	 */
	public TagInfo getCurNode() {
		DefaultMutableTreeNode	objSelNode = (DefaultMutableTreeNode)theHierarchyTree.getLastSelectedPathComponent();
		if(objSelNode!=null){
			return ((TagInfo)objSelNode.getUserObject());
		}
		return null;
	}
	
	/**
	 * Returns the labels of the hierarchy's second level: Node texts for a normal diagram, or
	 * "name : solution" identities of the Diagram-Reference tags for a layer diagram. includeNull
	 * puts an empty string first. Returns null when there is no tree or the children list is null.
	 */
	public Object[] getSecondLevelNodeList(boolean includeNull){
		if(theHierarchyTree!=null){
            Vector secondLevelTags = null; 
            
            // The kind of diagram is taken from the cached xdiagram through isNormalDiagram, not
            // from the tags.
            if(isNormalDiagram()){
                secondLevelTags  = ((TagBranch)xMapTag).getChildren("Node");
            }else{
                TagInfo layers = null;
                try {
                    layers = (TagInfo) xMapTag.returnNodeItem("Layers",false);
                } catch (XException e) {
                    Tracer.getInst().TRACE(Tracer.ERROR,"DisplayHierarchyView :" + e.toString());
                    e.printStackTrace();
                }
                if (layers != null)
                    secondLevelTags = ((TagBranch)layers).getChildren("Diagram-Reference");
            }
            if(secondLevelTags!=null){
                List list = new ArrayList();
                // The leading empty string gives callers a "no choice" entry at index 0.
                if(includeNull) list.add("");
                for(int i=0;i<secondLevelTags.size();i++){
                    TagInfo cn = (TagInfo) secondLevelTags.get(i);
                    
                    if(isNormalDiagram())
                        list.add(cn.getText());
                    else{
                        try {
                            // A reference whose attributes cannot be read is skipped after
                            // printing the trace; the others are still listed.
                            list.add(getIdentity((String)cn.returnAttributeValue("name",String.class),(String)cn.returnAttributeValue("solution",String.class)));
                        } catch (XException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return list.toArray();
            }
		}
		return null;
	}
    
    /**
     * Scans only the direct Node children of the map tag, comparing texts, and returns the first
     * match or null. Callers use it to reject duplicate node names and to choose paste suffixes.
     */
    public TagInfo getXNodeByName(String xname){
        if(xMapTag!=null){
            Vector nodes  = ((TagBranch)xMapTag).getChildren("Node");
            if(nodes!=null){
                for(int j=0;j<nodes.size();j++){
                    TagInfo node = (TagInfo)nodes.get(j);
                    if(node.getText()!=null&&node.getText().equals(xname))                
                        return node;
                }
            }
        }
        
        return null;
    }
    
	/**
	 * Finds a Diagram-Reference under Layers whose getIdentity string equals xname, e.g. "Main :
	 * S1", or "Main" when the solution attribute is absent. Returns null with no Layers tag, no
	 * match, or after an XException.
	 */
	public TagInfo getDiagReferByName(String xname){
        if(xMapTag!=null){
            try {
                TagInfo layers = (TagInfo) xMapTag.returnNodeItem("Layers",false);
                
                if(layers!=null){
                    TagInfo [] refs = (TagInfo[])layers.returnNodeItem("Diagram-Reference",true);
                    
                    if(refs!=null){
                        for(int j=0;j<refs.length;j++){
                            TagInfo ref = refs[j];
                            
                            if(xname.equals(getIdentity((String)ref.returnAttributeValue("name",String.class),(String)ref.returnAttributeValue("solution",String.class))))                
                                return ref;
                        }
                    }
                }
            } catch (XException e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
	
    /**
     * Checks whether the ID is still free in the XDiagram's namespace.
     * @param objDiag        The diagram
     * @param szID           The ID
     * @return boolean       false if a non-strict diagram already has an item with this ID
     */	
	public boolean isValidID(XDiagram objDiag,String szID) {
		// A null diagram, or a strict one, accepts every ID here; only a non-strict diagram that
		// already has an item with this identifier rejects it.
		if( objDiag!=null && objDiag.isStrict() == false && objDiag.hasXItemWithIdentifier(szID))
			return false;
		return true;	
	}
	
	/**
	 * Checks against the cached xdiagram, which reflects the tags only as of the last remap.
	 */
	public boolean isValidID(String szID) {
		return isValidID(xdiagram,szID);
	}
	
	/**
	 * Selects the hierarchy node that owns tag, which is its nearest Node (or Diagram-Reference
	 * for layer diagrams) or else the root, then selects tag in the edit view. Verification uses
	 * this to show where an error is.
	 */
	void goto_Tag(TagInfo tag){
		TagInfo parent = null;
		
		if(isNormalDiagram())
		    parent      = tag.getNearestParent("Node",true);
		else
		    parent      = tag.getNearestParent("Diagram-Reference",true);
		
		// With no owning Node or reference, the root tag's node is selected. Nothing happens if no
		// tree node wraps the chosen tag.
		Vector nodes = findTreeNodesByUserObject(theHierarchyTree, parent==null?tag.getRoot():parent);
		if(nodes!=null&&nodes.size()>0){
			theHierarchyTree.ChangeSelection( (DefaultMutableTreeNode)nodes.get(0));
			refreshEditView(tag);
		}
	}

    /**
     * Collects every tree node whose user object is this exact TagInfo (reference equality), in
     * depth-first order from the model root. Returns an empty vector when nothing matches.
     */
    public Vector<DefaultMutableTreeNode> findTreeNodesByUserObject(JTree tree,TagInfo obj){
        Vector vec = new Vector();
        findTreeNodesByUserObject((TreeNode)tree.getModel().getRoot(), obj, vec);
        return vec;
    }

    private void  findTreeNodesByUserObject(TreeNode node, TagInfo obj,  Vector<DefaultMutableTreeNode> vec){
    	
		// Compares by identity, so equal but distinct tags do not match.
		if((((DefaultMutableTreeNode)node).getUserObject()==obj)){
			vec.add((DefaultMutableTreeNode)node);
		}
		
		//go on the sub tree
		if(node.getChildCount() >= 0) {
            // getChildCount is never negative, so the test above always passes and every child is
            // visited.
            Enumeration e=node.children();
            while (e.hasMoreElements()) {
				node = (TreeNode) e.nextElement();
				
				findTreeNodesByUserObject(node, obj, vec);
            }
        }
	}
	
	/**
	 * Replaces the model root with a new node for the Diagram tag, plus one child per Node, or per
	 * Diagram-Reference under Layers for a layer diagram. Tags not named Diagram, or whose user
	 * object is not an XDiagram, are not shown.
	 */
	public void DisplayHierarchyView(TagInfo node,boolean expandAll){
		if(node==null || !node.getName().equals("Diagram"))
			return;
		
		if(node!=null&&node.getUserObject() instanceof XDiagram){
			
			DefaultMutableTreeNode	mtNewRoot = new DefaultMutableTreeNode(node);
			
			// XLayer is an XDiagram subtype, so layer diagrams pass the check above and are
			// separated here.
			if(node.getUserObject() instanceof XLayer){
                TagInfo layers = null;
                try {
                    layers = (TagInfo) node.returnNodeItem("Layers",false);
                } catch (XException e) {
                    Tracer.getInst().TRACE(Tracer.ERROR,"DisplayHierarchyView :" + e.toString());
                    e.printStackTrace();
                }
                if (layers!=null){
                    Vector children = ((TagBranch)layers).getChildren("Diagram-Reference");
                    if(children!=null&&children.size()>0){
                        for(int i=0;i<children.size();i++){
                            TagInfo xe = (TagInfo) children.get(i);
                            // Second-level tags are marked invisible, so DisplayToTreeTable and
                            // processVerification skip them under the root; each one gets its own
                            // hierarchy row instead.
                            xe.setVisible(false);
                            DefaultMutableTreeNode	mtNewNode = new DefaultMutableTreeNode(xe);
                            mtNewRoot.add(mtNewNode);
                        }
                    }
                }
            }else{
                Vector children = ((TagBranch)node).getChildren("Node");
                if(children!=null&&children.size()>0){
                    for(int i=0;i<children.size();i++){
                        TagInfo xe = (TagInfo) children.get(i); 
                         xe.setVisible(false);
                         DefaultMutableTreeNode	mtNewNode = new DefaultMutableTreeNode(xe);
                         mtNewRoot.add(mtNewNode);
                     }
                 }
			}
			
			((DefaultTreeModel)theHierarchyTree.getModel()).setRoot(mtNewRoot);
			// openTree and newTree pass true; refreshHierarchyView passes false and restores the
			// saved expansion state instead.
			if( expandAll )
				Utility.expandAll(theHierarchyTree, mtNewRoot, true, true);
		}
	}
	
	/**
	 * Adds objAttrib and, recursively, its visible attributes and children as rows under
	 * parentItem at index (-1 appends). A tag whose ViewInfo is invisible is left out together
	 * with its whole subtree.
	 */
	public void DisplayToTreeTable(TagInfo objAttrib,TreeTable tt, TreeTableItem parentItem, int index) {
		TreeTableModel model = tt.getTreeTableModel();
		
		try {
			// The ViewInfo is looked up by parent tag name and tag name; the root passes null as
			// the parent name.
			ViewInfo vi = TDManager.getInst().getViewInfobyName(objAttrib.getParent()==null?null:objAttrib.getParent().getName(), objAttrib.getName());
			
			if(vi!=null&&!vi.isVisible())
				return;
			
			TreeTableItem newItem = model.newItem();
			// Column 0 shows the display name and column 1 the tag's text; the values are set
			// before insertion.
			String [] inf = new String[]{ objAttrib.getDisplayName(),objAttrib.getText()};
			newItem.setValue(inf);
			
			newItem.setEditable(1, true);
			
			// Only non-root rows copy the tag's expanded flag; the root row keeps the model's
			// default.
			if(parentItem!=null)
				newItem.setExpanded(objAttrib.isExpanded());
				
			newItem.setUserObject(objAttrib);
			model.insertItem(newItem, parentItem, index);
            
			// A disabled ViewInfo makes the value column read-only. This is applied after
			// insertion and can be reversed just below for concatenated tags.
			if(vi!=null&&vi.isDisabled())				
				newItem.setEditable(1, false);
			
			// For a tag whose value lives in a concatenated sub-tag, the sub-tag's text is copied
			// into the tag and shown as its value, and the sub-tag is hidden so it gets no row of
			// its own. That row then shows the raw tag name, not the display name.
			if((objAttrib instanceof TagAttribute)==false){
				String aname = TDManager.getInst().ConcatenationRelationshipList.get(objAttrib.getName());
				if(!Utility.isStringEmpty(aname,false)){// if the tag is a tag which have attribute in this
					
					TagInfo attribute = objAttrib.getNode(aname);
					
					if(attribute!=null){
						objAttrib.setText(attribute.getText());
						newItem.setValue(new String[]{ objAttrib.getName(),attribute.getText()});
						
						// Column 1 is made editable again here, even when the ViewInfo disabled it
						// above.
						newItem.setEditable(1, true);
						
						attribute.setVisible(false);
					}
				}
				    
				// Visible attributes are added before children, so they appear first under the
				// row.
				StringMap attrs = objAttrib.getAttributeObjList();
				if( attrs != null ){
					for(int x=0;x<attrs.size();x++){
						if(((TagAttribute)attrs.getValue(x)).isVisible())
							DisplayToTreeTable((TagInfo)attrs.getValue(x),tt,newItem,-1);
					}
				}
			}
			if (objAttrib instanceof TagBranch ){
				TagBranch objGroup = (TagBranch)objAttrib;
				// childrenMap groups children by name. Groups are shown in map order and each
				// group in its stored order; invisible children are skipped.
				for( int x=0;x<objGroup.childrenMap.size();x++)
				{
				    Vector childs = objGroup.childrenMap.getValue(x);
				    for( int y = 0; y < childs.size(); y++ ){
				        if(((TagInfo)childs.get(y)).isVisible())
				            DisplayToTreeTable((TagInfo)childs.get(y),tt,newItem,-1);
				    }
				}
			}
		} catch (TreeTableException e) {
			e.printStackTrace();
		}
	}

    /**
     * Rebuilds the edit-view popup for the row's tag: Add items for attributes and children that
     * are still allowed, Move Up/Down for repeatable tags, and Delete where the definition allows
     * it. Returns false only when the row has no tag; otherwise true, even if no item was added.
     */
    public boolean buildEditViewPopupMenu(TreeTableItem theCurItem) {
        TagInfo curTag = (TagInfo) theCurItem.getUserObject();
        if (curTag == null)
            return false;

        // Items are removed from the last index downward, so each remaining index stays valid
        // during the loop.
        for (int i = thePopupMenuForEditView.getComponentCount() - 1; i >= 0; i--) {
            thePopupMenuForEditView.remove(i);
        }

        boolean bBeforeAdd = true;

        // For property tags the attribute list comes from the TDElement definition; only
        // attributes that may still be added are offered.
        if (curTag instanceof TagProperty) {
            TagProperty node = (TagProperty) curTag;
            if (node.getTDDefinitionObject() instanceof TDElement) {
                Vector tdAttributes = node.getTDDefinitionObject().getTDAttributeList();
                if (tdAttributes != null) {
                    for (int i = 0; i < tdAttributes.size(); i++) {
                        TDAttribute tdAttribute = (TDAttribute) tdAttributes.get(i);
                        if (node.isMoreAttributeAllowed(tdAttribute.getName())) {
                            // -- A color attribute of a connection is not offered
                            if (tdAttribute.getName().equals("color") && (node.getParent().getName().equals("Connection") || node.getParent().getName().equals("Connection-Type"))) {
                                continue;
                            }
                            // The label is prefix plus the attribute name. The listener cuts
                            // prefix.length() characters off the action command, which defaults to
                            // the label, to get the name back: "Add  color" gives "color".
                            String prefix = MsgHandler.getString("16", "Add  ");
                            JMenuItem item = new JMenuItem(prefix + tdAttribute.getName(), Utility.createImageIcon("images/Null16.gif", null));
                            item.addActionListener(new ActionListener() {

                                    public void actionPerformed(ActionEvent e) {
                                        JMenuItem selectedItem = (JMenuItem) e.getSource();
                                        String strIdentifier = selectedItem.getActionCommand().substring(prefix.length());
                                        addSubTag(true, strIdentifier);
                                    }
                                });
                            if (bBeforeAdd)
                                bBeforeAdd = false;

                            thePopupMenuForEditView.add(item);
                        }
                    }
                }
            }
        }

        // Branch tags offer attributes as property tags do, but without the connection color
        // exception, and then also offer child elements.
        if (curTag instanceof TagBranch) {
            TagBranch node = (TagBranch) curTag;
            if (node.getTDDefinitionObject() instanceof TDElement) {
                Vector tdAttributes = node.getTDDefinitionObject().getTDAttributeList();
                if (tdAttributes != null) {
                    for (int i = 0; i < tdAttributes.size(); i++) {
                        TDAttribute tdAttribute = (TDAttribute) tdAttributes.get(i);
                        if (node.isMoreAttributeAllowed(tdAttribute.getName())) {
                            final String prefix = MsgHandler.getString("16", "Add  ");
                            JMenuItem item = new JMenuItem(prefix + tdAttribute.getName(), Utility.createImageIcon("images/Null16.gif", null));
                            item.addActionListener(new ActionListener() {

                                    public void actionPerformed(ActionEvent e) {
                                        JMenuItem selectedItem = (JMenuItem) e.getSource();

                                        String strIdentifier = selectedItem.getActionCommand().substring(prefix.length());
                                        addSubTag(true, strIdentifier);
                                    }
                                });

                            if (bBeforeAdd)
                                bBeforeAdd = false;

                            thePopupMenuForEditView.add(item);
                        }
                    }
                }
            }

            // Child elements are offered in the order of the definition's children map, which
            // lists the allowed child names.
            for (int i = 0; i < node.getTDDefinitionObject().getChildrenMap().size(); i++) {
                String name = node.getTDDefinitionObject().getChildrenMap().getKey(i);
                // Skipped: all children of a Layers tag, names not allowed any more, for a layer
                // root anything other than Diagram-Name, Solution and Description, and for a
                // normal diagram root the Layers child itself.
                if (curTag.getName().equalsIgnoreCase("Layers") || !node.isMoreChildAllowed(name) // -- For the handling of <Diagram>'s child <Layers>
                        || (curTag.getUserObject() instanceof XLayer && !name.equalsIgnoreCase("Diagram-Name") && !name.equalsIgnoreCase("Solution") && !name.equalsIgnoreCase("Description")) || (!(curTag.getUserObject() instanceof XLayer) && (curTag.getUserObject() instanceof XDiagram) && name.equalsIgnoreCase("Layers"))) {
                    continue;
                }

                // Names without a TDElement definition get no Add item.
                TDElement tdelement = TDManager.getInst().getTDElementbyName(name);
                if (tdelement == null) {
                    continue;
                }

                // -- Node elements are not offered in this menu.
                if (tdelement.getName().equalsIgnoreCase("Node")) {
                    continue;
                }

                String prefix = MsgHandler.getString("16", "Add  ");
                JMenuItem item = new JMenuItem(prefix + tdelement.getName(), Utility.createImageIcon("images/Null16.gif", null));
                item.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            JMenuItem selectedItem = (JMenuItem) e.getSource();
                            // prefix is fetched separately from the attribute branches, but label
                            // and strip use the same string, so the element name comes back
                            // intact.
                            String strIdentifier = selectedItem.getActionCommand().substring(prefix.length());
                            addSubTag(false, strIdentifier);
                        }

                    });

                if (bBeforeAdd)
                    bBeforeAdd = false;

                thePopupMenuForEditView.add(item);
            }
        }

        // Move and Delete items require the parent to be a branch and the row to have a parent
        // row, so the root row gets none.
        TagBranch parent = null;
        if (curTag.getParent() instanceof TagBranch) {
            parent = (TagBranch) curTag.getParent();

            if (parent != null && theCurItem.getParent() != null) {
                int occurType = parent.getTDDefinitionObject().getOccurrenceType(curTag.getName());
                // Only tags that may occur one or more, or zero or more, times get Move Up and
                // Move Down; all other types get no reorder items.
                if (occurType == TDElementBranch.OCCUR_AT_LEAST_ONCE || occurType == TDElementBranch.OCCUR_ZERO_OR_MORE) {
                    // Position among same-named siblings; a negative value means the tag was not
                    // found and no move items are added.
                    int idx = parent.getChildIndex(curTag, true, true);
                    if (idx >= 0) {
                        // -- Add a separate line
                        if (thePopupMenuForEditView.getComponentCount() > 0) {
                            thePopupMenuForEditView.addSeparator();
                        }

                        JMenuItem item = new JMenuItem(MsgHandler.getString("17", "Move Up"), Utility.createImageIcon("images/up.png", null));
                        item.setMnemonic(KeyEvent.VK_UP);

                        // Move Up is enabled from index 1 and Move Down below count minus 1. For
                        // example, the last of 3 same-named tags (index 2) can only move up.
                        item.setEnabled(idx > 0);
                        // Shows the same Ctrl+Up stroke that the constructor binds on the edit
                        // tree.
                        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK, true));
                        item.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent e) {
                                TreeTableItem curItem = null;
                                // When clicked, it acts on the selected row, which is the row the
                                // menu was built for.
                                int idx = theEditTree.getSelectedRow();
                                if (idx >= 0) {
                                    curItem = theEditTree.getTreeTableModel().getRowAt(idx);
                                    if (curItem != null) {
                                        TagInfo selectedTag = (TagInfo) curItem.getUserObject();
                                        if (selectedTag != null) {
                                            sequenceCurTag(selectedTag, true);
                                        }
                                    }
                                }
                            }

                        });

                        thePopupMenuForEditView.add(item);

                        item = new JMenuItem(MsgHandler.getString("18", "Move Down"), Utility.createImageIcon("images/down.png", null));
                        item.setMnemonic(KeyEvent.VK_DOWN);
                        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.CTRL_MASK, true));
                        item.setEnabled(idx < parent.getChildnum(curTag.getName()) - 1);
                        item.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent e) {
                                TreeTableItem curItem = null;
                                int idx = theEditTree.getSelectedRow();
                                if (idx >= 0) {
                                    curItem = theEditTree.getTreeTableModel().getRowAt(idx);
                                    if (curItem != null) {
                                        TagInfo selectedTag = (TagInfo) curItem.getUserObject();
                                        if (selectedTag != null) {
                                            sequenceCurTag(selectedTag, false);
                                        }
                                    }
                                }
                            }

                        });
                        thePopupMenuForEditView.add(item);
                    }
                }
            }
        }

        // Delete is offered for any child whose parent definition allows deleting that name,
        // except Layers and the root row.
        if (parent != null && theCurItem.getParent() != null && !curTag.getName().equalsIgnoreCase("Layers") && parent.isDelChildAllowed(curTag.getName())) {
            // -- Add a separate line
            if (thePopupMenuForEditView.getComponentCount() > 0) {
                thePopupMenuForEditView.addSeparator();
            }

            JMenuItem item = new JMenuItem(MessageFormat.format(MsgHandler.getString("19", "Delete current <{0}>"), curTag.getName()), Utility.createImageIcon("images/Null16.gif", null));
            item.setMnemonic(KeyEvent.VK_DELETE);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    TreeTableItem curItem = null;
                    int idx = theEditTree.getSelectedRow();
                    if (idx >= 0) {
                        curItem = theEditTree.getTreeTableModel().getRowAt(idx);
                        if (curItem != null) {
                            TagInfo selectedTag = (TagInfo) curItem.getUserObject();
                            if (selectedTag != null) {
                                delCurTag(selectedTag);
                                // After the delete, the removed tag is passed to the general field
                                // handler with setLastDeletedTag.
                                theFieldHandlerManager.getGeneralFieldHandler().setLastDeletedTag(selectedTag);
                            }
                        }
                    }
                }

            });
            thePopupMenuForEditView.add(item);
        }

        if (curTag instanceof TagAttribute) {
            TagAttribute tagAttribute = (TagAttribute) curTag;
            TDAttribute tdAttribute = tagAttribute.getTDDefinitionObject();

            // Required attributes are never offered for deletion.
            if (tdAttribute != null && tdAttribute.getDeclare_type() != TDAttribute.DECLARETYPE_REQUIRED) {
                // A separator goes in only when items are already present, so the menu never
                // starts with one.
                if (thePopupMenuForEditView.getComponentCount() > 0) {
                    thePopupMenuForEditView.addSeparator();
                }

                JMenuItem item = new JMenuItem(MessageFormat.format(MsgHandler.getString("19", "Delete current <{0}>"), curTag.getName()), Utility.createImageIcon("images/Null16.gif", null));

                item.setMnemonic(KeyEvent.VK_DELETE);
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        TreeTableItem curItem = null;
                        int idx = theEditTree.getSelectedRow();
                        if (idx >= 0) {
                            curItem = theEditTree.getTreeTableModel().getRowAt(idx);
                            if (curItem != null) {
                                TagInfo selectedTag = (TagInfo) curItem.getUserObject();
                                if (selectedTag != null) {
                                    delCurTag(selectedTag);
                                }
                            }
                        }
                    }

                });
                thePopupMenuForEditView.add(item);
            }
        }

        return true;
    }

    /**
     * Fills the hierarchy popup according to the object behind the node: a layer root gets New
     * Diagram-Reference; a normal diagram root gets New Node and Paste Node; a Node gets Copy,
     * Delete and Move Up/Down; a reference gets Delete. Returns false for nodes with no tag or no
     * model object.
     */
    public boolean buildHierarchyViewPopupMenu(DefaultMutableTreeNode curNode) {
        TagInfo curTag = (TagInfo) curNode.getUserObject();
        // The placeholder root and any tag without a model object give no menu.
        if (curTag == null || curTag.getUserObject() == null) {
            return false;
        }

        // --- Clear the items left from the last time the popup menu was built.
        thePopupMenuForHierarchyView.removeAll();

        // XLayer is tested before XDiagram because a layer is also an XDiagram; the second branch
        // then excludes it again explicitly.
        if (curTag.getUserObject() instanceof XLayer) {
            JMenuItem item = new JMenuItem(MsgHandler.getString("20", "New ").concat("Diagram-Reference"), Utility.createImageIcon("images/Null16.gif", null));

            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e2) {
                    Vector retinfo = new Vector();
                    NewDiagReferDialog dlg = new NewDiagReferDialog(null, retinfo);
                    dlg.setVisible(true);

                    // The dialog writes "true" or "false" as text into retinfo[0]; new
                    // Boolean(String) is true only for "true", ignoring case. retinfo[1] and [2]
                    // then hold the name and solution.
                    Boolean bOK = new Boolean((String) retinfo.get(0));
                    if (bOK.booleanValue()) {
                        addNewDiagReference(retinfo);
                    }
                }

            });
            thePopupMenuForHierarchyView.add(item);
        }
        else if (curTag.getUserObject() instanceof XDiagram && !(curTag.getUserObject() instanceof XLayer)) {
            JMenuItem item = new JMenuItem(MsgHandler.getString("21", "New Node"), Utility.createImageIcon("images/Null16.gif", null));

            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e2) {
                    Vector retinfo = new Vector();
                    NewNodeDialog dlg = new NewNodeDialog(null, retinfo);
                    dlg.setVisible(true);

                    Boolean bOK = new Boolean((String) retinfo.get(0));
                    if (bOK.booleanValue()) {
                        String name = (String) retinfo.get(1);
                        String id = (String) retinfo.get(2);
                        addNewXNode(name, id);
                    }
                }
            });
            thePopupMenuForHierarchyView.add(item);

            thePopupMenuForHierarchyView.addSeparator();
            item = new JMenuItem(MsgHandler.getString("22", "Paste Node"), Utility.createImageIcon("images/Null16.gif", null));

            // Paste stays disabled until copyNode has stored a tag.
            item.setEnabled(curCopiedNode != null);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    pasteNodeAsChild();
                }

            });
            thePopupMenuForHierarchyView.add(item);
        }
        else if (curTag.getUserObject() instanceof XNode) {
            JMenuItem item = new JMenuItem(MsgHandler.getString("23", "Copy current Node"), Utility.createImageIcon("images/Null16.gif", null));

            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, true));
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    copyNode();
                }

            });
            thePopupMenuForHierarchyView.add(item);

            thePopupMenuForHierarchyView.addSeparator();
            item = new JMenuItem(MsgHandler.getString("24", "Delete Node"), Utility.createImageIcon("images/Null16.gif", null));

            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    delCurNode();
                }

            });
            thePopupMenuForHierarchyView.add(item);

            // Move items appear only for nodes with a parent, and each is enabled only when a
            // sibling exists on that side.
            DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) curNode.getParent();
            if (parentTreeNode != null) {
                thePopupMenuForHierarchyView.addSeparator();

                item = new JMenuItem(MsgHandler.getString("17", "Move Up"), Utility.createImageIcon("images/up.png", null));
                item.setMnemonic(KeyEvent.VK_UP);
                item.setEnabled(parentTreeNode.getChildBefore(curNode) != null);
                item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK, true));
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        DefaultMutableTreeNode selectedPathTreeNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
                        if (selectedPathTreeNode != null) {
                            sequenceCurNode(selectedPathTreeNode, true);
                        }
                    }

                });
                thePopupMenuForHierarchyView.add(item);

                item = new JMenuItem(MsgHandler.getString("18", "Move Down"), Utility.createImageIcon("images/down.png", null));
                item.setMnemonic(KeyEvent.VK_DOWN);
                item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.CTRL_MASK, true));
                item.setEnabled(parentTreeNode.getChildAfter(curNode) != null);
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        DefaultMutableTreeNode selectedPathTreeNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
                        if (selectedPathTreeNode != null) {
                            sequenceCurNode(selectedPathTreeNode, false);
                        }
                    }

                });
                thePopupMenuForHierarchyView.add(item);
            }
        }
        else if (curTag.getUserObject() instanceof XLayer.XDiagramReference) {
            // Diagram-Reference nodes can only be deleted from this menu; delCurXDR asks for
            // confirmation first.
            JMenuItem item = new JMenuItem(MsgHandler.getString("25", "Delete Diagram-Reference"), Utility.createImageIcon("images/Null16.gif", null));
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    delCurXDR();
                }

            });
            thePopupMenuForHierarchyView.add(item);
        }

        return true;
    }

    /**
     * Identity of a reference object built from its name and solution, or null for a null
     * reference.
     */
    private String getIdentity(XLayer.XDiagramReference xdr) {
        if (xdr == null) {
            return null;
        }

        return getIdentity(xdr.getName(), xdr.getSolution());
    }

    /**
     * The identifier is composed of the diagram name and solution
     */
    private String getIdentity(String name, String solution) {
        // Example: name "Main" with solution "S1" gives "Main : S1", and a null solution gives
        // "Main". An empty, non-null solution still adds the separator and gives "Main : ".
        String strIdentifier = null;
        if (solution != null) {
            strIdentifier = name.concat(" : ").concat(solution);
        }
        else {
            strIdentifier = name;
        }
        return strIdentifier;
    }

    /**
     * Adds a Diagram-Reference twice over: as a tag under Layers and as an XDiagramReference in
     * the selected layer. It then inserts the tree node through addNewXDR, which records undo and
     * remaps.
     */
    private void addNewDiagReference(Vector<String> retinfo) {
        String name = retinfo.get(1);
        String solution = retinfo.get(2);

        // A name and solution pair that is already present is rejected with an error dialog before
        // anything changes.
        if (getDiagReferByName(getIdentity(name, solution)) != null) {
            JOptionPane.showMessageDialog(null, MessageFormat.format(MsgHandler.getString("26", "Diagram-Reference with the same name \"{0}\" and solution  \"{1}\" is already existing"), name, solution), MsgHandler.getString("11", "Error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Works only when the selected hierarchy node's tag holds an XLayer; otherwise it returns
        // silently.
        DefaultMutableTreeNode selectedPathTreeNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
        if (selectedPathTreeNode != null) {
            TagInfo selectedPathTag = (TagInfo) selectedPathTreeNode.getUserObject();
            if (selectedPathTag == null || !(selectedPathTag.getUserObject() instanceof XLayer)) {
                return;
            }

            XLayer curLayer = (XLayer) selectedPathTag.getUserObject();
            try {
                // -- Check whether or not the <Layers> node exists
                TagInfo layers = (TagInfo) xMapTag.returnNodeItem("Layers", false);
                if (layers == null) {
                    layers = TagInfo.createEmptyItem("Layers", null);
                    xMapTag.addNodeItem(layers);
                }

                // -- Create a new Tag for <Diagram-Reference> Node.
                // -- First, add the Node into the DOM.
                TagInfo nodeReference = TagInfo.createEmptyItem("Diagram-Reference", null);

                ((TagBranch) nodeReference).buildAllowedChildren();

                nodeReference.getNode("name").setText(name);
                // solution is stored as an attribute only when it is non-blank.
                if (solution != null && !solution.trim().equals("")) {
                    nodeReference.addAttributeItem("solution", solution);
                }

                layers.addNodeItem(nodeReference);

                // -- Second, add an XDiagramReference into the XMap DOM
                int oldLen = 0;
                // oldLen is the reference count before creation. The new object is read at that
                // index, e.g. element [2] when 2 existed, so the new reference must be the last
                // one.
                if (curLayer.getAllDiagramReferences() != null) {
                    oldLen = curLayer.getAllDiagramReferences().length;
                }

                curLayer.createDiagramReference(name, solution, null);
                nodeReference.setUserObject(curLayer.getAllDiagramReferences()[oldLen]);

                DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nodeReference);
                // The tag is already under Layers, so _addXDRObject, called from addNewXDR, finds
                // it by identity and does not add it a second time.
                addNewXDR(new TreePath(selectedPathTreeNode.getPath()), newNode, -1, true);
            }
            catch (XException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Add New XNode in the XDiagram of the selected tree node.
	 * 
	 * @param nodeName
	 * @param ID
	 */
	private void addNewXNode(String nodeName, String ID)
	{
		// The name must be unused among Node tag texts, and the ID must pass isValidID against a
		// diagram freshly mapped from the tags.
		TagInfo searched = this.getXNodeByName(nodeName);
		if (searched != null)
		{
			JOptionPane.showMessageDialog(null, MessageFormat.format(MsgHandler.getString("27",
			                                                                              "Node with same name \"{0}\" is already existing"),
			                                                         nodeName), MsgHandler.getString("11", "Error"),
			                              JOptionPane.ERROR_MESSAGE);
			return;
		}

		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
		if (null == curNode)
			return;

		TagInfo ti = (TagInfo) curNode.getUserObject();
		if (null == ti)
			return;
		// Layer items are rejected here; the else branch works on the current diagram.
		if (ti.getUserObject() instanceof XLayer)
		{
			JOptionPane.showMessageDialog(null, MessageFormat.format(MsgHandler.getString("28",
			                                                                              "The new node with name/ID \"{0}\" can not be used in Layers style."),
			                                                         nodeName), MsgHandler.getString("11", "Error"),
			                              JOptionPane.ERROR_MESSAGE);
			return;
		}
		else
		{
			try
			{
				// getXDiagram remaps from xMapTag, so the ID check sees every current tag and not
				// a stale cache.
				XDiagram rootDia = getXDiagram();
				if (false == isValidID(rootDia, ID))
				{
					JOptionPane.showMessageDialog(null, MessageFormat.format(MsgHandler.getString("29",
					                                                              "Node with same name/ID \"{0}\" is already existing"),
					                                                         nodeName), MsgHandler.getString("11", "Error"),
					                              JOptionPane.ERROR_MESSAGE);
					return;
				}
				TagInfo treenode = TagInfo.createEmptyItem("Node", ti);
				((TagBranch) treenode).buildAllowedChildren();

				// The tag text is the node name; the Id sub-tag, filled in on the next line, holds
				// the ID.
				treenode.setText(nodeName);
				treenode.getNode("Id").setText(ID);
				// The XNode is created in the freshly mapped diagram and attached to the tag as
				// its user object; addNewNode remaps xdiagram from the tags afterwards.
				XNode xnode = rootDia.createXNode(ID);
				if (null != xnode)
				{
					xnode.setName(nodeName);
					treenode.setUserObject(xnode);
					DefaultMutableTreeNode curTreeNode = new DefaultMutableTreeNode(treenode);
					addNewNode(new TreePath(curNode.getPath()), curTreeNode, -1, true);
				}
			}
			catch (XException e)
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, e.getMessage(), MsgHandler.getString("11", "Error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Add New XDR(XDiagram Reference) under the tree node of the given path.
	 * 
	 * @param path
	 * @param inst
	 * @param index
	 * @param useUndo
	 */
	protected void addNewXDR(TreePath path, DefaultMutableTreeNode inst, int index, boolean useUndo)
	                                                                                                throws XException
	{
		// Adds a reference node under the tree node at path, adds its tag to Layers, and
		// optionally records undo, then selects it, remaps, rebuilds the tree and tells the
		// toolbar. Throws XException when path no longer resolves.
		DefaultMutableTreeNode treeModelRoot = (DefaultMutableTreeNode) theHierarchyTree.getModel()
		                .getRoot();

		// The parent is found by matching user objects along the path, so paths saved in undo
		// records still resolve after the tree has been rebuilt from the same tags.
		DefaultMutableTreeNode parentNode = theHierarchyTree.findTreeNodebyUserObjPath(treeModelRoot,
		                                                                               path.getPath(),
		                                                                               0);
		if (parentNode == null)
			throw new XException(MsgHandler.getString("30", "addNewXDR() fail"));

		// index >= 0 inserts at that tree position; -1 appends.
		if (index >= 0)
		{
			parentNode.insert(inst, index);
		}
		else
		{
			parentNode.add(inst);
		}
		// The same index is passed on to place the tag among the Layers children.
		_addXDRObject(inst, index);

		if (useUndo)
		{
			// The undo record is [parent path, new node's path, node, index] under the name "Add
			// XDR".
			getUndoManager().addOperation("HierarchyView", "Add XDR", new Object[] { path,
			                                                                        new TreePath(inst.getPath()),
			                                                                        inst, index },
			                              false);
		}

		// Order matters: select the new node, remap, then refreshHierarchyView rebuilds the tree
		// and restores that selection through the user objects.
		theHierarchyTree.updateUI();
		theHierarchyTree.ChangeSelection(inst);

		xdiagram = this.mapFromUIModel_XDiagram(xMapTag);

		refreshHierarchyView(true);

		// The toolbar is told through an event that the second-level list changed.
		setModified(true);
		// Refresh tool-bar droplist
		EventDispatcher.getInst().dispatch("RefreshDropDownListOfToolbar", new Object[]
		{
		    this
		});
	}

	/**
	 * Add New node under the tree node of the given path.
	 * 
	 * @param path
	 * @param inst
	 * @param index
	 * @param useUndo
	 */
	protected void addNewNode(TreePath path, DefaultMutableTreeNode inst, int index, boolean useUndo)
	                                                                                                 throws XException
	{
		// Node version of addNewXDR: the tree node is inserted under path, Node tags are attached
		// to xMapTag, undo "Add" is recorded if asked, and then select, remap and refresh follow.
		DefaultMutableTreeNode treeModelRoot = (DefaultMutableTreeNode) theHierarchyTree.getModel()
		                .getRoot();

		DefaultMutableTreeNode parentNode = theHierarchyTree.findTreeNodebyUserObjPath(treeModelRoot,
		                                                                               path.getPath(),
		                                                                               0);
		if (parentNode == null)
			throw new XException(MsgHandler.getString("31", "addNewNode() fail"));

		if (index >= 0)
		{
			parentNode.insert(inst, index);
		}
		else
		{
			parentNode.add(inst);
		}
		// _addNodeObject walks the new subtree and adds each Node tag to xMapTag, unless a Node
		// with that name is already there.
		_addNodeObject(inst, index);

		if (useUndo)
		{
			// The undo record is [parent path, new node's path, node, index].
			getUndoManager().addOperation("HierarchyView", "Add", new Object[] {
			                                                                   path,
			                                                                   new TreePath(inst.getPath()),
			                                                                   inst,
			                                                                   index }, false);
		}

		theHierarchyTree.updateUI();
		theHierarchyTree.ChangeSelection(inst);

		xdiagram = this.mapFromUIModel_XDiagram(xMapTag);

		refreshHierarchyView(true);

		setModified(true);
		// Refresh tool-bar droplist
		EventDispatcher.getInst().dispatch("RefreshDropDownListOfToolbar", new Object[]
		{
		    this
		});
	}

	/**
	 * add the diagram references found in the given subtree to the Layers tag
	 * of the map, if not already there.
	 * 
	 * @param curTreeNode
	 * @param index
	 * @throws XException
	 */
	protected void _addXDRObject(DefaultMutableTreeNode curTreeNode, int index)
	                                                                           throws XException
	{
		// A null node means starting from the model root.
		if (null == curTreeNode)
		{
			_addXDRObject((DefaultMutableTreeNode) theHierarchyTree.getModel().getRoot(),
			              index);
			return;
		}

		TagInfo userObj = (TagInfo) curTreeNode.getUserObject();

		if (userObj.getUserObject() instanceof XLayer.XDiagramReference)
		{
			// References already in the Layers tag, matched by getIdentity, are skipped, so adding a
			// subtree again does not duplicate them.
			if (null == getDiagReferByName(getIdentity((XLayer.XDiagramReference) userObj.getUserObject())))
			{
				TagInfo layers = (TagInfo) xMapTag.returnNodeItem("Layers", false);
				if (null == layers)
				{
					layers = TagInfo.createEmptyItem("Layers", null);
					xMapTag.addNodeItem(layers);
				}
				// index >= 0 inserts at that position among the Layers children; otherwise the tag
				// is appended.
				if (index >= 0)
				{
					((TagBranch) layers).addChild(userObj, index);
				}
				else
				{
					layers.addNodeItem(userObj);
				}
			}
		}
		// Children are visited with the same index, so every reference in the subtree is handled.
		if (curTreeNode.getChildCount() > 0)
		{
			Enumeration iter = curTreeNode.children();
			while (iter.hasMoreElements())
			{
				DefaultMutableTreeNode tnode = (DefaultMutableTreeNode) iter.nextElement();
				_addXDRObject(tnode, index);
			}
		}
	}

	/**
	 * Walks a hierarchy subtree and attaches every Node tag to xMapTag, at index or appended,
	 * unless getXNodeByName already finds that name. A null node starts at the model root.
	 */
	protected void _addNodeObject(DefaultMutableTreeNode curTreeNode, int index)
	                                                                            throws XException
	{
		if (null == curTreeNode)
		{
			_addNodeObject((DefaultMutableTreeNode) theHierarchyTree.getModel().getRoot(),
			               index);
			return;
		}

		TagInfo userObj = (TagInfo) curTreeNode.getUserObject();

		if (userObj.getUserObject() instanceof XNode)
		{
			// The duplicate check uses the XNode's name, which must match a Node tag's text to be
			// found.
			if (null == getXNodeByName(((XNode) userObj.getUserObject()).getName()))
			{
				if (index >= 0)
				{
					((TagBranch) xMapTag).addChild(userObj, index);
				}
				else
				{
					xMapTag.addNodeItem(userObj);
				}
			}
		}
		if (curTreeNode.getChildCount() > 0)
		{
			Enumeration iter = curTreeNode.children();
			while (iter.hasMoreElements())
			{
				DefaultMutableTreeNode tnode = (DefaultMutableTreeNode) iter.nextElement();
				_addNodeObject(tnode, index);
			}
		}
	}

	/**
	 * Delete Current selected Node.
	 */
	private void delCurNode()
	{
		// Deletes the selected node only when its tag holds an XNode, and only after the user
		// answers Yes; the root and references are ignored.
		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
		if (null != curNode)
		{
			TagInfo ti = (TagInfo) curNode.getUserObject();
			if (ti.getUserObject() instanceof XNode)
			{
				XNode xnode = (XNode) ti.getUserObject();
				// Any answer other than Yes cancels the delete.
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
				                                       MessageFormat.format(MsgHandler.getString("32",
				                                                                                 "Are you sure you want to delete the selected Node \"{0}\" ?"),
				                                                            xnode.getName()),
				                                       MsgHandler.getString("33", "Confirmation"),
				                                       JOptionPane.YES_NO_OPTION))
				{
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) curNode.getParent();
					try
					{
						// Deletion is addressed by the parent's path plus the node; delNode looks
						// both up again by user object.
						delNode(new TreePath(parentNode.getPath()), curNode, true);
					}
					catch (XException e)
					{
						Tracer.getInst().TRACE(Tracer.ERROR, "delCurNode :" + e.toString());
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Delete Current selected Diagram-Reference.
	 */
	private void delCurXDR()
	{
		// Same flow as delCurNode for Diagram-Reference nodes. The confirmation names the
		// reference by identity, e.g. "Main : S1".
		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
		if (null != curNode)
		{
			TagInfo ti = (TagInfo) curNode.getUserObject();
			if (ti.getUserObject() instanceof XLayer.XDiagramReference)
			{
				XLayer.XDiagramReference xdr = (XLayer.XDiagramReference) ti.getUserObject();
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
				                                       MessageFormat.format(MsgHandler.getString("34",
				                                                                                 "Are you sure you want to delete the selected Diagram-Reference \"{0}\" ?"),
				                                                            getIdentity(xdr)),
				                                       MsgHandler.getString("33", "Confirmation"),
				                                       JOptionPane.YES_NO_OPTION))
				{
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) curNode.getParent();
					try
					{
						delXDR(new TreePath(parentNode.getPath()), curNode, true);
					}
					catch (XException e)
					{
						Tracer.getInst().TRACE(Tracer.ERROR, "delCurXDR :" + e.toString());
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Delete XDR from the tree node of the given path
	 * 
	 * @param path
	 * @param inst
	 * @param useUndo
	 */
	void delXDR(TreePath path, DefaultMutableTreeNode inst, boolean useUndo) throws XException
	{
		// Removes the child of the node at path whose user object is the same as inst's, then
		// removes every Diagram-Reference tag that no longer appears in the tree. Throws
		// XException when the parent or the child cannot be found.
		DefaultMutableTreeNode treeModelRoot = (DefaultMutableTreeNode) theHierarchyTree.getModel()
		                .getRoot();

		DefaultMutableTreeNode parentNode = theHierarchyTree.findTreeNodebyUserObjPath(treeModelRoot,
		                                                                               path.getPath(),
		                                                                               0);
		DefaultMutableTreeNode toBeRemoved = null;
		if (parentNode == null)
			throw new XException(MsgHandler.getString("35", "del XDR() fail"));
		else
		{

			if (parentNode.getChildCount() > 0)
			{
				for (Enumeration enumeration = parentNode.children(); enumeration.hasMoreElements();)
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
					// Matching uses the wrapped tag, so inst may be a node from an older tree,
					// such as one stored in an undo record.
					if (node.getUserObject() == inst.getUserObject())
					{
						toBeRemoved = node;
						break;
					}
				}
			}
		}

		if (toBeRemoved == null)
			throw new XException(MsgHandler.getString("36", "delXDR() fail"));
		else
		{
			if (useUndo)
			{
				// The undo record [path, node path, node, index] is built while the node is still
				// attached, so its index is its real position.
				getUndoManager().addOperation("HierarchyView", "Del XDR", new Object[] { path,
				                                                                        new TreePath(toBeRemoved.getPath()),
				                                                                        toBeRemoved,
				                                                                        parentNode.getIndex(toBeRemoved) },
				                              false);
			}

			// The node leaves the tree before the tag cleanup below, which treats a tag as deleted
			// when no tree node wraps it.
			toBeRemoved.removeFromParent();

			theHierarchyTree.updateUI();

			TagInfo layers = (TagInfo) xMapTag.returnNodeItem("Layers", false);
			if (null != layers)
			{
				TagInfo[] drs = (TagInfo[]) layers.returnNodeItem("Diagram-Reference", true);
				if (null != drs)
				{
					for (TagInfo dr : drs)
					{
						// find and check the disappeared XDR(s), which are not
						// in current HierarchyTree and remove from XDocument
						Vector nodesFound = findTreeNodesByUserObject(theHierarchyTree, dr);
						// A tag that no tree node wraps is removed from Layers, so a removed node
						// takes its tag with it.
						if (null == nodesFound || 0 == nodesFound.size())
						{
							layers.removeChild(dr);
						}
					}
				}
			}

			// The parent is selected before the remap and refresh, so refreshHierarchyView
			// restores that selection.
			theHierarchyTree.ChangeSelection(parentNode);

			xdiagram = this.mapFromUIModel_XDiagram(xMapTag);

			refreshHierarchyView(true);

			setModified(true);
			// Refresh tool-bar droplist
			EventDispatcher.getInst().dispatch("RefreshDropDownListOfToolbar",
			                                   new Object[] { this });
		}
	}

	/**
	 * Delete NODE from the tree node of the given path
	 * 
	 * @param path
	 * @param inst
	 * @param useUndo
	 */
	void delNode(TreePath path, DefaultMutableTreeNode inst, boolean useUndo) throws XException
	{
		// Node version of delXDR: removes the matching child under path, records undo "Del" if
		// asked, then removes every Node tag of the map tag that no longer appears in the tree.
		DefaultMutableTreeNode treeModelRoot = (DefaultMutableTreeNode) theHierarchyTree.getModel()
		                .getRoot();

		DefaultMutableTreeNode parentNode = theHierarchyTree.findTreeNodebyUserObjPath(treeModelRoot,
		                                                                               path.getPath(),
		                                                                               0);
		DefaultMutableTreeNode toBeRemoved = null;
		if (parentNode == null)
			throw new XException(MsgHandler.getString("37", "delBranch() fail"));
		else
		{

			if (parentNode.getChildCount() > 0)
			{
				for (Enumeration enumeration = parentNode.children(); enumeration.hasMoreElements();)
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
					// Matching is by the wrapped tag and not by tree node, so nodes from a rebuilt
					// tree are still found.
					if (node.getUserObject() == inst.getUserObject())
					{
						toBeRemoved = node;
						break;
					}
				}
			}
		}

		if (toBeRemoved == null)
			throw new XException(MsgHandler.getString("38", "delNode() fail"));
		else
		{
			if (useUndo)
			{
				// The index is read before removeFromParent, while the node is still a child of
				// parentNode.
				getUndoManager().addOperation("HierarchyView", "Del", new Object[] { path,
				                                                                    new TreePath(toBeRemoved.getPath()),
				                                                                    toBeRemoved,
				                                                                    parentNode.getIndex(toBeRemoved) },
				                              false);
			}

			toBeRemoved.removeFromParent();

			theHierarchyTree.updateUI();

			// Each Node tag of the map tag is looked up in the whole tree; tags no tree node wraps
			// are removed.
			TagInfo[] nodes = (TagInfo[]) xMapTag.returnNodeItem("Node", true);
			if (null != nodes)
			{
				for (int i = 0; i < nodes.length; i++)
				{
					// find and check the disappeared Node(s), which are not in
					// current HierarchyTree and remove from XDocument
					Vector nodesFound = findTreeNodesByUserObject(theHierarchyTree,
					                                              nodes[i]);
					if (null == nodesFound || 0 == nodesFound.size())
					{
						xMapTag.removeChild(nodes[i]);
					}

				}
			}

			theHierarchyTree.ChangeSelection(parentNode);

			xdiagram = this.mapFromUIModel_XDiagram(xMapTag);

			refreshHierarchyView(true);

			setModified(true);
			// Refresh tool-bar droplist
			EventDispatcher.getInst().dispatch("RefreshDropDownListOfToolbar",
			                                   new Object[] { this });
		}
	}

	/**
	 * adjust the order of the given node among its siblings
	 * 
	 * @param curNode
	 * @param isUp
	 */
	void sequenceCurNode(DefaultMutableTreeNode curNode, boolean isUp)
	{
		// The root has no parent and cannot be moved; the call then does nothing.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) curNode.getParent();
		if (null == parentNode)
			return;
		try
		{
			sequenceNode(new TreePath(parentNode.getPath()), curNode, isUp, true);
		}
		catch (XException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Moves the matching child of the node at path one place up or down in the tree, records undo
	 * if asked, then rewrites the tag order to match the tree and remaps. Throws XException when
	 * the parent or child is not found.
	 */
	void sequenceNode(TreePath path, DefaultMutableTreeNode inst, boolean isUp, boolean useUndo)
	                                                                                            throws XException
	{
		// sequence the operation to GUI
		DefaultMutableTreeNode treeModelRoot = (DefaultMutableTreeNode) theHierarchyTree.getModel()
		                .getRoot();
		DefaultMutableTreeNode parentNode = theHierarchyTree.findTreeNodebyUserObjPath(treeModelRoot,
		                                                                               path.getPath(),
		                                                                               0);
		DefaultMutableTreeNode toBeOpt = null;
		if (parentNode == null)
			throw new XException(MsgHandler.getString("39", "seqNode() fail"));
		else
		{
			if (parentNode.getChildCount() > 0)
			{
				for (Enumeration enumeration = parentNode.children(); enumeration.hasMoreElements();)
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
					if (node.getUserObject() == inst.getUserObject())
					{
						toBeOpt = node;
						break;
					}
				}
			}
		}
		if (toBeOpt == null)
			throw new XException(MsgHandler.getString("39", "seqNode() fail"));

		boolean isDone = false;
		// Example: a node at index 2 moving up is removed and reinserted at 1. A first child has
		// no child before it and does not move, so nothing else happens.
		int nodeIdx = parentNode.getIndex(toBeOpt);
		if (isUp)
		{// move node one position toward the front
			if (null != parentNode.getChildBefore(toBeOpt))
			{
				toBeOpt.removeFromParent();
				parentNode.insert(toBeOpt, nodeIdx - 1);
				isDone = true;
			}
		}
		else
		{// move node one position toward the back
			if (null != parentNode.getChildAfter(toBeOpt))
			{
				toBeOpt.removeFromParent();
				parentNode.insert(toBeOpt, nodeIdx + 1);
				isDone = true;
			}
		}

		// When the node could not move, none of the later steps run: no undo record, no remap, no
		// modified flag.
		if (isDone)
		{
			// Recorded only when the node moved, before the selection change below.
			if (useUndo)
			{
				getUndoManager().addOperation("HierarchyView", "Seq", new Object[] { path,
				                                                                    new TreePath(toBeOpt.getPath()),
				                                                                    toBeOpt, isUp },
				                              false);
			}

			theHierarchyTree.updateUI();

			// The moved node is selected so the later refresh keeps it selected.
			theHierarchyTree.ChangeSelection(toBeOpt);

			// collect all children of the moved tag's name from the tag holding it: the Node
			// tags of the map tag, or the Diagram-Reference tags of its Layers tag
			TagInfo moved = (TagInfo) toBeOpt.getUserObject();
			TagBranch holder = (TagBranch) moved.getParent();
			Vector children = holder.getChildren(moved.getName());
			// remove them from that tag
			Vector childrenCopy = new Vector();
			// The removal loop runs over a copy, not over the vector returned by getChildren.
			for (int i = 0; i < children.size(); i++)
			{
				childrenCopy.add(children.get(i));
			}
			for (int i = 0; i < childrenCopy.size(); i++)
			{
				holder.removeChild((TagInfo) childrenCopy.get(i));
			}
			// add them back in the same order in which they display in the tree
			for (Enumeration enumeration = parentNode.children(); enumeration.hasMoreElements();)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
				TagInfo ti = (TagInfo) node.getUserObject();
				// Tags are appended back in tree order; for example, tree order C, A, B gives tags
				// C, A, B at the end of the holder's children.
				holder.addChild(ti, -1);
			}

			xdiagram = this.mapFromUIModel_XDiagram(xMapTag);

			refreshHierarchyView(true);
			setModified(true);
			// Refresh tool-bar droplist
			EventDispatcher.getInst().dispatch("RefreshDropDownListOfToolbar", new Object[] { this });
		}
	}

	/**
	 * copy a node and save it in memory
	 */
	void copyNode()
	{
		// Stores the selected node's tag by reference without checking its kind; pasting clones it
		// later.
		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
		if (null != curNode)
		{
			curCopiedNode = (TagInfo) curNode.getUserObject();
		}
	}

	/**
	 * paste the copied node as a child of the selected tree node, with a new
	 * unique name and ID.
	 */
	void pasteNodeAsChild()
	{
		if (null == curCopiedNode)
		{
			return;
		}

		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) this.theHierarchyTree.getLastSelectedPathComponent();
		if (null == curNode)
			return;

		TagInfo ti = (TagInfo) curNode.getUserObject();
		if (null == ti)
			return;

		try
		{
			// The clone is what gets inserted; the stored tag stays untouched and can be pasted
			// again.
			TagInfo copiedNode = curCopiedNode.clone();

			// Picks the first free name suffix: for "R1" with "R1_1" taken, the copy is named
			// "R1_2".
			int i = 1;
			while (null != getXNodeByName(curCopiedNode.getText() + "_" + i))
			{
				i++;
			}
			String copiedName = curCopiedNode.getText() + "_" + i;
			copiedNode.setText(copiedName);

			// The ID suffix is chosen separately with isValidID against the cached xdiagram; for
			// example, "N1_1" if that ID is free.
			i = 1;
			while (false == isValidID(curCopiedNode.getNode("Id").getText()
			                           + "_" + i))
			{
				i++;
			}
			String copiedID = curCopiedNode.getNode("Id").getText() + "_" + i;
			// If no mapping has been done yet, the diagram is built from the tags first.
			if (null == xdiagram)
			{
				xdiagram = this.mapFromUIModel_XDiagram(xMapTag);
			}
			XNode xnode = xdiagram.createXNode(copiedID);
			if (null != xnode)
			{
				xnode.setName(copiedName);
				copiedNode.setUserObject(xnode);
				// Marked invisible like the other second-level tags, so it gets its own hierarchy
				// row and no row under the root in the edit view.
				copiedNode.setVisible(false);
				// The clone's Id sub-tag takes the new ID, so tag and XNode agree.
				copiedNode.getNode("Id").setText(copiedID);
				DefaultMutableTreeNode curTreeNode = new DefaultMutableTreeNode(copiedNode);
				addNewNode(new TreePath(curNode.getPath()), curTreeNode, -1, true);
			}
		}
		catch (XException e)
		{
			Tracer.getInst().TRACE(Tracer.ERROR, "pasteNodeAsChild :" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * JTree that records user expand and collapse actions in TagInfo.isExpanded, and that finds or
	 * selects nodes by matching user objects along a path. Such paths still work after the tree is
	 * rebuilt from the same tags.
	 */
	public class JTreeCtrl extends JTree {
		
		private static final long serialVersionUID = -5584811579680368568L;
		
		/**
		 * Identify whether it is now restoring the expansion state of tree nodes.
		 * Set to true in RestoreExpansion(), see the function content for details on usage.
		 */
		private boolean bInRestoreExpansionState = false;
		
		/**
		 * Text returned by toString; set to "RightTree" by the panel.
		 */
		private String strTitle = "";
		
		public JTreeCtrl(final DefaultMutableTreeNode root) {
			super(root);
			this.initialize();
		}
		
		public JTreeCtrl(final TreeModel treeModel) {
			super(treeModel);
			this.initialize();
		}
		
		/**
		 * Registers the listener that writes expand and collapse into the tags; RestoreExpansion
		 * sets a flag so its own changes are not written back.
		 */
		void initialize() {
			// Register the TreeExpansionListener to the tree control
			this.addTreeExpansionListener(new TreeExpansionListener() {
				
				/**
				 * Listener activated when a node is collapsed.
				 */
				public void treeCollapsed(final TreeExpansionEvent event) {
					DefaultMutableTreeNode lastNode;
					TagInfo tagInfo;
					
					// Set the tag as collapsed.
					//
					// NOTE: Only do the setting when not in RestoreExpansionState.
					//
					if (!bInRestoreExpansionState) {
						// The event path's last node is the one that changed; its tag keeps the
						// new state for the next rebuild.
						lastNode = (DefaultMutableTreeNode) event.getPath()
								.getLastPathComponent();
						tagInfo = (TagInfo) lastNode.getUserObject();
						tagInfo.setExpanded(false);
					}
				}
				
				/**
				 * Listener activated when a node is expanded.
				 */
				public void treeExpanded(final TreeExpansionEvent event) {
					DefaultMutableTreeNode lastNode;
					TagInfo tagInfo;
					
					// Set the tag as expanded.
					//
					// NOTE: Only do the setting when not in RestoreExpansionState.
					//
					if (!bInRestoreExpansionState) {
						lastNode = (DefaultMutableTreeNode) event.getPath()
								.getLastPathComponent();
						tagInfo = (TagInfo) lastNode.getUserObject();
						tagInfo.setExpanded(true);
					}
				}
			});
		}
		
		public String getTitle() {
			return strTitle;
		}
		
		public void setTitle(final String title) {
			strTitle = title;
		}
		
		@Override
		public String toString() {
			return strTitle;
		}
		
		/**
		 * Restores the expansion state stored in the tag nodes to the Jtree
		 * control tree nodes
		 */
		public void RestoreExpansion(final DefaultMutableTreeNode root) {
			
			// Set the indication bInRestoreExpansionState to true to avoid the
			// setting of expansion state as being handled by the treeExpended event
			bInRestoreExpansionState = true;
			
			// The flag is raised only while the recursive restore runs; user actions after it are
			// recorded again.
			RestoreExpansion_(root);
			
			// Restore the indication bInRestoreExpansionState to false so that
			// the tree events can be handled normally later
			bInRestoreExpansionState = false;
		}
		
		/**
		 * Restores the expansion state stored in the tag nodes to the Jtree
		 * control tree nodes
		 */
		private void RestoreExpansion_(final DefaultMutableTreeNode root) {
			
			// Get the corresponding user object
			if (root.getUserObject() instanceof TagInfo) {
				// Nodes whose user object is not a TagInfo, like the placeholder root, are skipped
				// together with their children.
				TagInfo pNewInfo = (TagInfo) root.getUserObject();
				
				// Process its children (recursive)
				if (root.getChildCount() >= 0) {
					// Children are handled before their parent. expandPath also expands ancestors,
					// so the parent's own state is applied last and can collapse it again.
					for (final Enumeration e = root.children(); e
							.hasMoreElements();) {
						final DefaultMutableTreeNode n = (DefaultMutableTreeNode) e
								.nextElement();
						RestoreExpansion_(n);
					}
				}
				
				// Check if the tag is expanded
				if (pNewInfo.isExpanded()) {
					this.expandPath(new TreePath(root.getPath()));
				} else {
					this.collapsePath(new TreePath(root.getPath()));
				}
			}
		}
		
		/**
		 * Changed selection according to user object path.
		 * 
		 * @param root
		 *            Current tree node
		 * @param paths
		 *            Element user object path to change selection to
		 * @param depth
		 *            Current depth of searching path
		 * @param bScrollToVisible
		 *            If true scroll to make the specified path visible in the
		 *            tree display
		 * @return true = Target node is found and selected, false= Target is
		 *         not found
		 */
		public boolean RestoreSelection(final DefaultMutableTreeNode root,
				final Object[] paths, final int depth,
				final boolean bScrollToVisible) {
			
			// Example: path [root, nodeB]. At depth 0 the root matches, then each child is tried
			// at depth 1, and nodeB matching at the last depth is selected. User objects are
			// compared by reference.
			DefaultMutableTreeNode n;
			
			// Check if the current path is still valid
			if (depth >= paths.length) {
				return false;
			}
			
			// Check if the selection has to extend further (recursive)
			if (((DefaultMutableTreeNode) paths[depth]).getUserObject() != root
					.getUserObject()) {
				return false;
			}
			// The selection extends one level further exactly
			else {
				// Find out if the selection is valid
				if (depth == paths.length - 1) {
					final TreePath selectedPath = new TreePath(root.getPath());
					// Change selection
					this.setSelectionPath(selectedPath);
					
					if (bScrollToVisible) {
						this.scrollPathToVisible(selectedPath);
					}
					return true;
				}
			}

			// Process its children (recursive)
			if (root.getChildCount() >= 0) {
				for (final Enumeration e = root.children(); e.hasMoreElements();) {
					n = (DefaultMutableTreeNode) e.nextElement();
					
					// Return true if target node is found in its sub tree
					if (RestoreSelection(n, paths, depth + 1,
							bScrollToVisible)) {
						return true;
					}
				}
			}
			
			// Target node is not found in sub tree
			return false;
		}
		
		/**
		 * Find out the treenode to which the path points.
		 * 
		 * @param root
		 *            [in] Current tree node.
		 * @param nodePath
		 *            [in] Tree node path, which is a sequence of nodes from
		 *            root to current node
		 * @param iLevel
		 *            [in] Current level from root
		 * @return A TreeNode Object which maps to the treePath
		 */
		public DefaultMutableTreeNode findTreeNodebyUserObjPath(
				final DefaultMutableTreeNode root, final Object[] nodePath,
				final int iLevel) {
			
			// Same walk as RestoreSelection but returns the matching node instead of selecting it,
			// or null. The comparison uses user objects by reference, so nodePath may come from an
			// older tree.
			DefaultMutableTreeNode n;
			
			// Check if the current path is still valid
			if (iLevel >= nodePath.length) {
				return null;
			}
			
			// Check if the selection has to extend further (recursive)
			if (((DefaultMutableTreeNode) nodePath[iLevel]).getUserObject() != root
					.getUserObject()) {
				return null;
			}
			// The selection extends one level further exactly
			else {
				// Find out if the selection is valid
				if (iLevel == nodePath.length - 1) {
					return root;
				}
			}
			
			// Process its children (recursive)
			if (root.getChildCount() >= 0) {
				for (final Enumeration e = root.children(); e.hasMoreElements();) {
					n = (DefaultMutableTreeNode) e.nextElement();
					
					// Return the node if it is found in its sub tree
					n = findTreeNodebyUserObjPath(n, nodePath, iLevel + 1);
					
					if (n != null) {
						return n;
					}
				}
			}
			
			// Target node is not found in sub tree
			return null;
		}
		
		/**
		 * Sets the selection to the TreeNode passed in
		 */
		public boolean ChangeSelection(final DefaultMutableTreeNode targetNode) {
			
			// Identify whether the target is valid
			if (null != targetNode) {
				
				// Get the target path
				final TreePath selectedPath = new TreePath(
						((DefaultTreeModel) this.getModel())
								.getPathToRoot(targetNode));
				
				// Change selection
				this.setSelectionPath(selectedPath);
				this.scrollPathToVisible(selectedPath);
			}
			
			// Always returns true, even when targetNode is null and nothing was selected.
			return true;
		}
		
		/**
		 * Sets the selection to the TreePath passed in
		 */
		public boolean ChangeSelection(final TreePath targetNode) {
			
			// Get the corresponding target node of the path
			final DefaultMutableTreeNode node = findTreeNodebyUserObjPath(
					(DefaultMutableTreeNode) this.getModel()
							.getRoot(), targetNode.getPath(), 0);
			
			// Identify whether the target is valid
			if (null != node) {
				// The path is resolved through user objects first, so it works with paths from an
				// older tree. Nothing happens when no node matches, and true is still returned.
				final TreePath selectedPath = new TreePath(node.getPath());
				
				// Change selection
				this.setSelectionPath(selectedPath);
				this.scrollPathToVisible(selectedPath);
			}
			
			return true;
		}
		
	}// EOC
	
	/**
	 * Labels the Diagram root by its tag name, references by "name : solution", and other branch
	 * tags such as Nodes by their text, each with an icon for its kind. Non-branch user objects
	 * get the folder icon.
	 */
	public class BranchTreeNodeRender extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 2557053443703011696L;

		@Override
		public Component getTreeCellRendererComponent(final JTree tree, final Object value,
				final boolean sel, final boolean expanded, final boolean leaf, final int row,
				final boolean hasFocus) {
			
			// super sets the default text, colors and icon; the branches below then replace the
			// text and icon.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				
			if (node.getUserObject() instanceof TagBranch) {
				final TagBranch spNodeInfo = (TagBranch) node.getUserObject();
				
				if (spNodeInfo.getName().equals("Diagram")) { // is root
					this.setText(spNodeInfo.getName());
					this.setIcon(iconRoot);
					return this;
				} else if (spNodeInfo.getName().equals(
						"Diagram-Reference")) { // Diagram-Reference
												// Node
					if (spNodeInfo.getUserObject() instanceof XLayer.XDiagramReference) {
						final XLayer.XDiagramReference diagramref = (XLayer.XDiagramReference) spNodeInfo
								.getUserObject();
						// Text is set only when the reference object exists; otherwise the text
						// from super stays.
						this.setText(getIdentity(diagramref.getName(), diagramref.getSolution()));
					}
					this.setIcon(iconBranchWithBean);
					return this;
				} else {
					this.setText(spNodeInfo.getText());
					this.setIcon(iconBranchWithBean);
					return this;
				}
				
			}
			this.setIcon(iconBranch);
			return this;
		}
	}
	
	public boolean processVerification(TagInfo node, TagInfo parent, boolean throwException, boolean ignoreWarnings) throws XException {
		
		// Verify UI model and mapping before verification.
		if (xMapTag != null) {
			// verifyUIModel runs at the start of every call, including each recursive one; it
			// throws on the first missing required field and never returns false.
			if (false == verifyUIModel(xMapTag))
				return false;
		}
		
		if (node == null) {
			node = getCurNode();
			if (node != null && !processVerification(node, null, throwException, ignoreWarnings))
				return false;
				
			// With node null: the selected node is checked first, then the map tag (whose
			// invisible Node children are skipped), then every other Node. Each tag is therefore
			// checked once.
			if (node != xMapTag) {
				if (!processVerification(xMapTag, null, throwException, ignoreWarnings))
					return false;
			}
			
			TagInfo[] list = (TagInfo[]) xMapTag.returnNodeItem("Node", true);
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					if (list[i] != node)
						if (!processVerification(list[i], null, throwException, ignoreWarnings))
							return false;
				}
			}
			
			return true;
		}
		
		// A tag's attributes are checked before the tag itself.
		StringMap amap = node.getAttributeObjList();
		if (amap != null) { // Verifies all attributes
			for (int i = 0; i < amap.size(); i++) {
				if (!processVerification((TagInfo) amap.getValue(i), null, throwException, ignoreWarnings))
					return false;
			}
		}
		
		int vResult = 1;
		
		// Exact class tests: leaf tags (attributes and properties) go through a field handler, and
		// plain branches check required children.
		if (node.getClass() == TagAttribute.class
				|| node.getClass() == TagProperty.class) {
			
			GeneralFieldHandler fieldHandler = theFieldHandlerManager.getFieldHandler(node);
			
			// Falls back to the general handler when no specific handler is registered for the
			// field.
			if (fieldHandler == null) {
				fieldHandler = theFieldHandlerManager.getGeneralFieldHandler();
			}
			
			vResult = fieldHandler.verification(node);
			
			// Errors (-1) are always reported, warnings (0) only when not ignored
			if ((vResult == -1 || vResult == 0 && !ignoreWarnings)
					&& fieldHandler.getLastError() != null) {
				// With throwException the message starts with the parent's tag name, or the node's
				// when there is no parent. Otherwise the editor jumps to the tag before asking the
				// user.
				if (throwException) {
					String nodename = (parent == null ? node.getTagName(true)
							: parent.getTagName(true));
					throw new XException(nodename + ": " + fieldHandler.getLastError());
				} else {
					goto_Tag(parent == null ? node : parent);
					
					if (dealwithError(node, parent, fieldHandler.getLastError(), vResult == -1)) {
						// Choosing Continue returns true and verification moves on; the other
						// choices throw from dealwithError.
						return true;
					}
				}
			}
			
			return true;
		}
		
		if (node.getClass() == TagBranch.class) {
			TagBranch nodebranch = (TagBranch) node;
			
			for (int i = 0; i < nodebranch.getTDDefinitionObject()
					.getChildrenMap().size(); i++) {
				String aRequiredChild = nodebranch.getTDDefinitionObject()
						.getChildrenMap().getKey(i);
				switch (nodebranch.getTDDefinitionObject()
						.getChildrenMap().getValue(i).intValue()) {
					// Both occurrence types require at least one child with that name. Other types
					// are not checked here.
					case TDElementBranch.OCCUR_ONLY_ONCE: // required tag, fixed number items
					case TDElementBranch.OCCUR_AT_LEAST_ONCE: { // required tag, undefined number items (+,*)
						if (nodebranch.getChildnum(aRequiredChild) < 1) {
							String errmsg = MessageFormat.format(MsgHandler
									.getString("40", "The required child \"{0}\" of Element \"{1}\" is missing."),
									aRequiredChild, node.getName());
							if (throwException)
								throw new XException((parent == null ? node.getTagName(true) : parent.getTagName(true)) + ": " + errmsg);
							// Continue goes on with the other checks of this branch.
							dealwithError(node, parent, errmsg, true);
						}
					}
						break;
				}
			}
			
			String strCounterpartNode = TDManager.getInst().ConcatenationRelationshipList
					.get(node.getName());
			// check if the node has counterpart node
			if (!Utility.isStringEmpty(strCounterpartNode, false)) {
				TagInfo infoCounterpartNode = node
						.getNode(strCounterpartNode);
				if (infoCounterpartNode != null) {
					// the counterpart node is marked invisible and verified on behalf of this node
					infoCounterpartNode.setVisible(false);
					if (!processVerification(infoCounterpartNode, nodebranch, throwException, ignoreWarnings))
						return false;
				}
			}
			
			for (int i = 0; i < ((TagBranch) node).childrenMap.size(); i++) {
				Vector vec = ((TagBranch) node).childrenMap.getValue(i);
				for (int j = 0; j < vec.size(); j++) {
					if (((TagInfo) vec.get(j)).isVisible())	//only visible nodes are verified here
						if (!processVerification((TagInfo) vec.get(j), null, throwException, ignoreWarnings))
							return false;
				}
			}
			
			return true;
		}
		
		return true;
	}

	/**
	 * Asks the user how to go on. Option 0 jumps to the tag and stops, 1 logs the message and
	 * returns true, 2 stops. Closing the dialog gives -1 and a different exception. Every stop is
	 * an XException that ends the whole verification.
	 */
	private boolean dealwithError(final TagInfo node, final TagInfo parent, final String errmsg, final boolean error) throws XException {
		
		final String[] buttons = { MsgHandler.getString("41", "Stop, and go to the error"), MsgHandler.getString("42", "Continue"),
				MsgHandler.getString("43", "Stop") };
		// Continue (buttons[1]) is the default button; the title says Error or Warning according
		// to the error flag.
		int userinput = JOptionPane.showOptionDialog(null, (parent == null ? node.getTagName(true) : parent.getTagName(true)) + "\n" + errmsg,
						(error ? MsgHandler.getString("11", "Error") : MsgHandler.getString("44", "Warning")), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
						buttons, buttons[1]);
		switch (userinput) {
			case 0:
				goto_Tag(parent == null ? node : parent);
				throw new XException(MsgHandler.getString("45", "Verification stopped"));
			case 1:
				Tracer.getInst().TRACE(Tracer.ERROR, (parent == null ? node.getTagName(true) : parent.getTagName(true)) + " :  " + errmsg);
				return true;
			case 2:
				throw new XException(MsgHandler.getString("45", "Verification stopped"));
			default:
				throw new XException(MsgHandler.getString("46", "Verification exception"));
		}
	}

	/**
	 * Loads filename into this panel once: the diagram is imported, the tag tree built, the
	 * hierarchy shown fully expanded and the root selected. Returns true if a diagram is already
	 * loaded. Any exception is caught, shown to the user, and gives false.
	 */
	public boolean openTree(final String filename) {
		if (xMapTag != null)
			return true;
		
		try {
			File file = new File(filename);
			// A missing file is raised as DeploymentException so it reaches the same error dialog
			// as parse errors.
			if (!file.exists()) {
				throw new DeploymentException(MessageFormat.format(MsgHandler.getString("47", "File {0} does not exist"), filename));
			}
			XDiagram aXDiagram = IE.importXDiagram(IE.parseDefinition(file));
			
			// A null diagram is only logged here; mapping it on the next lines throws, and the
			// catch below reports the error.
			if (null == aXDiagram) {
				String errmsg = MessageFormat
						.format(MsgHandler.getString("48", "ERROR: Get null XMap Definition from file {0}."), filename);
				System.out.println(errmsg);
				Tracer.getInst().TRACE(Tracer.DEBUG, "open diagram :" + errmsg);
			}
			xdiagram = aXDiagram;
			theFilename = filename;
			xMapTag = mapToUIModel_XDiagram(xdiagram);
			// The flag is raised around the first display and root selection, and cleared right
			// afterwards.
			bInUndoOperation = true;
			DisplayHierarchyView(xMapTag, true);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) theHierarchyTree.getModel().getRoot();
			theHierarchyTree.ChangeSelection(root);
			bInUndoOperation = false;
			return true;
		} catch (Exception e) {
			Tracer.getInst().TRACE(Tracer.ERROR, MessageFormat.format(MsgHandler.getString("49", "ERROR occured while parsing file {0}: {1}"), filename, e.getMessage()));
			// Single-line messages use a plain dialog; multi-line ones go into a scrollable 8 by
			// 80 text area.
			if(e.getMessage() == null || e.getMessage().indexOf("\n")<0)
			{
				JOptionPane.showMessageDialog(null, MessageFormat.format(MsgHandler.getString("50", "Open diagram error, {0}"),
						e.getMessage()), "Error information", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				JTextArea textArea = new JTextArea( 8, 80);
				textArea.setText(e.getMessage());
				textArea.setCaretPosition(0);
				textArea.setEditable(false);
				JScrollPane scrollPane = new JScrollPane(textArea);
				JOptionPane.showOptionDialog(null, scrollPane,
						MsgHandler.getString("51", "Error information"), JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, null, null);
			}
				
		}
		return false;
	}

	/**
	 * Creates an empty diagram from NewDiagramDialog input: value[0] is "true" when confirmed, [1]
	 * the solution (stored as Diagram-Name), [2] the diagram name, [3] "0" for a layer diagram,
	 * and [4] to [7] "1" flags for drag, select, strict and hidden dock.
	 */
	public boolean newTree() {
		if (xMapTag != null)
			return true;
		
		Vector<String> value = new Vector<String>();
		NewDiagramDialog dialog = new NewDiagramDialog(null, value);
		dialog.setVisible(true);
		Boolean bOK = new Boolean(value.get(0));
		if (false == bOK)
			return false;
		
		String solution = value.get(1);
		String xmapname = value.get(2);
		
		if (solution == null || solution.equals("")) {
			JOptionPane.showMessageDialog(null, MsgHandler.getString("52", "The xmap is not given a name."), MsgHandler.getString("51", "Error information"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Refused when the main frame already has a tab for this solution.
		if (mainFrame.getDesignPanel().getTab(solution, null) != null) {
			JOptionPane.showMessageDialog(null, MsgHandler.getString("53", "The xmap with the same solution and treename already exists"), MsgHandler.getString("51", "Error information"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		try {
			// The tag tree is built alongside the model: Diagram-Name first, Id only for normal
			// diagrams, and the four flag attributes after configuration.
			xMapTag = TagInfo.createEmptyItem("Diagram", null);
			xMapTag.buildAllowedChildren();
			xMapTag.addPropertyItem("Diagram-Name", solution);
			
			XDiagram xDiagram = null;
			
			if(value.get(3)!=null && value.get(3).equals("0"))
				xDiagram = new XLayer();
			else
			{
				if (xmapname == null || xmapname.equals("")) {
					JOptionPane.showMessageDialog(null, MsgHandler.getString("54", "The diagram is not given a name."), MsgHandler.getString("51", "Error information"), JOptionPane.ERROR_MESSAGE);
					return false;
				} else
					xDiagram = new XDiagram(xmapname);
				
				xMapTag.addPropertyItem("Id", xmapname);
			}
			
			configureNewXDiagram(xDiagram, value);
			
			// dock is the inverse of the hidden-dock flag, matching mapToUIModel_XDiagram and
			// commonInitial.
			xMapTag.addAttributeItem("dock", !xDiagram.isHiddenDock());
			xMapTag.addAttributeItem("drag", xDiagram.isDrag());
			xMapTag.addAttributeItem("select", xDiagram.isSelect());
			xMapTag.addAttributeItem("strict", xDiagram.isStrict());
			
			if (xDiagram != null)
				xMapTag.setUserObject(xDiagram);
			
			// The new root is shown expanded and selected, as in openTree; unlike openTree, the
			// document starts out modified.
			bInUndoOperation = true;
			DisplayHierarchyView(xMapTag, true);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) theHierarchyTree.getModel().getRoot();
			theHierarchyTree.ChangeSelection(root);
			bInUndoOperation = false;
			
			setModified(true);
			
		} catch (XException e) {
			Tracer.getInst().TRACE(Tracer.ERROR, MessageFormat.format(MsgHandler.getString("55", "ERROR occured while creating file : {0}"), e.getMessage()));
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Applies the options entered in the new diagram dialog to the diagram.
	 */
	private void configureNewXDiagram(XDiagram xdiagram, Vector<String> value) {
		if(xdiagram == null )
			return;
		
		// value[1], the solution text, also becomes the diagram name. For [4] to [7], any value
		// other than "1", including null, means false.
		xdiagram.setDiagramName(value.get(1)); //diagram name
		
		//value(4) "1" --> drag is true
		if(value.get(4)!=null && value.get(4).equals("1"))
			xdiagram.setDrag(true);
		else
			xdiagram.setDrag(false);
		
		//value(5) "1" --> select is true
		if(value.get(5)!=null && value.get(5).equals("1"))
			xdiagram.setSelect(true);
		else
			xdiagram.setSelect(false);
		
		//value(6) "1" --> strict is true
		if(value.get(6)!=null && value.get(6).equals("1"))
			xdiagram.setStrict(true);
		else
			xdiagram.setStrict(false);
			
		//value(7) "1" --> hiddendock is true
		if(value.get(7)!=null && value.get(7).equals("1"))
			xdiagram.setHiddenDock(true);
		else
			xdiagram.setHiddenDock(false);
		
	}

	/**
	 * Verifies first and asks whether to save anyway when verification throws. Then it remaps the
	 * diagram from the tags and writes it as UTF-8 XML. Returns true on success.
	 */
	public boolean saveTree(final String filename) {
		
		try
        {
            // throwException true with ignoreWarnings true: the first error stops verification,
            // and warnings are not reported.
            processVerification(null, null, true, true);
        } catch(XException e)
        {
            int q = JOptionPane.showConfirmDialog(this, 
            		MessageFormat.format(MsgHandler.getString("56", "Verify error: {0}. Continue saving?"), new Object[] {
                e.getMessage()
            }), MsgHandler.getString("33", "Confirmation"), JOptionPane.YES_NO_OPTION);
            // Only an explicit No cancels. Yes, or closing the dialog (CLOSED_OPTION), goes on to
            // save.
            if(JOptionPane.NO_OPTION == q)
                return false;
        }
	
		// The modified flag is cleared only after the file is written. Write failures below are
		// traced and shown, and the method returns false.
		File out = new File(filename);
		// The remap and the write share one try, so a mapping XException is reported as a save
		// error just like an I/O failure.
		try {	
			// The diagram is rebuilt from the current tag tree on every save.
			xdiagram = mapFromUIModel_XDiagram(xMapTag);

			if (null != xdiagram) {
				Document xmldoc = IE
						.exportXDiagram(xdiagram);
				// try-with-resources closes the writer and stream even when writing fails; "UTF8"
				// is Java's alias for the UTF-8 charset.
				try (FileOutputStream fos = new FileOutputStream(out);
						OutputStreamWriter owriter = new OutputStreamWriter(fos, "UTF8")) {
					XMLHelper.write(xmldoc, owriter, false);
					owriter.flush();
				}
			}
			setModified(false);
			return true;
		} catch (FileNotFoundException e) {
			Tracer.getInst().TRACE(Tracer.ERROR,
					MessageFormat.format(MsgHandler.getString("57", "ERROR occured while saving file : {0}"), e.getMessage()));
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Tracer.getInst().TRACE(Tracer.ERROR,
					MessageFormat.format(MsgHandler.getString("57", "ERROR occured while saving file : {0}"), e.getMessage()));
			e.printStackTrace();
		} catch (IOException e) {
			Tracer.getInst().TRACE(Tracer.ERROR,
					MessageFormat.format(MsgHandler.getString("57", "ERROR occured while saving file : {0}"), e.getMessage()));
			e.printStackTrace();
		} catch (XException e) {
			Tracer.getInst().TRACE(Tracer.ERROR,
					MessageFormat.format(MsgHandler.getString("57", "ERROR occured while saving file : {0}"), e.getMessage()));
			e.printStackTrace();
		}
		
		JOptionPane.showMessageDialog(this, MessageFormat.format(MsgHandler.getString("57", "ERROR occured while saving file : {0}"), filename),
				MsgHandler.getString("11", "Error"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

    /**
     * Builds a Group tag: the name becomes the tag text, then one property or child per non-empty
     * field, in a fixed order, with the XGroup as user object.
     */
    public TagInfo mapToUIModel_XGroup(XGroup xgroup) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Group", null);
    	model.setUserObject(xgroup);
    	if ((xgroup.getName() != null) && !"".equals(xgroup.getName())) {
    		model.setText(xgroup.getName());
		}

    	if ((xgroup.getId() != null) && !"".equals(xgroup.getId())) {
    		model.addPropertyItem("Id", xgroup.getId());
		}

    	if (xgroup.getCondition() != null) {
        	XCondition cond = xgroup.getCondition();
        	// addPropertyItem returns the new property, so the role attribute ends up on the
        	// Condition tag itself.
        	model.addPropertyItem("Condition", cond.getCondition()).
        		addAttributeItem("role", cond.getRole());
		}

    	if ((xgroup.getClassName() != null) && !"".equals(xgroup.getClassName())) {
    		model.addPropertyItem("Class-Name", xgroup.getClassName());
		}

    	if (xgroup.getFindBys() != null) {
    		XFindBy[] xfindbys = xgroup.getFindBys();
			for (XFindBy xfindby : xfindbys) {
				model.addNodeItem(mapToUIModel_XFindBy(xfindby));
			}
		}

        if (xgroup.hasTypeReferences()) {
			String[] typeReferenceNames = xgroup.getTypeReferenceNames();
			for (String s: typeReferenceNames)
			{
				model.addNodeItem(mapToUIModel_XTypeReference(s, xgroup.getTypeReferenceCondition(s), "Group-Type-Reference"));
			}
        }

        // A Text tag is made when the text is non-empty, or when it is empty but a color exists;
        // in the second case it has empty text plus the color attribute.
        if ((((xgroup.getText() == null) || "".equals(xgroup.getText())) && ((xgroup.getTextColor() != null) && !"".equals(xgroup.getTextColor()))) || ((xgroup.getText() != null) && !"".equals(xgroup.getText()))) {
			TagInfo propItem = model.addPropertyItem("Text", (xgroup.getText() == null ? "" : xgroup.getText()));
			if ((xgroup.getTextColor() != null) && !"".equals(xgroup.getTextColor())) {
				propItem.addAttributeItem("color", xgroup.getTextColor());
			}
		}

    	if ((xgroup.getBackgroundColor() != null) && !"".equals(xgroup.getBackgroundColor())) {
    		model.addPropertyItem("Background", xgroup.getBackgroundColor());
		}
    	if ((xgroup.getCollapsedColor() != null) && !"".equals(xgroup.getCollapsedColor())) {
    		model.addPropertyItem("Collapsed-Background", xgroup.getCollapsedColor());
		}
    	if ((xgroup.getFrontImage() != null) && !"".equals(xgroup.getFrontImage())) {
    		model.addPropertyItem("Front-Image", xgroup.getFrontImage());
		}
    	if ((xgroup.getImage() != null) && !"".equals(xgroup.getImage())) {
    		model.addPropertyItem("Image", xgroup.getImage());
		}
    	if ((xgroup.getCollapsedReference() != null) && !"".equals(xgroup.getCollapsedReference())) {
    		model.addPropertyItem("Collapsed", xgroup.getCollapsedReference());
		}
    	// Node references become one Node-References wrapper with a Node-Reference child for each
    	// ID.
    	String[] nodeReferences = xgroup.getXNodeReferences();
    	if ((nodeReferences != null) && (nodeReferences.length > 0)) {
    		TagInfo nodeReferencesItem = TagInfo.createEmptyItem("Node-References", null);
    		model.addNodeItem(nodeReferencesItem);
    		for (String nodeReference : nodeReferences) {
    			TagInfo nodeReferenceItem = TagInfo.createEmptyItem("Node-Reference", null);
    			nodeReferenceItem.setText(nodeReference);
    			nodeReferencesItem.addNodeItem(nodeReferenceItem);
			}
		}
    	if ((xgroup.getOnCollapseEvent() != null) && !"".equals(xgroup.getOnCollapseEvent())) {
    		model.addPropertyItem("On-Collapse", xgroup.getOnCollapseEvent());
		}
    	if ((xgroup.getOnExpandEvent() != null) && !"".equals(xgroup.getOnExpandEvent())) {
    		model.addPropertyItem("On-Expand", xgroup.getOnExpandEvent());
		}

    	return model;
    }

    /**
     * Builds a Background-Image tag. Id, Image, X and Y are separate properties, and find-bys are
     * children.
     */
    public TagInfo mapToUIModel_XBackgroundImage(XBackgroundImage xbgimg) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Background-Image", null);
    	model.setUserObject(xbgimg);
    	if ((xbgimg.getName() != null) && !"".equals(xbgimg.getName())) {
    		model.setText(xbgimg.getName());
		}

    	if ((xbgimg.getId() != null) && !"".equals(xbgimg.getId())) {
    		model.addPropertyItem("Id", xbgimg.getId());
		}

    	if (xbgimg.getCondition() != null) {
        	XCondition cond = xbgimg.getCondition();
        	model.addPropertyItem("Condition", cond.getCondition()).
        		addAttributeItem("role", cond.getRole());
		}

    	if ((xbgimg.getClassName() != null) && !"".equals(xbgimg.getClassName())) {
    		model.addPropertyItem("Class-Name", xbgimg.getClassName());
		}

    	if (xbgimg.getFindBys() != null) {
    		XFindBy[] xfindbys = xbgimg.getFindBys();
			for (XFindBy xfindby : xfindbys) {
				model.addNodeItem(mapToUIModel_XFindBy(xfindby));
			}
		}

    	if ((xbgimg.getImage() != null) && !"".equals(xbgimg.getImage())) {
    		model.addPropertyItem("Image", xbgimg.getImage());
		}

    	if ((xbgimg.getXReference() != null) && !"".equals(xbgimg.getXReference())) {
    		model.addPropertyItem("X", xbgimg.getXReference());
		}

    	if ((xbgimg.getYReference() != null) && !"".equals(xbgimg.getYReference())) {
    		model.addPropertyItem("Y", xbgimg.getYReference());
		}

    	return model;
    }

    /**
     * Builds a Background-Text tag. The text color is an attribute of the Text property, and the
     * font and position are their own properties.
     */
    public TagInfo mapToUIModel_XBackgroundText(XBackgroundText xbgtext) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Background-Text", null);
    	model.setUserObject(xbgtext);
    	if ((xbgtext.getName() != null) && !"".equals(xbgtext.getName())) {
    		model.setText(xbgtext.getName());
		}

    	if ((xbgtext.getId() != null) && !"".equals(xbgtext.getId())) {
    		model.addPropertyItem("Id", xbgtext.getId());
		}

    	if (xbgtext.getCondition() != null) {
        	XCondition cond = xbgtext.getCondition();
        	model.addPropertyItem("Condition", cond.getCondition()).
        		addAttributeItem("role", cond.getRole());
		}

    	if ((xbgtext.getClassName() != null) && !"".equals(xbgtext.getClassName())) {
    		model.addPropertyItem("Class-Name", xbgtext.getClassName());
		}

    	if (xbgtext.getFindBys() != null) {
    		XFindBy[] xfindbys = xbgtext.getFindBys();
			for (XFindBy xfindby : xfindbys) {
				model.addNodeItem(mapToUIModel_XFindBy(xfindby));
			}
		}

        if ((((xbgtext.getText() == null) || "".equals(xbgtext.getText())) && ((xbgtext.getColor() != null) && !"".equals(xbgtext.getColor()))) || ((xbgtext.getText() != null) && !"".equals(xbgtext.getText()))) {
			TagInfo propItem = model.addPropertyItem("Text", (xbgtext.getText() == null ? "" : xbgtext.getText()));
			if ((xbgtext.getColor() != null) && !"".equals(xbgtext.getColor())) {
				propItem.addAttributeItem("color", xbgtext.getColor());
			}
		}

    	if ((xbgtext.getFont() != null) && !"".equals(xbgtext.getFont())) {
    		model.addPropertyItem("Font", xbgtext.getFont());
		}

    	if ((xbgtext.getXReference() != null) && !"".equals(xbgtext.getXReference())) {
    		model.addPropertyItem("X", xbgtext.getXReference());
		}

    	if ((xbgtext.getYReference() != null) && !"".equals(xbgtext.getYReference())) {
    		model.addPropertyItem("Y", xbgtext.getYReference());
		}

    	return model;
    }

    /**
     * Builds a Connection tag with properties, find-by and type-reference children, Attributes and
     * Operations wrappers, and a select attribute.
     */
    public TagInfo mapToUIModel_XConnection(XConnection xconn) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Connection", null);
    	model.setUserObject(xconn);

    	if ((xconn.getName() != null) && !"".equals(xconn.getName())) {
    		model.setText(xconn.getName());
		}

    	if ((xconn.getId() != null) && !"".equals(xconn.getId())) {
    		model.addPropertyItem("Id", xconn.getId());
		}

    	if (xconn.getCondition() != null) {
        	XCondition cond = xconn.getCondition();
        	model.addPropertyItem("Condition", cond.getCondition()).
        		addAttributeItem("role", cond.getRole());
		}

    	if ((xconn.getClassName() != null) && !"".equals(xconn.getClassName())) {
    		model.addPropertyItem("Class-Name", xconn.getClassName());
		}

		XFindBy[] xfindbys = xconn.getFindBys();
    	if (xfindbys != null) {
			for (XFindBy xfindby : xfindbys) {
				model.addNodeItem(mapToUIModel_XFindBy(xfindby));
			}
		}

        if (xconn.hasTypeReferences()) {
			String[] typeReferenceNames = xconn.getTypeReferenceNames();
			for (String s: typeReferenceNames)
			{
				model.addNodeItem(mapToUIModel_XTypeReference(s, xconn.getTypeReferenceCondition(s), "Connection-Type-Reference"));
			}
        }

    	if ((xconn.getText() != null) && !"".equals(xconn.getText())) {
    		model.addPropertyItem("Text", xconn.getText());
		}

    	if ((xconn.getColor() != null) && !"".equals(xconn.getColor())) {
    		model.addPropertyItem("Color", xconn.getColor());
		}

    	if ((xconn.getWidthReference() != null) && !"".equals(xconn.getWidthReference())) {
    		model.addPropertyItem("Width", xconn.getWidthReference());
		}

    	if ((xconn.getImage() != null) && !"".equals(xconn.getImage())) {
    		model.addPropertyItem("Image", xconn.getImage());
		}

    	if ((xconn.getDashReference() != null) && !"".equals(xconn.getDashReference())) {
    		model.addPropertyItem("Dash", xconn.getDashReference());
		}

    	if (!"".equals(xconn.getLineTypeReference())) {
    		model.addPropertyItem("Line-Type", xconn.getLineTypeReference());
		}

    	if ((xconn.getTooltip() != null) && !"".equals(xconn.getTooltip())) {
    		model.addPropertyItem("Tooltip", xconn.getTooltip());
		}

	    // The arrow styles are attributes of the Origin-Id and Destination-Id properties, which
	    // addConnection reads back from there.
	    if ((xconn.getOriginReference() != null) && !"".equals(xconn.getOriginReference())) {
    		model.addPropertyItem("Origin-Id", xconn.getOriginReference()).
    			addAttributeItem("arrow", xconn.getOriginArrowReference());
		}

	    if ((xconn.getDestinationReference() != null) && !"".equals(xconn.getDestinationReference())) {
    		model.addPropertyItem("Destination-Id", xconn.getDestinationReference()).
    			addAttributeItem("arrow", xconn.getDestinationArrowReference());
		}

	    // The Attributes and Operations wrappers are added only when the arrays are non-empty.
	    XAttribute[] xattrs = xconn.getAttributes();
		if ((xattrs != null) && (xattrs.length != 0)) {
			model.addNodeItem(mapToUIModel_XAttrs(xattrs));
		}

	    XOperation[] xopers = xconn.getOperations();
		if ((xopers != null) && (xopers.length != 0)) {
			model.addNodeItem(mapToUIModel_XOperations(xopers));
		}

    	if ((xconn.getOnSelectEvent() != null) && !"".equals(xconn.getOnSelectEvent())) {
    		model.addPropertyItem("On-Select", xconn.getOnSelectEvent());
		}

    	if ((xconn.getOnUnselectEvent() != null) && !"".equals(xconn.getOnUnselectEvent())) {
    		model.addPropertyItem("On-Unselect", xconn.getOnUnselectEvent());
		}

    	// select is stored as an attribute of the Connection tag, not as a property.
    	if ((xconn.getSelectReference() != null) && !"".equals(xconn.getSelectReference())) {
    		model.addAttributeItem("select", xconn.getSelectReference());
		}

    	return model;
    }

    /**
     * Builds an Embedded-Diagram tag. Collapsed, X and Y are always written; the other fields only
     * when non-empty.
     */
    public TagInfo mapToUIModel_XEmbeddedDiagram(XEmbeddedDiagram xemd) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Embedded-Diagram", null);
    	model.setUserObject(xemd);

    	if ((xemd.getId() != null) && !"".equals(xemd.getId())) {
    		model.addPropertyItem("Id", xemd.getId());
		}

    	if ((xemd.getBackgroundColor() != null) && !"".equals(xemd.getBackgroundColor())) {
    		model.addPropertyItem("Background", xemd.getBackgroundColor());
		}
    	if ((xemd.getCollapsedColor() != null) && !"".equals(xemd.getCollapsedColor())) {
    		model.addPropertyItem("Collapsed-Background", xemd.getCollapsedColor());
		}
    	if ((xemd.getFrontImage() != null) && !"".equals(xemd.getFrontImage())) {
    		model.addPropertyItem("Front-Image", xemd.getFrontImage());
		}
    	if ((xemd.getImage() != null) && !"".equals(xemd.getImage())) {
    		model.addPropertyItem("Image", xemd.getImage());
		}

    	model.addPropertyItem("Collapsed", xemd.isCollapsed());
    	model.addPropertyItem("X", xemd.getXReference());
    	model.addPropertyItem("Y", xemd.getYReference());

    	if ((xemd.getSolution() != null) && !"".equals(xemd.getSolution())) {
    		model.addAttributeItem("Solution", xemd.getSolution());
		}

    	if ((xemd.getDiagramName() != null) && !"".equals(xemd.getDiagramName())) {
    		model.addAttributeItem("name", xemd.getDiagramName());
		}

    	return model;
    }

    /**
     * Builds a Group-Type tag. Its name is an attribute, which verifyUIModel requires to be
     * non-blank.
     */
    public TagInfo mapToUIModel_XGroupType(XGroupType xgrptype) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Group-Type", null);
    	model.setUserObject(xgrptype);

        if ((((xgrptype.getText() == null) || "".equals(xgrptype.getText())) && ((xgrptype.getTextColor() != null) && !"".equals(xgrptype.getTextColor()))) || ((xgrptype.getText() != null) && !"".equals(xgrptype.getText()))) {
			TagInfo propItem = model.addPropertyItem("Text", (xgrptype.getText() == null ? "" : xgrptype.getText()));
			if ((xgrptype.getTextColor() != null) && !"".equals(xgrptype.getTextColor())) {
				propItem.addAttributeItem("color", xgrptype.getTextColor());
			}
		}

    	if ((xgrptype.getBackgroundColor() != null) && !"".equals(xgrptype.getBackgroundColor())) {
    		model.addPropertyItem("Background", xgrptype.getBackgroundColor());
		}
    	if ((xgrptype.getCollapsedBackgroundColor() != null) && !"".equals(xgrptype.getCollapsedBackgroundColor())) {
    		model.addPropertyItem("Collapsed-Background", xgrptype.getCollapsedBackgroundColor());
		}
    	if ((xgrptype.getFrontImage() != null) && !"".equals(xgrptype.getFrontImage())) {
    		model.addPropertyItem("Front-Image", xgrptype.getFrontImage());
		}
    	if ((xgrptype.getImage() != null) && !"".equals(xgrptype.getImage())) {
    		model.addPropertyItem("Image", xgrptype.getImage());
		}
    	if ((xgrptype.getCollapsed() != null) && !"".equals(xgrptype.getCollapsed())) {
    		model.addPropertyItem("Collapsed", xgrptype.getCollapsed());
		}

    	if ((xgrptype.getName() != null) && !"".equals(xgrptype.getName())) {
    		model.addAttributeItem("name", xgrptype.getName());
		}

    	return model;
    }

    /**
     * Builds a Connection-Type tag whose name is stored as the name attribute.
     */
    public TagInfo mapToUIModel_XConnectionType(XConnectionType xconntype) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Connection-Type", null);
    	model.setUserObject(xconntype);

    	if ((xconntype.getText() != null) && !"".equals(xconntype.getText())) {
    		model.addPropertyItem("Text", xconntype.getText());
		}

    	if ((xconntype.getColor() != null) && !"".equals(xconntype.getColor())) {
    		model.addPropertyItem("Color", xconntype.getColor());
		}

    	if ((xconntype.getWidth() != null) && !"".equals(xconntype.getWidth())) {
    		model.addPropertyItem("Width", xconntype.getWidth());
		}

    	if ((xconntype.getImage() != null) && !"".equals(xconntype.getImage())) {
    		model.addPropertyItem("Image", xconntype.getImage());
		}

    	if ((xconntype.getDash() != null) && !"".equals(xconntype.getDash())) {
    		model.addPropertyItem("Dash", xconntype.getDash());
		}

    	if ((xconntype.getTooltip() != null) && !"".equals(xconntype.getTooltip())) {
    		model.addPropertyItem("Tooltip", xconntype.getTooltip());
		}

    	if ((xconntype.getName() != null) && !"".equals(xconntype.getName())) {
    		model.addAttributeItem("name", xconntype.getName());
		}

    	return model;
    }

    /**
     * Builds a Port-Type tag. The text color goes on the Text property, as for nodes.
     */
    public TagInfo mapToUIModel_XPortType(XPortType xporttype) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Port-Type", null);
    	model.setUserObject(xporttype);

        if ((((xporttype.getText() == null) || "".equals(xporttype.getText())) && ((xporttype.getTextColor() != null) && !"".equals(xporttype.getTextColor()))) || ((xporttype.getText() != null) && !"".equals(xporttype.getText()))) {
			TagInfo propItem = model.addPropertyItem("Text", (xporttype.getText() == null ? "" : xporttype.getText()));
			if ((xporttype.getTextColor() != null) && !"".equals(xporttype.getTextColor())) {
				propItem.addAttributeItem("color", xporttype.getTextColor());
			}
		}

    	if ((xporttype.getBackgroundColor() != null) && !"".equals(xporttype.getBackgroundColor())) {
    		model.addPropertyItem("Background", xporttype.getBackgroundColor());
		}
    	if ((xporttype.getBorderColor() != null) && !"".equals(xporttype.getBorderColor())) {
    		model.addPropertyItem("Border-Color", xporttype.getBorderColor());
		}
    	if ((xporttype.getHidden() != null) && !"".equals(xporttype.getHidden())) {
    		model.addPropertyItem("Hidden", xporttype.getHidden());
		}
    	if ((xporttype.getTooltip() != null) && !"".equals(xporttype.getTooltip())) {
    		model.addPropertyItem("Tooltip", xporttype.getTooltip());
		}

    	if ((xporttype.getName() != null) && !"".equals(xporttype.getName())) {
    		model.addAttributeItem("name", xporttype.getName());
		}

    	return model;
    }

    /**
     * Builds a Node-Type tag with a name attribute and one property per non-empty styling or
     * layout field.
     */
    public TagInfo mapToUIModel_XNodeType(XNodeType xnodetype) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Node-Type", null);
    	model.setUserObject(xnodetype);

        if ((((xnodetype.getText() == null) || "".equals(xnodetype.getText())) && ((xnodetype.getTextColor() != null) && !"".equals(xnodetype.getTextColor()))) || ((xnodetype.getText() != null) && !"".equals(xnodetype.getText()))) {
			TagInfo propItem = model.addPropertyItem("Text", (xnodetype.getText() == null ? "" : xnodetype.getText()));
			if ((xnodetype.getTextColor() != null) && !"".equals(xnodetype.getTextColor())) {
				propItem.addAttributeItem("color", xnodetype.getTextColor());
			}
		}

    	if ((xnodetype.getImage() != null) && !"".equals(xnodetype.getImage())) {
    		model.addPropertyItem("Image", xnodetype.getImage());
		}
    	if ((xnodetype.getBackgroundColor() != null) && !"".equals(xnodetype.getBackgroundColor())) {
    		model.addPropertyItem("Background", xnodetype.getBackgroundColor());
		}
    	if ((xnodetype.getBorderColor() != null) && !"".equals(xnodetype.getBorderColor())) {
    		model.addPropertyItem("Border-Color", xnodetype.getBorderColor());
		}
    	if ((xnodetype.getBorderWidth() != null) && !"".equals(xnodetype.getBorderWidth())) {
    		model.addPropertyItem("Border-Width", xnodetype.getBorderWidth());
		}
    	if ((xnodetype.getCenterPorts() != null) && !"".equals(xnodetype.getCenterPorts())) {
    		model.addPropertyItem("Center-Ports", xnodetype.getCenterPorts());
		}
    	if ((xnodetype.getLevel() != null) && !"".equals(xnodetype.getLevel())) {
    		model.addPropertyItem("Sorting-Level", xnodetype.getLevel());
		}
    	if ((xnodetype.getTooltip() != null) && !"".equals(xnodetype.getTooltip())) {
    		model.addPropertyItem("Tooltip", xnodetype.getTooltip());
		}
    	if ((xnodetype.getX() != null) && !"".equals(xnodetype.getX())) {
    		model.addPropertyItem("X", xnodetype.getX());
		}
    	if ((xnodetype.getY() != null) && !"".equals(xnodetype.getY())) {
    		model.addPropertyItem("Y", xnodetype.getY());
		}
    	if ((xnodetype.getWidth() != null) && !"".equals(xnodetype.getWidth())) {
    		model.addPropertyItem("Width", xnodetype.getWidth());
		}
    	if ((xnodetype.getHeight() != null) && !"".equals(xnodetype.getHeight())) {
    		model.addPropertyItem("Height", xnodetype.getHeight());
		}

    	// Only null is checked here, so an empty name is still written as an attribute.
    	if (xnodetype.getName() != null) {
    		model.addAttributeItem("name", xnodetype.getName());
		}

    	return model;
    }

    /**
     * Builds a Node tag. Its text is the node name, which BranchTreeNodeRender uses as the
     * hierarchy label.
     */
    public TagInfo mapToUIModel_XNode(XNode node) throws XException {
	TagInfo treeNode = TagInfo.createEmptyItem("Node", null);
	treeNode.setUserObject(node);
	if (node.getName() != null && !"".equals(node.getName())) {
	    treeNode.setText(node.getName());
	}
	if (node.getId() != null && !"".equals(node.getId())) {
	    treeNode.addPropertyItem("Id", node.getId());
	}
	if (node.getCondition() != null) {
	    // Condition: special case with sub-tag inside the property
	    XCondition cond = node.getCondition();
	    treeNode.addPropertyItem("Condition", cond.getCondition())
	    .addAttributeItem("role", cond.getRole());
	}
	if (node.getClassName() != null && !"".equals(node.getClassName())) {
	    treeNode.addPropertyItem("Class-Name", node.getClassName());
	}

	if (node.getFindBys() != null) {
	    for (XFindBy fb : node.getFindBys()) {
		treeNode.addNodeItem(mapToUIModel_XFindBy(fb));
	    }
	}
	if (node.hasTypeReferences()){
	    for (String refName : node.getTypeReferenceNames()) {
		final XCondition tCon = node.getTypeReferenceCondition(refName);
		treeNode.addNodeItem(mapToUIModel_XTypeReference(refName, tCon, "Node-Type-Reference"));
	    }
	}

	// Text and Text-Color - both must be in one tag so adding special case processing here
	if ( (node.getText() == null || "".equals(node.getText())) && node.getTextColor() != null && !"".equals(node.getTextColor())
		|| (node.getText() != null && !"".equals(node.getText())) ){
	    // add empty node if Text-Color is non-null
	    final TagInfo textTag = treeNode.addPropertyItem("Text", node.getText()==null ? "" : node.getText());
	    if (node.getTextColor() != null && !"".equals(node.getTextColor())) {
		textTag.addAttributeItem("color", node.getTextColor());
	    }
	}

	if (node.getImage() != null && !"".equals(node.getImage())) {
	    treeNode.addPropertyItem("Image", node.getImage());
	}
	if (node.getBackgroundColor() != null && !"".equals(node.getBackgroundColor())) {
	    treeNode.addPropertyItem("Background", node.getBackgroundColor());
	}
	if (node.getBorderColor() != null && !"".equals(node.getBorderColor())) {
	    treeNode.addPropertyItem("Border-Color", node.getBorderColor());
	}
	if (node.getBorderWidthReference() != null && !"".equals(node.getBorderWidthReference())) {
	    treeNode.addPropertyItem("Border-Width", node.getBorderWidthReference());
	}
	if (node.getCenterPortsReference() != null && !"".equals(node.getCenterPortsReference())) {
	    treeNode.addPropertyItem("Center-Ports", node.getCenterPortsReference());
	}
	if (node.getLevelReference() != null && !"".equals(node.getLevelReference())) {
	    treeNode.addPropertyItem("Sorting-Level", node.getLevelReference());
	}
	if (node.getTooltip() != null && !"".equals(node.getTooltip())) {
	    treeNode.addPropertyItem("Tooltip", node.getTooltip());
	}
	if (node.getXReference() != null && !"".equals(node.getXReference())) {
	    treeNode.addPropertyItem("X", node.getXReference());
	}
	if (node.getYReference() != null && !"".equals(node.getYReference())) {
	    treeNode.addPropertyItem("Y", node.getYReference());
	}
	if (node.getWidthReference() != null && !"".equals(node.getWidthReference())) {
	    treeNode.addPropertyItem("Width", node.getWidthReference());
	}
	if (node.getHeightReference() != null && !"".equals(node.getHeightReference())) {
	    treeNode.addPropertyItem("Height", node.getHeightReference());
	}

	// Layer attributes and plain attributes get separate wrappers, Layer-Attributes and
	// Attributes.
	final XAttribute[] layerAttrs = node.getLayerAttributes();
	if (layerAttrs != null && layerAttrs.length != 0) {
	    final TagInfo layerAttrsTi = mapToUIModel_XLayerAttr(layerAttrs);
	    treeNode.addNodeItem(layerAttrsTi);
	}
	final XAttribute[] attrs = node.getAttributes();
	if (attrs != null && attrs.length != 0)	{
	    final TagInfo attrTi = mapToUIModel_XAttrs(attrs);
	    treeNode.addNodeItem(attrTi);
	}
	final XOperation[] ops = node.getOperations();
	if (ops != null && ops.length>0 ) {
	    final TagInfo opsTi = mapToUIModel_XOperations(ops);
	    treeNode.addNodeItem(opsTi);
	}
	if (node.getOnSelectEvent() != null && !"".equals(node.getOnSelectEvent())) {
	    treeNode.addPropertyItem("On-Select", node.getOnSelectEvent());
	}
	if (node.getOnUnselectEvent() != null && !"".equals(node.getOnUnselectEvent())) {
	    treeNode.addPropertyItem("On-Unselect", node.getOnUnselectEvent());
	}
	final XPort[] prts = node.getXports();
	if (prts != null && prts.length > 0) {
	    final TagInfo prtsTi = mapToUIModel_XPorts(prts);
	    treeNode.addNodeItem(prtsTi);
	}

	// drag and select are written whenever they are non-null, even if empty.
	if (node.getDragReference() != null) {
	    treeNode.addAttributeItem("drag", node.getDragReference());
	}
	if (node.getSelectReference() != null) {
	    treeNode.addAttributeItem("select", node.getSelectReference());
	}

	return treeNode;
    }

    /**
     * Shared by Node-, Port-, Connection- and Group-Type-Reference tags; treeTag supplies the tag
     * name.
     */
    public TagInfo mapToUIModel_XTypeReference(String refName, XCondition tCon, String treeTag) throws XException {
	final TagInfo treeNode =  TagInfo.createEmptyItem(treeTag, null);
	if (tCon != null){
	    treeNode.addPropertyItem("Condition", tCon.getCondition())
	    .addAttributeItem("role", tCon.getRole());
	}
	if (refName != null && !"".equals(refName)) {
	    treeNode.addAttributeItem("Name", refName);
	}
	return treeNode;
    }
    /**
     * Builds a Find-By tag. Here the role is added only when non-empty, unlike the other Condition
     * mappings, which always add it.
     */
    public TagInfo mapToUIModel_XFindBy(XFindBy fb) throws XException {
	final TagInfo treeNode =  TagInfo.createEmptyItem("Find-By", null);
	if (fb.getCondition() != null) {
	    final XCondition cond = fb.getCondition();
	    final TagInfo condTag = treeNode.addPropertyItem("Condition", cond.getCondition());
	    if (cond.getRole() != null && !"".equals(cond.getRole())) {
		condTag.addAttributeItem("role", cond.getRole());
	    }
	}
	if (fb.getMethod() != null && !"".equals(fb.getMethod())) {
	    treeNode.addPropertyItem("Method", fb.getMethod());
	}

	// Each key becomes a Key property, with its class name as a type attribute when set.
	if (fb.getKeys() != null) {
	    for (XFindByKey key : fb.getKeys()) {
		final TagInfo keyTag = treeNode.addPropertyItem("Key", key.getKey());
		if (key.getKeyClassName() != null && !"".equals(key.getKeyClassName())) {
		    keyTag.addAttributeItem("type", key.getKeyClassName());
		}
	    }
	}

	return treeNode;
    }

    /**
     * Wraps layer attributes in Layer-Attributes, each an Attribute tag shaped like those from
     * mapToUIModel_XAttr.
     */
    public TagInfo mapToUIModel_XLayerAttr(XAttribute[] layerAttrs) throws XException {
	final TagInfo layerAttrsTi = TagInfo.createEmptyItem("Layer-Attributes", null);
	for (XAttribute attr : layerAttrs) {
	    final TagInfo attrTi = mapToUIModel_XAttr(attr);
	    layerAttrsTi.addNodeItem(attrTi);
	}
	return layerAttrsTi;
    }

    /**
     * Wraps each port's tag in a Ports tag, in array order.
     */
    public TagInfo mapToUIModel_XPorts(XPort[] prts) throws XException {
	final TagInfo prtsTi = TagInfo.createEmptyItem("Ports", null);
	for(XPort prt : prts) {
	    final TagInfo prtTi = mapToUIModel_XPort(prt);
	    prtsTi.addNodeItem(prtTi);
	}
	return prtsTi;
    }

    /**
     * Each Attribute has the name as its text and a Value property.
     */
    public TagInfo mapToUIModel_XAttrs(XAttribute[] attrs) throws XException {
	final TagInfo attrsTi = TagInfo.createEmptyItem("Attributes", null);
	for (XAttribute attr : attrs) {
	    final TagInfo attrTi = mapToUIModel_XAttr(attr);
	    attrsTi.addNodeItem(attrTi);
	}
	return attrsTi;
    }

    /**
     * A null array is allowed and gives an empty wrapper.
     */
    public TagInfo mapToUIModel_XDockOperations(XDockOperation[] dops) throws XException {
	final TagInfo dockOpsTi = TagInfo.createEmptyItem("Dock-Operations", null);
	if (dops != null) {
	    for (XDockOperation op : dops) {
		final TagInfo dopTi = mapToUIModel_XDockOperation(op);
		dockOpsTi.addNodeItem(dopTi);
	    }
	}
	return dockOpsTi;
    }

    /**
     * Wraps each operation's tag in an Operations tag.
     */
    public TagInfo mapToUIModel_XOperations(XOperation[] ops) throws XException {
	final TagInfo opsTi = TagInfo.createEmptyItem("Operations", null);
	for (XOperation op : ops) {
	    final TagInfo opTi = mapToUIModel_XOperation(op);
	    opsTi.addNodeItem(opTi);
	}
	return opsTi;
    }
    /**
     * toggle and toggled are always written, so a saved and reloaded tag keeps explicit false
     * values.
     */
    public TagInfo mapToUIModel_XDockOperation(XDockOperation dop) throws XException {
	final TagInfo treeNode =  TagInfo.createEmptyItem("Dock-Operation", null);
	if (dop.getImage() != null && !"".equals(dop.getImage())) {
	    treeNode.addPropertyItem("Image", dop.getImage());
	}
	if (dop.getCondition() != null) {
	    final XCondition cond = dop.getCondition();
	    treeNode.addPropertyItem("Condition", cond.getCondition())
	    .addAttributeItem("role", cond.getRole());
	}
	if (dop.getType() != null && !"".equals(dop.getType())) {
	    treeNode.addPropertyItem("Operation-Type", dop.getType());
	}
	if (dop.getAction() != null && !"".equals(dop.getAction())) {
	    treeNode.addPropertyItem("Action", dop.getAction());
	}
	if (dop.getAlt() != null && !"".equals(dop.getAlt())) {
	    treeNode.addAttributeItem("alt", dop.getAlt());
	}
	treeNode.addAttributeItem("toggle", dop.isToggle());
	treeNode.addAttributeItem("toggled", dop.isToggled());

	return treeNode;
    }

    public TagInfo mapToUIModel_XOperation(XOperation op) throws XException {
	final TagInfo treeNode =  TagInfo.createEmptyItem("Operation", null);
	if (op.getName() != null && !"".equals(op.getName())) {
	    treeNode.setText(op.getName());
	}
	if (op.getCondition() != null) {
	    final XCondition cond = op.getCondition();
	    treeNode.addPropertyItem("Condition", cond.getCondition())
	    .addAttributeItem("role", cond.getRole());
	}
	if (op.getType() != null && !"".equals(op.getType())) {
	    treeNode.addPropertyItem("Operation-Type", op.getType());
	}
	// Action is written whenever non-null, even if empty; verifyOperation then rejects it as
	// empty.
	if (op.getAction() != null) {
	    treeNode.addPropertyItem("Action", op.getAction());
	}

	return treeNode;
    }

    /**
     * Builds a Port tag, using the same pattern as nodes: text, Id, condition, references, Text
     * with color, styling, attributes, operations, events, select.
     */
    public TagInfo mapToUIModel_XPort(XPort prt) throws XException {
	final TagInfo treeNode =  TagInfo.createEmptyItem("Port", null);
	if (prt.getName() != null && !"".equals(prt.getName())) {
	    treeNode.setText(prt.getName());
	}
	if (prt.getId() != null && !"".equals(prt.getId())) {
	    treeNode.addPropertyItem("Id", prt.getId());
	}

	if (prt.getCondition() != null) {
	    final XCondition cond = prt.getCondition();
	    treeNode.addPropertyItem("Condition", cond.getCondition())
	    .addAttributeItem("role", cond.getRole());
	}
	if (prt.getClassName() != null && !"".equals(prt.getClassName())) {
	    treeNode.addPropertyItem("Class-Name", prt.getClassName());
	}

	// Find-By and Type reference tags
	if (prt.getFindBys() != null) {
	    for (XFindBy fb : prt.getFindBys()) {
		treeNode.addNodeItem(mapToUIModel_XFindBy(fb));
	    }
	}
	if (prt.hasTypeReferences()){
	    for (String refName : prt.getTypeReferenceNames()) {
		final XCondition tCon = prt.getTypeReferenceCondition(refName);
		treeNode.addNodeItem(mapToUIModel_XTypeReference(refName, tCon, "Port-Type-Reference"));
	    }
	}

	// Text and Text-Color - both must be in one tag
	if ( (prt.getText() == null || "".equals(prt.getText())) && prt.getTextColor() != null && !"".equals(prt.getTextColor())
		|| (prt.getText() != null && !"".equals(prt.getText())) ){
	    // add empty node if Text-Color is non-null
	    final TagInfo textTag = treeNode.addPropertyItem("Text", prt.getText()==null ? "" : prt.getText());
	    if (prt.getTextColor() != null && !"".equals(prt.getTextColor())) {
		textTag.addAttributeItem("color", prt.getTextColor());
	    }
	}

	if (prt.getBackgroundColor() != null && !"".equals(prt.getBackgroundColor())) {
	    treeNode.addPropertyItem("Background", prt.getBackgroundColor());
	}
	if (prt.getBorderColor() != null && !"".equals(prt.getBorderColor())) {
	    treeNode.addPropertyItem("Border-Color", prt.getBorderColor());
	}
	if (prt.getHiddenReference() != null && !"".equals(prt.getHiddenReference())) {
	    treeNode.addPropertyItem("Hidden", prt.getHiddenReference());
	}
	if (prt.getTooltip() != null && !"".equals(prt.getTooltip())) {
	    treeNode.addPropertyItem("Tooltip", prt.getTooltip());
	}

	final XAttribute[] attrs = prt.getAttributes();
	if (attrs != null && attrs.length != 0)	{
	    final TagInfo attrTi = mapToUIModel_XAttrs(attrs);
	    treeNode.addNodeItem(attrTi);
	}
	final XOperation[] ops = prt.getOperations();
	if (ops != null && ops.length>0) {
	    final TagInfo opsTi = mapToUIModel_XOperations(ops);
	    treeNode.addNodeItem(opsTi);
	}

	if (prt.getOnSelectEvent() != null && !"".equals(prt.getOnSelectEvent())) {
	    treeNode.addPropertyItem("On-Select", prt.getOnSelectEvent());
	}
	if (prt.getOnUnselectEvent() != null && !"".equals(prt.getOnUnselectEvent())) {
	    treeNode.addPropertyItem("On-Unselect", prt.getOnUnselectEvent());
	}

	// add select attribute
	if (prt.getSelectReference() != null && !"".equals(prt.getSelectReference())){
	    treeNode.addAttributeItem("select", prt.getSelectReference());
	}

	return treeNode;
    }

    /**
     * The attribute name is the tag text and the value is a Value property, the layout
     * addAttribute and verifyAttribute read.
     */
    public TagInfo mapToUIModel_XAttr(XAttribute attr) throws XException {
	TagInfo attrTree = TagInfo.createEmptyItem("Attribute", null);
	attrTree.setText(attr.getName());
	attrTree.addPropertyItem("Value", attr.getValue());
	return attrTree;
    }

    /**
     * Builds a standalone Key tag with the key as its text and an optional type attribute.
     */
    public TagInfo mapToUIModel_XFindByKey(XFindByKey key) throws XException {
	TagInfo treeNode =  TagInfo.createEmptyItem("Key", null);
	treeNode.setText(key.getKey());
	if (key.getKeyClassName() != null && !"".equals(key.getKeyClassName())) {
	    treeNode.addAttributeItem("type", key.getKeyClassName());
	}
	return treeNode;
    }

	/**** MAPPINGS FROM XDiagram model to TagInfo UI MODEL ****/
	
	public TagInfo mapToUIModel_XDiagram(XDiagram xDiagram) throws XException
	{
		// Builds the root Diagram tag with the XDiagram as user object. Layer diagrams get only
		// the shared properties and a Layers tag; normal diagrams get every property, type, item
		// and the four flag attributes.
		TagInfo tInfo = TagInfo.createEmptyItem("Diagram", null); //$NON-NLS-1$
		tInfo.setUserObject(xDiagram);
		
		if(xDiagram.getDiagramName()!=null
				&&  !"".equals(xDiagram.getDiagramName())) //$NON-NLS-1$
		{
			tInfo.addPropertyItem("Diagram-Name", xDiagram.getDiagramName()); //$NON-NLS-1$
		}
		if(xDiagram.getSolution()!=null && !"".equals(xDiagram.getSolution())) //$NON-NLS-1$
		{
			tInfo.addPropertyItem("Solution", xDiagram.getSolution()); //$NON-NLS-1$
		}
		if(xDiagram.getDescription()!=null && !"".equals(xDiagram.getDescription())) //$NON-NLS-1$
		{
			tInfo.addPropertyItem("Description", xDiagram //$NON-NLS-1$
					.getDescription());
		}
		
		//next we add the XLayer based XDiagram special attribute(s)
		if(xDiagram.isLayer())
		{
			XLayer layer = (XLayer) xDiagram;
			XLayer.XDiagramReference[] allDiagramRefs = layer.getAllDiagramReferences();
			if(allDiagramRefs!=null && allDiagramRefs.length>0) //only if >0 layers exist
			{
				TagInfo layersParent = TagInfo.createEmptyItem("Layers", null); //$NON-NLS-1$
				tInfo.addNodeItem(layersParent);
				for(XLayer.XDiagramReference xDiagRef: allDiagramRefs)
				{
					TagInfo ref = TagInfo.createEmptyItem("Diagram-Reference", null); //$NON-NLS-1$
					ref.setUserObject(xDiagRef);
					
					//first add any mapping(s)
					if(xDiagRef.hasParameterMappings())
					{
						// Each parameter mapping becomes an Attribute-Mapping child with From and
						// To properties, added before the reference's own attributes.
						Map mappings = xDiagRef.getParameterMappings();
						for(Iterator iter = mappings.keySet().iterator(); iter.hasNext();)
						{
							Object key = iter.next();
							TagInfo attrMap = TagInfo.createEmptyItem("Attribute-Mapping", null); //$NON-NLS-1$
							attrMap.addPropertyItem("From", key); //$NON-NLS-1$
							attrMap.addPropertyItem("To", mappings.get(key)); //$NON-NLS-1$
							ref.addNodeItem(attrMap);
						}
					}
					
					//next add any of the remaining attribute(s)
					ref.addAttributeItem("name", xDiagRef.getName()); //$NON-NLS-1$
					if(xDiagRef.getSolution()!=null
							&& !"".equals(xDiagRef.getSolution())) //$NON-NLS-1$
					{
						ref.addAttributeItem("solution", xDiagRef.getSolution()); //$NON-NLS-1$
					}
					layersParent.addNodeItem(ref);
				}
			}
		}
		else
		{
			if(xDiagram.getName()!=null && !"".equals(xDiagram.getName())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Name", xDiagram.getName()); //$NON-NLS-1$
			}
			// Id is written whenever non-null, even if empty, unlike most fields here.
			if(xDiagram.getId()!=null)
			{
				tInfo.addPropertyItem("Id", xDiagram.getId()); //$NON-NLS-1$
			} 
			if(xDiagram.getDatasourceName()!=null
					&& !"".equals(xDiagram.getDatasourceName())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Datasource", xDiagram //$NON-NLS-1$
						.getDatasourceName());
			}
			if(xDiagram.getClassName()!=null && !"".equals(xDiagram.getClassName())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Class-Name", xDiagram //$NON-NLS-1$
						.getClassName());
			}
			
			if(xDiagram.getFindBys()!=null)
			{
				XFindBy[] findBys = xDiagram.getFindBys();
				for (XFindBy findBy : findBys)
				{
					tInfo.addNodeItem(mapToUIModel_XFindBy(findBy));
				}
			}
			
			if(xDiagram.getTitle()!=null && !"".equals(xDiagram.getTitle())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Title", xDiagram //$NON-NLS-1$
						.getTitle());
			}
			if(xDiagram.getBackgroundColor()!=null
					&& !"".equals(xDiagram.getBackgroundColor())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Background", xDiagram //$NON-NLS-1$
						.getBackgroundColor());
			}
			if(xDiagram.hasBorderColor()) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Border-Color", xDiagram //$NON-NLS-1$
						.getBorderColor());
			}
			if(xDiagram.getBorderWidthReference()!=null) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Border-Width", xDiagram.getBorderWidthReference()); //$NON-NLS-1$
			}
			if(xDiagram.hasBorderStyle()) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Border-Style", xDiagram.getBorderStyle()); //$NON-NLS-1$
			}
			
			if(xDiagram.getBoxBackgroundColor()!=null
					&& !"".equals(xDiagram.getBoxBackgroundColor())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Box-Background-Color", xDiagram //$NON-NLS-1$
						.getBoxBackgroundColor());
			}
			if(xDiagram.getBoxBackgroundColorTitle()!=null
					&& !"".equals(xDiagram.getBoxBackgroundColorTitle())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Box-Background-Color-Title", //$NON-NLS-1$
						xDiagram.getBoxBackgroundColorTitle());
					}
			if(xDiagram.getBoxBackgroundColorOdd()!=null
					&& !"".equals(xDiagram.getBoxBackgroundColorOdd())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Box-Background-Color-Odd", xDiagram //$NON-NLS-1$
						.getBoxBackgroundColorOdd());
					}
			if(xDiagram.getBoxBackgroundColorEven()!=null
					&& !"".equals(xDiagram.getBoxBackgroundColorEven())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Box-Background-Color-Even", xDiagram //$NON-NLS-1$
						.getBoxBackgroundColorEven());
					}
			if(xDiagram.getBoxBorderColor()!=null
					&& !"".equals(xDiagram.getBoxBorderColor())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Box-Border-Color", xDiagram //$NON-NLS-1$
						.getBoxBorderColor());
			}
			
			String[] scts = xDiagram.getScripts();
			if(scts!=null)
			{
				for (String scriptEntry : scts)
				{
					tInfo.addPropertyItem("Script", scriptEntry); //$NON-NLS-1$
				}
			}
			
			XOperationType[] opTypes = xDiagram.getOperationTypes();
			if(opTypes!=null)
			{
				for (XOperationType opType : opTypes)
				{
					TagInfo type = TagInfo.createEmptyItem("Operation-Type-Name", null); //$NON-NLS-1$
					type.setText(opType.getName());
					
					if(opType.getDescription()!=null
							&& !"".equals(opType.getDescription())) //$NON-NLS-1$
					{
						type.addPropertyItem("Description", opType //$NON-NLS-1$
								.getDescription());
					}
					
					tInfo.addNodeItem(type);
				}
			}
			
			XAttribute[] attrs = xDiagram.getAttributes();
			if(attrs!=null)
			{
				if(attrs.length!=0)
					tInfo.addNodeItem(mapToUIModel_XAttrs(attrs));
			}
			XOperation[] ops = xDiagram.getOperations();
			if(ops!=null)
			{
				if(ops.length>0) //only if operations exist
				{
					tInfo.addNodeItem(mapToUIModel_XOperations(ops));
				}
			}
			XDockOperation[] dockOps = xDiagram.getDockOperations();
			if(dockOps!=null)
			{
				if(dockOps.length>0)
				{
					tInfo.addNodeItem(mapToUIModel_XDockOperations(dockOps));
				}
			}
			
			if(xDiagram.getOnSelectEvent()!=null
					&& !"".equals(xDiagram.getOnSelectEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Select", xDiagram //$NON-NLS-1$
						.getOnSelectEvent());
			}
			if(xDiagram.getOnUnselectEvent()!=null
					&& !"".equals(xDiagram.getOnUnselectEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Unselect", xDiagram //$NON-NLS-1$
						.getOnUnselectEvent());
			}
			if(xDiagram.getOnCollapseEvent()!=null && !"".equals(xDiagram.getOnCollapseEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Collapse", xDiagram //$NON-NLS-1$
						.getOnCollapseEvent());
			}
			if(xDiagram.getOnExpandEvent()!=null && !"".equals(xDiagram.getOnExpandEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Expand", xDiagram //$NON-NLS-1$
						.getOnExpandEvent());
			}
			
			if(xDiagram.getOnSelectMultipleStartEvent()!=null
					&& !"".equals(xDiagram.getOnSelectMultipleStartEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Select-Multiple-Start", xDiagram //$NON-NLS-1$
						.getOnSelectMultipleStartEvent());
			}
			if(xDiagram.getOnSelectMultipleEndEvent()!=null
					&& !"".equals(xDiagram.getOnSelectMultipleEndEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Select-Multiple-End", xDiagram //$NON-NLS-1$
						.getOnSelectMultipleEndEvent());
			}
			
			if(xDiagram.getOnDragStartEvent()!=null
					&& !"".equals(xDiagram.getOnDragStartEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Drag-Start", xDiagram //$NON-NLS-1$
						.getOnDragStartEvent());
			}
			if(xDiagram.getOnDragEndEvent()!=null
					&& !"".equals(xDiagram.getOnDragEndEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Drag-End", xDiagram //$NON-NLS-1$
						.getOnDragEndEvent());
			}
			
			//////////////////////////////
			//add any node type definition(s)
			if(xDiagram.getAllXNodeTypes().length>0)
			{
				// Type definitions are listed before nodes, connections and groups. The getAll*
				// arrays are only tested for length, so they are expected never to be null.
				XNodeType[] nodeTypes = xDiagram.getAllXNodeTypes();
				for (XNodeType nodeType : nodeTypes)
				{
					tInfo.addNodeItem(mapToUIModel_XNodeType(nodeType));
				}
			}
			//add any port type definition(s)
			if(xDiagram.getAllXPortTypes().length>0)
			{
				XPortType[] portTypes = xDiagram.getAllXPortTypes();
				for (XPortType portType : portTypes)
				{
					tInfo.addNodeItem(mapToUIModel_XPortType(portType));
				}
			}
			//add any connection type definition(s)
			if(xDiagram.getAllXConnectionTypes().length>0)
			{
				XConnectionType[] connTypes = xDiagram.getAllXConnectionTypes();
				for (XConnectionType connType : connTypes)
				{
					tInfo.addNodeItem(mapToUIModel_XConnectionType(connType));
				}
			}
			//add any group type definition(s)
			if(xDiagram.getAllXGroupTypes().length>0)
			{
				XGroupType[] groupTypes = xDiagram.getAllXGroupTypes();
				for (XGroupType groupType : groupTypes)
				{
					tInfo.addNodeItem(mapToUIModel_XGroupType(groupType));
				}
			}
			//add any embedded diagram definition(s)
			if(xDiagram.hasEmbeddedDiagrams())
			{
				XEmbeddedDiagram[] embDiagrams = xDiagram.getEmbeddedDiagrams();
				for (XEmbeddedDiagram embDiagram : embDiagrams)
				{
					tInfo.addNodeItem(mapToUIModel_XEmbeddedDiagram(embDiagram));
				}
			}
			//add any node(s)
			XNode[] nodes = xDiagram.getAllXNodes();
			if(nodes!=null)
			{
				for (XNode xNode : nodes)
				{
					tInfo.addNodeItem(mapToUIModel_XNode(xNode));
				}
			}
			//add any connection(s)
			if(xDiagram.getAllXConnections().length>0)
			{
				XConnection[] conns = xDiagram.getAllXConnections();
				for (XConnection xConn : conns)
				{
					tInfo.addNodeItem(mapToUIModel_XConnection(xConn));
				}
			}
			//add any background texts
			if(xDiagram.getAllXBackgroundTexts().length>0)
			{
				XBackgroundText[] bkgTexts = xDiagram.getAllXBackgroundTexts();
				for (XBackgroundText bkgText : bkgTexts)
				{
					tInfo.addNodeItem(mapToUIModel_XBackgroundText(bkgText));
				}
			}
			//add any background images
			if(xDiagram.getAllXBackgroundImages().length>0)
			{
				XBackgroundImage[] bkgImgs = xDiagram.getAllXBackgroundImages();
				for (XBackgroundImage bkgImg : bkgImgs)
				{
					tInfo.addNodeItem(mapToUIModel_XBackgroundImage(bkgImg));
				}
			}
			//add any group(s)
			if(xDiagram.getAllXGroups().length>0)
			{
				XGroup[] grps = xDiagram.getAllXGroups();
				for (XGroup grp : grps)
				{
					tInfo.addNodeItem(mapToUIModel_XGroup(grp));
				}
			}
			
			//next, we add the initial case packet declaration(s)
			if(xDiagram.getVariableNames().length>0)
			{
				// Variables go into one Initial-Case-Packet, each as a Variable-Value with the
				// name as text and a Value property.
				TagInfo casePacket = TagInfo.createEmptyItem("Initial-Case-Packet", null); //$NON-NLS-1$
				tInfo.addNodeItem(casePacket);
				
				String[] varNames = xDiagram.getVariableNames();
				for (String varName : varNames)
				{
					TagInfo var = TagInfo.createEmptyItem("Variable-Value", null); //$NON-NLS-1$
					var.setText(varName);
					var.addPropertyItem("Value", xDiagram.getVariable(varName)); //$NON-NLS-1$
					casePacket.addNodeItem(var);
				}
			}
			//lastly, we add this diagram's attribute(s)
			tInfo.addAttributeItem("dock", xDiagram.isHiddenDock()?false:true); //$NON-NLS-1$
			// drag, select and strict are written as stored, after dock, which holds the inverse
			// of isHiddenDock.
			tInfo.addAttributeItem("drag", xDiagram.isDrag()); //$NON-NLS-1$
			tInfo.addAttributeItem("select", xDiagram.isSelect()); //$NON-NLS-1$
			tInfo.addAttributeItem("strict", xDiagram.isStrict()); //$NON-NLS-1$
		}
		
		return tInfo;
	}

	/** This method will 'verify' the (TagInfo) UI model, to ensure that
	 * the required fields are there, as valid: e.g. 'Name' attribute of
	 * XNodeType. This method is to act as a validator for the information
	 * entered via the UI.
	 * @param tRootNode
	 * @return boolean - true if all required value(s) are present
	 * @throws XException if a required value is missing or empty
	 */
	public boolean verifyUIModel(TagInfo tRootNode) throws XException
	{
		//first we deal with any Diagram-Reference leaf(s), inside Layers
		TagInfo xLayers = (TagInfo)tRootNode.returnNodeItem("Layers",false); //$NON-NLS-1$
		// Which checks run depends on whether a Layers tag exists, not on the user object: with
		// Layers only references are checked, without it everything else.
		if(xLayers!=null)
		{
			TagInfo[] layers = (TagInfo[]) xLayers.returnNodeItem("Diagram-Reference", true); //$NON-NLS-1$
			if(layers!=null)
			{
				for (TagInfo layer : layers)
				{
					// Each reference needs a non-blank name. In each mapping, From must be
					// non-blank and To must exist, though it may be empty.
					String attrValue = (String) layer.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is empty.", //$NON-NLS-1$
								"name", "Diagram-Reference")); //$NON-NLS-1$ //$NON-NLS-2$
					
					//now that we have a valid layer tag with a name, we can check
					//to see if there are any attribute mappings defined
					TagInfo[] mappings = (TagInfo[]) layer.returnNodeItem("Attribute-Mapping", true); //$NON-NLS-1$
					if(mappings!=null)
					{
						for (TagInfo mapping : mappings)
						{
							// Mapping values are read as String properties; a missing property
							// comes back as null and is rejected below.
							String from = (String) mapping.returnPropertyValue("From", String.class, false); //$NON-NLS-1$
							String to = (String) mapping.returnPropertyValue("To", String.class, false); //$NON-NLS-1$
							
							if(from==null || from.trim().isEmpty())
								throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", //$NON-NLS-1$
										"From", "Attribute-Mapping")); //$NON-NLS-1$ //$NON-NLS-2$
							if(to==null)
								throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", //$NON-NLS-1$
										"To", "Attribute-Mapping")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
		}
		else //only check the rest (non-XLayer stuff), if this isn't an XLayer
		{
			// Each Operation-Type-Name needs non-blank text, which is the type's name.
			TagInfo[] opTypes = (TagInfo[]) tRootNode.returnNodeItem("Operation-Type-Name", true); //$NON-NLS-1$
			if(opTypes!=null)
			{
				for (TagInfo opType : opTypes)
				{
					String opTypeValue = opType.getText();
					if(opTypeValue==null || opTypeValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", //$NON-NLS-1$
								"Name", "Operation-Type-Name")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			//next we 'check' this element's attributes
			verifyAttrForTagInfo(tRootNode, "Diagram"); //$NON-NLS-1$
			//next, check any operations, if some exist
			TagInfo operations = (TagInfo)tRootNode.returnNodeItem("Operations", false); //$NON-NLS-1$
			if(operations!=null)
			{
				//next, verify every child/leaf Operation element
				TagInfo[] ops = (TagInfo[]) operations.returnNodeItem("Operation", true); //$NON-NLS-1$
				if(ops!=null)
				{
					for (TagInfo op : ops)
					{
						verifyOperation(op);
					}
				}
			}
			//next, check any dock operations, if some exist
			TagInfo dockOperations = (TagInfo)tRootNode.returnNodeItem("Dock-Operations", false); //$NON-NLS-1$
			if(dockOperations!=null)
			{
				//next, verify every child/leaf DockOperation element
				TagInfo[] dockOps = (TagInfo[]) dockOperations.returnNodeItem("Dock-Operation", true); //$NON-NLS-1$
				if(dockOps!=null)
				{
					for (TagInfo dockOp : dockOps)
					{
						//here we check that the 'Image' and 'Action' tags are defined
						String imgAttrValue = (String) dockOp.returnPropertyValue("Image", String.class, false); //$NON-NLS-1$
						if(imgAttrValue==null || imgAttrValue.trim().isEmpty())
							throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", //$NON-NLS-1$
									"Image", "Dock-Operation")); //$NON-NLS-1$ //$NON-NLS-2$
						String actAttrValue = (String) dockOp.returnPropertyValue("Action", String.class, false); //$NON-NLS-1$
						if(actAttrValue==null || actAttrValue.trim().isEmpty())
							throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", //$NON-NLS-1$
									"Action", "Dock-Operation")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			//next we do the same for node types' attributes 
			TagInfo[] nodeTypes = (TagInfo[]) tRootNode.returnNodeItem("Node-Type", true); //$NON-NLS-1$
			if(nodeTypes!=null)
			{
				for (TagInfo ntype : nodeTypes)
				{
					String attrValue = (String) ntype.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is missing", //$NON-NLS-1$
								"name", "Node-Type")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			//next we do the same for port types' attributes 
			TagInfo[] portTypes = (TagInfo[]) tRootNode.returnNodeItem("Port-Type", true); //$NON-NLS-1$
			if(portTypes!=null)
			{
				for (TagInfo ptype : portTypes)
				{
					String attrValue = (String) ptype.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is missing", //$NON-NLS-1$
								"name", "Port-Type")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			//next we do the same for connection types' attributes 
			TagInfo[] connTypes = (TagInfo[]) tRootNode.returnNodeItem("Connection-Type", true); //$NON-NLS-1$
			if(connTypes!=null)
			{
				for (TagInfo ctype : connTypes)
				{
					String attrValue = (String) ctype.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is missing", //$NON-NLS-1$
								"name", "Connection-Type")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			//next we do the same for group types' attributes 
			TagInfo[] groupTypes = (TagInfo[]) tRootNode.returnNodeItem("Group-Type", true); //$NON-NLS-1$
			if(groupTypes!=null)
			{
				for (TagInfo gtype : groupTypes)
				{
					String attrValue = (String) gtype.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is missing", //$NON-NLS-1$
								"name", "Group-Type")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			//next we do the same for embedded diagram attributes 
			TagInfo[] embDiagrams = (TagInfo[]) tRootNode.returnNodeItem("Embedded-Diagram", true); //$NON-NLS-1$
			if(embDiagrams!=null)
			{
				for (TagInfo embDiagram : embDiagrams)
				{
					// Embedded diagrams need a name attribute, and their Attributes children are
					// checked as for the diagram.
					String attrValue = (String) embDiagram.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is missing", //$NON-NLS-1$
								"name", "Embedded-Diagram")); //$NON-NLS-1$ //$NON-NLS-2$
					//now, we want to verify this embedded diagram's attributes
					verifyAttrForTagInfo(embDiagram, "Embedded-Diagram"); //$NON-NLS-1$
				}
			}
			//then, attributes for every Node
			TagInfo[] nodes = (TagInfo[]) tRootNode.returnNodeItem("Node", true); //$NON-NLS-1$
			if(nodes!=null)
			{
				for (TagInfo node : nodes)
				{
					verifyNode(node);
				}
			}
			//then, do the same for every connection
			TagInfo[] connections = (TagInfo[]) tRootNode.returnNodeItem("Connection", true); //$NON-NLS-1$
			if(connections!=null)
			{
				for (TagInfo connection : connections)
				{
					verifyConnection(connection);
				}
			}
	
			//then, for every background text
			TagInfo[] bkTexts = (TagInfo[]) tRootNode.returnNodeItem("Background-Text", true); //$NON-NLS-1$
			if(bkTexts!=null)
			{
				for (TagInfo bkText : bkTexts)
				{
					verifyBackgroundText(bkText);
				}
			}
			//then, for every background image
			TagInfo[] bkImages = (TagInfo[]) tRootNode.returnNodeItem("Background-Image", true); //$NON-NLS-1$
			if(bkImages!=null)
			{
				for (TagInfo bkImage : bkImages)
				{
					verifyBackgroundImage(bkImage);
				}
			}
			//then, do the same for every group
			TagInfo[] groups = (TagInfo[]) tRootNode.returnNodeItem("Group", true); //$NON-NLS-1$
			if(groups!=null)
			{
				for (TagInfo group : groups)
				{
					verifyGroup(group);
				}
			}
			
			//lastly, check any variable(s), if some exist
			TagInfo casePacket = (TagInfo)tRootNode.returnNodeItem("Initial-Case-Packet", false); //$NON-NLS-1$
			if(casePacket!=null)
			{
				//next, verify every child/leaf Variable element
				TagInfo[] vars = (TagInfo[]) casePacket.returnNodeItem("Variable-Value", true); //$NON-NLS-1$
				if(vars!=null)
				{
					for (TagInfo var : vars)
					{
						//here we check that the variable contains a name (e.g. not empty)
						String tagName = var.getText();
						if(tagName==null || tagName.trim().isEmpty())
							throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is missing or empty.", //$NON-NLS-1$
									"Name", "Variable-Value")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		// Returns true or throws; there is no path that returns false.
		return true;
	}

    public XDiagram mapFromUIModel_XDiagram(TagInfo rootElement) throws XException {
        XDiagram xdiagram;
        // The root's user object only selects the class; a fresh object is built on each call, so
        // earlier references to xdiagram keep the old state.
        if (rootElement.getUserObject() instanceof XLayer) {
            TagInfo layersTag = (TagInfo) rootElement.returnNodeItem("Layers", false);
            xdiagram = new XLayer();
            commonInitial(xdiagram, rootElement);
            if (layersTag != null) {
                TagInfo[] diagramRefs = (TagInfo[]) layersTag.returnNodeItem("Diagram-Reference", true);
                if (diagramRefs != null) {
                    for (TagInfo diagramReference : diagramRefs) {
                        addDiagramReference((XLayer) xdiagram, diagramReference);
                    }
                }
            }
        } else {
            // A missing Id passes null to the XDiagram constructor.
            String id = (String) rootElement.returnPropertyValue("Id", String.class, false);
            xdiagram = new XDiagram(id);
            commonInitial(xdiagram, rootElement);
            String nameValue = (String) rootElement.returnPropertyValue("Name", String.class, false);
            if ((nameValue != null) && (!nameValue.trim().isEmpty())) {
                xdiagram.setName(nameValue);
            }
            String datasourceValue =
                    (String) rootElement.returnPropertyValue("Datasource", String.class, false);
            if ((datasourceValue != null) && (!datasourceValue.trim().isEmpty())) {
                xdiagram.setDatasourceName(datasourceValue);
            }
            String classNameValue =
                    (String) rootElement.returnPropertyValue("Class-Name", String.class, false);
            if ((classNameValue != null) && (!classNameValue.trim().isEmpty())) {
                xdiagram.setClassName(classNameValue);
            }

            TagInfo[] findby = (TagInfo[]) rootElement.returnNodeItem("Find-By", true);
            if (findby != null) {
                for (TagInfo findbyElement : findby) {
                    addFindby(xdiagram, findbyElement);
                }
            }

            String titleValue = (String) rootElement.returnPropertyValue("Title", String.class, false);
            if ((titleValue != null) && (!titleValue.trim().isEmpty())) {
                xdiagram.setTitle(titleValue);
            }
            String backgroundValue =
                    (String) rootElement.returnPropertyValue("Background", String.class, false);
            if ((backgroundValue != null) && (!backgroundValue.trim().isEmpty())) {
                xdiagram.setBackgroundColor(backgroundValue);
            }
            String borderColorValue =
                    (String) rootElement.returnPropertyValue("Border-Color", String.class, false);
            if ((borderColorValue != null) && (!borderColorValue.trim().isEmpty())) {
                xdiagram.setBorderColor(borderColorValue);
            }
            String borderThicknessValue =
                    (String) rootElement.returnPropertyValue("Border-Width", String.class, false);
            if ((borderThicknessValue != null) && (!borderThicknessValue.trim().isEmpty())) {
                xdiagram.setBorderWidthReference(borderThicknessValue);
            }
            String borderStyleValue =
                    (String) rootElement.returnPropertyValue("Border-Style", String.class, false);
            if ((borderStyleValue != null) && (!borderStyleValue.trim().isEmpty())) {
                xdiagram.setBorderStyle(borderStyleValue);
            }
            String boxBackgroundColorValue =
                    (String) rootElement.returnPropertyValue("Box-Background-Color", String.class,
                            false);
            if ((boxBackgroundColorValue != null) && (!boxBackgroundColorValue.trim().isEmpty())) {
                xdiagram.setBoxBackgroundColor(boxBackgroundColorValue);
            }
            String boxBackgroundColorTitleValue =
                    (String) rootElement.returnPropertyValue("Box-Background-Color-Title",
                            String.class, false);
            if ((boxBackgroundColorTitleValue != null)
                    && (!boxBackgroundColorTitleValue.trim().isEmpty())) {
                xdiagram.setBoxBackgroundColorTitle(boxBackgroundColorTitleValue);
            }
            String boxBackgroundColorOddValue =
                    (String) rootElement.returnPropertyValue("Box-Background-Color-Odd",
                            String.class, false);
            if ((boxBackgroundColorOddValue != null)
                    && (!boxBackgroundColorOddValue.trim().isEmpty())) {
                xdiagram.setBoxBackgroundColorOdd(boxBackgroundColorOddValue);
            }
            String boxBackgroundColorEvenValue =
                    (String) rootElement.returnPropertyValue("Box-Background-Color-Even",
                            String.class, false);
            if ((boxBackgroundColorEvenValue != null)
                    && (!boxBackgroundColorEvenValue.trim().isEmpty())) {
                xdiagram.setBoxBackgroundColorEven(boxBackgroundColorEvenValue);
            }
            String boxBorderColorValue =
                    (String) rootElement.returnPropertyValue("Box-Border-Color", String.class,
                            false);
            if ((boxBorderColorValue != null) && (!boxBorderColorValue.trim().isEmpty())) {
                xdiagram.setBoxBorderColor(boxBorderColorValue);
            }

            TagInfo[] scriptTags = (TagInfo[]) rootElement.returnNodeItem("Script", true);
            if (scriptTags != null) {
                for (TagInfo scriptTag : scriptTags) {
                    if (scriptTag.getText() != null) {
                        xdiagram.addScript(scriptTag.getText());
                    }
                }
            }

            TagInfo[] operationTypeNames =
                    (TagInfo[]) rootElement.returnNodeItem("Operation-Type-Name", true);
            if (operationTypeNames != null) {
                for (TagInfo operationTypeName : operationTypeNames) {
                    String nameTypeValue = operationTypeName.getText();
                    if ((nameTypeValue != null) && !(nameTypeValue.trim().isEmpty())) {
                        xdiagram.addOperationType(nameTypeValue, (String) operationTypeName
                                .returnPropertyValue("Description", String.class, false));
                    }
                }
            }

            TagInfo attributesTag = (TagInfo) rootElement.returnNodeItem("Attributes", false);
            if (attributesTag != null) {
                TagInfo[] attributeTags = (TagInfo[]) attributesTag.returnNodeItem("Attribute", true);
                if (attributeTags != null) {
                    for (TagInfo attribute : attributeTags) {
                        addAttribute(xdiagram, attribute);
                    }
                }
            }

            TagInfo operationsTag = (TagInfo) rootElement.returnNodeItem("Operations", false);
            if (operationsTag != null) {
                TagInfo[] operationTags =
                        (TagInfo[]) operationsTag.returnNodeItem("Operation", true);
                if (operationTags != null) {
                    for (TagInfo operation : operationTags) {
                        addOperation(xdiagram, operation);
                    }
                }
            }

            TagInfo dockOperationsTag =
                    (TagInfo) rootElement.returnNodeItem("Dock-Operations", false);
            if (dockOperationsTag != null) {
                TagInfo[] dockOperationTags =
                        (TagInfo[]) dockOperationsTag.returnNodeItem("Dock-Operation", true);
                if (dockOperationTags != null) {
                    for (TagInfo dockOperation : dockOperationTags) {
                        addDockOperation(xdiagram, dockOperation);
                    }
                }
            }

            String onselectValue =
                    (String) rootElement.returnPropertyValue("On-Select", String.class, false);
            if ((onselectValue != null) && (!onselectValue.trim().isEmpty())) {
                xdiagram.setOnSelectEvent(onselectValue);
            }
            String onunselectValue =
                    (String) rootElement.returnPropertyValue("On-Unselect", String.class, false);
            if ((onunselectValue != null) && (!onunselectValue.trim().isEmpty())) {
                xdiagram.setOnUnselectEvent(onunselectValue);
            }
            String oncollapseValue =
                    (String) rootElement.returnPropertyValue("On-Collapse", String.class, false);
            if ((oncollapseValue != null) && (!oncollapseValue.trim().isEmpty())) {
                xdiagram.setOnCollapseEvent(oncollapseValue);
            }
            String onexpandValue =
                    (String) rootElement.returnPropertyValue("On-Expand", String.class, false);
            if ((onexpandValue != null) && (!onexpandValue.trim().isEmpty())) {
                xdiagram.setOnExpandEvent(onexpandValue);
            }
            String onselectMultipleStartValue =
                    (String) rootElement.returnPropertyValue("On-Select-Multiple-Start",
                            String.class, false);
            if ((onselectMultipleStartValue != null) && (!onselectMultipleStartValue.trim().isEmpty())) {
                xdiagram.setOnSelectMultipleStartEvent(onselectMultipleStartValue);
            }
            String onselectMultipleEndValue =
                    (String) rootElement.returnPropertyValue("On-Select-Multiple-End", String.class,
                            false);
            if ((onselectMultipleEndValue != null) && (!onselectMultipleEndValue.trim().isEmpty())) {
                xdiagram.setOnSelectMultipleEndEvent(onselectMultipleEndValue);
            }
            String ondragStartValue =
                    (String) rootElement.returnPropertyValue("On-Drag-Start", String.class, false);
            if ((ondragStartValue != null) && (!ondragStartValue.trim().isEmpty())) {
                xdiagram.setOnDragStartEvent(ondragStartValue);
            }
            String ondragEndValue =
                    (String) rootElement.returnPropertyValue("On-Drag-End", String.class, false);
            if ((ondragEndValue != null) && (!ondragEndValue.trim().isEmpty())) {
                xdiagram.setOnDragEndEvent(ondragEndValue);
            }

            // Types are created before nodes, ports, connections and groups, because the
            // add*TypeReference methods throw when the named type does not exist yet.
            TagInfo[] nodeTypes = (TagInfo[]) rootElement.returnNodeItem("Node-Type", true);
            if (nodeTypes != null) {

                for (TagInfo nodeType : nodeTypes) {
                    addNodeType(xdiagram, nodeType);
                }
            }
            TagInfo[] portTypes = (TagInfo[]) rootElement.returnNodeItem("Port-Type", true);
            if (portTypes != null) {

                for (TagInfo portType : portTypes) {
                    addPortType(xdiagram, portType);
                }
            }
            TagInfo[] connectionTypes =
                    (TagInfo[]) rootElement.returnNodeItem("Connection-Type", true);
            if (connectionTypes != null) {

                for (TagInfo connectionType : connectionTypes) {
                    addConnectionType(xdiagram, connectionType);
                }
            }
            TagInfo[] groupTypes = (TagInfo[]) rootElement.returnNodeItem("Group-Type", true);
            if (groupTypes != null) {

                for (TagInfo groupType : groupTypes) {
                    addGroupType(xdiagram, groupType);
                }
            }
            TagInfo[] embeddedDiagrams =
                    (TagInfo[]) rootElement.returnNodeItem("Embedded-Diagram", true);
            if (embeddedDiagrams != null) {
                for (TagInfo embeddedDiagram : embeddedDiagrams) {
                    addEmbeddedDiagram(xdiagram, embeddedDiagram);
                }
            }
            // first nodes
            TagInfo[] tag_node = (TagInfo[]) rootElement.returnNodeItem("Node", true);
            // Nodes come before connections so addConnection can find ports by ID, and groups come
            // last so their Node-References resolve to existing nodes.
            if (tag_node != null) {
                for (TagInfo element : tag_node) {
                    addNode(xdiagram, element);
                }
            }
            // second connections
            TagInfo[] tag_conn = (TagInfo[]) rootElement.returnNodeItem("Connection", true);
            if (tag_conn != null) {
                for (TagInfo element : tag_conn) {
                    addConnection(xdiagram, element);
                }
            }
            // third text
            TagInfo[] backgroundText = (TagInfo[]) rootElement.returnNodeItem("Background-Text", true);
            if (backgroundText != null) {
                for (TagInfo element : backgroundText) {
                    addBackgroundText(xdiagram, element);
                }
            }
            // third images
            TagInfo[] tag_bg_image = (TagInfo[]) rootElement.returnNodeItem("Background-Image", true);
            if (tag_bg_image != null) {
                for (TagInfo element : tag_bg_image) {
                    addBackgroundImage(xdiagram, element);
                }
            }
            // fourth groups
            TagInfo[] tag_groups = (TagInfo[]) rootElement.returnNodeItem("Group", true);
            if (tag_groups != null) {
                for (TagInfo element : tag_groups) {
                    addGroup(xdiagram, element);
                }
            }

            TagInfo initPacket = (TagInfo) rootElement.returnNodeItem("Initial-Case-Packet", false);
            if (initPacket != null) {
                TagInfo[] variables = (TagInfo[]) initPacket.returnNodeItem("Variable-Value", true);
                if (variables != null) {
                    for (TagInfo variable : variables) {
                        // The variable name is the tag text; entries with a blank name are
                        // skipped, and the value may be null.
                        String variableValue = variable.getText();
                        if ((variableValue != null) && !variableValue.trim().isEmpty()) {
                            xdiagram.addVariable(variableValue,
                                    (String) variable.returnPropertyValue("Value", String.class,
                                            false));
                        }
                    }
                }
            }

        }
        return xdiagram;
    }

    /**
     * A Group needs a non-blank Id and a Node-References tag with at least one Node-Reference;
     * each group type reference needs a name.
     */
    private void verifyGroup(TagInfo groupTag) throws XException {
        String id = (String) groupTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Id", "Group"));
        }

        // A missing Node-References tag is reported by the else branch at the end.
        TagInfo nodeReferences = (TagInfo) groupTag.returnNodeItem("Node-References", false);
        if (nodeReferences != null) {
            TagInfo[] nodeReferenceTags =
                    (TagInfo[]) nodeReferences.returnNodeItem("Node-Reference", true);
            if (nodeReferenceTags == null) {
                throw new IEException(MessageFormat.format(
                        "Required field missing: Attribute {0} inside tag {1} is missing", "Node-Reference",
                        "Group"));
            }
            TagInfo[] groupTypeReferenceTags =
                    (TagInfo[]) groupTag.returnNodeItem("Group-Type-Reference", true);
            if (groupTypeReferenceTags != null) {
                for (TagInfo groupTypeReferenceTag : groupTypeReferenceTags) {
                    String nameGroupTypeReference =
                            (String) groupTypeReferenceTag.returnAttributeValue("name", String.class);
                    if ((nameGroupTypeReference == null) || nameGroupTypeReference.trim().isEmpty()) {

                        throw new IEException(MessageFormat.format(
                                "Required field missing: Attribute {0} inside tag {1} is missing", "name",
                                "Group-Type-Reference"));

                    }
                }
            }
        } else {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Node-References",
                    "Group"));
        }
    }

    /**
     * Returns without error when Id is blank, and creates nothing when isValidID rejects the id.
     * In both cases the rest of the tag is ignored. The Text property becomes the initial name
     * passed to createXGroup.
     */
    public void addGroup(final XDiagram xDiagram, final TagInfo groupTag) throws XException {
        // The initial name passed to createXGroup is the Text property, which may be null.
        String id = (String) groupTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            return;
        }

        String name = (String) groupTag.returnPropertyValue("Text", String.class, false);

        if (this.isValidID(xDiagram, id)) {
            XGroup xGroup = xDiagram.createXGroup(id, name);

            // The text color is read from the color attribute of the Text property tag.
            TagInfo textTag = (TagInfo) groupTag.returnNodeItem("Text", false);
            if (textTag != null) {
                String color = (String) textTag.returnAttributeValue("color", String.class);
                if ((color != null) && (!color.trim().isEmpty())) {
                    xGroup.setTextColor(color);
                }
            }
            // The tag's own text, when set, replaces that initial name as the group's name.
            name = groupTag.getText();
            if ((name != null) && (!name.trim().isEmpty())) {
                xGroup.setName(name);
            }
            XCondition nodeCondition = this.mapFromUIModel_XCondition(groupTag);
            if (nodeCondition != null) {
                xGroup.setCondition(nodeCondition);
            }
            String className =
                    (String) groupTag.returnPropertyValue("Class-Name", String.class, false);
            if ((className != null) && (!className.trim().isEmpty())) {
                xGroup.setClassName(className);
            }

            TagInfo[] findbyTag = (TagInfo[]) groupTag.returnNodeItem("Find-By", true);
            if (findbyTag != null) {
                for (TagInfo findby : findbyTag) {
                    addFindby(xGroup, findby);
                }
            }

            TagInfo[] groupTypeReferenceTags =
                    (TagInfo[]) groupTag.returnNodeItem("Group-Type-Reference", true);
            if (groupTypeReferenceTags != null) {
                for (TagInfo groupTypeReferenceTag : groupTypeReferenceTags) {
                    addGroupTypeReference(xDiagram, xGroup, groupTypeReferenceTag);
                }
            }

            String backgroundValue =
                    (String) groupTag.returnPropertyValue("Background", String.class, false);
            if ((backgroundValue != null) && (!backgroundValue.trim().isEmpty())) {
                xGroup.setBackgroundColor(backgroundValue);
            }
            String collapsing =
                    (String) groupTag.returnPropertyValue("Collapsed-Background", String.class,
                            false);
            if ((collapsing != null) && (!collapsing.trim().isEmpty())) {
                xGroup.setCollapsedColor(collapsing);
            }

            String frontImage = (String) groupTag.returnPropertyValue("Front-Image", String.class, false);
            if ((frontImage != null) && (!frontImage.trim().isEmpty())) {
                xGroup.setFrontImage(frontImage);
            }

            String image = (String) groupTag.returnPropertyValue("Image", String.class, false);
            if ((image != null) && (!image.trim().isEmpty())) {
                xGroup.setImage(image);
            }

            String collapsedValue =
                    (String) groupTag.returnPropertyValue("Collapsed", String.class, false);
            if ((collapsedValue != null) && (!collapsedValue.trim().isEmpty())) {
                xGroup.setCollapsedReference(collapsedValue);
            }

            // references
            TagInfo nodeReferences = (TagInfo) groupTag.returnNodeItem("Node-References", false);
            if (nodeReferences != null) {
                TagInfo[] nodeReferenceTags =
                        (TagInfo[]) nodeReferences.returnNodeItem("Node-Reference", true);
                if (nodeReferenceTags != null) {
                    for (TagInfo nodeReferenceTag : nodeReferenceTags) {
                        String nodeReference = nodeReferenceTag.getText();
                        // Every reference string is recorded, but only IDs naming an existing
                        // XNode also link the node object; this is why groups are mapped after
                        // nodes.
                        xGroup.addXNodeReference(nodeReference);
                        XNode xnode = xDiagram.getXNode(nodeReference);
                        if (xnode != null) {
                            xGroup.addXNode(xnode);
                        }
                    }
                }
            }
            // events
            String onCollapse = (String) groupTag.returnPropertyValue("On-Collapse", String.class,
                    false);
            if ((onCollapse != null) && (!onCollapse.trim().isEmpty())) {
                xGroup.setOnCollapseEvent(onCollapse);
            }
            String onExpand = (String) groupTag.returnPropertyValue("On-Expand", String.class,
                    false);
            if ((onExpand != null) && (!onExpand.trim().isEmpty())) {
                xGroup.setOnExpandEvent(onExpand);
            }
        }
    }

    /**
     * A Background-Image needs non-blank Id and Image properties.
     */
    private void verifyBackgroundImage(TagInfo backgroundImageTag) throws XException {
        String id = (String) backgroundImageTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Id",
                    "Background-Image"));
        }

        String image = (String) backgroundImageTag.returnPropertyValue("Image", String.class, false);
        if ((image == null) || image.trim().isEmpty()) {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Image",
                    "Background-Image"));
        }

    }

    /**
     * Creates nothing, without error, when Id is blank or isValidID rejects it. Image is checked
     * only after the id is accepted, and a blank Image also aborts silently. Once created, the
     * image gets name, condition, class name, find-by and position only when each is present.
     */
    public void addBackgroundImage(final XDiagram xDiagram, final TagInfo backgroundImageTag)
            throws XException {
        // Nothing is created, and no error raised, when Id is blank or rejected or Image is blank.
        String id = (String) backgroundImageTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            return;
        }

        if (this.isValidID(xDiagram, id)) {
            String image =
                    (String) backgroundImageTag.returnPropertyValue("Image", String.class, false);
            if ((image == null) || image.trim().isEmpty()) {
                return;
            }

            XBackgroundImage xBackgroundImage = xDiagram.createXBackgroundImage(id, image);
            String name = backgroundImageTag.getText();

            if ((name != null) && (!name.trim().isEmpty())) {
                xBackgroundImage.setName(name);
            }

            XCondition nodeCondition = this.mapFromUIModel_XCondition(backgroundImageTag);

            if (nodeCondition != null) {
                xBackgroundImage.setCondition(nodeCondition);
            }
            String className =
                    (String) backgroundImageTag.returnPropertyValue("Class-Name", String.class,
                            false);
            if ((className != null) && (!className.trim().isEmpty())) {
                xBackgroundImage.setClassName(className);
            }

            // find-by
            TagInfo[] findbyTag = (TagInfo[]) backgroundImageTag.returnNodeItem("Find-By", true);
            if (findbyTag != null) {
                for (TagInfo findby : findbyTag) {
                    addFindby(xBackgroundImage, findby);
                }
            }
            // x y
            String x = (String) backgroundImageTag.returnPropertyValue("X", String.class, false);
            if ((x != null) && (!x.trim().isEmpty())) {
                xBackgroundImage.setXReference(x);
            }

            String y = (String) backgroundImageTag.returnPropertyValue("Y", String.class, false);
            if ((y != null) && (!y.trim().isEmpty())) {
                xBackgroundImage.setYReference(y);
            }

        }
    }

    /**
     * A Background-Text needs non-blank Id and Text properties.
     */
    private void verifyBackgroundText(TagInfo backgroundTextTag) throws XException {

        String id = (String) backgroundTextTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Id",
                    "Background-Text"));
        }

        String name = (String) backgroundTextTag.returnPropertyValue("Text", String.class, false);
        if ((name == null) || name.trim().isEmpty()) {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Text",
                    "Background-Text"));
        }

    }

    /**
     * Works like addBackgroundImage. A blank Id, a rejected ID or a blank Text creates nothing and
     * raises no error.
     */
    public void addBackgroundText(final XDiagram xDiagram, final TagInfo backgroundTextTag)
            throws XException {

        String id = (String) backgroundTextTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            return;
        }

        if (this.isValidID(xDiagram, id)) {
            String name =
                    (String) backgroundTextTag.returnPropertyValue("Text", String.class, false);
            if ((name == null) || name.trim().isEmpty()) {
                return;
            }
            XBackgroundText xBackgroundText = xDiagram.createXBackgroundText(id, name);
            // The Text property is the initial name, replaced by the tag's own text when that is
            // set.
            name = backgroundTextTag.getText();

            if ((name != null) && (!name.trim().isEmpty())) {
                xBackgroundText.setName(name);
            }
            XCondition nodeCondition = this.mapFromUIModel_XCondition(backgroundTextTag);
            if (nodeCondition != null) {
                xBackgroundText.setCondition(nodeCondition);
            }
            String className =
                    (String) backgroundTextTag.returnPropertyValue("Class-Name", String.class,
                            false);
            if ((className != null) && (!className.trim().isEmpty())) {
                xBackgroundText.setClassName(className);
            }

            // find-by
            TagInfo[] findbyTag = (TagInfo[]) backgroundTextTag.returnNodeItem("Find-By", true);
            if (findbyTag != null) {
                for (TagInfo findby : findbyTag) {
                    addFindby(xBackgroundText, findby);
                }
            }

            // The text color comes from the color attribute of the Text property tag.
            TagInfo textTag = null;
            if (backgroundTextTag.returnNodeItem("Text", false) != null) {
                textTag = (TagInfo) backgroundTextTag.returnNodeItem("Text", false);
                String color = (String) textTag.returnAttributeValue("color", String.class);
                if ((color != null) && (!color.trim().isEmpty())) {
                    xBackgroundText.setColor(color);
                }
            }

            String font =
                    (String) backgroundTextTag.returnPropertyValue("Font", String.class, false);
            if ((font != null) && (!font.trim().isEmpty())) {
                xBackgroundText.setFont(font);
            }

            // x y
            String x = (String) backgroundTextTag.returnPropertyValue("X", String.class, false);
            if ((x != null) && (!x.trim().isEmpty())) {
                xBackgroundText.setXReference(x);
            }

            String y = (String) backgroundTextTag.returnPropertyValue("Y", String.class, false);
            if ((y != null) && (!y.trim().isEmpty())) {
                xBackgroundText.setYReference(y);
            }

        }
    }

    /**
     * verify a connection tag and its child items
     * 
     * @throws XException
     */
    private void verifyConnection( TagInfo connectionTag ) throws XException
    {
        // Id,Origin-Id,Destination-Id are required fields
        String id = ( String ) connectionTag.returnPropertyValue( "Id", String.class, false );
        // Id, Origin-Id and Destination-Id must all be non-blank; connection type references need
        // names; operations and attributes are checked as elsewhere.
        if ( id == null || id.trim().isEmpty() )
        {
            String exceptionMsg = MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "Id", "Connection" );
            throw new IEException( exceptionMsg );
        }
        String origin = ( String ) connectionTag.returnPropertyValue( "Origin-Id", String.class, false );
        if ( origin == null || origin.trim().isEmpty() )
        {
            String exceptionMsg = MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "Origin-Id", "Connection" );
            throw new IEException( exceptionMsg );
        }
        String destination = ( String ) connectionTag.returnPropertyValue( "Destination-Id", String.class, false );
        if ( destination == null || destination.trim().isEmpty() )
        {
            String exceptionMsg = MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "Destination-Id", "Connection" );
            throw new IEException( exceptionMsg );
        }
        TagInfo[] connTypeRefs = ( TagInfo[] ) connectionTag.returnNodeItem( "Connection-Type-Reference", true );
        if ( connTypeRefs != null )
        {
            for ( TagInfo connType : connTypeRefs )
            {
                String name = ( String ) connType.returnAttributeValue( "name", String.class );
                if ( name == null || name.trim().isEmpty() )
                {
                    throw new IEException( MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "name", "Connection-Type-Reference" ) );
                }
            }
        }
        TagInfo op = ( TagInfo ) connectionTag.returnNodeItem( "Operations", false );
        if ( op != null )
        {
            TagInfo[] operas = ( TagInfo[] ) op.returnNodeItem( "Operation", true );
            if ( operas != null )
            {
                for ( TagInfo opera : operas )
                {
                    verifyOperation( opera );
                }
            }
        }
        // The connection's Attributes are checked last, with "Connection" as the label in
        // messages.
        verifyAttrForTagInfo( connectionTag, "Connection" );
    }

    /**
     * Checks every Attribute under an optional Attributes tag; parentTag is used only in the error
     * message.
     */
    private void verifyAttrForTagInfo( TagInfo tagInfo, String parentTag ) throws XException
    {
        TagInfo attributes = ( TagInfo ) tagInfo.returnNodeItem( "Attributes", false );
        if ( attributes != null )
        {
            TagInfo[] attrs = ( TagInfo[] ) attributes.returnNodeItem( "Attribute", true );
            if ( attrs != null )
            {
                for ( TagInfo attr : attrs )
                {
                    verifyAttribute( attr, parentTag );
                }
            }
        }
    }

    /**
     * add a new connection to diagram
     * 
     * @param diagram
     * @param connectionTag
     * @throws XException
     */
    public void addConnection( XDiagram diagram, TagInfo connectionTag ) throws XException
    {
        // id,original id,destination id are required.

        String id = ( String ) connectionTag.returnPropertyValue( "Id", String.class, false );
        // Creates a connection for a tag with a non-blank, accepted Id; a blank Origin-Id or
        // Destination-Id ends it silently.
        if ( id != null && !id.trim().isEmpty() )
        {
            // Nothing is added when isValidID rejects the id.
            if ( isValidID( diagram, id ) )
            {
                String original = ( String ) connectionTag.returnPropertyValue( "Origin-Id", String.class, false );
                if ( null == original || original.trim().isEmpty() )
                {
                    return;
                }
                // The arrow styles are read from the attributes of the Origin-Id and
                // Destination-Id property tags.
                TagInfo origin = ( TagInfo ) connectionTag.returnNodeItem( "Origin-Id", false );
                String originArrow = ( String ) origin.returnAttributeValue( "arrow", String.class );
                String destination = ( String ) connectionTag.returnPropertyValue( "Destination-Id", String.class, false );
                if ( null == destination || destination.trim().isEmpty() )
                {
                    return;
                }
                TagInfo destinationTag = ( TagInfo ) connectionTag.returnNodeItem( "Destination-Id", false );
                String destinationArrow = ( String ) destinationTag.returnAttributeValue( "arrow", String.class );
                // If both IDs name ports in this diagram, the connection joins those port objects;
                // otherwise it is created from the raw ID strings.
                XPort originPort = diagram.getXPort( original );
                XPort destinationPort = diagram.getXPort( destination );
                boolean connect = false;
                XConnection newone = null;
                if ( originPort != null && destinationPort != null )
                {
                    // outside strict mode, ports that already carry a connection are not connected again
                    if ( diagram.isStrict() || ( originPort.getXConnection() == null && destinationPort.getXConnection() == null ) )
                    {
                        connect = true;
                    }
                    if ( connect )
                    {
                        newone = diagram.createXConnection( id, originPort, destinationPort );
                    }
                }
                else
                {
                    newone = diagram.createXConnection( id, original, destination );
                }
                // The remaining fields are applied only if the diagram now holds an item with this
                // id.
                if ( diagram.hasXItemWithIdentifier( id ) )
                {
                    String select = ( String ) connectionTag.returnAttributeValue( "select", String.class );
                    if ( select != null && !select.trim().isEmpty() )
                    {
                        newone.setSelectReference( select );
                    }
                    String name = connectionTag.getText();
                    if ( name != null && !name.trim().isEmpty() )
                    {
                        newone.setName( name );
                    }
                    XCondition cond = mapFromUIModel_XCondition( connectionTag );
                    if ( cond != null )
                    {
                        newone.setCondition( cond );
                    }
                    String className = ( String ) connectionTag.returnPropertyValue( "Class-Name", String.class, false );
                    if ( className != null && !className.trim().isEmpty() )
                    {
                        newone.setClassName( className );
                    }
                    TagInfo[] findbys = ( TagInfo[] ) connectionTag.returnNodeItem( "Find-By", true );
                    if ( findbys != null )
                    {
                        for ( TagInfo find : findbys )
                        {
                            addFindby( newone, find );
                        }
                    }
                    TagInfo[] conTypes = ( TagInfo[] ) connectionTag.returnNodeItem( "Connection-Type-Reference", true );
                    if ( conTypes != null )
                    {
                        for ( TagInfo conType : conTypes )
                        {
                            addConnectionTypeReference( diagram, newone, conType );
                        }
                    }
                    String text = ( String ) connectionTag.returnPropertyValue( "Text", String.class, false );
                    if ( text != null && !text.trim().isEmpty() )
                    {
                        newone.setText( text );
                    }
                    String color = ( String ) connectionTag.returnPropertyValue( "Color", String.class, false );
                    if ( color != null && !color.trim().isEmpty() )
                    {
                        newone.setColor( color );
                    }
                    String width = ( String ) connectionTag.returnPropertyValue( "Width", String.class, false );
                    if ( width != null && !width.trim().isEmpty() )
                    {
                        newone.setWidthReference( width );
                    }
                    String image = ( String ) connectionTag.returnPropertyValue( "Image", String.class, false );
                    if ( image != null && !image.trim().isEmpty() )
                    {
                        newone.setImage( image );
                    }
                    String dash = ( String ) connectionTag.returnPropertyValue( "Dash", String.class, false );
                    if ( dash != null && !dash.trim().isEmpty() )
                    {
                        newone.setDashReference( dash );
                    }
                    String lineType = ( String ) connectionTag.returnPropertyValue( "Line-Type", String.class, false );
                    if ( lineType != null && !lineType.trim().isEmpty() )
                    {
                        newone.setLineTypeReference( lineType );
                    }
                    String tooltip = ( String ) connectionTag.returnPropertyValue( "Tooltip", String.class, false );
                    if ( tooltip != null && !tooltip.trim().isEmpty() )
                    {
                        newone.setTooltip( tooltip );
                    }
                    if ( null != originArrow && !originArrow.trim().isEmpty() )
                    {
                        newone.setOriginArrowReference( originArrow );
                    }
                    if ( null != destinationArrow && !destinationArrow.trim().isEmpty() )
                    {
                        newone.setDestinationArrowReference( destinationArrow );
                    }
                    TagInfo attributes = ( TagInfo ) connectionTag.returnNodeItem( "Attributes", false );
                    if ( attributes != null )
                    {
                        TagInfo[] attrs = ( TagInfo[] ) attributes.returnNodeItem( "Attribute", true );
                        if ( attrs != null )
                        {
                            for ( TagInfo attr : attrs )
                            {

                                addAttribute( newone, attr );

                            }
                        }
                    }
                    TagInfo op = ( TagInfo ) connectionTag.returnNodeItem( "Operations", false );
                    if ( op != null )
                    {
                        TagInfo[] operas = ( TagInfo[] ) op.returnNodeItem( "Operation", true );
                        if ( operas != null )
                        {
                            for ( TagInfo opera : operas )
                            {
                                addOperation( newone, opera );
                            }
                        }
                   }
                    String onSelectEvent = ( String ) connectionTag.returnPropertyValue( "On-Select", String.class, false );
                    if ( onSelectEvent != null && !onSelectEvent.trim().isEmpty() )
                    {
                        newone.setOnSelectEvent( onSelectEvent );
                    }
                    String onUnselectEvent = ( String ) connectionTag.returnPropertyValue( "On-Unselect", String.class, false );
                    if ( onUnselectEvent != null && !onUnselectEvent.trim().isEmpty() )
                    {
                        newone.setOnUnselectEvent( onUnselectEvent );
                    }
                }

            }
        }
    }

    /**
     * verify a node tag and its child items
     * 
     * @param nodeTag
     * @throws XException
     */
    private void verifyNode( TagInfo nodeTag ) throws XException
    {
        // ID are required fields
        String id = ( String ) nodeTag.returnPropertyValue( "Id", String.class, false );
        // A Node needs a non-blank Id. Its type references, ports, operations, layer attributes
        // and attributes are checked in that order.
        if ( id == null || id.trim().isEmpty() )
        {
            throw new IEException( MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "Id", "Node" ) );
        }
        TagInfo[] nodeTypes = ( TagInfo[] ) nodeTag.returnNodeItem( "Node-Type-Reference", true );
        if ( nodeTypes != null )
        {
            for ( TagInfo nodeType : nodeTypes )
            {
                String name = ( String ) nodeType.returnAttributeValue( "name", String.class );
                if ( name == null || name.trim().isEmpty() )
                {
                    throw new IEException( MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "name", "Node-Type-Reference" ) );
                }
            }
        }
        TagInfo ports = ( TagInfo ) nodeTag.returnNodeItem( "Ports", false );
        if ( ports != null )
        {
            TagInfo[] tags = ( TagInfo[] ) ports.returnNodeItem( "Port", true );
            if ( tags != null )
            {
                for ( TagInfo port : tags )
                {
                    String portId = ( String ) port.returnPropertyValue( "Id", String.class, false );
                    if ( portId == null || portId.trim().isEmpty() )
                    {
                        throw new IEException( MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "Id", "Port" ) );
                    }
                    TagInfo[] typeRefs = ( TagInfo[] ) port.returnNodeItem( "Port-Type-Reference", true );
                    if ( typeRefs != null )
                    {
                        for ( TagInfo portType : typeRefs )
                        {
                            String typeName = ( String ) portType.returnAttributeValue( "name", String.class );
                            if ( typeName == null || typeName.trim().isEmpty() )
                            {
                                throw new IEException( MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "name", "Port-Type-Reference" ) );
                            }
                        }
                    }
                    TagInfo op = ( TagInfo ) port.returnNodeItem( "Operations", false );
                    if ( op != null )
                    {
                        TagInfo[] operas = ( TagInfo[] ) op.returnNodeItem( "Operation", true );
                        if ( operas != null )
                        {
                            for ( TagInfo opera : operas )
                            {
                                verifyOperation( opera );
                            }
                        }
                    }
                    verifyAttrForTagInfo( port, "Port" );
                }
            }
        }
        TagInfo operationsTag = ( TagInfo ) nodeTag.returnNodeItem( "Operations", false );
        if ( operationsTag != null )
        {
            TagInfo[] operas = ( TagInfo[] ) operationsTag.returnNodeItem( "Operation", true );
            if ( operas != null )
            {
                for ( TagInfo opera : operas )
                {
                    verifyOperation( opera );
                }
            }
        }
        TagInfo layerAttributes = ( TagInfo ) nodeTag.returnNodeItem( "Layer-Attributes", false );

        if ( layerAttributes != null )
        {
            TagInfo[] tags = ( TagInfo[] ) layerAttributes.returnNodeItem( "Attribute", true );
            if ( tags != null )
            {
                for ( TagInfo layerAttr : tags )
                {
                    String name = layerAttr.getText();
                    if ( name == null || name.trim().isEmpty() )
                    {
                        throw new IEException( MessageFormat.format( "Required field missing: Tag {0} inside tag {1} is empty.", "Name", "Layer-Attributes: Attribute" ) );
                    }
                    String value = ( String ) layerAttr.returnPropertyValue( "Value", String.class, false );
                    if ( value == null )
                    {
                        throw new IEException( MessageFormat.format( "Required field missing: Tag {0} inside tag {1} is missing", "Value", "Layer-Attributes: Attribute" ) );
                    }
                }
            }
        }
        verifyAttrForTagInfo( nodeTag, "Node" );
    }

    /**
     * add a node to diagram
     * 
     * @param diagram
     * @param nodeTag
     * @throws XException
     */
    public void addNode( XDiagram diagram, TagInfo nodeTag ) throws XException
    {
        // Creates the XNode for a tag with a non-blank, accepted Id, then copies each non-blank
        // field; ports are created last, once the node exists, through addPort.
        String id = ( String ) nodeTag.returnPropertyValue( "Id", String.class, false );
        if ( id == null || id.trim().isEmpty() )
        {
            return;
        }
        if ( isValidID( diagram, id ) )
        {
            XNode newone = diagram.createXNode( id );
            String drag = ( String ) nodeTag.returnAttributeValue( "drag", String.class );
            if ( drag != null && !drag.trim().isEmpty() )
            {
                newone.setDragReference( drag );
            }
            String select = ( String ) nodeTag.returnAttributeValue( "select", String.class );
            if ( select != null && !select.trim().isEmpty() )
            {
                newone.setSelectReference( select );
            }
            String name = nodeTag.getText();
            if ( name != null && !name.trim().isEmpty() )
            {
                newone.setName( name );
            }
            XCondition cond = mapFromUIModel_XCondition( nodeTag );
            if ( cond != null )
            {
                newone.setCondition( cond );
            }
            String className = ( String ) nodeTag.returnPropertyValue( "Class-Name", String.class, false );
            if ( className != null && !className.trim().isEmpty() )
            {
                newone.setClassName( className );
            }
            TagInfo[] findbys = ( TagInfo[] ) nodeTag.returnNodeItem( "Find-By", true );
            if ( findbys != null )
            {
                for ( TagInfo find : findbys )
                {
                    addFindby( newone, find );
                }
            }
            TagInfo[] nodeTypes = ( TagInfo[] ) nodeTag.returnNodeItem( "Node-Type-Reference", true );
            if ( nodeTypes != null )
            {
                for ( TagInfo nodeType : nodeTypes )
                {
                    // A reference to an undefined node type throws; mapFromUIModel_XDiagram
                    // creates the types first so that this works.
                    addNodeTypeReference( diagram, newone, nodeType );
                }
            }
            String text = ( String ) nodeTag.returnPropertyValue( "Text", String.class, false );
            if ( text != null && !text.trim().isEmpty() )
            {
                newone.setText( text );
            }
            TagInfo textColorTag = null;
            if ( nodeTag.returnNodeItem( "Text", false ) != null )
            {
                textColorTag = ( TagInfo ) nodeTag.returnNodeItem( "Text", false );
                String textColor = ( String ) textColorTag.returnAttributeValue( "color", String.class );
                if ( textColor != null && !textColor.trim().isEmpty() )
                {
                    newone.setTextColor( textColor );
                }
            }
            String image = ( String ) nodeTag.returnPropertyValue( "Image", String.class, false );
            if ( image != null && !image.trim().isEmpty() )
            {
                newone.setImage( image );
            }
            String background = ( String ) nodeTag.returnPropertyValue( "Background", String.class, false );
            if ( background != null && !background.trim().isEmpty() )
            {
                newone.setBackgroundColor( background );
            }
            String borderColor = ( String ) nodeTag.returnPropertyValue( "Border-Color", String.class, false );
            if ( borderColor != null && !borderColor.trim().isEmpty() )
            {
                newone.setBorderColor( borderColor );
            }
            String borderWidth = ( String ) nodeTag.returnPropertyValue( "Border-Width", String.class, false );
            if ( borderWidth != null && !borderWidth.trim().isEmpty() )
            {
                newone.setBorderWidthReference( borderWidth );
            }
            String centerPorts = ( String ) nodeTag.returnPropertyValue( "Center-Ports", String.class, false );
            if ( centerPorts != null && !centerPorts.trim().isEmpty() )
            {
                newone.setCenterPortsReference( centerPorts );
            }
            String level = ( String ) nodeTag.returnPropertyValue( "Sorting-Level", String.class, false );
            if ( level != null && !level.trim().isEmpty() )
            {
                newone.setLevelReference( level );
            }
            String tooltip = ( String ) nodeTag.returnPropertyValue( "Tooltip", String.class, false );
            if ( tooltip != null && !tooltip.trim().isEmpty() )
            {
                newone.setTooltip( tooltip );
            }
            String x = ( String ) nodeTag.returnPropertyValue( "X", String.class, false );
            if ( x != null && !x.trim().isEmpty() )
            {
                newone.setXReference( x );
            }
            String y = ( String ) nodeTag.returnPropertyValue( "Y", String.class, false );
            if ( y != null && !y.trim().isEmpty() )
            {
                newone.setYReference( y );
            }
            String width = ( String ) nodeTag.returnPropertyValue( "Width", String.class, false );
            if ( width != null && !width.trim().isEmpty() )
            {
                newone.setWidthReference( width );
            }
            String height = ( String ) nodeTag.returnPropertyValue( "Height", String.class, false );
            if ( height != null && !height.trim().isEmpty() )
            {
                newone.setHeightReference( height );
            }
            TagInfo layerAttributes = ( TagInfo ) nodeTag.returnNodeItem( "Layer-Attributes", false );

            if ( layerAttributes != null )
            {
                TagInfo[] tags = ( TagInfo[] ) layerAttributes.returnNodeItem( "Attribute", true );
                if ( tags != null )
                {
                    for ( TagInfo layerAttr : tags )
                    {

                        addLayerAttribute( newone, layerAttr );

                    }
                }
            }
            TagInfo attributes = ( TagInfo ) nodeTag.returnNodeItem( "Attributes", false );
            if ( attributes != null )
            {
                TagInfo[] attrs = ( TagInfo[] ) attributes.returnNodeItem( "Attribute", true );
                if ( attrs != null )
                {
                    for ( TagInfo attr : attrs )
                    {

                        addAttribute( newone, attr );

                    }
                }
            }
            TagInfo op = ( TagInfo ) nodeTag.returnNodeItem( "Operations", false );
            if ( op != null )
            {
                TagInfo[] operas = ( TagInfo[] ) op.returnNodeItem( "Operation", true );
                if ( operas != null )
                {
                    for ( TagInfo opera : operas )
                    {

                        addOperation( newone, opera );

                    }
                }
            }
           
            String onSelectEvent = ( String ) nodeTag.returnPropertyValue( "On-Select", String.class, false );
            if ( onSelectEvent != null && !onSelectEvent.trim().isEmpty() )
            {
                newone.setOnSelectEvent( onSelectEvent );
            }
            String onUnselectEvent = ( String ) nodeTag.returnPropertyValue( "On-Unselect", String.class, false );
            if ( onUnselectEvent != null && !onUnselectEvent.trim().isEmpty() )
            {
                newone.setOnUnselectEvent( onUnselectEvent );
            }
            TagInfo ports = ( TagInfo ) nodeTag.returnNodeItem( "Ports", false );
            if ( ports != null )
            {
                TagInfo[] tags = ( TagInfo[] ) ports.returnNodeItem( "Port", true );
                if ( tags != null )
                {
                    for ( TagInfo port : tags )
                    {
                        addPort( diagram, newone, port );

                    }
                }
            }
        }
    }

    /**
     * add the basic information for a xmap file
     * 
     * @param diagram
     * @param mapTagInfo
     */

    public void commonInitial( XDiagram diagram, TagInfo mapTagInfo ) throws XException
    {
        // Applies the fields shared by both diagram kinds: names and description when non-blank,
        // and the four flags with defaults.
        Boolean dock = ( Boolean ) mapTagInfo.returnAttributeValue( "dock", Boolean.class );
        Boolean drag = ( Boolean ) mapTagInfo.returnAttributeValue( "drag", Boolean.class );
        Boolean select = ( Boolean ) mapTagInfo.returnAttributeValue( "select", Boolean.class );
        Boolean strict = ( Boolean ) mapTagInfo.returnAttributeValue( "strict", Boolean.class );

        String name = ( String ) mapTagInfo.returnPropertyValue( "Diagram-Name", String.class, false );
        String solution = ( String ) mapTagInfo.returnPropertyValue( "Solution", String.class, false );
        String des = ( String ) mapTagInfo.returnPropertyValue( "Description", String.class, false );

        if ( name != null && !name.trim().isEmpty() )
        {
            diagram.setDiagramName( name );
        }
        if ( solution != null && !solution.trim().isEmpty() )
        {
            diagram.setSolution( solution );
        }
        if ( des != null && !des.trim().isEmpty() )
        {
            diagram.setDescription( des );
        }

        // the dock attribute is the inverse of the diagram's hidden-dock flag
        diagram.setHiddenDock( dock == null ? true : !dock );
        // Absent attributes become false for drag, select and strict; a missing dock attribute, on
        // the line above, means the dock is hidden.
        diagram.setDrag( drag == null ? false : drag );
        diagram.setSelect( select == null ? false : select );
        diagram.setStrict( strict == null ? false : strict );

    }

	/**
	 * A port is created only when its Id is non-blank and isValidID returns true. Otherwise the
	 * whole tag is skipped without an error, including its children.
	 */
	public void addPort(XDiagram diagram, XNode node, TagInfo portInfo)
		throws XException
	{
		// The port is created under node; fields follow the same order as mapToUIModel_XPort
		// writes them.
		String id = (String) portInfo.returnPropertyValue("Id", String.class, false);
		if (id != null && !id.trim().isEmpty()) {
			if (isValidID(diagram, id) == true) {
				XPort port = diagram.createXPort(id, node);

				String s = (String) portInfo.returnAttributeValue("select", String.class);
				if (s != null && !s.trim().isEmpty())
					port.setSelectReference(s);

				s = portInfo.getText();
				if (s != null && !s.trim().isEmpty())
					port.setName(s);

				XCondition condition = mapFromUIModel_XCondition(portInfo);
				// The condition is set even when it is null, unlike nodes and groups, which set it
				// only when present.
				port.setCondition(condition);

				s = (String) portInfo.returnPropertyValue("Class-Name", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setClassName(s);

				TagInfo[] infos = (TagInfo[]) portInfo.returnNodeItem("Find-By", true);
				if (infos != null) {
					for (TagInfo info : infos)
						addFindby(port, info);
				}

				infos = (TagInfo[]) portInfo.returnNodeItem("Port-Type-Reference", true);
				if (infos != null) {
					for (TagInfo info : infos)
						addPortTypeReference(diagram, port, info);
				}

				s = (String) portInfo.returnPropertyValue("Text", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setText(s);

				TagInfo info = null;
				if (portInfo.returnNodeItem("Text", false) != null)
					info = (TagInfo) portInfo.returnNodeItem("Text", false);
				if (info != null) {
					s = (String) info.returnAttributeValue("color", String.class);
					if (s != null && !s.trim().isEmpty())
						port.setTextColor(s);
				}

				s = (String) portInfo.returnPropertyValue("Background", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setBackgroundColor(s);

				s = (String) portInfo.returnPropertyValue("Border-Color", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setBorderColor(s);

				s = (String) portInfo.returnPropertyValue("Hidden", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setHiddenReference(s);

				s = (String) portInfo.returnPropertyValue("Tooltip", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setTooltip(s);

				TagInfo attributes = (TagInfo) portInfo.returnNodeItem("Attributes", false);
				if (attributes != null) {
					infos = (TagInfo[]) attributes.returnNodeItem("Attribute", true);
					if (infos != null) {
						for (TagInfo attribute : infos)
							addAttribute(port, attribute);
					}
				}

				TagInfo operations = (TagInfo) portInfo.returnNodeItem("Operations", false);
				if (operations != null) {
					infos = (TagInfo[]) operations.returnNodeItem("Operation", true);
					if (infos != null) {
						for (TagInfo operation : infos) {
							addOperation(port, operation);
						}
					}
				}

				s = (String) portInfo.returnPropertyValue("On-Select", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setOnSelectEvent(s);

				s = (String) portInfo.returnPropertyValue("On-Unselect", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setOnUnselectEvent(s);
			}
		}
	}

	/**
	 * Adds a named group type reference with its optional condition. A name with no matching
	 * Group-Type throws, and a blank name is ignored.
	 */
	public void addGroupTypeReference(XDiagram diagram, XItem item, TagInfo referenceInfo)
		throws XException
	{
		String name = (String) referenceInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XGroupType type = diagram.getXGroupType(name);
			if (type != null) {
                XCondition condition = mapFromUIModel_XCondition(referenceInfo);
                item.addTypeReference(name, condition);
			} else {
				// Group type reference does not exist
				throw new IEException(MessageFormat.format("Required field missing: Group type reference {0} of Group {1} does not exist", name, item.getName()));
			}
		}
	}

	/**
	 * Same as addGroupTypeReference, but looks up a Connection-Type.
	 */
	public void addConnectionTypeReference(XDiagram diagram, XItem item, TagInfo referenceInfo)
		throws XException
	{
		String name = (String) referenceInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XConnectionType type = diagram.getXConnectionType(name);
			if (type != null) {
                XCondition condition = mapFromUIModel_XCondition(referenceInfo);
                item.addTypeReference(name, condition);
			} else {
				// Connection type reference does not exist
				throw new IEException(MessageFormat.format("Required field missing: Connection type reference {0} of Connection {1} does not exist", name, item.getName()));
			}
		}
	}

	/**
	 * Same as addGroupTypeReference, but looks up a Port-Type.
	 */
	public void addPortTypeReference(XDiagram diagram, XItem item, TagInfo referenceInfo)
		throws XException
	{
		String name = (String) referenceInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XPortType type = diagram.getXPortType(name);
			if (type != null) {
                XCondition condition = mapFromUIModel_XCondition(referenceInfo);
                item.addTypeReference(name, condition);
			} else {
				// Port type reference does not exist
				throw new IEException(MessageFormat.format("Required field missing: Port type reference {0} of Port {1} does not exist", name, item.getName()));
			}
		}
	}

	/**
	 * Same as addGroupTypeReference, but looks up a Node-Type.
	 */
	public void addNodeTypeReference(XDiagram diagram, XItem item, TagInfo referenceInfo)
		throws XException
	{
		String name = (String) referenceInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XNodeType type = diagram.getXNodeType(name);
			if (type != null) {
                XCondition condition = mapFromUIModel_XCondition(referenceInfo);
                item.addTypeReference(name, condition);
			} else {
				// Node type reference does not exist
				throw new IEException(MessageFormat.format("Required field missing: Node type reference {0} of Node {1} does not exist", name, item.getName()));
			}
		}
	}

	/**
	 * Needs a non-blank name attribute; Id and solution may be null. Styling and position are
	 * copied when non-blank.
	 */
	public void addEmbeddedDiagram(XDiagram diagram, TagInfo embeddedInfo)
		throws XException
	{
		String name = (String) embeddedInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			String id = (String) embeddedInfo.returnPropertyValue("Id", String.class, false);
			String solution = (String) embeddedInfo.returnAttributeValue("solution", String.class);
			XEmbeddedDiagram embeddedDiagram = diagram.createXEmbeddedDiagram(id, name, solution);

			String s = (String) embeddedInfo.returnPropertyValue("Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setBackgroundColor(s);

			s = (String) embeddedInfo.returnPropertyValue("Collapsed-Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setCollapsedColor(s);

			s = (String) embeddedInfo.returnPropertyValue("Front-Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setFrontImage(s);

			s = (String) embeddedInfo.returnPropertyValue("Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setImage(s);

			// Collapsed is read as a Boolean property and applied only when present.
			Boolean b = (Boolean) embeddedInfo.returnPropertyValue("Collapsed", Boolean.class, false);
			if (b != null)
				embeddedDiagram.setCollapsed(b);

			s = (String) embeddedInfo.returnPropertyValue("X", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setXReference(s);

			s = (String) embeddedInfo.returnPropertyValue("Y", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setYReference(s);
		}
	}

	/**
	 * Creates a group type for a non-blank name attribute and copies each non-blank field, with
	 * the text color taken from the Text tag.
	 */
	public void addGroupType(XDiagram diagram, TagInfo groupInfo)
		throws XException
	{
		String name = (String) groupInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XGroupType type = diagram.createXGroupType(name);

			String s = (String) groupInfo.returnPropertyValue("Text", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setText(s);

			TagInfo info = null;
			if (groupInfo.returnNodeItem("Text", false) != null)
				info = (TagInfo) groupInfo.returnNodeItem("Text", false);
			if (info != null) {
				s = (String) info.returnAttributeValue("color", String.class);
				if (s != null && !s.trim().isEmpty())
					type.setTextColor(s);
			}

			s = (String) groupInfo.returnPropertyValue("Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBackgroundColor(s);

			s = (String) groupInfo.returnPropertyValue("Collapsed-Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setCollapsedBackgroundColor(s);

			s = (String) groupInfo.returnPropertyValue("Front-Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setFrontImage(s);

			s = (String) groupInfo.returnPropertyValue("Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setImage(s);

			s = (String) groupInfo.returnPropertyValue("Collapsed", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setCollapsed(s);
		}
	}

	/**
	 * Creates a connection type for a non-blank name attribute and copies each non-blank field.
	 */
	public void addConnectionType(XDiagram diagram, TagInfo connectionInfo)
		throws XException
	{
		String name = (String) connectionInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XConnectionType type = diagram.createXConnectionType(name);

			String s = (String) connectionInfo.returnPropertyValue("Text", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setText(s);

			s = (String) connectionInfo.returnPropertyValue("Color", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setColor(s);

			s = (String) connectionInfo.returnPropertyValue("Width", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setWidth(s);

			s = (String) connectionInfo.returnPropertyValue("Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setImage(s);

			s = (String) connectionInfo.returnPropertyValue("Dash", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setDash(s);

			s = (String) connectionInfo.returnPropertyValue("Tooltip", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setTooltip(s);
		}
	}

	/**
	 * Creates a port type for a non-blank name attribute, with the text color taken from the Text
	 * tag.
	 */
	public void addPortType(XDiagram diagram, TagInfo portInfo)
		throws XException
	{
		String name = (String) portInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XPortType type = diagram.createXPortType(name);

			String s = (String) portInfo.returnPropertyValue("Text", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setText(s);

			TagInfo info = null;
			if (portInfo.returnNodeItem("Text", false) != null)
				info = (TagInfo) portInfo.returnNodeItem("Text", false);
			if (info != null) {
				s = (String) info.returnAttributeValue("color", String.class);
				if (s != null && !s.trim().isEmpty())
					type.setTextColor(s);
			}

			s = (String) portInfo.returnPropertyValue("Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBackgroundColor(s);

			s = (String) portInfo.returnPropertyValue("Border-Color", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBorderColor(s);

			s = (String) portInfo.returnPropertyValue("Hidden", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setHidden(s);

			s = (String) portInfo.returnPropertyValue("Tooltip", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setTooltip(s);
		}
	}

	/**
	 * Creates a node type for a non-blank name attribute and copies each non-blank styling and
	 * layout field.
	 */
	public void addNodeType(XDiagram diagram, TagInfo nodeInfo)
		throws XException
	{
		String name = (String) nodeInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XNodeType type = diagram.createXNodeType(name);

			String s = (String) nodeInfo.returnPropertyValue("Text", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setText(s);

			TagInfo info = null;
			if (nodeInfo.returnNodeItem("Text", false) != null)
				info = (TagInfo) nodeInfo.returnNodeItem("Text", false);
			if (info != null) {
				s = (String) info.returnAttributeValue("color", String.class);
				if (s != null && !s.trim().isEmpty())
					type.setTextColor(s);
			}

			s = (String) nodeInfo.returnPropertyValue("Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setImage(s);

			s = (String) nodeInfo.returnPropertyValue("Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBackgroundColor(s);

			s = (String) nodeInfo.returnPropertyValue("Border-Color", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBorderColor(s);

			s = (String) nodeInfo.returnPropertyValue("Border-Width", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBorderWidth(s);

			s = (String) nodeInfo.returnPropertyValue("Center-Ports", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setCenterPorts(s);

			s = (String) nodeInfo.returnPropertyValue("Sorting-Level", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setLevel(s);

			s = (String) nodeInfo.returnPropertyValue("Tooltip", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setTooltip(s);

			s = (String) nodeInfo.returnPropertyValue("X", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setX(s);

			s = (String) nodeInfo.returnPropertyValue("Y", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setY(s);

			s = (String) nodeInfo.returnPropertyValue("Width", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setWidth(s);

			s = (String) nodeInfo.returnPropertyValue("Height", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setHeight(s);
		}
	}

	/**
	 * Needs non-blank Image and Action, otherwise it is skipped silently; Operation-Type and alt
	 * may be null.
	 */
	public void addDockOperation(XDiagram diagram, TagInfo dockInfo)
		throws XException
	{
		XCondition condition = mapFromUIModel_XCondition(dockInfo);
		String image = (String) dockInfo.returnPropertyValue("Image", String.class, false);
		if (image != null && !image.trim().isEmpty()) {
			String action = (String) dockInfo.returnPropertyValue("Action", String.class, false);
			if (action != null && !action.trim().isEmpty()) {
				String group = (String) dockInfo.returnPropertyValue("Operation-Type", String.class, false);
				String alt = (String) dockInfo.returnAttributeValue("alt", String.class);
				Boolean toggle = (Boolean) dockInfo.returnAttributeValue("toggle", Boolean.class);
				Boolean toggled = (Boolean) dockInfo.returnAttributeValue("toggled", Boolean.class);
				// A missing toggle or toggled attribute becomes false, as when a file is read.
				diagram.addDockOperation(image, action, alt, (toggle == null ? false : toggle.booleanValue()), 
					(toggled == null ? false : toggled.booleanValue()), group, condition);
			}
		}
	}

	/**
	 * Requires a non-blank name (the tag's text) and a non-blank Action; returns normally when
	 * both are present.
	 */
	public void verifyOperation(TagInfo operationInfo)
		throws XException
	{
		String s = operationInfo.getText();
		if (s != null && !s.trim().isEmpty()) {
			s = (String) operationInfo.returnPropertyValue("Action", String.class, false);
			if (s != null && !s.trim().isEmpty())
				return;
			else // Tag Action inside tag Operation is empty.
				throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", "Action", "Operation"));
		} else // Tag Name of tag Operation is empty.
			throw new IEException(MessageFormat.format("Required field missing: Tag {0} of tag {1} is empty.", "Name", "Operation"));
	}

	/**
	 * Skips, without error, operations that lack a name or action, which verifyOperation would
	 * reject.
	 */
	public void addOperation(XItem item, TagInfo operationInfo)
		throws XException
	{
		XCondition condition = mapFromUIModel_XCondition(operationInfo);

		String s = operationInfo.getText();
		if (s != null && !s.trim().isEmpty()) {
			String action = (String) operationInfo.returnPropertyValue("Action", String.class, false);
			if (action != null && !action.trim().isEmpty()) {
				String group = (String) operationInfo.returnPropertyValue("Operation-Type", String.class, false);
				item.addOperation(s, action, group, condition);
			}
		}
	}

	/**
	 * The name must be non-blank; the value may be empty but not absent.
	 */
	public void addLayerAttribute(XItem item, TagInfo attributeInfo)
		throws XException
	{
		String name = attributeInfo.getText();
		String value = (String) attributeInfo.returnPropertyValue("Value", String.class, false);
		if (name != null && !name.trim().isEmpty() && value != null) {
			item.addLayerAttribute(name, value);
		}
	}

	/**
	 * Same rule as addAttribute: Name non-blank, Value present but possibly empty; parentTag only
	 * labels the message.
	 */
	public void verifyAttribute(TagInfo attributeInfo, String parentTag)
		throws XException
	{
		String s = attributeInfo.getText();
		if (s != null && !s.trim().isEmpty()) {
			s = (String) attributeInfo.returnPropertyValue("Value", String.class, false);
			if (s == null) // Tag Value inside tag Attribute is missing
				throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is missing", "Value", parentTag + ": " + "Attribute"));
		} else // Tag Name inside tag Attribute is empty.
			throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", "Name", parentTag + ": " + "Attribute"));
	}

	/**
	 * Adds an attribute only when the name is non-blank and a Value exists; otherwise it is
	 * skipped silently.
	 */
	public void addAttribute(XItem item, TagInfo attributeInfo)
		throws XException
	{
		String name = attributeInfo.getText();
		String value = (String) attributeInfo.returnPropertyValue("Value", String.class, false);
		if (name != null && !name.trim().isEmpty() && value != null) {
			item.addAttribute(name, value);
		}
	}

	/**
	 * Builds a find-by from its Method, Condition and Key children; method and condition may be
	 * null.
	 */
	public void addFindby(XItem item, TagInfo findInfo)
		throws XException
	{
		String method = (String) findInfo.returnPropertyValue("Method", String.class, false);
		XCondition condition = mapFromUIModel_XCondition(findInfo);

		List<XFindByKey> list = null;
		TagInfo[] infos = (TagInfo[]) findInfo.returnNodeItem("Key", true);
		if (infos != null) {
			list = new ArrayList<XFindByKey>(infos.length);
			for (TagInfo key : infos) {
				String name = key.getText();
				String type = (String) key.returnAttributeValue("type", String.class);
				list.add(new XFindByKey(name, type));
			}
		}
		// The keys go in as an array, or as null when the Find-By has no Key tags.
		item.addFindBy(condition, method, (list == null ? null : list.toArray(new XFindByKey[0])));
	}

	/**
	 * Returns null unless the Condition property or its role attribute is non-blank; a role alone,
	 * with a blank condition, still produces an XCondition.
	 */
	private XCondition mapFromUIModel_XCondition(TagInfo info) throws XException {
        String condition = (String) info
                .returnPropertyValue("Condition", String.class, false);
        TagInfo condInfo = null;
        String role = null;

        if (info.returnNodeItem("Condition", false) != null)
            condInfo = (TagInfo) info.returnNodeItem("Condition", false);
        if (condInfo != null)
            role = (String) condInfo.returnAttributeValue("role", String.class);
        XCondition result = null;
        if ((condition != null && !condition.trim().isEmpty()) || 
                (role != null && !role.trim().isEmpty())) {
            result = new XCondition(condition, role);
        }
        return result;
    }

    /**
     * Creates a reference for a non-blank name, with the solution taken from its attribute and the
     * parameter mappings collected below.
     */
    private void addDiagramReference(XLayer layer, TagInfo diagramInfo)
        throws XException
    {
        String name = (String) diagramInfo
                .returnAttributeValue("name", String.class);
        if (name != null && !name.trim().isEmpty()) {
            String solution = (String) diagramInfo
                    .returnAttributeValue("solution", String.class);
            Map<String, String> map = null;
            TagInfo[] infos = (TagInfo[])
                    diagramInfo.returnNodeItem("Attribute-Mapping", true);
            if (infos != null) {
                map = new HashMap<String, String>(infos.length);
                for (TagInfo aMap : infos) {
                    String from = (String) aMap
                            .returnPropertyValue("From", String.class, false);
                    String to = (String) aMap
                            .returnPropertyValue("To", String.class, false);
                    // The first mapping with a blank From or a missing To ends the loop, dropping
                    // it and every later mapping.
                    if ((from != null && !from.trim().isEmpty()) 
                            && to != null)
                        map.put(from, to);
                    else
                        break;
                }
            }

            // An empty map is passed as null, the same as having no mappings.
            layer.createDiagramReference(name, solution,
                    ((map == null || map.isEmpty()) ? null : map));
        }
    }

    /**
     * Based on the cached xdiagram: null counts as normal, so before anything is loaded the Node
     * layout is assumed.
     */
    protected boolean isNormalDiagram() {
        if (xdiagram != null && (xdiagram instanceof XLayer)) {
            return false;
        } else {
            return true;
        }
    }

}// class DesignGUI
