/*
 * Search screen body inside a pull-to-refresh layout: a paged result list with an empty-state
 * view, an optional hot-word cloud over it, and a search-history list with a clear button on top.
 * setSearchData binds the result adapter and BaseSearchApi, and only after it can search,
 * loadHistory and saveHistory be used, since they read dataModel or searchType. search and
 * loadHotwords queue APIs on a DataLoader, which calls back onDataLoading, onDataLoaded,
 * onDataError and onDataLoadComplete. Those callbacks switch between the hot-word and result
 * states through showHotwords and showResults. The context must be a BaseActivity usable as an
 * Activity, and setEditText should be called before history rows are tapped, since they use the
 * field directly.
 */
package com.m4399.forums.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsListAdapter;
import com.m4399.forums.base.models.api.search.BaseSearchApi;
import com.m4399.forums.base.models.api.search.HotwordCloudApi;
import com.m4399.forums.base.models.api.search.SearchGroupApi;
import com.m4399.forums.base.models.api.search.SearchTopicApi;
import com.m4399.forums.ui.views.abslistview.ForumsListViewWrapper;
import com.m4399.forums.ui.views.hotword.HotWordView;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.utils.SearchHistoryManager;
import com.m4399.forums.utils.ToastUtils;
import com.m4399.forumslib.api.BaseApi;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.loader.DataLoader;
import com.m4399.forumslib.loader.listener.DataLoadListener;
import com.m4399.forumslib.loader.listener.DataStateListener;
import com.m4399.forumslib.ui.widgets.PtrLinearLayout;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.ResourceUtils;
import com.m4399.forumslib.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;

/**
 * 封装用于显示版块和贴子搜索结果的公用view
 */
