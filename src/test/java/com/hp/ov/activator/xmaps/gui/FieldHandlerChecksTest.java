package com.hp.ov.activator.xmaps.gui;

import static com.hp.ov.activator.xmaps.gui.Editor.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The property table's value checks (FieldHandlerManager, GeneralFieldHandler) in the started editor. */
@Timeout(60)
class FieldHandlerChecksTest {
    @TempDir
    Path dir;

    @BeforeEach
    void start() { frame(); reset(); }

    @AfterEach
    void close() {
        if (tab() != null && tab().isModified()) reply(null, "No");
        run(() -> panel().closeWebServiceTree(tab()));
    }

    @Test
    void blankValueIsRefusedAfterItsBranchWasDeletedAndRestored() throws Exception {
        open(Files.writeString(dir.resolve("d.xml"), "<Diagram><Id>net</Id><Diagram-Name>Net</Diagram-Name><Node><Id>r1</Id><Name>R1</Name><Attributes>"
                + "<Attribute><Name>a</Name><Value>v</Value></Attribute><Attribute><Name>b</Name><Value>w</Value></Attribute></Attributes></Node></Diagram>").toFile());
        select("R1");
        rowPopup("Attribute/Attribute", "Delete current <Attribute>");
        run(() -> panel().systemUndo(null));
        run(() -> tab().getEditView().setValueAt(" ", row("Attribute/Attribute/Value"), 1));
        run(() -> panel().systemVerification(null));
        assertTrue(seen.get(1).startsWith("Error: Diagram.Node[\"R1\"].Attributes.Attribute[1].Value <Value> should not be"), seen::toString);
        // the same in a later edit of the value
        rowPopup("Attribute/Attribute", "Delete current <Attribute>");
        run(() -> panel().systemUndo(null));
        edit("Attribute/Attribute/Value", "");
        assertEquals("Error: <Value> should not be an empty string, or you can remove this optional tag", seen.get(seen.size() - 1));
    }
}
