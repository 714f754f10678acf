/*
 * Collects debug messages in one static list while debug is on; flush hands it to FileUtil.write,
 * and clear or outputToConsole empties it, while print writes straight to standard output.
 */
package de.ixreno.winplausi.core.util;

import java.util.ArrayList;
import java.util.List;

public final class Logger {

    static List<String> messages = new ArrayList<>();

    static boolean debug = true;

    public boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    private Logger() {};

    public static void print(String message) {
        System.out.print(message);
    }

    public static void debug(String message) {
        if (debug)
            messages.add(message);
    }
    
    public static void flush(String filename) {
        // The list is not emptied here.
        FileUtil.write(filename, messages);
    }
    
    public static void outputToConsole() {
        clear();
    }


    public static void clear() {
        messages.clear();
    }
    
    public static void clearConsole() {
    }
}
