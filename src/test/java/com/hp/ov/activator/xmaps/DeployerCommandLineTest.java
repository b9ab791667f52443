/*
 * Drives the two command-line programs in child JVMs and checks the results directly in the
 * database. Each test writes small diagram files into a fresh temporary directory with map. It
 * then runs commands through run, which records the exit status in a static field, and reads rows
 * back with find and operations over a connection from connect. After each test, every diagram
 * whose name starts with junit- is deleted, so test diagrams must use that prefix.
 */
package com.hp.ov.activator.xmaps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.ov.activator.util.DBAccessFileReader;
import com.hp.ov.activator.xmaps.db.Diagram;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs XMapDesignerCMD and DiagramDeployer as their users do (a JVM per command, -DJBOSS_HOME and
 * -DACTIVATOR_ETC as given to the tests) against the local PostgreSQL, and checks the tables.
 */
class DeployerCommandLineTest {

	/**
	 * Simple class names that run appends to the package name.
	 */
	private static final String CMD = "XMapDesignerCMD", DEPLOYER = "DiagramDeployer";

	@TempDir
	Path dir;
	/** Exit status of the last run. */
	private static int status;

	/**
	 * Diagram.delete also removes the operation types, so no test rows remain; diagrams without
	 * the prefix are left alone.
	 */
	@AfterEach
	void removeTestDiagrams() throws Exception {
		try (Connection con = connect()) {
			for (Diagram d : Diagram.findAll(con))
				if (d.getName().startsWith("junit-"))
					d.delete(con);
		}
	}

	private static Connection connect() throws Exception {
		// Credentials come from dbAccess.cfg under ACTIVATOR_ETC and are handed to XMapDeployer
		// before it opens the connection; callers close the connection.
		DBAccessFileReader cfg = DBAccessFileReader.getDBAccessCredentials(System.getProperty("ACTIVATOR_ETC") + "/config/dbAccess.cfg");
		XMapDeployer.setUsernamePassword(cfg.getDbUsername(), cfg.getDbPassword());
		return XMapDeployer.getDBConnection();
	}

