/*
 * Stand-in for TrueTime, which no registry here serves: asks an NTP host for the time through
 * commons-net, and from then on gives that network time by this machine's clock moved by the
 * offset measured.
 */
package com.instacart.library.truetime;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Date;

public class TrueTime {
    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile Long offset;
    private String ntpHost = "time.google.com";

    public static TrueTime build() {
        return INSTANCE;
    }

    public TrueTime withNtpHost(String host) {
        ntpHost = host;
        return this;
    }

    /**
     * Measures the offset; throws when the host gives no answer.
     */
    public synchronized void initialize() throws IOException {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(Duration.ofSeconds(3));
        try {
            client.open();
            TimeInfo answer = client.getTime(InetAddress.getByName(ntpHost));
            answer.computeDetails();
            if (answer.getOffset() == null) {
                throw new IOException("No usable time from " + ntpHost);
            }
            offset = answer.getOffset();
        } finally {
            client.close();
        }
    }

    public static Date now() {
        if (offset == null) {
            throw new IllegalStateException("TrueTime was not initialized");
        }
        return new Date(System.currentTimeMillis() + offset);
    }
}
