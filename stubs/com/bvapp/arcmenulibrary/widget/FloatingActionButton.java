// Stand-in for the arc menu library's round button, which no reachable registry serves:
// an ImageButton with an icon, a fill colour, a size and a shadow.
package com.bvapp.arcmenulibrary.widget;

import android.content.Context;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    /** The normal size; 0 is the mini size. */
    public static final int c = 1;

    private int size = c;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public void setIcon(int iconResId) {
        setImageResource(iconResId);
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** The button's diameter in pixels. */
    public int getIntrinsicHeight() {
        return dp(size == c ? 56 : 40);
    }

    public void setShadow(boolean shadow) {
        setElevation(shadow ? dp(6) : 0);
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
