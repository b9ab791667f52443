package com.hp.ov.activator.xmaps.gui;
import com.hp.ov.activator.jworkshop.utility.StringMap;
import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmaps.DeploymentException;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.dialog.NewDiagramDialog;
import com.hp.ov.activator.xmaps.gui.model.TagAttribute;
import com.hp.ov.activator.xmaps.gui.model.TagBranch;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.gui.model.TagProperty;
import com.hp.ov.activator.xmaps.gui.model.definition.TDManager;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.fieldhandler.FieldHandlerManager;
import com.hp.ov.activator.xmaps.model.fieldhandler.GeneralFieldHandler;
import com.hp.ov.activator.xmaps.utils.IE;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelper;
import com.hp.ov.activator.xmapsNLS.MsgHandler;
import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;

public class DesignGUI extends JPanel
{
	ImageIcon iconRoot        = Utility.createImageIcon("images/root.png", null);
	ImageIcon iconBranch      = Utility.createImageIcon("images/folder.gif", null);
	ImageIcon iconBranchWithBean = Utility.createImageIcon("images/Bean.png", null);
	
	public class JTreeCtrl extends JTree {
		
		private static final long serialVersionUID = -5584811579680368568L;
		
		/**
		 * Identify whether it is now restoring the expansion state of tree nodes.
		 * Set to true in RestoreExpansion(), see the function content for details on usage.
		 */
		private boolean bInRestoreExpansionState = false;
		
		private String strTitle = "";
		
		public JTreeCtrl(final DefaultMutableTreeNode root) {
			super(root);
			this.initialize();
		}
		
		public JTreeCtrl(final TreeModel treeModel) {
			super(treeModel);
			this.initialize();
		}
		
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
						// The cast requires every expandable node's user object to be a TagInfo.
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
			// The tree's string form is its title.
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
			
			// The flag has to be set around the whole walk: expandPath and collapsePath fire the
			// listener, and expandPath also expands every ancestor, which would otherwise
			// overwrite the stored states of parents the user left collapsed.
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
				TagInfo pNewInfo = (TagInfo) root.getUserObject();
				
				// Process its children (recursive)
				if (root.getChildCount() >= 0) {
					for (final Enumeration e = root.children(); e
							.hasMoreElements();) {
						final DefaultMutableTreeNode n = (DefaultMutableTreeNode) e
								.nextElement();
						// Children are restored before their parent is expanded or collapsed.
						// Collapsing the parent last keeps its stored state, and the tree still
						// remembers the children's expansion under the collapsed parent.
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
					final TreePath selectedPath = new TreePath(root.getPath());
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
			
			// Returns true even when targetNode is null and the selection is unchanged.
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
				final TreePath selectedPath = new TreePath(node.getPath());
				
				// Change selection
				this.setSelectionPath(selectedPath);
				this.scrollPathToVisible(selectedPath);
			}
			
			return true;
		}
		
	}// EOC
	
	public class BranchTreeNodeRender extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 2557053443703011696L;

