/*
 * download checks the cache file first. Otherwise it fetches through NetUtil.open, writes to a
 * .tmp file and renames it into place. getBitmapByUrl and getGifImageByUrl both go through
 * download and turn any exception into null or "" respectively.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads images into the cache folder external storage /.sampleapp (emptied by the settings'
 * clear cache) and reuses them from there.
 */
public class GetBitmapUtil {

	/**
	 * Prefixed to relative paths when complete is false. It must end with a slash, because paths
	 * are appended to it as they are.
	 */
	public static final String SERVER = "http://www.newsportal.example/";

	/**
	 * complete false means url is a path on the news server.
	 */
	public static Bitmap getBitmapByUrl(String url, boolean complete, int height, int width) {
		try {
			File file = download(complete ? url : SERVER + url, "");
			if (file == null)
				return null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only pass reads the image's dimensions without allocating its pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			// Doubles the sample size while halving once more still leaves both sides at least the
			// requested size. For a 2000 by 1000 image and a 400 by 200 request, 2 gives 1000 by
			// 500 and 4 gives 500 by 250; 8 would give a height of 250, under 400, so sample is 4.
			// A height or width of 0 or less decodes at full size.
			int sample = 1;
			while (height > 0 && width > 0 && opts.outHeight / (sample * 2) >= height
					&& opts.outWidth / (sample * 2) >= width) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gives the path of the downloaded GIF, or "" on failure.
	 */
	public static String getGifImageByUrl(String url, boolean complete) {
		try {
			File file = download(complete ? url : SERVER + url, ".gif");
			return file == null ? "" : file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static File download(String url, String ext) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/.sampleapp");
		if (!dir.exists())
			dir.mkdirs();
		// The cache name is the URL's hashCode in hex plus ext, so a negative hash such as -1
		// gives "ffffffff". Two URLs with the same hash share one file.
		File file = new File(dir, Integer.toHexString(url.hashCode()) + ext);
		// An empty file is not reused and is downloaded again.
		if (file.exists() && file.length() > 0)
			return file;
		HttpURLConnection conn = NetUtil.open(url);
		// Any status other than 200 yields null, and nothing is written.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		// Writing to .tmp and then renaming means the final name appears only once the copy is
		// complete. A failed rename gives null.
		File tmp = new File(dir, file.getName() + ".tmp");
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(tmp);
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		StreamUtil.Release(in, out);
		conn.disconnect();
		return tmp.renameTo(file) ? file : null;
	}
}
