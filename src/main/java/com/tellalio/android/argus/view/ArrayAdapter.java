package com.tellalio.android.argus.view;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The app's list adapter base: a platform ArrayAdapter over the caller's own list. The list is
 * kept by reference, so callers may add to it and then call notifyDataSetChanged.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
        super(context, resource, objects);
    }

    public ArrayAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }
}
