// Stand-in for the transfer server's logger factory.
package org.alvilio.common.logging;

import java.util.logging.Logger;

public class AlvilioLoggerFactory {
    public static AlvilioLogger getLogger(Class<?> clazz) {
        return new AlvilioLogger(Logger.getLogger(clazz.getName()));
    }
}
