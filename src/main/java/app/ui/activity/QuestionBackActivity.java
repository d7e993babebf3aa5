/*
 * Collects a phone number and feedback text and posts them to the feedback service on a background
 * thread. An empty feedback text is rejected with a toast before any request, while the phone
 * field may be empty. When the task finishes, a null result shows a network error and keeps the
 * screen open. Any other result is shown as a toast, and the screen closes.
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

public class QuestionBackActivity extends TitleActivity {
	private EditText phoneEText;
	private EditText contentEText;
	private Button confirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionback);
		showBackwardView(R.drawable.back_btn, true);
		setBackText("返回");
		setBackTextVisible(true);
		setTitle(getString(R.string.text_question_title));

		phoneEText = (EditText) findViewById(R.id.question_phonenum);
		contentEText = (EditText) findViewById(R.id.question_content);
		confirmBtn = (Button) findViewById(R.id.question_confirmbtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentEText.getText().toString();
				if (content.equals("")) {
					Toast.makeText(QuestionBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				} else {
					// Each click starts a new task, with the phone number first and the content
					// second.
					new MyAsyncTaskFeedback().execute(phoneEText.getText().toString(), content);
				}
			}
		});
	}

	public class MyAsyncTaskFeedback extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread, and the returned string goes to onPostExecute, which
			// treats null as a network error.
			return NetService.getJsonObjectsByPostUrlFeedback(
					"http://www.sampleapp.example/api/client_manager/index.php?module=feedback",
					params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(QuestionBackActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(QuestionBackActivity.this, result, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
