package app.util;

/**
 * Connection setup run before each SOAP transport is made: no kept-alive HTTP connections, as
 * every call asks for "Connection: close".
 */
public class ConnectionSetup {

    public static void configure() {
        System.setProperty("http.keepAlive", "false");
    }

}
