package com.baijiayun.groupclassui.util;

import android.view.View;

/**
 * Small finder over a window's view: id(...) selects a descendant, view() returns it.
 */
public class ViewQuery {
    /**
     * Each id() searches from here, not from the last selected view.
     */
    private final View root;
    private View view;

    public ViewQuery(View root) {
        this.root = root;
        // view() returns the root until id() is called.
        this.view = root;
    }

    public ViewQuery id(int id) {
        // Null when no descendant has that id.
        view = root.findViewById(id);
        return this;
    }

    public View view() {
        return view;
    }

    public ViewQuery clicked(View.OnClickListener listener) {
        // A missing view is skipped silently, so chains keep going.
        if (view != null) view.setOnClickListener(listener);
        return this;
    }
}
