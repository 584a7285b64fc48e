/*
 * Gives each item view of a RecyclerView one shared click listener as the view attaches, and turns
 * a click into the adapter position before calling the item listener. The support object lives in
 * the RecyclerView's tag, so addTo returns the same one on repeat calls and removeFrom finds it to
 * detach.
 */
package com.baijiayun.livecore.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Reports a click on an item view of a RecyclerView with its adapter position. */
public class LPRecyclerItemClickSupport {
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is looked up at click time, so it follows inserts and moves; a view
            // with no adapter position is ignored.
            int position = recyclerView.getChildAdapterPosition(v);
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Recycled and new views both pass through here; detaching leaves the listener set.
            view.setOnClickListener(clickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private LPRecyclerItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // This replaces whatever tag the view held; addTo likewise builds a new support when the
        // tag is anything else.
        recyclerView.setTag(this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /** Attaches the support (once per RecyclerView; it is kept as the view's tag). */
    public static LPRecyclerItemClickSupport addTo(RecyclerView view) {
        Object tag = view.getTag();
        return tag instanceof LPRecyclerItemClickSupport ? (LPRecyclerItemClickSupport) tag : new LPRecyclerItemClickSupport(view);
    }

    public static void removeFrom(RecyclerView view) {
        Object tag = view.getTag();
        if (tag instanceof LPRecyclerItemClickSupport) {
            LPRecyclerItemClickSupport support = (LPRecyclerItemClickSupport) tag;
            view.removeOnChildAttachStateChangeListener(support.attachListener);
            for (int i = 0; i < view.getChildCount(); i++) {
                view.getChildAt(i).setOnClickListener(null);
            }
            view.setTag(null);
        }
    }

    public LPRecyclerItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
