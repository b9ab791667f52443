/*
 * Exercises the editor's database menu actions inside one shared MainFrame and checks what they
 * store, write or show. Each action runs through run on the Swing thread while a watcher thread
 * posts every newly shown dialog to an answer callback. The callback presses buttons, fills file
 * choosers, and records login fields and messages in per-test lists. Tests then compare those
 * lists, the database and files with expected values, and afterwards the one test diagram stored
 * under NAME and SOLUTION is deleted.
 */
package com.hp.ov.activator.xmaps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.ov.activator.util.DBAccessFileReader;
import com.hp.ov.activator.xmaps.db.Diagram;
import com.hp.ov.activator.xmaps.gui.Editor;
import com.hp.ov.activator.xmaps.gui.MainFrame;
import com.hp.ov.activator.xmaps.gui.MainFrameRightPanel;
import com.hp.ov.activator.xmaps.gui.dialog.DBLoginWindow;
import com.hp.ov.activator.xmaps.gui.dialog.ViewDBXMapsDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor's Deployment, View DB XMaps, default open directory and About jobs, run through
 * MainFrame's own panel and dialogs (a display is needed) against the local PostgreSQL. While a
 * menu action runs, a background thread hands every dialog that shows to the Swing thread to be
 * answered.
 */
@Timeout(60)
class EditorDatabaseJobsTest {

	private static final String NAME = "junit-editor", SOLUTION = "junit";
	/**
	 * Shared by every test in the class, so state a test leaves in the panel carries over to the
	 * next.
	 */
	private static MainFrame frame;
	private static DBAccessFileReader cfg;

