// Stand-in for the arc menu library, which no reachable registry serves: a column of
// items, each a button with its label as a tool tip, above the menu's own button,
// which opens and closes them. It lays the items out in a column, not an arc.
package com.bvapp.arcmenulibrary;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvapp.arcmenulibrary.widget.FloatingActionButton;

public class ArcMenu extends LinearLayout {

    private final LinearLayout items;
    private boolean showToolTips;
    private int toolTipBackColor, toolTipTextColor, childSize;
    private float toolTipCorner, toolTipPadding;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setVisibility(GONE);
        addView(items);
        Button menuButton = new Button(context);
        menuButton.setText("Menu");
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                items.setVisibility(items.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        addView(menuButton);
    }

    /** Whether each item shows its label as a tool tip. */
    public void a(boolean showToolTips) {
        this.showToolTips = showToolTips;
    }

    /** The arc's geometry and animation in the library; a column has neither, so it is not kept. */
    public void a(int a, int b, int c, int d, int e, int f) {
    }

    public void setToolTipBackColor(int color) {
        toolTipBackColor = color;
    }

    public void setToolTipTextColor(int color) {
        toolTipTextColor = color;
    }

    public void setToolTipCorner(float cornerDp) {
        toolTipCorner = cornerDp;
    }

    public void setToolTipPadding(float paddingDp) {
        toolTipPadding = paddingDp;
    }

    /** The size in pixels of the items added next. */
    public void setChildSize(int size) {
        childSize = size;
    }

    /** Adds an item: the button with its label beside it; a tap on the button runs the listener. */
    public void a(FloatingActionButton button, String label, OnClickListener listener) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(getContext());
        item.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        if (showToolTips && label.length() > 0) {
            TextView toolTip = new TextView(getContext());
            toolTip.setText(label);
            toolTip.setTextColor(toolTipTextColor);
            GradientDrawable background = new GradientDrawable();
            background.setColor(toolTipBackColor);
            background.setCornerRadius(toolTipCorner * density);
            toolTip.setBackground(background);
            int padding = Math.round(toolTipPadding * density);
            toolTip.setPadding(padding, padding, padding, padding);
            item.addView(toolTip);
        }
        button.setOnClickListener(listener);
        item.addView(button, new LayoutParams(childSize, childSize));
        items.addView(item);
    }
}
