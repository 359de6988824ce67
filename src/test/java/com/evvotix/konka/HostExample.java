package com.evvotix.konka;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host's part for the calls given in -Dcalls, one per line or separated by ';',
 * e.g. -Dcalls='Owner.versionName; Owner.bindAlias ["user1"]'. Each call waits up to -Dwait
 * seconds (default 10) for its callback; later callbacks are printed as they come.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        long wait = Long.parseLong(System.getProperty("wait", "10")) * 1000;
        for (String line : System.getProperty("calls", "").split("[;\n]")) {
            if (line.trim().isEmpty())
                continue;
            if (host.await(host.call(line), wait) == null)
                System.out.println("no callback yet");
        }
        host.pump(1000);
    }
}
