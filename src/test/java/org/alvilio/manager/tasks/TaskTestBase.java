/*
 * Gives the task tests a shared setup: before each test it deletes the etc and out trees under the
 * working directory, empties the rule and host lists of the shared Configuration and sets host id
 * HOST, base directory and out path. zip builds an archive from name, content pairs and run hands
 * it to a task through a session and runs it, after which tests read status, finalInformation and
 * the files written.
 */
package org.alvilio.manager.tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.alvilio.manager.utils.FileUtils;
import org.alvilio.openr66.context.R66Session;
import org.alvilio.openr66.context.filesystem.R66File;
import org.alvilio.openr66.protocol.configuration.Configuration;
import org.junit.Before;

/** Runs a task as the server does, on archives made by the tests, in the surefire working directory. */
public abstract class TaskTestBase {
    /**
     * RULES yields the rule ids send and recv in that order, AUTHENT the host ids hosta and hostb;
     * tests compare the loaded lists against these.
     */
    static final String RULES = "<rules><rule><idrule>send</idrule></rule><rule><idrule>recv</idrule></rule></rules>";
    static final String AUTHENT = "<authent><entry><hostid>hosta</hostid></entry><entry><hostid>hostb</hostid></entry></authent>";
    /**
     * The absolute form of an empty path is the JVM working directory, so every path the tests
     * check resolves against it.
     */
    static final File WORK = new File("").getAbsoluteFile();

    @Before
    public void resetHost() throws IOException {
        // Removing etc and out keeps files from an earlier test from satisfying or breaking a
        // later test's assertions.
        for (File dir : new File[] {new File(WORK, "etc"), new File(WORK, "out")}) {
            if (dir.exists()) {
                FileUtils.RmTree(dir);
            }
        }
        // Configuration.configuration is one static instance shared by every test, so without
        // clearing the lists ids would pile up across tests.
        Configuration conf = Configuration.configuration;
        conf.loadedRules.clear();
        conf.loadedHosts.clear();
        conf.setHOST_ID("HOST");
        conf.setBaseDirectory(WORK.getPath());
        conf.setOutPath("out");
    }

    /** Writes a zip archive of name, content pairs. */
    static File zip(String... entries) throws IOException {
        File archive = File.createTempFile("archive", ".zip", WORK);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            // Entries are read in pairs, even index the name and odd index the content; zip("a",
            // "x", "b", "y") writes two entries, while an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return archive;
    }

    static <T extends UpdateConf> T run(T task, File archive) {
        // After the session come: no validation wait, no local exec, delay 0, the task's class
        // name, an empty arg, not called from business, not to validate.
        task.setArgs(new R66Session(new R66File(archive)), false, false, 0, task.getClass().getName(), "", false, false);
        // run executes in the calling thread, so status and files are ready when it returns.
        task.run();
        return task;
    }
}
