/*
 * Fetches a URL by HTTP GET and either returns its body as UTF-8 text or writes it into a file.
 * Both public methods open the connection through get, which returns null for any status other
 * than 200, then stream through copy, which closes both streams when it finishes. An IOException,
 * such as a timeout, prints its stack trace and becomes null or false; it is not thrown to the
 * caller.
 */
package com.jallerel.mysdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPUtil {

	/**
	 * GETs the url: its body on 200, else null.
	 */
	public static String getResult(String url) {
		try {
			InputStream in = get(url);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GETs the url into the file: true on 200.
	 */
	public static boolean download(String url, File file) {
		try {
			InputStream in = get(url);
			if (in == null) {
				return false;
			}
			copy(in, new FileOutputStream(file));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static InputStream get(String url) throws IOException {
		HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
		// Both limits are 30 s; passing either ends in an IOException, and so in null or false.
		httpURLConnection.setConnectTimeout(30000);
		httpURLConnection.setReadTimeout(30000);
		// Redirects, 404 and server errors all give null here, with no body read.
		if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		return httpURLConnection.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 only at the end of the stream; each pass writes just the bytes read,
			// up to 1024.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
