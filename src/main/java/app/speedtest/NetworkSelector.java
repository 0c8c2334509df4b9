package app.speedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import app.util.SocketFactory;

/**
 * Picks the network a test runs on: the active one if it is connected and, unless all networks
 * may be used, mobile. Null when there is none; the server is reached over its default route.
 */
class NetworkSelector {

    static SocketFactory select(Context context, InetAddress serverAddress, boolean useAllNetworks) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()
                || (!useAllNetworks && info.getType() != ConnectivityManager.TYPE_MOBILE)) {
            return null;
        }
        return new SocketFactory() {
            @Override
            public DatagramSocket createDatagramSocket(int serverPort) throws IOException {
                // An ephemeral local port: the server may use serverPort on this same host.
                return new DatagramSocket();
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                return new Socket(host, port);
            }
        };
    }

}
