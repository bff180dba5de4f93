/*
 * Shows a list of saved search words for one search type, with a footer button that clears them,
 * and stores its words through SearchHistoryUtil. loadHistory fills the shared list for a type,
 * refreshes the adapter, and shows the view only when there are rows. Tapping a row copies the
 * word into the EditText given by setInputView and passes the tap on to the ItemClickListener.
 * Tapping the view's own area outside the list hides the view and the keyboard. Call setInputView,
 * and loadHistory or saveHistoryWord, before any row can be tapped, because item clicks read
 * inputView and searchType.
 */
package com.m4399.forums.ui.views.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.utils.SearchHistoryUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史View
 */
public class SearchHistoryView extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so that
     * notifyDataSetChanged makes the adapter show the new words.
     */
    private ArrayList historyItems;
    private ListView listView;
    private View footerView;
    /**
     * Storage key set by loadHistory or saveHistoryWord; it is used for clearing and for picking
     * the click event, and is null until one of them runs.
     */
    private String searchType;
    private SearchHistoryUtil historyUtil;
    private ForumsViewHolderAdapter<String> adapter;
    private EditText inputView;
    private ItemClickListener itemClickListener;

    public SearchHistoryView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Shared setup for all three constructors.
     */
    private void initView(Context context) {
        historyItems = new ArrayList<String>();
        setBackgroundColor(context.getResources().getColor(R.color.m4399_hui_86222222));
        inflate(context, R.layout.m4399_view_search_listview, this);
        listView = (ListView) findViewById(R.id.m4399_view_search_listview_lv);

        // The view itself is clickable, so touches that miss the list reach onClick with v == this
        // and close it.
        setOnClickListener(this);

        footerView = ViewUtils.getLayoutInflater(context).inflate(R.layout.m4399_activity_search_list_view_foot_view, listView, false);
        footerView.findViewById(R.id.m4399_activity_search_list_view_foot_view_clear_history_btn).setOnClickListener(this);

        listView.setFooterDividersEnabled(false);
        // The footer is added as not selectable, so tapping it never fires onItemClick; its clear
        // button has its own listener.
        listView.addFooterView(footerView, null, false);

        // The adapter holds historyItems itself, which is why loadHistory must change that list
        // rather than replace it.
        adapter = new ForumsViewHolderAdapter<String>(context, historyItems, R.layout.m4399_activity_search_common_item) {
            @Override
            protected void convert(ForumsViewHolder helper, String item) {
                helper.setText(R.id.m4399_activity_search_common_item_title_tv, item);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        historyUtil = SearchHistoryUtil.getInstance(context);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SearchHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public ItemClickListener getHistoryItemClickListener() {
        return itemClickListener;
    }


    @Override
    public void onClick(View v) {
        // The background and the clear button both send clicks here; the identity check tells them
        // apart.
        if (v == this) {
            setVisibility(GONE);
            KeyboardUtils.hideKeyboardIfOpen(getContext(), inputView);
        } else if (v.getId() == R.id.m4399_activity_search_list_view_foot_view_clear_history_btn) {
            historyUtil.clearHistory(searchType);
            // Reloading right after the clear refreshes the rows and hides the view if the type
            // now has no words.
            loadHistory(searchType);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Each known type sends its own click event; any other type sends none. searchType must be
        // non-null here.
        if (searchType.equals("search_topic")) {
            EventUtils.onEvent("search_topic_click_history");
        } else if (searchType.equals("seach_group")) {
            EventUtils.onEvent("search_group_click_history");
        } else if (searchType.equals("group_search_topic")) {
        }

        // The word is read through the ListView's adapter, which includes the footer; a position
        // that lands on the footer cannot arrive because the footer is not selectable.
        String item = (String) parent.getAdapter().getItem(position);
        if (item != null) {
            inputView.setText(item);
            // Moves the cursor to the end of the copied word.
            inputView.setSelection(item.length());
        }

        if (itemClickListener != null) {
            itemClickListener.onSuggestionClick(parent, view, position, id);
        }
    }

    /**
     * 加载历史数据，当历史数据存在时显示View
     *
     * @param type 需要加载历史的类型
     */
    public void loadHistory(String type) {
        searchType = type;
        historyItems.clear();
        List<String> historyList = historyUtil.getHistoryList(searchType);
        if (historyList != null && historyList.size() != 0) {
            historyItems.addAll(historyList);
            adapter.notifyDataSetChanged();
            // Example: a stored list of 3 words makes the count 3, so the view shows and the
            // footer is put back if an earlier empty load removed it.
            if (adapter.getCount() > 0) {
                setVisibility(VISIBLE);

                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
            } else {
                setVisibility(GONE);
                listView.removeFooterView(footerView);
            }
        } else {
            // A null or empty stored list hides the view but leaves the footer attached.
            setVisibility(GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存历史数据
     *
     * @param type 需要保存历史的类型
     */
    public void saveHistoryWord(String word,String type) {
        searchType = type;
        historyUtil.saveHistoryWord(searchType, word);
    }

    public void setInputView(EditText view) {
        inputView = view;
    }

    /**
     * 强制关闭搜索
     *
     */
    public void hideSearch() {
        // Unlike the background tap, this hides the keyboard without first checking that it is
        // open.
        KeyboardUtils.hideKeyboard(getContext(), inputView);
        setVisibility(GONE);
    }

    /**
     * A null listener is ignored, so once a listener is set it cannot be cleared this way.
     */
    public void setItemClickListener(ItemClickListener listener) {
        if (listener != null) {
            itemClickListener = listener;
        }
    }


    public interface ItemClickListener {
        void onSuggestionClick(AdapterView<?> parent, View view, int position, long id);
    }
}
