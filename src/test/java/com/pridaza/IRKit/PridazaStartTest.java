/*
 * Checks the Pridaza plugin through `Host`: `setUseChineseServer` with 1 or 0 switches the base
 * url that `WebAPIUrl.getURL` builds, and `getError` answers with the code and message IRKit last
 * recorded.
 */
package com.pridaza.IRKit;

import com.evvotix.konka.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Through the host, the Pridaza plugin starts IRKit (and so the IR engine library), switches
 * the server region and reports IRKit's last error.
 */
@RunWith(RobolectricTestRunner.class)
public class PridazaStartTest {

	private static JSONObject answer(Host host, String call) throws Exception {
		Host.Reply reply = host.await(host.call(call), 5000);
		assertNotNull(call, reply);
		return new JSONObject(reply.message);
	}

	@Test
	public void setUseChineseServerSwitchesTheRegion() throws Exception {
		Host host = new Host();
		// The url is taken before any switch so the later checks can compare against it.
		String global = WebAPIUrl.getURL(WebAPIUrl.URL_CATEGORY_API, false);

		assertEquals(0, answer(host, "Pridaza.setUseChineseServer [1]").getInt("errorCode"));
		String chinese = WebAPIUrl.getURL(WebAPIUrl.URL_CATEGORY_API, false);
		// Both region urls must end in the same API path and differ only in the part in front of
		// it.
		assertTrue(chinese, !chinese.equals(global) && chinese.endsWith(WebAPIUrl.URL_CATEGORY_API));

		assertEquals(0, answer(host, "Pridaza.setUseChineseServer [0]").getInt("errorCode"));
		// Switching back with 0 must restore exactly the url seen before the switch.
		assertEquals(global, WebAPIUrl.getURL(WebAPIUrl.URL_CATEGORY_API, false));
	}

	@Test
	public void getErrorAnswersTheLastError() throws Exception {
		Host host = new Host();
		host.feature("Pridaza");
		// `createRemote` with a null callback fails with null and records error 15, which the page
		// call then reports.
		assertNull(IRKit.createRemote("1", "Konka", "M1", null));

		JSONObject error = answer(host, "Pridaza.getError");
		assertEquals(15, error.getInt("errorCode"));
		assertEquals("userIf can't be null", error.getString("msg"));
	}
}
