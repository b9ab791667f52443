package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.jworkshop.utility.EventDispatcher;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.TagBranch;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmapsNLS.MsgHandler;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel that keeps the hierarchy tree, the map tag xMapTag and the diagram model xdiagram in step.
 * Each edit below follows the same order: change the tree, change xMapTag, record undo, rebuild
 * xdiagram from xMapTag, refresh the view, mark the document modified, then ask the toolbar
 * drop-down list to refresh.
 */
public class DesignGUI extends JPanel
{
	/**
	 * GUI Object refrence
	 */
	private JTreeCtrl theHierarchyTree;

	/**
	 * XBus Object refrence
	 */
	private XDiagram xdiagram;
	/**
	 * Root tag of the map; xdiagram is rebuilt from this tag after each add or delete, so the tag
	 * must be updated before that rebuild.
	 */
	private TagInfo xMapTag;

	/**
	 * for copy/paste function
	 */
	private TagInfo curCopiedNode;

	/**
	 * Add New XNode in the XDiagram of the selected tree node.
	 * 
	 * @param nodeName
	 * @param ID
	 */
	private void addNewXNode(String nodeName, String ID)
	{
		// The name check runs before the selection check, so a duplicate name is reported even
		// when no tree node is selected.
		TagInfo searched = (TagInfo) this.getXNodeByName(nodeName);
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
		// Layer items are rejected here; the else branch assumes the selected item holds an
		// XDiagram.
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
				XDiagram rootDia = (XDiagram) ti.getUserObject();
				if (false == isValideID(rootDia, ID))
				{
					JOptionPane.showMessageDialog(null, MessageFormat.format(MsgHandler.getString("29",
					                                                              "Node with same name/ID \"{0}\" is already existing"),
					                                                         nodeName), MsgHandler.getString("11", "Error"),
					                              JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The allowed children are built before the ID child is looked up and set a few
				// lines below.
				TagInfo treenode = TagInfo.createEmptyItem("Node", ti);
				((TagBranch) treenode).buildAllowedChildren();

				treenode.setText(nodeName);
				treenode.getNode("ID").setText(ID);
				// When createXNode returns null, nothing is added to the tree and no message is
				// shown.
				XNode btn = rootDia.createXNode(ID);
				if (null != btn)
				{
					btn.setName(nodeName);
					treenode.setUserObject(btn);
					DefaultMutableTreeNode curTreeNode = new DefaultMutableTreeNode(treenode);
					// An index of -1 appends the node as the last child, and true records the add
					// for undo.
					addNewNode(new TreePath(curNode.getPath()), curTreeNode, -1, true);
				}
			}
			catch (XException e)
			{
				e.printStackTrace();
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
		DefaultMutableTreeNode treeModelRoot = (DefaultMutableTreeNode) theHierarchyTree.getModel()
		                .getRoot();

		// The parent is looked up from the model root; a null result aborts before the tree or the
		// map tag is changed.
		DefaultMutableTreeNode parentNode = theHierarchyTree.findTreeNodebyUserObjPath(treeModelRoot,
		                                                                               path.getPath(),
		                                                                               0);
		if (parentNode == null)
			throw new XException(MsgHandler.getString("30", "addNewXDR() fail"));

		// A negative index appends. The same index is handed on to _addXDRObject as a position in
		// the Layers tag.
		if (index >= 0)
		{
			parentNode.insert(inst, index);
		}
		else
		{
			parentNode.add(inst);
		}
		_addXDRObject(inst, index);

		if (useUndo)
		{
			// The undo record holds the parent path, the new node's path, the node and the index,
			// which is -1 for an append.
			getUndoManager().addOperation("HierarchyView", "Add XDR", new Object[] { path,
			                                                                        new TreePath(inst.getPath()),
			                                                                        inst, index },
			                              false);
		}

		theHierarchyTree.updateUI();
		theHierarchyTree.ChangeSelection(inst);

		// Rebuilt after the map tag has changed and before the refresh, so the view shows the new
		// model.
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
		_addNodeObject(inst, index);

		if (useUndo)
		{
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
		// A null node means the whole tree is walked, starting from the model root.
		if (null == curTreeNode)
		{
			_addXDRObject((DefaultMutableTreeNode) theHierarchyTree.getModel().getRoot(),
			              index);
			return;
		}

		TagInfo userObj = (TagInfo) curTreeNode.getUserObject();

		if (userObj.getUserObject() instanceof XLayer.XDiagramReference)
		{
			// References already in the Layers tag, matched by getIdenty, are skipped, so adding a
			// subtree again does not duplicate them.
			if (null == getDiagReferByName(getIdenty((XLayer.XDiagramReference) userObj.getUserObject())))
			{
				TagInfo layers = (TagInfo) xMapTag.returnNodeItem("Layers", false);
				if (null == layers)
				{
					// The Layers tag is created the first time a reference is added.
					layers = TagInfo.createEmptyItem("Layers", null);
					xMapTag.addNodeItem(layers);
				}
				// The same index is used for every reference found in the subtree, not a separate
				// position for each one.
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
		// Children are visited whether or not this node matched, so references nested at any depth
		// are picked up.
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
	 * Adds the XNodes found in the given subtree directly under the map tag. A node is skipped
	 * when a node with the same name is already there. A null subtree means the whole tree is
	 * walked.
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
			if (null == getXNodeByName(((XNode) userObj.getUserObject()).getName()))
			{
				// Here the index is a position among all children of the map tag, not only among
				// Node tags.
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
		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
		if (null != curNode)
		{
			TagInfo ti = (TagInfo) curNode.getUserObject();
			if (ti.getUserObject() instanceof XNode)
			{
				XNode btn = (XNode) ti.getUserObject();
				// 0 is JOptionPane.YES_OPTION; any other answer cancels the delete.
				if (0 == JOptionPane.showConfirmDialog(this,
				                                       MessageFormat.format(MsgHandler.getString("32",
				                                                                                 "Are you sure you want to delete the selected Node \"{0}\" ?"),
				                                                            btn.getName()),
				                                       MsgHandler.getString("33", "Confirmation"),
				                                       JOptionPane.YES_NO_OPTION))
				{
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) curNode.getParent();
					try
					{
						delNode(new TreePath(parentNode.getPath()), curNode, true);
					}
					catch (XException e)
					{
						Tracer.getInst().TRACE(0, "delCurNode :" + e.toString());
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
		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
		if (null != curNode)
		{
			TagInfo ti = (TagInfo) curNode.getUserObject();
			if (ti.getUserObject() instanceof XLayer.XDiagramReference)
			{
				XLayer.XDiagramReference btn = (XLayer.XDiagramReference) ti.getUserObject();
				if (0 == JOptionPane.showConfirmDialog(this,
				                                       MessageFormat.format(MsgHandler.getString("34",
				                                                                                 "Are you sure you want to delete the selected Diagram-Reference \"{0}\" ?"),
				                                                            getIdenty(btn)),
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
						Tracer.getInst().TRACE(0, "delCurXDR :" + e.toString());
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
					// Matching is by identity of the user object, not of the tree node, so a node
					// held in an undo record still finds its counterpart. Only the first match is
					// used.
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
				// Recorded before the removal, so getIndex still returns the node's real position.
				getUndoManager().addOperation("HierarchyView", "Del XDR", new Object[] { path,
				                                                                        new TreePath(toBeRemoved.getPath()),
				                                                                        toBeRemoved,
				                                                                        parentNode.getIndex(toBeRemoved) },
				                              false);
			}

			toBeRemoved.removeFromParent();

			theHierarchyTree.updateUI();

			TagInfo layers = (TagInfo) xMapTag.returnNodeItem("Layers", false);
			if (null != layers)
			{
				TagInfo[] drs = (TagInfo[]) layers.returnNodeItem("Diagram-Reference", true);
				if (null != drs)
				{
					// A reference is dropped from the Layers tag only when no tree node holds it
					// any more; one still shown elsewhere in the tree is kept.
					for (TagInfo dr : drs)
					{
						// find and check the disappeared XDR(s), which are not
						// in current HierarchyTree and remove from XDocument
						Vector nodesFound = findTreeNodesByUserObject(theHierarchyTree, dr);
						if (null == nodesFound || 0 == nodesFound.size())
						{
							layers.removeChild(dr);
						}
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
	 * Delete NODE from the tree node of the given path
	 * 
	 * @param path
	 * @param inst
	 * @param useUndo
	 */
	void delNode(TreePath path, DefaultMutableTreeNode inst, boolean useUndo) throws XException
	{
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
				getUndoManager().addOperation("HierarchyView", "Del", new Object[] { path,
				                                                                    new TreePath(toBeRemoved.getPath()),
				                                                                    toBeRemoved,
				                                                                    parentNode.getIndex(toBeRemoved) },
				                              false);
			}

			toBeRemoved.removeFromParent();

			theHierarchyTree.updateUI();

			TagInfo[] nodes = (TagInfo[]) xMapTag.returnNodeItem("Node", true);
			if (null != nodes)
			{
				// A Node tag is removed from the map tag only when no tree node still holds it, so
				// a node shown in several places is kept.
				for (int inn = 0; inn < nodes.length; inn++)
				{
					// find and check the disappeared Node(s), which are not in
					// current HierarchyTree and remove from XDocument
					Vector nodesFound = findTreeNodesByUserObject(theHierarchyTree,
					                                              nodes[inn]);
					if (null == nodesFound || 0 == nodesFound.size())
					{
						xMapTag.removeChild(nodes[inn]);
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
	 * @param isDn
	 */
	void sequenceCurNode(DefaultMutableTreeNode curNode, boolean isDn)
	{
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) curNode.getParent();
		if (null == parentNode)
			return;
		try
		{
			sequenceNode(new TreePath(parentNode.getPath()), curNode, isDn, true);
		}
		catch (XException e)
		{
			e.printStackTrace();
		}
	}

	void sequenceNode(TreePath path, DefaultMutableTreeNode inst, boolean isDn, boolean useUndo)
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

		// Recorded before the move is tried, so an entry is added even when the node is already
		// first or last and nothing moves.
		if (useUndo)
		{
			getUndoManager().addOperation("HierarchyView", "Seq", new Object[] { path,
			                                                                    new TreePath(toBeOpt.getPath()),
			                                                                    toBeOpt, isDn },
			                              false);
		}

		boolean isDone = false;
		// The index is taken before removal. For children A, B, C with B at 1, moving toward the
		// front inserts at 0 and gives B, A, C. Moving toward the back removes B, leaving A, C,
		// then inserts at 2 and gives A, C, B.
		int nodeIdx = parentNode.getIndex(toBeOpt);
		if (isDn)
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

		if (isDone)
		{
			theHierarchyTree.updateUI();

			theHierarchyTree.ChangeSelection(toBeOpt);

			// collect all Node children of the map tag
			Vector children = ((TagBranch) xMapTag).getChildren("Node");
			// remove them from the map tag
			Vector children2 = new Vector();
			// Removal works from a separate copy, so it does not matter whether getChildren
			// returns the list that removeChild changes.
			for (int i = 0; i < children.size(); i++)
			{
				children2.add(children.get(i));
			}
			for (int i = 0; i < children2.size(); i++)
			{
				((TagBranch) xMapTag).removeChild((TagInfo) children2.get(i));
			}
			// add them back in the same order in which they display in the tree
			for (Enumeration enumeration = parentNode.children(); enumeration.hasMoreElements();)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
				TagInfo ti = (TagInfo) node.getUserObject();
				((TagBranch) xMapTag).addChild(ti, -1);
			}

			refreshHierarchyView(true);
			setModified(true);
		}
	}

	/**
	 * copy a node and save it in memory
	 */
	void copyNode()
	{
		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
		if (null != curNode)
		{
			// Only the reference is kept. The clone is made at paste time, so changes made between
			// copy and paste are carried into the copy.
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
			TagInfo copiedNode = (TagInfo) curCopiedNode.clone();

			// Finds the lowest free suffix. For "Pump" with "Pump_1" taken, the name becomes
			// "Pump_2".
			int i = 1;
			while (null != getXNodeByName(curCopiedNode.getText() + "_" + i))
			{
				i++;
			}
			String copiedName = curCopiedNode.getText() + "_" + i;
			copiedNode.setText(copiedName);

			// The ID suffix is searched on its own, so the name and the ID may end in different
			// numbers, such as name "_2" and ID "_1".
			i = 1;
			while (false == isValideID(curCopiedNode.getNode("ID").getText()
			                           + "_" + i))
			{
				i++;
			}
			String copiedID = curCopiedNode.getNode("ID").getText() + "_" + i;
			// The diagram model is built here if no edit has built it yet.
			if (null == xdiagram)
			{
				xdiagram = this.mapFromUIModel_XDiagram(xMapTag);
			}
			XNode btn = xdiagram.createXNode(copiedID);
			if (null != btn)
			{
				btn.setName(copiedName);
				copiedNode.setUserObject(btn);
				copiedNode.setVisible(false);
				copiedNode.getNode("ID").setText(copiedID);
				DefaultMutableTreeNode curTreeNode = new DefaultMutableTreeNode(copiedNode);
				// The copy is appended as the last child of the selected node and recorded for
				// undo.
				addNewNode(new TreePath(curNode.getPath()), curTreeNode, -1, true);
			}
		}
		catch (XException e)
		{
			Tracer.getInst().TRACE(0, "pasteNodeAsChild :" + e.toString());
			e.printStackTrace();
		}
	}

}
