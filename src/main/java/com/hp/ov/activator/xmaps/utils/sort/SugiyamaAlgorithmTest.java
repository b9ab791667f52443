/*
 * Runs ten console checks of SugiyamaAlgorithm.sort on small XDiagram graphs. Each test builds
 * nodes and connections, calls sort with false, then prints the level, x and y that sort leaves on
 * each node. Tests 1 to 6 also build a reference diagram with hand-set expected values, and the
 * two-argument printCoordinates matches nodes by id and appends OK or FAIL. Tests 7 to 10 only
 * print, so their results must be judged by reading the output. Nothing fails the run: each test
 * prints its exceptions and returns, and the shared counter testn numbers the headers in call
 * order.
 */
package com.hp.ov.activator.xmaps.utils.sort;

import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XModelException;
import com.hp.ov.activator.xmaps.model.XNode;

public class SugiyamaAlgorithmTest {

  /**
   * Each test's header increments this, so the header numbers follow the order of calls in main,
   * not the method names.
   */
  private static int testn = 1;

  public static void main(String[] args) {
    // Each test catches its own exceptions, so a failure in one still lets the later tests run and
    // print.
    test1();
    test2();
    test3();
    test4();
    test5();
    test6();
    test7();
    test8();
    test9();
    test10();
  }

  private static void test1() {
    System.out.println("TEST " + testn++);
    XDiagram d = new XDiagram("xd0");
    try {
      XNode xn0 = d.createXNode("xn0");
      XNode xn1 = d.createXNode("xn1");
      XNode xn2 = d.createXNode("xn2");
      XNode xn3 = d.createXNode("xn3");

      // Two sources feed xn2, which feeds xn3. The expected layout puts both sources on level 0 at
      // x=0 and x=50, and centres xn2 and xn3 below them at x=25, which is (0+50)/2.
      d.createXConnection("xc0", xn0, xn2);
      d.createXConnection("xc1", xn1, xn2);
      d.createXConnection("xc2", xn2, xn3);

      // The checks below read back the level, x and y that this call writes into the nodes of d.
      SugiyamaAlgorithm.sort(d, false);

      // expected coordinates
      XDiagram ref = new XDiagram("xd0");

      // The reference nodes reuse the ids from d, because printCoordinates looks them up by id.
      // The expected y is 50 per level, so level 2 gives 100.
      xn0 = ref.createXNode("xn0");
      xn0.setX(0);
      xn0.setY(0);
      xn0.setLevel(0);

      xn1 = ref.createXNode("xn1");
      xn1.setX(50);
      xn1.setY(0);
      xn1.setLevel(0);

      xn2 = ref.createXNode("xn2");
      xn2.setX(25);
      xn2.setY(50);
      xn2.setLevel(1);

      xn3 = ref.createXNode("xn3");
      xn3.setX(25);
      xn3.setY(100);
      xn3.setLevel(2);

      // The reference nodes are never sorted; they only carry the expected values for comparison.
      printCoordinates(d, ref);

    }
    catch (XModelException e) {
      e.printStackTrace();
    }
    catch (XSortException e) {
      e.printStackTrace();
    }
  }

  private static void test2() {
    System.out.println("TEST " + testn++);
    XDiagram d = new XDiagram("xd0");

    try {
      XNode xn0 = d.createXNode("xn0");
      XNode xn1 = d.createXNode("xn1");
      XNode xn2 = d.createXNode("xn2");
      XNode xn3 = d.createXNode("xn3");

      d.createXConnection("xc0", xn0, xn2);
      d.createXConnection("xc1", xn1, xn2);
      d.createXConnection("xc2", xn2, xn3);
      // xc3 closes the cycle xn0→xn2→xn3→xn0. The expected result still gives each node its own
      // level, with only xn1 on level 0, and puts all four in one column at x=0.
      d.createXConnection("xc3", xn3, xn0);

      SugiyamaAlgorithm.sort(d, false);

      // expected coordinates
      XDiagram ref = new XDiagram("xd0");

      xn0 = ref.createXNode("xn0");
      xn0.setX(0);
      xn0.setY(100);
      xn0.setLevel(2);

      xn1 = ref.createXNode("xn1");
      xn1.setX(0);
      xn1.setY(0);
      xn1.setLevel(0);

      xn2 = ref.createXNode("xn2");
      xn2.setX(0);
      xn2.setY(50);
      xn2.setLevel(1);

      xn3 = ref.createXNode("xn3");
      xn3.setX(0);
      xn3.setY(150);
      xn3.setLevel(3);

      printCoordinates(d, ref);

    }
    catch (XModelException e) {
      e.printStackTrace();
    }
    catch (XSortException e) {
      e.printStackTrace();
    }

  }

