/*
 * Exercises the diagram editor end to end through the shared main window. Each test opens a
 * temp-file diagram or creates one through a New dialog, then drives the hierarchy tree, property
 * table, popups and menu actions with Editor's helpers on the Swing thread. It checks both the
 * labels on screen and the XDiagram model behind them. Dialog answers must be queued with reply()
 * before the action that raises them, in the order the dialogs appear, and seen records every
 * dialog so tests can count them or read their text.
 */
package com.hp.ov.activator.xmaps.gui;

import static com.hp.ov.activator.xmaps.gui.Editor.*;
import static org.junit.jupiter.api.Assertions.*;

import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.utils.IE;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Editor jobs G6-G11 on diagrams opened or made in the started program (needs a display). */
@Timeout(60)
class DesignGUITest {
    /**
     * Two nodes, only R1 with a Text child, so a replace on "<Text>" touches R1 alone.
     */
    static final String NET = "<Diagram><Id>net</Id><Diagram-Name>Net</Diagram-Name>"
            + "<Node><Id>r1</Id><Name>R1</Name><Text>Router 1</Text></Node>"
            + "<Node><Id>r2</Id><Name>R2</Name></Node></Diagram>";

    /**
     * A fresh directory per test, so diagram files never collide with those of other tests.
     */
    @TempDir
    Path dir;

    /**
     * reset() drops replies and dialog texts left by an earlier test, since the frame and both
     * lists live across tests.
     */
    @BeforeEach
    void start() { frame(); reset(); }

    @AfterEach
    void close() {
        // A modified tab raises a save prompt on close; the queued "No" discards the changes so
        // the next test starts without this tab.
        if (tab() != null && tab().isModified()) reply(null, "No");
        run(() -> panel().closeWebServiceTree(tab()));
    }

    /**
     * The nanoTime suffix gives each written diagram its own file name within the temp directory.
     */
    File file(String xml) throws Exception {
        return Files.writeString(dir.resolve("d" + System.nanoTime() + ".xml"), xml).toFile();
    }

    @Test
    void newCopyPasteDeleteAndMoveNodes() throws Exception {
        // Opening costs one dialog, the file chooser, which becomes seen[0].
        open(file(NET));
        // The New Node dialog gets name R3 and id r3, then Add is clicked.
        reply(new String[] { "R3", "r3" }, "Add");
        treePopup("Diagram", "New Node");
        // Copy then paste of R3 yields a node whose name and id both carry the _1 suffix, R3_1 and
        // r3_1, since R3 and r3 already exist.
        treePopup("R3", "Copy current Node");
        treePopup("Diagram", "Paste Node");
        assertEquals(List.of("R1", "R2", "R3", "R3_1"), nodes());
        // Index 3 of the model's nodes is the pasted one, so model order follows tree order.
        run(() -> assertEquals("r3_1", tab().getXDiagram().getAllXNodes()[3].getId()));
        // Answers the confirmation that Delete Node raises.
        reply(null, "Yes");
        treePopup("R3", "Delete Node");
        treePopup("R1", "Move Down");
        assertEquals(List.of("R2", "R1", "R3_1"), nodes());
        // the id of the deleted node is free again
        reply(new String[] { "R3", "r3" }, "Add");
        treePopup("Diagram", "New Node");
        assertEquals(List.of("R2", "R1", "R3_1", "R3"), nodes());
        // Four dialogs: the open chooser, two New Node dialogs and the delete confirmation; copy,
        // paste and Move Down raise none.
        assertEquals(4, seen.size(), seen::toString);
    }

