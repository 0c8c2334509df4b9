package app.speedtest;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Random;

import app.speedtest.data.TestConfig;
import app.util.Log2;

/**
 * The UDP packets of a test, each starting with a type byte (big-endian numbers after it):
 * PING [int nonce], answered with the same bytes; BURST [long deviceId][int burstId][int index],
 * padded to the packet size; REQUEST [long deviceId][int count][int size] asks the server for its
 * burst (see SampleCollector); REPLY [long deviceId][int index][int ms since the server began].
 */
class PingProbe {

    static final byte PING = 1;
    static final byte BURST = 2;
    static final byte REQUEST = 3;
    static final byte REPLY = 4;

    private static final String TAG = PingProbe.class.getName();

    /**
     * Returns the round trip of one ping in ms; no answer within timeoutMs is a
     * MeasurementException.
     */
    static int measureLatency(TestConfig config, DatagramSocket socket, int timeoutMs)
            throws SocketException, MeasurementException {
        int nonce = new Random().nextInt();
        byte[] ping = ByteBuffer.allocate(5).put(PING).putInt(nonce).array();
        byte[] buffer = new byte[2048];
        socket.setSoTimeout(timeoutMs);
        long start = System.currentTimeMillis();
        try {
            socket.send(new DatagramPacket(ping, ping.length, config.serverAddress, config.serverPort));
            while (true) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                ByteBuffer b = ByteBuffer.wrap(buffer, 0, answer.getLength());
                if (answer.getLength() >= 5 && b.get() == PING && b.getInt() == nonce) {
                    return (int) (System.currentTimeMillis() - start);
                }
            }
        } catch (IOException e) {
            throw new MeasurementException("No answer to ping: " + e);
        }
    }

    static DatagramPacket[] buildPackets(int count, int size, InetAddress serverAddress,
                                         int serverPort, long deviceId, int packetNum) {
        DatagramPacket[] packets = new DatagramPacket[count];
        for (int i = 0; i < count; i++) {
            byte[] data = ByteBuffer.allocate(Math.max(size, 17))
                    .put(BURST).putLong(deviceId).putInt(packetNum).putInt(i).array();
            packets[i] = new DatagramPacket(data, data.length, serverAddress, serverPort);
        }
        return packets;
    }

    /**
     * Sends the packets sendInterval ms apart; a send error ends the burst early.
     */
    static void send(DatagramPacket[] packets, int sendInterval, DatagramSocket socket) {
        try {
            for (int i = 0; i < packets.length; i++) {
                if (i > 0) {
                    Thread.sleep(sendInterval);
                }
                socket.send(packets[i]);
            }
        } catch (IOException e) {
            Log2.error(TAG, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
