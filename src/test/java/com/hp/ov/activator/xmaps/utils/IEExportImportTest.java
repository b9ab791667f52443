/*
 * Checks that diagrams survive a save and reopen. Each diagram is exported with IE.exportXDiagram,
 * written by XMLHelper.write and read back with IE.parseDefinition and IE.importXDiagram. The copy
 * is compared with the original by equals, by its written XML text, and by single attributes. A
 * last test imports raw XML text and expects an IEException whose message names the missing tag.
 */
package com.hp.ov.activator.xmaps.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XGroup;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.XPort;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelper;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IEExportImportTest {

	/**
	 * JUnit injects a fresh temporary directory for each test method and removes it afterwards, so
	 * every test writes its own map.xml.
	 */
	@TempDir
	Path dir;

	/** Save as the editor does (exportXDiagram, XMLHelper.write), then open it again (parseDefinition, importXDiagram). */
	private XDiagram saveAndOpen(XDiagram diagram) throws Exception {
		File file = dir.resolve("map.xml").toFile();
		// The try-with-resources closes the buffered writer before parseDefinition reads the file;
		// without the close, buffered output could still be missing from the file.
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			XMLHelper.write(IE.exportXDiagram(diagram), out, false);
		}
		return IE.importXDiagram(IE.parseDefinition(file));
	}

	/**
	 * Writes to a string rather than a file, so two diagrams can be compared by their exported
	 * text and the check does not rest only on XDiagram.equals.
	 */
	private static String xml(XDiagram diagram) throws Exception {
		StringWriter out = new StringWriter();
		XMLHelper.write(IE.exportXDiagram(diagram), out, false);
		return out.toString();
	}

	@Test
	void richDiagramSurvivesExportAndImport() throws Exception {
		XDiagram d = new XDiagram("map1");
		d.setDiagramName("Network");
		d.addOperationType("restart", "Restart it");
		d.createXNodeType("router").setTextColor("blue");
		d.createXPortType("eth").setText("eth");
		d.createXConnectionType("fiber").setDash("4");
		d.createXGroupType("site").setTextColor("gray");
		// Node a gets both a type reference and an operation, so the restart.jsp action can be
		// read back at the end of the test.
		XNode a = d.createXNode("a");
		a.setText("Router A");
		a.addTypeReference("router", null);
		a.addOperation("restart", "restart.jsp", "restart", null);
		XNode b = d.createXNode("b");
		b.setTextColor("red");
		XPort pa = d.createXPort("pa", a);
		pa.setTextColor("green");
		XPort pb = d.createXPort("pb", b);
		d.createXConnection("c1", pa, pb).setText("link");
		// The group is created with null as second argument and gets node a both as an object and
		// by its id.
		XGroup g1 = d.createXGroup("g1", null);
		g1.addXNode(a);
		g1.addXNodeReference("a");
		// g2 has a text colour but no text, which the navy assertion below checks after the
		// reopen.
		d.createXGroup("g2", null).setTextColor("navy");
		d.createXBackgroundText("t1", "Legend").setColor("yellow");
		d.createXBackgroundImage("i1", "map.png");
		d.createXEmbeddedDiagram("e1", "Other", "sol").setCollapsed(true);

		XDiagram back = saveAndOpen(d);

		// If export left out an attribute, both texts would lack it and the text comparison alone
		// would still pass, so the assertions below read such attributes on the reopened copy
		// directly.
		assertEquals(d, back);
		assertEquals(xml(d), xml(back));
		assertTrue(back.getEmbeddedDiagrams()[0].isCollapsed());   // Collapsed is read back
		assertNull(back.getXGroup("g1").getText());   // a group without Text opens
		assertEquals("red", back.getXNode("b").getTextColor());   // a colour without text is kept
		assertEquals("green", back.getXPort("pa").getTextColor());
		assertEquals("navy", back.getXGroup("g2").getTextColor());
		assertEquals("blue", back.getXNodeType("router").getTextColor());
		assertEquals("gray", back.getXGroupType("site").getTextColor());
		assertEquals("yellow", back.getXBackgroundText("t1").getColor());   // the background text's colour
		assertEquals("4", back.getXConnectionType("fiber").getDash());
		assertEquals("restart.jsp", back.getXNode("a").getOperations()[0].getAction());
	}

	@Test
	void layerKeepsItsDiagramReferences() throws Exception {
		XLayer layer = new XLayer();
		layer.setDiagramName("Layer");
		layer.createDiagramReference("Network", "sol", Map.of("site", "siteId"));
		// The second reference has a null solution and null mappings, so the save must cope with
		// missing values.
		layer.createDiagramReference("Detail", null, null);

		XDiagram back = saveAndOpen(layer);

		// The cast passes only if importing the saved layer gives back an XLayer; otherwise a
		// ClassCastException fails the test.
		XLayer.XDiagramReference[] refs = ((XLayer) back).getAllDiagramReferences();
		assertEquals(2, refs.length);
		// Index 0 is the Network reference and index 1 is Detail, so the assertions also require
		// the order of creation to be kept.
		assertEquals("sol", refs[0].getSolution());
		assertEquals(Map.of("site", "siteId"), refs[0].getParameterMappings());
		assertEquals("Detail", refs[1].getName());
		assertEquals(xml(layer), xml(back));
	}

	@Test
	void nodeWithoutIdIsRejected() {
		// This overload takes the XML as a string, so no file is involved in this check.
		IEException e = assertThrows(IEException.class,
				() -> IE.importXDiagram("<Diagram><Id>m</Id><Node><Text>x</Text></Node></Diagram>"));
		// The whole message is compared, including its "Error parsing XML: " prefix.
		assertEquals("Error parsing XML: Tag Id inside tag Node is missing", e.getMessage());
	}
}
