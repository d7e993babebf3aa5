/*
 * Sends HTTP requests and returns each reply body as a UTF-8 string. Every request goes through
 * open, which percent-encodes the URL and sets 5-second connect and read timeouts. GetData reads
 * the connection as a GET. The named post helpers turn their positional arguments into name/value
 * pairs for post, which writes a form-encoded body before read collects the response and
 * disconnects. Failures reach the caller as IOException.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetUtil {

	private static final int TIMEOUT = 5000;

	public static String GetData(String url) throws IOException {
		// A plain GET, since that is HttpURLConnection's default method.
		HttpURLConnection conn = open(url);
		return read(conn);
	}

	// login: url, username, password
	public static String postAndGetData(String... strs) throws IOException {
		return post(strs[0], "username", strs[1], "password", strs[2]);
	}

	// register: url, username, password, email
	public static String RegisterAndGetData(String... strs) throws IOException {
		return post(strs[0], "username", strs[1], "password", strs[2], "email", strs[3]);
	}

	// url, type, type_id, action, hashcode, uid
	public static String postAndSetLike(String... strs) throws IOException {
		return post(strs[0], "type", strs[1], "type_id", strs[2], "action", strs[3],
				"hashcode", strs[4], "uid", strs[5]);
	}

	// url, type, type_id, action, hashcode, uid[, title, image]
	public static String postAndSetFav(String... strs) throws IOException {
		return post(strs[0], "type", strs[1], "type_id", strs[2], "action", strs[3],
				"hashcode", strs[4], "uid", strs[5],
				"title", strs.length > 6 ? strs[6] : "", "image", strs.length > 7 ? strs[7] : "");
	}

	// url, "url", page url, action, hashcode, uid, title, image
	public static String postAndSetUrlFav(String... strs) throws IOException {
		// Sends the same field names as postAndSetFav, so the second argument goes out under type.
		return postAndSetFav(strs);
	}

	// url, contact, content
	public static String postAndFeedback(String... strs) throws IOException {
		return post(strs[0], "contact", strs[1], "content", strs[2]);
	}

	// url alone, no form fields
	public static String postAndGetData(String url) throws IOException {
		// A one-argument call resolves to this overload rather than the varargs one, because Java
		// prefers a non-varargs match. The body is then empty, with a length of 0.
		return post(url);
	}

	private static String post(String url, String... fields) throws IOException {
		StringBuilder body = new StringBuilder();
		// Fields are read in name/value pairs: a trailing name without a value is ignored, and a
		// null value is sent empty. For example, ("username", "a b", "password", "x") gives
		// username=a+b&password=x.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (body.length() > 0)
				body.append('&');
			body.append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Fixed-length streaming sends the exact Content-Length without buffering the body, so
		// data must be fully built first.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		return read(conn);
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	// Percent-encodes the non-ASCII characters (e.g. a Chinese tag) and spaces as UTF-8.
	static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII from '!' to '~' passes through unchanged, including '%', so an
			// already encoded URL is not encoded twice.
			if (c > 0x20 && c < 0x7f) {
				sb.append(c);
				continue;
			}
			// A surrogate pair is encoded together as one code point of four UTF-8 bytes. For
			// example, a space becomes %20 and é becomes %C3%A9.
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes("UTF-8"))
				sb.append(String.format("%%%02X", b & 0xff));
			// Skips the low surrogate already consumed.
			i = end - 1;
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			// The whole body is buffered and decoded as UTF-8, whatever charset the response
			// declares.
			return out.toString("UTF-8");
		} finally {
			// Closing in finally releases the stream and the connection even when reading fails.
			in.close();
			conn.disconnect();
		}
	}
}
