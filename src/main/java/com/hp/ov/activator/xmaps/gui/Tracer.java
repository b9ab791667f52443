/*
 * Writes timestamped, level-tagged log lines to the console and appends them to a UTF-8 log file
 * shared through one lazily created instance. getInst builds the instance once and calls
 * setLogger. setLogger works out a per-host directory under the ACTIVATOR_VAR system property,
 * archives an oversized log, and opens the static writer. Both TRACE methods build each line from
 * getTime plus a level label, print it to standard error or standard output, and pass it to write.
 * write does nothing if the file could not be opened.
 */
package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Logs messages and exceptions to the console and to a log file.
 * 
 */
public class Tracer {
    private final static String LOG_PATH = "xmpas";
    private final static String LOG_NAME = "XMapDesignerLog";
    /**
     * Entries 0 to 3 line up with the ERROR to DEBUG constants below; entry 4 is the blank label
     * used for an exception's detail line. The fallback texts are padded to seven characters so
     * the message columns align.
     */
    private final static String[] LEVEL_NAMES = { MsgHandler.getString("198", "ERROR  "),
                                                  MsgHandler.getString("199", "WARNING"),
                                                  MsgHandler.getString("200", "INFO   "),
                                                  MsgHandler.getString("201", "DEBUG  "),
                                                  MsgHandler.getString("202", "       ") };

    private final static String DATE_FORMAT = "yyyy.MM.dd";
    /**
     * 2097152 is 2 × 1024 × 1024, compared against File.length, which is in bytes.
     */
    private final static long LogRolloverLimit = 2097152L;// 2M

    public final static int ERROR = 0;
    public final static int WARNING = 1;
    public final static int INFO = 2;
    public final static int DEBUG = 3;

    /**
     * level must be 0 to 4, since it indexes LEVEL_NAMES directly. The format goes through
     * MessageFormat, so {0}-style placeholders are filled from arguments and single quotes act as
     * escapes. ERROR lines go to standard error and every other level to standard output; all of
     * them are written to the file.
     */
    public void TRACE(int level, String format, Object... arguments) {
        String message = getTime() + LEVEL_NAMES[level] + " " + MessageFormat.format(format, arguments);
        if (level == ERROR) {
            System.err.println(message);
        } else {
            System.out.println(message);
        }
        write(message);
    }

    /**
     * Unlike the other overload, format is printed as given, not run through MessageFormat. Two
     * lines are produced, both on standard error: the message at ERROR level, then e.getMessage()
     * under the blank label. The stack trace is not written.
     */
    public void TRACE(String format, Exception e) {
        String message = getTime() + LEVEL_NAMES[ERROR] + " " + format;
        System.err.println(message);
        write(message);
        message = getTime() + LEVEL_NAMES[4] + " " + e.getMessage();
        System.err.println(message);
        write(message);
    }

    /**
     * Closes the writer shared by all callers; logger is not reset to null.
     */
    public void close() {
        if (logger != null) {
            logger.close();
        }
    }

    private static Tracer instance = null;

    /**
     * Static, so every caller writes to the one file opened by setLogger.
     */
    private static PrintWriter logger = null;

    /**
     * Get singleton's instance
     */
    public static Tracer getInst() {
        if (instance == null) {
            instance = new Tracer();
            instance.setLogger();
        }
        return instance;
    }

    private void setLogger() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            // The result is ACTIVATOR_VAR/xmpas/<host name>. If the property is unset, string
            // concatenation puts the text "null" in its place.
            String logPath = System.getProperty("ACTIVATOR_VAR") + File.separator +
                             LOG_PATH + File.separator + addr.getHostName();
            // mkdir creates only one level: first xmpas, then the host directory. If the directory
            // above xmpas does not exist, both steps fail, the stream below throws, and the catch
            // leaves logger null.
            if (!new File(logPath).getParentFile().exists())
                new File(logPath).getParentFile().mkdir();
            if (!new File(logPath).exists())
                new File(logPath).mkdir();

            // Rollover is checked only once, when the first instance is created. An oversized file
            // is renamed with a yyyy.MM.dd suffix (then .1, .2 ... when that day's archive exists),
            // and logging restarts in a new file.
            if (new File(logPath, LOG_NAME + ".txt").exists() &&
                new File(logPath, LOG_NAME + ".txt").length() > LogRolloverLimit) {
                DateFormat df = new SimpleDateFormat(DATE_FORMAT);
                Date date = new Date();
                File archive = new File(logPath, LOG_NAME + "." + df.format(date));
                for (int n = 1; archive.exists(); n++)
                    archive = new File(logPath, LOG_NAME + "." + df.format(date) + "." + n);
                new File(logPath, LOG_NAME + ".txt").renameTo(archive);
            }
            // The second FileOutputStream argument, true, appends to an existing log instead of
            // truncating it.
            logger =
                     new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(logPath, LOG_NAME + ".txt"), true), "UTF-8"));

        } catch (Exception e) {
            // Any failure here is reported once on standard error. logger then stays null and
            // later messages go only to the console.
            System.err.println(
                    MessageFormat.format(MsgHandler.getString("203", "Error in creating the log file:{0} "), e.getMessage()));
        }
    }

    private void write(String message) {
        if (logger != null) {
            logger.println(message);
            // Flushing after every line keeps the file current even if close is never called.
            logger.flush();
        }
    }

    /**
     * Returns the local time as "[yyyy-MM-dd HH:mm:ss] " with a trailing space, padding each field
     * below 10 with a leading zero; for example, an hour of 9 gives "09".
     */
    public static String getTime() {
        Calendar now = Calendar.getInstance();

        String year = String.valueOf(now.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added first; a month value of 2 becomes 3 and then
        // "03".
        String month = (now.get(Calendar.MONTH) + 1 < 10) ? ("0" + String.valueOf(now.get(Calendar.MONTH) + 1))
                : String.valueOf(now.get(Calendar.MONTH) + 1);
        String date = (now.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + String.valueOf(now.get(Calendar.DAY_OF_MONTH)))
                : String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        String hour = (now.get(Calendar.HOUR_OF_DAY) < 10) ? ("0" + String.valueOf(now.get(Calendar.HOUR_OF_DAY)))
                : String.valueOf(now.get(Calendar.HOUR_OF_DAY));
        String minute = (now.get(Calendar.MINUTE) < 10) ? ("0" + String.valueOf(now.get(Calendar.MINUTE)))
                : String.valueOf(now.get(Calendar.MINUTE));
        String second = (now.get(Calendar.SECOND) < 10) ? ("0" + String.valueOf(now.get(Calendar.SECOND)))
                : String.valueOf(now.get(Calendar.SECOND));
        return "[" + year + "-" + month + "-" + date + " " + hour + ":" + minute + ":" + second + "] ";
    }
}
