/*
 * Checked exception that carries a numeric task status and a message, which UpdateConf.run copies
 * into the task result; when a cause is given, its text is appended to the message.
 */
package org.alvilio.manager.utils;

public class TaskException extends Exception {
    private Integer status = 0;
    private String msg;
    private Exception originalException = null;
    
    public TaskException(Integer status, String msg, Exception e) {
        this.status = status;
        this.msg = msg;
        this.originalException = e;
    }
    
    @Override
    public String getMessage() {
        if (originalException == null) {
            return this.msg;
        }
        // Example: msg "Cannot extract a.xml" with an IOException cause yields "Cannot extract
        // a.xml (java.io.IOException: ...)".
        return this.msg + " (" + originalException.toString() + ")";
    }

    public Integer getStatus() {
        return status;
    }
}
