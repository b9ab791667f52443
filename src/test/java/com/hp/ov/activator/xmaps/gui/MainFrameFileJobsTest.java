/*
 * Drives the File menu of the shared main window as a user would. menu() clicks a caption, and
 * Editor answers the New dialogs, file choosers and confirmations in the order their replies were
 * queued. The written files are read back with IE to check their content. Each test works in its
 * own temp directory and counts the dialogs recorded in seen, so an extra or missing prompt fails
 * it.
 */
package com.hp.ov.activator.xmaps.gui;

import static com.hp.ov.activator.xmaps.gui.Editor.*;
import static org.junit.jupiter.api.Assertions.*;

import com.hp.ov.activator.xmaps.utils.IE;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelper;

import java.awt.Component;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** File jobs G1-G5 through the File menu of the started program (needs a display); dialogs answered by Editor. */
@Timeout(60)
class MainFrameFileJobsTest {
    @TempDir
    Path dir;

    /**
     * Resets queued replies and recorded dialog texts, which outlive a single test.
     */
    @BeforeEach
    void start() { frame(); reset(); }

    @AfterEach
    void closeTabs() {
        run(() -> {
            // Clearing the modified flag first keeps closeWebServiceTree from asking to save; the
            // loop ends once no current tab is left.
            for (DesignGUI tab; (tab = panel().getCurrentTab()) != null; panel().closeWebServiceTree(tab)) tab.setModified(false);
        });
    }

    @Test
    void mainWindowShowsMenusAndToolbar() {
        run(() -> {
            assertTrue(frame().isShowing());
            JMenuBar bar = frame().getJMenuBar();
            List<String> menus = new ArrayList<>();
            for (int i = 0; i < bar.getMenuCount(); i++) menus.add(bar.getMenu(i).getText());
            assertEquals(List.of("File", "Deployment", "Setting", "Help"), menus);
            assertTrue(frame().theToolBarStandard.isShowing());
            // Only AbstractButton children are counted, so separators or other toolbar parts do
            // not change the count of 6.
            assertEquals(6, Arrays.stream(frame().theToolBarStandard.getComponents()).filter(c -> c instanceof AbstractButton).count());
        });
    }

    @Test
    void newDiagramThenSaveWritesNameAndId() throws Exception {
        File file = dir.resolve("net.xml").toFile();
        reply(new String[] { "Net", "net1" }, "Add");
        menu("New");
        // The new tab has no file yet, so Save opens the chooser, which gets this path.
        reply(new String[] { file.getPath() });
        menu("Save");
        Element root = IE.parseDefinition(file).getDocumentElement();
        assertEquals("Net", root.getElementsByTagName("Diagram-Name").item(0).getTextContent());
        assertEquals("net1", root.getElementsByTagName("Id").item(0).getTextContent());
        // Two dialogs: the New dialog and the Save chooser.
        assertEquals(2, seen.size(), seen::toString);
    }

    @Test
    void openThenSaveAsWritesAnEqualDiagram() throws Exception {
        // Working on a copy keeps the test from writing into examples/network.xml itself.
        File opened = example("a.xml");
        File saved = dir.resolve("b.xml").toFile();
        reply(new String[] { opened.getPath() });
        menu("Open");
        reply(new String[] { saved.getPath() });
        menu("Save as...");
        // Both sides are compared through xml(), so equal content passes whatever the file layout.
        assertEquals(xml(opened), xml(saved));
        // Save As also retargets the tab to the new path.
        assertEquals(saved.getPath(), tab().getfileName());
        assertEquals(2, seen.size(), seen::toString);
    }

    @Test
    void saveAllSavesOpenedAndNewTabs() throws Exception {
        File opened = example("a.xml");
        String before = xml(opened);
        File created = dir.resolve("svc.xml").toFile();
        reply(new String[] { opened.getPath() });
        menu("Open");
        // Deleting the opened file shows that Save All writes that tab again although it was never
        // edited; it already has a path, so only the new tab asks for one.
        Files.delete(opened.toPath());
        reply(new String[] { "Svc", "svc1" }, "Add");
        menu("New");
        reply(new String[] { created.getPath() });
        menu("Save all");
        assertEquals(before, xml(opened));
        assertEquals("svc1", IE.importXDiagram(IE.parseDefinition(created)).getId());
        // The open chooser, the New dialog and a single Save chooser, for the new tab only.
        assertEquals(3, seen.size(), seen::toString);
    }

