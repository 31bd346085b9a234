// Stand-in for SmartRefreshLayout v1 (not served): a FrameLayout around its content; autoRefresh/autoLoadMore show the header/footer and call the listeners, finishRefresh/finishLoadMore hide them.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * No pull gesture is handled, so refresh and load more start only through autoRefresh and
 * autoLoadMore; SmartRefreshLayout also starts them when the user drags the content.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;
    private int[] primaryColors;
    private View header;
    private View footer;
    private boolean enableLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    public void setPrimaryColorsId(int... primaryColorIds) {
        primaryColors = new int[primaryColorIds.length];
        for (int i = 0; i < primaryColorIds.length; i++) {
            primaryColors[i] = getContext().getColor(primaryColorIds[i]);
        }
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void autoRefresh() {
        if (header == null) {
            header = headerCreator != null ? (View) headerCreator.createRefreshHeader(getContext(), this)
                    : new ClassicsHeader(getContext());
            addEdge(header, Gravity.TOP);
        }
        // The listener runs on every call, even mid-refresh; SmartRefreshLayout's autoRefresh acts
        // only when idle and animates the header in.
        header.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void autoLoadMore() {
        if (!enableLoadMore) {
            return;
        }
        if (footer == null) {
            footer = footerCreator != null ? (View) footerCreator.createRefreshFooter(getContext(), this)
                    : new ClassicsFooter(getContext());
            addEdge(footer, Gravity.BOTTOM);
        }
        footer.setVisibility(VISIBLE);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /**
     * Hides the header at once, with no closing animation.
     */
    public void finishRefresh() {
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    public void finishLoadMore() {
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    private void addEdge(View view, int gravity) {
        if (primaryColors != null && primaryColors.length > 0) {
            view.setBackgroundColor(primaryColors[0]);
            if (primaryColors.length > 1 && view instanceof TextView) {
                ((TextView) view).setTextColor(primaryColors[1]);
            }
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
    }
}
