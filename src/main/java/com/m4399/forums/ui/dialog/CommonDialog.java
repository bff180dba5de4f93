/*
 * Dialog that refuses to show over a destroyed activity and logs instead of throwing when show or
 * dismiss fail, plus a builder that fills a fixed layout. The builder only records text, listeners
 * and a custom view. create() sets the layout, wires the two buttons to the stored listeners with
 * the dialog itself as the DialogInterface, and hides each part whose input was left null. Nothing
 * is shown until the caller calls show() on the returned dialog.
 */
package com.m4399.forums.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.ActivityStateUtil;
import com.m4399.forumslib.utils.MyLog;

public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			MyLog.e("CommonDialog", e);
		}
	}

	@Override
	public void show() {
		// ActivityStateUtil decides whether the context's activity is gone; in that case the call
		// returns after logging a warning and the dialog stays hidden.
		if (ActivityStateUtil.isDestroy(getContext())) {
			MyLog.w("CommonDialog", "activity has destroy");
			return;
		}

		try {
			super.show();
		} catch (Exception e) {
			MyLog.e("CommonDialog", e);
		}
	}

	public static class CommonDialogBuilder {

		private CharSequence message;
		private CharSequence positiveText;
		private CharSequence negativeText;

		private android.content.DialogInterface.OnClickListener positiveListener;
		private android.content.DialogInterface.OnClickListener negativeListener;
		private View customView;
		/**
		 * -1 marks an unset value; create() applies these three fields only when they differ from
		 * it.
		 */
		private int positiveBackground = -1;
		private int positiveTextColor = -1;
		private int negativeTextColor = -1;

		private Context context;

		public CommonDialogBuilder(Context context) {
			super();
			this.context = context;
		}

		public CommonDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public CommonDialogBuilder setPositiveButton(int positiveTextResId, android.content.DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveTextResId);
			this.positiveListener = listener;
			return this;
		}

		public CommonDialogBuilder setMessageResource(int messageId) {
			// 0 and -1 leave any earlier message untouched, so a caller can pass them to mean no
			// message.
			if (messageId == 0 || messageId == -1) {
				return this;
			}
			this.message = (String) context.getText(messageId);
			return this;
		}

		public CommonDialogBuilder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		public CommonDialogBuilder setPositiveButton(CharSequence positiveText, android.content.DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public CommonDialogBuilder setNegativeButton(int negativeTextResId, android.content.DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeTextResId);
			this.negativeListener = listener;
			return this;
		}
		
		public CommonDialogBuilder setNegativeTextColor(int negativeTextColor){
			this.negativeTextColor = negativeTextColor;
			return this;
		}

		public CommonDialogBuilder setNegativeButton(CharSequence negativeText, android.content.DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		public CommonDialog create() {
			final CommonDialog dialog = new CommonDialog(context, R.style.m4399Dialog);
			dialog.setContentView(R.layout.m4399_common_dialog_layout);
			ViewGroup viewGroup = (ViewGroup) dialog.findViewById(R.id.common_dialog_layout);
			// The positive button does not dismiss on its own; its listener receives the dialog
			// and BUTTON_POSITIVE and must dismiss if needed.
			if (positiveText != null) {
				((Button) viewGroup.findViewById(R.id.positive_button)).setText(positiveText);
				if (positiveBackground != -1) {
					viewGroup.findViewById(R.id.positive_button).setBackgroundResource(positiveBackground);
				}
				if (positiveTextColor != -1) {
					((Button) viewGroup.findViewById(R.id.positive_button)).setTextColor(positiveTextColor);
				}
				((Button) viewGroup.findViewById(R.id.positive_button)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (positiveListener != null) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			} else {
				// Without text the button is set to GONE, so only the other button remains in the
				// layout.
				viewGroup.findViewById(R.id.positive_button).setVisibility(View.GONE);
			}

			if (negativeText != null) {
				// negativeTextColor is treated as a color resource id and resolved through
				// getResources(), whereas positiveTextColor is passed to setTextColor as a color
				// value.
				if(negativeTextColor != -1){
					((Button) viewGroup.findViewById(R.id.negative_button)).setTextColor(context.getResources().getColor(negativeTextColor));
				}
				((Button) viewGroup.findViewById(R.id.negative_button)).setText(negativeText);
				((Button) viewGroup.findViewById(R.id.negative_button)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (negativeListener != null) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						// Dismissal runs after the listener on every negative click, even with a
						// null listener.
						dialog.dismiss();
					}
				});
			} else {
				viewGroup.findViewById(R.id.negative_button).setVisibility(View.GONE);
			}

			// A null message hides the text view; a null custom view hides its container,
			// otherwise the view is added at full width and wrap-content height.
			if (message != null) {
				((TextView) viewGroup.findViewById(R.id.common_dialog_content)).setText(message);
			} else {
				((TextView) viewGroup.findViewById(R.id.common_dialog_content)).setVisibility(View.GONE);
			}

			if (customView != null) {
				((LinearLayout) viewGroup.findViewById(R.id.common_dialog_custom_view_layout)).addView(customView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				viewGroup.findViewById(R.id.common_dialog_custom_view_layout).setVisibility(View.GONE);

			}
			return dialog;
		}
	}

}
