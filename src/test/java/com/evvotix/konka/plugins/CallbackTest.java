/*
 * Checks Callback with a Host: entry 0 of the array is the callback id, reads past the end or of
 * the wrong type give defaults, and success and error replies arrive as JSON with errorCode, msg
 * and data.
 */
package com.evvotix.konka.plugins;

import com.evvotix.konka.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.common.util.JSUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CallbackTest {

    @Test
    public void missingArgumentsGiveDefaults() throws Exception {
        Callback callback = new Callback(new Host(), new JSONArray("[\"id\", \"x\"]"), false);
        // Index 5 is past the two entries, so the empty string and 0 come back.
        assertEquals("", callback.getString(5));
        assertEquals(0, callback.getInt(5));
        // Index 1 holds "x", which is not a number, so getInt gives 0 here too.
        assertEquals(0, callback.getInt(1));
    }

    @Test
    public void repliesAreApiResultJson() throws Exception {
        Host host = new Host();
        new Callback(host, new JSONArray("[\"a\"]"), false).success("text", 7);
        new Callback(host, new JSONArray("[\"b\"]"), false).error("bad");
        new Callback(host, new JSONArray("[\"c\"]"), false).error(20001, "设置失败");

        JSONObject ok = new JSONObject(host.replies.get(0).message);
        assertEquals(JSUtil.OK, host.replies.get(0).status);
        assertEquals(0, ok.getInt("errorCode"));
        assertEquals("text", ok.getString("msg"));
        assertEquals(7, ok.getInt("data"));
        JSONObject error = new JSONObject(host.replies.get(1).message);
        assertEquals(JSUtil.ERROR, host.replies.get(1).status);
        // error with only a message uses errorCode 1, while an explicit code such as 20001 is
        // passed through as given.
        assertEquals(1, error.getInt("errorCode"));
        assertEquals("bad", error.getString("msg"));
        assertEquals(20001, new JSONObject(host.replies.get(2).message).getInt("errorCode"));
    }
}
