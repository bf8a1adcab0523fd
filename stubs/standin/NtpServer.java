/*
 * Stand-in for the network time server that TimeActivity asks (time.google.com, which
 * stubs/standin/hosts points at this machine): answers NTP on 127.0.0.1 port 123 with this
 * machine's clock, its packets built with commons-net's NTP classes.
 */
package standin;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NtpServer implements Closeable {
    private final DatagramSocket socket;

    public NtpServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 123));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "ntp-standin");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(new byte[48], 48);
                socket.receive(request);
                TimeStamp received = TimeStamp.getCurrentTime();
                NtpV3Packet asked = new NtpV3Impl();
                asked.setDatagramPacket(request);
                // Unlike a real NTP server, the answer sets only mode, version, stratum and the
                // timestamps, and uses the moment the request came in as its reference time;
                // reference id, root delay and dispersion stay as NtpV3Impl leaves them.
                NtpV3Packet answer = new NtpV3Impl();
                answer.setMode(NtpV3Packet.MODE_SERVER);
                answer.setVersion(asked.getVersion());
                answer.setStratum(1);
                answer.setOriginateTimeStamp(asked.getTransmitTimeStamp());
                answer.setReferenceTime(received);
                answer.setReceiveTimeStamp(received);
                answer.setTransmitTime(TimeStamp.getCurrentTime());
                DatagramPacket reply = answer.getDatagramPacket();
                reply.setSocketAddress(request.getSocketAddress());
                socket.send(reply);
            } catch (IOException e) {
                // Closed: the loop ends.
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