    @Test
    void newDiagramReferenceInLayerWithUndoRedo() {
        // The first click picks the layer kind in the New dialog and the second confirms; the
        // nanoTime suffix keeps the layer name distinct from tabs made earlier in the same
        // long-lived frame.
        reply(new String[] { "Layer" + System.nanoTime(), "" }, "Layer Diagram", "Add");
        run(() -> panel().systemNew(null));
        reply(new String[] { "network", "demo" }, "Add");
        treePopup("Diagram", "New Diagram-Reference");
        // A reference is labelled by its name and solution joined with " : ".
        assertEquals(List.of("network : demo"), nodes());
        run(() -> panel().systemUndo(null));
        assertEquals(List.of(), nodes());
        run(() -> panel().systemRedo(null));
        assertEquals(List.of("network : demo"), nodes());
        // After redo the restored reference is the layer's active one, carrying the solution typed
        // as the second field.
        run(() -> assertEquals("demo", ((XLayer) tab().getXDiagram()).getActiveReference().getSolution()));
    }

    @Test
    void editInsideNodeThenSave() throws Exception {
        File f = file(NET);
        open(f);
        select("R1");
        edit("Text", "Core router");
        assertTrue(tab().isModified());
        run(() -> panel().systemSave(null));
        // The saved file holds the typed value, and saving clears the modified flag.
        assertTrue(Files.readString(f.toPath()).contains("<Text>Core router</Text>"), Files.readString(f.toPath()));
        assertFalse(tab().isModified());
    }

    @Test
    void addAndDeleteAttributeAndChildTag() throws Exception {
        open(file(NET));
        select("R2");
        rowPopup("Node", "Add select");
        rowPopup("Node", "Add Tooltip");
        edit("Tooltip", "second router");
        // row() throws AssertionError when no row has this label, so this line checks that the
        // attribute row exists.
        row("select");
        run(() -> assertEquals("second router", tab().getXDiagram().getXNode("r2").getTooltip()));
        rowPopup("Tooltip", "Delete current <Tooltip>");
        rowPopup("select", "Delete current <select>");
        run(() -> assertNull(tab().getXDiagram().getXNode("r2").getTooltip()));
        // After both deletions the same lookup fails, which assertThrows expects.
        assertThrows(AssertionError.class, () -> row("select"));
    }

    @Test
    void undoThenRedoOfAnAttributeAdd() throws Exception {
        open(file(NET));
        select("R1");
        // The color attribute added on the Text row becomes the node's text color in the model, as
        // the final check shows.
        rowPopup("Text", "Add color");
        row("color");
        run(() -> panel().systemUndo(null));
        assertThrows(AssertionError.class, () -> row("color"));
        run(() -> panel().systemRedo(null));
        edit("color", "red");
        run(() -> assertEquals("red", tab().getXDiagram().getXNode("r1").getTextColor()));
    }

    @Test
    void verificationOfValidDiagramAndMissingId() throws Exception {
        open(file(NET));
        run(() -> panel().systemVerification(null));
        // Entry 0 is the open chooser; the only other dialog is the completion notice, which
        // Editor closes unanswered.
        assertEquals(List.of("Information: Verification completed"), seen.subList(1, seen.size()));
        select("R2");
        // setValueAt writes the cell straight through the table, skipping the cell editor that
        // edit() goes through, so the empty Id reaches the model and verification reports it.
        run(() -> tab().getEditView().setValueAt("", row("Id"), 1));
        run(() -> panel().systemVerification(null));
        // seen[1] is the completion notice from the first run, so the failure message is entry 2.
        assertEquals("Message: Verification failed: Required field missing: Attribute Id inside tag Node is missing", seen.get(2));
    }

    @Test
    void verificationErrorUnderNodeNamesTheNode() throws Exception {
        // Inserts an Attributes block in front of R1's Text, giving R1 a single attribute a=v.
        open(file(NET.replace("<Text>", "<Attributes><Attribute><Name>a</Name><Value>v</Value></Attribute></Attributes><Text>")));
        select("R1");
        // A single space: blank but not empty.
        run(() -> tab().getEditView().setValueAt(" ", row("Value"), 1));
        // Clicks Continue on the error dialog that verification raises.
        reply(null, "Continue");
        run(() -> panel().systemVerification(null));
        // The error path names the node by its Name in quotes and indexes the attribute from 0.
        assertTrue(seen.get(1).startsWith("Error: Diagram.Node[\"R1\"].Attributes.Attribute[0].Value <Value> should not be"), seen::toString);
    }

