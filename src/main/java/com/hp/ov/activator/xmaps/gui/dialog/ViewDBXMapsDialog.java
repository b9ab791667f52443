/*
 * A Swing dialog that lists the XMaps deployed in the database and lets the user refresh the list,
 * undeploy the selected entries, or download one entry to an XML file. The constructor fills
 * xmapVec before generateDialog wraps it in the table model, so the fetch has to come first.
 * getDeployedXMaps refills that same Vector, and refreshTable then installs a new model over it.
 * Undeploy and download read the selected row indexes and look them up directly in xmapVec,
 * because the table has no sorter and shows rows in the vector's order. Failures from XMapDeployer
 * are shown through showDeployError message boxes.
 */
package com.hp.ov.activator.xmaps.gui.dialog;

import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.XMDContext;
import com.hp.ov.activator.xmaps.XMapDeployer;
import com.hp.ov.activator.xmaps.db.Diagram;
import com.hp.ov.activator.xmaps.gui.DiagramTableModel;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Manage deployed XMaps in database.
 */
public class ViewDBXMapsDialog extends JDialog
{

    private static final long serialVersionUID = 1L;

    /**
     * Dialog width in pixels, also used to centre the dialog over its owner.
     */
    private static final int sizeX = 500;

    private static final int sizeY = 250;

    /**
     * Used both as the window title and as the title of the undeploy confirmation boxes.
     */
    private static final String title = MsgHandler.getString("137", "View DB XMaps");

    private static final String listTitle = MsgHandler.getString("204", "Deployed XMaps");

    private JButton btUndeploy;

    private JButton btDownload;

    private JButton btRefresh;

    private JButton btCancel;

    private Frame owner;

    /**
     * Backing rows of the table; table row i is xmapVec.get(i), since no sorter reorders the view.
     */
    private Vector<Diagram> xmapVec;

    private DiagramTableModel xmapModel;

    private JTable table;

    /**
     * owner must be non-null, because the dialog's position is computed from it.
     */
    public ViewDBXMapsDialog(Frame owner, boolean modal)
    {
        super(owner, modal);
        this.owner = owner;
        // Must run before generateDialog, which builds the model from xmapVec; if the fetch fails,
        // the table starts empty.
        getDeployedXMaps();
        // Centres the dialog on the owner, e.g. owner at x=100 with width 900 gives 100 +
        // (900-500)/2 = 300; an owner narrower than 500 gives a negative offset.
        setLocation(owner.getLocation().x + (owner.getWidth() - sizeX) / 2,
            owner.getLocation().y + (owner.getHeight() - sizeY) / 2);
        setSize(sizeX, sizeY);

        setResizable(true);

        // Escape only hides the dialog, matching HIDE_ON_CLOSE, while the Close button disposes
        // it.
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        ActionListener act = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        };
        this.getRootPane().registerKeyboardAction(act, key, JComponent.WHEN_IN_FOCUSED_WINDOW);

