/*
 * Progress dialog on a custom spinner layout that accepts its message and button before its views
 * exist. setMessage and setButton test progressBar: while it is null, before onCreate, they only
 * store the values, and onCreate replays them after binding the views. Like the other dialogs
 * here, show is skipped for a destroyed activity, and show or dismiss failures are logged.
 */
package com.m4399.forums.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.ActivityStateUtil;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ViewUtils;

@SuppressLint("InflateParams")
public class CommonProgressDialog extends AlertDialog {

	private View contentView;
	private ProgressBar progressBar;
	private TextView messageView;
	private Button button;
	private CharSequence buttonText;
	private DialogInterface.OnClickListener buttonListener;
	private CharSequence message;

	public CommonProgressDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			MyLog.e("CommonProgressDialog", e);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = ViewUtils.getLayoutInflater(getContext());
		contentView = inflater.inflate(R.layout.m4399_common_progress_dialog_spinner_layout, null);
		bindViews(contentView);
		setContentView(contentView);

		// The minimum width is half the screen width, e.g. 540 px on a 1080 px wide device; the
		// content still wraps if it is wider.
		int leftRightPadding = (int) (DeviceUtils.getDeviceWidthPixels(getContext()) * 0.5f);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(layoutParams);
		contentView.setMinimumWidth(leftRightPadding);
		
		if(message != null){
			setMessage(message);
		}
		// A button is shown only if setButton was called before creation; otherwise it is hidden,
		// and a later setButton makes it visible again.
		if(buttonText != null){
			setButton(buttonText, buttonListener);
		}else {
			button.setVisibility(View.GONE);
		}
	}

	private void bindViews(View rootView) {
		messageView = (TextView) rootView.findViewById(R.id.common_progress_content);
		progressBar = (ProgressBar) rootView.findViewById(R.id.common_progress_bar);
		button = (Button) rootView.findViewById(R.id.common_progress_button);
	}

	@Override
	public void setButton(CharSequence text, OnClickListener listener) {
		// progressBar doubles as the flag that onCreate has bound the views.
		if(progressBar != null){
			buttonText = text;
			buttonListener = listener;
			button.setVisibility(View.VISIBLE);
			button.setText(buttonText);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is optional; with a null listener the click only dismisses the
					// dialog.
					if (buttonListener != null) {
						// The listener sees BUTTON_POSITIVE for this single button, and the dialog
						// dismisses itself afterwards.
						buttonListener.onClick(CommonProgressDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
					dismiss();
				}
			});
		}else {
			buttonText = text;
			buttonListener = listener;
		}
	}

	@Override
	public void setIcon(int resId) {
		setIcon(getContext().getResources().getDrawable(resId));
	}

	@Override
	public void setMessage(CharSequence text) {
		// Once the views are bound, the text goes straight to the view and the message field is
		// not updated.
		if(progressBar != null){
			messageView.setText(text);
		}else{
			message  = text;
		}
	}

	@Override
	public void setTitle(int resId) {
		setTitle(getContext().getText(resId));
	}

	@Override
	public void show() {
		// Skipped with a warning when the context's activity is destroyed.
		if (ActivityStateUtil.isDestroy(getContext())) {
			MyLog.w("CommonProgressDialog", "activity has destroy");
			return;
		}
		try {
			super.show();
		} catch (Exception e) {
			MyLog.e("CommonProgressDialog", e);
		}
	}

	public void setMessageResource(int message) {
		setMessage(getContext().getText(message));
	}

}
