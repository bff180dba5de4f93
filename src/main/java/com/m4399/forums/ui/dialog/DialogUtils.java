/*
 * Static factories that assemble the app's common, progress and context dialogs from resource ids
 * or text. The many showMessageDialog, showViewDialog and showContextDialog overloads fill in
 * defaults such as the OK and cancel labels, null listeners or a null message. They then funnel
 * into three showCustomDialog variants, createProgressDialog, or the ContextDialogBuilder path.
 * None of them calls show(): every method returns a built dialog that the caller must show itself.
 */
package com.m4399.forums.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.ui.dialog.CommonDialog.CommonDialogBuilder;
import com.m4399.forums.ui.dialog.ContextDialog.ContextDialogBuilder;
import com.m4399.forums.ui.dialog.ContextDialog.ContextDialogItem;
import com.m4399.forums.ui.dialog.ContextDialog.ContextItemClickListener;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.List;

/**
 * Dialog使用工具类
 *
 */
public class DialogUtils {

	/**
	 * A positive click dismisses the dialog and then asks LoginManager to log in; the negative
	 * button keeps its default and just closes the dialog.
	 */
	public static CommonDialog showLoginDialog(final Context context) {
		return showMessageDialog(context, R.string.auth_unlogin_tips, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoginManager.getInstance().login(context);
			}
		});
	}

	/**
	 * The check box state lives in the container's view tag: non-null means checked. Continuing
	 * while it is checked stores false under key in SharedPrefsUtil before listener runs. listener
	 * is called unguarded, so it must not be null. Cancel only closes the dialog.
	 */
	public static CommonDialog showVideoTipDialog(Context context, int videoConfirmTip, final SettingKey key,
			final android.content.DialogInterface.OnClickListener listener) {
		LayoutInflater layoutInflater = ViewUtils.getLayoutInflater(context);
		View view = layoutInflater.inflate(R.layout.m4399_dialog_video_tip_layout, null);
		final View checkBoxContainer = view.findViewById(R.id.common_dialog_chcek_ll);
		final ImageView checkBox = (ImageView) checkBoxContainer.findViewById(R.id.common_dialog_chcek);
		checkBoxContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null) {
					v.setTag(null);
					checkBox.setVisibility(View.GONE);
				} else {
					v.setTag(v);
					checkBox.setVisibility(View.VISIBLE);
				}
			}
		});
		CommonDialog dialog = showCustomDialog(context, videoConfirmTip, view, R.string.m4399_common_continue, R.string.common_cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (checkBoxContainer.getTag() != null) {
							// Written only when the box is ticked; the key is not reset if it
							// stays unticked.
							SharedPrefsUtil.putValue(key, false);
						}
						listener.onClick(dialog, which);
					}
				}, null);
		((TextView) dialog.findViewById(R.id.common_dialog_content)).setGravity(Gravity.LEFT); // 消息左对齐
		return dialog;
	}

	/**
	 * The positive slot is labelled cancel and only dismisses, while the negative slot is labelled
	 * leave and closes the page through closePage(true). The negative click dismisses twice, once
	 * from the listener and once from CommonDialog.
	 */
	public static CommonDialog showExitConfirm(final BaseActivity activity, int messageId) {
		return DialogUtils.showMessageDialog(activity, activity.getString(messageId), activity.getString(R.string.common_cancel),
				activity.getString(R.string.common_leave), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.closePage(true);
					}
				});
	}

	public static CommonDialog showViewDialog(Context context, View contentView, android.content.DialogInterface.OnClickListener positiveListener) {
		return showViewDialog(context, contentView, positiveListener, null);
	}

	/**
	 * Message id 0 is ignored by setMessageResource, so only the content view and the OK and
	 * cancel buttons appear.
	 */
	public static CommonDialog showViewDialog(Context context, View contentView, android.content.DialogInterface.OnClickListener positiveListener,
			android.content.DialogInterface.OnClickListener negativeListener) {
		return showCustomDialog(context, 0, contentView, R.string.common_ok, R.string.common_cancel, positiveListener, negativeListener);
	}

	/**
	 * Uses the default OK and cancel labels with no negative listener.
	 */
	public static CommonDialog showMessageDialog(Context context, CharSequence message,
			android.content.DialogInterface.OnClickListener positiveListener) {
		return showMessageDialog(context, message, positiveListener, null);
	}

	/**
	 * okButtonText is a string resource id; the cancel label is fixed to the common cancel string.
	 */
	public static CommonDialog showMessageDialog(Context context, CharSequence message, int okButtonText,
			android.content.DialogInterface.OnClickListener positiveListener) {
		return showMessageDialog(context, message, context.getString(okButtonText), context.getString(R.string.common_cancel), positiveListener, null);
	}

	/**
	 * Resource-id twin of the text overload; a message id of 0 or -1 yields a dialog without text.
	 */
	public static CommonDialog showMessageDialog(Context context, int messageId, android.content.DialogInterface.OnClickListener positiveListener) {
		return showMessageDialog(context, messageId, positiveListener, null);
	}

	public static CommonDialog showMessageDialog(Context context, CharSequence message,
			android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
		return showCustomDialog(context, message, null, context.getString(R.string.common_ok), context.getString(R.string.common_cancel), positiveListener,
				negativeListener);
	}

	public static CommonDialog showMessageDialog(Context context, int messageId, android.content.DialogInterface.OnClickListener positiveListener,
			android.content.DialogInterface.OnClickListener negativeListener) {
		return showCustomDialog(context, messageId, null, R.string.common_ok, R.string.common_cancel, positiveListener, negativeListener);
	}

	/**
	 * Forwards with no custom view, so only the text and the two labels appear.
	 */
	public static CommonDialog showMessageDialog(Context context, CharSequence message, CharSequence okButtonText, CharSequence cancelButtonText,
			android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
		return showCustomDialog(context, message, null, okButtonText, cancelButtonText, positiveListener, negativeListener);
	}

	/**
	 * All four int arguments are resource ids, under the rules of the int showCustomDialog.
	 */
	public static CommonDialog showMessageDialog(Context context, int messageId, int okButtonText, int cancelButtonText,
			android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
		return showCustomDialog(context, messageId, null, okButtonText, cancelButtonText, positiveListener, negativeListener);
	}

	/**
	 * A null message hides the text, a null contentView hides the custom area, and a null
	 * okButtonText or cancelButtonText hides that button altogether.
	 */
	public static CommonDialog showCustomDialog(Context context, CharSequence message, View contentView, CharSequence okButtonText, CharSequence cancelButtonText,
			android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
		CommonDialogBuilder builder = new CommonDialogBuilder(context);
		builder.setMessage(message);
		builder.setCustomView(contentView);
		// A null positive listener is swapped for one that only dismisses, because CommonDialog's
		// positive button never dismisses by itself.
		if (positiveListener != null) {
			builder.setPositiveButton(okButtonText, positiveListener);
		} else {
			builder.setPositiveButton(okButtonText, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		if (negativeListener != null) {
			builder.setNegativeButton(cancelButtonText, negativeListener);
		} else {
			// The empty listener is enough because CommonDialog dismisses after every negative
			// click.
			builder.setNegativeButton(cancelButtonText, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		}
		return builder.create();
	}
	
	/**
	 * Same as the variant above, plus negativeTextColor, a color resource id for the cancel label;
	 * -1 keeps the layout's color.
	 */
	public static CommonDialog showCustomDialog(Context context, CharSequence message, View contentView, CharSequence okButtonText, CharSequence cancelButtonText,
			android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener, int negativeTextColor) {
		CommonDialogBuilder builder = new CommonDialogBuilder(context);
		builder.setMessage(message);
		builder.setCustomView(contentView);
		if (positiveListener != null) {
			builder.setPositiveButton(okButtonText, positiveListener);
		} else {
			builder.setPositiveButton(okButtonText, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		if (negativeListener != null) {
			builder.setNegativeButton(cancelButtonText, negativeListener);
		} else {
			builder.setNegativeButton(cancelButtonText, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		}
		builder.setNegativeTextColor(negativeTextColor);
		return builder.create();
	}

	/**
	 * int 类型参数只能是 0，-1 或者资源id
	 * @param contentView
	 *            可能为空
	 * @param positiveListener
	 *            可能为空
	 * @param negativeListener
	 *            可能为空
	 */
	public static CommonDialog showCustomDialog(Context context, int message, View contentView, int okButtonText, int cancelButtonText,
			android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
		// Only the message id is checked for 0 and -1; the two button ids are passed straight to
		// getText and must be real string resources.
		CommonDialogBuilder builder = new CommonDialogBuilder(context);
		builder.setMessageResource(message);
		builder.setCustomView(contentView);
		if (positiveListener != null) {
			builder.setPositiveButton(okButtonText, positiveListener);
		} else {
			builder.setPositiveButton(okButtonText, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		if (negativeListener != null) {
			builder.setNegativeButton(cancelButtonText, negativeListener);
		} else {
			builder.setNegativeButton(cancelButtonText, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		}
		return builder.create();
	}

	/**
	 * If the views do not exist yet, the message is stored until the dialog's onCreate; touches
	 * outside the dialog do not cancel it.
	 */
	public static CommonProgressDialog createProgressDialog(Context cxt, CharSequence message) {
		CommonProgressDialog dialog = new CommonProgressDialog(cxt, R.style.m4399ProgressDialog);
		if (message != null) {
			dialog.setMessage(message);
		}
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	public static CommonProgressDialog createProgressDialog(Context cxt, int message) {
		CommonProgressDialog dialog = new CommonProgressDialog(cxt, R.style.m4399ProgressDialog);
		// -1 means no message; any other value, including 0, is resolved as a string resource.
		if(message != -1){
			dialog.setMessageResource(message);
		}
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Zero icon or title ids are skipped, leaving the icon hidden and the title null. Null or
	 * empty items leave the list unfilled, and a null listener means a click only dismisses.
	 */
	public static ContextDialog showContextDialog(Context cxt, int iconResId, int titleResId, List<ContextDialogItem> items, Object tag,
			ContextItemClickListener listener) {
		ContextDialogBuilder builder = new ContextDialogBuilder(cxt);
		if (iconResId != 0) {
			builder.setIconResource(iconResId);
		}
		if (titleResId != 0) {
			builder.setTitleResource(titleResId);
		}
		if (items != null && items.size() != 0) {
			builder.setItems(items);
		}
		if (listener != null) {
			builder.setItemListener(listener);
		}
		if (tag != null) {
			builder.setTag(tag);
		}
		return builder.build();
	}

	public static ContextDialog showContextDialog(Context cxt, int titleResId, List<ContextDialogItem> items, Object tag,
			ContextItemClickListener listener) {
		return showContextDialog(cxt, 0, titleResId, items, tag, listener);
	}

	/**
	 * Same assembly from a drawable and text; any argument may be null, which leaves that part of
	 * the builder unset.
	 */
	public static ContextDialog showContextDialog(Context cxt, Drawable icon, CharSequence title, List<ContextDialogItem> items, Object tag,
			ContextItemClickListener listener) {
		ContextDialogBuilder builder = new ContextDialogBuilder(cxt);
		// icon
		if (icon != null) {
			builder.setIcon(icon);
		}

		// title
		if (title != null) {
			builder.setTitle(title);
		}

		// items
		if (items != null && items.size() != 0) {
			builder.setItems(items);
		}

		if (listener != null) {
			builder.setItemListener(listener);
		}

		if (tag != null) {
			builder.setTag(tag);
		}

		return builder.build();
	}

	/**
	 * Icon-less shortcut for the text-title variant.
	 */
	public static ContextDialog showContextDialog(Context cxt, CharSequence title, List<ContextDialogItem> items, Object tag, ContextItemClickListener listener) {
		return showContextDialog(cxt, null, title, items, tag, listener);
	}
}