    @Test
    void xmlViewShowsExportedXml() throws Exception {
        open(file(NET));
        select("R1");
        edit("Text", "Edge router");
        // The tab's first component is a tabbed pane whose index 1 holds the XML view, a JTextArea
        // inside a scroll pane.
        JTabbedPane views = call(() -> (JTabbedPane) tab().getComponent(0));
        run(() -> views.setSelectedIndex(1));
        JTextArea xml = call(() -> (JTextArea) ((JScrollPane) views.getComponentAt(1)).getViewport().getView());
        String text = call(xml::getText);
        assertTrue(text.startsWith("<?xml") && text.contains("<Id>r1</Id>") && text.contains("<Text>Edge router</Text>"), text);
        int caret = call(xml::getCaretPosition);
        // The caret sits on the selected row's element: "<Text>Edge router</Text>" is 6 + 11 + 7 =
        // 24 characters.
        assertEquals("<Text>Edge router</Text>", text.substring(caret, caret + 24));
        // a Node row highlights the node's own opening tag, which comes before its Id
        run(() -> {
            views.setSelectedIndex(0);
            int node = row("Node");
            tab().getEditView().setRowSelectionInterval(node, node);
            views.setSelectedIndex(1);
        });
        // lastIndexOf from the position of r1's Id finds the nearest preceding <Node>, the opening
        // tag of r1's own element.
        assertEquals(text.lastIndexOf("<Node>", text.indexOf("<Id>r1</Id>")), (int) call(xml::getCaretPosition));
    }

    @Test
    void openAndSaveBackgroundImageLayerAttributesDockOperation() throws Exception {
        File f = file("<Diagram><Id>full</Id><Diagram-Name>Full</Diagram-Name>"
                + "<Dock-Operations><Dock-Operation><Image>dock.gif</Image><Action>act</Action></Dock-Operation></Dock-Operations>"
                + "<Node><Id>n1</Id><Name>N1</Name><Layer-Attributes><Attribute><Name>tier</Name><Value>core</Value></Attribute>"
                + "</Layer-Attributes></Node><Background-Image><Id>bg</Id><Image>map.png</Image></Background-Image></Diagram>");
        open(f);
        // Only the node appears among the root's children; Dock-Operations and Background-Image do
        // not.
        assertEquals(List.of("N1"), nodes());
        // "Dock-Operation/toggle" picks the first toggle row below the first Dock-Operation row;
        // its deletion must leave the image and action in the saved file.
        rowPopup("Dock-Operation/toggle", "Delete current <toggle>");
        run(() -> panel().systemSave(null));
        String saved = Files.readString(f.toPath());
        assertTrue(saved.contains("<Image>map.png</Image>") && saved.contains("<Name>tier</Name>")
                && saved.contains("<Image>dock.gif</Image>"), saved);
        // Only the open chooser: the delete and the save raise no dialog.
        assertEquals(1, seen.size(), seen::toString);
    }

    @Test
    void failedSaveKeepsTheChangesAndSaysSo() throws Exception {
        open(file(NET));
        select("R1");
        edit("Text", "Core router");
        // Points the tab's file at the temp directory itself, so writing the file fails.
        run(() -> tab().setfileName(dir.toString(), "d"));
        // systemSave reports the failure by returning false, and the changes stay marked as
        // modified.
        assertFalse(call(() -> panel().systemSave(null)));
        assertTrue(tab().isModified());
        assertEquals("Error: ERROR occured while saving file : " + dir, seen.get(1));
    }

