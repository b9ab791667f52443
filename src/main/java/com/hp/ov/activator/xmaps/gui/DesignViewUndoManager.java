/*
 * Records and replays undoable design edits from two owners: tag edits from "EditView" and
 * tree-node edits from "HierarchyView". The constructor registers each owner and operation pair
 * with its parameter types in the base UndoManagement. Callers record edits through addOperation,
 * which filters hierarchy selection changes. Undo and Redo each take the latest group of
 * operations from their list, skip trailing selection-only groups, apply the inverse or the
 * original change through DesignGUI, and then remove that group. Every queue change is also
 * broadcast as an "UndoManagementEvent".
 */
package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.jworkshop.utility.EventDispatcher;
import com.hp.ov.activator.jworkshop.utility.UndoManagement;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.TagAttribute;
import com.hp.ov.activator.xmaps.gui.model.TagBranch;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class DesignViewUndoManager extends UndoManagement{

	/**
	 * All tree and tag changes made during Undo and Redo go through this DesignGUI.
	 */
	private DesignGUI theDesignGUI;
	
	public DesignViewUndoManager(DesignGUI designGUI){
		super();
		theDesignGUI = designGUI;
		
		// Modify carries the tag, the value Undo restores and the value Redo applies. DelTag and
		// AddTag carry the parent, the child and the child's index, and SeqTag carries the move
		// direction.
		registerOperation("EditView", "Modify", new Class[]{TagInfo.class, Object.class, Object.class});
		registerOperation("EditView", "DelTag", new Class[]{TagBranch.class, TagInfo.class, int.class});
		registerOperation("EditView", "AddTag", new Class[]{TagBranch.class, TagInfo.class, int.class});
		registerOperation("EditView", "SeqTag", new Class[]{TagBranch.class, TagInfo.class, Boolean.class});
		// For HierarchyView the params are parent path, a second path, the node and an index (for
		// Seq the move direction). Replay reads only params 0, 2 and 3.
		registerOperation("HierarchyView", "Add", new Class[]{TreePath.class, TreePath.class, DefaultMutableTreeNode.class, int.class});
		registerOperation("HierarchyView", "Add XDR", new Class[]{TreePath.class, TreePath.class, DefaultMutableTreeNode.class, int.class});
		registerOperation("HierarchyView", "Del", new Class[]{TreePath.class, TreePath.class, DefaultMutableTreeNode.class, int.class});
		registerOperation("HierarchyView", "Del XDR", new Class[]{TreePath.class, TreePath.class, DefaultMutableTreeNode.class, int.class});
		registerOperation("HierarchyView", "Seq", new Class[]{TreePath.class, TreePath.class, DefaultMutableTreeNode.class, Boolean.class});
		// Selection carries only the selected path, and replay reselects it in the hierarchy view.
		registerOperation("HierarchyView", "Selection", new Class[]{TreePath.class});
		// Attribute operations carry no index, so undoing a delete re-adds the attribute without a
		// position.
		registerOperation("EditView", "AddAttributeTag", new Class[]{TagInfo.class, TagAttribute.class});
		registerOperation("EditView", "DelAttributeTag", new Class[]{TagInfo.class, TagAttribute.class});
		
	}
	
	@Override
	public void queueChanged(){
		// Base class bookkeeping runs first, then listeners registered for "UndoManagementEvent"
		// are told, with this manager as the only argument.
		super.queueChanged();
		EventDispatcher.getInst().dispatch("UndoManagementEvent", new Object[]{this});
	}

	@Override
	public void addOperation(String owner, String operation, Object[] params, boolean extractFromUndo){
		// Only hierarchy selection changes are filtered here; every other operation goes straight
		// to the base class.
		if (owner.equalsIgnoreCase("HierarchyView") && operation.equalsIgnoreCase("Selection")){
			// A selection change is dropped rather than recorded while the undo list is empty.
			if (this.getUndoListSize() == 0) return;
			// When the base class counts more than one operation of this same kind, the last entry
			// is updated in place instead of a new one being appended.
			if (this.getSameKindLastOperationNum(owner, operation) > 1){
				this.updateLastOperation(owner, operation, params, extractFromUndo);
				return;
			}
		}
		super.addOperation(owner, operation, params, extractFromUndo);
	}

	public boolean Undo() throws XException
	{
		// Returns false without touching either list when the base class reports nothing to undo.
		if (!canUndo()) return false;
		
		OperationItem[] operations = getLastOperation();
		
		/**
		 * while nothing has been undone yet, drop HierarchyView selection change operations at the end of the undo list
		 */
		if (this.getRedoListSize() == 0){
			// Only the first item of each group is checked. A group that starts with a selection
			// change is removed whole and the next group is examined, until a group starts with
			// something else or no group is left.
			while(operations != null && operations[0].owner.equalsIgnoreCase("HierarchyView") && operations[0].operation.equalsIgnoreCase("Selection")){
				this.removeLastOperation(true);
				operations = getLastOperation();
			}
		}
		
		// Every group may have been selection-only, leaving nothing to replay.
		if (operations == null || operations.length < 1){
			return false;
		}
		
		// Walks the group backwards, so later steps are reversed before the earlier steps they
		// built on. For example, with [AddTag X, Modify X] the text of X is restored first and X
		// is removed second.
		for (int i = operations.length-1; i >= 0; i--){
			if (operations[i].owner.equalsIgnoreCase("HierarchyView")){
				if (operations[i].operation.equalsIgnoreCase("Add")){
					TreePath parentPath = (TreePath)operations[i].params[0];
					DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)operations[i].params[2];
					// Undoing an add deletes the same node instance that was recorded under the
					// parent path.
					theDesignGUI.delNode(parentPath, newNode, false);
				}
				else if (operations[i].operation.equalsIgnoreCase("Add XDR")){
					TreePath parentPath = (TreePath)operations[i].params[0];
					DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)operations[i].params[2];
					theDesignGUI.delXDR(parentPath, newNode, false);
				}
				else if (operations[i].operation.equalsIgnoreCase("Del XDR")){
					TreePath parentPath = (TreePath)operations[i].params[0];
					DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)operations[i].params[2];
					// The stored index, unboxed from Integer, puts the node back at its former
					// position among its siblings.
					int index = (Integer)operations[i].params[3];
					theDesignGUI.addNewXDR(parentPath, newNode, index, false);
				}
				else if (operations[i].operation.equalsIgnoreCase("Del")){
					TreePath parentPath = (TreePath)operations[i].params[0];
					DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)operations[i].params[2];
					int index = (Integer)operations[i].params[3];
					theDesignGUI.addNewNode(parentPath, newNode, index, false);
				} else if (operations[i].operation.equalsIgnoreCase("Seq")){
					TreePath parentPath = (TreePath)operations[i].params[0];
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)operations[i].params[2];
					boolean bUp = (Boolean)operations[i].params[3];
					// Inverting the direction moves the node back: a node recorded as moved up
					// (true) is now moved down.
					theDesignGUI.sequenceNode(parentPath, node, !bUp, false);
				} else if (operations[i].operation.equalsIgnoreCase("Selection")){
					TreePath path = (TreePath)operations[i].params[0];
					theDesignGUI.getHierarchyView().ChangeSelection(path);
				}
				
			}
			else if (operations[i].owner.equalsIgnoreCase("EditView")){
				if (operations[i].operation.equalsIgnoreCase("Modify")){
					TagInfo tag = (TagInfo)operations[i].params[0];
					// params[1] is the value from before the edit. It is applied through
					// toString(), and then the GUI is told that the tag changed.
					tag.setText(operations[i].params[1].toString());
					theDesignGUI.notifyTagModified(tag);
					// Because the loop runs backwards, i == 0 is the last step applied. The view
					// therefore moves to the tag of the group's first operation after every step
					// has been undone.
					if (i == 0) theDesignGUI.goto_Tag(tag);
				} else if (operations[i].operation.equalsIgnoreCase("AddTag")){
					TagBranch parent = (TagBranch)operations[i].params[0];
					TagInfo newTag = (TagInfo)operations[i].params[1];
					theDesignGUI.delChildTag(parent, newTag, false, false);
					if (i == 0) theDesignGUI.goto_Tag(parent);
				} else if (operations[i].operation.equalsIgnoreCase("DelTag")){
					TagBranch parent = (TagBranch)operations[i].params[0];
					TagInfo child = (TagInfo)operations[i].params[1];
					int index = (Integer)operations[i].params[2];
					theDesignGUI.addSubChildTag(parent, child, index, false, false);
					// The restored child is shown here, whereas undoing an add shows the parent,
					// because the added child is gone.
					if (i == 0) theDesignGUI.goto_Tag(child);
				} else if (operations[i].operation.equalsIgnoreCase("AddAttributeTag")){
					TagInfo parent = (TagInfo)operations[i].params[0];
					TagAttribute newAttrTag = (TagAttribute)operations[i].params[1];
					theDesignGUI.delAttributeTag(parent, newAttrTag, false, false);
					if (i == 0) theDesignGUI.goto_Tag(parent);
				} else if (operations[i].operation.equalsIgnoreCase("DelAttributeTag")){
					TagInfo parent = (TagInfo)operations[i].params[0];
					TagAttribute child = (TagAttribute)operations[i].params[1];
					theDesignGUI.addSubAttributeTag(parent, child, false, false);
					if (i == 0) theDesignGUI.goto_Tag(child);
				} else if (operations[i].operation.equalsIgnoreCase("SeqTag")){
					TagBranch parent = (TagBranch)operations[i].params[0];
					TagInfo child = (TagInfo)operations[i].params[1];
					boolean bUp = (Boolean)operations[i].params[2];
					theDesignGUI.sequenceTag(parent, child, !bUp, false);
					if (i == 0) theDesignGUI.goto_Tag(child);
				}
			}
		}
		
		// The group is removed only after every step has replayed; an XException from any
		// DesignGUI call leaves it on the undo list.
		removeLastOperation(true);
		
		return true;
	}

	public boolean Redo() throws XException
	{
		if (!canRedo()) return false;
		
		OperationItem[] operations = getLastRedoOperation();
		
		/**
		 * while the undo list is empty, drop HierarchyView selection change operations at the end of the redo list
		 */
		if (this.getUndoListSize() == 0){
			while(operations != null && operations[0].owner.equalsIgnoreCase("HierarchyView") && operations[0].operation.equalsIgnoreCase("Selection")){
				this.removeLastRedoOperation();
				operations = getLastRedoOperation();
			}
		}
		
		if (operations == null || operations.length < 1){
			return false;
		}
		
		// Replays a group in recorded order, so each step runs after the steps it built on.
		for (int i = 0; i < operations.length; i++){
			if (operations[i].owner.equalsIgnoreCase("HierarchyView")){
				if (operations[i].operation.equalsIgnoreCase("Add")){
					TreePath parentPath = (TreePath)operations[i].params[0];
					DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)operations[i].params[2];
					int index = (Integer)operations[i].params[3];
					// Redo reinserts the very node instance that was recorded, at its recorded
					// index.
					theDesignGUI.addNewNode(parentPath, newNode, index, false);
				} else if (operations[i].operation.equalsIgnoreCase("Add XDR")){
					TreePath parentPath = (TreePath)operations[i].params[0];
					DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)operations[i].params[2];
					int index = (Integer)operations[i].params[3];
					theDesignGUI.addNewXDR(parentPath, newNode, index, false);
				} else if (operations[i].operation.equalsIgnoreCase("Del XDR")){
					TreePath parentPath = (TreePath)operations[i].params[0];
					DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)operations[i].params[2];
					theDesignGUI.delXDR(parentPath, newNode, false);
				} else if (operations[i].operation.equalsIgnoreCase("Del")){
					TreePath parentPath = (TreePath)operations[i].params[0];
					DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)operations[i].params[2];
					theDesignGUI.delNode(parentPath, newNode, false);
				} else if (operations[i].operation.equalsIgnoreCase("Seq")){
					TreePath parentPath = (TreePath)operations[i].params[0];
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)operations[i].params[2];
					boolean bUp = (Boolean)operations[i].params[3];
					// Unlike Undo, the recorded direction is applied as it stands.
					theDesignGUI.sequenceNode(parentPath, node, bUp, false);
				} else if (operations[i].operation.equalsIgnoreCase("Selection")){
					TreePath path = (TreePath)operations[i].params[0];
					theDesignGUI.getHierarchyView().ChangeSelection(path);
				}
			}
			else if (operations[i].owner.equalsIgnoreCase("EditView")){
				if (operations[i].operation.equalsIgnoreCase("Modify")){
					TagInfo tag = (TagInfo)operations[i].params[0];
					// params[2] is the value from after the edit, the counterpart of the params[1]
					// that Undo uses.
					tag.setText(operations[i].params[2].toString());
					theDesignGUI.notifyTagModified(tag);
					// Here i == 0 is the first step applied, so the view moves to the first
					// operation's tag before the rest of the group replays.
					if (i == 0) theDesignGUI.goto_Tag(tag);
				} else if (operations[i].operation.equalsIgnoreCase("AddTag")){
					TagInfo parent = (TagInfo)operations[i].params[0];
					TagInfo newTag = (TagInfo)operations[i].params[1];
					int index = (Integer)operations[i].params[2];
					theDesignGUI.addSubChildTag(parent, newTag, index, false, false);
					if (i == 0) theDesignGUI.goto_Tag(newTag);
				} else if (operations[i].operation.equalsIgnoreCase("DelTag")){
					TagBranch parent = (TagBranch)operations[i].params[0];
					TagInfo child = (TagInfo)operations[i].params[1];
					theDesignGUI.delChildTag(parent, child, false, false);
					if (i == 0) theDesignGUI.goto_Tag(parent);
				} else if (operations[i].operation.equalsIgnoreCase("AddAttributeTag")){
					TagInfo parent = (TagInfo)operations[i].params[0];
					TagAttribute newAttrTag = (TagAttribute)operations[i].params[1];
					theDesignGUI.addSubAttributeTag(parent, newAttrTag, false, false);
					if (i == 0) theDesignGUI.goto_Tag(newAttrTag);
				} else if (operations[i].operation.equalsIgnoreCase("DelAttributeTag")){
					TagInfo parent = (TagInfo)operations[i].params[0];
					TagAttribute child = (TagAttribute)operations[i].params[1];
					theDesignGUI.delAttributeTag(parent, child, false, false);
					if (i == 0) theDesignGUI.goto_Tag(parent);
				} else if (operations[i].operation.equalsIgnoreCase("SeqTag")){
					TagBranch parent = (TagBranch)operations[i].params[0];
					TagInfo child = (TagInfo)operations[i].params[1];
					boolean bUp = (Boolean)operations[i].params[2];
					theDesignGUI.sequenceTag(parent, child, bUp, false);
					if (i == 0) theDesignGUI.goto_Tag(child);
				}
			}
		}
		
		// The group is removed only after a full replay; an XException from any step leaves it on
		// the redo list.
		removeLastRedoOperation();
		
		return true;
	}

}
