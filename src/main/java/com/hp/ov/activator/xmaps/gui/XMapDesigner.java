package com.hp.ov.activator.xmaps.gui;

import javax.swing.SwingUtilities;

/**
 * Starts the desktop editor: the main window, created and shown on the Swing thread.
 */
public class XMapDesigner {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
    }
}
