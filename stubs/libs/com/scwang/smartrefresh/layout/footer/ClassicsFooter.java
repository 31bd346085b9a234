// Stand-in for SmartRefreshLayout v1's ClassicsFooter (not served): a text line with a progress icon shown while loading more.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("Loading...");
    }

    public ClassicsFooter setDrawableSize(float dp) {
        int px = (int) (dp * getResources().getDisplayMetrics().density);
        Drawable icon = getContext().getDrawable(android.R.drawable.ic_popup_sync);
        icon.setBounds(0, 0, px, px);
        setCompoundDrawables(icon, null, null, null);
        return this;
    }
}
