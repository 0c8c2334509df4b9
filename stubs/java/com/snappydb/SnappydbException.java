// Stand-in for SnappyDB's SnappydbException (com.snappydb): a missing key or a failed read or write.
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
