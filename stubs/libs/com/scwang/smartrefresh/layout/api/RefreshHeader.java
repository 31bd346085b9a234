// Stand-in for SmartRefreshLayout v1's RefreshHeader (not served): a view shown above the content while refreshing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
