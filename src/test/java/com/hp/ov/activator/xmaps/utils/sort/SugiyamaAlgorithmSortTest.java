/*
 * Tests SugiyamaAlgorithm.sort on small graphs by reading each node's level and coordinates after
 * sorting. With the vertical flag off, levels run down the y axis; with it on, they run along the
 * x axis. One test checks that a level is reordered to cut edge crossings, and one checks that a
 * graph in which every node has a parent is refused.
 */
package com.hp.ov.activator.xmaps.utils.sort;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XNode;

import org.junit.jupiter.api.Test;

class SugiyamaAlgorithmSortTest {

	/** Two roots feed n2, which feeds n3 (the first graph of the demo). */
	private static XDiagram mergeGraph() throws Exception {
		XDiagram d = new XDiagram("d");
		XNode n0 = d.createXNode("n0"), n1 = d.createXNode("n1"), n2 = d.createXNode("n2"), n3 = d.createXNode("n3");
		d.createXConnection("c0", n0, n2);
		d.createXConnection("c1", n1, n2);
		d.createXConnection("c2", n2, n3);
		return d;
	}

	/**
	 * Packs level, x and y into one array so a single assertArrayEquals checks a node's whole
	 * placement.
	 */
	private static int[] place(XDiagram d, String id) {
		XNode n = d.getXNode(id);
		return new int[] { n.getLevel(), n.getX(), n.getY() };
	}

	@Test
	void placesLevelsTopDownAndCentresChildrenUnderParents() throws Exception {
		XDiagram d = mergeGraph();
		SugiyamaAlgorithm.sort(d, false);
		// Roots sit 50 apart from a margin of 10: n0 is at x 10 and n1 at x 60.
		assertArrayEquals(new int[] { 0, 10, 10 }, place(d, "n0"));
		assertArrayEquals(new int[] { 0, 60, 10 }, place(d, "n1"));
		// n2 has both roots as parents, so its x is their midpoint: (10 + 60) / 2 = 35. Its y is
		// 10 + 1 * 50 = 60.
		assertArrayEquals(new int[] { 1, 35, 60 }, place(d, "n2"));
		// n3 has only n2 as parent, so it keeps x 35, and level 2 gives y 10 + 2 * 50 = 110.
		assertArrayEquals(new int[] { 2, 35, 110 }, place(d, "n3"));
	}

	@Test
	void verticalPutsLevelsOnTheXAxis() throws Exception {
		XDiagram d = mergeGraph();
		SugiyamaAlgorithm.sort(d, true);
		// The horizontal result of n2, level 1 at (35, 60), comes out with x and y swapped.
		assertArrayEquals(new int[] { 1, 60, 35 }, place(d, "n2"));
		assertArrayEquals(new int[] { 2, 110, 35 }, place(d, "n3"));
	}

	@Test
	void reordersALevelToCutCrossings() throws Exception {
		// a feeds x and z, b feeds x and y: in creation order (x, y, z) a-z crosses b-x and b-y; sorted, only a-x crosses b-y
		XDiagram d = new XDiagram("d");
		XNode a = d.createXNode("a"), b = d.createXNode("b"), x = d.createXNode("x"), y = d.createXNode("y"), z = d.createXNode("z");
		d.createXConnection("c0", a, x);
		d.createXConnection("c1", b, x);
		d.createXConnection("c2", b, y);
		d.createXConnection("c3", a, z);
		SugiyamaAlgorithm.sort(d, false);
		// The slots 10, 60 and 110 on level 1 show the order chosen for the level: z, then y, then
		// x.
		assertArrayEquals(new int[] { 1, 10, 60 }, place(d, "z"));
		assertArrayEquals(new int[] { 1, 60, 60 }, place(d, "y"));
		assertArrayEquals(new int[] { 1, 110, 60 }, place(d, "x"));
	}

	@Test
	void cycleWithoutRootIsRefused() throws Exception {
		XDiagram d = new XDiagram("d");
		XNode a = d.createXNode("a"), b = d.createXNode("b");
		d.createXConnection("c0", a, b);
		d.createXConnection("c1", b, a);
		// Both a and b have an incoming connection, so no node qualifies as a root and sort throws
		// instead of placing anything.
		XSortException e = assertThrows(XSortException.class, () -> SugiyamaAlgorithm.sort(d, false));
		assertEquals("Unable to sort XDiagram - no root nodes found", e.getMessage());
	}
}
