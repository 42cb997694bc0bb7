// Stand-in for the transfer server's database exception.
package org.alvilio.common.database.exception;

public class AlvilioDatabaseException extends Exception {
}
