// Stand-in for the banner library's BannerView (com.fungo.banner): a ViewPager of pages built by the given holders.
package com.fungo.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fungo.banner.holder.BannerHolderCreator;
import com.fungo.banner.holder.BaseBannerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages in a plain ViewPager, with no auto-play, indicator or wrap from the last page to
 * the first, which the banner library provides.
 */
public class BannerView<T> extends FrameLayout {
    private final ViewPager pager;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public <BH extends BaseBannerHolder<T>> void setPages(List<T> pages, BannerHolderCreator<T, BH> creator) {
        List<T> items = pages == null ? new ArrayList<>() : new ArrayList<>(pages);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BH holder = creator.onCreateBannerHolder();
                T data = items.get(position);
                View page = LayoutInflater.from(container.getContext()).inflate(holder.getHolderResId(), container, false);
                holder.onBindData(page, data);
                page.setOnClickListener(v -> holder.onPageClick(v, position, data));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }
}