  private static void test3() {
    System.out.println("TEST " + testn++);
    XDiagram d = new XDiagram("xd0");

    try {
      // With no connections the nodes are not linked, so each one is expected on level 0.
      d.createXNode("xn0");
      d.createXNode("xn1");
      d.createXNode("xn2");
      d.createXNode("xn3");

      SugiyamaAlgorithm.sort(d, false);

      // expected coordinates
      XDiagram ref = new XDiagram("xd0");

      // The expected x values step by 50 in creation order: 0, 50, 100, 150.
      XNode xn0 = ref.createXNode("xn0");
      xn0.setX(0);
      xn0.setY(0);
      xn0.setLevel(0);

      XNode xn1 = ref.createXNode("xn1");
      xn1.setX(50);
      xn1.setY(0);
      xn1.setLevel(0);

      XNode xn2 = ref.createXNode("xn2");
      xn2.setX(100);
      xn2.setY(0);
      xn2.setLevel(0);

      XNode xn3 = ref.createXNode("xn3");
      xn3.setX(150);
      xn3.setY(0);
      xn3.setLevel(0);

      printCoordinates(d, ref);

    }
    catch (XModelException e) {
      e.printStackTrace();
    }
    catch (XSortException e) {
      e.printStackTrace();
    }
  }

  private static void test4() {
    System.out.println("TEST " + testn++);
    XDiagram d = new XDiagram("xd0");

    try {
      XNode xn0 = d.createXNode("xn0");
      XNode xn1 = d.createXNode("xn1");
      XNode xn2 = d.createXNode("xn2");
      XNode xn3 = d.createXNode("xn3");

      // The chain xn0→xn1→xn2 sits beside the unconnected xn3. xn3 is expected on level 0 next to
      // xn0 at x=50, and the chain's lower nodes at x=25, midway between the two.
      d.createXConnection("xc0", xn0, xn1);
      d.createXConnection("xc1", xn1, xn2);

      SugiyamaAlgorithm.sort(d, false);

      // expected coordinates
      XDiagram ref = new XDiagram("xd0");

      xn0 = ref.createXNode("xn0");
      xn0.setX(0);
      xn0.setY(0);
      xn0.setLevel(0);

      xn1 = ref.createXNode("xn1");
      xn1.setX(25);
      xn1.setY(50);
      xn1.setLevel(1);

      xn2 = ref.createXNode("xn2");
      xn2.setX(25);
      xn2.setY(100);
      xn2.setLevel(2);

      xn3 = ref.createXNode("xn3");
      xn3.setX(50);
      xn3.setY(0);
      xn3.setLevel(0);

      printCoordinates(d, ref);

    }
    catch (XModelException e) {
      e.printStackTrace();
    }
    catch (XSortException e) {
      e.printStackTrace();
    }
  }

  private static void test5() {
    System.out.println("TEST " + testn++);
    XDiagram d = new XDiagram("xd0");

    try {
      XNode xn0 = d.createXNode("xn0");
      // This is the same graph as test 1, but with levels set before sorting. The expected values
      // match test 1 exactly, so preset levels that agree with the connections should give the
      // same layout.
      xn0.setLevel(0);
      XNode xn1 = d.createXNode("xn1");
      xn1.setLevel(0);
      XNode xn2 = d.createXNode("xn2");
      xn2.setLevel(1);
      XNode xn3 = d.createXNode("xn3");
      xn3.setLevel(2);

      d.createXConnection("xc0", xn0, xn2);
      d.createXConnection("xc1", xn1, xn2);
      d.createXConnection("xc2", xn2, xn3);

      SugiyamaAlgorithm.sort(d, false);

      // expected coordinates
      XDiagram ref = new XDiagram("xd0");

      xn0 = ref.createXNode("xn0");
      xn0.setX(0);
      xn0.setY(0);
      xn0.setLevel(0);

      xn1 = ref.createXNode("xn1");
      xn1.setX(50);
      xn1.setY(0);
      xn1.setLevel(0);

      xn2 = ref.createXNode("xn2");
      xn2.setX(25);
      xn2.setY(50);
      xn2.setLevel(1);

      xn3 = ref.createXNode("xn3");
      xn3.setX(25);
      xn3.setY(100);
      xn3.setLevel(2);

      printCoordinates(d, ref);

    }
    catch (XModelException e) {
      e.printStackTrace();
    }
    catch (XSortException e) {
      e.printStackTrace();
    }
  }