    /** The closing tab is not the selected one: Yes must save it, not the selected tab. */
    @Test
    void closeOfModifiedTabSavesThatTabOnYes() throws Exception {
        File file = dir.resolve("first.xml").toFile();
        reply(new String[] { "First", "f1" }, "Add");
        menu("New");
        reply(new String[] { "Second", "s1" }, "Add");
        menu("New");
        // Two New actions leave Second selected, so the tab closed here is not the current one.
        DesignGUI first = call(() -> panel().getTab("First", null));
        // The save prompt gets Yes, then the chooser that follows gets the file path.
        reply(null, "Yes");
        reply(new String[] { file.getPath() });
        run(() -> panel().closeWebServiceTree(first));
        assertEquals("f1", IE.importXDiagram(IE.parseDefinition(file)).getId());
        assertNull(call(() -> panel().getTab("First", null)));
        assertEquals("Second", tab().getName());
        // Two New dialogs, the save prompt and the chooser.
        assertEquals(4, seen.size(), seen::toString);
    }

    /** Yes, then a cancelled Save As, keeps the tab and its changes. */
    @Test
    void closeOfModifiedTabKeepsItWhenItsSaveIsCancelled() {
        reply(new String[] { "Kept", "k1" }, "Add");
        menu("New");
        // Only Yes is queued, so the Save As chooser that follows is closed unanswered, which
        // cancels the save.
        reply(null, "Yes");
        // closeWebServiceTree returns false when the tab stays open.
        assertFalse(call(() -> panel().closeWebServiceTree(tab())));
        assertEquals("Kept", tab().getName());
        assertTrue(tab().isModified());
        assertEquals(3, seen.size(), seen::toString);
    }

    /** A name typed without ".xml" is saved as name.xml, so Save As and Save All ask before overwriting that file. */
    @Test
    void saveAsAndSaveAllAskBeforeOverwritingTheXmlFileOfATypedName() throws Exception {
        Path kept = Files.writeString(dir.resolve("kept.xml"), "old");
        String typed = dir.resolve("kept").toString();
        reply(new String[] { "Kept", "k1" }, "Add");
        menu("New");
        // Each save queues the typed path for the chooser, then No for the overwrite question that
        // follows it.
        reply(new String[] { typed });
        reply(null, "No");
        menu("Save as...");
        assertEquals("old", Files.readString(kept));
        reply(new String[] { typed });
        reply(null, "No");
        menu("Save all");
        assertEquals("old", Files.readString(kept));
        // Editor counts every dialog, including those it closes for want of a queued reply.
        assertEquals(7, seen.size(), seen::toString);
        assertTrue(seen.get(5).startsWith("File already exists!:"), seen::toString);
    }

    /** Exit asks for each modified tab; Cancel keeps the program running (Yes/No end in System.exit). */
    @Test
    void exitCancelledKeepsWindowAndTab() {
        reply(new String[] { "Kept", "k1" }, "Add");
        menu("New");
        reply(null, "Cancel");
        menu("Exit");
        // The frame stays displayable, so Exit neither disposed it nor shut down.
        assertTrue(frame().isDisplayable());
        assertEquals("Kept", tab().getName());
        // The New dialog and the single Exit prompt for the one modified tab.
        assertEquals(2, seen.size(), seen::toString);
    }

    /** Clicks the File menu item with this caption. */
    private static void menu(String caption) {
        run(() -> {
            // Menu 0 is File; every item whose caption matches exactly is clicked.
            for (Component c : frame().getJMenuBar().getMenu(0).getMenuComponents()) {
                if (c instanceof JMenuItem && caption.equals(((JMenuItem) c).getText())) ((JMenuItem) c).doClick(0);
            }
        });
    }

    private File example(String name) throws Exception {
        // The relative path resolves against the working directory the tests run in.
        return Files.copy(Path.of("examples/network.xml"), dir.resolve(name)).toFile();
    }

    /** The file as IE imports it, written back out. */
    private static String xml(File file) throws Exception {
        StringWriter out = new StringWriter();
        // Passes the file through IE import and export so that comparisons ignore the file's own
        // formatting.
        XMLHelper.write(IE.exportXDiagram(IE.importXDiagram(IE.parseDefinition(file))), out, false);
        return out.toString();
    }
}
