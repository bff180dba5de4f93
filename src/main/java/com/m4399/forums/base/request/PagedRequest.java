/*
 * Base class for list requests that fetch results one page at a time. fillParams is final: the
 * subclass adds its own entries first, and the paging fields are put on top. handleData reads
 * totalPage and offset from each reply, switches to offset paging once the server returns a
 * nonzero offset, and empties items on page 1 so the list starts over. isLastPage then judges
 * either by offset or by page count.
 */
package com.m4399.forums.base.request;

import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class PagedRequest extends ApiRequest {

    public <T> List<T> getItems() {
        return items;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public int getStartIndex() {
        // Gives the zero-based index of the first item on the current page; for example, page 3
        // with a page size of 20 gives 40.
        return (page - 1) * pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public boolean isLastPage() {
        boolean isLastPage;

        if ("offset".equals(pagingMode)) {
            // In offset mode the server marks the end with the offset "-1".
            isLastPage = ("-1").equals(offset);
        } else {
            // A totalPage of 0 counts as the last page. For example, page 2 of 2 is last, and page
            // 1 of 3 is not.
            isLastPage = page >= totalPage || totalPage == 0;
        }
        return isLastPage;
    }

    public void nextPage() {
        page++;
    }

    public boolean isFirstPage() {
        return page == 1;
    }

    public void resetPage() {
        setPage(1);
        // Goes back to page 1 and, in offset mode, resets the offset to "0". pagingMode itself is
        // left as it is.
        if ("offset".equals(pagingMode)) {
            offset = "0";
        }
        page = 1;
    }

    /**
     * 所有分页接口默认携带分页提交的参数
     */
    @Override
    public final void fillParams(Map<String, Object> params) {
        // The subclass's entries go in first, so any entry that uses a paging name is overwritten
        // by the values below.
        fillExtraParams(params);

        putParam(params, "page", page);
        putParam(params, "order", order);
        putParam(params, "limit", pageSize);
        putParam(params, "preview", preview);
        putParam(params, "ouid", ownerUid);

        putParam(params, "offset", offset);
    }

    /**
     * 给子类填充本类以外的参数使用
     */
    public abstract void fillExtraParams(Map<String, Object> params);

    protected int totalPage;//总页数
    private int page = 1;
    private String order = SortOption.lp.name();//排序方式
    /**
     * The page size is read from the saved setting when the object is created, and the cast
     * expects an Integer to be stored there.
     */
    private int pageSize = (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_PAGE_SIZE);
    protected String offset = "0";
    protected String pagingMode = "pageSize";
    protected String ownerUid = "0";
    private int preview = 1;
    /**
     * A raw list that subclasses fill. getItems casts it, unchecked, to whatever element type the
     * caller asks for.
     */
    protected List items = new ArrayList(25);

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void clear() {
        items.clear();
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean shouldSaveCache() {
        // Only the first page is cached, and the same test decides when handleData clears the
        // items.
        return page == 1;
    }

    public void setPagingMode(String pagingMode) {
        this.pagingMode = pagingMode;
    }

    public void setPreview(int preview) {
        this.preview = preview;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public void handleData(JSONObject data) {
        // 请求完成之后再取值吧
        totalPage = ForumsJsonUtilPK.getInt("totalPage", data);
        ForumsJsonUtilPK.getInt("startKey", data);
        // A reply without an offset keeps the current value.
        offset = ForumsJsonUtilPK.getString("offset", data, offset);
        // The switch goes one way only: nothing here sets the mode back to pageSize.
        if ("pageSize".equals(pagingMode) && !offset.equals("0")) {
            pagingMode = "offset";
        }
        if (shouldSaveCache()) { //第一页，清空列表
            clear();
        }
    }

}
