/*
 * Runs a command-line tool that deploys, deletes, downloads or lists diagram definitions in a
 * database through DiagramDeployerAPI. main first calls checkOptions, which parses the switches
 * into static fields, validates them and fills missing connection settings. It takes them from the
 * data source details found under JBOSS_HOME, then from the dbAccess.cfg file under ACTIVATOR_ETC,
 * then from fixed host and port defaults. Validation lets only one action through, and that
 * action's method opens its own connection with getConnection and closes it when done. Deploy and
 * delete run inside a transaction that is rolled back on failure, while list and download leave
 * autocommit as it is.
 */
package com.hp.ov.activator.xmaps;

import com.hp.ov.activator.util.ActivatorVersion;
import com.hp.ov.activator.util.DBAccessFileReader;
import com.hp.ov.activator.util.DBUtils;
import com.hp.ov.activator.util.DSDetails;
import com.hp.ov.activator.util.DataSourceReader;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * All state is static, so the class handles one command per JVM run: checkOptions sets the fields
 * once and the action methods only read them.
 */
public class DiagramDeployer {

	/**
	 * Option names are matched with equalsIgnoreCase in checkOptions, and each of these five
	 * database options consumes the argument that follows it as its value.
	 */
	public static final String DBUSER = "-dbUser";
	public static final String DBPASSWD = "-dbPassword";
	public static final String DBHOST = "-dbHost";
	public static final String DBNAME = "-dbName";
	public static final String DBPORT = "-dbPort";
	
	/**
	 * Four action switches, then the modifiers: -force takes no value, while -solution and
	 * -diagramName each consume one value.
	 */
	public static final String DEPLOY = "-deploy";
	public static final String LIST = "-list";
	public static final String DOWNLOAD = "-download";
	public static final String DELETE = "-delete";
	public static final String FORCE = "-force";
	public static final String SOLUTION = "-solution";
	public static final String DIAGRAMNAME = "-diagramName";
	
	public static final String HELP = "-help";
	public static final String VERBOSE = "-verbose";
	public static final String VERSION = "-version";	
			
	public static final String DD_COMMAND_LINE = "DiagramDeployer";
	
	/**
	 * Name looked up by DataSourceReader under jboss_home to supply host, instance name, port and
	 * driver that the command line does not give.
	 */
	private static final String DATASOURCE = "java:/hpsa/jdbc/mwfmDB";
	/**
	 * Both names are read with System.getProperty, so they must be passed as JVM system properties
	 * rather than environment variables.
	 */
	private static final String JBOSS_HOME = "JBOSS_HOME";
	private static final String ACTIVATOR_ETC = "ACTIVATOR_ETC";
	
	/**
	 * Null means "not given on the command line"; checkOptions tests for null to decide when to
	 * fall back. dbDriver has no option of its own and is only ever set from the data source
	 * details.
	 */
	private static String dbUser = null;
	private static String dbPassword = null;
	private static String dbHost = null;
	private static String dbName = null;
	private static String dbPort = null;
	private static String dbDriver = null;
	
	/**
	 * The single trailing non-option argument; checkOptions sets it only when -deploy or -download
	 * is given.
	 */
	private static String inputFileOrPath;
	private static boolean deploy = false;
	private static boolean list = false;
	private static boolean download = false;
	private static boolean delete = false;
	private static boolean force = false;
	private static String solution = null;
	private static String name = null;
	private static String jboss_home = null;
	/**
	 * Filled by checkOptions: one entry when the input path ends in .xml, otherwise the path of
	 * every .xml entry in the input directory.
	 */
	private static List<String> filesToDeploy = new ArrayList<String>();
	/**
	 * Target path for -download, copied from inputFileOrPath once checkOptions has made sure it is
	 * not an existing directory.
	 */
	private static String sDownload2File = null;
	private static boolean verbose = false;
	
