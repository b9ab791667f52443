/*
 * Parses command-line options into static fields, fills in database connection settings from a
 * data source definition, a credentials file and fixed defaults, and then runs exactly one of four
 * operations on diagram definitions: deploy, delete, download or list. main calls checkOptions
 * first, and every operation method reads the static fields it set, so no operation may run before
 * validation. Each operation opens its own connection through getConnection and closes it in a
 * finally block, and deploy and delete wrap their work in a transaction. Any exception ends the
 * process with status 1, while giving no operation ends it with status 0.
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
 * Command Line Tool Class which allow user to deploy, list, delete and download diagram definitions to or from the database.
 *
 */
public class XMapDesignerCMD
{

    /**
     * Option names; checkOptions compares each argument with them ignoring case, so -DEPLOY and
     * -deploy are the same option.
     */
    public static final String DBUSER           = "-dbUser";

    public static final String DBPASSWD         = "-dbPassword";

    public static final String DBHOST           = "-dbHost";

    public static final String DBNAME           = "-dbName";

    public static final String DBPORT           = "-dbPort";

    public static final String DEPLOY           = "-deploy";

    public static final String LIST             = "-list";

    public static final String DOWNLOAD         = "-download";

    public static final String DELETE           = "-delete";

    public static final String FORCE            = "-force";
    public static final String SOLUTION         = "-solution";
    public static final String DIAGRAMNAME      = "-diagramName";

    public static final String HELP             = "-help";

    public static final String VERBOSE          = "-verbose";

    public static final String VERSION          = "-version";

    public static final String DD_COMMAND_LINE  = "XMapDesigner";

    /**
     * Data source name handed to DataSourceReader, together with the JBoss home, to look up the
     * default host, instance name, port and driver.
     */
    private static final String DATASOURCE      = "java:/hpsa/jdbc/mwfmDB";

    /**
     * Read as a system property, not an environment variable; it must be non-blank or validation
     * fails before any argument is parsed.
     */
    private static final String JBOSS_HOME      = "JBOSS_HOME";

    /**
     * System property naming the directory under which config/dbAccess.cfg is looked for, both for
     * credentials and in the usage text.
     */
    private static final String ACTIVATOR_ETC   = "ACTIVATOR_ETC";

    /**
     * Connection settings start null and are filled first from the command line, then by the
     * fallbacks in checkOptions; getConnection reads them as they stand afterwards.
     */
    private static String       dbUser          = null;

    private static String       dbPassword      = null;

    private static String       dbHost          = null;

    private static String       dbName          = null;

    private static String       dbPort          = null;

    /**
     * No option sets this; it only ever comes from the data source definition.
     */
    private static String       dbDriver        = null;

    /**
     * The single positional token after the options; it is only set for -deploy or -download.
     */
    private static String       inputFileOrPath = null;

    /**
     * Operation flags. Once checkOptions returns, exactly one of deploy, list, download and delete
     * is true.
     */
    protected static boolean    deploy          = false;

    private static boolean      list            = false;

    protected static boolean    download        = false;

    protected static boolean    delete          = false;

    /**
     * Only accepted together with -delete, and passed through to deleteDefinitionFromDB.
     */
    protected static boolean    force           = false;

    /**
     * Solution and diagram name identify the definition for -delete and -download; setting either
     * with -deploy or -list fails validation.
     */
    private static String       solution        = null;

    private static String       name            = null;

    /**
     * Value of the JBOSS_HOME system property, used only to locate the data source definition.
     */
    private static String       jboss_home      = null;

    /**
     * Paths to deploy, appended to and not replaced by checkOptions: one XML file or every XML
     * file of a directory.
     */
    private static List<String> filesToDeploy   = new ArrayList<String>();

    /**
     * Target file for -download; checkOptions rejects a path that is an existing directory.
     */
    private static String       sDownload2File  = null;

    /**
     * Set while parsing, so it only takes effect once its token is reached; an error in an earlier
     * token prints no stack trace.
     */
    private static boolean      verbose         = false;

