/*
 * Deploys diagram definition XML files into the database, and also lists stored diagrams, deletes
 * one by name and solution, and writes a stored definition back to a file. deployDefinition parses
 * each file with IE into a Document and an XDiagram. It then finds any stored Diagram with the
 * same name and solution and either updates or stores it. Finally it reconciles the operation
 * types: stored operations missing from the file are deleted, matching ones are updated and
 * re-enabled, and new ones are stored. Every method works on the caller's connection and neither
 * commits nor closes it, so the caller owns the transaction. SQL and XML serialization failures
 * are wrapped in DeploymentException.
 */
package com.hp.ov.activator.xmaps;

import com.hp.ov.activator.util.FileUtilities;
import com.hp.ov.activator.xmaps.db.Diagram;
import com.hp.ov.activator.xmaps.db.DiagramOperation;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XOperationType;
import com.hp.ov.activator.xmaps.utils.IE;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelper;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelperException;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;

public class DiagramDeployerAPI {

	/*
	 * ---------------------------------------------------------------------------------------------------
	 * This operation will deploy the given files in the given list
	 * Each file gets inserted into the DB if it is not already installed or an existing
	 * definition will get updated.
	 * @param connection The DB connection
	 * @param definitionFiles The list of definition files to deploy
	 * @param verbose Turns feed back on
	 * @throws XException
	 * ---------------------------------------------------------------------------------------------------
	 */
	public static void deployDefinition(Connection connection, List<String> definitionFiles, boolean verbose) throws XException {
		/*
		 * THIS METHOD SHOULD NOT CLOSE THE DBCONNECTION!
		 */
		Diagram definition = null;
		XDiagram xDiagram = null;
		Document document = null;
		File f = null;
		String checksum = null;
		String name = null;
		boolean installed = false;
		DiagramOperation[] dbDefOps = null;
		XOperationType[] xDefOps = null;
		List<DiagramOperation> definitionOperationsToBeDeleted = null;
		List<DiagramOperation> definitionOperationsToBeUpdated = null;
		String solution = null;

		// Checked up front so a missing connection fails before any file is read; an empty file
		// list is rejected as well.
		if(connection == null)
			throw new DeploymentException (MsgHandler.getString("86","A valid database connection is required"));
		if(definitionFiles.size() == 0)
			throw new DeploymentException (MsgHandler.getString("87","No diagram file to deploy"));

		// Files are processed in list order. An exception on one file stops the loop and leaves
		// earlier files' changes on the connection, for the caller to commit or roll back.
		for(String definitionFile : definitionFiles) {
			// Reset for every file so a diagram that is new does not inherit the previous file's
			// update and delete lists.
			definitionOperationsToBeDeleted = null;
			definitionOperationsToBeUpdated = null;
			/*
			 * Check if file exists
			 */
			f = new File(definitionFile);
			// A missing file aborts the whole deployment rather than being skipped.
			if(!f.exists())
				throw new DeploymentException(MessageFormat.format(MsgHandler.getString("47","File {0} does not exist"), definitionFile));

			/*
			 * 1. Parse the definition to get the diagram name and description
			 */
			document = IE.parseDefinition(f);
			xDiagram = IE.importXDiagram(document);
			solution = xDiagram.getSolution();
			/*
			 * 2. Check if this definition exists in the database
			 */
			name = xDiagram.getDiagramName();
			// The name, together with the solution, is the lookup key, so a definition without it
			// can be neither matched nor stored.
			if(name == null)
				throw new DeploymentException(
						MessageFormat.format(MsgHandler.getString("88","A valid diagram name is required. Make sure that your diagram definition contains a tag <{0}>"),
								"Diagram-Name"));
			try {
				// A null result means no diagram with this name and solution is stored yet; the
				// installed flag later chooses store over update.
				definition = Diagram.findByNameSolution(connection, name, solution);
				installed = (definition != null);
			} catch(SQLException e) {
				throw new DeploymentException(e);
			}
			if(!installed) {
				definition = new Diagram();
				// Cleared explicitly because the variable outlives the loop iteration; otherwise a
				// new diagram would reuse the previous file's stored operations and put them on
				// its delete list.
				dbDefOps = null;
			} else {
				try {
					dbDefOps = DiagramOperation.findByDiagramId(connection, definition.getDiagramId());
				} catch (SQLException e) {
					throw new DeploymentException(e);
				}
			}
			// Partitions the stored operations by name against the file's operation types. For
			// example, if the stored operations are A and B and the file declares B and C, then B
			// goes to the update list and A to the delete list; C is added further down.
			xDefOps = xDiagram.getOperationTypes();
			if(dbDefOps != null) {
				definitionOperationsToBeUpdated = new ArrayList<DiagramOperation>();
				definitionOperationsToBeDeleted = new ArrayList<DiagramOperation>();

				for(DiagramOperation dbDefOp : dbDefOps) {
					boolean opDefined = false;
					// When the file declares no operation types, every stored operation ends up in
					// the delete list.
					if(xDefOps != null) {
						for(XOperationType xDefOp : xDefOps) {
							opDefined = xDefOp.getName().equals(dbDefOp.getName());
							if(opDefined)
								break;
						}
					}
					if(opDefined)
						definitionOperationsToBeUpdated.add(dbDefOp);
					else
						definitionOperationsToBeDeleted.add(dbDefOp);
				}
			}
			try {
				// The complete parsed document is stored as the definition text, not only the
				// fields extracted from it.
				definition.setDefinition(XMLHelper.documentToString(document));
			} catch (XMLHelperException e) {
				throw new DeploymentException(e);
			}
			definition.setSolution(solution);
			definition.setEnabled(true);
			definition.setName(xDiagram.getDiagramName());
			// Checksum, host name, path and modification time record which file, on which host,
			// the stored definition came from.
			checksum = FileUtilities.getChecksum(definitionFile);
			definition.setChecksum(checksum);
			// The host name is null when the local host cannot be resolved; the diagram is still
			// written.
			definition.setFileHostName(getHostName());
			definition.setDescription(xDiagram.getDescription());
			definition.setFileName(definitionFile);
			// File.lastModified yields 0 on an I/O error, which becomes the epoch date.
			definition.setFileTimeStamp(new Date(f.lastModified()));
			// An existing diagram is updated through the object returned by the lookup, so it
			// keeps its id; a new one is inserted.
			if(installed) {
				try {
					if(verbose)
						System.out.println(MessageFormat.format(MsgHandler.getString("89","Updating diagram with name {0} and solution {1}..."),
								name, solution));
					definition.update(connection);
					if(verbose)
						System.out.println("Done.");
				} catch (SQLException e) {
					throw new DeploymentException(
							MessageFormat.format(MsgHandler.getString("90","Unable to update diagram with name {0} and solution {1}: {2}"),
									name, solution, e.getMessage()), e);
				}
			} else {
				try {
					if(verbose)
						System.out.println(MessageFormat.format(MsgHandler.getString("91","Storing diagram with name {0} and solution {1}..."),
								name, solution));
					// The diagram must be written before its operations, because the new
					// operations below are created with definition.getDiagramId().
					definition.store(connection);
					if(verbose)
						System.out.println("Done.");
				} catch (SQLException e) {
					throw new DeploymentException(
							MessageFormat.format(MsgHandler.getString("92","Unable to store diagram with name {0} and solution {1}: {2}"),
									name, solution, e.getMessage()), e);
				}
			}
			// Obsolete operations are removed before new ones are added. The list is null for a
			// diagram that was not installed, so nothing is deleted in that case.
			if(definitionOperationsToBeDeleted != null) {
				if(verbose)
					System.out.println(
							MessageFormat.format(MsgHandler.getString("93","Removing obsolete diagram operation types of diagram with name {0} and solution {1}..."),
									name, solution));
				for(DiagramOperation definitionOperationToBeDeleted : definitionOperationsToBeDeleted) {
					try {
						definitionOperationToBeDeleted.delete(connection);
					} catch (SQLException e) {
						throw new DeploymentException(
								MessageFormat.format(MsgHandler.getString("94","Unable to delete diagram operation type {0} from diagram with name {1} and solution {2}: {3}"),
										definitionOperationToBeDeleted.getName(), name, solution, e.getMessage()), e);
					}
				}
				if(verbose)
					System.out.println("Done.");
			}
			// Each operation type in the file is matched by name against the stored operations
			// kept above; matches are updated and the rest are created. With no operation types in
			// the file, nothing is added or updated.
			if(xDefOps != null) {
				DiagramOperation existingOp = null;
				for(XOperationType xDefOp : xDefOps) {
					existingOp = null;
					if(definitionOperationsToBeUpdated != null) {
						for(DiagramOperation definitionOperationToBeUpdated : definitionOperationsToBeUpdated) {
							if(definitionOperationToBeUpdated.getName().equals(xDefOp.getName())) {
								existingOp = definitionOperationToBeUpdated;
								break;
							}
						}
					}
					if(existingOp == null) {
						if(verbose)
							System.out.println(
									MessageFormat.format(MsgHandler.getString("95","Adding diagram operation type {0} to diagram with name {1} and solution {2}..."),
											xDefOp.getName(), name, solution));
						// A new operation is linked to the diagram through its id and takes only
						// its description from the file.
						DiagramOperation newOp = new DiagramOperation(xDefOp.getName(), definition.getDiagramId());
						newOp.setDescription(xDefOp.getDescription());
						try {
							newOp.store(connection);
						} catch (SQLException e) {
							throw new DeploymentException(
									MessageFormat.format(MsgHandler.getString("96","Unable to store diagram operation type {0} from diagram with name {1} and solution {2}: {3}"),
											newOp.getName(), name, solution,e.getMessage()), e);
						}
						if(verbose)
							System.out.println("Done.");
					} else {
						if(verbose)
							System.out.println(
									MessageFormat.format(MsgHandler.getString("97","Updating diagram operation type {0} to diagram with name {1} and solution {2}..."),
											xDefOp.getName(), name, solution));
						existingOp.setDescription(xDefOp.getDescription());
						// Re-enabling means an operation that was disabled in the database becomes
						// active again when it reappears in a deployed file.
						existingOp.setEnabled(true);
						try {
							existingOp.update(connection);
						} catch (SQLException e) {
							throw new DeploymentException(
									MessageFormat.format(MsgHandler.getString("98","Unable to update diagram operation type {0} from diagram with name {1} and solution {2}: {3}"),
											existingOp.getName(), name, solution,e.getMessage()), e);
						}
						if(verbose)
							System.out.println("Done.");
					}
				}
			}
		}
	}

