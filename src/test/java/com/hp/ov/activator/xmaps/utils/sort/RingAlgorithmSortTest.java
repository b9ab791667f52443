package com.hp.ov.activator.xmaps.utils.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XNode;

import org.junit.jupiter.api.Test;

class RingAlgorithmSortTest {

	@Test
	void placesLoneRootInTheCentreAndItsChildrenOnARing() throws Exception {
		XDiagram d = new XDiagram("d");
		XNode hub = d.createXNode("hub");
		for (String id : new String[] { "e", "n", "s", "w" }) {
			d.createXConnection("c" + id, hub, d.createXNode(id));
		}
		RingAlgorithm.sort(d);
		StringBuilder placed = new StringBuilder();
		for (XNode n : d.getAllXNodes()) {
			placed.append(n.getId()).append(' ').append(n.getLevel()).append(' ').append(n.getX()).append(',').append(n.getY()).append("; ");
		}
		// Ring of radius 50 around the hub, shifted by the margin: the sorted level puts w, s, n and e
		// at 90, 180, 270 and 360 degrees.
		assertEquals("e 1 210,110; hub 0 110,110; n 1 110,10; s 1 10,110; w 1 110,210; ", placed.toString());
	}
}
