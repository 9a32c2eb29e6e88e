package cn.dordetia.android.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Collects settings that take effect only in create().
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;// 确认
		private DialogInterface.OnClickListener negativeListener;// 取消
		private boolean positiveBackground;
		private boolean titleHidden;
		private Button positiveButton;
		private View customView;

		/**
		 * Constructor using a context for this builder and the
		 * {@link CustomDialog} it creates.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Returns void, unlike setMessage, so it cannot be chained.
		 */
		public void setTitleHidden(boolean hidden) {
			titleHidden = hidden;
		}

		public void setPositiveBackground(boolean useImage) {
			positiveBackground = useImage;
		}

		/**
		 * Set the positive button text and it's listener
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 */
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			// Each call builds a new dialog and reassigns the positiveButton field.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.layout_dialog, null);
			// Fills the width and wraps the content height.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			positiveButton = (Button) layout.findViewById(R.id.dialog_sure);
			if (titleHidden)
				titleView.setVisibility(View.GONE);
			else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(this.title);
			}
			// set the positive button
			if (positiveText != null) {
				positiveButton.setText(positiveText);
				if (positiveBackground)
					positiveButton.setBackgroundResource(R.drawable.sure_bg);
				if (positiveListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The listener gets the dialog and BUTTON_POSITIVE. Dismissing is up
							// to the listener.
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				positiveButton.setVisibility(View.GONE);
			}
			// set the negative button
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.dialog_cancel)).setText(negativeText);
				// Same rule as the positive button: a null text hides the cancel button.
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (customView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			// A non-null message takes priority. customView replaces the children of R.id.content
			// only when no message is set.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
