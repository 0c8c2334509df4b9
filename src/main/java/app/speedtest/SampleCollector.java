/*
 * Sends one REQUEST, then reads REPLY datagrams for this device until count arrive or the deadline
 * passes. Each reply becomes a Sample of server time and local arrival time. A timeout returns
 * what arrived so far, possibly nothing; other socket errors propagate.
 */
package app.speedtest;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Asks the server for its burst (a REQUEST packet, layout in PingProbe) and takes the REPLY
 * packets for this device until count arrived or timeoutMs passed.
 */
class SampleCollector {

    static ArrayList<Sample> collect(InetAddress serverAddress, int serverPort, long deviceId,
                                     int count, int size, int timeoutMs, DatagramSocket socket)
            throws IOException {
        byte[] request = ByteBuffer.allocate(17)
                .put(PingProbe.REQUEST).putLong(deviceId).putInt(count).putInt(size).array();
        byte[] buffer = new byte[Math.max(size, 17)];
        ArrayList<Sample> samples = new ArrayList<Sample>();
        long start = System.currentTimeMillis();
        socket.send(new DatagramPacket(request, request.length, serverAddress, serverPort));
        while (samples.size() < count) {
            // The deadline is fixed at start, so timeoutMs bounds the whole wait. After 1200 of
            // 3000 ms, the next receive gets 1800.
            long left = start + timeoutMs - System.currentTimeMillis();
            // Stopping at zero also keeps 0 from reaching setSoTimeout, where 0 means wait
            // forever.
            if (left <= 0) {
                break;
            }
            socket.setSoTimeout((int) left);
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                break;
            }
            ByteBuffer b = ByteBuffer.wrap(buffer, 0, packet.getLength());
            // 17 bytes is the smallest full REPLY (1+8+4+4). Packets of other types or devices are
            // skipped but still use up time.
            if (packet.getLength() >= 17 && b.get() == PingProbe.REPLY && b.getLong() == deviceId) {
                // Skips the index. Replies are not checked for repeats, so a duplicate counts
                // again.
                b.getInt();
                samples.add(new Sample(b.getInt(), (int) (System.currentTimeMillis() - start)));
            }
        }
        return samples;
    }

}
