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
import java.util.HashMap;
import java.util.Map;

import ircloud.IrCloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J19 and J27 against the IR cloud stand-in, started on a free port and reached through the
 * ircloud.root setting, and the rules the lookups rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class IrCloudTest {

	private HttpServer server;
	private Host host;

	@Before
	public void start() throws Exception {
		server = IrCloudServer.start(0, new File("stubs/ircloud/data"));
		System.setProperty("ircloud.root", "http://127.0.0.1:" + server.getAddress().getPort());
		host = new Host();
		host.feature("Pridaza");
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("ircloud.root");
		IRKit.setUseChineseServer(false);
	}

	private JSONObject answer(String call) throws Exception {
		Host.Reply reply = host.await(host.call(call), 5000);
		assertNotNull(call, reply);
		return new JSONObject(reply.message);
	}

	private static String names(JSONArray items, String field) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length(); i++)
			sb.append(i > 0 ? "," : "").append(items.getJSONObject(i).getString(field));
		return sb.toString();
	}

	/** Waits for an IRKit web call's result: {result, error code}. */
	private Object[] web(IWebCall call) throws Exception {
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
		for (int i = 0; i < 250 && done[1] == null; i++)
			host.pump(20);
		assertNotNull("no result", done[1]);
		return done;
	}

	private interface IWebCall {
		void start(IWebAPICallBack callBack);
	}

	@Test
	public void browsesTheDatabaseFromThePage() throws Exception {
		assertEquals("TV,Air conditioner,Set-top box", names(answer("Pridaza.webGetTypeList").getJSONArray("data"), "name"));
		JSONArray brands = answer("Pridaza.webGetBrandList [\"1\",0,10,\"cn\",\"\"]").getJSONArray("data");
		assertEquals(10, brands.length());
		assertEquals("极光", brands.getJSONObject(0).getString("locationName"));
		assertEquals("Borealis", names(answer("Pridaza.webGetBrandList [\"1\",0,10,\"cn\",\"北\"]").getJSONArray("data"), "name"));
		assertEquals("101,102,104,106,109", names(answer("Pridaza.webGetTopBrandList [\"1\",0,5,\"cn\"]").getJSONArray("data"), "brandId"));
		assertEquals("AUR-TV1,AUR-TV2,AUR-TV3", names(answer("Pridaza.webGetRemoteModelList [\"1\",\"101\"]").getJSONArray("data"), "model"));

		JSONObject unknown = answer("Pridaza.webGetBrandList [\"9\",0,10,\"cn\",\"\"]");
		assertEquals("webGetBrandList error: 9", unknown.getString("msg"));
	}

	@Test
	public void moreLookupsGiveWhatTheDataHolds() throws Exception {
		Object[] names = web(cb -> IRKit.webGetKeyName("2", "en", true, cb));
		KeyName[] keys = (KeyName[]) names[0];
		assertEquals(7, keys.length);
		assertEquals("POWER", keys[0].keyId);
		assertEquals("Power", keys[0].name);

		VoiceSearchResultItem found = (VoiceSearchResultItem) web(cb -> IRKit.webVSearch("北辰电视音量加", "cn", cb))[0];
		assertEquals("1", found.typeItem.typeId);
		assertEquals("102", found.brandItem.brandId);
		assertEquals("IR_KEY_VOLUME_UP", found.keyItem.keyId);

		String[] picker = (String[]) web(cb -> IRKit.webGetSmartPickerKeysByType("3", true, cb))[0];
		assertEquals(7, picker.length);
		assertEquals(0, ((String[]) web(cb -> IRKit.webGetSmartPickerKeysByType("2", false, cb))[0]).length);

		assertEquals(3, BomWebAPIS.getTypeList("en", true, null).length);
		assertEquals("Skybridge", BomWebAPIS.getBrandList("3", 1, 5, "en", null, true, null)[0].name);
		assertEquals("FRS-9", BomWebAPIS.getRemoteModelList("2", "Frost", true, null)[0].model);
		assertEquals(13, BomWebAPIS.getKeyName("3", "cn", true, null).length);
		assertNull(BomWebAPIS.voiceSearch("Aurora TV", "en", null).keyItem);
		assertEquals("[1, 3]", BomWebAPIS.getSmartPickerKeyList(true, null).keySet().toString());
		assertArrayEquals(new String[] { "NEC-C8_F_38K", "NEC_F_38K", "RCA_F_56K", "UPD6124-D7C5_F_40K" },
				BomWebAPIS.getAllTVFormatIDs(true, null));
		assertEquals("[AC_PD48_F_38K, AC_PD56_F_38K, AC_UPD6121G_F_38K]", Arrays.toString(BomWebAPIS.getAllACFormatIDs(true, null)));
		Map<String, String> contents = BomWebAPIS.getAllTVFormatContents(true, null);
		String nec = new String(android.util.Base64.decode(contents.get("NEC_F_38K"), 0), StandardCharsets.UTF_8);
		assertTrue(nec, nec.startsWith("<irformat id=\"NEC_F_38K\" freq=\"38000\">"));
		assertEquals(3, BomWebAPIS.getAllACFormatContents(true, null).size());
	}

	@Test
	public void theEnvelopeGivesTheErrorCodes() throws Exception {
		String local = IRXMLManage.RemotItemLocalPath("probe");
		IRXMLManage.createCacheDir();
		String root = System.getProperty("ircloud.root");
		assertEquals(6, BomWebAPIS.fatchJsonData(root + "/v4/nothing.php", local, true, null).error);

		assertNull(BomWebAPIS.getBrandList("9", 0, 10, "en", null, true, null));
		assertEquals(9, BomWebAPIS.getErrorCode());

		// the answer kept in the cache is not JSON: error 8, and the copy is dropped
		Files.write(new File(local).toPath(), "<html>".getBytes(StandardCharsets.UTF_8));
		assertEquals(8, BomWebAPIS.fatchJsonData(root + "/v4/getTypeList.php", local, false, null).error);
		assertFalse(new File(local).exists());
	}

	@Test
	public void answersAreKeptUnderBxmlUntilGetNew() throws Exception {
		assertEquals(3, BomWebAPIS.getTypeList("en", false, null).length);
		File cached = new File(IRXMLManage.TypeItemLocalPath(WebAPIUrl.URL_CATEGORY_API + "?&lang=en"));
		assertEquals("BXML", cached.getParentFile().getName());
		assertTrue(cached.exists());

		Files.write(cached.toPath(), "{\"status\":true,\"data\":[{\"md_type_id\":\"7\",\"md_name\":\"x\",\"md_name_en\":\"Kept\"}]}"
				.getBytes(StandardCharsets.UTF_8));
		assertEquals("Kept", BomWebAPIS.getTypeList("en", false, null)[0].name);
		assertEquals("TV", BomWebAPIS.getTypeList("en", true, null)[0].name);
	}

	@Test
	public void brandNamesFilterAndPage() throws Exception {
		Map<String, String> pages = new HashMap<>();
		pages.put("0,4,", "Aurora,Borealis,Cascade,Delta");
		pages.put("10,4,", "Kunlun");
		pages.put("0,0,or", "Aurora,Borealis,Harbor");
		pages.put("1,1,OR", "Borealis");
		pages.put("0,10,长", "Delta");
		for (Map.Entry<String, String> page : pages.entrySet()) {
			String[] p = page.getKey().split(",", -1);
			BrandItem[] brands = BomWebAPIS.getBrandList("1", Integer.parseInt(p[0]), Integer.parseInt(p[1]), "en",
					p[2].isEmpty() ? null : p[2], true, null);
			StringBuilder sb = new StringBuilder();
			for (BrandItem b : brands)
				sb.append(sb.length() > 0 ? "," : "").append(b.name);
			assertEquals(page.getKey(), page.getValue(), sb.toString());
		}
		assertNull(BomWebAPIS.getBrandList("1", 0, 10, "en", "none such", true, null));
	}
}
