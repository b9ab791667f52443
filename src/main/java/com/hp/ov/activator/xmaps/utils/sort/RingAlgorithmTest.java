/*
 * Builds two small diagrams by hand, runs each through RingAlgorithm.sort with the default gap,
 * and prints every node's id, level and x,y for inspection. The first links one node to four
 * others; the second is four separate pairs. Model and sort exceptions are printed and swallowed
 * inside each test, so test2 still runs after a failure in test1.
 */
package com.hp.ov.activator.xmaps.utils.sort;

import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XModelException;
import com.hp.ov.activator.xmaps.model.XNode;

/**
 * Ring algorithm test.
 */
public class RingAlgorithmTest {

	/**
	 * Post-incremented as each test prints its heading, so output reads TEST 1 then TEST 2.
	 */
	private static int testn = 1;

	public static void main(String[] args) {
		test1();
		test2();
	}

   private static void test1() {
      System.out.println( "TEST " + testn++ ); //$NON-NLS-1$
      XDiagram xd = new XDiagram("xd0"); //$NON-NLS-1$
      try {
         XNode xn0 = xd.createXNode("xn0"); //$NON-NLS-1$
         XNode xn1 = xd.createXNode("xn1"); //$NON-NLS-1$
         XNode xn2 = xd.createXNode("xn2"); //$NON-NLS-1$
         XNode xn3 = xd.createXNode("xn3"); //$NON-NLS-1$
         XNode xn4 = xd.createXNode("xn4"); //$NON-NLS-1$
         // xn0 is the origin of every connection and a destination of none; if it is the sole
         // root, its one-node layer gets radius 0 and lands at 10 + 50 = (60,60).
         xd.createXConnection("xc0", xn0, xn1); //$NON-NLS-1$
         xd.createXConnection("xc1", xn0, xn2); //$NON-NLS-1$
         xd.createXConnection("xc2", xn0, xn3); //$NON-NLS-1$
         xd.createXConnection("xc3", xn0, xn4); //$NON-NLS-1$
         RingAlgorithm.sort(xd);
         printCoordinates(xd);
      } catch (XModelException xme) {
         xme.printStackTrace();
      } catch (XSortException xse) {
         xse.printStackTrace();
      }
   }

   private static void test2() {
      System.out.println( "TEST " + testn++ ); //$NON-NLS-1$
      XDiagram xd = new XDiagram("xd0"); //$NON-NLS-1$
      try {
         XNode xn0 = xd.createXNode("xn0"); //$NON-NLS-1$
         XNode xn1 = xd.createXNode("xn1"); //$NON-NLS-1$
         XNode xn2 = xd.createXNode("xn2"); //$NON-NLS-1$
         XNode xn3 = xd.createXNode("xn3"); //$NON-NLS-1$
         XNode xnA = xd.createXNode("xnA"); //$NON-NLS-1$
         XNode xnB = xd.createXNode("xnB"); //$NON-NLS-1$
         XNode xnC = xd.createXNode("xnC"); //$NON-NLS-1$
         XNode xnD = xd.createXNode("xnD"); //$NON-NLS-1$
         // xn0..xn3 are never destinations, so layer 0 holds four nodes and keeps radius 50, with
         // layer 1 at 100; the outer node at 180 degrees ends at x = 10.
         xd.createXConnection("xc0", xn0, xnA); //$NON-NLS-1$
         xd.createXConnection("xc1", xn1, xnB); //$NON-NLS-1$
         xd.createXConnection("xc2", xn2, xnC); //$NON-NLS-1$
         xd.createXConnection("xc3", xn3, xnD); //$NON-NLS-1$
         RingAlgorithm.sort(xd);
         printCoordinates(xd);
      } catch (XModelException xme) {
         xme.printStackTrace();
      } catch (XSortException xse) {
         xse.printStackTrace();
      }
   }

   private static void printCoordinates(XDiagram xd) {
      XNode[] nodes = xd.getAllXNodes();
      if (nodes != null) {
         for (XNode node : nodes) {
            System.out.println("  [id="+node.getId()+"; level="+node.getLevel()+"; x="+node.getX()+"; y="+node.getY()+"]");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
         }
      }
   }

}
