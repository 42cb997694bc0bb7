// Stand-in for the transfer server's logger: hands each call on to java.util.logging.
package org.alvilio.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AlvilioLogger {
    private final Logger logger;

    AlvilioLogger(Logger logger) {
        this.logger = logger;
    }

    public void error(String msg) {
        logger.log(Level.SEVERE, msg);
    }

    public void warn(String msg) {
        logger.log(Level.WARNING, msg);
    }

    public void info(String msg) {
        logger.log(Level.INFO, msg);
    }

    public void debug(String msg) {
        logger.log(Level.FINE, msg);
    }
}