	/**
	 * Reads all stored diagrams and prints a count, followed by each diagram's toString, to
	 * standard error. Returns the array as found, which can be null or empty.
	 */
	public static Diagram[] listAllDefinitions(Connection connection) throws XException {
		Diagram[] definitions = null;
		try {
			definitions = Diagram.findAll(connection);
		} catch (SQLException e) {
			throw new DeploymentException(e);
		}
		if(definitions == null || definitions.length == 0) {
			System.err.println(MsgHandler.getString("99","No diagrams found"));
		} else {
			System.err.println(MessageFormat.format(MsgHandler.getString("100","{0} diagrams found"), Integer.valueOf(definitions.length)));
			System.err.println("--------------------------------------------------------------------------------------");
			for(Diagram diagram : definitions) {
				System.err.println(diagram.toString());
				System.err.println("======================================================================================");
			}
		}
		return definitions;
	}

	/**
	 * Removes the diagram matching name and solution, and throws DeploymentException when no such
	 * diagram exists.
	 */
	public static void deleteDefinitionFromDB(Connection connection, String name, String solution, boolean force) throws XException {
		Diagram definition = null;
		try {
			definition = Diagram.findByNameSolution(connection, name, solution);
		} catch (SQLException e) {
			throw new DeploymentException(e);
		}
		if(definition == null) {
			throw new DeploymentException(MessageFormat.format(MsgHandler.getString("101","There is no diagram with the name {0} and solution {1}"), name, solution));
		}
		try {
			definition.delete(connection);
		} catch (SQLException e) {
			throw new DeploymentException(e);
		}
	}

