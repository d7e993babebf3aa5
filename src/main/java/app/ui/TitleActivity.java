/*
 * Installs a fixed title layout and makes setContentView(int) fill only its content frame.
 * Subclasses call setContentView as usual after super.onCreate and keep the title bar. Helpers set
 * the title text, the back button and the back text, and onClick sends clicks on the back button
 * or back text to onBackward, which finishes the activity by default.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvotra.uigreat.R;

/**
 * An activity with the title bar (layout_titlebar) above the content that subclasses set.
 */
public class TitleActivity extends Activity {

	private TextView mTitleTextView;
	private Button mBackwardButton;
	private TextView mBackTextView;
	private FrameLayout mContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls super directly because the override below needs mContentLayout, which is not found
		// until the next lines run.
		super.setContentView(R.layout.activity_title);
		mTitleTextView = (TextView) findViewById(R.id.text_title);
		mBackwardButton = (Button) findViewById(R.id.button_list);
		mBackwardButton.setText("<");
		mBackTextView = (TextView) findViewById(R.id.text_back);
		mContentLayout = (FrameLayout) findViewById(R.id.layout_content);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Replaces any earlier content instead of stacking layouts.
		mContentLayout.removeAllViews();
		getLayoutInflater().inflate(layoutResID, mContentLayout);
		// Notifies the activity that the content changed, as the framework's setContentView does.
		onContentChanged();
	}

	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}

	protected void showBackwardView(int backwardResid, boolean show) {
		mBackwardButton.setBackgroundResource(backwardResid);
		mBackwardButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	protected void setBackText(String text) {
		mBackTextView.setText(text);
	}

	protected void setBackTextVisible(boolean visible) {
		mBackTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void onBackward(View backwardView) {
		finish();
	}

	/**
	 * This class sets no listener, so the back button and back text reach onBackward only if this
	 * method is wired up as their click handler.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_list:
		case R.id.text_back:
			onBackward(v);
			break;
		}
	}
}
