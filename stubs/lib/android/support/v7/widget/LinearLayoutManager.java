/*
 * Stand-in for the Android support library's LinearLayoutManager: a vertical or horizontal list.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private int orientation = VERTICAL;

    /**
     * Ignores the context; reverse layout and stack-from-end are absent here.
     */
    public LinearLayoutManager(Context context) {
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
