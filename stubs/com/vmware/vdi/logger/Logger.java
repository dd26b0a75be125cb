package com.vmware.vdi.logger;

/**
 * Stand-in for the logger that the library imports, which can't be had here.
 * It holds only the members the library calls and hands on to java.util.logging
 * under the class's name: info as INFO, error as SEVERE.
 */
public class Logger {
    private final java.util.logging.Logger logger;

    private Logger(Class<?> clazz) {
        this.logger = java.util.logging.Logger.getLogger(clazz.getName());
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message) {
        logger.severe(message);
    }
}
