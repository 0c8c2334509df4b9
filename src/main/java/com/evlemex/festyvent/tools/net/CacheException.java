package com.evlemex.festyvent.tools.net;

/**
 * Nothing could be served from the cache or the server. netException is the server failure, if
 * that was the cause.
 */
public class CacheException extends Exception {

    public NetException netException;

    public CacheException(String message) {
        super(message);
    }

    public CacheException(String message, NetException netException) {
        super(message, netException);
        this.netException = netException;
    }
}
