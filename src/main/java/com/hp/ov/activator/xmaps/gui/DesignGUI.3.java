package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.jworkshop.table.TreeTable;
import com.hp.ov.activator.jworkshop.table.model.TreeTableItem;
import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.dialog.NewDiagReferDialog;
import com.hp.ov.activator.xmaps.gui.dialog.NewNodeDialog;
import com.hp.ov.activator.xmaps.gui.model.TagAttribute;
import com.hp.ov.activator.xmaps.gui.model.TagBranch;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.gui.model.TagProperty;
import com.hp.ov.activator.xmaps.gui.model.definition.TDAttribute;
import com.hp.ov.activator.xmaps.gui.model.definition.TDElement;
import com.hp.ov.activator.xmaps.gui.model.definition.TDManager;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.fieldhandler.FieldHandlerManager;
import com.hp.ov.activator.xmapsNLS.MsgHandler;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Vector;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel that pairs a hierarchy tree with a tree table editor and builds their context menus from
 * the tag definitions.
 */
public class DesignGUI extends JPanel {
    private JTreeCtrl theHierarchyTree;
    private TreeTable theEditTree;
    private JPopupMenu thePopupMenuForEditView;
    private JPopupMenu thePopupMenuForHierarchyView;

    private TagInfo xMapTag = null;

    FieldHandlerManager theFieldHandlerManager;

    /**
     * Node kept by Copy; Paste Node is enabled only while this is non-null.
     */
    private TagInfo curCopiedNode = null;

