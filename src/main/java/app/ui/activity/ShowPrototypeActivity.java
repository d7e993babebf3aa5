package app.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.ui.TitleActivity;
import app.ui.fragment.PrototypeMainFragment;

import com.obvotra.uigreat.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ShowPrototypeActivity extends TitleActivity {
	private WebView webView;
	private Dialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_showprototype);
		showBackwardView(R.drawable.back_btn, true);
		setBackText("返回");
		setBackTextVisible(true);

		webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient());

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String zipname = new File(url).getName();
		setTitle(zipname);
		// The same folder that PrototypeMainFragment deletes with the archive.
		String folder = intent.getStringExtra("path") + "/" + zipname.substring(0, zipname.indexOf("."));
		new UnzipTask().execute(url, folder);
	}

	private class UnzipTask extends AsyncTask<String, Integer, File> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = PrototypeMainFragment.createLoadingDialog(ShowPrototypeActivity.this,
					"正在打开……", R.drawable.loadingug_icon);
			mProgressDialog.show();
		}

		@Override
		protected File doInBackground(String... params) {
			File folder = new File(params[1]);
			try {
				// A failed extraction is only logged. The search still runs, so whatever was
				// already written into the folder can still be shown.
				unzip(new File(params[0]), folder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			File index = findFile(folder, "index.html");
			if (index == null) {
				index = findFile(folder, ".html");
			}
			return index;
		}

		@Override
		protected void onPostExecute(File result) {
			mProgressDialog.dismiss();
			if (result == null) {
				Toast.makeText(ShowPrototypeActivity.this, "没有找到原型页面", Toast.LENGTH_SHORT).show();
			} else {
				webView.loadUrl("file://" + result.getAbsolutePath());
			}
		}
	}

	public static void unzip(File zipFile, File folder) throws Exception {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		byte[] buffer = new byte[8192];
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			// Each entry is written at its stored relative name under folder.
			File out = new File(folder, entry.getName());
			if (entry.isDirectory()) {
				out.mkdirs();
				continue;
			}
			// Parents are created for every file because an archive may list a file without a
			// separate entry for its directory.
			out.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(out);
			int len;
			while ((len = zis.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			fos.close();
		}
		zis.close();
	}

	/**
	 * Returns the first file whose name ends with the suffix, looking in the folder before its
	 * subfolders.
	 */
	private static File findFile(File folder, String suffix) {
		// A folder that does not exist or cannot be listed gives null, which ends that branch of
		// the search.
		File[] files = folder.listFiles();
		if (files == null) {
			return null;
		}
		for (File file : files) {
			// Names are lowercased before matching, so "Index.HTML" matches. This is a suffix
			// test, so "myindex.html" also matches "index.html".
			if (file.isFile() && file.getName().toLowerCase().endsWith(suffix)) {
				return file;
			}
		}
		for (File file : files) {
			if (file.isDirectory()) {
				File found = findFile(file, suffix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
