/*
 * Moves diagram definitions between table rows and Diagram objects with plain JDBC on a connection
 * the caller owns. Both finders run a query and hand the statement to read, which builds one
 * object per row. store inserts a row and keeps the generated diagram_id, which update and delete
 * then use to address that row. Each method prepares and closes its own statement, and none
 * commits or rolls back, so transaction handling stays with the caller.
 */
package com.hp.ov.activator.xmaps.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A deployed diagram definition: one row of table xmap_diagram (see sql/xmaps-postgresql.sql).
 * A null and an empty solution are the same solution.
 */
public class Diagram {

	/**
	 * Both finders select these columns and read fetches each one by name, so a column added here
	 * must also be read there and written in setValues.
	 */
	private static final String COLUMNS = "diagram_id, name, solution, description, definition, enabled, checksum, file_name, file_host_name, file_time_stamp";

	private int diagramId;
	private String name;
	private String solution;
	private String description;
	private String definition;
	private boolean enabled = true;
	private String checksum;
	private String fileName;
	private String fileHostName;
	private Date fileTimeStamp;

	/**
	 * Returns the diagram with this name and solution, or null when there is none.
	 */
	public static Diagram findByNameSolution(Connection connection, String name, String solution) throws SQLException {
		// COALESCE on both sides makes null and '' the same solution: a null argument finds a row
		// stored with '', and a '' argument finds one stored with NULL.
		PreparedStatement ps = connection.prepareStatement(
				"SELECT " + COLUMNS + " FROM xmap_diagram WHERE name = ? AND COALESCE(solution, '') = COALESCE(?, '')");
		try {
			ps.setString(1, name);
			ps.setString(2, solution);
			Diagram[] found = read(ps);
			// When several rows match, for example one stored with NULL and one with '', only the
			// first row read is returned.
			return found.length == 0 ? null : found[0];
		} finally {
			ps.close();
		}
	}

	/**
	 * Every stored diagram, ordered by name and solution; empty when there is none.
	 */
	public static Diagram[] findAll(Connection connection) throws SQLException {
		PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM xmap_diagram ORDER BY name, solution");
		try {
			return read(ps);
		} finally {
			ps.close();
		}
	}

	/**
	 * Runs the statement but leaves closing it to the caller; returns an empty array when no row
	 * comes back.
	 */
	private static Diagram[] read(PreparedStatement ps) throws SQLException {
		List<Diagram> result = new ArrayList<Diagram>();
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			Diagram d = new Diagram();
			d.diagramId = rs.getInt("diagram_id");
			d.name = rs.getString("name");
			d.solution = rs.getString("solution");
			d.description = rs.getString("description");
			d.definition = rs.getString("definition");
			// getBoolean gives false for SQL NULL, so such a row reads as disabled despite the
			// field's default of true.
			d.enabled = rs.getBoolean("enabled");
			d.checksum = rs.getString("checksum");
			d.fileName = rs.getString("file_name");
			d.fileHostName = rs.getString("file_host_name");
			d.fileTimeStamp = rs.getTimestamp("file_time_stamp");
			result.add(d);
		}
		rs.close();
		return result.toArray(new Diagram[0]);
	}

	/**
	 * Inserts the diagram and takes the id the database gives it.
	 */
	public void store(Connection connection) throws SQLException {
		// The column-name array asks the driver to return diagram_id as a generated key, which is
		// read back below.
		PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO xmap_diagram (name, solution, description, definition, enabled, checksum, file_name, file_host_name, file_time_stamp)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[] { "diagram_id" });
		try {
			setValues(ps);
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			// The first key row holds the new id; getInt(1) takes its first column.
			keys.next();
			diagramId = keys.getInt(1);
			keys.close();
		} finally {
			ps.close();
		}
	}

	/**
	 * Writes every column of the row whose diagram_id this object holds. That id is 0 until store
	 * or a finder sets it, and when no row matches, nothing changes.
	 */
	public void update(Connection connection) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(
				"UPDATE xmap_diagram SET name = ?, solution = ?, description = ?, definition = ?, enabled = ?, checksum = ?, file_name = ?,"
				+ " file_host_name = ?, file_time_stamp = ? WHERE diagram_id = ?");
		try {
			setValues(ps);
			ps.setInt(10, diagramId);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Deletes the diagram together with its operation types.
	 */
	public void delete(Connection connection) throws SQLException {
		// Operation rows go first so that none is left pointing at a removed diagram_id. Both
		// deletes run on the caller's connection, so they happen together only if the caller runs
		// them in one transaction.
		PreparedStatement ps = connection.prepareStatement("DELETE FROM xmap_diagram_operation WHERE diagram_id = ?");
		try {
			ps.setInt(1, diagramId);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		ps = connection.prepareStatement("DELETE FROM xmap_diagram WHERE diagram_id = ?");
		try {
			ps.setInt(1, diagramId);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Parameters 1 to 9 follow the column order shared by the INSERT in store and the SET list in
	 * update; update adds the id as parameter 10.
	 */
	private void setValues(PreparedStatement ps) throws SQLException {
		ps.setString(1, name);
		ps.setString(2, solution);
		ps.setString(3, description);
		ps.setString(4, definition);
		ps.setBoolean(5, enabled);
		ps.setString(6, checksum);
		ps.setString(7, fileName);
		ps.setString(8, fileHostName);
		// A null time stamp is stored as NULL; otherwise its milliseconds are copied into a
		// java.sql.Timestamp.
		ps.setTimestamp(9, fileTimeStamp == null ? null : new Timestamp(fileTimeStamp.getTime()));
	}

	public int getDiagramId() {
		return diagramId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileHostName(String fileHostName) {
		this.fileHostName = fileHostName;
	}

	public void setFileTimeStamp(Date fileTimeStamp) {
		this.fileTimeStamp = fileTimeStamp;
	}

	/**
	 * The summary that -list prints.
	 */
	public String toString() {
		// Null fields print as empty text, so a null and an empty solution look alike; the time
		// stamp is printed with Date.toString.
		return "Name:\t\t" + name
				+ "\nSolution:\t" + (solution == null ? "" : solution)
				+ "\nDescription:\t" + (description == null ? "" : description)
				+ "\nFile:\t\t" + (fileName == null ? "" : fileName)
				+ "\nHost:\t\t" + (fileHostName == null ? "" : fileHostName)
				+ "\nTime stamp:\t" + (fileTimeStamp == null ? "" : fileTimeStamp)
				+ "\nChecksum:\t" + (checksum == null ? "" : checksum)
				+ "\nEnabled:\t" + enabled;
	}
}
