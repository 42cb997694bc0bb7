/*
 * Extends the configuration update in two steps. After the parent processing, each top-level
 * archive entry is unpacked into the temporary directory. An optional get-files.list is then
 * copied into the host's configuration directory. That directory is found from the host id, and
 * the lookup is shared with the SFTP subclass.
 */
package org.alvilio.manager.tasks;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.ZipEntry;

import org.alvilio.common.logging.AlvilioLogger;
import org.alvilio.common.logging.AlvilioLoggerFactory;
import org.alvilio.manager.utils.FileUtils;
import org.alvilio.manager.utils.TaskException;
import org.alvilio.openr66.protocol.configuration.Configuration;

public class UpdateConfExtended extends UpdateConf {

  /**
   * Logger
   */
  private static final AlvilioLogger logger = AlvilioLoggerFactory.getLogger(
      UpdateConfExtended.class);

  @Override
  public void processFiles() throws TaskException {
    super.processFiles();
    // Every entry with a plain file name is extracted for the steps of this class and its subclass.
    for (ZipEntry entry : Collections.list(zipfile.entries())) {
      // Names containing a slash sit in archive sub-folders and are skipped, so "get-files.list"
      // is extracted but "conf/a.xml" is not.
      if (!entry.getName().contains("/")) {
        extractFile(entry.getName(), new File(tmpDir, entry.getName()).toPath());
      }
    }
    processGetFilesList();
  }

  protected void processGetFilesList() throws TaskException {
    File file = new File(tmpDir, "get-files.list");
    try {
      // A missing list is not an error: the step is skipped, as it also is when the existence
      // check is refused.
      if (!file.exists()) {
        return;
      }
    } catch (SecurityException e) {
      return;
    }
    File getFilesList = new File(findConfDir(), "get-files.list");
    try {
      FileUtils.copyFile(file, getFilesList);
    } catch (IOException e) {
      throw new TaskException(4,
                              "File get-files.list cannot be written", null);
    }
  }

  protected File findConfDir() throws TaskException {
    String hostid = Configuration.configuration.getHOST_ID();
    try {
      // The path relative to the working directory is tried before the absolute one, so a local
      // etc/conf.d wins when both exist. A refused check ends in the same error as finding no
      // match.
      File candidate = new File("etc/conf.d/" + hostid);
      if (candidate.exists()) {
        return candidate;
      }
      candidate = new File("/etc/conf.d/" + hostid);
      if (candidate.exists()) {
        return candidate;
      }
    } catch (SecurityException e) {
    }
    throw new TaskException(4,
                            "Configuration file not found", null);
  }
}
