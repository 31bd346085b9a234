// Stand-in for the banner library's BaseBannerHolder (com.fungo.banner).
package com.fungo.banner.holder;

import android.view.View;

public interface BaseBannerHolder<T> {
    int getHolderResId();

    void onBindData(View itemView, T data);

    void onPageClick(View itemView, int position, T data);
}