  private static void test6() {
    System.out.println("TEST " + testn++);
    XDiagram d = new XDiagram("xd0");

    try {
      XNode xn0 = d.createXNode("xn0");
      xn0.setLevel(0);
      XNode xn1 = d.createXNode("xn1");
      xn1.setLevel(0);
      XNode xn2 = d.createXNode("xn2");
      xn2.setLevel(1);
      XNode xn3 = d.createXNode("xn3");
      // xn3 is preset to level 3, which skips level 2. The expected result keeps level 3 and gives
      // y=150, so y follows the level number (3 × 50) rather than the count of levels in use.
      xn3.setLevel(3);

      d.createXConnection("xc0", xn0, xn2);
      d.createXConnection("xc1", xn1, xn2);
      d.createXConnection("xc2", xn2, xn3);

      SugiyamaAlgorithm.sort(d, false);

      // expected coordinates
      XDiagram ref = new XDiagram("xd0");

      xn0 = ref.createXNode("xn0");
      xn0.setX(0);
      xn0.setY(0);
      xn0.setLevel(0);

      xn1 = ref.createXNode("xn1");
      xn1.setX(50);
      xn1.setY(0);
      xn1.setLevel(0);

      xn2 = ref.createXNode("xn2");
      xn2.setX(25);
      xn2.setY(50);
      xn2.setLevel(1);

      xn3 = ref.createXNode("xn3");
      xn3.setX(25);
      xn3.setY(150);
      xn3.setLevel(3);

      printCoordinates(d, ref);

    }
    catch (XModelException e) {
      e.printStackTrace();
    }
    catch (XSortException e) {
      e.printStackTrace();
    }
  }

  private static void test7() {
    System.out.println("TEST " + testn++);
    XDiagram d = new XDiagram("xd0");

    try {
      XNode xn0 = d.createXNode("xn0");
      XNode xn1 = d.createXNode("xn1");
      XNode xn2 = d.createXNode("xn2");
      XNode xnA = d.createXNode("xnA");
      XNode xnB = d.createXNode("xnB");

      XNode xnC = d.createXNode("xnC");

      // Each connection joins a node to the target created in reverse position (first to last), so
      // drawn in creation order the three edges would all cross. Only the output is printed, to
      // see how the level-1 nodes end up ordered.
      d.createXConnection("xc0", xn0, xnC);
      d.createXConnection("xc1", xn1, xnB);
      d.createXConnection("xc2", xn2, xnA);

      SugiyamaAlgorithm.sort(d, false);

      printCoordinates(d);

    }
    catch (XModelException e) {
      e.printStackTrace();
    }
    catch (XSortException e) {
      e.printStackTrace();
    }
  }

  private static void test8() {
    System.out.println("TEST " + testn++);
    XDiagram d = new XDiagram("xd0");

    try {
      XNode xn0 = d.createXNode("xn0");
      XNode xn1 = d.createXNode("xn1");
      XNode xn2 = d.createXNode("xn2");
      XNode xnA = d.createXNode("xnA");
      XNode xnB = d.createXNode("xnB");
      XNode xnC = d.createXNode("xnC");
      XNode xna = d.createXNode("xna");
      XNode xnb = d.createXNode("xnb");
      XNode xnc = d.createXNode("xnc");

      // This extends test 7 with a third level, where xnA→xnb, xnB→xnc and xnC→xna again join
      // mismatched positions.
      d.createXConnection("xc0", xn0, xnC);
      d.createXConnection("xc1", xn1, xnB);
      d.createXConnection("xc2", xn2, xnA);
      d.createXConnection("xc3", xnA, xnb);
      d.createXConnection("xc4", xnB, xnc);
      d.createXConnection("xc5", xnC, xna);

      SugiyamaAlgorithm.sort(d, false);

      printCoordinates(d);

    }
    catch (XModelException e) {
      e.printStackTrace();
    }
    catch (XSortException e) {
      e.printStackTrace();
    }
  }

  private static void test9() {
    System.out.println("TEST " + testn++);
    XDiagram d = new XDiagram("xd0");

    try {
      XNode xn0 = d.createXNode("xn0");
      // All nine levels are preset in three rows of three. xnA has three incoming connections, xna
      // and xnc two each, and xn0 fans out to every level-1 node.
      xn0.setLevel(0);
      XNode xn1 = d.createXNode("xn1");
      xn1.setLevel(0);
      XNode xn2 = d.createXNode("xn2");
      xn2.setLevel(0);
      XNode xnA = d.createXNode("xnA");
      xnA.setLevel(1);
      XNode xnB = d.createXNode("xnB");
      xnB.setLevel(1);
      XNode xnC = d.createXNode("xnC");
      xnC.setLevel(1);

      XNode xna = d.createXNode("xna");
      xna.setLevel(2);
      XNode xnb = d.createXNode("xnb");
      xnb.setLevel(2);
      XNode xnc = d.createXNode("xnc");
      xnc.setLevel(2);

      d.createXConnection("xc0", xn0, xnA);
      d.createXConnection("xc1", xn0, xnB);
      d.createXConnection("xc2", xn0, xnC);
      d.createXConnection("xc3", xn1, xnA);
      d.createXConnection("xc4", xn2, xnA);
      d.createXConnection("xc5", xnA, xna);
      d.createXConnection("xc6", xnB, xna);
      d.createXConnection("xc7", xnB, xnc);
      d.createXConnection("xc8", xnC, xnb);
      d.createXConnection("xc9", xnC, xnc);

      SugiyamaAlgorithm.sort(d, false);

      printCoordinates(d);

    }
    catch (XModelException e) {
      e.printStackTrace();
    }
    catch (XSortException e) {
      e.printStackTrace();
    }
  }