	public static void main(String[] args) {
		
		// With no arguments at all, usage is printed and the run ends with status 0 before
		// JBOSS_HOME is even checked.
		if (args.length == 0) {
			printUsage();
			System.exit(0);
		}
		
		try {
			checkOptions(args);
			
			// At most one of these flags is still true once checkOptions returns, because giving
			// more than one fails validation, so only one action runs.
			if (deploy)
				deploy();
			
			if (delete)
				delete();
			
			if (download)
				download();
			
			if (list) 
				list();
			
		} catch (Exception e) {
			// Failures end with status 1, so calling scripts can tell them from success. The stack
			// trace is shown only with -verbose.
			System.out.println(MessageFormat.format(MsgHandler.getString("58", "Unexpected error occured in diagram deployer: {0}"), e.getMessage()));
			if (verbose)
				e.printStackTrace();
			System.out.println(MsgHandler.getString("59", "Exit!"));
			System.exit(1);
		}
		
		// Reached only when nothing was thrown; a run with no action switch has already exited
		// with status 0 inside checkOptions and never prints this.
		System.out.println(MsgHandler.getString("60", "Success."));
	}
	
	/**
	 * Parses, validates and then resolves inputs. Parsing stops at the first argument not starting
	 * with "-", so all switches must come before the source file. -version and -help print and
	 * then keep parsing rather than exit, so "-help -list" still goes on to list.
	 */
	private static void checkOptions(String[] args) throws Exception {
		
		// Checked before anything else, so every run with arguments, even "-version" alone, fails
		// with status 1 when this property is missing or blank.
		jboss_home =  System.getProperty(JBOSS_HOME);
		if (jboss_home == null || jboss_home.trim().equals("")) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("61", "Unable to get system property: \"{0}\"."), JBOSS_HOME));
		}
		
		// Only the keys matter, and the values are never read; the map serves as a set of known
		// option names for the value checks below.
		Map<String, String> allOptions = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		allOptions.put(DBUSER, "");
		allOptions.put(DBPASSWD, "");
		allOptions.put(DBHOST, "");
		allOptions.put(DBNAME, "");
		allOptions.put(DBPORT, "");
		
		allOptions.put(DEPLOY, "");
		allOptions.put(LIST, "");
		allOptions.put(DOWNLOAD, "");
		allOptions.put(DELETE, "");
		allOptions.put(FORCE, "");
		allOptions.put(SOLUTION, "");
		allOptions.put(DIAGRAMNAME, "");		
		
		allOptions.put(HELP, "");
		allOptions.put(VERSION, "");
		allOptions.put(VERBOSE, "");
		// Declared outside the loop so that afterwards it holds the index of the first non-option
		// argument, or args.length if every argument was a switch. Example: "-deploy -dbName X
		// dir" breaks at i = 3, pointing at "dir".
		int i=0;
		
		for (i=0; i<args.length; i++) {
			if (!args[i].startsWith("-"))
				break; // end of options
			
			if (args[i].equalsIgnoreCase(VERSION)) {
				printVersion();
				
			} else if (args[i].equalsIgnoreCase(HELP)) {
				printUsage();
				
			} else if (args[i].equalsIgnoreCase(DEPLOY)) {
				deploy = true;
				
			} else if (args[i].equalsIgnoreCase(LIST)) {
				list = true;
				
			} else if (args[i].equalsIgnoreCase(DOWNLOAD)) {
				download = true;
				
			} else if (args[i].equalsIgnoreCase(DELETE)) {
				delete = true;
				
			} else if (args[i].equalsIgnoreCase(FORCE)) {
				force = true;
				
			} else if (args[i].equalsIgnoreCase(HELP)) {
				printUsage();
			
			} else if(args[i].equalsIgnoreCase(VERBOSE)) {
				verbose = true;
				
			} else if (args[i].equalsIgnoreCase(DBUSER)){
				// Advancing i here consumes the value, so the loop's own increment moves on to the
				// next switch.
				i++;
				// A value is refused when it is missing or is itself a known option name, so
				// "-dbUser -deploy" fails instead of using "-deploy" as the user. Like the switches
				// themselves, this lookup ignores case, so "-DEPLOY" is refused too.
				if (i < args.length && !allOptions.containsKey(args[i])) {
					dbUser = args[i];
				} else {
					String sMsg =  MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"),DBUSER);
					System.out.println(sMsg);
					throw new Exception(sMsg);
				}
				
			} else if (args[i].equalsIgnoreCase(DBPASSWD)){
				i++;
				if (i < args.length && !allOptions.containsKey(args[i])) {
					dbPassword = args[i];
				} else {
					String sMsg = MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"), DBPASSWD);
					System.out.println(sMsg);
					throw new Exception(sMsg);
				}
				
			} else if (args[i].equalsIgnoreCase(DBHOST)){
				i++;
				if (i < args.length && !allOptions.containsKey(args[i])) {
					dbHost = args[i];
				} else {
					String sMsg =  MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"),DBHOST);
					System.out.println(sMsg);
					throw new Exception(sMsg);
				}
				
			} else if (args[i].equalsIgnoreCase(DBNAME)){
				i++;
				if (i < args.length && !allOptions.containsKey(args[i])) {
					dbName = args[i];
				} else {
					String sMsg =  MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"),DBNAME);
					System.out.println(sMsg);
					throw new Exception(sMsg);
				}
				
			} else if (args[i].equalsIgnoreCase(DBPORT)){
				i++;
				if (i < args.length && !allOptions.containsKey(args[i])) {
					dbPort = args[i];
				} else {
					String sMsg =  MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"),DBPORT);
					System.out.println(sMsg);
					throw new Exception(sMsg);
				}
				
			} else if (args[i].equalsIgnoreCase(SOLUTION)){
				i++;
				if (i < args.length && !allOptions.containsKey(args[i])) {
					solution = args[i];
				} else {
					String sMsg =  MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"),SOLUTION);
					System.out.println(sMsg);
					throw new Exception(sMsg);
				}
				
			} else if (args[i].equalsIgnoreCase(DIAGRAMNAME)){
				i++;
				if (i < args.length && !allOptions.containsKey(args[i])) {
					name = args[i];
				} else {
					String sMsg =  MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"),DIAGRAMNAME);
					System.out.println(sMsg);
					throw new Exception(sMsg);
				}
				
			} else {
				// Any token that starts with "-" and is not consumed as a value ends up here, so a
				// misspelled switch aborts the whole run.
				String sMsg = MessageFormat.format(MsgHandler.getString("63", "Unrecognized option: {0}"),args[i]); 
				System.out.println(sMsg);
				throw new Exception(sMsg);
			}
		}
		
		if (i < 0 && (deploy || download)) {
			String sMsg = MsgHandler.getString("64", "Diagram file or directory must be specified");
			System.out.println(sMsg);
			throw new Exception(sMsg);
		}
				
		if (deploy || download) {
			// Reached when the command line ended with switches only, for example "-deploy -dbName
			// X" with i = 3 = args.length.
			if (i >= args.length) {
				String sMsg = MessageFormat.format(MsgHandler.getString("67", "Must specify <source file> value at the end of command line for {0} or {1} option."), DEPLOY, DOWNLOAD);
				System.out.println(sMsg);
				throw new Exception(sMsg);
			}
			
			if ( i+1 < args.length) { // more than one argument follows the options
				String wrongArg = "";
				int j=0; 
				// Joins every leftover argument into the message. Example: "-deploy a.xml b.xml"
				// stops at i = 1 with three arguments, so j runs 0 and 1, giving "a.xml, b.xml"
				// and a count of 2.
				for (j=0; j+i < args.length; j++) {
					wrongArg += (((j>0)? ", " : "") + args[i+j]);
				}
				
				String sMsg = "";
				if (download) {
					sMsg = MessageFormat.format(MsgHandler.getString("65", "{0} option only supports one specific file name but got {1} from command line: {2}"),  DOWNLOAD, j, wrongArg);
				}
				// When both -deploy and -download are set, this deploy message replaces the
				// download one, and the exception is thrown before the one-action check below is
				// ever reached.
				if (deploy) {
					sMsg = MessageFormat.format(MsgHandler.getString("66", "{0} option only supports one specific file or directory name but got {1} from command line: {2}"),  DEPLOY, j, wrongArg);
				}
					System.out.println(sMsg);
					throw new Exception(sMsg);
				
			} else {
				inputFileOrPath = args[i];
			}
		}		
		
		// Runs before the data source and dbAccess.cfg fallbacks, so the settings shown are only
		// what the command line gave.
		if (verbose) {
			printCommandLineInput();
		}
				
		// No action switch is not treated as an error: the run ends here with status 0.
		if ( !deploy && !list && !download && !delete) {
			String sLog = MessageFormat.format(MsgHandler.getString("68", "None of the following options is given: {0}, {1}, {2}, {3}."), DEPLOY, DELETE, DOWNLOAD, LIST);
			System.out.println(sLog);			
			System.out.println("Exit!");
			System.exit(0);
		}		
		
		// validation check
		int optionCount = 0;
		// Each failed check prints its message and clears this flag, so the user sees every
		// problem at once before the single exception below.
		boolean valid = true;
		
		if (deploy) optionCount++;
		if (list) optionCount++;
		if (download) optionCount++;
		if (delete) optionCount++;
		
		if (optionCount > 1) {
			String sMsg = MessageFormat.format(MsgHandler.getString("69", "Please only specify one of the following options: {0}, {1}, {2}, {3}"),DEPLOY, DELETE, DOWNLOAD, LIST);
			System.out.println(sMsg);
			valid = false;
		}
		
		
		// Only fields still null are filled, so command-line values always win over the data
		// source details. This lookup runs even when a check above has already failed.
		DataSourceReader dsr = DataSourceReader.getDataSourceDetails(jboss_home, DATASOURCE);
		if (dbHost == null) dbHost = dsr.getDbHost();
		if (dbName == null) dbName = dsr.getDbName();
		if (dbPort == null) dbPort = dsr.getDbPort();
		if (dbDriver == null) dbDriver = dsr.getDbDriver();
				
		String dbAccessFileName = System.getProperty(ACTIVATOR_ETC) + File.separator + "config" + File.separator + "dbAccess.cfg";
		DBAccessFileReader dafr = null;
		File dbAccessFile = new File(dbAccessFileName);
		// The file is optional; when it is absent dafr stays null, and the user and password then
		// have no fallback.
		if (dbAccessFile.exists())
			dafr = DBAccessFileReader.getDBAccessCredentials(dbAccessFileName);
		
		if (dbUser == null && dafr != null) {
			System.out.println(MessageFormat.format(MsgHandler.getString("70", "Option {0} is not specified, try to get its value from file {1} ..."),DBUSER, dbAccessFileName));
			// The reader may still return null, which the null checks just below report.
			dbUser = dafr.getDbUsername(); 
		}

		if (dbPassword == null && dafr != null) {
			System.out.println(MessageFormat.format(MsgHandler.getString("70", "Option {0} is not specified, try to get its value from file {1} ..."),DBPASSWD, dbAccessFileName));
			dbPassword = dafr.getDbPassword();
		}

		if (dbUser == null) {
			String sMsg = MessageFormat.format(MsgHandler.getString("71", "Please specify db user by using {0} option  or directly set its value in file {1} as: username=hpsauser"),DBUSER, dbAccessFileName);
			System.out.println(sMsg);
			valid = false;
		}
			
		if (dbPassword == null) {
			String sMsg = MessageFormat.format(MsgHandler.getString("72", "Please specify db user password by using {0} option or directly set value in file {1} as: password=hpsauserpassword"),DBPASSWD, dbAccessFileName);
			System.out.println(sMsg);
			valid = false;
		}
		
		if (dbHost == null) {
			// Host and port are the only settings given fixed defaults, and only after both the
			// command line and the data source left them null; the instance name has none.
			dbHost = "localhost";
			String sMsg = MessageFormat.format(MsgHandler.getString("73", "Using localhost as the db host because {0} option is not specified."),DBHOST);
			System.out.println(sMsg);
		}
		
		if (dbPort == null) {
			dbPort = "1521";
			System.out.println(MessageFormat.format(MsgHandler.getString("282", "Using 1521 as the db port because {0} option is not specified."),DBPORT));
		}
		
		if (dbName == null) {
			String sMsg = MessageFormat.format(MsgHandler.getString("74", "Please specify oracle db instance name by using {0} option."),DBNAME);
			System.out.println(sMsg);
			valid = false;
		}
			
		if (download || delete) {
			// Trimming means a name made only of spaces, such as -diagramName " ", is rejected as
			// well.
			if (name == null || name.trim().equals("")) {
				String sMsg = MessageFormat.format(MsgHandler.getString("75", "Please specify {0} option if {1} or {2} option has been specified."),DIAGRAMNAME, DELETE, DOWNLOAD);
				System.out.println(sMsg);
				valid = false;
				
			}
		}
		
		// Only delete accepts -force, so giving it with any other action is a validation error.
		if (force && (deploy || download || list)) {
			String sMsg = MessageFormat.format(MsgHandler.getString("76", "Do not need to specify {0} option when one of {1}, {2}, {3} option is specified. {4} just supports {5} option."), FORCE, DEPLOY, DOWNLOAD, LIST, FORCE, DELETE);
			System.out.println(sMsg);
			valid = false;
		}
		
		// Only delete and download pass name and solution on to DiagramDeployerAPI, so giving
		// either option with deploy or list is rejected.
		if (deploy && (name != null || solution != null) ) {
			String sMsg = MessageFormat.format(MsgHandler.getString("77", "Do not need to specify {0} or {1} option when {2} option is specified."), DIAGRAMNAME, SOLUTION, DEPLOY);
			System.out.println(sMsg);
			valid = false;
		}
		
		if (list && (name != null || solution != null) ) {
			String sMsg = MessageFormat.format(MsgHandler.getString("77", "Do not need to specify {0} or {1} option when {2} option is specified."), DIAGRAMNAME, SOLUTION, LIST);
			System.out.println(sMsg);
			valid = false;
		}		

		if (!valid) {
			throw new Exception(MsgHandler.getString("78", "Error occured during option validation."));
		}

		// The .xml suffix decides the mode. "defs.XML" deploys just that path, with no existence
		// check here, while "defs" is scanned as a directory, and getXMLFileNames fails if it is
		// not one.
		if (deploy) {
			String xmlFile = getXMLFile();
			if (xmlFile != null)
				filesToDeploy.add(xmlFile);
			else {
				filesToDeploy.addAll(getXMLFileNames());
			}
		}
		
		if (download) {
			File targetFile = new File(inputFileOrPath);
			// An existing plain file is accepted here; what happens to it is left to
			// downloadDefinition2File.
			if (targetFile.exists() && targetFile.isDirectory()) {
				throw new Exception(MessageFormat.format(MsgHandler.getString("79", "Current specified input file name for downloading diagram defintion to is an existing directory: {0}."), inputFileOrPath));
			}
			sDownload2File = inputFileOrPath;
		}
		
	}
	
	/**
	 * deploy the diagram to database in required format
	 * @throws XException 
	 */
	private static void deploy() throws XException {		

		Connection connection = null;
		try {
			connection = getConnection();
			// The original autocommit setting is restored only after a successful commit. On
			// failure the connection is simply closed in finally.
			boolean auto = connection.getAutoCommit();
			// With autocommit off, all files in filesToDeploy are committed together, so an
			// XException from any one of them rolls back all of them.
			connection.setAutoCommit(false);
			DiagramDeployerAPI.deployDefinition(connection,filesToDeploy, verbose);
			connection.commit();
			connection.setAutoCommit(auto);
		} catch (XException e) {
			try {
				if (connection!=null) connection.rollback();
			} catch (SQLException e1) {
				if (verbose)
					e1.printStackTrace();
			}
			throw e;
		} catch (SQLException e) {
			try {
				if (connection!=null) connection.rollback();
			} catch (SQLException e1) {
				if (verbose)
					e1.printStackTrace();
			}
			throw new DeploymentException(e);
		} finally {
			if (connection != null) {
				try {
					// A failure to close is only printed with -verbose, so it never replaces an
					// exception already on its way out.
					connection.close();
				} catch(SQLException e) { // ignore
					if (verbose)
						e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * List all the diagram definitions in the DB.
	 * @throws XException
	 */
	private static void list() throws XException {
		// Read-only use: no transaction is started and autocommit is left as the driver gives it.
		Connection connection = null;
		try {
			connection = getConnection();
			DiagramDeployerAPI.listAllDefinitions(connection);
		} catch (XException e) {
			throw e;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					if (verbose)
						e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Delete a definition from the DB.
	 * @throws XException
	 */
	private static void delete() throws XException {
		Connection connection = null;
		try {
			connection = getConnection();
			// Autocommit is not restored afterwards because the connection is closed in finally
			// either way.
			connection.setAutoCommit(false);// start a transaction
			
			DiagramDeployerAPI.deleteDefinitionFromDB(connection, name, solution, force);
			try{
				connection.commit();
			}catch(SQLException e){
				if (verbose)
					e.printStackTrace();
				throw e;
			}
		} catch (XException e) {
			try {
				if (connection!=null) connection.rollback();
			} catch (SQLException e1) {
				if (verbose)
					e1.printStackTrace();
			}
			throw e;
			
		} catch (SQLException e){
			try {
				if (connection!=null) connection.rollback();
			} catch (SQLException e1) {
				if (verbose)
					e1.printStackTrace();
			}
			throw new DeploymentException(e);
			
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch(SQLException e) { // ignore
					if (verbose)
						e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Download a definition from database, save to a file.
	 * @throws XException
	 */
	private static void download() throws XException {
		// Runs like list, with no transaction; name and solution select the definition and
		// sDownload2File is the file it is written to.
		Connection connection = null;
		try {
			connection = getConnection();
			DiagramDeployerAPI.downloadDefinition2File(connection,name,solution,sDownload2File);
		} catch (XException e) {
			throw e;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch(SQLException e) { // ignore
					if (verbose)
						e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * get xml file name
	 * @return the input path if it names an XML file, otherwise null
	 */
	private static String getXMLFile() {

		// Upper-casing makes the suffix test case-insensitive, so "a.xml" and "a.Xml" both match;
		// whether the file exists is not checked here.
		if (inputFileOrPath.toUpperCase().endsWith(".XML")) {
			if (verbose)
				System.out.println(MessageFormat.format(MsgHandler.getString("80", "Reading diagram definition file {0}"),inputFileOrPath));
			return inputFileOrPath;
		} else {
			return null;
		}
		
	}
	
	/**
	 * Returns the path of every entry in the input directory whose name ends in .xml;
	 * subdirectories are not searched. It throws when the path ends in .xml, is not a directory,
	 * or holds no matching entry.
	 */
	private static List<String> getXMLFileNames() throws Exception {
		List<String> result = new ArrayList<String>();
		File dir;
		File[] files;
		if (inputFileOrPath.toUpperCase().endsWith(".XML")) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("81", "The input is a XML file, not a directory: {0}"),inputFileOrPath));
		}
		dir = new File(inputFileOrPath);
		if (!dir.isDirectory()) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("82", "File does not exist or is not an XML file or the input is not directory or the directory does not exist: {0}"),inputFileOrPath));
		}
		// listFiles returns null when the directory cannot be read, which is reported the same way
		// as an empty match. Its order is not guaranteed, so files may be deployed in any order.
		files = dir.listFiles(new XMLFileFilter());
		if (files == null || files.length == 0) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("83", "No XML file found in dir: {0}"),inputFileOrPath));
		}
		for (int i = 0; i < files.length; i++) {
			if (verbose)
				System.out.println(MessageFormat.format(MsgHandler.getString("84", "Reading XML file {0}"),files[i].getName()));
			// getPath joins the directory as given with the entry name, so relative input gives
			// relative paths.
			result.add(files[i].getPath());
		}
		return result;
	}
	
	private static void printVersion() {
		System.out.println("HP Service Activator DiagramDeployer tool " + ActivatorVersion.getVersion());
	}

	/**
	 * Writes to stderr, replacing the password with a fixed mask that does not reveal its length.
	 */
	private static void printCommandLineInput(){
		System.err.println("DB user:\t\t" + (dbUser == null ? "" : dbUser));
		System.err.println("DB password:\t\t" + (dbPassword == null ? "" : "********"));
		System.err.println("DB host:\t\t" + (dbHost == null ? "" : dbHost));
		System.err.println("DB instance name:\t" + (dbName == null ? "" : dbName));
		System.err.println("DB port:\t\t" + (dbPort == null ? "" : dbPort));
		
		System.err.println("Deploy:\t\t\t" + deploy);
		System.err.println("List:\t\t\t" + list);
		System.err.println("Download:\t\t" + download);
		System.err.println("Delete:\t\t\t" + delete);
		System.err.println("Force:\t\t\t" + force);
		System.err.println("InputFileOrPath:\t" + (inputFileOrPath == null ? "" : inputFileOrPath));
	}
	
	/**
	 * get database connection accroding to parameters read before.
	 * @return Database connection
	 * @throws DeploymentException
	 */
	private static Connection getConnection() throws DeploymentException {
		Connection connection = null;
		DSDetails dsd = new DSDetails();
		// The driver has no command-line option and comes only from the data source details read
		// in checkOptions.
		dsd.driver = dbDriver;
		dsd.databaseHost = dbHost;
		dsd.port = dbPort;
		dsd.instance = dbName;
		dsd.username = dbUser;
		dsd.password = dbPassword;
		connection = DBUtils.getDBConnection(dsd);
		// A null connection from DBUtils is turned into a DeploymentException, so callers always
		// get either a usable connection or an exception.
		if (connection == null) { 
			String sMsg = MsgHandler.getString("85", "Unable to get a valid database connection");
			System.out.println(sMsg);
			throw new DeploymentException(sMsg);
		}
		return connection;
	}

	/**
	 * Accepts entries by name alone, so a subdirectory whose name ends in .xml would also pass the
	 * filter.
	 */
	public static class XMLFileFilter implements FilenameFilter {

		public String XML_EXT = ".XML";

		public boolean accept(File dir, String name) {
			// The name is upper-cased before the comparison, so XML_EXT must stay in upper case
			// for any name to match.
			return name.toUpperCase().endsWith(XML_EXT);
		}

	}

	/**
	 * Writes to stderr; it runs when there are no arguments and for each -help. The dbAccess.cfg
	 * path is built the same way checkOptions builds it.
	 */
	private static void printUsage(){
		String dbAccessFileName = System.getProperty(ACTIVATOR_ETC) + File.separator + "config" + File.separator + "dbAccess.cfg";
		System.err.println("Usage: " + DD_COMMAND_LINE + " <options> <source file>");
		System.err.println(" where <options> include:");
		System.err.println("  " + DEPLOY + "\t\t\tDeploy a specified diagram definition file or files under a specified directory to database");
		System.err.println("  " + DELETE + "\t\t\tDelete a specified diagram definition from database");
		System.err.println("  " + DOWNLOAD + "\t\t\tDownload a specified diagram definition to locale file system with the specified file name");
		System.err.println("  " + LIST + "\t\t\t\tList all inventory diagram definitions stored in database");
		System.err.println("  " + VERBOSE + "\t\t\tPrint out detail information including the exception");
		System.err.println("  " + VERSION + "\t\t\tPrint out version information");
		System.err.println("  " + HELP + "\t\t\t\tShow how to use this command line tool");
		System.err.println("  " + FORCE + "\t\t\tForce to delete diagram definition from db even if it has been grant to role(s)");
		System.err.println("  " + DBHOST + " <DBHOST>\t\tName of the database host, default is localhost");
		System.err.println("  " + DBNAME + " <DB>\t\t\tName of the database instance");
		System.err.println("  " + DBPORT + " <DBPORT>\t\tOracle database port, default is 1521");
		System.err.println("  " + DBUSER + " <DBUSER>\t\tUser name of the database instance");
		System.err.println("  " + DBPASSWD + " <DBPASSWORD>\tPassword of db user name");
		System.err.println("  " + SOLUTION + " <SOLUTION>\t\tSolution name of diagram definition");
		System.err.println("  " + DIAGRAMNAME + " <DIAGRAMNAME>\tDiagram name of diagram definition");
		System.err.println("\nNotes: ");
		System.err.println("  1. " + " Can just specify one of: " + DEPLOY + ", " + DELETE + ", " + DOWNLOAD + ", " +LIST);
		System.err.println("  2. " + " Must specify " + DBUSER + " and " + DBPASSWD + " options for anyone of above 4 options mentioned in Notes 1.");
		System.err.println("  3. " + " Value of " +  DBHOST + ", " + DBNAME + " and " + DBPORT + " options will be read from java:/hpsa/jdbc/mwfmDB if they are not specified in command line.");
		System.err.println("  4. " + " Value of " +  DBUSER + " and " + DBPASSWD + " options will be read from file " + dbAccessFileName + " if they are not specified in command line and meanwhile the file exists.");
		System.err.println("  5. " + " <source file> is a MUST for -deploy and -download options, but it is not needed for -delete and -list options.");
		System.err.println("  6. " + " When specified -deploy option, then <source file> can be a file or directory.");
		System.err.println("  7. " + " When specified -download option, then <source file> must be a file name for saving diagram definition file.");
		System.err.println("  8. " + " " + FORCE + " option is only for " + DELETE + " option.");
		System.err.println("  9. " + " " + DIAGRAMNAME + " options is only for " + DELETE + " and " + DOWNLOAD + " options.");
		System.err.println("  10. " + " " + SOLUTION +  " option is only for " + DELETE + " and " + DOWNLOAD + " options.");
		System.err.println("  11. " + " When specifed " + DELETE + " or " + DOWNLOAD + " option, then " + DIAGRAMNAME + " option is a MUST.");
		System.err.println("  13. " + " Suggests to add " + VERBOSE + " to see detail information (including error message).");
		System.err.println("  14. If the specified value contains space(s), please add \"\" to include this value. For example: -diagramName \"demo diagram\"");
		System.err.println("  15. " + "All options are non case sensitive.");
		System.err.println("\nExamples: ");
		System.err.println("  1. " + DD_COMMAND_LINE + " -deploy -dbHost <DBHOST> -dbName <DB> -dbPort <DBPORT> -dbUser <DBUSER> -dbPassword <DBPASSWORD> <FileOrDir>");
		System.err.println("  2. " + DD_COMMAND_LINE + " -delete -force -dbHost <DBHOST> -dbName <DB> -dbPort <DBPORT> -dbUser <DBUSER> -dbPassword <DBPASSWORD> -solution <SOLUTION> -diagramName <DIAGRAMNAME> ");
		System.err.println("  3. " + DD_COMMAND_LINE + " -download -dbHost <DBHOST> -dbName <DB> -dbPort <DBPORT> -dbUser <DBUSER> -dbPassword <DBPASSWORD> -solution <SOLUTION> -diagramName <DIAGRAMNAME> <TargetFileName>");
		System.err.println("  4. " + DD_COMMAND_LINE + " -list -dbHost <DBHOST> -dbName <DB> -dbPort <DBPORT> -dbUser <DBUSER> -dbPassword <DBPASSWORD>");
	}

}
