/*
 * Performs requests and returns the response body as one string, connecting through an HTTP proxy
 * when both proxy fields are set. A lazily created shared instance holds the charset and proxy
 * settings. get opens every connection through openConnection, so changes to those fields affect
 * all later requests.
 */
package app.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class HttpClient {

	public static HttpClient instance;
	public String charset = "utf-8";

	public String proxyHost = null;
	public Integer proxyPort = null;
	public Integer retryCount = null;
	public Integer timeoutMillis = null;

	public static HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public String get(String url) throws Exception {
		URLConnection conn = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		StringBuffer resultBuffer = new StringBuffer();
		String tempLine = null;

		conn = openConnection(new URL(url));
		// Only the charset field reaches the request, as a header. The reader below uses the
		// platform's default charset.
		conn.setRequestProperty("Accept-Charset", charset);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		// Reading the status code sends the request before any body is read. Any code of 300 or
		// above becomes an exception that carries the code. The cast requires an HTTP or HTTPS
		// URL, and other schemes throw ClassCastException here.
		if (((HttpURLConnection) conn).getResponseCode() >= 300) {
			throw new Exception("HTTP request is not success,Request code is " + ((HttpURLConnection) conn).getResponseCode());
		}

		try {
			inputStream = conn.getInputStream();
			inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);

			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((tempLine = reader.readLine()) != null) {
				resultBuffer.append(tempLine);
			}

		} finally {
			// The finally block closes the streams whether or not reading throws, innermost
			// wrapper first.
			if (reader != null) {
				reader.close();
			}

			if (inputStreamReader != null) {
				inputStreamReader.close();
			}

			if (inputStream != null) {
				inputStream.close();
			}

		}
		return resultBuffer.toString();


	}


	public final URLConnection openConnection(final URL url) throws IOException {
		// Both fields must be non-null. If only one is set, a direct connection is used.
		if (proxyHost != null &&
				proxyPort != null) {
			return url.openConnection(
					new Proxy(
							Proxy.Type.HTTP,
							new InetSocketAddress(
									proxyHost,
									proxyPort
							)
					)
			);
		} else {
			return url.openConnection();
		}
	}


}
