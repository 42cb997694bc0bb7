/*
 * Installs SFTP credentials from an unpacked update package. After the parent steps extract the
 * package, the password file and both key files must be present, and they are copied into the host
 * configuration directory. The installed password file and private key are then restricted to
 * owner read. An optional user_dir.list names directories to create under the configured out path,
 * each checked to stay inside it, and every *.authorized_keys file is installed under
 * authorized_keys. Failures surface as TaskException with code 4.
 */
package org.alvilio.manager.tasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;

import org.alvilio.common.logging.AlvilioLogger;
import org.alvilio.common.logging.AlvilioLoggerFactory;
import org.alvilio.manager.utils.FileUtils;
import org.alvilio.manager.utils.TaskException;
import org.alvilio.openr66.protocol.configuration.Configuration;

public class UpdateConfExtendedSFTP extends UpdateConfExtended {

  /**
   * Logger
   */
  private static final AlvilioLogger logger = AlvilioLoggerFactory.getLogger(
      UpdateConfExtendedSFTP.class);

  @Override
  public void processFiles() throws TaskException {
    // Must run first, since it extracts the top-level entries into tmpDir that the checks below
    // read.
    super.processFiles();

    File passwd = new File(tmpDir, "sftp.passwd");
    File privkey = new File(tmpDir, "id_rsa");
    File pubkey = new File(tmpDir, "id_rsa.pub");
    File userDir = new File(tmpDir, "user_dir.list");
    if (!passwd.exists()) {
      throw new TaskException(4,
                              "File sftp.passwd is not found in the package",
                              null);
    }
    if (!privkey.exists()) {
      throw new TaskException(4,
                              "File id_rsa is not found in the package",
                              null);
    }
    if (!pubkey.exists()) {
      throw new TaskException(4,
                              "File id_rsa.pub is not found in the package",
                              null);
    }

    installFile(passwd);
    installFile(privkey);
    installFile(pubkey);
    // Re-pointed at the installed copies, so the permission changes apply to the files in the
    // configuration directory rather than the extracted ones.
    passwd = new File(findConfDir(), passwd.getName());
    privkey = new File(findConfDir(), privkey.getName());

    passwd.setExecutable(false, false);
    // Clearing read for everyone and then granting it to the owner alone leaves the file readable
    // only by its owner, with the write and execute bits removed for all.
    passwd.setReadable(false, false);
    passwd.setReadable(true, true);
    passwd.setWritable(false, false);
    privkey.setExecutable(false, false);
    privkey.setReadable(false, false);
    privkey.setReadable(true, true);
    privkey.setWritable(false, false);

    if (userDir.exists()) {
      createDirectory(userDir);
    }
    processAuthorizedKeys();
  }

  protected void installFile(File src) throws TaskException {
    File dst = new File(findConfDir(), src.getName());
    try {
      FileUtils.copyFile(src, dst);
    } catch (IOException e) {
      throw new TaskException(4,
                              "File " + src.getName() +
                              " cannot be installed", null);
    }
  }

  protected void installFile(File src, File dst) throws TaskException {
    try {
      FileUtils.copyFile(src, dst);
    } catch (IOException e) {
      throw new TaskException(4,
                              "File " + src.getName() +
                              " cannot be installed", null);
    }
  }

  protected void createDirectory(File userDir) throws TaskException {
    try (BufferedReader br = new BufferedReader(new FileReader(userDir))) {
      String basePath = Configuration.configuration.getBaseDirectory() +
                        "/" + Configuration.configuration.getOutPath();
      // The canonical form resolves links and "..", so the containment check compares real paths.
      File baseDir = new File(basePath).getCanonicalFile();
      String line;
      while ((line = br.readLine()) != null) {
        // Each line is a path relative to the out path. An empty line resolves to the out path
        // itself, which already exists and is only logged.
        String path = basePath + "/" + line;
        File dir = new File(path);
        if (!isInsideDirectory(baseDir, dir)) {
          throw new TaskException(4,
                                  "Directory " + line +
                                  " is outside of the out path", null);
        }
        logger.debug("creating dir " + dir.toString());

        // mkdirs returns false both on failure and when the directory already exists, so exists()
        // separates the two cases.
        if (dir.mkdirs()) {
          logger.debug("Directory " + dir.toString() + " created");
        } else {
          if (!dir.exists()) {
            throw new TaskException(4,
                                    "Can't create directory " + dir
                                        .toString(), null);
          } else {
            logger.info("Directory " + dir.toString() + " already existed");
          }
        }
      }
    } catch (IOException e) {
      throw new TaskException(4,
                              "File " + userDir.getName() +
                              " cannot be parsed", e);
    } catch (SecurityException e) {
      throw new TaskException(4,
                              "Directory cannot be created", e);
    }
  }

  private static boolean isInsideDirectory(File baseDir, File dir)
      throws IOException {
    String base = baseDir.getPath();
    String path = dir.getCanonicalPath();
    // Appending the separator stops a sibling such as /srv/outer from matching the base /srv/out.
    // With that base, a line "../x" resolves to /srv/x and is rejected, while "a/b" gives
    // /srv/out/a/b and passes.
    String prefix = base.endsWith(File.separator)? base :
        base + File.separator;
    return path.equals(base) || path.startsWith(prefix);
  }

  protected void processAuthorizedKeys() throws TaskException {
    FileFilter akFilter = new FileFilter() {

      @Override
      public boolean accept(File f) {
        return f.getName().endsWith(".authorized_keys");
      }

    };
    File[] akList = tmpDir.listFiles(akFilter);
    for (File ak : akList) {
      // The suffix is stripped to give the target name, so backup.authorized_keys is installed as
      // authorized_keys/backup in the configuration directory.
      String dest = ak.getName().replace(".authorized_keys", "");
      installFile(ak, new File(findConfDir(), "authorized_keys/" + dest));
    }
  }
}