	@TempDir
	Path dir;
	/**
	 * JUnit creates a new instance per test by default, so both lists start empty in each test.
	 */
	private final List<String> messages = new ArrayList<String>(), logins = new ArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		cfg = DBAccessFileReader.getDBAccessCredentials(System.getProperty("ACTIVATOR_ETC") + "/config/dbAccess.cfg");
		frame = Editor.frame();
	}

	@AfterEach
	void removeTestDiagram() throws Exception {
		try (Connection con = connect()) {
			Diagram d = Diagram.findByNameSolution(con, NAME, SOLUTION);
			if (d != null)
				d.delete(con);
		}
	}

	private static Connection connect() throws Exception {
		// Credentials are set again on each call because some tests clear them first.
		XMapDeployer.setUsernamePassword(cfg.getDbUsername(), cfg.getDbPassword());
		return XMapDeployer.getDBConnection();
	}

	/** The example diagram saved under the test's name and solution. */
	private String saved() throws Exception {
		// The file is read relative to the working directory; the replacements expect the
		// example's name and solution as element text >Network< and >demo<.
		String xml = new String(Files.readAllBytes(Paths.get("examples/network.xml")), "UTF-8");
		Path file = dir.resolve(NAME + ".xml");
		Files.write(file, xml.replace(">Network<", ">" + NAME + "<").replace(">demo<", ">" + SOLUTION + "<").getBytes("UTF-8"));
		return file.toString();
	}

	/** Runs action on the Swing thread; each dialog showing meanwhile goes once to answer. */
	private void run(Runnable action, Consumer<Window> answer) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Set<Window> answered = ConcurrentHashMap.newKeySet();
		// Polls every 100 ms. Each showing dialog not yet in answered is posted once to the Swing
		// thread. Windows that are hidden or are not dialogs leave the set, so a dialog shown
		// again is answered again.
		Thread watcher = new Thread(() -> {
			while (!done.get()) {
				for (Window w : Window.getWindows())
					if (!(w instanceof Dialog) || !w.isShowing())
						answered.remove(w);
					else if (answered.add(w))
						SwingUtilities.invokeLater(() -> {
							try {
								// Modal dialogs opened by the action run their own event loop on
								// the Swing thread, which lets these posted answers run while
								// invokeAndWait is still blocked.
								answer.accept(w);
							} catch (Throwable e) {
								// Only the first failure is kept; disposing the dialog lets the
								// modal call return so the action can end.
								failure.compareAndSet(null, e);
								w.dispose();
							}
						});
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, the thread never holds the JVM open, and done, set in finally, stops the
		// loop even when the action throws.
		watcher.setDaemon(true);
		watcher.start();
		try {
			SwingUtilities.invokeAndWait(action);
		} finally {
			done.set(true);
		}
		// Failures from answers surface here as an AssertionError once the action has returned.
		if (failure.get() != null)
			throw new AssertionError(failure.get());
	}

	/** OK on the login (noting its prefilled fields), Yes / OK on message boxes (noting them), file for a chooser. */
	private void answer(Window w, File file) {
		JOptionPane pane = find(w, JOptionPane.class);
		// The login check comes before the JOptionPane check. Any other window without a pane is
		// taken as a file chooser; if it has none, the null chooser throws and becomes the
		// recorded failure.
		if (w instanceof DBLoginWindow) {
			DBLoginWindow login = (DBLoginWindow) w;
			logins.add(login.getUsername() + "/" + login.getPassword() + "@" + login.getDbHost() + ":" + login.getDbPort() + "/" + login.getDbName());
			// Pressing the root pane's default button confirms the prefilled values.
			login.getRootPane().getDefaultButton().doClick();
		} else if (pane != null) {
			messages.add(String.valueOf(pane.getMessage()));
			// YES_OPTION and OK_OPTION are both 0, so this answers confirmations and plain
			// messages alike and closes the option pane's dialog.
			pane.setValue(JOptionPane.YES_OPTION);
		} else {
			JFileChooser chooser = find(w, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		}
	}

	/**
	 * Searches depth-first in component order; returns null when nothing matches.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			T found = type.isInstance(child) ? type.cast(child) : child instanceof Container ? find((Container) child, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Clicks every matching button at any depth, not only the first.
	 */
	private static void click(Container c, String text) {
		for (Component child : c.getComponents())
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				((JButton) child).doClick();
			else if (child instanceof Container)
				click((Container) child, text);
	}

	/**
	 * Returns the row index of the test diagram by its name and solution columns, or -1 when it is
	 * absent.
	 */
	private static int rowOf(JTable table) {
		for (int row = 0; row < table.getRowCount(); row++)
			if (NAME.equals(table.getValueAt(row, 0)) && SOLUTION.equals(table.getValueAt(row, 1)))
				return row;
		return -1;
	}

	@Test
	void deployStoresTheSavedFileOfTheCurrentTab() throws Exception {
		String file = saved();
		// Clearing the credentials makes the deploy ask for a login, whose prefilled fields are
		// recorded and compared with dbAccess.cfg.
		XMapDeployer.setUsernamePassword(null, null);
		SwingUtilities.invokeAndWait(() -> frame.getDesignPanel().openXMapTree(file, NAME));
		run(() -> frame.getDesignPanel().systemDefaultDeployXMap(null), w -> answer(w, null));
		SwingUtilities.invokeAndWait(() -> frame.getDesignPanel().closeWebServiceTree(null));

		assertEquals(List.of(cfg.getDbUsername() + "/" + cfg.getDbPassword() + "@localhost:5432/xmaps"), logins);
		assertEquals(List.of("Deployment completed. "), messages);
		try (Connection con = connect()) {
			// The stored definition must equal the saved file's UTF-8 text exactly.
			assertEquals(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"), Diagram.findByNameSolution(con, NAME, SOLUTION).getDefinition());
		}
	}

	/** With no credentials no connection is made; deploy and undeploy report that instead of failing on a null connection. */
	@Test
	void deployAndUndeployWithoutCredentialsReportNoConnection() throws Exception {
		String file = saved();
		XMapDeployer.setUsernamePassword(null, null);
		assertTrue(assertThrows(DeploymentException.class, () -> XMapDeployer.deployXMap(file, false)).getMessage().contains("Could not connect to database"));
		assertEquals("Could not connect to database", assertThrows(SQLException.class, () -> XMapDeployer.deleteXMap(NAME, SOLUTION, false)).getMessage());
	}

	@Test
	void viewDbXMapsListsDownloadsAndUndeploys() throws Exception {
		String file = saved();
		// Opening and closing a connection only hands the credentials to XMapDeployer before
		// deployXMap runs.
		connect().close();
		XMapDeployer.deployXMap(file, false);
		// An existing target forces the overwrite question, which answer confirms.
		File target = Files.write(dir.resolve("downloaded.xml"), "old".getBytes()).toFile();
		List<String> listed = new ArrayList<String>();
		run(() -> frame.getDesignPanel().systemViewDBXMaps(null), w -> {
			if (w instanceof ViewDBXMapsDialog) {
				JTable table = find(w, JTable.class);
				click(w, "Refresh");
				// The row is looked up after Refresh and selected again before each button.
				int row = rowOf(table);
				listed.add(table.getValueAt(row, 0) + "|" + table.getValueAt(row, 1) + "|" + table.getValueAt(row, 2));
				table.setRowSelectionInterval(row, row);
				click(w, "Download");
				table.setRowSelectionInterval(row, row);
				click(w, "Undeploy");
				// A value of -1 here shows the row left the table once undeployed.
				listed.add("after undeploy: " + rowOf(table));
				click(w, "Close");
			} else
				answer(w, target);
		});

		assertEquals(List.of(NAME + "|" + SOLUTION + "|Two routers and their link", "after undeploy: -1"), listed);
		assertEquals(List.of("File " + target + " already exists. Overwrite?", "XMap: " + NAME + " download successfully.",
				"Do you really want to undeploy this xMap?", "XMap: " + NAME + " undeployed successfully."), messages);
		// The old content is replaced by exactly the saved definition.
		assertEquals(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"), new String(Files.readAllBytes(target.toPath()), "UTF-8"));
		try (Connection con = connect()) {
			assertNull(Diagram.findByNameSolution(con, NAME, SOLUTION));
		}
	}

	/** The setting is written into ACTIVATOR_ETC/config, so ACTIVATOR_ETC is a copy here, named relatively as in the README. */
	@Test
	void defaultOpenDirectorySurvivesARestart() throws Exception {
		String etc = System.getProperty("ACTIVATOR_ETC");
		Path config = Files.createDirectories(dir.resolve("etc/config"));
		Files.copy(Paths.get(etc, "config", "xmap-config.xsd"), config.resolve("xmap-config.xsd"));
		// relativize gives the path from the working directory to the copied etc directory.
		System.setProperty("ACTIVATOR_ETC", Paths.get("").toAbsolutePath().relativize(dir.resolve("etc")).toString());
		try {
			run(() -> frame.getDesignPanel().systemDefaultFileOpenDirectory(null), w -> answer(w, dir.toFile()));
			assertTrue(new String(Files.readAllBytes(config.resolve("xmap-config.xml")), "UTF-8").contains(">" + dir + "<"));

			// After the reset, loadConfiguration must read the saved directory back from
			// xmap-config.xml.
			restartContext();
			XMDContext.getInst().loadConfiguration();
			List<File> openIn = new ArrayList<File>();
			run(() -> frame.getDesignPanel().systemOpen(null), w -> {
				JFileChooser chooser = find(w, JFileChooser.class);
				// Only the chooser's starting directory is recorded; cancelling leaves the open
				// action without a file.
				openIn.add(chooser.getCurrentDirectory());
				chooser.cancelSelection();
			});
			assertEquals(List.of(dir.toFile()), openIn);
		} finally {
			// Restoring the property and resetting again lets later tests load the original
			// configuration.
			System.setProperty("ACTIVATOR_ETC", etc);
			restartContext();
		}
	}

	/** Drops the XMDContext singleton and the panel's last opened path, as a new start of the program would. */
	private static void restartContext() throws Exception {
		Field instance = XMDContext.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The first argument is null because the field is static.
		instance.set(null, null);
		Field lastPath = MainFrameRightPanel.class.getDeclaredField("strLastPath");
		lastPath.setAccessible(true);
		lastPath.set(frame.getDesignPanel(), null);
	}

	@Test
	void aboutShowsTheSplashImage() throws Exception {
		List<Object> shown = new ArrayList<Object>();
		run(() -> frame.getDesignPanel().systemAbout(null), w -> {
			shown.add(((JDialog) w).getTitle().startsWith("About"));
			// A positive icon width shows the image was loaded; the dialog is then disposed
			// directly rather than answered.
			shown.add(((ImageIcon) find(w, JOptionPane.class).getMessage()).getIconWidth() > 0);
			w.dispose();
		});
		assertEquals(List.of(true, true), shown);
	}
}
