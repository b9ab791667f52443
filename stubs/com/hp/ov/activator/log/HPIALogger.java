// Stand-in for the outside log library: the logger writing "time level machine module message"
// lines.
package com.hp.ov.activator.log;

public class HPIALogger extends Logger {
    @Override
    protected String format(int level, String message) {
        return now() + " " + level + " " + (machine == null ? "-" : machine.getHostName()) + " " + module + " " + message;
    }
}
