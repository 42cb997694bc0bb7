// Stand-in for the transfer server's configuration: the host id, the base directory and the out
// path, and the ids of the rules and hosts loaded into it (in place of the server's database).
package org.alvilio.openr66.protocol.configuration;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    public static Configuration configuration = new Configuration();

    public final List<String> loadedRules = new ArrayList<>();
    public final List<String> loadedHosts = new ArrayList<>();
    private String hostId;
    private String baseDirectory;
    private String outPath;

    public String getHOST_ID() {
        return hostId;
    }

    public void setHOST_ID(String hostId) {
        this.hostId = hostId;
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    public String getOutPath() {
        return outPath;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }
}