    @Test
    void keyboardMoveOfDiagramReferenceReachesTheLayer() {
        reply(new String[] { "Layer" + System.nanoTime(), "" }, "Layer Diagram", "Add");
        run(() -> panel().systemNew(null));
        for (String name : new String[] { "a", "b" }) {
            reply(new String[] { name, "demo" }, "Add");
            treePopup("Diagram", "New Diagram-Reference");
        }
        select("a : demo");
        // A Ctrl+Down key press sent straight to the hierarchy tree moves the selected reference
        // one place down.
        run(() -> tab().getHierarchyView().dispatchEvent(new KeyEvent(tab().getHierarchyView(),
                KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK,
                KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(List.of("b : demo", "a : demo"), nodes());
        // The move reaches the layer model too, not just the tree.
        run(() -> assertEquals("b", ((XLayer) tab().getXDiagram()).getAllDiagramReferences()[0].getName()));
    }

    @Test
    void mappingReadsTheGivenRootTag() throws Exception {
        open(file(NET));
        // Replacing "Net" changes only the Diagram-Name, since the id is the lowercase "net".
        XDiagram other = IE.importXDiagram(NET.replace("Net", "Other"));
        // A round trip of a diagram other than the open one: the result carries "Other", so the
        // mapping reads its argument and not the tab's own diagram.
        run(() -> assertEquals("Other", tab().mapFromUIModel_XDiagram(tab().mapToUIModel_XDiagram(other)).getDiagramName()));
    }

    @Test
    void verificationGoesOnInsideBranchMissingRequiredChild() throws Exception {
        open(file(NET));
        // A Background-Image branch holding only a blank Id, built apart from any open diagram.
        TagInfo image = TagInfo.createEmptyItem("Background-Image", null);
        image.addPropertyItem("Id", " ");
        // Two Continue answers, one for each error dialog that verification raises in this branch.
        reply(null, "Continue");
        reply(null, "Continue");
        run(() -> tab().processVerification(image, null, false, false));
        // The chooser plus two error dialogs; the later one is about the blank Id, so checking
        // went on after the first error.
        assertEquals(3, seen.size(), seen::toString);
        assertTrue(seen.get(2).startsWith("Error: Background-Image.Id <Id> should not be"), seen::toString);
    }

    /** The property table's value checks (GeneralFieldHandler) after a deleted branch is restored. */
    @Test
    void blankValueIsRefusedAfterItsBranchWasDeletedAndRestored() throws Exception {
        open(file("<Diagram><Id>net</Id><Diagram-Name>Net</Diagram-Name><Node><Id>r1</Id><Name>R1</Name><Attributes>"
                + "<Attribute><Name>a</Name><Value>v</Value></Attribute><Attribute><Name>b</Name><Value>w</Value></Attribute></Attributes></Node></Diagram>"));
        select("R1");
        // "Attribute/Attribute" is the second Attribute row, the one with b=w; deleting it and
        // undoing restores the branch before its value is blanked.
        rowPopup("Attribute/Attribute", "Delete current <Attribute>");
        run(() -> panel().systemUndo(null));
        // The label path finds the Value row under that restored attribute.
        run(() -> tab().getEditView().setValueAt(" ", row("Attribute/Attribute/Value"), 1));
        run(() -> panel().systemVerification(null));
        // The blank value of the restored second attribute is reported with index 1.
        assertTrue(seen.get(1).startsWith("Error: Diagram.Node[\"R1\"].Attributes.Attribute[1].Value <Value> should not be"), seen::toString);
        // the same in a later edit of the value
        rowPopup("Attribute/Attribute", "Delete current <Attribute>");
        run(() -> panel().systemUndo(null));
        // Through the cell editor an empty value is refused at once with an error dialog, without
        // running verification.
        edit("Attribute/Attribute/Value", "");
        assertEquals("Error: <Value> should not be an empty string, or you can remove this optional tag", seen.get(seen.size() - 1));
    }
}
