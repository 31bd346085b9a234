// Stand-in for Matisse (com.zhihu.matisse): picks media through the system picker (ACTION_GET_CONTENT).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private final Activity activity;
    private final Fragment fragment;
    private Context context;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(null, fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    @SuppressWarnings("deprecation")
    void start(Intent intent, int requestCode) {
        if (activity != null) {
            context = activity.getApplicationContext();
            activity.startActivityForResult(intent, requestCode);
        } else {
            context = fragment.requireContext().getApplicationContext();
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        // Limits and filters come from the last forResult call in this process; with none, the
        // list is empty even if data holds URIs, unlike Matisse, which reads paths from the
        // intent.
        SelectionCreator spec = SelectionCreator.current;
        if (data == null || spec == null) return paths;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        Context context = spec.matisse.context;
        for (Uri uri : uris) {
            // Items past maxSelectable or rejected by a filter are dropped silently; Matisse stops
            // their selection and shows the filter's message.
            if (uri == null || paths.size() >= spec.maxSelectable) continue;
            Item item = new Item(uri);
            boolean capable = true;
            for (Filter filter : spec.filters) {
                if (filter.needFiltering(context, item) && filter.filter(context, item) != null) capable = false;
            }
            if (capable) paths.add(PathUtils.getPath(context, uri));
        }
        return paths;
    }
}