	/** Runs the program's main in a new JVM under the POSIX locale and returns what it printed (stdout and stderr); its exit status goes to status. */
	private static String run(String program, String... args) throws Exception {
		// The child uses the test JVM's own java binary and class path, so it runs the same
		// classes.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-DJBOSS_HOME=" + System.getProperty("JBOSS_HOME"), "-DACTIVATOR_ETC=" + System.getProperty("ACTIVATOR_ETC"),
				"com.hp.ov.activator.xmaps." + program));
		cmd.addAll(Arrays.asList(args));
		// Merging the streams lets one read collect both outputs in the order they were written,
		// and the child cannot stall on an unread error pipe.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().put("LC_ALL", "C");
		Process p = pb.start();
		// Output is read to its end before waitFor, so a full pipe cannot keep the child from
		// finishing; it is decoded as UTF-8.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		status = p.waitFor();
		return out;
	}

	/** main ends with "Success." and status 0 only when the options and the operation both passed. */
	private static void succeeds(String out) {
		// Any Exit! in the output fails the check, even when Success. is also printed.
		assertTrue(out.contains("Success.\n") && !out.contains("Exit!"), out);
		assertEquals(0, status);
	}

	/** A diagram file with the given description and operation types (name, description pairs). */
	private File map(String file, String name, String solution, String description, String... ops) throws Exception {
		// ops is read in pairs, so an odd count throws at ops[i + 1]. For example, "open", "Open
		// it" gives one Operation-Type-Name element. Values go into the XML unescaped.
		StringBuilder xml = new StringBuilder("<Diagram><Id>d</Id><Diagram-Name>" + name + "</Diagram-Name>");
		// With a null solution no Solution element is written, and such a diagram is then found
		// with an empty solution.
		if (solution != null)
			xml.append("<Solution>" + solution + "</Solution>");
		xml.append("<Description>" + description + "</Description>");
		for (int i = 0; i < ops.length; i += 2)
			xml.append("<Operation-Type-Name><Name>" + ops[i] + "</Name><Description>" + ops[i + 1] + "</Description></Operation-Type-Name>");
		Path path = dir.resolve(file);
		Files.createDirectories(path.getParent());
		// Files.writeString writes UTF-8, which the download test relies on to get its non-ASCII
		// description back unchanged.
		Files.writeString(path, xml.append("<Node><Id>n1</Id><Text>Node 1</Text></Node></Diagram>"));
		return path.toFile();
	}

	private static Diagram find(String name, String solution) throws Exception {
		try (Connection con = connect()) {
			return Diagram.findByNameSolution(con, name, solution);
		}
	}

	/** Operation name to description, as stored for the diagram. */
	private static Map<String, String> operations(Diagram d) throws Exception {
		// A TreeMap keeps the names sorted, but comparison with Map.of is by entries, so order
		// does not matter there.
		Map<String, String> ops = new TreeMap<String, String>();
		try (Connection con = connect();
				PreparedStatement ps = con.prepareStatement("SELECT name, description FROM xmap_diagram_operation WHERE diagram_id = ?")) {
			ps.setInt(1, d.getDiagramId());
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				ops.put(rs.getString(1), rs.getString(2));
		}
		return ops;
	}

	@Test
	void deployFileThenRedeployChangedUpdatesDiagramAndOperationTypes() throws Exception {
		File file = map("m.xml", "junit-map", "sol", "first", "open", "Open it", "close", "Close it");
		succeeds(run(CMD, "-deploy", file.getPath()));
		Diagram first = find("junit-map", "sol");
		assertEquals("first", first.getDescription());
		assertEquals(Map.of("close", "Close it", "open", "Open it"), operations(first));

		// The same file is rewritten: close is dropped, open gets a new description and move is
		// added.
		map("m.xml", "junit-map", "sol", "second", "open", "Open it now", "move", "Move it");
		succeeds(run(DEPLOYER, "-deploy", file.getPath()));
		Diagram second = find("junit-map", "sol");
		// An unchanged id shows the row was updated in place rather than deleted and inserted
		// again.
		assertEquals(first.getDiagramId(), second.getDiagramId());
		assertEquals("second", second.getDescription());
		assertTrue(second.getDefinition().contains("Move it"));
		assertEquals(Map.of("move", "Move it", "open", "Open it now"), operations(second));
	}

	@Test
	void deployDirectoryStoresEveryFileThenListShowsThem() throws Exception {
		map("maps/a.xml", "junit-a", null, "A");
		map("maps/b.xml", "junit-b", "sol", "B");
		succeeds(run(DEPLOYER, "-deploy", dir.resolve("maps").toString()));
		assertNotNull(find("junit-a", ""));
		assertNotNull(find("junit-b", "sol"));

		String list = run(CMD, "-list");
		// The expected text follows Diagram.toString; the empty Solution line shows a null
		// solution printed as empty.
		assertTrue(list.contains("Name:\t\tjunit-a\nSolution:\t\nDescription:\tA\nFile:\t\t" + dir.resolve("maps/a.xml")), list);
		assertTrue(list.contains("Name:\t\tjunit-b\nSolution:\tsol\nDescription:\tB"), list);
	}

	@Test
	void downloadWritesStoredDefinitionAndRefusesExistingFile() throws Exception {
		// This deploy is not checked; the non-ASCII description tests that text passes unchanged
		// through the database and the written file.
		run(CMD, "-deploy", map("m.xml", "junit-dl", "sol", "Z\u00fcrich \u2013 Gen\u00e8ve", "open", "Open it").getPath());
		Path target = dir.resolve("out.xml");
		succeeds(run(DEPLOYER, "-download", "-diagramName", "junit-dl", "-solution", "sol", target.toString()));
		String stored = find("junit-dl", "sol").getDefinition();
		assertTrue(stored.contains("Z\u00fcrich \u2013 Gen\u00e8ve"));
		assertEquals(stored, Files.readString(target));

		String again = run(CMD, "-download", "-diagramName", "junit-dl", "-solution", "sol", target.toString());
		// A second download to the same path must be refused, with status 1.
		assertTrue(again.contains("The file " + target + " already exists in local file system\nExit!"), again);
		assertEquals(1, status);
	}

	@Test
	void deleteRemovesDiagramAndItsOperationTypes() throws Exception {
		run(CMD, "-deploy", map("m.xml", "junit-del", null, "D", "open", "Open it").getPath());
		// Read before deleting so that the old id can show its operation types were removed too.
		Diagram stored = find("junit-del", null);
		succeeds(run(CMD, "-delete", "-diagramName", "junit-del"));
		assertNull(find("junit-del", null));
		assertEquals(Map.of(), operations(stored));
	}

	@Test
	void downloadWithoutDiagramNameIsRefused() throws Exception {
		String out = run(DEPLOYER, "-download", dir.resolve("x.xml").toString());
		assertTrue(out.contains("Please specify -diagramName option if -delete or -download option has been specified.\n"
				+ "Unexpected error occured in diagram deployer: Error occured during option validation.\nExit!"), out);
		assertEquals(1, status);
		// CMD must also refuse the same arguments; only its last line and its status are checked.
		assertTrue(run(CMD, "-download", dir.resolve("x.xml").toString()).endsWith("Exit!\n"));
		assertEquals(1, status);
	}
}
