// Stand-in for the outside log library: a log file <module>.log under a directory; start() opens
// it (set aside as <module>.log.old once it holds maxEntries lines) and writes a start entry.
package com.hp.ov.activator.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Date;

public abstract class Logger {
    protected File directory;
    protected int level;
    protected String module = "log";
    protected int maxEntries = Integer.MAX_VALUE;
    protected InetAddress machine;
    private PrintWriter out;

    public void setDirectory(File directory) { this.directory = directory; }

    public void setLevel(int level) { this.level = level; }

    public void setModule(String module) { this.module = module; }

    public void setMaxEntries(int maxEntries) { this.maxEntries = maxEntries; }

    public void setMachine(InetAddress machine) { this.machine = machine; }

    /** The text of one log line. */
    protected abstract String format(int level, String message);

    public void start() {
        try {
            directory.mkdirs();
            File file = new File(directory, module + ".log");
            long entries = 0;
            if (file.exists()) {
                try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                    entries = in.lines().count();
                }
            }
            if (entries >= maxEntries) {
                File old = new File(directory, module + ".log.old");
                old.delete();
                file.renameTo(old);
            }
            out = new PrintWriter(new FileWriter(file, true), true);
            log(level, "Logging started for " + module + " at level " + level);
        } catch (IOException e) {
            System.err.println("Cannot open log in " + directory + ": " + e);
        }
    }

    /** Writes the message when its level is not above the logger's level. */
    protected void log(int messageLevel, String message) {
        if (out != null && messageLevel <= level) out.println(format(messageLevel, message));
    }

    protected String now() {
        return String.format("%tF %<tT", new Date());
    }
}
