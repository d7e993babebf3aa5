/*
 * Runs the settings screen. Taps on its rows open the feedback, about and login screens, clear a
 * hidden cache directory on external storage in the background, or log the user out by blanking
 * the stored account fields in the shared preferences held by StartActivity. The login row's label
 * is recomputed from the "check" flag in onResume. Clearing goes through DeleteFile, which shows a
 * loading dialog, deletes the tree recursively with delete, and reports the outcome in a toast.
 */
package app.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.MySlipSwitch;
import app.ui.TitleActivity;
import app.ui.fragment.PrototypeMainFragment;

import com.obvotra.uigreat.R;

import java.io.File;

public class SettingActivity extends TitleActivity {

    private Button mBackBtn;
    private TextView mBackTextview;
    private TextView mTitleTextview;
    /**
     * Absolute path of the ".sampleapp" directory under the external storage root, built once in
     * setupViews and handed to each DeleteFile run.
     */
    private String cachepath;

    private RelativeLayout clearcacheLayout;// 清空缓存
    private RelativeLayout questionLayout;// 问题反馈
    private RelativeLayout aboutLayout;// 关于
    private RelativeLayout loginoutLayout;// 退出登录
    private TextView loginoutTextView;// 退出登录文字部分

    private MySlipSwitch slipswitch_MSL;
    private static final String TAG = FtpServerActivity.class
            .getSimpleName();
    /**
     * Holds the dialog of the latest DeleteFile run: onPreExecute assigns it and onPostExecute
     * dismisses whatever it then refers to.
     */
    private Dialog mProgressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so the label is refreshed when the
        // user comes back from LoginActivity; a missing key counts as logged out.
        if(!StartActivity.sp.getBoolean("check", false)){
            loginoutTextView.setText("登录");
        }else{
            loginoutTextView.setText("退出登录");
        }
    }
    private void setupViews() {
        // The layout must be set before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.activity_setting);
        mBackBtn = (Button) findViewById(R.id.button_list);
        mBackBtn.setBackgroundResource(R.drawable.back_btn);
        mBackTextview = (TextView) findViewById(R.id.text_back);
        mBackTextview.setVisibility(View.VISIBLE);
        mTitleTextview = (TextView) findViewById(R.id.text_title);
        mTitleTextview.setText(R.string.text_setting_setting);
        mTitleTextview.setVisibility(View.VISIBLE);

        loginoutTextView = (TextView) findViewById(R.id.setting_loginout_text);
        cachepath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.sampleapp";
        clearcacheLayout = (RelativeLayout) findViewById(R.id.setting_clearcash_relativelayout);
        questionLayout = (RelativeLayout) findViewById(R.id.setting_question);
        aboutLayout = (RelativeLayout) findViewById(R.id.setting_about);
        loginoutLayout = (RelativeLayout) findViewById(R.id.setting_loginout);
        // 问题反馈
        questionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this,QuestionBackActivity.class);
                startActivity(intent);
            }
        });
        // 清空缓存
        clearcacheLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                // A fresh task per tap, because an AsyncTask instance can be executed only once.
                DeleteFile df = new DeleteFile();
                df.execute(cachepath);
                }catch(Exception e){

                }
            }
        });
        // 关于
        aboutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this,AboutActivity.class);
                startActivity(intent);
            }
        });
        // 退出登录
        loginoutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same flag that sets the label picks the action: logged out opens the login
                // screen, logged in clears the account.
                if(!StartActivity.sp.getBoolean("check", false)){
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    // Keys are overwritten with empty strings rather than removed, and commit
                    // writes synchronously, so the cleared state is stored before finish returns
                    // to the previous screen.
                    SharedPreferences.Editor editor = StartActivity.sp.edit();
                    editor.putString("username", "");
                    editor.putString("password", "");
                    editor.putString("uid", "");
                    editor.putString("hashcode", "");
                    editor.putString("email", "");
                    editor.putBoolean("check", false);
                    editor.commit();
                    finish();
                }
            }
        });
        mBackTextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the switch images are set here; no listener is attached to it in this class.
        slipswitch_MSL = (MySlipSwitch)findViewById(R.id.setting_autoload_switch);
        slipswitch_MSL.setImageResource(R.drawable.switch_bkg_switch, 
                R.drawable.switch_bkg_switch, R.drawable.switch_btn_slip);
    }
    @Override
    protected void onBackward(View backwardView) {
        super.onBackward(backwardView);
    }



    private class DeleteFile extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... path) {
            File deletefile = new File(path[0]);
            delete(deletefile);
            // Success is judged only by whether the root still exists afterwards. A directory
            // holding one undeletable file survives and gives the failure text, and a path that
            // never existed gives the success text.
            return deletefile.exists() ? "清空缓存失败" : "清空缓存成功";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = PrototypeMainFragment.createLoadingDialog(
                    SettingActivity.this, "正在清空……", R.drawable.delete_icon);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            Toast.makeText(SettingActivity.this, result, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Depth-first: children are removed before their directory, since File.delete only removes an
     * empty directory. Return values are ignored, and a path that is neither file nor directory is
     * left alone.
     */
    public static void delete(File file) {

        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null when the directory cannot be read; in that case, as with an
            // empty directory, a direct delete is tried.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }
}
