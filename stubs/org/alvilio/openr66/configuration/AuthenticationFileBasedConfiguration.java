// Stand-in for the transfer server's host authentication loader: records the id of each host
// entry of the file in Configuration.loadedHosts.
package org.alvilio.openr66.configuration;

import java.io.File;

import org.alvilio.openr66.protocol.configuration.Configuration;

public class AuthenticationFileBasedConfiguration {
    public static boolean loadAuthentication(Configuration config, String path) {
        try {
            RuleFileBasedConfiguration.readIds(new File(path), "entry", "hostid", config.loadedHosts);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