        generateDialog();

    }

    private void generateDialog()
    {
        setTitle(title);
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        Container content = this.getContentPane();
        content.setLayout(new BorderLayout());

        xmapModel = new DiagramTableModel(xmapVec);
        table = new JTable(xmapModel);
        JScrollPane scrollPane = new JScrollPane(table);
        // Widths 125+125+235 = 485 fit the 500-pixel dialog; this requires the model to have at
        // least three columns.
        table.getColumnModel().getColumn(0).setPreferredWidth(125);
        table.getColumnModel().getColumn(1).setPreferredWidth(125);
        table.getColumnModel().getColumn(2).setPreferredWidth(235);

        JPanel listPanel = new JPanel();
        listPanel.setBorder(new TitledBorder(new LineBorder(Color.gray, 1), listTitle));
        // A 1x1 grid makes the scroll pane fill the whole titled panel; GridLayout does not use
        // the constraint passed to add.
        listPanel.setLayout(new GridLayout(1, 1));
        listPanel.add(scrollPane, BorderLayout.CENTER);
        content.add(listPanel, BorderLayout.CENTER);

        JPanel panel = new JPanel();
        btRefresh = new JButton(MsgHandler.getString("205", "Refresh"));
        btUndeploy = new JButton(MsgHandler.getString("206", "Undeploy"));
        btDownload = new JButton(MsgHandler.getString("207", "Download"));
        btCancel = new JButton(MsgHandler.getString("125", "Close"));

        panel.add(btRefresh);
        panel.add(btUndeploy);
        panel.add(btDownload);
        panel.add(btCancel);
        content.add(panel, BorderLayout.SOUTH);

        btRefresh.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refreshTable();
            }
        });

        btUndeploy.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Zero selected rows only shows an information box and undeploys nothing.
                int selectCount = table.getSelectedRowCount();
                if (selectCount < 1)
                {
                    JOptionPane.showMessageDialog(owner, MsgHandler.getString("208",
                        "No xmaps is selected for deletion."), MsgHandler.getString("151", "Information"),
                        JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // With several rows, the count fills {0}, e.g. 3 selected rows gives "Do you
                // really want to undeploy 3 xMap?".
                int action = 0;
                if (selectCount > 1)
                {
                    String message = MessageFormat.format(MsgHandler.getString("209",
                        "Do you really want to undeploy {0} xMap?"), selectCount);

                    action = JOptionPane.showConfirmDialog(owner, message, title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                }
                else
                {
                    action = JOptionPane.showConfirmDialog(owner, MsgHandler.getString("210",
                        "Do you really want to undeploy this xMap?"), title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                }
                // No and closing the box (CLOSED_OPTION) both cancel the undeploy.
                if (action != JOptionPane.YES_OPTION)
                {
                    return;
                }
                undeploy();
            }
        });

        btDownload.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int selectCount = table.getSelectedRowCount();
                if (selectCount < 1)
                {
                    JOptionPane.showMessageDialog(owner, MsgHandler.getString("211",
                        "No xmaps is selected to download."), MsgHandler.getString("151", "Information"),
                        JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // Only a single selected row is passed on to download, even though download loops
                // over all the selected rows.
                if (selectCount > 1)
                {
                    JOptionPane.showMessageDialog(owner, MsgHandler.getString("212",
                        "Select only one xmap every time"), MsgHandler.getString("151", "Information"),
                        JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                download();
            }
        });

        btCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Unlike Escape and the window close button, Close disposes the dialog.
                ViewDBXMapsDialog.this.dispose();
            }
        });

    }

    /*
     * The method is used to download one xmap from database
     */
    private void download()
    {

        String dftDir = System.getProperty("ACTIVATOR_ETC") + File.separator + "xmaps";
        File dirFile = new File(dftDir);

        /*
         * create a requester
         */
        JFileChooser requester = new JFileChooser();

        String downloadTitle = MsgHandler.getString("213", "Download XMap");

        /*
         * set requester to the default dir
         */
        File dir=null;
        // The context's default directory wins unless it is null or empty; otherwise the
        // ACTIVATOR_ETC xmaps directory is used.
        if(XMDContext.getInst().getDefaultFileOpenDirectory()==null || "".equals(XMDContext.getInst().getDefaultFileOpenDirectory()))
        {
        	dir=new File(dftDir);
        } 
        else
        {
        	dir=new File(XMDContext.getInst().getDefaultFileOpenDirectory());
        }
        requester.setCurrentDirectory(dir);

        requester.setFileFilter(new javax.swing.filechooser.FileFilter()
        {
            // Directories stay visible so the user can navigate; files match on a case-insensitive
            // ".xml" ending.
            public boolean accept(File f)
            {
                if (f.isDirectory())
                    return true;
                String lowerName = f.getName().toLowerCase();
                if (lowerName.endsWith(".xml"))
                    return true;
                return false;
            }

            public String getDescription()
            {
                return "XML Files";
            }
        });

        int[] rows = table.getSelectedRows();
        File targetFile = null;
        String diagramName = "";
        String solutionName = "";

        String fname = "";
        int response = JOptionPane.OK_OPTION;

        for (int i = 0; i < rows.length; i++)
        {

            try
            {

                // The row index maps straight into xmapVec, because the table shows the vector in
                // order.
                diagramName = xmapVec.get(rows[i]).getName();
                solutionName = xmapVec.get(rows[i]).getSolution();
                fname = diagramName + ".xml";
                // A relative name such as "Map1.xml" is pre-filled, and the chooser resolves it
                // against its current directory.
                requester.setSelectedFile(new File(fname));

                boolean done = false;
                // Each pass ends by setting done, breaking or returning, so the body runs once for
                // each diagram.
                while (!done)
                {

                    // APPROVE_OPTION and OK_OPTION are both 0, so this test means the user
                    // approved; Cancel gives 1.
                    response = requester.showDialog(null, downloadTitle);
                    if (response == JOptionPane.OK_OPTION)
                    {
                        fname = requester.getSelectedFile().getAbsolutePath();
                        // Appends the extension when it is missing, e.g. "/tmp/map" becomes
                        // "/tmp/map.xml", while "MAP.XML" is kept as it is.
                        if (!fname.toLowerCase().endsWith(".xml"))
                        {
                            fname = fname + ".xml";
                        }

                        targetFile = new File(fname);
                        // Yes returns YES_OPTION (0), the same value as OK_OPTION, so the old file
                        // is removed (the download refuses an existing file) and the download goes
                        // ahead. No or closing skips this diagram. A new file keeps the Approve value.
                        if (targetFile.exists())
                            response = JOptionPane.showConfirmDialog(null, MessageFormat.format("File {0} already exists. Overwrite?",
                                targetFile), MsgHandler.getString("155",
                                "File already exists!"), JOptionPane.YES_NO_OPTION);
                        if (response != JOptionPane.OK_OPTION)
                            break;// to next diagram
                        targetFile.delete();

                        try
                        {

                            // Writes the diagram stored under this name and solution to fname.
                            XMapDeployer.download(diagramName, solutionName, fname);
                            JOptionPane
                                .showConfirmDialog(
                                    owner,
                                    MessageFormat.format(MsgHandler.getString("214",
                                        "XMap: {0} download successfully."), diagramName),
                                    MsgHandler.getString("215", "Download Successfully."),
                                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

                        }
                        catch (XException exp)
                        {
                            // A download failure ends the whole method, so any remaining selected
                            // rows are not processed.
                            String errMsg = MessageFormat.format(MsgHandler.getString("216",
                                "Error occurred: {0} when downloading xmaps: {1}"), exp.getMessage(),
                                diagramName);
                            showDeployError(errMsg);
                            return;
                        }
                        done = true; // to next diagram
                    }
                    else
                    {
                        break;// to next diagram
                    }
                }
            }
            catch (Exception exp)
            {
                // Catches every other exception from the loop body and also stops processing the
                // remaining rows.
                String errMsg = MessageFormat.format(MsgHandler.getString("217",
                    "Error occurred: {0} when undeploying xmap: {1}"), exp.getMessage(), diagramName);
                showDeployError(errMsg);
                return;
            }

        }

    }

    private void undeploy()
    {
        // Each row that is removed gets its own success box; the first failure returns before
        // refreshTable, so rows already removed stay listed until the next refresh.
        int[] rows = table.getSelectedRows();
        String diagramName = "";

        for (int i = 0; i < rows.length; i++)
        {
            try
            {
                diagramName = xmapVec.get(rows[i]).getName();
                XMapDeployer.deleteXMap(diagramName, xmapVec.get(rows[i]).getSolution(), false);
                JOptionPane.showConfirmDialog(
                    owner,
                    MessageFormat
                        .format(
                            MsgHandler.getString("218", "XMap: {0} undeployed successfully."),
                            diagramName), MsgHandler.getString("219", "Undeployment Success."),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception exp)
            {
                String errMsg = MessageFormat.format(MsgHandler.getString("220",
                    "Error occurred: {0} when undeploying xmaps: {1}"), exp.getMessage(), diagramName);
                showDeployError(errMsg);
                return;
            }

        }

        // Reached only when every selected row was undeployed without error.
        refreshTable();

    }

    /**
     * setModel rebuilds the columns from the new model, so the widths set in generateDialog are
     * set again here.
     */
    private void refreshTable()
    {
        getDeployedXMaps();
        // The new model wraps the same refilled vector; the table shows the new contents only
        // after setModel.
        xmapModel = new DiagramTableModel(xmapVec);
        table.setModel(xmapModel);
        table.getColumnModel().getColumn(0).setPreferredWidth(125);
        table.getColumnModel().getColumn(1).setPreferredWidth(125);
        table.getColumnModel().getColumn(2).setPreferredWidth(235);

    }

    /**
     * Clears and refills the same Vector object instead of replacing it. If the fetch fails or
     * returns null, xmapVec stays empty; only a failure shows an error.
     */
    private void getDeployedXMaps()
    {
        if (xmapVec == null)
        {
            xmapVec = new Vector<Diagram>();
        }
        else
        {
            xmapVec.clear();
        }

        Vector<Diagram> fileVec = null;
        try
        {
            // Any exception here leaves xmapVec cleared and shows an error.
            fileVec = XMapDeployer.listXMaps();
        }
        catch (Exception exp)
        {
            showDeployError(MessageFormat.format(MsgHandler.getString("221",
                "Failed to fetch xmap list from database: {0}"), exp.getMessage()));
            return;
        }

        if (fileVec == null)
            return;

		// Copies the elements into the existing vector so that xmapVec keeps its identity.
		for (int i = 0; i < fileVec.size(); i++)
        {

			xmapVec.add(fileVec.get(i));
        }
    }

    /**
     * Error boxes are positioned relative to the owner frame, not this dialog.
     */
    private void showDeployError(String msg)
    {
        JOptionPane.showMessageDialog(owner, msg, MsgHandler.getString("11", "Error"),
            JOptionPane.ERROR_MESSAGE);
    }

}
