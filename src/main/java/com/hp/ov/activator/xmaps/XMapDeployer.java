/*
 * Opens its own database connection for each call and runs diagram deployment, deletion, listing
 * and download through DiagramDeployerAPI and Diagram. getDBConnection reads the data source
 * details from the JBoss home and lets the host, port and database name given to setDbParameters
 * override them. When the data source defines no credentials, it falls back on those from
 * setUsernamePassword. deployXMap and deleteXMap switch autocommit off and commit on success; they
 * roll back on an XException, and deployXMap also rolls back on an SQLException. Every public call
 * that opens a connection closes it in a finally block. Connection settings live in static fields
 * shared by all callers.
 */
package com.hp.ov.activator.xmaps;

import com.hp.ov.activator.util.DBUtils;
import com.hp.ov.activator.util.DSDetails;
import com.hp.ov.activator.util.DataSourceReader;
import com.hp.ov.activator.xmaps.db.Diagram;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class XMapDeployer {
	
	
	/**
	 * JNDI name of the data source whose details DataSourceReader looks up.
	 */
	private static final String DATASOURCE = "java:/hpsa/jdbc/mwfmDB";
	/**
	 * Read once when the class loads.
	 */
	private static String jboss_home = System.getProperty("JBOSS_HOME");
	/**
	 * Credentials from setUsernamePassword, used only when the data source defines none; cleared
	 * again when a connection attempt fails.
	 */
	private static String username 	= null;
	private static String password 	= null;
	private static String dbHost 	= null;
	private static String dbName 	= null;
	private static String dbPort 	= null;
		
	protected static Connection getDBConnection () throws Exception{
		
		Connection con = null;
		
        DSDetails dsDetails = new DSDetails();
        
        DataSourceReader dsdr = DataSourceReader.getDataSourceDetails(jboss_home, DATASOURCE);
        dsDetails.driver = dsdr.getDbDriver();
                
        // dbHost has precedence over dsdr.getDbHost()
        if (dbHost!=null && dbHost.length()>0) {
        	dsDetails.databaseHost = dbHost; 
        } else {
        	dsDetails.databaseHost = dsdr.getDbHost(); 
        }
        
        // dbPort has precedence over dsdr.getDbPort()
        if (dbPort!=null && dbPort.length()>0) {
        	dsDetails.port = dbPort; 
        } else {
        	dsDetails.port = dsdr.getDbPort(); 
        }
       
        // dbName has precedence over dsdr.getDbName()
        if (dbName!=null && dbName.length()>0) {
        	dsDetails.instance = dbName; 
        } else {
        	dsDetails.instance = dsdr.getDbName(); 
        }

        // look for the credentials
        if (dsDetails!=null && dsDetails.driver!=null && dsDetails.getUrl()!=null) {
        	// Setter credentials replace the data source's only when both its username and
        	// password are null; if only one of them is null, the data source values are used as
        	// they are.
        	if (dsDetails.username==null && dsDetails.password==null) {
        		// With no credentials in the data source and none set, null is returned, and the
        		// callers report that the database could not be reached.
        		if (username==null && password==null) {
        			return null;
        		}
        		// values set via setUsernamePassword
        		dsDetails.username = username;
        		dsDetails.password = password;
        	}
            con = DBUtils.getDBConnection (dsDetails);
            
            // could not open connection, reset username and password
            if (con==null) {
            	// Clearing after a failed connect makes isUsernamePasswordAlreadySet return false
            	// afterwards.
            	username = null;
            	password = null;
            }
        }
		
		return con;
	}
		
	public static void setUsernamePassword(String _username, String _password) {
		username = _username;
		password = _password;
	}	
	
	public static void setDbParameters(String _dbHost, String _dbName, String _dbPort) {
		dbHost = _dbHost;
		dbName = _dbName;
		dbPort = _dbPort;
	}	
	
	public static boolean isUsernamePasswordAlreadySet() {
		// True only when both values are non-null.
		if (username!=null && password!=null) {
			return true;
		}
		return false;
	}
	
	public static void deployXMap(String fileName, boolean verbose) throws Exception {
		
		List<String> fileList = null;
		Connection connection = null;
		
		try {
			connection = getDBConnection ();
			if (connection == null) throw new SQLException(MsgHandler.getString("272","Could not connect to database"));
			// The original autocommit mode is restored only after a commit; on failure the
			// connection is just closed.
			boolean autocommit = connection.getAutoCommit();
		    connection.setAutoCommit(false);
		    
			fileList = new ArrayList<String>();
			fileList.add (fileName);
						
		    // The single file is deployed inside this transaction, so a failure after the diagram
		    // row is written also undoes the diagram and its operation changes.
		    DiagramDeployerAPI.deployDefinition(connection, fileList, verbose);
		    
		    connection.commit();
		    connection.setAutoCommit(autocommit);
		} catch (XException e) {
			if(connection != null)
				try {
					if(connection != null)
						connection.rollback();
				} catch (SQLException e1) {
					if(verbose) {
						e1.printStackTrace();
					}
				}
			// The original XException reaches the caller after rollback. An SQLException,
			// including the one thrown when no connection could be opened, is wrapped in
			// DeploymentException instead.
			throw e;
		} catch (SQLException e) {
			if(connection != null)
				try {
					if(connection != null)
						connection.rollback();
				} catch (SQLException e1) {
					if(verbose) {
						e1.printStackTrace();
					}
				}
			throw new DeploymentException(e);
		} finally {
			if(connection != null)
				try {
					connection.close();
				} catch (SQLException e) {
					if(verbose) {
						e.printStackTrace();
					}
				}
		}
	}
		
	/**
	 * Deletes through DiagramDeployerAPI with force set to true, in one transaction. Only an
	 * XException triggers a rollback; any other exception propagates, and the connection is still
	 * closed.
	 */
	public static void deleteXMap(String diagramName, String solution, boolean verbose) throws Exception {
		Connection connection = null;
		try {
			connection = getDBConnection ();
			if (connection == null) throw new SQLException(MsgHandler.getString("272","Could not connect to database"));
			boolean autocommit = connection.getAutoCommit();
		    connection.setAutoCommit(false);
		    
		    DiagramDeployerAPI.deleteDefinitionFromDB(connection, diagramName, solution, true);
		    
		    connection.commit();
		    connection.setAutoCommit(autocommit);
		} catch (XException e) {
			if(connection != null)
				try {
					if(connection != null)
						connection.rollback();
				} catch (SQLException e1) {
					if(verbose) {
						e1.printStackTrace();
					}
				}
			throw e;
		} finally {
			if(connection != null)
				try {
					connection.close();
				} catch (SQLException e) {
					if(verbose) {
						e.printStackTrace();
					}
				}
		}
	}
	
	public static Vector<Diagram> listXMaps() throws XException{
		Connection connection = null;
		Diagram[] listDiagrams;
		Vector<Diagram> diagrams= new Vector<Diagram>();
		try {
			connection = getDBConnection ();
			if (connection == null) throw new SQLException(MsgHandler.getString("272","Could not connect to database"));
			
			boolean autocommit = connection.getAutoCommit();
		    connection.setAutoCommit(false);
		    
		    // findAll runs inside a transaction that is committed before the rows are copied.
		    listDiagrams = Diagram.findAll(connection);
		    
		    connection.commit();
		    connection.setAutoCommit(autocommit);
		    
		    // A null result yields an empty Vector.
		    if(listDiagrams!=null){
			    for (Diagram diagram: listDiagrams){
			    diagrams.add(diagram);
			    }
		    }
		} catch (SQLException e) {
			// Any failure, including having no connection, comes back as DeploymentException; so
			// does a failed close in the finally block.
			throw new DeploymentException(e);
		} catch (Exception e) {
			throw new DeploymentException(e);
		} finally {
			if(connection != null)
				try {
					connection.close();
				} catch (SQLException e) {
					throw new DeploymentException(e);
				}
		}
		
		return diagrams;
	}
	
	
	
	/**
	 * Every exception, including one already thrown by the download, is wrapped in a new
	 * DeploymentException.
	 */
	public static void download(String diagramName, String solution, String destination) throws XException{

		Connection connection = null;
		try{
			connection = getDBConnection ();
			if (connection == null) throw new SQLException(MsgHandler.getString("272","Could not connect to database"));
			DiagramDeployerAPI.downloadDefinition2File(connection, diagramName, solution, destination);
		}
		catch(Exception e){
			throw new DeploymentException(e);
		}
		finally {
			if(connection != null)
				try {
					connection.close();
				} catch (SQLException e) {
					throw new DeploymentException(e);
				}
		}
	}
	
	/**
	 * Returns true only when a connection opens; otherwise the exception reaches the caller. The
	 * connection is closed at once, and errors while closing are ignored.
	 */
	public static boolean hasDBCon() throws Exception{
		Connection con=null;
		try{
		 con = getDBConnection ();
		 if ( con == null )
		 {
			 throw new SQLException(MsgHandler.getString("272","Could not connect to database"));
		 }
		}
		catch(Exception e){
			throw e;
		}
		finally{
			try{
			con.close();
			}
			catch(Exception e){
				
			}	
		}
		return true;
	}

	

}
