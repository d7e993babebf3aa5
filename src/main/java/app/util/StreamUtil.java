/*
 * Closes a stream pair, skipping nulls and printing close failures instead of throwing them.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

	public static void Release(InputStream in, OutputStream out) {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A separate try lets out still close when in.close() has failed.
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
