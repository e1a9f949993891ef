package com.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the expandable list library's parent view holder (not served), under the name its
 * callers use: a tap on the row expands or collapses its parent. b(boolean) sets the expanded
 * state; c(boolean) is told when a tap expands (true) or collapses (false) the parent.
 */
public class c extends RecyclerView.ViewHolder implements View.OnClickListener {

    b adapter;
    private boolean expanded;

    public c(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void b(boolean expanded) {
        this.expanded = expanded;
    }

    public void c(boolean expanding) {
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (adapter == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        b(!expanded);
        c(expanded);
        adapter.toggle(position);
    }
}
