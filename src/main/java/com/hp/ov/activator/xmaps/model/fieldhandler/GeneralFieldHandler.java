/*
 * Base field handler holding the default editor choice and the validation pipeline that subclasses
 * extend. checkValue skips unchanged text, then runs generalCheck, which applies the view
 * definition's empty-value rule, and finally runs checkValueBeforeSubmit, which calls the
 * protected verification hook. Each step returns null when the value passes and a string, possibly
 * empty, when it does not, and the message lives in strLastError across the steps. Nodes recorded
 * through setLastDeletedTag exempt related nodes from the empty-value rule until the next editor
 * request or full verification clears the list.
 */
package com.hp.ov.activator.xmaps.model.fieldhandler;

import com.hp.ov.activator.jworkshop.table.cellsupport.CellSupport;
import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmaps.gui.model.TagAttribute;
import com.hp.ov.activator.xmaps.gui.model.TagBranch;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.gui.model.TagProperty;
import com.hp.ov.activator.xmaps.gui.model.definition.TDAttribute;
import com.hp.ov.activator.xmaps.gui.model.definition.TDManager;
import com.hp.ov.activator.xmaps.gui.model.definition.ViewInfo;

import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JOptionPane;

// CHECKSTYLE:OFF
public class GeneralFieldHandler {
    /**
     * Gives access to the shared cell instances that getCellEditor returns.
     */
    FieldHandlerManager fieldManager;
    private String strLastError = "";
    /**
     * Cleared by getCellEditor in editor mode and by verification(TagInfo), so recorded deletions
     * affect only the checks made before either of those runs again.
     */
    private Vector<TagInfo> lastDeletedNodes;

    public GeneralFieldHandler(FieldHandlerManager theManager) {
        lastDeletedNodes = new Vector<TagInfo>();
        fieldManager = theManager;
    }

    /**
     * Subclasses return their registration key here; the general handler keeps the empty name.
     */
    public String getName() {
        return "";
    }

    public String getLastError() {
        return strLastError;
    }

    /**
     * Turns a check result into the checkValue convention: code 1 gives null (accepted), and any
     * other code gives the stored message.
     */
    public String getLastError(int nErrorCode)

    {
        if (nErrorCode == 1) {
            return null;
        } else return strLastError;
    }

    /**
     * The message always goes through MessageFormat, even with no arguments, so apostrophes and
     * braces in it are read as format syntax; a null message clears the error to the empty string.
     */
    public String setLastError(String strMessage, Object... arguments) {
        if (strMessage == null) {
            strLastError = "";
        } else strLastError = MessageFormat.format(strMessage, arguments);
        return strLastError;
    }

    /**
     * Nodes recorded here make generalCheck skip its empty-value checks for related nodes, until
     * the next edit or verification starts.
     */
    public void setLastDeletedTag(TagInfo node) {
        lastDeletedNodes.add(node);
    }

    /**
     * In renderer mode this always returns the string cell. In editor mode it clears the deletion
     * list, gives attributes that have enum items a combo box the user cannot type into, gives
     * other nodes whose view defines drop-down items a combo box that can be edited if the view
     * allows it, and otherwise returns the string cell.
     */
    public CellSupport getCellEditor(TagInfo theNode, boolean bEditor) {
        if (!bEditor) {
            return fieldManager.theStringCell;
        }
        lastDeletedNodes.clear();
        if (theNode instanceof TagAttribute) {
            TagAttribute theAttr = (TagAttribute) theNode;
            TDAttribute theDef = theAttr.getTDDefinitionObject();
            if (theDef.getEnumItems() != null) {
                fieldManager.theComboBox.setComboBoxList(false, theDef.getEnumItems(), theNode.getText());
                return fieldManager.theComboBox;
            }
        } else {
            // Views are looked up by parent name and node name, with a null parent name for a root
            // node, the same key that generalCheck uses.
            ViewInfo theView = TDManager.getInst().getViewInfobyName((theNode.getParent() == null) ? null : theNode.getParent().getName(), theNode.getName());
            if (theView != null && theView.getDropDownListItems() != null) {
                fieldManager.theComboBox.setComboBoxList(theView.isDropDownListEditable(), theView.getDropDownListItems(), theNode.getText());
                return fieldManager.theComboBox;
            }
        }
        return fieldManager.theStringCell;
    }

