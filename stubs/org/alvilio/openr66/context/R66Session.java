// Stand-in for the transfer server's session: holds the received file.
package org.alvilio.openr66.context;

import org.alvilio.openr66.context.filesystem.R66File;

public class R66Session {
    private final R66File file;

    public R66Session(R66File file) {
        this.file = file;
    }

    public R66File getFile() {
        return file;
    }
}
