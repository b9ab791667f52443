/*
 * Routes tree-table editing events to field handlers, which are looked up first by "Parent.Name"
 * and then by the bare node name, with a general handler as the fallback. It hands out one shared
 * instance of each cell type and records the editor it last returned, so starting a new edit stops
 * the previous one. When a node has a concatenation relationship, editing is redirected to, or
 * mirrored into, the named child node. Every value change is recorded with the design GUI's undo
 * manager and announced through notifyTagModified before the handler's valueChanged runs. The
 * three inner handlers registered here check web service names against the other open design tabs,
 * method names against the other methods under the same root, and package names against a
 * dotted-identifier pattern.
 */
package com.hp.ov.activator.xmaps.model.fieldhandler;

import com.hp.ov.activator.jworkshop.table.cellsupport.CellSupport;
import com.hp.ov.activator.jworkshop.table.cellsupport.ColorCell;
import com.hp.ov.activator.jworkshop.table.cellsupport.ComboBoxCell;
import com.hp.ov.activator.jworkshop.table.cellsupport.DialogCell;
import com.hp.ov.activator.jworkshop.table.cellsupport.StringCell;
import com.hp.ov.activator.jworkshop.table.model.TreeTableEventHandler;
import com.hp.ov.activator.jworkshop.table.model.TreeTableItem;
import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmaps.gui.DesignGUI;
import com.hp.ov.activator.xmaps.gui.MainFrame;
import com.hp.ov.activator.xmaps.gui.Tracer;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.gui.model.definition.TDManager;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class FieldHandlerManager extends TreeTableEventHandler {
    MainFrame mainFrame;
    DesignGUI theDesignGUI;
    /**
     * One instance of each cell type serves every row, so each edit re-targets these shared
     * objects through setCallback before one of them is returned.
     */
    ComboBoxCell theComboBox = new ComboBoxCell();
    StringCell theStringCell = new StringCell();
    DialogCell theDialogCell = new DialogCell();
    ColorCell theColorCell = new ColorCell();
    /**
     * Holds the editor last handed out in editor mode, so the next editor request can stop it
     * first; it is null before any edit and right after it is stopped.
     */
    CellSupport theCurrentCellSupport = null;
    GeneralFieldHandler generalFieldHandler;

    /**
     * Keyed by each handler's getName(); getFieldHandler reads it with the qualified key first and
     * the bare node name second.
     */
    HashMap<String, GeneralFieldHandler> fieldHandlerList;

    /**
     * The general handler is created here but never put into the map; it serves only as the
     * fallback when no lookup finds a handler.
     */
    public FieldHandlerManager(MainFrame theframe, DesignGUI theDesignGUI) {
        mainFrame = theframe;
        this.theDesignGUI = theDesignGUI;
        generalFieldHandler = new GeneralFieldHandler(this);
        fieldHandlerList = new HashMap<String, GeneralFieldHandler>();
        initialize();
    }

    public GeneralFieldHandler getGeneralFieldHandler() {
        return generalFieldHandler;
    }

    /**
     * With bEditor false this only asks the chosen handler for a renderer and changes no state
     * here; with bEditor true it stops the previous editor, points all four shared cells at the
     * handler and the node pair, and remembers the editor it returns.
     */
    public CellSupport getCellEditor(TreeTableItem item, boolean bEditor) {
        TagInfo theUserObject = (TagInfo) item.getUserObject();
        GeneralFieldHandler theHandler = null;
        // First to check, if the node has concatenation relationship, which
        // means if this node
        // should mapping to a sub-node.
        String strNodeName = TDManager.getInst().ConcatenationRelationshipList.get(theUserObject.getName());
        // If the name has a concatenation mapping and the child node exists, the mapped child is
        // edited instead; if the child is missing, control falls through to the handling of the
        // row's own node further down.
        if (!Utility.isStringEmpty(strNodeName, false)) {
            TagInfo theNode = theUserObject.getNode(strNodeName);
            if (theNode != null) {
                // mapping to the concatenation node.
                theHandler = getFieldHandler(theNode);
                if (theHandler == null) {
                    // In case of there is no specific field handler is defined
                    // for the current node
                    theHandler = generalFieldHandler;
                }
                if (bEditor) {
                    if (theCurrentCellSupport != null) {
                        theCurrentCellSupport.stopCellEditing();
                        theCurrentCellSupport = null;
                    }
                    // Element 0 is the node whose value is checked and submitted, and element 1 is
                    // the row's own node; because they differ, GeneralFieldHandler.checkValue also
                    // runs its empty-value check on the row node.
                    Object[] users = { theNode, theUserObject };
                    theStringCell.setCallback(theHandler, users);
                    theComboBox.setCallback(theHandler, users);
                    theDialogCell.setCallback(theHandler, users);
                    theColorCell.setCallback(theHandler, users);
                    theStringCell.setTransferHandler(null);
                    theComboBox.setTransferHandler(null);
                    theDialogCell.setTransferHandler(null);
                    theColorCell.setTransferHandler(null);

                    // As the combo box could be used as cell editor several
                    // times.
                    theComboBox.initEditStatus();
                    // The handler picks which of the shared cells to use, and the edit flag is set
                    // on whichever one it returns.
                    theCurrentCellSupport = theHandler.getCellEditor(theNode, bEditor);
                    theCurrentCellSupport.bInEditing = true;
                    return theCurrentCellSupport;
                } else return theHandler.getCellEditor(theNode, bEditor);
            }
        }
        // Reached when there is no concatenation mapping or when the mapped child is absent.
        theHandler = getFieldHandler(theUserObject);
        if (theHandler == null) {
            // In case of there is no specific field handler is defined for the
            // current node
            theHandler = generalFieldHandler;
        }

        if (bEditor) {
            if (theCurrentCellSupport != null) {
                theCurrentCellSupport.stopCellEditing();
                theCurrentCellSupport = null;
            }
            // Both elements are the same node, so checkValue runs generalCheck only once.
            Object[] users = { theUserObject, theUserObject };
            theStringCell.setCallback(theHandler, users);
            theComboBox.setCallback(theHandler, users);
            theDialogCell.setCallback(theHandler, users);
            theColorCell.setCallback(theHandler, users);
            theStringCell.setTransferHandler(null);
            theComboBox.setTransferHandler(null);
            theDialogCell.setTransferHandler(null);
            theColorCell.setTransferHandler(null);

            // As the combo box could be used as cell editor several times.
            theComboBox.initEditStatus();
            theCurrentCellSupport = theHandler.getCellEditor(theUserObject, bEditor);
            theCurrentCellSupport.bInEditing = true;
            return theCurrentCellSupport;
        } else return theHandler.getCellEditor(theUserObject, bEditor);
    }

    /**
     * Copies the tree item's expanded state into the model node so the node keeps it.
     */
    public void itemExpandStatusChanged(TreeTableItem item) {
        TagInfo ti = (TagInfo) item.getUserObject();
        if (ti != null) {
            ti.setExpanded(item.isExpanded());
        }
    }

    public boolean valueChanged(TreeTableItem item, Object aValue, Object newValue) {
        TagInfo theUserObject = (TagInfo) item.getUserObject();
        return valueChanged(theUserObject, aValue, newValue);
    }

    /**
     * newValue must be non-null because toString() is called on it. The row node is updated and
     * recorded for undo first; then the mapped concatenation child, if it exists, gets the same
     * text and a second undo entry whose last argument is true.
     */
    public boolean valueChanged(TagInfo theUserObject, Object aValue, Object newValue) {
        theUserObject.setText(newValue.toString());
        theDesignGUI.getUndoManager().addOperation("EditView", "Modify", new Object[] { theUserObject, aValue, newValue }, false);
        String strNodeName = TDManager.getInst().ConcatenationRelationshipList.get(theUserObject.getName());
        if (!Utility.isStringEmpty(strNodeName, false)) {
            TagInfo theNode = theUserObject.getNode(strNodeName);
            if (theNode != null) {
                // mapping to the concatenation node.
                theNode.setText(newValue.toString());
                theDesignGUI.getUndoManager().addOperation("EditView", "Modify", new Object[] { theNode, aValue, newValue }, true);
            }
        }
        // Listeners are notified after both texts have been set and before the handler's own
        // valueChanged hook runs.
        theDesignGUI.notifyTagModified(theUserObject);

        // First, find the field handler which is set
        // for the input node
        GeneralFieldHandler theHandler = getFieldHandler(theUserObject);

        // Find the field handler which is set for the concatenation node
        if (theHandler == null && !Utility.isStringEmpty(strNodeName, false)) {
            TagInfo theNode = theUserObject.getNode(strNodeName);
            if (theNode != null) {
                theHandler = getFieldHandler(theNode);
            }
        }
        if (theHandler == null) {
            // In case of there is no specific
            // field handler which was defined for the
            // current node or its concatenation node
            theHandler = generalFieldHandler;
        }
        theHandler.valueChanged(theUserObject);
        return true;
    }

    /**
     * Only the immediate parent is used: "Name" under "Method" gives "Method.Name", while a node
     * with no parent gives just its own name.
     */
    public static String getFieldName(TagInfo theNode) {
        TagInfo theParent = theNode.getParent();
        if (theParent != null) {
            return theParent.getName() + "." + theNode.getName();
        } else return theNode.getName();
    }

    /**
     * Returns null when neither the qualified key nor the bare name is registered; callers then
     * substitute the general handler.
     */
    public GeneralFieldHandler getFieldHandler(TagInfo theNode) {
        GeneralFieldHandler theHandler = null;
        theHandler = fieldHandlerList.get(getFieldName(theNode));
        if (theHandler == null) {
            theHandler = fieldHandlerList.get(theNode.getName());
        }
        return theHandler;
    }

    /**
     * If a key is registered twice, the first handler is kept and the duplicate is only traced.
     */
    private boolean addFieldHandler(GeneralFieldHandler theHandler) {
        if (fieldHandlerList.get(theHandler.getName()) != null) {
            Tracer.getInst().TRACE(0, MsgHandler.getString("112", "Fieldhandler <{0}> was already defined"), theHandler.getName());
            return false;
        }
        fieldHandlerList.put(theHandler.getName(), theHandler);
        return true;
    }

    /**
     * The results of addFieldHandler are ignored, so this always returns true.
     */
    public boolean initialize() {
        addFieldHandler(new FieldHandler_WebService_Name(this));
        addFieldHandler(new FieldHandler_WebService_Package(this));
        addFieldHandler(new FieldHandler_Method_Name(this));
        return true;
    }

    /**
     * Handles the Name field under WebService and refuses any name that some design tab found by
     * getTab already uses.
     */
    public class FieldHandler_WebService_Name extends GeneralFieldHandler {
        public FieldHandler_WebService_Name(FieldHandlerManager theManager) {
            super(theManager);
        }

        @Override
        public String getName() {
            return "WebService.Name";
        }

        @Override
        public String checkValueBeforeSubmit(Object oNode, Object newValue) {
            // Rejects with the error text when another tab of the design panel already has the new
            // name.
            if (mainFrame.getDesignPanel().getTab((String) newValue, theDesignGUI) != null) {
                return setLastError(MsgHandler.getString("113", "The web service with the same name already exists"));
            }
            return null;
        }
    }

    /**
     * Handles the Name field under Method and keeps method names unique within the tree that holds
     * the edited node.
     */
    public class FieldHandler_Method_Name extends GeneralFieldHandler {
        public FieldHandler_Method_Name(FieldHandlerManager theManager) {
            super(theManager);
        }

        @Override
        public String getName() {
            return "Method.Name";
        }

        @Override
        public String checkValueBeforeSubmit(Object oNode, Object newValue) {
            TagInfo theNodeToModify = (TagInfo) oNode;
            // A duplicate name is rejected with the message that verification stored.
            if (verification(theNodeToModify, (String) newValue) == -1) return getLastError();
            // If the enclosing Method branch appears at more than one place in the hierarchy view,
            // the rename affects every copy, so the user must confirm. Any answer other than YES
            // rejects with an empty result.
            if (theDesignGUI.findTreeNodesByUserObject(theDesignGUI.getHierarchyView(), theNodeToModify.getNearestParent("Method", false)).size() > 1) {
                int nResult = JOptionPane.showConfirmDialog(null, MsgHandler.getString("114", "The rename operation will impact all other reference copies of this branch\nDo you want to continue?"), MsgHandler.getString("115", "Change MethodName"), JOptionPane.YES_NO_OPTION);
                if (nResult != JOptionPane.YES_OPTION) {
                    return "";
                }
            }
            return null;
        }

        /**
         * Compares the new name, exactly and with case, against the Name child of every Method
         * node under the root, skipping the Method that encloses the edited node. For example,
         * with methods "get" and "put", renaming "put" to "get" returns -1, while renaming "put"
         * to "Get" returns 1.
         */
        @Override
        public int verification(TagInfo theNodeToModify, String newValue) {
            String strMethodName = newValue;
            TagInfo[] theMethodNodes = theNodeToModify.getRoot().getNodes("Method");
            if (theMethodNodes != null) {
                for (int l = 0; l < theMethodNodes.length; l++) {
                    TagInfo theNode = theMethodNodes[l];
                    if (theNode != theNodeToModify.getNearestParent("Method", false)) {
                        TagInfo theName = theNode.getNode("Name");
                        if (theName.getText().equals(strMethodName)) {
                            setLastError(MessageFormat.format(MsgHandler.getString("116", "Method name \"{0}\" already existing"), strMethodName));
                            return -1;
                        }
                    }
                }
            }
            return 1;
        }
    }

    /**
     * Handles the Package field under WebService and accepts only a sequence of identifiers joined
     * by dots.
     */
    public class FieldHandler_WebService_Package extends GeneralFieldHandler {
        public FieldHandler_WebService_Package(FieldHandlerManager theManager) {
            super(theManager);
        }

        @Override
        public String getName() {
            // Registration key; it must equal getFieldName or the node name of the field it
            // handles.
            return "WebService.Package";
        }

        @Override
        public String checkValueBeforeSubmit(Object oNode, Object newValue) {

            TagInfo theNodeToModify = (TagInfo) oNode;
            // Submitting blank text returns the empty string, while verification on its own lets
            // blank text through.
            if (Utility.isStringEmpty((String) newValue, true)) {
                return "";
            }
            int nResult = verification(theNodeToModify, (String) newValue);
            if (nResult != 1) {
                return getLastError();
            }
            // Repaints the hierarchy view only after the value has passed.
            theDesignGUI.getHierarchyView().updateUI();

            return null;
        }

        @Override
        public int verification(TagInfo theNodeToModify, String newValue) {

            // empty input is allowed
            if (Utility.isStringEmpty(newValue, true))
                return 1;
            // Each part must start with a letter or underscore, followed by letters, digits or
            // underscores, with single dots between parts; for example, "com.acme_1.ws" passes.
            Pattern p = Pattern.compile("[A-Za-z_][A-Za-z_0-9]*(\\.[A-Za-z_][A-Za-z_0-9]*)*");
            Matcher m = p.matcher(newValue.trim());
            // Fails when no part of the trimmed text fits the pattern, for example "-".
            if (!m.find()) {
                setLastError(MsgHandler.getString("117", "You should input a correct package name which can include package path"));
                return -1;
            }
            // find() may match only part of the text, so the match must cover the whole trimmed
            // input: "1abc" matches just "abc" and "a..b" matches just "a", and both are rejected.
            if (!newValue.trim().equalsIgnoreCase(m.group())) {
                setLastError(MsgHandler.getString("117", "You should input a correct package name which can include package path"));
                return -1;
            }
            return 1;
        }
    }
}
