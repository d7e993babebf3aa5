/*
 * Presents a login form that prefills the last saved user name, checks that both fields are
 * non-empty, and hands them to MyAsyncTaskLogin to fetch a UserInfo off the UI thread. The task
 * shows a loading dialog in onPreExecute, calls GetBeansService.GetUserInfo in the background, and
 * in onPostExecute writes to the private "userInfo" preferences that setupViews opened. A
 * non-empty uid counts as success: the profile is saved and the activity closes. Any other result
 * clears the password and the "check" flag. The register link opens RegisterActivity.
 */
package app.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.TitleActivity;
import app.ui.fragment.PrototypeMainFragment;
import app.ui.javabean.UserInfo;
import app.util.GetBeansService;

import com.obvotra.uigreat.R;

public class LoginActivity extends TitleActivity {
	private static final String TAG = FtpServerActivity.class.getSimpleName();
	private TextView  regTextview;
	private Button loginBtn;
	private EditText userNameEText;
	private EditText passwordEText;
	private Button mBackBtn;
	private TextView mBackTextview;
	private LinearLayout login_username_linear;
	private LinearLayout login_password_linear;
	private LinearLayout login_divider_linear;
	/**
	 * Assigned in setupViews before the login button is wired, so it is always set by the time
	 * onPostExecute writes to it.
	 */
	private SharedPreferences sp;//手机内部存数据
	String  userNameValue,passwordValue;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it stays null until the first
	 * login attempt.
	 */
	private Dialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}
	
	private void setupViews(){
		setContentView(R.layout.activity_login);

		mBackBtn = (Button) findViewById(R.id.button_list);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
    	mBackTextview = (TextView)findViewById(R.id.text_back);
        mBackTextview.setVisibility(View.VISIBLE); 
        login_username_linear = (LinearLayout) findViewById(R.id.login_username_linear);//登录上面部分
        
        mBackTextview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);//获取activity存数据的手机内部目录
        userNameEText = (EditText) findViewById(R.id.usernameedittext);
        passwordEText = (EditText) findViewById(R.id.passwordedittext);
        // Prefills the user name saved by the last successful login, or an empty string on first
        // run.
        userNameEText.setText(sp.getString("username", ""));//配置文件里有没有就为空(配置信息存了用户名）
        passwordEText.setText("");//密码为空
        // Each field keeps its original hint in its tag, so the focus listeners can restore the
        // hint after clearing it.
        userNameEText.setTag(userNameEText.getHint());
        passwordEText.setTag(passwordEText.getHint());
		
        userNameEText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
             if (hasFocus){
                // Gaining focus also resets the user name container to full width with zero
                // margins.
                userNameEText.setHint("");
             //改变paramse里边的参数
      			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      			para.setMargins(0, 0, 0, 0);//不设边界
                login_username_linear.setLayoutParams(para);
                 }else if(userNameEText.getText().toString().equals("")){
                 // The hint comes back only if the field is left empty, so typed text is never
                 // hidden.
                 userNameEText.setHint(userNameEText.getTag().toString());
                 }
              }
            });
        passwordEText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
             if (hasFocus){
            	 passwordEText.setHint("");
             }else if(passwordEText.getText().toString().equals("")){
            	 passwordEText.setHint(passwordEText.getTag().toString());
                 }
              }
            });
        
		loginBtn = (Button) findViewById(R.id.loginbtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				userNameValue=userNameEText.getText().toString();
				passwordValue=passwordEText.getText().toString();
				// Only exact empty strings are rejected, so whitespace-only input passes and is
				// sent.
				if (userNameValue.equals("") || passwordValue.equals("")) {
					Toast.makeText(LoginActivity.this, "用户名或密码为空", Toast.LENGTH_SHORT).show();
				}else {
					// A new task is built on every click because an AsyncTask instance can execute
					// only once; params[0] is the user name and params[1] the password.
					new MyAsyncTaskLogin().execute(userNameValue,passwordValue);
				}

			}
		});
		
		regTextview = (TextView) findViewById(R.id.loginregtextview);
		regTextview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent loginintent = new Intent();  
		        loginintent.setClass(LoginActivity.this, RegisterActivity.class);  
		        startActivity(loginintent);  

			}
		});
	}
	@Override
	protected void onBackward(View backwardView) {
		super.onBackward(backwardView);
	}
	

	public class MyAsyncTaskLogin extends AsyncTask<String, String, UserInfo> {

		@Override
		protected UserInfo doInBackground(String... params) {
			// Runs on a background thread, and its return value, which may be null, goes to
			// onPostExecute on the UI thread.
			return GetBeansService.GetUserInfo(
					"http://www.app-server.example/api/client_manager/index.php?module=login",
					params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = PrototypeMainFragment.createLoadingDialog(LoginActivity.this, "正在登录……", R.drawable.loadingug_icon);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(UserInfo result) {

			// The dialog is dismissed before the branch, so it closes on both success and failure.
			mProgressDialog.dismiss();    
			SharedPreferences.Editor editor = sp.edit();
			
			// Success needs a non-null result with a non-null, non-empty uid. For example, a
			// result whose uid is "" takes the failure branch.
			if (result != null && result.getUid()!=null &&(! result.getUid().equals(""))) {
				
				//保存用户信息
				editor.putString("username", result.getUsername());
				// The password is never stored; an empty string is written in its place.
				editor.putString("password", "");
				editor.putString("uid",  result.getUid());
				editor.putString("hashcode",  result.getHashcode());
				editor.putString("email",  result.getEmail());
				// "check" records whether the last attempt succeeded: true here, false in the
				// failure branch.
				editor.putBoolean("check", true);
				// commit writes synchronously, so the values are stored before finish closes the
				// activity.
				editor.commit();
				
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				//如果失败，将保存的密码清空
				editor.putString("password", "");
				editor.putBoolean("check", false);
				// Only the password field is cleared, so the typed user name stays for a retry.
				passwordEText.setText("");
				editor.commit();

				Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
