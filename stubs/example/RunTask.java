// Example start: does the transfer server's part for one received archive. Sets the host id, the
// base directory (the working directory) and the out path (out), creates the task by its class
// name, hands it the session whose file is the archive, runs it and prints what it left.
// Usage: java example.RunTask HOSTID TASKCLASS ARCHIVE
package example;

import java.io.File;

import org.alvilio.openr66.context.R66Session;
import org.alvilio.openr66.context.filesystem.R66File;
import org.alvilio.openr66.context.task.AbstractExecJavaTask;
import org.alvilio.openr66.protocol.configuration.Configuration;

public class RunTask {
    public static void main(String[] args) throws Exception {
        Configuration conf = Configuration.configuration;
        conf.setHOST_ID(args[0]);
        conf.setBaseDirectory(System.getProperty("user.dir"));
        conf.setOutPath("out");
        AbstractExecJavaTask task = (AbstractExecJavaTask) Class.forName(args[1]).getDeclaredConstructor().newInstance();
        task.setArgs(new R66Session(new R66File(new File(args[2]))), false, false, 0, args[1], "", false, false);
        task.run();
        System.out.println("status: " + task.status);
        System.out.println("finalInformation: " + task.finalInformation);
        System.out.println("rules loaded: " + conf.loadedRules);
        System.out.println("hosts loaded: " + conf.loadedHosts);
    }
}
