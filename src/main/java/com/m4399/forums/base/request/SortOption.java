package com.m4399.forums.base.request;

/**
 * Constants are lowercase, so name() returns them as written, for example "lp", which PagedRequest
 * sends as its default order.
 */
public enum SortOption {

    lp,//默认排序方式
    dp,
    desc,//降序
    dl,

    asc//升序
}
