/*
 * Coordinates the soft keyboard with custom panels that share one content container below an input
 * field. A global-layout listener on the window's decor view measures how far the visible frame
 * bottom sits above the root bottom to detect the keyboard. It then sizes the container to the
 * keyboard height, never below a minimum, and resizes a frame view above it. Subclasses supply
 * child views, the container and the EditText, and register switcher buttons with their panels;
 * clicks switch currentState between 0 (nothing), 1 (keyboard) and panel types. The last keyboard
 * height is cached statically and saved to shared preferences so the container starts at that
 * height next time.
 */
package com.m4399.forums.ui.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.m4399.forums.R;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forumslib.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 软键盘与自定义面板切换布局
 */
public abstract class BaseSoftInputLayout extends LinearLayout implements View.OnClickListener {

    protected StateChangeListener stateChangeListener;

    // 0: nothing shown, 1: keyboard shown, other values: panel type
    protected int currentState;
    /**
     * Id of the view resized by setFrameHeight; it must be set through setFrameId before the first
     * keyboard change, or getFrame throws.
     */
    private int frameId;
    private View frame;

    private View rootView;

    private View contentContainer;
    /**
     * Height from resources; it is also the initial panel minimum and the height the container
     * returns to when the keyboard hides.
     */
    private int containerDefaultHeight;

    /**
     * The part of the covered bottom area that is not keyboard, such as a navigation bar; it is
     * subtracted from the measured diff to get the keyboard height.
     */
    private int keyboardOffset;

    private List<View> toggleViews;
    private Map<View, ToggleEntry> toggleMap;

    private int shownHeight;
    /**
     * lastKeyboardDiff and lastBottom come from the previous layout pass; refreshKeyboardState
     * does nothing unless one of them changed.
     */
    private int lastKeyboardDiff;
    private int lastBottom;
    private boolean keyboardShowing;

    private int minOtherBoardHeight;

    /**
     * Shared by all instances; -1 means not yet loaded from preferences.
     */
    private static int keyboardHeight = -1;
    private static int navigationBarHeight;
    private int panelHeight;
    /**
     * A public static bottom set from outside; when above 0, it replaces the visible frame bottom
     * as the frame target when the keyboard hides.
     */
    public static int originalContentBottom;

    public BaseSoftInputLayout(Context context) {
        super(context);
        initLayout();
    }

