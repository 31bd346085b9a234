// Stand-in for SmartRefreshLayout v1's RefreshLayout (not served): the layout as its header and footer creators see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void setPrimaryColorsId(int... primaryColorIds);
}