	/**
	 * Writes the stored definition text of one diagram to a new file as UTF-8 bytes.
	 */
	public static void downloadDefinition2File(Connection connection, String name, String solution, String fileName) throws XException {
		Diagram definition = null;
		if(name == null)
			throw new DeploymentException(MsgHandler.getString("102","A diagram name is required"));
		if(fileName == null)
			throw new DeploymentException(MsgHandler.getString("103","A file name is required"));
		// An empty solution is treated as no solution, both for the lookup and in the messages,
		// which show "-" in its place.
		if(solution != null)
			if(solution.equals(""))
				solution = null;
		try {
			definition = Diagram.findByNameSolution(connection, name, solution);
		} catch (SQLException e) {
			throw new DeploymentException(e);
		}
		if(definition == null) {
			throw new DeploymentException(MessageFormat.format(MsgHandler.getString("104","There is no diagram with name {0} and solution {1}"), name, ((solution == null) ? "-" : solution)));
		}
		System.out.println(
				MessageFormat.format(MsgHandler.getString("105","Downloading diagram definition to file (solution: {0}, name: {1}, targetfile name: {2})...")
						,((solution == null) ? "-" : solution), name, fileName));
		File file = new File(fileName);
		// An existing file is never overwritten; the call fails instead.
		if(file.exists())
			throw new DeploymentException(MessageFormat.format(MsgHandler.getString("106","The file {0} already exists in local file system"), fileName));
		// try-with-resources closes the stream even when the write fails.
		try (OutputStream os = new FileOutputStream(file)) {
			os.write(definition.getDefinition().getBytes(StandardCharsets.UTF_8));
			System.out.println(MsgHandler.getString("107","Success"));
		} catch (IOException e) {
			throw new DeploymentException(MessageFormat.format(MsgHandler.getString("108","Unable to write data to file: {0}"), e.getMessage()));
		}

	}

	/**
	 * Returns the local host name, or null when it cannot be determined; every exception is
	 * swallowed so deployment can go on.
	 */
	private static String getHostName() {
		String hostName = null;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			hostName = null;
		}
		return hostName;
	}
}