    public BaseSoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    @TargetApi(11)
    public BaseSoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @TargetApi(21)
    public BaseSoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    protected void initLayout() {
        // Looked up only while still below 1, so on a device with no such resource the lookup
        // repeats for each new instance.
        if (navigationBarHeight < 1) {
            navigationBarHeight = getNavigationBarHeight(getContext());
        }
        containerDefaultHeight = (int) getResources().getDimension(R.dimen.m4399_common_rich_edit_picture_container_height);
        minOtherBoardHeight = containerDefaultHeight;
        toggleMap = new HashMap<>();
        toggleViews = new ArrayList<>();
        // Runs before getContainer and before the container's layout params are read, so
        // subclasses must create their views and register toggles here.
        setupChildViews();
        Context context = getContext();
        // Outside an Activity the layout observes itself, but getFrame still casts the context to
        // Activity.
        if (context instanceof Activity) {
            rootView = ((Activity) context).getWindow().getDecorView();
        } else {
            rootView = BaseSoftInputLayout.this;
        }
        contentContainer = getContainer();
        // Runs after every window layout pass. It first updates the keyboard state, then keeps the
        // container visible while the keyboard or a panel is active, and hides it only in state 0.
        // While the keyboard is in state 1, panels are hidden so they do not show under it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshKeyboardState();
                if (keyboardShowing) {
                    if (currentState == 1) {
                        hidePanelViews();
                    }
                    showView(contentContainer);
                } else if (currentState == 0) {
                    hideView(contentContainer);
                } else {
                    showView(contentContainer);
                }
            }
        });

        // With a saved height, the container ends at the keyboard height and that height becomes
        // the panel minimum, so panels match the keyboard; otherwise it stays at the resource
        // default.
        int savedKeyboardHeight = getKeyboardHeight();
        ViewGroup.LayoutParams containerParams = contentContainer.getLayoutParams();
        if (savedKeyboardHeight > 0) {
            if (containerParams.height != containerDefaultHeight) {
                containerParams.height = containerDefaultHeight;
                contentContainer.requestLayout();
            }
            if (containerParams.height != savedKeyboardHeight) {
                containerParams.height = savedKeyboardHeight;
                contentContainer.requestLayout();
            }
            setMinOtherBoardHeight(savedKeyboardHeight);
        } else {
            if (containerParams.height != containerDefaultHeight) {
                containerParams.height = containerDefaultHeight;
                contentContainer.requestLayout();
            }
        }
    }

    /**
     * Reads the platform dimen navigation_bar_height by name; it returns 0 when the resource is
     * missing or the lookup throws.
     */
    private int getNavigationBarHeight(Context context) {
        int result = 0;
        try {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    private void refreshKeyboardState() {
        Rect visibleRect = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleRect);

        Rect rootRect = new Rect();
        rootView.getHitRect(rootRect);

        int bottom = rootRect.bottom;
        // Pixels of the root's bottom covered by the keyboard or system bars. Example with a 48 px
        // navigation bar: diff 48 means no keyboard; diff 900 with keyboardOffset 48 gives a
        // keyboard height of 852.
        int diff = bottom - visibleRect.bottom;
        // Skipping unchanged passes matters because the frame resize below triggers another layout
        // pass.
        if (lastKeyboardDiff != diff || lastBottom != bottom) {
            lastBottom = rootRect.bottom;
            int change = diff - lastKeyboardDiff;
            lastKeyboardDiff = diff;
            // Covering more than the navigation bar height counts as keyboard.
            if (diff > navigationBarHeight) {
                // While the keyboard is up, a change of exactly one navigation bar height is
                // treated as that bar appearing or vanishing, so it goes into the offset instead
                // of the keyboard height.
                if (change == navigationBarHeight || change == -navigationBarHeight) {
                    if (keyboardShowing) {
                        keyboardOffset += change;
                    }
                }
                shownHeight = diff - keyboardOffset;
                int overMinHeight = 0;
                int realVisibleBottom = visibleRect.bottom;
                // the panel is never smaller than minOtherBoardHeight
                int boardHeight = shownHeight;
                // Example: shownHeight 600 with a minimum of 700 gives boardHeight 700 and
                // overMinHeight 100, which is also added to the height passed to setFrameHeight.
                if (boardHeight < minOtherBoardHeight) {
                    overMinHeight = minOtherBoardHeight - boardHeight;
                    boardHeight = minOtherBoardHeight;
                }
                ViewGroup.LayoutParams containerParams = contentContainer.getLayoutParams();
                // Resetting to the default first means that when panelHeight differs from the
                // default, the check below always sets it and requests layout.
                if (containerParams.height != containerDefaultHeight) {
                    containerParams.height = containerDefaultHeight;
                    contentContainer.requestLayout();
                }
                // A new board height is stored as panelHeight and saved through setKeyboardHeight.
                if (panelHeight != boardHeight) {
                    panelHeight = boardHeight;
                    if (panelHeight != 0) {
                        panelHeight = boardHeight;
                    }
                    setKeyboardHeight(boardHeight);
                }
                if (containerParams.height != panelHeight) {
                    contentContainer.getLayoutParams().height = panelHeight;
                    contentContainer.requestLayout();
                }
                keyboardShowing = true;
                // Keyboard detection always forces state 1, replacing any panel state.
                currentState = 1;
                MyLog.debug("showKeyboard visibleRect.bottom:{}, mShownHeight:{} , overMinHeight:{}", visibleRect.bottom, shownHeight, overMinHeight);
                // The frame target is the visible bottom plus the keyboard height, plus any
                // shortfall added when the minimum applied.
                setFrameHeight(realVisibleBottom + shownHeight + overMinHeight);
                if (stateChangeListener != null) {
                    stateChangeListener.onKeyboardShown();
                }
            } else {
                contentContainer.getLayoutParams().height = containerDefaultHeight;
                contentContainer.requestLayout();
                // Whatever this adjustment does, keyboardOffset ends equal to diff, the current
                // non-keyboard inset, ready to be subtracted on the next keyboard show.
                if (change == navigationBarHeight || change == -navigationBarHeight) {
                    if (!keyboardShowing) {
                        keyboardOffset += change;
                    }
                }
                if (diff != keyboardOffset) {
                    keyboardOffset = diff;
                }
                MyLog.debug("hideKeyboard originalContentBottom:{}, visibleRect.bottom:{} ", originalContentBottom, visibleRect.bottom);
                setFrameHeight(originalContentBottom > 0 ? originalContentBottom : visibleRect.bottom);
                keyboardShowing = false;
                // A panel state survives the keyboard hiding; only state 1 drops to 0.
                if (currentState == 1) {
                    currentState = 0;
                }
            }
        }
    }

    /**
     * 设置需要resize的layout
     *
     * @param height 设置高度
     */
    protected void setFrameHeight(int height) {
        // Turns an absolute bottom into a layout height by subtracting the frame's window top and
        // its top within its parent. Example: height 1200, loc[1] 200 and rect.top 50 give 950.
        Rect rect = new Rect();
        int[] loc = new int[2];
        View needHolderView = getFrame();
        needHolderView.getHitRect(rect);
        needHolderView.getLocationInWindow(loc);

        int viewTopY = loc[1];
        int rightHeight = height - viewTopY - rect.top;

        if (rightHeight == needHolderView.getLayoutParams().height) {
            // same height, there is no need to resize.
            return;
        }
        needHolderView.getLayoutParams().height = rightHeight;
        needHolderView.requestLayout();
    }

    protected View getFrame() {
        // Looked up once and cached; it throws IllegalStateException when frameId is unset, and it
        // requires the context to be an Activity.
        if (frame == null) {
            if (frameId == 0) {
                throw new IllegalStateException("Invoke setFrameId() to set value for mFrameId.");
            }
            frame = ((Activity) getContext()).findViewById(frameId);
        }
        return frame;
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // While the container is visible, Back closes panels and the container and is
            // consumed, for both down and up events; otherwise it passes on.
            if (isContainerVisible()) {
                hideAllPanels();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * container是否可见
     */
    public boolean isContainerVisible() {
        return contentContainer.getVisibility() == VISIBLE;
    }

    /**
     * 设置显示键盘高度
     */
    public void setKeyboardHeight(int keyboardHeight) {
        // Skips the preferences write when the value is unchanged; the static value is shared by
        // every instance.
        if (BaseSoftInputLayout.keyboardHeight == keyboardHeight) {
            return;
        }
        BaseSoftInputLayout.keyboardHeight = keyboardHeight;
        SharedPrefsUtil.putValue(SettingKey.SETTING_KEYBOARD_HEIGHT, Integer.valueOf(keyboardHeight));
    }

    /**
     * 获取显示键盘高度
     */
    public int getKeyboardHeight() {
        if (keyboardHeight != -1) {
            return keyboardHeight;
        }
        // Loaded from preferences only while the cached value is -1, so if the stored value is
        // also -1 it is read again on the next call.
        keyboardHeight = (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_KEYBOARD_HEIGHT);
        return keyboardHeight;
    }

    public void setFrameId(int id) {
        this.frameId = id;
    }

    public void setIsKeyboardShow(boolean isKeyboardShow) {
        // refreshKeyboardState overwrites this flag on its next detected change.
        this.keyboardShowing = isKeyboardShow;
    }

    protected abstract void setupChildViews();

    protected abstract View getContainer();

    public abstract EditText getEditText();

    /**
     * 显示键盘
     */
    public void showKeyboardForEdit() {
        final EditText editText = getEditText();
        if (editText == null) {
            return;
        }
        // Focus is requested first so that the input method attaches to this field when the
        // keyboard is shown.
        editText.requestFocus();
        KeyboardUtils.showKeyboardDelay(editText, editText.getContext(), 0);
    }

    /**
     * 隐藏所有的Panel
     */
    public void hideAllPanels() {
        // Hides every registered panel and the container and resets the state, without touching
        // the keyboard.
        for (int i = 0; i < toggleViews.size(); i++) {
            View toggleView = toggleViews.get(i);
            hideView(toggleView);
        }
        hideView(contentContainer);
        currentState = 0;
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        EditText editText = getEditText();
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setMinOtherBoardHeight(int height) {
        // initLayout raises this to the saved keyboard height, and refreshKeyboardState never
        // sizes the container below it.
        this.minOtherBoardHeight = height;
    }

    public void setStateChangeListener(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    protected void registerToggle(View switcher, final int type, View panel) {
        // The type is compared with currentState, so it should differ from 0 and 1. Registering
        // the same switcher twice replaces its map entry but adds the panel to the list again.
        toggleMap.put(switcher, new ToggleEntry(type, panel));
        toggleViews.add(panel);
    }

    public void hidePanelViews() {
        for (int i = 0; i < toggleViews.size(); i++) {
            View toggleView = toggleViews.get(i);
            hideView(toggleView);
        }
    }

    private void showView(View view) {
        view.setVisibility(VISIBLE);
    }

    private void hideView(View view) {
        view.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        ToggleEntry entry = toggleMap.get(v);
        if (entry != null) {
            int type = entry.getType();
            View container = entry.getView();
            // Clicking the active panel's button closes that panel and the container, and the
            // state becomes 0.
            if (currentState == type) {
                currentState = 0;
                hideView(container);
                hideView(contentContainer);
            } else {
                if (currentState == 1) {
                    // The state is set before the keyboard is hidden, so the layout pass after the
                    // keyboard closes sees a panel state and keeps the container visible.
                    this.currentState = type;
                    hideKeyboard();
                    showView(container);
                    showView(contentContainer);
                } else {
                    // From another panel or from nothing, other panels are hidden first so only
                    // one shows.
                    this.currentState = type;
                    hidePanelViews();
                    showView(container);
                    showView(contentContainer);
                }
            }

            if (stateChangeListener != null) {
                // Types 16 and 17 report a custom panel shown and a panel hidden; any other panel
                // type, or closing to 0, fires no callback.
                if (currentState == 16) {
                    stateChangeListener.onCustomPanelShown();
                } else if (currentState == 17) {
                    stateChangeListener.onPanelHidden();
                } else if (currentState == 1) {
                    stateChangeListener.onKeyboardShown();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void resetContainer() {
        // Does nothing when nothing is active.
        if (currentState == 0) {
            return;
        }
        // The container collapses to 0 now, then after 100 ms, while hidden, returns to its
        // default height so the next show starts from it.
        contentContainer.getLayoutParams().height = 0;
        contentContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentContainer.getLayoutParams().height = containerDefaultHeight;
                contentContainer.requestLayout();
            }
        }, 100);
        hideView(contentContainer);
        // The state becomes 0 before the keyboard hides, so the following layout pass hides the
        // container instead of showing it.
        currentState = 0;
        hidePanelViews();
        hideKeyboard();
    }

    /**
     * Called from refreshKeyboardState and onClick whenever a listener is set.
     */
    public interface StateChangeListener {
        void onKeyboardShown();

        void onCustomPanelShown();

        void onPanelHidden();
    }

    public interface SoftInputCallback {
        void onPanelFocus();

        void onPanelShow();

        void onPanelReset();

        void onPanelHide();

        void onPanelRefresh();
    }

    /**
     * 面板切换视图
     */
    public static class ToggleEntry {
        /**
         * Pairs a panel type with its panel view; each switcher button maps to one entry in
         * toggleMap.
         */
        private int type;
        private View view;

        public ToggleEntry(int type, View v) {
            this.type = type;
            this.view = v;
        }

        public int getType() {
            return type;
        }

        public View getView() {
            return view;
        }
    }
}
