/*
 * Reads and writes the operation-type rows of one diagram, each addressed by diagram id plus name.
 * The constructor fixes that key, the finder adds description and enabled from each row, and store
 * and update share setValues for their parameters. Each method closes its own statement and leaves
 * commits to the caller.
 */
package com.hp.ov.activator.xmaps.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An operation type of a deployed diagram: one row of table xmap_diagram_operation, keyed by
 * diagram id and name.
 */
public class DiagramOperation {

	private String name;
	private int diagramId;
	private String description;
	private boolean enabled = true;

	public DiagramOperation(String name, int diagramId) {
		this.name = name;
		this.diagramId = diagramId;
	}

	/**
	 * The operation types of a diagram, ordered by name; empty when it has none.
	 */
	public static DiagramOperation[] findByDiagramId(Connection connection, int diagramId) throws SQLException {
		List<DiagramOperation> result = new ArrayList<DiagramOperation>();
		PreparedStatement ps = connection.prepareStatement(
				"SELECT name, description, enabled FROM xmap_diagram_operation WHERE diagram_id = ? ORDER BY name");
		try {
			ps.setInt(1, diagramId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// The diagram id comes from the argument, not from a column; enabled reads as
				// false when the column is NULL.
				DiagramOperation op = new DiagramOperation(rs.getString("name"), diagramId);
				op.description = rs.getString("description");
				op.enabled = rs.getBoolean("enabled");
				result.add(op);
			}
			rs.close();
		} finally {
			ps.close();
		}
		return result.toArray(new DiagramOperation[0]);
	}

	public void store(Connection connection) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO xmap_diagram_operation (description, enabled, diagram_id, name) VALUES (?, ?, ?, ?)");
		try {
			setValues(ps);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Only description and enabled change and the key stays the same; when no row has that key,
	 * the update does nothing.
	 */
	public void update(Connection connection) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(
				"UPDATE xmap_diagram_operation SET description = ?, enabled = ? WHERE diagram_id = ? AND name = ?");
		try {
			setValues(ps);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public void delete(Connection connection) throws SQLException {
		PreparedStatement ps = connection.prepareStatement("DELETE FROM xmap_diagram_operation WHERE diagram_id = ? AND name = ?");
		try {
			ps.setInt(1, diagramId);
			ps.setString(2, name);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * The order description, enabled, diagram_id, name fits both the INSERT column list and the
	 * UPDATE's SET-then-WHERE placeholders, so one method serves both.
	 */
	private void setValues(PreparedStatement ps) throws SQLException {
		ps.setString(1, description);
		ps.setBoolean(2, enabled);
		ps.setInt(3, diagramId);
		ps.setString(4, name);
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
