/*
 * Builds a themed two-button dialog from custom_dialog_layout. Callers set texts, an optional
 * content view and listeners on the Builder, then call create. create inflates the layout, fills
 * or hides each part, and returns the dialog ready to show.
 */
package app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvotra.uigreat.R;

/**
 * A dialog with a title, a message or a content view, and confirm and cancel buttons. The
 * buttons only call their listeners; callers dismiss the dialog.
 */
public class CustomDialogConfirmCancel extends Dialog {

	public CustomDialogConfirmCancel(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private View.OnClickListener positiveButtonClickListener;
		private View.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, View.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, View.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialogConfirmCancel create() {
			// Each create inflates a fresh layout but adds the same contentView. Android refuses
			// to add a view that already has a parent, so one content view serves only one create
			// call.
			CustomDialogConfirmCancel dialog = new CustomDialogConfirmCancel(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
			setText(layout, R.id.title, title);
			setText(layout, R.id.message, message);
			FrameLayout content = (FrameLayout) layout.findViewById(R.id.content);
			if (contentView != null) {
				content.addView(contentView);
			} else {
				// Without a content view the frame is hidden so it takes no space.
				content.setVisibility(View.GONE);
			}
			Button positiveButton = (Button) setText(layout, R.id.positiveButton, positiveButtonText);
			// A null listener makes the button do nothing when tapped.
			positiveButton.setOnClickListener(positiveButtonClickListener);
			Button negativeButton = (Button) setText(layout, R.id.negativeButton, negativeButtonText);
			negativeButton.setOnClickListener(negativeButtonClickListener);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Sets the text and hides the view when the text is null, so an unset title, message or
		 * button label disappears instead of showing empty; an empty string is still shown. It
		 * returns the view so create can cast it to Button.
		 */
		private static TextView setText(View layout, int id, String text) {
			TextView view = (TextView) layout.findViewById(id);
			view.setText(text);
			view.setVisibility(text == null ? View.GONE : View.VISIBLE);
			return view;
		}
	}
}
