/*
 * A blocking helper that POSTs a body and parses the whole reply as one JSON object, so callers
 * must run it off the main thread.
 */
package com.pridaza.IRKit;

import com.pridaza.tools.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request body to the IR cloud and reads its JSON answer.
 */
class WebUtils {

	enum ContentType {
		JSON_UTF8("application/json; charset=utf-8");

		final String header;

		ContentType(String header) {
			this.header = header;
		}
	}

	static JSONObject retrieveJsonPost(String url, String body, ContentType contentType)
			throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType.header);
			OutputStream os = connection.getOutputStream();
			// The body is encoded as UTF-8 to match the charset in the header.
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Any status other than 200 fails with an IOException naming the code, and the body is
			// not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream is = connection.getInputStream();
			String text = Utils.inputStreamToString(is);
			is.close();
			// Utils.inputStreamToString returns null when reading fails, so a failed read also
			// becomes an IOException.
			if (text == null) {
				throw new IOException("no answer");
			}
			// A reply that is not a JSON object throws JSONException.
			return new JSONObject(text);
		} finally {
			// Runs after both success and failure, so the connection is released on every path.
			connection.disconnect();
		}
	}
}