  public static void test10() {
    System.out.println("TEST " + testn++);
    XDiagram d = new XDiagram("xd0");

    try {
      XNode n01 = d.createXNode("n01");
      XNode n02 = d.createXNode("n02");
      XNode n03 = d.createXNode("n03");
      XNode n04 = d.createXNode("n04");
      XNode n05 = d.createXNode("n05");
      XNode n06 = d.createXNode("n06");
      XNode n07 = d.createXNode("n07");
      XNode n08 = d.createXNode("n08");
      XNode n09 = d.createXNode("n09");
      XNode n10 = d.createXNode("n10");
      XNode n11 = d.createXNode("n11");
      XNode n12 = d.createXNode("n12");
      XNode n13 = d.createXNode("n13");
      XNode n14 = d.createXNode("n14");

      // The graph has 14 nodes and 24 connections. Some connections span more than one step, such
      // as n03→n10 next to the path n03→n09→n10. xc2 and xc3 both join n02→n06, so the input holds
      // a parallel pair.
      d.createXConnection("xc0", n01, n05);
      d.createXConnection("xc1", n02, n05);
      d.createXConnection("xc2", n02, n06);
      d.createXConnection("xc3", n02, n06);
      d.createXConnection("xc4", n02, n07);
      d.createXConnection("xc5", n03, n04);
      d.createXConnection("xc6", n03, n07);
      d.createXConnection("xc7", n03, n08);
      d.createXConnection("xc8", n03, n09);
      d.createXConnection("xc9", n03, n10);
      d.createXConnection("xc10", n04, n02);
      d.createXConnection("xc11", n04, n08);
      d.createXConnection("xc12", n04, n09);
      d.createXConnection("xc13", n04, n10);
      d.createXConnection("xc14", n05, n11);
      d.createXConnection("xc15", n06, n11);
      d.createXConnection("xc16", n06, n05);
      d.createXConnection("xc17", n07, n12);
      d.createXConnection("xc18", n08, n12);
      d.createXConnection("xc19", n09, n10);
      d.createXConnection("xc20", n09, n13);
      d.createXConnection("xc21", n10, n13);
      d.createXConnection("xc22", n10, n14);
      d.createXConnection("xc23", n14, n13);

      SugiyamaAlgorithm.sort(d, false);

      printCoordinates(d);

    }
    catch (XModelException e) {
      e.printStackTrace();
    }
    catch (XSortException e) {
      e.printStackTrace();
    }
  }

  private static void printCoordinates(XDiagram d) {
    // The null check covers a diagram that returns no node array; in that case nothing is printed.
    XNode[] nodes = d.getAllXNodes();
    if (nodes != null) {
      // Each node prints as one line, in the order getAllXNodes returns them.
      for (XNode n : nodes) {
        System.out
          .println("  [id=" + n.getId() + "; level=" + n.getLevel() + "; x=" + n.getX() + "; y=" + n.getY() + "]");
      }
    }
  }

  private static void printCoordinates(XDiagram real,
                                       XDiagram ref) {

    // The loop runs over the sorted diagram only, so a node that exists just in ref is never
    // reported.
    for (XNode n : real.getAllXNodes()) {

      // With a null ref, or an id that ref does not have, refNode is null: the line shows only the
      // actual values, with no expected column and no verdict.
      XNode refNode = ref == null ? null : ref.getXNode(n.getId());
      // OK requires level, x and y all to compare equal. A missing reference node counts as not
      // OK, but that case prints no verdict at all.
      boolean ok = refNode != null && (n.getX() == refNode.getX()) && (n.getY() == refNode.getY()) && (n.getLevel() == refNode.getLevel());

      String smsg = "  [id=" + n.getId() + "; level=" + n.getLevel() + "; x=" + n.getX() + "; y=" + n.getY() + "]";

      if (refNode != null) {
        // Padding to column 40, then to column 80, lines up the actual, expected and verdict
        // columns. A part already longer than that gets no padding, and the next part follows
        // straight on.
        while (smsg.length() < 40)
          smsg += " ";
        smsg += "[id=" + refNode.getId() + "; level=" + refNode.getLevel() + "; x=" + refNode.getX() + "; y=" + refNode.getY() + "]";

        while (smsg.length() < 80)
          smsg += " ";
        smsg += "[" + (ok ? "OK" : "FAIL") + "]";
      }

      System.out.println(smsg);
    }
  }
}
