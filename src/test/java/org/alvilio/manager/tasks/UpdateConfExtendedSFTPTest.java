/*
 * Checks UpdateConfExtendedSFTP on archives holding a password file, a key pair, a user directory
 * list and per-user authorized_keys files. On success it expects status 0, the password and
 * private key readable by the owner alone, the listed directories made under out and each user's
 * key copied to authorized_keys. When id_rsa is absent or a listed path climbs out of out, it
 * expects status 4 with the files absent.
 */
package org.alvilio.manager.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Test;

public class UpdateConfExtendedSFTPTest extends TaskTestBase {
    /**
     * etc/conf.d/<host id> under WORK, with HOST as set by resetHost.
     */
    File confDir = new File(WORK, "etc/conf.d/HOST");

    @Before
    public void makeConfDir() {
        confDir.mkdirs();
    }

    @Test
    public void installsCredentialsDirectoriesAndKeys() throws IOException {
        // user_dir.list names one relative directory per line, so alice/in and bob are checked
        // under out below.
        UpdateConfExtendedSFTP task = run(new UpdateConfExtendedSFTP(), zip("sftp.passwd", "p", "id_rsa", "k", "id_rsa.pub", "K",
                "user_dir.list", "alice/in\nbob\n", "alice.authorized_keys", "ka", "bob.authorized_keys", "kb"));
        assertEquals(0, task.status);
        for (String name : new String[] {"sftp.passwd", "id_rsa"}) {
            // r-------- is mode 0400; getPosixFilePermissions throws UnsupportedOperationException
            // on a file system without POSIX attributes.
            assertEquals("r--------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(confDir, name).toPath())));
        }
        assertTrue(new File(confDir, "id_rsa.pub").exists());
        assertTrue(new File(WORK, "out/alice/in").isDirectory());
        assertTrue(new File(WORK, "out/bob").isDirectory());
        // The name before .authorized_keys gives the user: alice.authorized_keys lands in
        // authorized_keys/alice holding ka.
        assertEquals("ka", Files.readString(new File(confDir, "authorized_keys/alice").toPath()));
        assertEquals("kb", Files.readString(new File(confDir, "authorized_keys/bob").toPath()));
    }

    @Test
    public void installsNothingWhenAKeyIsMissing() throws IOException {
        UpdateConfExtendedSFTP task = run(new UpdateConfExtendedSFTP(), zip("sftp.passwd", "p", "id_rsa.pub", "K"));
        assertEquals(4, task.status);
        assertEquals("File id_rsa is not found in the package", task.finalInformation);
        // Files that were in the archive are checked absent, so the test expects every key to be
        // checked before any file is copied.
        assertFalse(new File(confDir, "sftp.passwd").exists());
        assertFalse(new File(confDir, "id_rsa.pub").exists());
    }

    @Test
    public void refusesADirectoryOutsideTheOutPath() throws IOException {
        UpdateConfExtendedSFTP task = run(new UpdateConfExtendedSFTP(), zip("sftp.passwd", "p", "id_rsa", "k", "id_rsa.pub", "K",
                "user_dir.list", "../x\n"));
        assertEquals(4, task.status);
        assertFalse(new File(WORK, "x").exists());
    }
}
