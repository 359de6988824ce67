/*
 * Runs `IrCloudServer` on a free port over the data files in stubs/ircloud/data and points lookups
 * at it through ircloud.root. It covers page calls through `Host`'s Pridaza feature, IRKit's
 * callback lookups, and the synchronous `BomWebAPIS` calls. The error codes IRKit reports are
 * checked, and so is the BXML cache, which the boolean argument bypasses when true.
 */
package com.pridaza.IRKit;

import com.evvotix.konka.Host;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import ircloud.IrCloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Browsing the IR database from the page and IRKit's further lookups against the IR cloud
 * stand-in, started on a free port and reached through the ircloud.root setting, and the rules
 * the lookups rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class IrCloudTest {

	private HttpServer server;
	private Host host;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, and the chosen port is then read back into
		// ircloud.root.
		server = IrCloudServer.start(0, new File("stubs/ircloud/data"));
		System.setProperty("ircloud.root", "http://127.0.0.1:" + server.getAddress().getPort());
		host = new Host();
		host.feature("Pridaza");
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("ircloud.root");
		// Resetting the region keeps a test that switched to the Chinese server from affecting
		// later tests.
		IRKit.setUseChineseServer(false);
	}

	private JSONObject answer(String call) throws Exception {
		Host.Reply reply = host.await(host.call(call), 5000);
		// Asserting non-null with the call as the message makes a timed-out call fail by name, not
		// with a parse error.
		assertNotNull(call, reply);
		return new JSONObject(reply.message);
	}

	/**
	 * Joins one field of each item with commas, so three items give "TV,Air conditioner,Set-top
	 * box".
	 */
	private static String names(JSONArray items, String field) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length(); i++)
			sb.append(i > 0 ? "," : "").append(items.getJSONObject(i).getString(field));
		return sb.toString();
	}

	/** Waits for an IRKit web call's result: {result, error code}. */
	private Object[] web(IWebCall call) throws Exception {
		// `done[1]` stays null until the callback runs, and the error code is boxed, so even a
		// delivered 0 ends the wait below.
		final Object[] done = new Object[2];
		call.start(new IWebAPICallBack() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result, int errorCode) {
				done[0] = result;
				done[1] = errorCode;
			}

			@Override
			public void onProgressUpdate(Integer... values) {
			}
		});
		// Pumping the host lets the call's work and its callback run, for at most 250 × 20 ms.
		for (int i = 0; i < 250 && done[1] == null; i++)
			host.pump(20);
		assertNotNull("no result", done[1]);
		return done;
	}

	/**
	 * Lets each IRKit lookup be passed in as a lambda that starts it with the waiting callback.
	 */
	private interface IWebCall {
		void start(IWebAPICallBack callBack);
	}

	@Test
	public void browsesTheDatabaseFromThePage() throws Exception {
		assertEquals("TV,Air conditioner,Set-top box", names(answer("Pridaza.webGetTypeList").getJSONArray("data"), "name"));
		JSONArray brands = answer("Pridaza.webGetBrandList [\"1\",0,10,\"cn\",\"\"]").getJSONArray("data");
		assertEquals(10, brands.length());
		assertEquals("极光", brands.getJSONObject(0).getString("locationName"));
		// The fifth argument filters brands, and this term leaves only Borealis.
		assertEquals("Borealis", names(answer("Pridaza.webGetBrandList [\"1\",0,10,\"cn\",\"北\"]").getJSONArray("data"), "name"));
		// Five top brand ids are requested and come back in the server's order.
		assertEquals("101,102,104,106,109", names(answer("Pridaza.webGetTopBrandList [\"1\",0,5,\"cn\"]").getJSONArray("data"), "brandId"));
		assertEquals("AUR-TV1,AUR-TV2,AUR-TV3", names(answer("Pridaza.webGetRemoteModelList [\"1\",\"101\"]").getJSONArray("data"), "model"));

		JSONObject unknown = answer("Pridaza.webGetBrandList [\"9\",0,10,\"cn\",\"\"]");
		// An unknown type makes the answer's msg carry the method name and the server's code 9.
		assertEquals("webGetBrandList error: 9", unknown.getString("msg"));
	}

	@Test
	public void moreLookupsGiveWhatTheDataHolds() throws Exception {
		// `web` returns {result, error code}, and the result is cast to the type this lookup
		// delivers.
		KeyName[] keys = (KeyName[]) web(cb -> IRKit.webGetKeyName("2", "en", true, cb))[0];
		assertEquals("POWER", keys[0].keyId);
		assertEquals("Power", keys[0].name);

		VoiceSearchResultItem found = (VoiceSearchResultItem) web(cb -> IRKit.webVSearch("北辰电视音量加", "cn", cb))[0];
		assertEquals("1", found.typeItem.typeId);
		assertEquals("102", found.brandItem.brandId);
		assertEquals("IR_KEY_VOLUME_UP", found.keyItem.keyId);

		String[] picker = (String[]) web(cb -> IRKit.webGetSmartPickerKeysByType("3", true, cb))[0];
		assertEquals("IR_KEY_POWER_TOGGLE", picker[0]);
		// Type 2 with false has no picker keys and gives an empty array, not null.
		assertEquals(0, ((String[]) web(cb -> IRKit.webGetSmartPickerKeysByType("2", false, cb))[0]).length);

		// These are synchronous; the true argument fetches afresh instead of reading the BXML
		// cache, as the last test shows.
		assertEquals("Set-top box", BomWebAPIS.getTypeList("en", true, null)[2].name);
		assertEquals("Skybridge", BomWebAPIS.getBrandList("3", 1, 5, "en", null, true, null)[0].name);
		assertEquals("FRS-9", BomWebAPIS.getRemoteModelList("2", "Frost", true, null)[0].model);
		assertEquals("电源", BomWebAPIS.getKeyName("3", "cn", true, null)[0].name);
		assertNull(BomWebAPIS.voiceSearch("Aurora TV", "en", null).keyItem);
		assertEquals("IR_KEY_POWER_TOGGLE", BomWebAPIS.getSmartPickerKeyList(true, null).get("1")[0]);
		assertTrue(Arrays.asList(BomWebAPIS.getAllTVFormatIDs(true, null)).contains("NEC_F_38K"));
		assertTrue(Arrays.asList(BomWebAPIS.getAllACFormatIDs(true, null)).contains("AC_PD48_F_38K"));
		// Format contents come Base64 encoded, and flag 0 is `Base64.DEFAULT`, which decodes to
		// the format's XML.
		String nec = new String(android.util.Base64.decode(BomWebAPIS.getAllTVFormatContents(true, null).get("NEC_F_38K"), 0),
				StandardCharsets.UTF_8);
		assertTrue(nec, nec.startsWith("<irformat id=\"NEC_F_38K\" freq=\"38000\">"));
		String ac = new String(android.util.Base64.decode(BomWebAPIS.getAllACFormatContents(true, null).get("AC_PD48_F_38K"), 0),
				StandardCharsets.UTF_8);
		assertTrue(ac, ac.startsWith("<irformat id=\"AC_PD48_F_38K\""));
	}

	@Test
	public void theEnvelopeGivesTheErrorCodes() throws Exception {
		String local = IRXMLManage.RemotItemLocalPath("probe");
		IRXMLManage.createCacheDir();
		String root = System.getProperty("ircloud.root");
		// A path the server does not serve gives error 6.
		assertEquals(6, BomWebAPIS.fatchJsonData(root + "/v4/nothing.php", local, true, null).error);

		assertNull(BomWebAPIS.getBrandList("9", 0, 10, "en", null, true, null));
		// A failed lookup returns null and leaves the server's code, 9 here, in `getErrorCode`.
		assertEquals(9, BomWebAPIS.getErrorCode());

		// the answer kept in the cache is not JSON: error 8, and the copy is dropped
		Files.write(new File(local).toPath(), "<html>".getBytes(StandardCharsets.UTF_8));
		// False reads the cached copy first, so the non-JSON file written above is what gets
		// parsed.
		assertEquals(8, BomWebAPIS.fatchJsonData(root + "/v4/getTypeList.php", local, false, null).error);
		assertFalse(new File(local).exists());
	}

	@Test
	public void answersAreKeptUnderBxmlUntilGetNew() throws Exception {
		assertEquals(3, BomWebAPIS.getTypeList("en", false, null).length);
		File cached = new File(IRXMLManage.TypeItemLocalPath(WebAPIUrl.URL_CATEGORY_API + "?&lang=en"));
		assertEquals("BXML", cached.getParentFile().getName());
		assertTrue(cached.exists());

		// Overwriting the cache with a different answer shows that false returns the kept copy
		// ("Kept") while true fetches the server's list again ("TV").
		Files.write(cached.toPath(), "{\"status\":true,\"data\":[{\"md_type_id\":\"7\",\"md_name\":\"x\",\"md_name_en\":\"Kept\"}]}"
				.getBytes(StandardCharsets.UTF_8));
		assertEquals("Kept", BomWebAPIS.getTypeList("en", false, null)[0].name);
		assertEquals("TV", BomWebAPIS.getTypeList("en", true, null)[0].name);
	}
}