public class ForumsSearchContentView extends PullToRefreshLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener, DataLoadListener,
        DataStateListener {
    private ListView listView;
    private List<String> historyList;
    private ForumsListAdapter<String> historyAdapter;
    private View historyContainer;
    private View footerView;
    /**
     * 搜索历史数据管理类
     */
    private SearchHistoryManager historyManager;
    /**
     * Key passed to the history manager. It is also compared with "search_topic" and "seach_group"
     * to pick statistics events and the single-result shortcut.
     */
    String searchType;
    private BaseAdapter adapter;
    private BaseSearchApi dataModel;
    private ForumsListViewWrapper listViewWrapper;
    private TextView emptyText;
    private Context context;
    private DataLoader presenter;
    private SearchItemClickListener itemClickListener;
    private HotwordCloudApi hotwordCloudApi;
    private HotWordView hotWordView;
    private PtrLinearLayout loadStateView;
    /**
     * Read only inside init. The byte constructor sets it before init runs, and a later
     * setShotHotword call no longer adds or removes the hot-word view.
     */
    private boolean hotwordEnabled = true;

    /**
     * 搜索词
     */
    private String keyword;

    /**
     * 输入框
     */
    EditText editText;

    public ForumsSearchContentView(Context context) {
        super(context);
        init(context);
    }

    // 不显示热词的构造方法，byte参数仅用于区分重载
    public ForumsSearchContentView(Context context, byte noHotwordFlag){
        super(context);
        // Set after super and before init, so init builds the blank click catcher instead of the
        // hot-word view.
        this.hotwordEnabled = false;
        init(context);
    }

    public ForumsSearchContentView(Context context, AttributeSet attrs) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setBackgroundColor(Color.WHITE);
        // Without hot words, a full-size blank view is added first so it lies beneath the list.
        // Taps on space the list does not cover hide the keyboard and the history.
        if(!hotwordEnabled){
            View v = new View(context);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboard(getContext(), editText);
                    historyContainer.setVisibility(View.GONE);
                }
            });
            addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Add order sets drawing order, with later children drawn over earlier ones: result list,
        // state view, hot-word view, then the history layout from initHistoryView.
        listViewWrapper = new ForumsListViewWrapper(context);
        listViewWrapper.setOnLastItemVisibleListener(this);
        listViewWrapper.getListView().setOnItemClickListener(this);
        addView(listViewWrapper);

        loadStateView = (PtrLinearLayout) LayoutInflater.from(this.context).inflate(R.layout.m4399_view_load_state,this,false);
        emptyText = (TextView) loadStateView.findViewById(R.id.m4399_view_load_state_tv);
        // 设置空数据时显示的text和image
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.m4399_png_loadstate_empty, 0, 0);
        addView(loadStateView);
        // As the list's empty view, the state view is shown by the ListView whenever its adapter
        // has no rows.
        listViewWrapper.getListView().setEmptyView(loadStateView);
        if (hotwordEnabled){
            hotWordView = new HotWordView(context, null);
            hotWordView.setItemClickListener(new HotWordView.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    List<String> keywordList = hotWordView.getSearchHotKeyLists();
                    // Ignores taps whose position is past the end of the current keyword list, or
                    // when that list is null.
                    if (keywordList == null || keywordList.size() <= position) {
                        return;
                    }
                    search(keywordList.get(position));
                }
            });
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = DensityUtils.dip2px(context, 10);
            layoutParams.rightMargin = DensityUtils.dip2px(context, 10);
            hotWordView.setBackgroundColor(ResourceUtils.getColor(R.color.bai_FFFFFFFF));
            hotWordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyContainer.setVisibility(View.GONE);
                }
            });
            addView(hotWordView, layoutParams);
        }

        initHistoryView(context);
        historyManager = SearchHistoryManager.getInstance(context);
        // Both casts throw ClassCastException unless the context is a BaseActivity and an
        // Activity.
        presenter = new DataLoader((BaseActivity) this.context);
        presenter.setDataStateListener((DataStateListener) this);
        presenter.setDataLoadListener((DataLoadListener) this);
        ActionBarPullToRefresh.from((Activity) context).options(Options.create().scrollDistance(0.4f).build()).setup(this);
    }

    private void initHistoryView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Attached to this layout last, so the history panel draws above the results and the hot
        // words.
        inflater.inflate(R.layout.m4399_view_search_listview, this, true);
        historyList = new ArrayList<String>();
        historyContainer = findViewById(R.id.m4399_view_search_listview_ll);
        listView = (ListView) findViewById(R.id.m4399_view_search_listview_lv);

        footerView = inflater.inflate(R.layout.m4399_activity_search_list_view_foot_view, listView, false);
        footerView.findViewById(R.id.m4399_activity_search_list_view_foot_view_clear_history_btn)
                .setOnClickListener(this);
        listView.setFooterDividersEnabled(false);
        // Not selectable, so taps on the footer reach only the clear button and never onItemClick.
        listView.addFooterView(footerView, null, false);

        // 必须放到setAdapter之前，否则会导致footerView部在历史记录的底端而在屏幕底部
        historyAdapter = new ForumsListAdapter<String>(context, historyList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                String text = getItem(position);
                TextView textView = (TextView) view.findViewById(R.id.m4399_activity_search_list_view_item_tv);
                textView.setText(text);
                return view;
            }

            @Override
            public int getLayoutId(int position) {
                return R.layout.m4399_activity_search_list_view_item;
            }
        };
        listView.setAdapter(historyAdapter);

        // Shares onItemClick with the result list. The handler tells the two apart by comparing
        // the parent with listView.
        listView.setOnItemClickListener(this);

        // 点击历史记录区域时隐藏历史记录和键盘
        historyContainer.setOnClickListener(this);
    }

    /**
     * 改变显示的数据源
     * @param uniqueTitle
     * @param adapter
     * @param model
     */
    public final void setSearchData(String uniqueTitle, BaseAdapter adapter, BaseSearchApi model) {
        // The empty-state text is set only for group and topic APIs; any other type keeps the
        // previous text.
        this.searchType = uniqueTitle;
        this.adapter = adapter;
        ((ListView) listViewWrapper.getListView()).setAdapter(this.adapter);
        this.dataModel = model;

        if (dataModel instanceof SearchGroupApi) {
            emptyText.setText(R.string.m4399_search_group_none);
        } else if (dataModel instanceof SearchTopicApi) {
            emptyText.setText(R.string.m4399_search_topic_none);
        }

        // Returns to the hot-word state before the new API is attached, so the list stays hidden
        // until a search loads.
        showHotwords();
        listViewWrapper.setPagedAPI(dataModel);
    }

    public final void saveHistory(String keyword) {
        historyManager.addHistory(searchType, keyword);
    }

    @Override
    public final void onDataLoading(BaseApi api) {
        // Only the first page of the search API shows the pull-to-refresh spinner; later pages and
        // hot-word loads do not.
        if (api == dataModel && api.isFirstPage()) {
            setRefreshing(true);
        }
    }

    @Override
    public final void onDataLoaded(BaseApi api) {
        if (api == dataModel) {
            // 搜索版块，如果搜索出来只有一个结果，模拟点击事件
            if (dataModel.isFirstPage() && searchType.equals("seach_group") 
                    && ((SearchGroupApi) dataModel).getGroupList().size() == 1 && itemClickListener != null) {
                // The cast to SearchGroupApi holds only because searchType is "seach_group". The
                // listener receives position 0 as if the single row had been tapped.
                itemClickListener.onSearchItemClick(listViewWrapper.getListView(), 0);
            } else if (dataModel.isFirstPage() && dataModel.isEmpty() && hotWordView != null) {
                // An empty first page hides the hot words so the empty-state view can show.
                hotWordView.setVisibility(View.GONE);
            }
            if (api.isFirstPage()) {
                // Setting the adapter again and selecting row 0 brings a fresh first page back to
                // the top instead of keeping the old scroll position.
                if (adapter.getCount() > 0) {
                    ((ListView) listViewWrapper.getListView()).setAdapter(adapter);
                    listViewWrapper.getListView().setSelection(0);
                }
            }
            // Runs for every page, empty ones included, and switches the screen from hot words to
            // results.
            showResults();

            adapter.notifyDataSetChanged();
            listViewWrapper.onLoadFinished();
        } else if (api == hotwordCloudApi) {
            // Hot-word results refresh the cloud and return to the hot-word state, which hides any
            // results on screen.
            hotWordView.setSearchHotKeyDataModels(hotwordCloudApi.getHotKeyList());
            showHotwords();
        }
    }

    @Override
    public final void onDataLoadComplete(BaseApi api) {
        // Called for any API, so it also ends the spinner after hot-word loads.
        setRefreshComplete();
    }

    @Override
    public final void onDataError(Throwable t, BaseApi api) {
        if (api == hotwordCloudApi) {
            if ("thread".equals(hotwordCloudApi.getType())) {
            }
        }
        if (api == dataModel) {
            // Only errors from the search API are shown; the list wrapper is told that its load
            // failed.
            ToastUtils.showErrorToast(api.getErrorMessage());
            listViewWrapper.onLoadFailed();
        }
    }

    public final String getKeyword() {
        return keyword;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // History rows fill the input and move the cursor to its end but do not start a search.
        // Rows from both lists are then forwarded to the listener with the same position.
        if (parent == listView) {
            // 历史纪录
            if (searchType.equals("search_topic")) {
                StatisticsUtils.onEvent("search_topic_click_history");// 贴子搜索历史记录
            } else if ((searchType.equals("seach_group"))) {
                StatisticsUtils.onEvent("search_group_click_history");// 版块搜索历史记录
            }

            String historyItem = (String) parent.getAdapter().getItem(position);
            editText.setText(historyItem);
            editText.setSelection(historyItem.length());
        }
        if (this.itemClickListener != null) {
            this.itemClickListener.onSearchItemClick(parent, position);
        }
    }

    public void setOnSearchItemClickListener(SearchItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public final void onDataChanged(BaseApi api) {
        if (api == hotwordCloudApi) {
            hotWordView.setSearchHotKeyDataModels(hotwordCloudApi.getHotKeyList());
            showHotwords();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears only the current search type's history, then reloads so the empty-history
            // state is applied.
            case R.id.m4399_activity_search_list_view_foot_view_clear_history_btn:
                historyManager.clearHistory(searchType);
                loadHistory();
                break;
            // A tap on the history background hides the panel and the keyboard.
            case R.id.m4399_view_search_listview_ll:
                historyContainer.setVisibility(View.GONE);
                KeyboardUtils.hideSoftInput(getContext(), editText);
            default:
                break;
        }
    }

    public void setHotwordCloudAPI(HotwordCloudApi api) {
        this.hotwordCloudApi = api;
    }

    public final void showHotwords() {
        // The state view is hidden too, so neither results nor the empty message show while hot
        // words are up. Without a hot-word view, only the list and the state view are hidden.
        listViewWrapper.setVisibility(View.GONE);
        if (hotWordView != null){
            hotWordView.setVisibility(View.VISIBLE);
            historyContainer.setVisibility(View.GONE);
        }
        loadStateView.setVisibility(View.GONE);
    }

    private void showResults() {
        listViewWrapper.setVisibility(View.VISIBLE);
        if (hotWordView != null) {
            hotWordView.setVisibility(View.GONE);
        }
        historyContainer.setVisibility(View.GONE);
    }

    public final void loadHistory() {
        // Cleared first so a reload never keeps rows from another search type.
        historyList.clear();
        List<String> temp = historyManager.getHistoryList(searchType);
        if (temp != null && temp.size() != 0) {
            historyList.addAll(temp);
            historyAdapter.notifyDataSetChanged();

            if (historyAdapter.getCount() > 0) {// 如果历史数据中不为空就显示
                historyContainer.setVisibility(View.VISIBLE);
                // Puts the footer back if an earlier empty load removed it.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView, null, false);
                }
            } else {
                historyContainer.setVisibility(View.GONE);
                listView.removeFooterView(footerView);// 否则会显示空白
            }
        } else {
            // With no history and a hot-word view, the panel is hidden. Without a hot-word view,
            // only the footer is removed and the panel's visibility is left as it was.
            if (hotWordView != null) {
                historyContainer.setVisibility(View.GONE);
            } else {
                listView.removeFooterView(footerView);// 否则会显示空白
            }
            // Still needed because historyList was cleared above.
            historyAdapter.notifyDataSetChanged();
        }
    }

    public final void search(String keyword) {
        // Each search restarts at page 1 and registers the API with the loader before loading.
        // dataModel must already have been set through setSearchData.
        this.keyword = keyword;
        dataModel.setKeyword(keyword);
        dataModel.setPage(1);
        presenter.addApi(dataModel);
        presenter.loadData(dataModel);
        // 隐藏历史记录
        historyContainer.setVisibility(View.GONE);
        // 隐藏键盘
        KeyboardUtils.hideKeyboard(getContext(), editText);

        // 保存历史纪录
        saveHistory(keyword);
    }

    public final void loadHotwords() {
        if (hotwordCloudApi != null) {
            presenter.addApi(hotwordCloudApi);
            // Registers the hot-word API and starts the loader with no API argument. Nothing
            // happens if setHotwordCloudAPI was never called.
            presenter.loadData();
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onLastItemVisible() {
        // Advances the API's page and loads it. The list wrapper triggers this when its last row
        // scrolls into view.
        dataModel.nextPage();
        presenter.loadData(dataModel);
    }

    /**
     * Hides the keyboard and the history panel together, as a tap on the blank background does.
     */
    public final void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), editText);
        historyContainer.setVisibility(View.GONE);
    }
    
    public void setShotHotword(boolean isShow) {
        this.hotwordEnabled = isShow;
    }
    
    /**
     * Receives the tapped list and position from both the history list and the result list, plus a
     * synthetic position 0 when a group search returns exactly one result.
     */
    public interface SearchItemClickListener {
        public void onSearchItemClick(AdapterView<?> parent, int position);
    }
}
