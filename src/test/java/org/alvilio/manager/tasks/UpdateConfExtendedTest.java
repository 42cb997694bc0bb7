/*
 * Checks that UpdateConfExtended copies get-files.list into etc/conf.d/HOST while still loading
 * rules, and that without that directory it ends with status 4 and a "Configuration file not
 * found" message.
 */
package org.alvilio.manager.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.alvilio.openr66.protocol.configuration.Configuration;
import org.junit.Test;

public class UpdateConfExtendedTest extends TaskTestBase {

    @Test
    public void installsGetFilesListAndStillLoadsRules() throws IOException {
        // The directory must exist before the run; resetHost deletes etc, which is what
        // failsWithoutConfDir relies on.
        File confDir = new File(WORK, "etc/conf.d/HOST");
        confDir.mkdirs();
        UpdateConfExtended task = run(new UpdateConfExtended(), zip("HOST.rules.xml", RULES, "get-files.list", "a.txt\n"));
        assertEquals(0, task.status);
        assertEquals("a.txt\n", Files.readString(new File(confDir, "get-files.list").toPath()));
        // send and recv come from RULES, stored as HOST.rules.xml.
        assertEquals(List.of("send", "recv"), Configuration.configuration.loadedRules);
    }

    @Test
    public void failsWithoutConfDir() throws IOException {
        UpdateConfExtended task = run(new UpdateConfExtended(), zip("get-files.list", "a.txt\n"));
        assertEquals(4, task.status);
        assertTrue(task.finalInformation.contains("Configuration file not found"));
    }
}
