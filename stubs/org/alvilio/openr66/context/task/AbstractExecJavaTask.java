// Stand-in for the transfer server's base of the Java tasks it creates by class name: keeps the
// arguments the server hands over, and the status and final information the task leaves.
package org.alvilio.openr66.context.task;

import org.alvilio.openr66.context.R66Session;

public abstract class AbstractExecJavaTask implements Runnable {
    public int status = -1;
    public String finalInformation;
    protected R66Session session;
    protected boolean waitForValidation, useLocalExec, callFromBusiness, isToValidate;
    protected int delay;
    protected String classname, arg;

    public void setArgs(R66Session session, boolean waitForValidation, boolean useLocalExec, int delay, String classname, String arg,
            boolean callFromBusiness, boolean isToValidate) {
        this.session = session;
        this.waitForValidation = waitForValidation;
        this.useLocalExec = useLocalExec;
        this.delay = delay;
        this.classname = classname;
        this.arg = arg;
        this.callFromBusiness = callFromBusiness;
        this.isToValidate = isToValidate;
    }
}
