/*
 * Runs as an R66 Java task that treats the transferred file as a zip archive and loads the
 * configuration it holds into the database. setArgs keeps the session's file. run then creates a
 * temporary directory, opens the archive and calls processFiles, which extracts the host's rules
 * file and authent.xml into that directory and imports each one that was extracted. Any
 * TaskException stops the chain, and its status and message become the task's outcome. The
 * temporary directory and the zip are cleaned up in every case.
 */
package org.alvilio.manager.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.alvilio.common.database.exception.AlvilioDatabaseException;
import org.alvilio.common.logging.AlvilioLogger;
import org.alvilio.common.logging.AlvilioLoggerFactory;
import org.alvilio.manager.utils.FileUtils;
import org.alvilio.manager.utils.TaskException;
import org.alvilio.openr66.configuration.AuthenticationFileBasedConfiguration;
import org.alvilio.openr66.configuration.RuleFileBasedConfiguration;
import org.alvilio.openr66.context.R66Session;
import org.alvilio.openr66.context.filesystem.R66File;
import org.alvilio.openr66.context.task.AbstractExecJavaTask;
import org.alvilio.openr66.protocol.configuration.Configuration;
import org.alvilio.openr66.protocol.exception.OpenR66ProtocolSystemException;

public class UpdateConf extends AbstractExecJavaTask 
{
    private static final AlvilioLogger logger = AlvilioLoggerFactory.getLogger(UpdateConf.class);
    /**
     * Transferred file captured in setArgs; run opens it as the archive, so setArgs must be called
     * before run.
     */
    private R66File file;
    /**
     * Per-run working directory shared by the extract and load steps, deleted in run's finally
     * block.
     */
    protected File tmpDir;
    /**
     * Opened in setZipFile and read by extractFile, so it must be set before any extraction.
     */
    protected ZipFile zipfile;
    
    @Override
    public void setArgs(R66Session session, boolean waitForValidation, boolean useLocalExec, int delay, String classname, String arg, boolean callFromBusiness, 
            boolean isToValidate) 
    {
        super.setArgs(session, waitForValidation, useLocalExec, delay, classname, arg, callFromBusiness, isToValidate);
        this.file = session.getFile();
    }

    @Override
    public void run() {
        try {
            // Order matters: both the temporary directory and the zip must exist before
            // processFiles extracts from one into the other.
            createTempDir();
            setZipFile();
            processFiles();
            // Reached only if every step returned; a TaskException skips it, and its status (2, 3
            // or 4 in this class) is used instead.
            status = 0;
        } catch (TaskException e) {
            logger.error("UpdateConfTask failed with output: " + e.getMessage());
            finalInformation = e.getMessage();
            status = e.getStatus();
        }
        finally {
            try {
                // A failed delete is only logged, so it cannot change the task's status.
                FileUtils.RmTree(tmpDir);
            } catch (IOException e) {
                logger.warn("An error occured while cleaning temporary files");
            }
            closeZipFile();
        }    
    }
    
    /**
     * Loads the files of the archive; subclasses add their own steps after these.
     */
    public void processFiles() throws TaskException {
        loadRules();
        loadAuthent();
    }

    /**
     *  Load rules into database
     */
    private void loadRules() throws TaskException {
        Path rulesFile = tmpDir.toPath().resolve(Configuration.configuration.getHOST_ID() + ".rules.xml");
        // A missing entry is not an error: extractFile writes nothing, canRead is false and rule
        // loading is skipped. For host id hostA, the entry looked up is hostA.rules.xml.
        this.extractFile(Configuration.configuration.getHOST_ID() + ".rules.xml", rulesFile);
        if (rulesFile.toFile().canRead())
        {
            try {
                // Imports from the whole temporary directory rather than from the single extracted
                // path.
                RuleFileBasedConfiguration.importRules(tmpDir);
            } catch (OpenR66ProtocolSystemException e) {
                throw new TaskException(4, "An error occured while loading rules into database", e);
            } catch (AlvilioDatabaseException e) {
                throw new TaskException(4, "An error occured while loading rules into database", e);
            }
        }    
    }
    
    /**
     *  Load authentication into database
     */
    private void loadAuthent() throws TaskException {
        Path authentFile = tmpDir.toPath().resolve("authent.xml");
        this.extractFile("authent.xml", authentFile);
        if (authentFile.toFile().canRead())
        {
            // loadAuthentication reports failure by returning false, which is turned into a
            // TaskException with no cause.
            if (!AuthenticationFileBasedConfiguration.loadAuthentication(Configuration.configuration, authentFile.toString())) {
                throw new TaskException(4, "An error occured while loading authentication into database", null);   
            }  
        }    
    }
    
    /**
     * 
     * @param filename the file to extract from the zip archive
     * @param dst the extracted file in the tmp directory
     * @throws TaskException if the extraction fails
     */
    public void extractFile(String filename, Path dst) throws TaskException  {
        ZipEntry ze = this.zipfile.getEntry(filename);       
        if (ze != null) {
            try {
                // REPLACE_EXISTING lets a file already at dst be overwritten.
                Files.copy(this.zipfile.getInputStream(ze), dst, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                 throw new TaskException(3, "Cannot extract " + filename + " from the archive", e);
            }
        }
    }
    
    
    /**
     * Create a ZipFile object from R66 file
     * @throws TaskException
     */
    private void setZipFile() throws TaskException {
        try {
            // ZipException is a subclass of IOException, and both catches give status 4 with the
            // same message.
            this.zipfile = new ZipFile(file.getTrueFile());
        } catch (ZipException e) {
            throw new TaskException(4, "Cannot open " + file.getBasename() + " as a valid zip file", e);
        } catch (IOException e) {
            throw new TaskException(4, "Cannot open " + file.getBasename() + " as a valid zip file", e);
        }   
    }
    
    /**
     * Close the internal zip file
     */
    private void closeZipFile() {
        if (this.zipfile == null) {
            return;
        }
        try {
            // Called from run's finally block, so a close failure is swallowed rather than
            // replacing the task result.
            this.zipfile.close();
        } catch (IOException e) {
            //Ignore exception during close
        }
    }
    
    /**
     * Create the temporary directory
     * @throws TaskException if creation of a temporary directory fail
     */
    public void createTempDir() throws TaskException {
        try {
            // The string is only a prefix; the JDK adds a unique suffix and creates the directory
            // in the default temporary location.
            tmpDir = Files.createTempDirectory("alvilio-r66-conf").toFile();
        } catch (IOException e) {
            throw new TaskException(2, "Cannot create temporary directory", e);
        }
    }
}
