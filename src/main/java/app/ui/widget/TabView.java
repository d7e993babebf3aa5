/*
 * Inflates the tab layout into itself and gives each tab's button and its surrounding linear
 * layout the same click handler. A tap on a different tab goes through setCurrentTab, which marks
 * exactly that tab's two views selected and reports the tab's tag to the listener. mCurrentTab
 * remembers the selection between taps.
 */
package app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvotra.uigreat.R;

/**
 * The four tabs of the main screen (view_tab).
 */
public class TabView extends LinearLayout {

	public interface OnTabChangeListener {
		void onTabChange(String tag);
	}

	/**
	 * TAGS, BUTTONS and LINEARS are parallel by index: index 2 is "chicun" with button_state3 and
	 * button_state3_linear.
	 */
	private static final String[] TAGS = { "news", "linggan", "chicun", "prototype" };
	private static final int[] BUTTONS = { R.id.button_state1, R.id.button_state2,
			R.id.button_state3, R.id.button_state4 };
	private static final int[] LINEARS = { R.id.button_state1_linear, R.id.button_state2_linear,
			R.id.button_state3_linear, R.id.button_state4_linear };

	private OnTabChangeListener mOnTabChangeListener;
	/**
	 * -1 means no tab is selected yet, so the first tap on any tab goes through.
	 */
	private int mCurrentTab = -1;

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.view_tab, this, true);
		for (int i = 0; i < TAGS.length; i++) {
			final int index = i;
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the current tab again does nothing and does not notify the listener.
					if (index != mCurrentTab) {
						setCurrentTab(index);
					}
				}
			};
			findViewById(BUTTONS[i]).setOnClickListener(listener);
			findViewById(LINEARS[i]).setOnClickListener(listener);
		}
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mOnTabChangeListener = listener;
	}

	/**
	 * Called directly, it notifies even when index is already current. index must be 0 to 3, or
	 * TAGS[index] throws.
	 */
	public void setCurrentTab(int index) {
		mCurrentTab = index;
		for (int i = 0; i < TAGS.length; i++) {
			findViewById(BUTTONS[i]).setSelected(i == index);
			findViewById(LINEARS[i]).setSelected(i == index);
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChange(TAGS[index]);
		}
	}
}
