/*
 * Context-menu style dialog: a titled list of items, each carrying an id and text, where a click
 * dismisses the dialog and passes the chosen item plus a caller-supplied tag to a listener. The
 * builder itself is the list's item click listener. build() stores the dialog as the list view's
 * tag so that onItemClick can find the dialog to dismiss. Showing is skipped for a destroyed
 * activity, and show or dismiss failures are logged.
 */
package com.m4399.forums.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.ui.views.ListViewInScroll;
import com.m4399.forumslib.utils.ActivityStateUtil;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.MyLog;

import java.util.List;

/**
 * 上下文Dialog
 * 
 */
public class ContextDialog extends Dialog
{

	public ContextDialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	public void dismiss()
	{
		try
		{
			super.dismiss();
		}
		catch (Exception e)
		{
			MyLog.e("CommonContextDialog", e);
		}
	}

	@Override
	public void show()
	{
		if (ActivityStateUtil.isDestroy(getContext()))
		{
			MyLog.e("CommonContextDialog", "activity has destroy");
			return;
		}

		try
		{
			super.show();
		}
		catch (Exception e)
		{
			MyLog.e("CommonContextDialog", e);
		}
	}

	public static interface ContextItemClickListener
	{

		/**
		 * item is the clicked entry; tag is the builder's tag, or null if none was set.
		 */
		public abstract void onItemClick(final ContextDialogItem item, final Object tag);

	}

	public static final class ContextDialogItem
	{
		/**
		 * The dialog never reads id itself; it travels with the item to the listener, so callers
		 * can branch on it instead of on the text.
		 */
		private int id;
		private String text;

		public ContextDialogItem(int id, String text)
		{
			super();
			this.id = id;
			this.text = text;
		}

		public void setText(String text)
		{
			this.text = text;
		}

		public String getText()
		{
			return text;
		}

		public int getId()
		{
			return id;
		}

	}

	public static class ContextDialogBuilder implements AdapterView.OnItemClickListener
	{
		protected Context context;
		protected Drawable icon;
		protected CharSequence title;
		protected List<ContextDialogItem> items;
		protected ContextItemClickListener itemListener;
		protected Object tag;

		public ContextDialogBuilder(Context context)
		{
			super();
			this.context = context;
		}

		public ContextDialogBuilder setTitle(CharSequence title)
		{
			this.title = title;
			return this;
		}

		public ContextDialogBuilder setTitleResource(int titleResId)
		{
			this.title = (String) context.getText(titleResId);
			return this;
		}

		/**
		 * Relies on build() having set the dialog as the list's tag. The dialog is dismissed
		 * before the listener runs, and the item comes from the adapter at the clicked position.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			((ContextDialog) parent.getTag()).dismiss();
			if (itemListener != null)
			{
				itemListener.onItemClick((ContextDialogItem) parent.getAdapter().getItem(position), tag);
			}
		}

		public ContextDialogBuilder setIconResource(int iconResId)
		{
			this.icon = context.getResources().getDrawable(iconResId);
			return this;
		}

		public ContextDialogBuilder setIcon(Drawable icon)
		{
			this.icon = icon;
			return this;
		}

		public ContextDialogBuilder setItems(List<ContextDialogItem> itemList)
		{
			this.items = itemList;
			return this;
		}

		public ContextDialogBuilder setItemListener(ContextItemClickListener listener)
		{
			this.itemListener = listener;
			return this;
		}

		public ContextDialogBuilder setTag(Object tag)
		{
			this.tag = tag;
			return this;
		}

		public ContextDialog build()
		{
			final ContextDialog dialog = new ContextDialog(context, R.style.m4399Dialog);
			// Touching outside the dialog cancels it without any item callback.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.m4399_context_dialog_layout);

			final ViewGroup contentLayout = (ViewGroup) dialog.findViewById(R.id.common_dialog_layout);

			// The content width is 80% of the screen width, e.g. 576 px on a 720 px wide device.
			int width = (int) (DeviceUtils.getDeviceWidthPixels(context) * 0.8f);
			contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));

			// Without an icon the icon view is hidden; the title is set even when it is null.
			if (icon != null)
			{
				((ImageView) contentLayout.findViewById(R.id.m4399_context_dialog_layout_title_icon))
						.setImageDrawable(icon);
			}
			else
			{
				contentLayout.findViewById(R.id.m4399_context_dialog_layout_title_icon).setVisibility(View.GONE);
			}
			((TextView) contentLayout.findViewById(R.id.m4399_context_dialog_layout_title_tv)).setText(title);

			// With null or empty items, no adapter or click listener is set, so no item can be
			// clicked.
			if (items != null && items.size() != 0)
			{
				ListViewInScroll list = (ListViewInScroll) contentLayout
						.findViewById(R.id.m4399_context_dialog_layout_item_list);
				list.setOnItemClickListener(this);
				list.setTag(dialog);

				list.setAdapter(new ForumsViewHolderAdapter<ContextDialogItem>(context, items,
						R.layout.m4399_context_dialog_layout_item)
				{

					@Override
					protected void convert(ForumsViewHolder holder, ContextDialogItem item)
					{
						// Each row shows only the item text.
						holder.setText(R.id.m4399_context_dialog_layout_item_action_tv, item.getText());
					}
				});

			}
			return dialog;
		}
	}

}
