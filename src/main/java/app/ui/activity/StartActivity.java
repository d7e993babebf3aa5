/*
 * Main tabbed screen. It shows one content fragment at a time in layout_content and swaps it
 * whenever TabView reports a tab change, setting the title and the two header buttons to match the
 * tab. Three side-menu rows open the login, settings and saved-list screens, and read login state
 * from the "userInfo" preferences, key "check" for logged in and "username" for the name shown.
 * onClick handles the header buttons and branches on the current title text. The back key needs
 * two presses within 2000 ms to exit, and a static helper reads the device's WiFi address.
 */
package app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.FragmentCallback;
import app.ui.ResideLayout;
import app.ui.fragment.ChiCunFragment;
import app.ui.fragment.LingGanFragment;
import app.ui.fragment.LingGanGridFragment;
import app.ui.fragment.NewsFragment;
import app.ui.fragment.PrototypeMainFragment;
import app.ui.widget.TabView;
import app.util.DialogUtils;
import app.util.FragmentUtils;
import app.util.IP;

import com.obvotra.uigreat.R;

import java.net.InetAddress;

public class StartActivity extends FragmentActivity implements TabView.OnTabChangeListener, FragmentCallback{

	private TabView mTabView;
	private TextView mTitleTextView;	
	private FragmentManager mFragmentManager;
	private Fragment mCurrentFragment;
	private ResideLayout mResideLayout;
	private Button mButtonback;
	private Button mButtonforward;	
	private LinearLayout mysaveLinear;
	private LinearLayout settingLinear;
	private LinearLayout linearlogin;
	private ImageView settingimg;
	private ImageView loginimg;
	private ImageView mysaveimg;
	private TextView mysavetextview;
	private TextView settingtextview;
	private TextView loginTextView;
	/**
	 * Slide animations for the news tag buttons, built in setupViews and started from onClick when
	 * those buttons are shown or hidden.
	 */
	TranslateAnimation mShowAction;
	TranslateAnimation mHiddenAction;
	
