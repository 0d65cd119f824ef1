/*
 * Stand-in for the Android support library's RecyclerView: creates and binds one holder per item
 * of its adapter, lays them out in its layout manager's orientation, and binds them all again when
 * the adapter reports a change.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuild();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.attached.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attached.add(this);
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        if (layoutManager != null) {
            setOrientation(layoutManager.getOrientation());
        }
        if (adapter == null || layoutManager == null) {
            return;
        }
        // Creates and binds a holder for every item at once, with no recycling, whereas the real
        // view binds only visible rows and reuses holders.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> attached = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Any change rebuilds every holder; the real adapter's item-level notifications are
         * absent.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(attached)) {
                view.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        abstract int getOrientation();
    }
}
