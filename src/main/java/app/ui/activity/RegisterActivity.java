/*
 * Collects a username, password and email, sends them for registration on a background task, and
 * reports the outcome in a toast. The button's click handler checks the fields on the main thread
 * and starts MyAsyncTaskRegister. Its doInBackground makes the network call, and its onPostExecute
 * reads the JSON reply back on the main thread and closes the screen only on success.
 */
package app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.TitleActivity;
import app.util.NetService;

import com.obvotra.uigreat.R;

import org.json.JSONObject;

public class RegisterActivity extends TitleActivity {
	private EditText userNameEText;
	private EditText passwordEText;
	private EditText emailEText;
	private Button registerBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		showBackwardView(R.drawable.back_btn, true);
		setBackText("返回");
		setBackTextVisible(true);
		setTitle(getString(R.string.text_register_head));

		userNameEText = (EditText) findViewById(R.id.reg_usernameedittext);
		passwordEText = (EditText) findViewById(R.id.passwordedittext);
		emailEText = (EditText) findViewById(R.id.reg_emailedittext);
		registerBtn = (Button) findViewById(R.id.registerbtn);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = userNameEText.getText().toString();
				String password = passwordEText.getText().toString();
				String email = emailEText.getText().toString();
				// Only username and password are required; an empty email is still sent to the
				// server.
				if (username.equals("") || password.equals("")) {
					Toast.makeText(RegisterActivity.this, "用户名或密码为空", Toast.LENGTH_SHORT).show();
				} else {
					// The arguments go in the order username, password, email, which
					// doInBackground reads as params[0], params[1] and params[2].
					new MyAsyncTaskRegister().execute(username, password, email);
				}
			}
		});
	}

	public class MyAsyncTaskRegister extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return NetService.getJsonObjectsByPostRegister(
					"http://www.app-server.example/api/client_manager/index.php?module=register",
					params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null reply counts as a network failure. optString gives "" for a missing key, so
			// any reply whose error field is not exactly "true" is treated as success: its data
			// text is shown and finish closes the activity.
			if (result == null) {
				Toast.makeText(RegisterActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
			} else if (result.optString("error").equals("true")) {
				Toast.makeText(RegisterActivity.this, result.optString("message"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegisterActivity.this, result.optString("data"), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