    /**
     * Rebuilds the edit view popup for the given row. Items come from the tag definition: add
     * attribute, add child, move up or down, and delete. Returns false only when the row has no
     * tag.
     */
    public boolean buildEditViewPopupMenu(TreeTableItem theCurItem) {
        // A tag-less item returns false before the menu is cleared, so the previous items stay in
        // the menu.
        TagInfo curTag = (TagInfo) (TagInfo) theCurItem.getUserObject();
        if (curTag == null)
            return false;

        // Items are removed from the last index down, so removing one does not shift the indexes
        // still to be visited.
        for (int i = thePopupMenuForEditView.getComponentCount() - 1; i >= 0; i--) {
            thePopupMenuForEditView.remove(i);
        }

        boolean bBeforeAdd = true;

        if (curTag instanceof TagProperty) {
            TagProperty node = (TagProperty) curTag;
            if (node.getTDDefinitionObject() instanceof TDElement) {
                Vector tdAttributes = ((TDElement) node.getTDDefinitionObject()).getTDAttributeList();
                if (tdAttributes != null) {
                    for (int i = 0; i < tdAttributes.size(); i++) {
                        TDAttribute tdAttribute = (TDAttribute) tdAttributes.get(i);
                        if (node.isMoreAttributeAllowed(tdAttribute.getName())) {
                            // -- A color attribute of a connection stops the list of attributes offered
                            if (tdAttribute.getName().equals("color") && (node.getParent().getName().equals("Connection") || node.getParent().getName().equals("Connection-Type"))) {
                                break;
                            }
                            String prefix = MsgHandler.getString("16", "Add  ");
                            JMenuItem item = new JMenuItem(prefix + tdAttribute.getName(), Utility.createImageIcon("images/Null16.gif", null));
                            item.addActionListener(new ActionListener() {

                                    public void actionPerformed(ActionEvent e) {
                                        JMenuItem selectedItem = (JMenuItem) (JMenuItem) e.getSource();
                                        // The action command is not set explicitly, so it defaults
                                        // to the item's label; removing the prefix length leaves
                                        // the attribute name. With the default prefix "Add  " (5
                                        // chars), "Add  color" gives "color".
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

        if (curTag instanceof TagBranch) {
            TagBranch node = (TagBranch) curTag;
            if (node.getTDDefinitionObject() instanceof TDElement) {
                Vector tdAttributes = ((TDElement) node.getTDDefinitionObject()).getTDAttributeList();
                if (tdAttributes != null) {
                    for (int i = 0; i < tdAttributes.size(); i++) {
                        TDAttribute tdAttribute = (TDAttribute) tdAttributes.get(i);
                        if (node.isMoreAttributeAllowed(tdAttribute.getName())) {
                            final String prefix = MsgHandler.getString("16", "Add  ");
                            JMenuItem item = new JMenuItem(prefix + tdAttribute.getName(), Utility.createImageIcon("images/Null16.gif", null));
                            item.addActionListener(new ActionListener() {

                                    public void actionPerformed(ActionEvent e) {
                                        JMenuItem selectedItem = (JMenuItem) (JMenuItem) e.getSource();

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

            for (int i = 0; i < ((TagBranch) node).getTDDefinitionObject().getChildrenMap().size(); i++) {
                String name = (String) ((TagBranch) node).getTDDefinitionObject().getChildrenMap().getKey(i);
                // Children are skipped if any of these hold: the current tag is <Layers>; the
                // definition allows no more of that child; a layer would get anything other than
                // Diagram-Name, Solution or Description; or a diagram that is not a layer would
                // get <Layers>.
                if (curTag.getName().equalsIgnoreCase("Layers") || !((TagBranch) node).isMoreChildAllowed(name) // -- For the handling of <Diagram>'s child <Layers>
                        || (curTag.getUserObject() instanceof XLayer && !name.equalsIgnoreCase("Diagram-Name") && !name.equalsIgnoreCase("Solution") && !name.equalsIgnoreCase("Description")) || (!(curTag.getUserObject() instanceof XLayer) && (curTag.getUserObject() instanceof XDiagram) && name.equalsIgnoreCase("Layers"))) {
                    continue;
                }

                TDElement tdelement = TDManager.getInst().getTDElementbyName(name);
                if (tdelement == null) {
                    continue;
                }

                // -- Node elements are not offered in this menu.
                if (tdelement.getName().equalsIgnoreCase("Node")) {
                    // <Node> elements are added from the hierarchy view instead, so they are left
                    // out of this menu.
                    continue;
                }

                String strTemp = MsgHandler.getString("16", "Add  ");
                JMenuItem item = new JMenuItem(strTemp + tdelement.getName(), Utility.createImageIcon("images/Null16.gif", null));
                item.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            JMenuItem selectedItem = (JMenuItem) (JMenuItem) e.getSource();
                            // strTemp is fetched separately from the attribute branches, but label
                            // and strip use the same string, so the element name comes back
                            // intact.
                            String strIdentifier = selectedItem.getActionCommand().substring(strTemp.length());
                            addSubTag(false, strIdentifier);
                        }

                    });

                if (bBeforeAdd)
                    bBeforeAdd = false;

                thePopupMenuForEditView.add(item);
            }
        }

        TagBranch parent = null;
        if (curTag.getParent() instanceof TagBranch) {
            parent = (TagBranch) curTag.getParent();

            // Rows without a parent row get no move items, and none of the delete items guarded by
            // the same condition further down.
            if (parent != null && theCurItem.getParent() != null) {
                int occurType = ((TagBranch) parent).getTDDefinitionObject().getOccurrenceType(curTag.getName());
                // Only occurrence types 2 and 3 get Move Up and Move Down; all other types get no
                // reorder items.
                if (occurType == 2 || occurType == 3) {
                    int idx = parent.getChildIndex(curTag, true, true);
                    // A negative index means the tag was not found among its parent's children, so
                    // no move items are added.
                    if (idx >= 0) {
                        // -- Add a separate line
                        if (thePopupMenuForEditView.getComponentCount() > 0) {
                            // A separator is added only when items already exist, so the menu
                            // never starts with one.
                            thePopupMenuForEditView.addSeparator();
                        }

                        JMenuItem item = new JMenuItem(MsgHandler.getString("17", "Move Up"), Utility.createImageIcon("images/up.png", null));
                        item.setMnemonic(KeyEvent.VK_UP);

                        item.setEnabled(idx > 0);
                        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK, true));
                        item.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent e) {
                                TreeTableItem curItem = null;
                                // The action works on the row selected when it fires, not on the
                                // item the menu was built for. That lets the Ctrl+Up accelerator
                                // act on the current selection.
                                int idx = theEditTree.getSelectedRow();
                                if (idx >= 0) {
                                    curItem = (TreeTableItem) theEditTree.getTreeTableModel().getRowAt(idx);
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
                        // Move Down is enabled only while idx is below the last position counted
                        // for this tag name. With 3 such children, idx 0 and 1 enable it and idx 2
                        // does not.
                        item.setEnabled(idx < ((TagBranch) parent).getChildnum(curTag.getName()) - 1);
                        item.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent e) {
                                TreeTableItem curItem = null;
                                int idx = theEditTree.getSelectedRow();
                                if (idx >= 0) {
                                    curItem = (TreeTableItem) theEditTree.getTreeTableModel().getRowAt(idx);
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

        // The <Layers> tag is never offered for deletion here, even if its parent's definition
        // would allow it.
        if (parent != null && theCurItem.getParent() != null && !curTag.getName().equalsIgnoreCase("Layers") && ((TagBranch) parent).isDelChildAllowed(curTag.getName())) {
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
                        curItem = (TreeTableItem) theEditTree.getTreeTableModel().getRowAt(idx);
                        if (curItem != null) {
                            TagInfo selectedTag = (TagInfo) curItem.getUserObject();
                            if (selectedTag != null) {
                                delCurTag(selectedTag);
                                // The deleted tag is recorded with the general field handler; the
                                // attribute delete below does not record it.
                                theFieldHandlerManager.getGeneralFieldHandler().setLastDeletedTag(selectedTag);
                            }
                        }
                    }
                }

            });
            thePopupMenuForEditView.add(item);
        }

        if (curTag instanceof TagAttribute) {
            TagAttribute tagAttribute = (TagAttribute) (TagAttribute) curTag;
            TDAttribute tdAttribute = (TDAttribute) tagAttribute.getTDDefinitionObject();

            // Attributes whose declare type is 1 are never offered for deletion.
            if (tdAttribute != null && tdAttribute.getDeclare_type() != 1) {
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
                            curItem = (TreeTableItem) theEditTree.getTreeTableModel().getRowAt(idx);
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
     * Rebuilds the hierarchy popup according to the model object behind the node: layer, diagram,
     * node or diagram reference. Returns false when the node has no tag or model object.
     */
    public boolean buildHierarchyViewPopupMenu(DefaultMutableTreeNode curNode) {
        TagInfo curTag = (TagInfo) (TagInfo) curNode.getUserObject();
        // Both null checks come before removeAll, so a rejected node leaves the old menu contents
        // in place.
        if (curTag == null || curTag.getUserObject() == null) {
            return false;
        }

        // --- Clear the items left from the last time the popup menu was built.
        thePopupMenuForHierarchyView.removeAll();

        if (curTag.getUserObject() instanceof XLayer) {
            JMenuItem item = new JMenuItem(MsgHandler.getString("20", "New ").concat("Diagram-Reference"), Utility.createImageIcon("images/Null16.gif", null));

            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e2) {
                    Vector retinfo = new Vector();
                    NewDiagReferDialog dlg = new NewDiagReferDialog(null, retinfo);
                    dlg.setVisible(true);

                    // The dialog reports its result as a string in slot 0. Only "true", in any
                    // case, counts as confirmation; anything else cancels.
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
                        String cod = (String) retinfo.get(2);
                        addNewXNode(name, cod);
                    }
                }
            });
            thePopupMenuForHierarchyView.add(item);

            thePopupMenuForHierarchyView.addSeparator();
            item = new JMenuItem(MsgHandler.getString("22", "Paste Node"), Utility.createImageIcon("images/Null16.gif", null));

            // Paste Node stays disabled until a node has been copied.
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

            // The root has no tree parent, so it gets no move items.
            DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) curNode.getParent();
            if (parentTreeNode != null) {
                thePopupMenuForHierarchyView.addSeparator();

                item = new JMenuItem(MsgHandler.getString("17", "Move Up"), Utility.createImageIcon("images/up.png", null));
                item.setMnemonic(KeyEvent.VK_UP);
                // Move Up is enabled only when a sibling exists before this node, and Move Down
                // only when one exists after it.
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
     * A null reference gives a null identifier.
     */
    private String getIdenty(XLayer.XDiagramReference xdr) {
        if (xdr == null) {
            return null;
        }

        return getIdenty(xdr.getName(), xdr.getSolution());
    }

    /**
     * The identifier is composed of the diagram name and solution
     */
    private String getIdenty(String name, String solution) {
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
     * Adds a <Diagram-Reference> to the selected layer. retinfo holds the dialog's flag, then the
     * name, then the solution.
     */
    private void addNewDiagReference(Vector<String> retinfo) {
        String name = (String) (String) retinfo.get(1);
        String solution = (String) (String) retinfo.get(2);

        // The duplicate check uses the same "name : solution" key as existing references, and runs
        // before anything is changed.
        if (getDiagReferByName(getIdenty(name, solution)) != null) {
            JOptionPane.showMessageDialog(null, MessageFormat.format(MsgHandler.getString("26", "Diagram-Reference with the same name \"{0}\" and solution  \"{1}\" is already existing"), name, solution), MsgHandler.getString("11", "Error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        DefaultMutableTreeNode selectedPathTreeNode = (DefaultMutableTreeNode) theHierarchyTree.getLastSelectedPathComponent();
        if (selectedPathTreeNode != null) {
            TagInfo selectedPathTag = (TagInfo) (TagInfo) selectedPathTreeNode.getUserObject();
            // References can only be added under a selected layer; any other selection silently
            // does nothing.
            if (selectedPathTag == null || !(selectedPathTag.getUserObject() instanceof XLayer)) {
                return;
            }

            XLayer curLayer = (XLayer) (XLayer) selectedPathTag.getUserObject();
            try {
                // -- Check whether or not the <Layers> node exists
                TagInfo node = (TagInfo) xMapTag.returnNodeItem("Layers", false);
                if (node == null) {
                    node = TagInfo.createEmptyItem("Layers", null);
                    xMapTag.addNodeItem(node);
                }

                // -- Create a new Tag for <Diagram-Reference> Node.
                // -- First, add the Node into the DOM.
                TagInfo nodeReference = TagInfo.createEmptyItem("Diagram-Reference", null);

                ((TagBranch) nodeReference).buildAllowedChildren();

                // The allowed children are built on the line above so that the "name" child exists
                // before its text is set here.
                nodeReference.getNode("name").setText(name);
                // A blank or whitespace-only solution is not written as an attribute, but it is
                // still passed to createDiagramReference unchanged.
                if (solution != null && !solution.trim().equals("")) {
                    nodeReference.addAttributeItem("solution", solution);
                }

                // The tag tree is updated first and the XMap model second. The new tag only gets
                // its user object after the model reference exists.
                node.addNodeItem(nodeReference);

                // -- Second, add an XDiagramReference into the XMap DOM
                int oldLen = 0;
                if (curLayer.getAllDiagramReferences() != null) {
                    oldLen = curLayer.getAllDiagramReferences().length;
                }

                curLayer.createDiagramReference(name, solution, null);
                // oldLen is read before the create call, so the new reference is taken at index
                // oldLen, which relies on it being appended at the end. With 2 existing
                // references, the new one is read at index 2.
                nodeReference.setUserObject(curLayer.getAllDiagramReferences()[oldLen]);

                DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nodeReference);
                addNewXDR(new TreePath(selectedPathTreeNode.getPath()), newNode, -1, true);
            }
            catch (XException e) {
                // Errors are only printed. Steps done before the failure, such as an added
                // <Layers> or <Diagram-Reference> tag, are not undone, and the hierarchy tree is
                // not updated.
                e.printStackTrace();
            }
        }
    }
}
