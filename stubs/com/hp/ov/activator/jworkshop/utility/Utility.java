// Stand-in for the outside jworkshop library: small Swing and string helpers.
package com.hp.ov.activator.jworkshop.utility;

import java.net.URL;
import java.util.Enumeration;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class Utility {
    /** Loads an image from the classpath; null (with a message) when it is missing. */
    public static ImageIcon createImageIcon(String path, String description) {
        URL url = Utility.class.getClassLoader().getResource(path);
        if (url == null) {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
        return new ImageIcon(url, description);
    }

    public static boolean isStringEmpty(String s, boolean trim) {
        return s == null || (trim ? s.trim() : s).isEmpty();
    }

    public static boolean isStringEqual(String a, String b) {
        return Objects.equals(a, b);
    }

    /** Escapes the text for HTML and turns line breaks into <br>. */
    public static String TextToHtml(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r\n", "\n").replace("\n", "<br>");
    }

    /** Expands or collapses node, and with recursive all nodes below it. */
    public static void expandAll(JTree tree, DefaultMutableTreeNode node, boolean expand, boolean recursive) {
        if (recursive) {
            for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
                expandAll(tree, (DefaultMutableTreeNode) e.nextElement(), expand, true);
            }
        }
        TreePath path = new TreePath(node.getPath());
        if (expand) tree.expandPath(path);
        else tree.collapsePath(path);
    }
}
