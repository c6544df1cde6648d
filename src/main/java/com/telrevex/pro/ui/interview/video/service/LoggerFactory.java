/*
 * Gives the whole process one logger that prints tagged lines to standard output, with error
 * output on and debug output off.
 */
package com.telrevex.pro.ui.interview.video.service;

public class LoggerFactory {
    /**
     * Always a DefaultLogger with no way to replace it, so every caller of getDefault() shares
     * this one instance.
     */
    private static Logger logger = new DefaultLogger();

    public static Logger getDefault() {
        return logger;
    }


    public interface Logger {
        boolean isDebugEnable();

        boolean isErrorEnable();

        void debug(String log);

        void error(String log);
    }


    private static class DefaultLogger implements Logger {

        @Override
        public boolean isDebugEnable() {
            // Hard-coded to false, so debug() prints nothing and callers that check
            // isDebugEnable() first never build their debug strings.
            return false;
        }

        @Override
        public boolean isErrorEnable() {
            return true;
        }

        @Override
        public void debug(String log) {
            if (isDebugEnable()) {
                System.out.println("[DEBUG] " + log);
            }
        }

        @Override
        public void error(String log) {
            if (isErrorEnable()) {
                System.out.println("[ERROR] " + log);
            }
        }
    }
}
