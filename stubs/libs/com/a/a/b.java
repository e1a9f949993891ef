package com.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the expandable list library's adapter (not served), under the names its callers
 * use: a RecyclerView adapter over parents (com.a.a.a.b), each shown as a row followed, while it
 * is expanded, by rows for its children. a(int) and a(int, int) give parent and child view types,
 * b(int) tells the parent types apart; a(ViewGroup, int) and b(ViewGroup, int) create parent and
 * child holders, the other a(...) bind them; a(b.a) sets the expand/collapse listener.
 */
public abstract class b extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told a(parentPosition) when a parent expands and b(parentPosition) when it collapses.
     */
    public interface a {
        void a(int parentPosition);

        void b(int parentPosition);
    }

    private final List<? extends com.a.a.a.b> parents;
    private final Map<Object, Boolean> expanded = new IdentityHashMap<>();
    private a listener;

    public b(List<? extends com.a.a.a.b> parents) {
        this.parents = parents;
    }

    public int a(int parentPosition) {
        return 0;
    }

    public int a(int parentPosition, int childPosition) {
        return 1;
    }

    public boolean b(int viewType) {
        return viewType == 0;
    }

    public abstract c a(ViewGroup parent, int viewType);

    public abstract void a(c holder, int parentPosition, com.a.a.a.b parent);

    public abstract a_2 b(ViewGroup parent, int viewType);

    public abstract void a(a_2 holder, int parentPosition, int childPosition, Object child);

    public void a(a listener) {
        this.listener = listener;
    }

    private boolean isExpanded(com.a.a.a.b parent) {
        Boolean state = expanded.get(parent);
        return state != null ? state : parent.b();
    }

    /**
     * The parent index and child index (-1 for the parent's own row) shown at a list position.
     */
    private int[] locate(int position) {
        for (int p = 0; p < parents.size(); p++) {
            if (position == 0) {
                return new int[]{p, -1};
            }
            position--;
            com.a.a.a.b parent = parents.get(p);
            int children = isExpanded(parent) ? parent.a().size() : 0;
            if (position < children) {
                return new int[]{p, position};
            }
            position -= children;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (com.a.a.a.b parent : parents) {
            count += 1 + (isExpanded(parent) ? parent.a().size() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? a(at[0]) : a(at[0], at[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (!b(viewType)) {
            return b(parent, viewType);
        }
        c holder = a(parent, viewType);
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        com.a.a.a.b parent = parents.get(at[0]);
        if (at[1] < 0) {
            ((c) holder).b(isExpanded(parent));
            a((c) holder, at[0], parent);
        } else {
            a((a_2) holder, at[0], at[1], parent.a().get(at[1]));
        }
    }

    /**
     * Expands or collapses the parent shown at a list position, adding or removing its children's
     * rows below it.
     */
    void toggle(int position) {
        int[] at = locate(position);
        com.a.a.a.b parent = parents.get(at[0]);
        boolean expand = !isExpanded(parent);
        expanded.put(parent, expand);
        int children = parent.a().size();
        if (expand) {
            notifyItemRangeInserted(position + 1, children);
        } else {
            notifyItemRangeRemoved(position + 1, children);
        }
        if (listener != null) {
            if (expand) {
                listener.a(at[0]);
            } else {
                listener.b(at[0]);
            }
        }
    }
}