    /**
     * The default submit check shows the stored message in an error dialog and returns the empty
     * string when verification does not return 1.
     */
    public String checkValueBeforeSubmit(Object oNode, Object newValue) {
        TagInfo theNodeToModify = (TagInfo) oNode;
        if (verification(theNodeToModify, (String) newValue) != 1) {
            JOptionPane.showMessageDialog(null, getLastError(), "Error information", JOptionPane.ERROR_MESSAGE);
            return "";
        }
        return null;
    }

    /**
     * Hook called by the manager after a change is applied; by default it does nothing.
     */
    public void valueChanged(TagInfo theUserObject) {
    }

    /**
     * Hook for checks specific to one field; by default it accepts any value.
     */
    protected int verification(TagInfo theNode, String newValue) {
        return 1;
    }

    /**
     * Checks the node's current text rather than a proposed value: generalCheck runs first, and
     * the subclass hook runs only if it returns 1.
     */
    public final int verification(TagInfo theNode) {
        lastDeletedNodes.clear();
        int nResult = generalCheck(theNode, theNode.getText());
        if (nResult != 1) return nResult;

        return verification(theNode, theNode.getText());
    }

    public final String checkValue(Object[] oNode, Object newValue) {
        int nResult;
        TagInfo theNode = (TagInfo) oNode[0];
        // The editing is cancelled.
        if (Utility.isStringEqual(theNode.getText(), (String) newValue)) {
            return null;
        }
        // When the edit was redirected to a concatenation child, the row's own node must also pass
        // the empty-value check with the same value.
        if (oNode.length > 1 && oNode[0] != oNode[1]) {
            theNode = (TagInfo) oNode[1];
            nResult = generalCheck(theNode, (String) newValue);
            if (nResult != 1) {
                return getLastError(nResult);
            }
        }
        theNode = (TagInfo) oNode[0];
        nResult = generalCheck(theNode, (String) newValue);
        if (nResult != 1) {
            return getLastError(nResult);
        }

        // Only the edited target node reaches the subclass's submit check.
        return checkValueBeforeSubmit(theNode, newValue);
    }

    /**
     * Returns 1 when the node has no view definition, when a recorded deletion exempts it, or when
     * its verification mode accepts the value; otherwise it stores a message and returns -1.
     */
    private final int generalCheck(TagInfo theNode, String newValue) {
        // first to check if this node was define
        ViewInfo theView = TDManager.getInst().getViewInfobyName((theNode.getParent() == null) ? null : theNode.getParent().getName(), theNode.getName());
        if (theView != null) {
            // Special situation, the "lastDeletedNodes" was used,
            // because during the replacement operation, the GUI default will
            // also change value of the tree node.
            boolean bSkipEmptyCheck = false;
            // The flag is recomputed for each recorded node and the loop stops at the first match.
            // A deleted property exempts that same property and its parent branch. A deleted
            // branch exempts the properties directly under it and its parent branch.
            for (TagInfo node : lastDeletedNodes) {
                if (node == null) {
                    continue;
                }
                if (node instanceof TagProperty) {
                    if (theNode instanceof TagProperty) bSkipEmptyCheck = (theNode == node); 
                    else if (theNode instanceof TagBranch) {
                        bSkipEmptyCheck = (theNode == node.getParent()); 
                    }
                } else if (node instanceof TagBranch) {
                    if (theNode instanceof TagProperty) {
                        bSkipEmptyCheck = (theNode.getParent() == node); 
                    } else if (theNode instanceof TagBranch) {
                        bSkipEmptyCheck = (theNode == node.getParent()); 
                    }
                }

                if (bSkipEmptyCheck) break;
            }
            // An exemption also clears any earlier message, so getLastError returns the empty
            // string afterwards.
            if (bSkipEmptyCheck) {
                strLastError = "";
                return 1;
            }

            // Both GENERAL_VERIFY_EMPTY_NOT_ALLOWED modes reject blank text and differ only in the
            // message, the DEL_ALLOWED one suggesting the optional tag be removed. Any other mode
            // accepts anything.
            if (theView.getGeneralVerificationMode() == ViewInfo.GENERAL_VERIFY_EMPTY_NOT_ALLOWED) {
                if (Utility.isStringEmpty(newValue, true)) {
                    strLastError = "<" + theView.getName() + "> should not be an empty string";
                    return -1;
                } else return 1;
            } else if (theView.getGeneralVerificationMode() == ViewInfo.GENERAL_VERIFY_EMPTY_NOT_ALLOWED_DEL_ALLOWED) {
                if (Utility.isStringEmpty(newValue, true)) {
                    strLastError = "<" + theView.getName() + "> should not be an empty string, or you can remove this optional tag";
                    return -1;
                }
            }
            return 1;
        } else return 1;
    }
}
