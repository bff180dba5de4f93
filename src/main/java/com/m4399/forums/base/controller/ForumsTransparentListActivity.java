package com.m4399.forums.base.controller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.m4399.forums.R;
import com.m4399.forumslib.http.ApiRequest;

/**
 * Keeps the action bar fully transparent while the list is at its top and makes it opaque once
 * content scrolls under it.
 */
public abstract class ForumsTransparentListActivity extends ForumsCommonListActivity implements AbsListView.OnScrollListener {

  public interface TransparencyListener {
    public void onTransparencyChanged(boolean isListTop);
  }

  private TransparencyListener transparencyListener;

  protected Drawable sourceBackground;
  protected Drawable actionBarBackground;
  /**
   * Starts as true because initViews sets the bar alpha to 0.
   */
  private boolean isTransparent = true;

  public void clearTransparencyListener() {
    if (transparencyListener != null) {
      transparencyListener = null;
    }
  }

  @Override
  protected void handleIntent(Intent intent) {
    setStateViewEnabled(true);
    super.handleIntent(intent);
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    super.initViews(savedInstanceState);

    if (isTransparentEnabled()) {
      // mutate plus a new drawable from the constant state gives the bar its own instance, so
      // changing its alpha leaves other users of this color untouched.
      sourceBackground = getResources().getDrawable(R.color.m4399_lan_00a2ff).mutate();
      actionBarBackground = sourceBackground.getConstantState().newDrawable();
      getSupportActionBar().setBackgroundDrawable(actionBarBackground);
      setActionBarAlpha(0);
    }

    listView.setOnScrollListener(this);
  }

  @Override
  protected void onDestroy() {
    clearTransparencyListener();
    super.onDestroy();
  }

  @Override
  public void onLoadFailure(Throwable e, ApiRequest request) {
    super.onLoadFailure(e, request);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    if (firstVisibleItem == 0) {
      View firstChild = view.getChildAt(0);
      View secondChild = view.getChildAt(1);
      boolean isListTop = true;
      // With one child or fewer the list counts as at its top.
      if (secondChild != null) {
        int dividerHeight = 0;
        if (view instanceof ListView) {
          dividerHeight = ((ListView) view).getDividerHeight();
        }
        int offset = getScrollOffset();
        int visibleHeight = firstChild.getHeight() - offset;
        int secondChildTop = secondChild.getTop() - dividerHeight - offset;
        // Example: first child 300 high, second top 300, bar 100, offset 0: both values are 200,
        // so the list counts as at its top; once the second top drops to 100 or below,
        // secondBelowBar is 0 or less and the bar turns opaque.
        int visibleBelowBar = visibleHeight - getSupportActionBar().getHeight();
        int secondBelowBar = secondChildTop - getSupportActionBar().getHeight();
        isListTop = secondBelowBar <= visibleBelowBar && secondBelowBar > 0;
      }

      // isTransparent makes each change fire once, rather than on every scroll event.
      if (isTransparent && !isListTop) {
        setActionBarAlpha(0xff);
        if (transparencyListener != null) {
          transparencyListener.onTransparencyChanged(true);
        }
        isTransparent = false;
      }

      if (!isTransparent && isListTop) {
        setActionBarAlpha(0);
        if (transparencyListener != null) {
          transparencyListener.onTransparencyChanged(false);
        }
        isTransparent = true;
      }
    } else {
      // Past the first item the bar is made opaque.
      if (isTransparent) {
        setActionBarAlpha(0xff);
        if (transparencyListener != null) {
          transparencyListener.onTransparencyChanged(true);
        }
        isTransparent = false;
      }
    }
    // Scroll events are still forwarded, because this listener replaces the one listWrapper would
    // otherwise receive.
    listWrapper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    listWrapper.onScrollStateChanged(view, scrollState);
  }

  public void setActionBarAlpha(int alpha){
    if(isTransparentEnabled()){
      actionBarBackground.setAlpha(alpha);
      getSupportActionBar().setBackgroundDrawable(actionBarBackground);
      supportInvalidateOptionsMenu();
    }
  }

  public void setTransparencyListener(TransparencyListener transparencyListener) {
    // A null argument is ignored; use clearTransparencyListener to remove the listener.
    if(transparencyListener != null){
      this.transparencyListener = transparencyListener;
    }
  }

  /**
   * Offset the scroll when consider whether the ActionBar is opaque. The
   * default implementation does not offset the scroll. Subclasses can override
   * this method to offset the scroll as necessary.
   * 
   * @return The offset in pixels subtracted from the child positions.
   */
  public int getScrollOffset() {
    return 0;
  };

  /**
   * Indicate whether the header view will react transparently. The default
   * implementation enables the transparent header. Subclasses can override this
   * method and not call to the super class implementation to disable the
   * behavior.
   * 
   * @return If true, the header view will react transparently.
   */
  public boolean isTransparentEnabled() {
    return true;
  };
}
