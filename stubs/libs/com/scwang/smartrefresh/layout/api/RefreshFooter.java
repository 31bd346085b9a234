// Stand-in for SmartRefreshLayout v1's RefreshFooter (not served): a view shown below the content while loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