		@Override
		public Component getTreeCellRendererComponent(final JTree tree, final Object value,
				final boolean sel, final boolean expanded, final boolean leaf, final int row,
				final boolean hasFocus) {
			
			// The superclass call sets the default colours, text and icon. The branches below only
			// replace the text and the icon.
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
						this.setText(getIdenty(diagramref.getName(), diagramref.getSolution()));
					}
					this.setIcon(iconBranchWithBean);
					return this;
				} else {
					this.setText(spNodeInfo.getText());
					this.setIcon(iconBranchWithBean);
					return this;
				}
				
			}
			// Nodes whose user object is not a TagBranch get the folder icon and keep the
			// superclass text.
			this.setIcon(iconBranch);
			return this;
		}
	}
	
	private MainFrame               mainFrame;
	
	private String                  theFilename;
	private JTreeCtrl               theHierarchyTree;
	
	private XDiagram                xdiagram;
	private TagInfo                 xMapTag; // root
	
	FieldHandlerManager             theFieldHandlerManager;
	
	public boolean bInUndoOperation;                        // value is used to identify whether now is in undo/redo operation.

	public boolean processVerification(TagInfo node, TagInfo parent, boolean throwException, boolean ignoreWarnings) throws XException {
		
		// Verify UI model and mapping before verification.
		if (xMapTag != null) {
			if (false == verifyUIModel(xMapTag))
				return false;
		}
		
		// A null node means the whole diagram is verified. The current node goes first, so its
		// problems are reported first. Then the root is checked unless it is the current node,
		// then every "Node" item except the current node. Any false result stops the walk.
		if (node == null) {
			node = getCurNode();
			if (node != null && !processVerification(node, null, throwException, ignoreWarnings))
				return false;
				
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
		
		// Attributes are verified before the node's own value or children.
		StringMap amap = node.getAttributeObjList();
		if (amap != null) { // Verifies all attributes
			for (int i = 0; i < amap.size(); i++) {
				if (!processVerification((TagInfo) amap.getValue(i), null, throwException, ignoreWarnings))
					return false;
			}
		}
		
		int vResult = 1;
		
		if (node.getClass() == TagAttribute.class
				|| node.getClass() == TagProperty.class) {
			
			// If no handler is registered for this tag, the general handler is used.
			GeneralFieldHandler fieldHandler = theFieldHandlerManager.getFieldHandler(node);
			
			if (fieldHandler == null) {
				fieldHandler = theFieldHandlerManager.getGeneralFieldHandler();
			}
			
			vResult = fieldHandler.verification(node);
			
			// Errors (-1) are always reported, warnings (0) only when not ignored
			if ((vResult == -1 || vResult == 0 && !ignoreWarnings)
					&& fieldHandler.getLastError() != null) {
				if (throwException) {
					String nodename = (parent == null ? node.getTagName(true)
							: parent.getTagName(true));
					throw new XException(nodename + ": " + fieldHandler.getLastError());
				} else {
					// The tag named is the parent when there is one. That is the counterpart's
					// branch, so the user is taken to the visible element.
					goto_Tag(parent == null ? node : parent);
					
					// dealwithError either returns true for Continue or throws. Either way this
					// node never makes the walk return false.
					if (dealwithError(node, parent, fieldHandler.getLastError(), vResult == -1)) {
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
				switch (((Integer) nodebranch.getTDDefinitionObject()
						.getChildrenMap().getValue(i)).intValue()) {
					// Both codes 1 and 2 require at least one child with that name. Other codes
					// are not checked here.
					case 1: { // required tag, fixed number items
						if (nodebranch.getChildnum(aRequiredChild) < 1) {
							if (dealwithError(node, parent, MessageFormat.format(MsgHandler
									.getString("40", "The required child \"{0}\" of Element \"{1}\" is missing."),
									aRequiredChild, node.getName()), true)) {
								return true;
							}
						}
					}
						break;
					case 2: { // required tag, undefined number items (+,*)
						if (nodebranch.getChildnum(aRequiredChild) < 1) {
							if (dealwithError(node, parent, MessageFormat.format(MsgHandler
									.getString("40", "The required child \"{0}\" of Element \"{1}\" is missing."),
									aRequiredChild, node.getName()), true)) {
								return true;
							}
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
				// The counterpart is hidden before the child loop below, so the loop skips it. It
				// is verified once, here, with this branch as parent, so its messages and goto_Tag
				// name this branch instead.
				if (infoCounterpartNode != null) {
					// the counterpart node is marked invisible and verified on behalf of this node
					infoCounterpartNode.setVisible(false);
					if (!processVerification(infoCounterpartNode, nodebranch, throwException, ignoreWarnings))
						return false;
				}
			}
			
			for (int i = 0; i < ((TagBranch) node).childrenMap.size(); i++) {
				Vector vec = (Vector) ((TagBranch) node).childrenMap.getValue(i);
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

	private boolean dealwithError(final TagInfo node, final TagInfo parent, final String errmsg, final boolean error) throws XException {
		
		final String[] buttons = { MsgHandler.getString("41", "Stop, and go to the error"), MsgHandler.getString("42", "Continue"),
				MsgHandler.getString("43", "Stop") };
		int userinput = -1;
		
		userinput = JOptionPane.showOptionDialog(null, (parent == null ? node.getTagName(true) : parent.getTagName(true)) + "\n" + errmsg,
						(error ? MsgHandler.getString("11", "Error") : MsgHandler.getString("44", "Warning")), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
						buttons, buttons[1]);
		// Index 0 is "Stop, and go to the error", 1 is "Continue" (the default button) and 2 is
		// "Stop". Closing the dialog returns -1 and ends in the generic exception. Only Continue
		// lets verification go on, and the message is traced.
		switch (userinput) {
			case 0:
				goto_Tag(parent == null ? node : parent);
				throw new XException(MsgHandler.getString("45", "Verification stopped"));
			case 1:
				Tracer.getInst().TRACE(0, (parent == null ? node.getTagName(true) : parent.getTagName(true)) + " :  " + errmsg);
				return true;
			case 2:
				throw new XException(MsgHandler.getString("45", "Verification stopped"));
			default:
				throw new XException(MsgHandler.getString("46", "Verification exception"));
		}
	}

	public boolean openTree(final String filename) {
		// A panel holds a single diagram. Once one is loaded or created, this returns true without
		// reading the file. newTree does the same.
		if (xMapTag != null)
			return true;
		
		try {
			File file = new File(filename);
			if (!file.exists()) {
				throw new DeploymentException(MessageFormat.format(MsgHandler.getString("47", "File {0} does not exist"), filename));
			}
			XDiagram aXDiagram = IE.importXDiagram(IE.parseDefinition(file));
			
			if (null == aXDiagram) {
				String errmsg = MessageFormat
						.format(MsgHandler.getString("48", "ERROR: Get null XMap Definition from file {0}."), filename);
				System.out.println(errmsg);
				Tracer.getInst().TRACE(3, "open diagram :" + errmsg);
			}
			xdiagram = aXDiagram;
			theFilename = filename;
			xMapTag = mapToUIModel_XDiagram(xdiagram);
			// The rebuild and the initial root selection are flagged as an undo/redo operation.
			bInUndoOperation = true;
			DisplayHierarchyView(xMapTag, true);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) theHierarchyTree.getModel().getRoot();
			theHierarchyTree.ChangeSelection(root);
			bInUndoOperation = false;
			return true;
		} catch (Exception e) {
			Tracer.getInst().TRACE(0, MessageFormat.format(MsgHandler.getString("49", "ERROR occured while parsing file {0}: {1}"), filename, e.getMessage()));
			// A single-line or null message goes in a plain dialog. A multi-line message goes in a
			// read-only scrolling area of 8 by 80, with the caret at 0 so the text shows from its
			// first line.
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

	public boolean newTree() {
		if (xMapTag != null)
			return true;
		
		Vector<String> value = new Vector<String>();
		NewDiagramDialog dialog = new NewDiagramDialog(null, value);
		dialog.setVisible(true);
		// The dialog fills the vector by index: 0 OK flag, 1 solution, 2 diagram name, 3 type, 4
		// to 7 the drag, select, strict and hidden-dock flags. Boolean(String) is true only for
		// "true", ignoring case.
		Boolean bOK = new Boolean(value.get(0));
		if (false == bOK)
			return false;
		
		String solution = (String) value.get(1);
		String xmapname = (String) value.get(2);
		
		if (solution == null || solution.equals("")) {
			JOptionPane.showMessageDialog(null, MsgHandler.getString("52", "The xmap is not given a name."), MsgHandler.getString("51", "Error information"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The solution must not match an already open tab's solution.
		if (mainFrame.getDesignPanel().getTab(solution, null) != null) {
			JOptionPane.showMessageDialog(null, MsgHandler.getString("53", "The xmap with the same solution and treename already exists"), MsgHandler.getString("51", "Error information"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		try {
			xMapTag = TagInfo.createEmptyItem("Diagram", null);
			xMapTag.buildAllowedChildren();
			xMapTag.addPropertyItem("Diagram-Name", solution);
			
			XDiagram xDiagram = null;
			
			// Type "0" creates a layer. A layer needs no diagram name and gets no Id property.
			if(value.get(3)!=null && ((String)value.get(3)).equals("0"))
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
			
			// The attributes below are read back from the diagram, so this must run first or they
			// would not reflect the dialog's choices.
			confirgureNewXDigram(xDiagram, value);
			
			// The dock attribute is the inverse of the hidden-dock flag. For example, value(7) =
			// "1" gives dock = false.
			xMapTag.addAttributeItem("dock", !xDiagram.isHiddenDock());
			xMapTag.addAttributeItem("drag", xDiagram.isDrag());
			xMapTag.addAttributeItem("select", xDiagram.isSelect());
			xMapTag.addAttributeItem("strict", xDiagram.isStrict());
			
			if (xDiagram != null)
				xMapTag.setUserObject(xDiagram);
			
			bInUndoOperation = true;
			DisplayHierarchyView(xMapTag, true);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) theHierarchyTree.getModel().getRoot();
			theHierarchyTree.ChangeSelection(root);
			bInUndoOperation = false;
			
			setModified(true);
			
		} catch (XException e) {
			Tracer.getInst().TRACE(0, MessageFormat.format(MsgHandler.getString("55", "ERROR occured while creating file : {0}"), e.getMessage()));
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
	/**
	 * Applies the options entered in the new diagram dialog to the diagram.
	 */
	private void confirgureNewXDigram(XDiagram xdiagram, Vector<String> value) {
		if(xdiagram == null )
			return;
		
		// Index 1 is the solution text, the same value stored as Diagram-Name.
		xdiagram.setDiagramName((String)value.get(1)); //diagram name
		
		//value(4) "1" --> drag is true
		if(value.get(4)!=null && ((String)value.get(4)).equals("1"))
			xdiagram.setDrag(true);
		else
			xdiagram.setDrag(false);
		
		//value(5) "1" --> select is true
		if(value.get(5)!=null && ((String)value.get(5)).equals("1"))
			xdiagram.setSelect(true);
		else
			xdiagram.setSelect(false);
		
		//value(6) "1" --> strict is true
		if(value.get(6)!=null && ((String)value.get(6)).equals("1"))
			xdiagram.setStrict(true);
		else
			xdiagram.setStrict(false);
			
		//value(7) "1" --> hiddendock is true
		if(value.get(7)!=null && ((String)value.get(7)).equals("1"))
			xdiagram.setHiddenDock(true);
		else
			xdiagram.setHiddenDock(false);
		
		
	}

	public boolean saveTree(final String filename) {
		
		try
        {
            // Warnings are ignored and the first error is thrown. The user may still choose to
            // save.
            processVerification(null, null, true, true);
        } catch(XException e)
        {
            int q = JOptionPane.showConfirmDialog(this, 
            		MessageFormat.format(MsgHandler.getString("56", "Verify error: {0}. Continue saving?"), new Object[] {
                e.getMessage()
            }), MsgHandler.getString("33", "Confirmation"), 0);
            // Only an explicit No cancels. Yes or closing the dialog goes on to save.
            if(JOptionPane.NO_OPTION == q)
                return false;
        }
	
		
		// The modified flag is cleared before writing. Write failures below are only traced, and
		// the method still returns true.
		setModified(false);
		
		File out = new File(filename);
		try {	
			// newTree never assigns xdiagram, so a new diagram is built from the tag tree on its
			// first save. After that the same object is exported each time.
			if (null == xdiagram) {
				xdiagram = mapFromUIModel_XDiagram(xMapTag);
			}

			if (null != xdiagram) {
				Document xmldoc = IE
						.exportXDiagram(xdiagram);
				FileOutputStream fos = new FileOutputStream(out);
				// "UTF8" is the Java charset alias for UTF-8.
				OutputStreamWriter owriter = new OutputStreamWriter(fos, "UTF8");
				XMLHelper.write(xmldoc, owriter, false);
				
				owriter.flush();
				owriter.close();
				
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			Tracer.getInst().TRACE(0,
					MessageFormat.format(MsgHandler.getString("57", "ERROR occured while saving file : {0}"), e.getMessage()));
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Tracer.getInst().TRACE(0,
					MessageFormat.format(MsgHandler.getString("57", "ERROR occured while saving file : {0}"), e.getMessage()));
			e.printStackTrace();
		} catch (IOException e) {
			Tracer.getInst().TRACE(0,
					MessageFormat.format(MsgHandler.getString("57", "ERROR occured while saving file : {0}"), e.getMessage()));
			e.printStackTrace();
		} catch (XException e) {
			Tracer.getInst().TRACE(0,
					MessageFormat.format(MsgHandler.getString("57", "ERROR occured while saving file : {0}"), e.getMessage()));
			e.printStackTrace();
		}
		
		return true;
	}
}