    /**
     * To start-up the tool
     *
     * @param args
     */
    public static void main(String[] args)
    {
        // With no arguments at all the usage text is printed and the process exits with status 0,
        // before JBOSS_HOME is even checked.
        if (args.length == 0)
        {
            printUsage();
            System.exit(0);
        }

        // Errors in validation and errors in the operation are reported the same way: the message
        // is printed, the stack trace only with -verbose, and the exit status is 1.
        try
        {
            // checkOptions may itself end the process with status 0 when no operation flag is
            // given, so reaching the next block means exactly one flag is set.
            checkOptions(args);
        }
        catch (Exception e)
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("58", "Unexpected error occured in diagram deployer: {0}"), e.getMessage()));
            if (verbose)
            {
                e.printStackTrace();
            }
            System.out.println(MsgHandler.getString("59", "Exit!"));
            System.exit(1);
        }

        try
        {
            // The four checks run in a fixed order, but validation leaves only one flag true, so
            // one operation runs per invocation.
            if (deploy)
            {
                deploy();
            }
            if (delete)
            {
                delete();
            }
            if (download)
            {
                download();
            }
            if (list)
            {
                list();
            }
        }
        catch (Exception e)
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("58", "Unexpected error occured in diagram deployer: {0}"), e.getMessage()));
            if (verbose)
            {
                e.printStackTrace();
            }
            System.out.println(MsgHandler.getString("59", "Exit!"));
            System.exit(1);
        }
        // Reached only if no operation threw; main then returns normally, giving exit status 0.
        System.out.println(MsgHandler.getString("60", "Success."));
    }

    /**
     * Check if command line has valid format. And get value for those for set by commands.
     *
     * @param args
     * @throws Exception
     */
    private static void checkOptions(String[] args) throws Exception
    {

        // JBOSS_HOME is required even for -help or -version, because this check comes before the
        // argument loop.
        jboss_home = System.getProperty(JBOSS_HOME);
        if (jboss_home == null || jboss_home.trim().equals(""))
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("61", "Unable to get system property: \"{0}\"."), JBOSS_HOME));
        }

        // Only the keys matter: the map serves as a case-insensitive set of known option names,
        // used to tell whether the token after a value option is another option rather than its
        // value. A value that starts with a dash but is not in this set, such as -x, is accepted
        // as the value.
        Map<String, String> ddOptions = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        ddOptions.put(DBUSER, "");
        ddOptions.put(DBPASSWD, "");
        ddOptions.put(DBHOST, "");
        ddOptions.put(DBNAME, "");
        ddOptions.put(DBPORT, "");
        ddOptions.put(DEPLOY, "");
        ddOptions.put(LIST, "");
        ddOptions.put(DOWNLOAD, "");
        ddOptions.put(DELETE, "");
        ddOptions.put(FORCE, "");
        ddOptions.put(SOLUTION, "");
        ddOptions.put(DIAGRAMNAME, "");
        ddOptions.put(HELP, "");
        ddOptions.put(VERSION, "");
        ddOptions.put(VERBOSE, "");

        int index = 0;
        String errorMsg = "";
        // Consumes leading tokens that start with a dash; the first token that does not stops the
        // loop and leaves index on it, marking where the positional arguments begin. Example:
        // {"-deploy", "dir"} stops with index 1.
        for (; index < args.length; index++)
        {

            if (!args[index].startsWith("-"))
            {
                break;
            }

            // -version and -help print at once and parsing goes on, so they can be mixed with
            // other options; given alone they end at the no-operation check below.
            if (args[index].equalsIgnoreCase(VERSION))
            {
                printVersion();
                continue;
            }
            if (args[index].equalsIgnoreCase(HELP))
            {
                printUsage();
                continue;
            }
            // Flag options take no value; repeating one simply sets the flag again.
            if (args[index].equalsIgnoreCase(DEPLOY))
            {
                deploy = true;
                continue;
            }
            if (args[index].equalsIgnoreCase(LIST))
            {
                list = true;
                continue;
            }
            if (args[index].equalsIgnoreCase(DOWNLOAD))
            {
                download = true;
                continue;
            }
            if (args[index].equalsIgnoreCase(DELETE))
            {
                delete = true;
                continue;
            }

            if (args[index].equalsIgnoreCase(FORCE))
            {
                force = true;
                continue;
            }

            if (args[index].equalsIgnoreCase(HELP))
            {
                printUsage();
                continue;
            }
            if (args[index].equalsIgnoreCase(VERBOSE))
            {
                verbose = true;
                continue;
            }

            if (args[index].equalsIgnoreCase(DBUSER))
            {
                // index is moved onto the value before it is checked, so the loop's increment
                // lands on the token after the value. Example: {"-dbUser", "u", "-list"} gives
                // index 1, and then the next pass reads "-list" at 2.
                index++;
                // The value counts as missing when the option is the last argument or when the
                // next token equals, ignoring case, one of the names in ddOptions.
                if (index >= args.length || ddOptions.containsKey(args[index]))
                {
                    errorMsg = MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"), DBUSER);
                    System.out.println(errorMsg);
                    throw new Exception(errorMsg);
                }

                dbUser = args[index];
                continue;
            }
            // Same value-taking pattern as -dbUser; a repeated option keeps the last value given.
            if (args[index].equalsIgnoreCase(DBPASSWD))
            {
                index++;
                if (index >= args.length || ddOptions.containsKey(args[index]))
                {
                    errorMsg = MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"), DBPASSWD);
                    System.out.println(errorMsg);
                    throw new Exception(errorMsg);
                }

                dbPassword = args[index];
                continue;
            }
            if (args[index].equalsIgnoreCase(DBHOST))
            {
                index++;
                if (index >= args.length || ddOptions.containsKey(args[index]))
                {
                    errorMsg = MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"), DBHOST);
                    System.out.println(errorMsg);
                    throw new Exception(errorMsg);
                }

                dbHost = args[index];
                continue;
            }
            if (args[index].equalsIgnoreCase(DBNAME))
            {
                index++;
                if (index >= args.length || ddOptions.containsKey(args[index]))
                {
                    errorMsg = MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"), DBNAME);
                    System.out.println(errorMsg);
                    throw new Exception(errorMsg);
                }

                dbName = args[index];
                continue;
            }
            if (args[index].equalsIgnoreCase(DBPORT))
            {
                index++;
                if (index >= args.length || ddOptions.containsKey(args[index]))
                {
                    errorMsg = MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"), DBPORT);
                    System.out.println(errorMsg);
                    throw new Exception(errorMsg);
                }

                dbPort = args[index];
                continue;
            }

            if (args[index].equalsIgnoreCase(SOLUTION))
            {
                index++;
                if (index >= args.length || ddOptions.containsKey(args[index]))
                {
                    errorMsg = MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"), SOLUTION);
                    System.out.println(errorMsg);
                    throw new Exception(errorMsg);
                }

                solution = args[index];
                continue;
            }

            if (args[index].equalsIgnoreCase(DIAGRAMNAME))
            {
                index++;
                if (index >= args.length || ddOptions.containsKey(args[index]))
                {
                    errorMsg = MessageFormat.format(MsgHandler.getString("62", "Please specify value for option {0}"), DIAGRAMNAME);
                    System.out.println(errorMsg);
                    throw new Exception(errorMsg);
                }

                name = args[index];
                continue;
            }

            // Any dash token not matched above is rejected, including a misspelling such as
            // -lists.
            errorMsg = MessageFormat.format(MsgHandler.getString("63", "Unrecognized option: {0}"), args[index]);
            System.out.println(errorMsg);
            throw new Exception(errorMsg);
        }

        if (index < 0 && (deploy || download))
        {
            errorMsg = MsgHandler.getString("64", "Diagram file or directory must be specified");
            System.out.println(errorMsg);
            throw new Exception(errorMsg);
        }

        // The positional argument is required only for -deploy and -download; for -list and
        // -delete the tokens after the options are not examined.
        if (deploy || download)
        {
            // index equals args.length when every token started with a dash, that is, when no file
            // or directory was given.
            if (index >= args.length)
            {
                errorMsg = MessageFormat.format(MsgHandler.getString("67", "Must specify <source file> value at the end of command line for {0} or {1} option."),
                        DEPLOY,
                        DOWNLOAD);
                System.out.println(errorMsg);
                throw new Exception(errorMsg);
            }

            //more than 1 file or more than 1 dir name. e.g., XMapDesigner -deploy fileName1 fileName2 
            if (index + 1 < args.length)
            {
                String sFileNameList = "";
                int count = 0;
                // Collects every remaining token for the message. Example: {"-deploy", "a.xml",
                // "b.xml"} has index 1, so count reaches 2 and the list reads "a.xml, b.xml".
                for (; count + index < args.length; count++)
                {
                    sFileNameList += (count > 0 ? ", " : "") + args[index + count];
                }

                // If both flags are set the deploy message replaces the download one because it is
                // built last; the mutual-exclusion check further down is never reached since this
                // throws first.
                if (download)
                {
                    errorMsg = MessageFormat.format(MsgHandler.getString("65", "{0} option only supports one specific file name but got {1} from command line: {2}"),
                            DOWNLOAD,
                            count,
                            sFileNameList);
                }
                if (deploy)
                {
                    errorMsg = MessageFormat.format(MsgHandler.getString("66", "{0} option only supports one specific file or directory name but got {1} from command line: {2}"),
                            DEPLOY,
                            count,
                            sFileNameList);
                }
                System.out.println(errorMsg);
                throw new Exception(errorMsg);
            }

            inputFileOrPath = args[index];
        }

        // Runs before the fallbacks below, so it shows only what the command line set; host, port
        // and name read later from the data source do not appear.
        if (verbose)
        {
            printCommandLineInput();
        }

        // Giving no operation is not treated as an error: the message is printed and the process
        // exits with status 0, which is also how a run of -help or -version alone ends.
        if (!deploy && !list && !download && !delete)
        {
            errorMsg = MessageFormat.format(MsgHandler.getString("68", "None of the following options is given: {0}, {1}, {2}, {3}."),
                    DEPLOY,
                    DELETE,
                    DOWNLOAD,
                    LIST);
            System.out.println(errorMsg);
            System.out.println("Exit!");
            System.exit(0);
        }

        // From here problems are collected rather than thrown one by one: each failed check prints
        // its own message and clears isOK, so the user sees all of them before the single
        // exception below.
        boolean isOK = true;
        int intSum = 0;
        // Counts the operation flags; for example -deploy -list gives 2 and fails.
        if (deploy)
        {
            intSum++;
        }
        if (list)
        {
            intSum++;
        }

        if (download)
        {
            intSum++;
        }

        if (delete)
        {
            intSum++;
        }

        if (intSum > 1)
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("69", "Please only specify one of the following options: {0}, {1}, {2}, {3}"),
                    DEPLOY,
                    DELETE,
                    DOWNLOAD,
                    LIST));
            isOK = false;
        }

        // Host, instance name, port and driver not given on the command line come from the data
        // source definition under the JBoss home; a command-line value always wins.
        DataSourceReader dsReader = DataSourceReader.getDataSourceDetails(jboss_home, DATASOURCE);
        if (dbHost == null)
        {
            dbHost = dsReader.getDbHost();
        }

        if (dbName == null)
        {
            dbName = dsReader.getDbName();
        }

        if (dbPort == null)
        {
            dbPort = dsReader.getDbPort();
        }

        if (dbDriver == null)
        {
            dbDriver = dsReader.getDbDriver();
        }

        // Credentials fall back to this file only when it exists; if it does not, a missing user
        // or password fails validation.
        String accessFilePath = System.getProperty(ACTIVATOR_ETC) + File.separator + "config" + File.separator + "dbAccess.cfg";

        DBAccessFileReader fileDBAccess = null;
        File accessFile = new File(accessFilePath);
        if (accessFile.exists())
        {
            fileDBAccess = DBAccessFileReader.getDBAccessCredentials(accessFilePath);
        }

        // The file's value is taken as is; if it returns null, the check below still reports the
        // option as missing.
        if (dbUser == null && fileDBAccess != null)
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("70", "Option {0} is not specified, try to get its value from file {1} ..."), DBUSER, accessFilePath));
            dbUser = fileDBAccess.getDbUsername();
        }

        if (dbPassword == null && fileDBAccess != null)
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("70", "Option {0} is not specified, try to get its value from file {1} ..."), DBPASSWD, accessFilePath));
            dbPassword = fileDBAccess.getDbPassword();
        }

        if (dbUser == null)
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("71", "Please specify db user by using {0} option  or directly set its value in file {1} as: username=hpsauser"),
                    DBUSER,
                    accessFilePath));
            isOK = false;
        }

        if (dbPassword == null)
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("72", "Please specify db user password by using {0} option or directly set value in file {1} as: password=hpsauserpassword"),
                    DBPASSWD,
                    accessFilePath));
            isOK = false;
        }

        // Host and port fall back to fixed values last, only when neither the command line nor the
        // data source provided them; the instance name has no such default and is required.
        if (dbHost == null)
        {
            dbHost = "localhost";
            System.out.println(MessageFormat.format(MsgHandler.getString("73", "Using localhost as the db host because {0} option is not specified."), DBHOST));
        }

        if (dbPort == null)
        {
            dbPort = "1521"; //default rdbms port number.
            System.out.println(MessageFormat.format(MsgHandler.getString("282", "Using 1521 as the db port because {0} option is not specified."), DBPORT));
        }

        if (dbName == null)
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("74", "Please specify oracle db instance name by using {0} option."), DBNAME));
            isOK = false;
        }

        // -delete and -download need a non-blank diagram name; the solution stays optional and may
        // be passed on as null.
        if (download || delete)
        {
            if (name == null || name.trim().equals(""))
            {
                System.out.println(MessageFormat.format(MsgHandler.getString("75", "Please specify {0} option if {1} or {2} option has been specified."), DIAGRAMNAME, DELETE, DOWNLOAD));
                isOK = false;
            }
        }

        // -force is accepted only with -delete.
        if (force && (deploy || download || list))
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("76", "Do not need to specify {0} option when one of {1}, {2}, {3} option is specified. {4} just supports {5} option."),
                    FORCE,
                    DEPLOY,
                    DOWNLOAD,
                    LIST,
                    FORCE,
                    DELETE));
            isOK = false;
        }

        if (deploy && (name != null || solution != null))
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("77", "Do not need to specify {0} or {1} option when {2} option is specified."),
                    DIAGRAMNAME,
                    SOLUTION,
                    DEPLOY));
            isOK = false;
        }

        if (list && (name != null || solution != null))
        {
            System.out.println(MessageFormat.format(MsgHandler.getString("77", "Do not need to specify {0} or {1} option when {2} option is specified."),
                    DIAGRAMNAME,
                    SOLUTION,
                    LIST));
            isOK = false;
        }

        // Raised once, after every check has had a chance to print its message.
        if (!isOK)
        {
            throw new Exception(MsgHandler.getString("78", "Error occured during option validation."));
        }

        // A path ending in .xml, in any letter case, is deployed as one file; anything else is
        // treated as a directory whose XML files are all deployed, and getXMLFileNames throws if
        // it is not a directory or holds no XML file.
        if (deploy)
        {
            List<String> tempFileNames = new ArrayList<String>();
            String tempName = getXMLFile();
            if (tempName != null)
            {

                tempFileNames.add(tempName);
            }
            else
            {
                tempFileNames.addAll(getXMLFileNames());
            }

            filesToDeploy.addAll(tempFileNames);
        }

        // An existing regular file is allowed as the download target; only an existing directory
        // is refused.
        if (download)
        {
            File tempFile = new File(inputFileOrPath);
            if (tempFile.exists() && tempFile.isDirectory())
            {
                throw new Exception(MessageFormat.format(MsgHandler.getString("79", "Current specified input file name for downloading diagram defintion to is an existing directory: {0}."),
                        inputFileOrPath));
            }

            sDownload2File = inputFileOrPath;
        }
    }

    /**
     * Deploy the diagram definition file(s) to database
     *
     * @throws XException
     */
    private static void deploy() throws XException
    {
        Connection connection = null;
        try
        {
            connection = getConnection();
            // The previous auto-commit mode is saved so it can be restored after a successful
            // commit.
            boolean isAutoCommit = connection.getAutoCommit();
            // All files are deployed in one transaction: if any of them fails, the rollback below
            // undoes the ones already written.
            connection.setAutoCommit(false);

            // Receives every path gathered by checkOptions, and verbose is passed through to it.
            DiagramDeployerAPI.deployDefinition(connection, filesToDeploy, verbose);
            // The commit and the mode restore run only when every definition was deployed without
            // an exception.
            connection.commit();
            connection.setAutoCommit(isAutoCommit);
        }
        catch (XException e)
        {
            // On a failed deploy the transaction is rolled back; a failure of the rollback itself
            // is only printed with -verbose, so the original error is the one that propagates.
            if (connection != null)
            {
                try
                {
                    if (connection != null)
                    {
                        connection.rollback();
                    }
                }
                catch (SQLException e1)
                {
                    if (verbose)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            throw e;
        }
        catch (SQLException e)
        {
            if (connection != null)
            {
                try
                {
                    if (connection != null)
                    {
                        connection.rollback();
                    }
                }
                catch (SQLException e1)
                {
                    if (verbose)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            // SQL errors from the connection calls are wrapped in DeploymentException, so main
            // reports them through the same handler as the API's own errors.
            throw new DeploymentException(e);
        }
        finally
        {
            // The connection is closed on every path; close failures are swallowed so they never
            // replace the result or error of the operation.
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (SQLException e)
                {
                    if (verbose)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Print out all deployed diagram definitions in database
     *
     * @throws XException
     */
    private static void list() throws XException
    {
        Connection connection = null;
        try
        {
            // Listing only reads, so no transaction is opened and the connection keeps its default
            // commit mode.
            connection = getConnection();
            DiagramDeployerAPI.listAllDefinitions(connection);
        }
        catch (XException e)
        {
            throw e;
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (SQLException e)
                {
                    if (verbose)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Delete a deployed diagram definition from database.
     *
     * @throws XException
     */
    private static void delete() throws XException
    {
        Connection connection = null;
        try
        {
            connection = getConnection();
            // The deletion runs with auto-commit off, so it is committed or rolled back as a
            // whole.
            connection.setAutoCommit(false);
            // name has been checked non-blank by checkOptions; solution may be null, and force is
            // true only when -force was given.
            DiagramDeployerAPI.deleteDefinitionFromDB(connection, name, solution, force);
            try
            {
                // A failed commit is printed with -verbose and rethrown, then caught by the
                // SQLException handler below, which rolls back and wraps it.
                connection.commit();
            }
            catch (SQLException e)
            {
                if (verbose)
                {
                    e.printStackTrace();
                }
                throw e;
            }

        }
        catch (XException e)
        {
            if (connection != null)
            {
                try
                {
                    if (connection != null)
                    {
                        connection.rollback();
                    }
                }
                catch (SQLException e1)
                {
                    if (verbose)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            throw e;
        }
        catch (SQLException e)
        {
            if (connection != null)
            {
                try
                {
                    if (connection != null)
                    {
                        connection.rollback();
                    }
                }
                catch (SQLException e1)
                {
                    if (verbose)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            throw new DeploymentException(e);
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (SQLException e)
                {
                    if (verbose)
                    {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Download a deployed diagram definition to the local host with the specified file name.
     *
     * @throws XException
     */
    private static void download() throws XException
    {
        Connection connection = null;
        try
        {
            connection = getConnection();
            // Writes the definition identified by diagram name and solution to the path checked in
            // checkOptions; no transaction is opened for this read.
            DiagramDeployerAPI.downloadDefinition2File(connection, name, solution, sDownload2File);
        }
        catch (XException e)
        {
            throw e;
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (SQLException e)
                {
                    if (verbose)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Get the diagram definition file name
     * return the name of the definition file
     * 
     * @return
     */
    private static String getXMLFile()
    {
        // Only the suffix is checked, ignoring case; a null return tells checkOptions to treat the
        // input as a directory.
        if (inputFileOrPath.toUpperCase().endsWith(".XML"))
        {
            if (verbose)
            {
                System.out.println(MessageFormat.format(MsgHandler.getString("80", "Reading diagram definition file {0}"), inputFileOrPath));
            }

            return inputFileOrPath;
        }
        return null;
    }

    /**
     * Get all the definition diagram file names from a specified directory
     * @return
     * @throws Exception 
     */
    private static List<String> getXMLFileNames() throws Exception
    {
        List<String> resultLS = new ArrayList<String>();
        // Guards the directory path against an .xml name, the case getXMLFile already handles.
        if (inputFileOrPath.toUpperCase().endsWith(".XML"))
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("81", "The input is a XML file, not a directory: {0}"), inputFileOrPath));
        }

        File tempDir = new File(inputFileOrPath);
        // isDirectory is false both for a missing path and for a regular file, so one message
        // covers both.
        if (!tempDir.isDirectory())
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("82", "File does not exist or is not an XML file or the input is not directory or the directory does not exist: {0}"),
                    inputFileOrPath));
        }

        // listFiles returns null when the directory cannot be read, which is reported here the
        // same way as an empty result.
        File[] listFiles = tempDir.listFiles(new XMLFileFilter());
        if (listFiles == null || listFiles.length == 0)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("83", "No XML file found in dir: {0}"), inputFileOrPath));
        }

        // Paths are added in the order listFiles returns them, which the JDK does not specify, and
        // getPath keeps them relative when inputFileOrPath is relative.
        for (int i = 0; i < listFiles.length; i++)
        {
            if (verbose)
            {
                System.out.println(MessageFormat.format(MsgHandler.getString("84", "Reading XML file {0}"), listFiles[i].getName()));
            }

            resultLS.add(listFiles[i].getPath());
        }

        return resultLS;
    }

    /**
     * Print the tool version information.
     */
    private static void printVersion()
    {
        System.out.println("HP Service Activator XMapDesigner " + ActivatorVersion.getVersion());
    }

    /**
     * Print out the command items
     */
    private static void printCommandLineInput()
    {
        // Writes to standard error; the password is never printed, only masked when it is set.
        System.err.println("DB user:\t\t" + (dbUser == null ? "" : dbUser));
        System.err.println("DB password:\t\t" + (dbPassword == null ? "" : "********"));
        System.err.println("DB host:\t\t" + (dbHost == null ? "" : dbHost));
        System.err.println("DB instance name:\t" + (dbName == null ? "" : dbName));
        System.err.println("DB port:\t\t" + (dbPort == null ? "" : dbPort));

        System.err.println("Deploy:\t\t\t" + (deploy));
        System.err.println("List:\t\t\t" + (list));
        System.err.println("Download:\t\t" + (download));
        System.err.println("Delete:\t\t\t" + (delete));
        System.err.println("Force:\t\t\t" + (force));

        System.err.println("InputFileOrPath:\t" + (inputFileOrPath == null ? "" : inputFileOrPath));
    }

    /**
     * Get the connection to the CMA database
     *
     * @return
     * @throws DeploymentException
     */
    private static Connection getConnection() throws DeploymentException
    {
        Connection con = null;

        // The connection details are copied from the resolved static fields, so checkOptions must
        // have run first.
        DSDetails dSDetails = new DSDetails();

        dSDetails.driver = dbDriver;
        dSDetails.databaseHost = dbHost;
        dSDetails.port = dbPort;
        dSDetails.instance = dbName;
        dSDetails.username = dbUser;
        dSDetails.password = dbPassword;

        // A null result from DBUtils is turned into a DeploymentException, so callers never
        // receive a null connection.
        con = DBUtils.getDBConnection(dSDetails);
        if (con == null)
        {
            String msg = MsgHandler.getString("85", "Unable to get a valid database connection");
            System.out.println(msg);
            throw new DeploymentException(msg);
        }

        return con;
    }

    /**
     * Print the tool user guide
     */
    private static void printUsage()
    {
        // The config path is built the same way as in checkOptions, so the usage text names the
        // file that is actually read for credentials.
        String cfgPath = System.getProperty(ACTIVATOR_ETC) + File.separator + "config" + File.separator + "dbAccess.cfg";

        // Usage goes to standard error, while results and validation messages go to standard
        // output.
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

        System.err.println("  " + DBHOST + " <DBHOST>" + "\t\tName of the database host, default is localhost");
        System.err.println("  " + DBNAME + " <DB>" + "\t\t\tName of the database instance");
        System.err.println("  " + DBPORT + " <DBPORT>" + "\t\tOracle database port, default is 1521");
        System.err.println("  " + DBUSER + " <DBUSER>" + "\t\tUser name of the database instance");
        System.err.println("  " + DBPASSWD + " <DBPASSWORD>" + "\tPassword of db user name");
        System.err.println("  " + SOLUTION + " <SOLUTION>" + "\t\tSolution name of diagram definition");
        System.err.println("  " + DIAGRAMNAME + " <DIAGRAMNAME>" + "\tDiagram name of diagram definition");

        System.err.println("\nNotes: ");
        System.err.println("  1.  Can just specify one of: " + DEPLOY + ", " + DELETE + ", " + DOWNLOAD + ", " + LIST);
        System.err.println("  2.  Must specify " + DBUSER + " and " + DBPASSWD + " options for anyone of above 4 options mentioned in Notes 1.");
        System.err.println("  3.  Value of " + DBHOST + ", " + DBNAME + " and " + DBPORT + " options will be read from " + DATASOURCE + " if they are not specified in command line.");
        System.err.println("  4.  Value of " + DBUSER + " and " + DBPASSWD + " options will be read from file " + cfgPath + " if they are not specified in command line and meanwhile the file exists.");
        System.err.println("  5.  <source file> is a MUST for " + DEPLOY + " and " + DOWNLOAD + " options, but it is not needed for " + DELETE + " and " + LIST + " options.");
        System.err.println("  6.  When specified " + DEPLOY + " option, then <source file> can be a file or directory.");
        System.err.println("  7.  When specified " + DOWNLOAD + " option, then <source file> must be a file name for saving diagram definition file.");
        System.err.println("  8.  " + FORCE + " option is only for " + DELETE + " option.");
        System.err.println("  9.  " + DIAGRAMNAME + " options is only for " + DELETE + " and " + DOWNLOAD + " options.");
        System.err.println("  10.  " + SOLUTION + " option is only for " + DELETE + " and " + DOWNLOAD + " options.");
        System.err.println("  11.  When specifed " + DELETE + " or " + DOWNLOAD + " option, then " + DIAGRAMNAME + " option is a MUST.");
        System.err.println("  13.  Suggests to add " + VERBOSE + " to see detail information (including error message).");
        System.err.println("  14. If the specified value contains space(s), please add \"\" to include this value. For example: -diagramName \"demo diagram\"");
        System.err.println("  15. All options are non case sensitive.");

        System.err.println("\nExamples: ");
        System.err.println("  1. " + DD_COMMAND_LINE + " " + DEPLOY + " " + DBHOST + " <DBHOST>" + " " + DBNAME + " <DB>" + " " + DBPORT + " <DBPORT>" + " " + DBUSER + " <DBUSER>" + " " +
                           DBPASSWD + " <DBPASSWORD>" + " <FileOrDir>");
        System.err.println("  2. " + DD_COMMAND_LINE + " " + DELETE + " " + FORCE + " " + DBHOST + " <DBHOST>" + " " + DBNAME + " <DB>" + " " + DBPORT + " <DBPORT>" + " " +
                           DBUSER + " <DBUSER>" + " " + DBPASSWD + " <DBPASSWORD>" + " " + SOLUTION + " <SOLUTION>" + " " + DIAGRAMNAME + " <DIAGRAMNAME> ");
        System.err.println("  3. " + DD_COMMAND_LINE + " " + DOWNLOAD + " " + DBHOST + " <DBHOST>" + " " + DBNAME + " <DB>" + " " + DBPORT + " <DBPORT>" + " " +
                           DBUSER + " <DBUSER>" + " " + DBPASSWD + " <DBPASSWORD>" + " " + SOLUTION + " <SOLUTION>" + " " + DIAGRAMNAME + " <DIAGRAMNAME> <TargetFileName>");
        System.err.println("  4. " + DD_COMMAND_LINE + " " + LIST + " " + DBHOST + " <DBHOST>" + " " + DBNAME + " <DB>" + " " + DBPORT + " <DBPORT>" + " " + DBUSER +
                           " <DBUSER>" + " " + DBPASSWD + " <DBPASSWORD>");

    }

    /**
     * A filter class to filter xml files from a specified folder
     */
    public static class XMLFileFilter implements FilenameFilter
    {
        /**
         * Compared against upper-cased names, so the value has to stay in upper case to match
         * anything.
         */
        public String XML_EXT = ".XML";

        @Override
        public boolean accept(File dir, String name)
        {
            // Matches names ending in .xml in any case; only the name is tested, so a subdirectory
            // named that way is accepted too.
            return name.toUpperCase().endsWith(XML_EXT);
        }
    }
}
