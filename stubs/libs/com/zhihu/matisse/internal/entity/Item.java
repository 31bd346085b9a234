// Stand-in for Matisse's Item (com.zhihu.matisse): one picked media item.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    public final Uri contentUri;

    public Item(Uri contentUri) {
        this.contentUri = contentUri;
    }
}
