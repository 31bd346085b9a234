// Stand-in for Matisse's Filter (com.zhihu.matisse).
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    protected abstract Set<MimeType> constraintTypes();

    public abstract IncapableCause filter(Context context, Item item);

    public boolean needFiltering(Context context, Item item) {
        String type = context.getContentResolver().getType(item.contentUri);
        // An unknown type always counts as needing a filter here; Matisse can still match it by
        // the path's extension.
        if (type == null) return true;
        for (MimeType mimeType : constraintTypes()) {
            if (mimeType.toString().equals(type)) return true;
        }
        return false;
    }
}
