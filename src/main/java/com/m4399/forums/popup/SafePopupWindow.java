/*
 * PopupWindow whose dismiss and every show overload call the platform method inside a try block
 * and drop any Exception. A failed show or dismiss therefore neither crashes the caller nor
 * reports back to it.
 */
package com.m4399.forums.popup;

import android.view.View;
import android.widget.PopupWindow;

public class SafePopupWindow extends PopupWindow
{

	public SafePopupWindow(View contentView, int width, int height)
	{
		super(contentView, width, height);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.PopupWindow#dismiss()
	 */
	@Override
	public void dismiss()
	{
		// The empty catch discards the exception without logging, so callers cannot tell from here
		// whether the popup was removed.
		try
		{
			super.dismiss();
		}
		catch (Exception e)
		{
			;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.PopupWindow#showAsDropDown(android.view.View, int,
	 * int)
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff)
	{
		// Show failures are dropped the same way; after a caught exception the popup may simply
		// not be on screen, and isShowing is the way to check.
		try
		{
			super.showAsDropDown(anchor, xoff, yoff);
		}
		catch (Exception e)
		{
			;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.PopupWindow#showAsDropDown(android.view.View)
	 */
	@Override
	public void showAsDropDown(View anchor)
	{
		try
		{
			super.showAsDropDown(anchor);
		}
		catch (Exception e)
		{
			;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.PopupWindow#showAtLocation(android.view.View, int,
	 * int, int)
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y)
	{
		try
		{
			super.showAtLocation(parent, gravity, x, y);
		}
		catch (Exception e)
		{
			;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.PopupWindow#showAsDropDown(android.view.View, int,
	 * int, int)
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity)
	{
		try
		{
			super.showAsDropDown(anchor, xoff, yoff, gravity);
		}
		catch (Exception e)
		{
			;
		}
	}

}
