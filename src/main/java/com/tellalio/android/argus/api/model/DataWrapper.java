package com.tellalio.android.argus.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list so that it can travel as one Serializable extra.
 */
public class DataWrapper<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<T> mList;

    public DataWrapper(List<T> list) {
        this.mList = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    public List<T> getList() {
        return mList;
    }
}