	/**
	 * Whether the news tag buttons are currently shown. onClick flips it, and onTabChange reads it
	 * to pick the eye icon when the news tab is selected again.
	 */
	private Boolean showtags = false;
	/**
	 * Tab indexes used here are 0 news, 1 linggan list, 2 chicun, 3 prototype and 4 linggan grid.
	 * Index 4 is reached only through the forward button. onCreate resets both fields to 0, so the
	 * initial 1 is never used.
	 */
	private int mPreviousTabIndex = 1;
	private int mCurrentTabIndex = 1;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always exceed the 2000 ms window.
	 */
	private long exitTime = 0;
	/**
	 * Static so any code can read login state. It is assigned in onCreate, which runs before
	 * onResume and the click handlers read it.
	 */
	public static SharedPreferences sp;
	String hostaddres;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp =getSharedPreferences("userInfo", MODE_PRIVATE);
		mFragmentManager = getSupportFragmentManager();		
		// setupViews passes mCurrentTabIndex to setCurrentTab, so these resets make index 0, the
		// news tab, the first selected tab.
		mCurrentTabIndex=0;
		mPreviousTabIndex=0;
		setupViews();
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume so that coming back from LoginActivity shows the stored
		// username. When "check" is false the logged-out label is set, and the login row's click
		// handler compares against that exact text.
		if(!sp.getBoolean("check",false)){
			loginTextView.setText("登录");
		}else loginTextView.setText(sp.getString("username", ""));
	}
	
	
	private void setupViews() {
		setContentView(R.layout.activity_start);
		mTitleTextView = (TextView) findViewById(R.id.text_title);	
		mTabView = (TabView) findViewById(R.id.view_tab);
		mTabView.setOnTabChangeListener(this);
		// Moves the view from two of its own heights above its place (Y delta -2.0) down to its
		// place (0) over 500 ms. mHiddenAction runs the reverse path.
		mShowAction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mShowAction.setDuration(500);
		mHiddenAction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-2.0f);
		mHiddenAction.setDuration(500);
		// replaceFragment passes this to FragmentUtils.switchFragment and stores the fragment it
		// returns, so it starts null before any tab is shown.
		mCurrentFragment = null;
		mButtonback = (Button) findViewById(R.id.button_list);		
		mButtonforward = (Button) findViewById(R.id.button_forward);
		mResideLayout = (ResideLayout) findViewById(R.id.reside);
		mTabView.setCurrentTab(mCurrentTabIndex);			
		loginimg=(ImageView) findViewById(R.id.loginimg);
		mysaveimg = (ImageView) findViewById(R.id.mysaveimg);
		mysavetextview = (TextView) findViewById(R.id.mysavetextview);
		settingimg = (ImageView) findViewById(R.id.settingimg);
		settingtextview = (TextView) findViewById(R.id.settingtextview);
		loginTextView =(TextView) findViewById(R.id.logintext);
		linearlogin = (LinearLayout) findViewById(R.id.linearlogin);
		// One listener serves all three menu rows and decides what to dim from the touched view's
		// id.
		ButtonListener  touchListener = new ButtonListener();
		linearlogin.setOnTouchListener(touchListener);
		linearlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens login only while the logged-out label is shown. Once onResume shows a
				// username, tapping this row does nothing.
				if((loginTextView.getText().toString()).equals("登录")){
					Intent loginintent=new Intent();
					loginintent.setClass(StartActivity.this, LoginActivity.class);
					StartActivity.this.startActivity(loginintent);
				}
			}
		});
		settingLinear = (LinearLayout) findViewById(R.id.settingLinear);
		settingLinear.setOnTouchListener(touchListener);
		settingLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(StartActivity.this, SettingActivity.class);
				StartActivity.this.startActivity(intent);
			}
		});
		mysaveLinear = (LinearLayout) findViewById(R.id.mysaveLinear);
		mysaveLinear.setOnTouchListener(touchListener);
		mysaveLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the stored "check" flag rather than the label. When not logged in, it
				// shows a toast and opens LoginActivity with FLAG_ACTIVITY_NEW_TASK instead of the
				// saved list.
				if(!sp.getBoolean("check",false)){
					Toast.makeText(StartActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					Intent loginintent=new Intent();
					loginintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					loginintent.setClass(StartActivity.this, LoginActivity.class);
					StartActivity.this.startActivity(loginintent);
				}
				else{
					Intent intent=new Intent();
					intent.setClass(StartActivity.this,MySavelistActivity.class);
					StartActivity.this.startActivity(intent);
					}
					}
		});
	}	
	
	
	
	/**
	 * Dims a menu row's icon and text on ACTION_DOWN and restores them on ACTION_UP or ACTION_CANCEL.
	 * Other actions change nothing.
	 */
	class ButtonListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId()==R.id.linearlogin){
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					loginimg.getBackground().setAlpha(255);
					loginTextView.setTextColor(0xffffffff);
				}
				if(event.getAction()==MotionEvent.ACTION_DOWN){	
					// Dims the icon to alpha 100 of 255. The text color 0x64ffffff is white with
					// alpha 0x64, also 100, so icon and text fade by the same amount.
					loginimg.getBackground().setAlpha(100);
					loginTextView.setTextColor(0x64ffffff);
				}
			}
			if(v.getId()==R.id.mysaveLinear){
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){					
					mysaveimg.getBackground().setAlpha(255);					
					mysavetextview.setTextColor(0xffffffff);					
				}
				if(event.getAction()==MotionEvent.ACTION_DOWN){					
					mysaveimg.getBackground().setAlpha(100);					
					mysavetextview.setTextColor(0x64ffffff);
				}
			}
			if(v.getId()==R.id.settingLinear){
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){					
					settingimg.getBackground().setAlpha(255);					
					settingtextview.setTextColor(0xffffffff);					
				}
				if(event.getAction()==MotionEvent.ACTION_DOWN){					
					settingimg.getBackground().setAlpha(100);					
					settingtextview.setTextColor(0x64ffffff);
				}
			}
			// Returning false leaves the event unconsumed, so each row's OnClickListener still
			// receives the click after this press feedback.
			return false;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}




	@Override
	public void onFragmentCallback(Fragment fragment, int id, Bundle args) {
	}




	/**
	 * Each known tag stores the old index as previous, sets the new index, title and header
	 * buttons, then swaps in that tab's fragment. A null or unknown tag changes nothing. The news
	 * and prototype branches leave mButtonback as the previous tab set it.
	 */
	@Override
	public void onTabChange(String tag) {
		if (tag != null) {
			if (tag.equals("news")) {			
				mPreviousTabIndex = mCurrentTabIndex;
				mCurrentTabIndex = 0;
				mTitleTextView.setText(R.string.text_tab_news);
				mButtonforward.setVisibility(Button.VISIBLE);
				replaceFragment(NewsFragment.class, false);
				// The forward icon reflects showtags: eye_btn_sel when the tags were last shown,
				// otherwise eye_btn_nor.
				if(!showtags)mButtonforward.setBackgroundResource(R.drawable.eye_btn_nor);
				else mButtonforward.setBackgroundResource(R.drawable.eye_btn_sel);
			} else if ("linggan".equals(tag)) {
				mPreviousTabIndex = mCurrentTabIndex;
				mCurrentTabIndex = 1;
				mTitleTextView.setText(R.string.text_tab_linggan);
				mButtonback.setVisibility(Button.VISIBLE);
				mButtonback.setBackgroundResource(R.drawable.menu_btn_nor);
				mButtonforward.setVisibility(Button.VISIBLE);
				mButtonforward.setBackgroundResource(R.drawable.list_btn_nor);
				replaceFragment(LingGanFragment.class, false);
			} else if (tag.equals("chicun")) {
				mPreviousTabIndex = mCurrentTabIndex;   
				mCurrentTabIndex = 2;
				mTitleTextView.setText(R.string.text_tab_chicun);
				mButtonback.setVisibility(Button.VISIBLE);
				mButtonback.setBackgroundResource(R.drawable.menu_btn_nor);
				// Hiding the forward button here means its onClick branch cannot run on the chicun
				// tab.
				mButtonforward.setVisibility(Button.GONE);
				replaceFragment(ChiCunFragment.class, false);
			} else if (tag.equals("prototype")) {
				mPreviousTabIndex = mCurrentTabIndex;
				mCurrentTabIndex = 3;
				mTitleTextView.setText(R.string.text_tab_prototype);
				mButtonforward.setVisibility(Button.VISIBLE);
				mButtonforward.setBackgroundResource(R.drawable.off_icon);
				replaceFragment(PrototypeMainFragment.class, false);
			}
		}
	}
	
	/**
	 * Every caller shown passes false for animated. The returned fragment becomes
	 * mCurrentFragment, and the next swap passes it back in as the fragment being replaced.
	 */
	private void replaceFragment(Class<? extends Fragment> newFragment, Boolean animated) {
		mCurrentFragment = FragmentUtils.switchFragment(animated, this, mFragmentManager, R.id.layout_content, mCurrentFragment, newFragment,
		        null, false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// The first press shows the toast and records the time, and a press within 2000 ms of it
		// calls System.exit(0). For example, a press at 10000 ms sets exitTime to 10000. A press
		// at 11500 gives 1500 and exits, but one at 12500 gives 2500 and shows the toast again.
		// Returning true skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				DialogUtils.showToast(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			}
			else {
				System.exit(0);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	


	/**
	 * Handles the header buttons by view id. The forward button's action depends on the title
	 * text, not on the tab index.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_list:
			mResideLayout.openPane();
			break;
		case R.id.button_forward:
			Log.d("text^^^^^^^^^^^^^^",mTitleTextView.getText().toString());
			if (mTitleTextView.getText().toString().equals(getResources().getString(R.string.text_tab_prototype))) {
				Intent ftpintent=new Intent();
				ftpintent.setClass(StartActivity.this, HttpServerActivity.class);
				startActivity(ftpintent);
			}
			if (mTitleTextView.getText().toString().equals(getResources().getString(R.string.text_tab_linggan))) {				
				// Within the linggan title, index 1 switches to the grid fragment (index 4) and
				// index 4 switches back to the list (index 1). The title text is the same for
				// both, so this title check matches either way.
				if(mCurrentTabIndex==1){
					mPreviousTabIndex = mCurrentTabIndex;          
					mCurrentTabIndex = 4;
					mTitleTextView.setText(R.string.text_tab_linggan);
					mButtonback.setVisibility(Button.VISIBLE);
					mButtonback.setBackgroundResource(R.drawable.list);
					mButtonforward.setVisibility(Button.VISIBLE);
					mButtonforward.setBackgroundResource(R.drawable.list_btn_down);
					replaceFragment(LingGanGridFragment.class, false);
				}    
				else if(mCurrentTabIndex==4){
					mPreviousTabIndex = mCurrentTabIndex;          
					mCurrentTabIndex = 1;
					mTitleTextView.setText(R.string.text_tab_linggan);
					mButtonback.setVisibility(Button.VISIBLE);
					mButtonback.setBackgroundResource(R.drawable.list);
					mButtonforward.setVisibility(Button.VISIBLE);
					mButtonforward.setBackgroundResource(R.drawable.list_btn_nor);
					replaceFragment(LingGanFragment.class, false);
				}
			}
			if(mTitleTextView.getText().toString().equals(getResources().getString(R.string.text_tab_news))){
				// Looks up the tag buttons inside the current fragment's view. This relies on the
				// news fragment being mCurrentFragment whenever the news title is shown.
				Button allbtn = (Button) mCurrentFragment.getView().findViewById(R.id.tag_news_all);
				Button infobtn = (Button) mCurrentFragment.getView().findViewById(R.id.tag_news_info);
				Button classbtn = (Button) mCurrentFragment.getView().findViewById(R.id.tag_news_class);
				Button webbtn = (Button) mCurrentFragment.getView().findViewById(R.id.tag_news_web);
				// Each button starts its slide before its visibility changes. showtags and the eye
				// icon are updated together so onTabChange can restore the icon later.
				if(!showtags){
					mButtonforward.setBackgroundResource(R.drawable.eye_btn_sel);
					showtags=true;
					allbtn.startAnimation(mShowAction);
					allbtn.setVisibility(View.VISIBLE);
					infobtn.startAnimation(mShowAction);
					infobtn.setVisibility(View.VISIBLE);
					classbtn.startAnimation(mShowAction);
					classbtn.setVisibility(View.VISIBLE);
					webbtn.startAnimation(mShowAction);
					webbtn.setVisibility(View.VISIBLE);
				}else{
					showtags=false;
					mButtonforward.setBackgroundResource(R.drawable.eye_btn_nor);
					allbtn.startAnimation(mHiddenAction);
					allbtn.setVisibility(View.GONE);
					infobtn.startAnimation(mHiddenAction);
					infobtn.setVisibility(View.GONE);
					classbtn.startAnimation(mHiddenAction);
					classbtn.setVisibility(View.GONE);
					webbtn.startAnimation(mHiddenAction);
					webbtn.setVisibility(View.GONE);
				}
			}
			break;
		}
	}
	
	/**
	 * Throws NullPointerException for a null context. It returns null when WiFi is disabled or the
	 * reported address is 0, and otherwise converts the int address with IP.intToInet.
	 */
	public static InetAddress getWifiIp(Context context) {
		if(context == null) {
			throw new NullPointerException("Global context is null");
		}

		InetAddress inetAddress = null;
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wifiMgr.isWifiEnabled()) {
			int ipAsInt = wifiMgr.getConnectionInfo().getIpAddress();
			// A zero address means WifiManager reports no IPv4 address for the connection, so null
			// is returned instead of converting it.
			if(ipAsInt == 0) {
				return null;
			}

			inetAddress = IP.intToInet(ipAsInt);
		}

		return inetAddress;
	}
	
}
