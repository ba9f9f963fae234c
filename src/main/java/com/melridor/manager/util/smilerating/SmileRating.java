/*
 * Builds a horizontal row of five equal-width word labels and tracks which one is selected, as an
 * index from 0 to 4, or -1 for none. Taps and setSelectedSmile go through the same range check and
 * then restyle every label, so the selected one is bold and orange and the rest are gray.
 */
package com.melridor.manager.util.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of five rating words; tapping one selects it. */
public class SmileRating extends LinearLayout {

    private static final String[] WORDS = {"Terrible", "Bad", "Okay", "Good", "Great"};

    private final TextView[] items = new TextView[WORDS.length];
    /**
     * -1 means nothing is selected, which is the starting state.
     */
    private int selected = -1;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < WORDS.length; i++) {
            // Copied to a final local so each listener keeps its own index.
            final int index = i;
            TextView item = new TextView(context);
            item.setText(WORDS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(8, 16, 8, 16);
            item.setClickable(true);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSmile(index);
                }
            });
            // A width of 0 with a weight of 1 gives each word an equal share of the row.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            items[i] = item;
        }
        updateItems();
    }

    public void setSelectedSmile(int index) {
        // Out-of-range values clear the selection instead of throwing; for example, 5 or -3 both
        // give -1.
        selected = index >= 0 && index < WORDS.length ? index : -1;
        updateItems();
    }

    /**
     * Returns the zero-based index, not a 1-to-5 score.
     */
    public int getRating() {
        return selected;
    }

    private void updateItems() {
        for (int i = 0; i < items.length; i++) {
            boolean on = i == selected;
            items[i].setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
            items[i].setTextColor(on ? Color.parseColor("#FF9800") : Color.GRAY);
            // setSelected also updates the view's selected state for any state-based drawables.
            items[i].setSelected(on);
        }
    }
}
