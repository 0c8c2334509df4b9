package app.util;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Makes the sockets of a speed test on the network chosen for it; null when that network cannot
 * be used.
 */
public interface SocketFactory {

    DatagramSocket createDatagramSocket(int serverPort) throws IOException;

    Socket createSocket(InetAddress host, int port) throws IOException;

}
