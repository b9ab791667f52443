package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.jworkshop.table.TreeTable;
import com.hp.ov.activator.jworkshop.table.TreeTableException;
import com.hp.ov.activator.jworkshop.table.model.TreeTableItem;
import com.hp.ov.activator.jworkshop.table.model.TreeTableModel;
import com.hp.ov.activator.jworkshop.utility.EventDispatcher;
import com.hp.ov.activator.jworkshop.utility.StringMap;
import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.TagAttribute;
import com.hp.ov.activator.xmaps.gui.model.TagBranch;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.gui.model.TagProperty;
import com.hp.ov.activator.xmaps.gui.model.definition.TDAttribute;
import com.hp.ov.activator.xmaps.gui.model.definition.TDManager;
import com.hp.ov.activator.xmaps.gui.model.definition.ViewInfo;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XLayer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DesignGUI extends JPanel{
	private String theFilename;
	public  String theFileTitle;
	private JTreeCtrl theHierarchyTree;
	private TreeTable theEditTree;
	private JEditorPane theHelpView;
	private XDiagram xdiagram;
	private TagInfo  xMapTag;
    private boolean bModified;
    private boolean bInTreeSelectionChange;

	/**
	 * Re-entrancy guard: rebuilding and selecting rows in the edit table can fire another
	 * hierarchy selection event, which would rebuild the table again mid-build.
	 */
	public void notifyTreeSelectionChanged(JTree tree){
	    if(bInTreeSelectionChange)
	        return;
	    
	    bInTreeSelectionChange = true;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        if(node!=null){
            // Finish any open cell edit before the rows are removed, so the pending value is not
            // left bound to a row that no longer exists.
            if(theEditTree.getCellEditor()!=null) theEditTree.getCellEditor().stopCellEditing();
            theEditTree.getTreeTableModel().removeAllItem();
            DisplayToTreeTable((TagInfo)node.getUserObject(),theEditTree,null,-1);
            // Row 0 is the selected hierarchy tag itself, so the help view follows it.
            theEditTree.setRowSelectionInterval(0,0);
        }
        bInTreeSelectionChange = false;
	}

    public void notifyTreeTableRowSelected(TreeTableItem item) {
    	if(item==null){
    		theHelpView.setText("<html>");
    		return;
    	}
    	
    	TagInfo tag = (TagInfo) item.getUserObject();
    	
    	if(tag instanceof TagAttribute){
    		TDAttribute tdell = ((TagAttribute)tag).getTDDefinitionObject();
    		theHelpView.setText("<html>"+tdell.getDescription());
    	}else{
    		TreeTableItem parent = item.getParent();
    		
    		// View info is keyed by the parent row's and this row's column 0 labels; a root row
    		// has no parent and passes null.
    		ViewInfo vi = TDManager.getInst().getViewInfobyName(parent==null?null:parent.getValue(0).toString(), item.getValue(0).toString());
    		
    		// A tag listed in ConcatenationRelationshipList shows one attribute's value in its own
    		// row, so the help falls back to that attribute's view info.
    		if(vi==null){
    			String value = (String) TDManager.getInst().ConcatenationRelationshipList.get(tag.getName());
    			
    			if(!Utility.isStringEmpty(value,false)){// if the tag is a tag which have attribute in this
                    TagInfo attribute = tag.getNode(value);
                    
    				if(attribute!=null)
    					vi=TDManager.getInst().getViewInfobyName(tag.getName(), attribute.getName());
    			}
    		}
    		
    		theHelpView.setText("<html>"+ (vi==null?"":Utility.TextToHtml(vi.getDescription())));
    	}
    	
    	// Scroll the help text back to the top after each replacement.
    	theHelpView.setCaretPosition(0);
    }

	public boolean isModified() { return bModified;}
	/**
	 * The event is dispatched only on an actual change, so repeated calls with the same value are
	 * silent.
	 */
	public void setModified(boolean b){ if(bModified!=b){ bModified=b; EventDispatcher.getInst().dispatch("DesignViewModificationEvent",new Object[]{this});}}

	@Override
	public String getName() {
		// "Name" takes priority over "Diagram-Name"; null when neither exists or no tag is loaded.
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

    public XDiagram getXDiagram() throws XException{
    	
    	// Built once and cached; later edits to xMapTag are not reflected in the returned diagram.
    	if(xdiagram==null)
    		xdiagram = mapFromUIModel_XDiagram(xMapTag);
    	
    	return xdiagram;
    }
	
	public void setfileName(String filename,String filetitile){ theFilename=filename;theFileTitle=filetitile;}
	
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
						// Branch attributes are checked against the definition's limits; the
						// TagProperty path below adds attributes without that check.
						if(((TagBranch)tag).isMoreAttributeAllowed(name)){
							TagAttribute atag = TagInfo.createAttribute(tag,name,null);
							if(atag!=null)
								addSubAttributeTag(tag,atag, true, false);
						}
					}else if(((TagBranch)tag).isMoreChildAllowed(name)){
						TagInfo stag = TagInfo.createEmptyItem(name, tag);
						if(stag!=null){
							// Allowed children are built before insertion so the new tag can be
							// extended at once.
							stag.buildAllowedChildren();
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
				// Failures are traced and swallowed; the caller gets no result.
				Tracer.getInst().TRACE(0,"addSubTag : " + e.toString());
				e.printStackTrace();
			}
		}
	}
	
	public boolean addSubAttributeTag(TagInfo parent,TagAttribute atag,boolean bRecord,boolean reload) throws XException{
		// Nothing is refreshed or recorded when the parent rejects the attribute.
		if( parent.addAttribute(atag)){
		   refreshEditView(atag);
		   if( bRecord )
			   getUndoManager().addOperation("EditView","AddAttributeTag",new Object[]{parent,atag},reload);
		   notifyTagModified(atag);
		   return true;
		}
		
		return false;
	}
	
	public boolean addSubChildTag(TagInfo parent,TagInfo stag,int index, boolean bRecord, boolean reload)throws XException{
		
		if(((TagBranch)parent).addChild(stag,index)){
			refreshEditView(stag);
			if( bRecord )
				getUndoManager().addOperation("EditView","AddTag",new Object[]{parent,stag,index},reload);
			return true;
		}
		return false;		
	}
	
	void delCurTag(TagInfo info){
		TreeTableModel model = theEditTree.getTreeTableModel();
		// The item is looked up only as a presence check; the rebuild on the next line replaces
		// the table rows.
		TreeTableItem item = model.findItemByUserObject(info);

		// Rebuilding from the hierarchy selection also ends any cell edit on the tag about to be
		// deleted.
		notifyTreeSelectionChanged(theHierarchyTree);  // restore the state of theEditTree (if edit in cell),

		if( item == null )
			return;
		
		// Exact class comparison: subclasses of TagAttribute take the child-tag path and need a
		// TagBranch parent.
		if( info.getClass() == TagAttribute.class)
			delAttributeTag(info.getParent(),info,true,false);
		else{
			TagBranch parent = (TagBranch)info.getParent();
			// The definition may forbid removing this child, for example a required one; then
			// nothing happens.
			if(parent.isDelChildAllowed(info.getName()))
				delChildTag(parent,info, true, false);
		}
	}
	
	public void delAttributeTag(TagInfo parent,TagInfo atag,boolean bRecord,boolean reload){
		
		// Recorded before removal so the undo entry still holds a fully attached attribute.
		if( bRecord )
			getUndoManager().addOperation("EditView","DelAttributeTag",new Object[]{parent,atag},reload);
		
		parent.removeChild(atag);
		refreshEditView(parent);
		notifyTagModified(parent);		
	}
	
	public void delChildTag(TagBranch parent,TagInfo tag, boolean bRecord,boolean reload){
		if( bRecord ) // Save the info about Child to Undo Manager
			getUndoManager().addOperation("EditView","DelTag",new Object[]{parent,tag,parent.getChildIndex(tag, true, false)},reload);
		parent.removeChild(tag);
		refreshEditView(parent);
		notifyTagModified(parent);
	}
	
	void sequenceCurTag(TagInfo info, boolean bUpDown){
		TreeTableModel model = theEditTree.getTreeTableModel();
		TreeTableItem item = model.findItemByUserObject(info);
		if( item == null )
			return;
		TagBranch parent = (TagBranch)info.getParent();
		// The root row and parentless tags cannot be reordered.
		if(parent== null|| item.getParent() == null )
			return;
		sequenceTag(parent,info,bUpDown, true);
	}

	void sequenceTag(TagBranch parent,TagInfo info, boolean bUpDown,boolean delInfo){
	    int occurtype = parent.getTDDefinitionObject().getOccurrenceType(info.getName());
	    // Only tags whose definition occurrence type is 2 or 3 can be moved; all others are
	    // ignored.
	    if(occurtype==2||occurtype==3){
	        // The index counts among siblings with the same name, matching the bound from
	        // getChildnum below.
	        int nIndex = parent.getChildIndex(info, true, true);
	        if( nIndex >= 0 ){
            	try {
            		if( bUpDown ){
            			// Moving up stops at the first sibling; moving down stops at the last, so
            			// the index stays in range.
            			if( nIndex >= 1 ){
            					parent.removeChild(info);
            					parent.addChild(info, nIndex-1);
            			}
            		}
            		else{
            			if( nIndex < parent.getChildnum(info.getName()) - 1 ){
            					parent.removeChild(info);
            					parent.addChild(info, nIndex+1); 
            			}
            		}
            		// Save the info to Undo Manager
            		if(delInfo)
            			getUndoManager().addOperation("EditView","SeqTag",new Object[]{parent,info,bUpDown},false);
            		notifyTagModified(info);
            	} catch (XException e) {
            		e.printStackTrace();
            	}
            	// Refreshing selects the moved tag at its new row.
            	refreshEditView(info);
	        }
	    }
	}
	
	public void refreshHierarchyView(boolean autoExpand){
		TreePath ptObj = null;
		// The selection path is saved before the rebuild, because setRoot discards the old tree
		// nodes; it is restored by matching the path afterwards.
		DefaultMutableTreeNode	objSelNode = (DefaultMutableTreeNode)theHierarchyTree.getLastSelectedPathComponent();
		if(objSelNode!=null)ptObj = new TreePath(objSelNode.getPath());
		
		DisplayHierarchyView(xMapTag,false);
		theHierarchyTree.RestoreExpansion((DefaultMutableTreeNode)theHierarchyTree.getModel().getRoot());
		
		if(ptObj!=null)
			theHierarchyTree.RestoreSelection((DefaultMutableTreeNode)theHierarchyTree.getModel().getRoot(), ptObj.getPath(), 0, autoExpand);
	}
	
	public void refreshEditView(TagInfo selectedObj){
		// With no target tag, the currently selected table row is reselected after the rebuild.
		if(selectedObj == null){
			selectedObj = null;
			int row = theEditTree.getSelectedRow();
			if(row>=0)
				selectedObj = (TagInfo)theEditTree.getTreeTableModel().getRowAt(row).getUserObject();
		}else{
			// expand all ancestors so the tag becomes visible
			TagInfo parent = selectedObj.getParent();
			// Expanding every ancestor makes the target row exist in the rebuilt table, since
			// collapsed items hide their children.
			while(parent!=null){
				parent.setExpanded(true);
				parent = parent.getParent();
			}
		}
		
		TagInfo	objSel = getCurNode();
		
		if (objSel!=null){
			theEditTree.getTreeTableModel().removeAllItem();
			DisplayToTreeTable(objSel,theEditTree,null,-1);
			// select and reveal the row of the given tag
			TreeTableItem sitem = theEditTree.getTreeTableModel().findItemByUserObject(selectedObj);				
			int nRowIdx = theEditTree.getTreeTableModel().getItemRowIdx(sitem);
			// A tag outside the subtree shown for the current hierarchy selection has no row and
			// leaves nothing selected.
			if(nRowIdx>=0){	
				theEditTree.setRowSelectionInterval(nRowIdx,nRowIdx);
				theEditTree.scrollRectToVisible(theEditTree.getCellRect(nRowIdx,0,true));
			}
		}
	}
	
	public TagInfo getCurNode() {
		DefaultMutableTreeNode	objSelNode = (DefaultMutableTreeNode)theHierarchyTree.getLastSelectedPathComponent();
		if(objSelNode!=null){
			return ((TagInfo)objSelNode.getUserObject());
		}
		return null;
	}
	
	/**
	 * Entries are the visible labels of second-level hierarchy items; with includeNull a leading
	 * empty string is added. Null when there is no hierarchy tree or no such list.
	 */
	public Object[] getSecondLevelNodeList(boolean includeNull){
		if(theHierarchyTree!=null){
            Vector ges = null; 
            
            if(isNormalDigaram()){
                ges  = ((TagBranch)xMapTag).getChildren("Node");
            }else{
                TagInfo layers = null;
                try {
                    layers = (TagInfo) xMapTag.returnNodeItem("Layers",false);
                } catch (XException e) {
                    Tracer.getInst().TRACE(0,"DisplayHierarchyView :" + e.toString());
                    e.printStackTrace();
                }
                if (layers != null)
                    ges = ((TagBranch)layers).getChildren("Diagram-Reference");
            }
            if(ges!=null){
                List list = new ArrayList();
                if(includeNull) list.add("");
                for(int i=0;i<ges.size();i++){
                    TagInfo cn = (TagInfo) ges.get(i);
                    
                    if(isNormalDigaram())
                        list.add(cn.getText());
                    else{
                        try {
                            // Entries whose attributes cannot be read are skipped, so positions
                            // may not match the child order.
                            list.add(getIdenty((String)cn.returnAttributeValue("name",String.class),(String)cn.returnAttributeValue("solution",String.class)));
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
    
    public TagInfo getXNodeByName(String xname){
        if(xMapTag!=null){
            Vector nodes  = ((TagBranch)xMapTag).getChildren("Node");
            if(nodes!=null){
                for(int j=0;j<nodes.size();j++){
                    TagInfo node = (TagInfo)nodes.get(j);
                    // First Node whose text equals the name wins; Nodes without text never match.
                    if(node.getText()!=null&&node.getText().equals(xname))                
                        return node;
                }
            }
        }
        
        return null;
    }
    
	public TagInfo getDiagReferByName(String xname){
        if(xMapTag!=null){
            try {
                TagInfo layers = (TagInfo) xMapTag.returnNodeItem("Layers",false);
                
                if(layers!=null){
                    // The identity built here must match the one in getSecondLevelNodeList so a
                    // list value maps back to its reference. xname must not be null.
                    TagInfo [] refs = (TagInfo[])layers.returnNodeItem("Diagram-Reference",true);
                    
                    if(refs!=null){
                        for(int j=0;j<refs.length;j++){
                            TagInfo ref = refs[j];
                            
                            if(xname.equals(getIdenty((String)ref.returnAttributeValue("name",String.class),(String)ref.returnAttributeValue("solution",String.class))))                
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
	public boolean isValideID(XDiagram objDiag,String szID) {
		// A null diagram or a strict diagram always reports the ID as free.
		if( objDiag!=null && objDiag.isStrict() == false && objDiag.hasXItemWithIdentifier(szID))
			return false;
		return true;	
	}
	
	public boolean isValideID(String szID) {
		return isValideID(xdiagram,szID);
	}
	
	void goto_Tag(TagInfo tag){
		TagInfo parent = null;
		
		if(isNormalDigaram())
		    parent      = tag.getNearestParent("Node",true);
		else
		    parent      = tag.getNearestParent("Diagram-Reference",true);
		
		// Falls back to the root tag when the tag has no second-level ancestor; only the first
		// matching tree node is selected.
		Vector nodes = findTreeNodesByUserObject(theHierarchyTree, parent==null?tag.getRoot():parent);
		if(nodes!=null&&nodes.size()>0){
			theHierarchyTree.ChangeSelection( (DefaultMutableTreeNode)nodes.get(0));
			refreshEditView(tag);
		}
	}

    public Vector<DefaultMutableTreeNode> findTreeNodesByUserObject(JTree tree,TagInfo obj){
        Vector vec = new Vector();
        findTreeNodesByUserObject((TreeNode)tree.getModel().getRoot(), obj, vec);
        return vec;
    }

    private void  findTreeNodesByUserObject(TreeNode node, TagInfo obj,  Vector<DefaultMutableTreeNode> vec){
    	
		// Matches by reference identity, not equals; every node in the tree must be a
		// DefaultMutableTreeNode.
		if((((DefaultMutableTreeNode)node).getUserObject()==obj)){
			vec.add((DefaultMutableTreeNode)node);
		}
		
		//go on the sub tree
		if(node.getChildCount() >= 0) {
            Enumeration e=node.children();
            while (e.hasMoreElements()) {
				node = (TreeNode) e.nextElement();
				
				findTreeNodesByUserObject(node, obj, vec);
            }
        }
	}
	
	public void DisplayHierarchyView(TagInfo node,boolean expandAll){
		// Only a "Diagram" tag can become the hierarchy root; anything else leaves the tree
		// unchanged.
		if(node==null || !node.getName().equals("Diagram"))
			return;
		
		if(node!=null&&node.getUserObject() instanceof XDiagram){
			
			DefaultMutableTreeNode	mtNewRoot = new DefaultMutableTreeNode(node);
			
			if(node.getUserObject() instanceof XLayer){
                TagInfo layers = null;
                try {
                    layers = (TagInfo) node.returnNodeItem("Layers",false);
                } catch (XException e) {
                    Tracer.getInst().TRACE(0,"DisplayHierarchyView :" + e.toString());
                    e.printStackTrace();
                }
                if (layers!=null){
                    Vector children = ((TagBranch)layers).getChildren("Diagram-Reference");
                    if(children!=null&&children.size()>0){
                        for(int i=0;i<children.size();i++){
                            TagInfo xe = (TagInfo) children.get(i);
                            // Second-level tags are hidden in the root's edit table because they
                            // get their own hierarchy entries; DisplayToTreeTable skips invisible
                            // children.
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
			if( expandAll )
				Utility.expandAll(theHierarchyTree, mtNewRoot, true, true);
		}
	}
	
	public void DisplayToTreeTable(TagInfo objAttrib,TreeTable tt, TreeTableItem parentItem, int index) {
		TreeTableModel model = tt.getTreeTableModel();
		
		try {
			ViewInfo vi = TDManager.getInst().getViewInfobyName(objAttrib.getParent()==null?null:objAttrib.getParent().getName(), objAttrib.getName());
			
			// A view marked invisible hides this tag and its whole subtree.
			if(vi!=null&&!vi.isVisible())
				return;
			
			TreeTableItem newItem = model.newItem();
			String [] inf = new String[]{ objAttrib.getDisplayName(),objAttrib.getText()};
			newItem.setValue(inf);
			
			newItem.setEditable(1, true);
			
			// The root row keeps the table's default expansion; nested rows follow the tag's
			// stored state.
			if(parentItem!=null)
				newItem.setExpanded(objAttrib.isExpanded());
				
			newItem.setUserObject(objAttrib);
			model.insertItem(newItem, parentItem, index);
            
			// Disabled view info makes the value column read-only; the concatenation step below
			// sets it editable again.
			if(vi!=null&&vi.isDisabled())				
				newItem.setEditable(1, false);
			
			if((objAttrib instanceof TagAttribute)==false){
				String aname = (String) TDManager.getInst().ConcatenationRelationshipList.get(objAttrib.getName());
				if(!Utility.isStringEmpty(aname,false)){// if the tag is a tag which have attribute in this
					
					TagInfo attribute = objAttrib.getNode(aname);
					
					if(attribute!=null){
						// The attribute's text is copied into the tag and the attribute hidden
						// before the attribute loop runs, so it is shown once, in the tag's own
						// row.
						objAttrib.setText(attribute.getText());
						newItem.setValue(new String[]{ objAttrib.getName(),attribute.getText()});
						
						newItem.setEditable(1, true);
						
						attribute.setVisible(false);
					}
				}
				    
				StringMap attrs = objAttrib.getAttributeObjList();
				if( attrs != null ){
					// Attributes are inserted before child tags, so they appear first under each
					// row.
					for(int x=0;x<attrs.size();x++){
						if(((TagAttribute)attrs.getValue(x)).isVisible())
							DisplayToTreeTable((TagInfo)attrs.getValue(x),tt,newItem,-1);
					}
				}
			}
			if (objAttrib instanceof TagBranch ){
				TagBranch objGroup = (TagBranch)objAttrib;
				for( int x=0;x<objGroup.childrenMap.size();x++)
				{
				    Vector childs = (Vector)objGroup.childrenMap.getValue(x);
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
	
}
