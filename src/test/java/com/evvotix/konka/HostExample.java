package com.evvotix.konka;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the host's part for the calls given in -Dcalls, one per line or separated by ';',
 * e.g. -Dcalls='Owner.versionName; Owner.bindAlias ["user1"]'. Each call waits up to -Dwait
 * seconds (default 10) for its callback; later callbacks are printed as they come. $1, $2, ... in
 * a call stand for the data the first, second, ... call answered (e.g. a remote's id).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        long wait = Long.parseLong(System.getProperty("wait", "10")) * 1000;
        List<String> answered = new ArrayList<>();
        for (String line : System.getProperty("calls", "").split("[;\n]")) {
            if (line.trim().isEmpty())
                continue;
            for (int i = answered.size(); i > 0; i--)
                line = line.replace("$" + i, answered.get(i - 1));
            Host.Reply reply = host.await(host.call(line), wait);
            if (reply == null)
                System.out.println("no callback yet");
            answered.add(reply == null ? "" : new JSONObject(reply.message).optString("data"));
        }
        host.pump(1000);
    }
}
