// Stand-in for the transfer server's file of a session: a local file.
package org.alvilio.openr66.context.filesystem;

import java.io.File;

public class R66File {
    private final File trueFile;

    public R66File(File trueFile) {
        this.trueFile = trueFile;
    }

    public File getTrueFile() {
        return trueFile;
    }

    public String getBasename() {
        return trueFile.getName();
    }
}
