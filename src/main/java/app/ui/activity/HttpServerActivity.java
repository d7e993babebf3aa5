/*
 * Runs an HTTP upload server on port 8080 while the toggle is on and shows the address to browse
 * to. The toggle's listener starts and stops a single UploadServer kept in a field, and onDestroy
 * stops it too, so it does not outlive the screen. The server answers every request with an upload
 * form. For a POST it also copies each uploaded temporary file into a download folder under the
 * external storage root and reports how many were saved.
 */
package app.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.ui.TitleActivity;

import com.obvotra.uigreat.R;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpServerActivity extends TitleActivity {
	public static final int PORT = 8080;
	private ToggleButton switchBtn;
	private TextView ipTextView;
	private UploadServer server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ftpserver);
		showBackwardView(R.drawable.back_btn, true);
		setBackText("返回");
		setBackTextVisible(true);
		setTitle(getString(R.string.text_tab_httpserver));

		ipTextView = (TextView) findViewById(R.id.iptextview);
		switchBtn = (ToggleButton) findViewById(R.id.main_button_switch);
		switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					startServer();
				} else {
					stopServer();
				}
			}
		});
	}

	private void startServer() {
		// A second start is ignored while a server runs.
		if (server != null) {
			return;
		}
		File folder = new File(Environment.getExternalStorageDirectory() + "/com.uigreat.download");
		server = new UploadServer(PORT, folder);
		try {
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
			// On a failed start the field is cleared and the toggle reset; unchecking calls
			// stopServer, which then only clears the address text.
			server = null;
			Toast.makeText(this, R.string.text_falistartserver, Toast.LENGTH_SHORT).show();
			switchBtn.setChecked(false);
			return;
		}
		InetAddress ip = StartActivity.getWifiIp(this);
		// With no address found, a message is shown instead of a URL.
		if (ip == null) {
			ipTextView.setText(R.string.text_noipaddress);
		} else {
			ipTextView.setText("http://" + ip.getHostAddress() + ":" + PORT);
		}
	}

	private void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
		ipTextView.setText("");
	}

	@Override
	protected void onDestroy() {
		// Stops the server first, so the port is released when the screen goes away.
		stopServer();
		super.onDestroy();
	}

	/**
	 * Listens on all interfaces. GET gives the upload form; a multipart POST (file field "file")
	 * saves the uploads into the folder under their own names.
	 */
	static class UploadServer extends NanoHTTPD {
		private final File folder;

		UploadServer(int port, File folder) {
			super(port);
			this.folder = folder;
		}

		@Override
		public Response serve(IHTTPSession session) {
			String msg = "";
			// Any method other than POST just gets the form with no message.
			if (Method.POST.equals(session.getMethod())) {
				// Multipart part headers are read in the request's charset, so UTF-8 names keep their characters.
				String type = session.getHeaders().get("content-type");
				// A content type that already names a charset is left as sent.
				if (type != null && !type.contains("charset")) {
					session.getHeaders().put("content-type", type + "; charset=UTF-8");
				}
				// parseBody fills this map with a key for each uploaded file and that file's
				// temporary path.
				Map<String, String> files = new HashMap<String, String>();
				try {
					session.parseBody(files);
					folder.mkdirs();
					int count = 0;
					// The parameters give each field's submitted values, which for a file field
					// are the client-side file names.
					for (Map.Entry<String, List<String>> parm : session.getParameters().entrySet()) {
						List<String> names = parm.getValue();
						for (int i = 0; i < names.size(); i++) {
							// Value i maps to the file key with the field name itself for i = 0
							// and the name plus i + 1 after that, e.g. file, file2, file3.
							String tmp = files.get(i == 0 ? parm.getKey() : parm.getKey() + (i + 1));
							// Fields without a temporary file are skipped, and so are empty names.
							if (tmp != null && names.get(i).length() > 0) {
								// getName drops any directory part the client sent, so every file
								// lands directly in the folder; an existing file with the same
								// name is overwritten.
								copy(new File(tmp), new File(folder, new File(names.get(i)).getName()));
								count++;
							}
						}
					}
					msg = "<p>上传成功：" + count + " 个文件</p>";
				} catch (Exception e) {
					e.printStackTrace();
					msg = "<p>上传失败</p>";
				}
			}
			// Every request, a failed upload included, gets status 200 with the form.
			return newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8",
					"<html><head><meta charset=\"utf-8\"><title>上传原型</title></head><body>"
					+ "<h3>上传原型（.zip）</h3>" + msg
					+ "<form method=\"post\" action=\"/\" enctype=\"multipart/form-data\">"
					+ "<input type=\"file\" name=\"file\" multiple> <input type=\"submit\" value=\"上传\">"
					+ "</form></body></html>");
		}

		private static void copy(File from, File to) throws IOException {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at end of file.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		}
	}
}
