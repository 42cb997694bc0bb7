/*
 * Checks UpdateConf: it loads rules from <host>.rules.xml and hosts from authent.xml into
 * Configuration and removes its temporary directory, skips rule files named for another host, and
 * ends with status 4 on a file that is not a zip or on authentication XML that does not parse.
 */
package org.alvilio.manager.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.alvilio.openr66.protocol.configuration.Configuration;
import org.junit.Test;

public class UpdateConfTest extends TaskTestBase {

    @Test
    public void loadsRulesAndHostsAndRemovesTempDir() throws IOException {
        UpdateConf task = run(new UpdateConf(), zip("HOST.rules.xml", RULES, "authent.xml", AUTHENT));
        assertEquals(0, task.status);
        assertEquals(List.of("send", "recv"), Configuration.configuration.loadedRules);
        assertEquals(List.of("hosta", "hostb"), Configuration.configuration.loadedHosts);
        // tmpDir is read after the run, so the task keeps the reference after deleting the
        // directory.
        assertFalse(task.tmpDir.exists());
    }

    @Test
    public void skipsRulesBuiltForAnotherHost() throws IOException {
        // Only the host prefix differs from HOST.rules.xml, so it alone decides that no rules load
        // while status stays 0.
        UpdateConf task = run(new UpdateConf(), zip("OTHER.rules.xml", RULES));
        assertEquals(0, task.status);
        assertTrue(Configuration.configuration.loadedRules.isEmpty());
    }

    @Test
    public void failsOnAFileThatIsNotAZip() throws IOException {
        // A fixed name rather than a temp file lets the message prefix be matched exactly, since
        // it quotes the archive's basename.
        File notZip = new File(WORK, "notzip.zip");
        try (FileWriter out = new FileWriter(notZip)) {
            out.write("plain text");
        }
        UpdateConf task = run(new UpdateConf(), notZip);
        assertEquals(4, task.status);
        assertTrue(task.finalInformation.startsWith("Cannot open notzip.zip as a valid zip file"));
    }

    @Test
    public void failsOnAuthenticationThatDoesNotParse() throws IOException {
        // The XML is unclosed, so status 4 is expected with no host recorded.
        UpdateConf task = run(new UpdateConf(), zip("authent.xml", "<authent><entry>"));
        assertEquals(4, task.status);
        assertTrue(Configuration.configuration.loadedHosts.isEmpty());
    }
}
