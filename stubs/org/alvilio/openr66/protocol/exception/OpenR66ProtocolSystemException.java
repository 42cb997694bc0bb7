// Stand-in for the transfer server's protocol system exception.
package org.alvilio.openr66.protocol.exception;

public class OpenR66ProtocolSystemException extends Exception {
    public OpenR66ProtocolSystemException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
