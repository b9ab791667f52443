// Stand-in for the outside jworkshop library: look-and-feel helpers.
package com.hp.ov.activator.jworkshop.utility;

import javax.swing.JEditorPane;

public class LookAndFeelAPI {
    /** HTML in the pane follows the component's font and colours. */
    public static void htmlize(JEditorPane pane) {
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    }
}
