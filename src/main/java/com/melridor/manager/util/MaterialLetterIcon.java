/*
 * Draws a filled circle sized to the view's smaller side, with one uppercase letter centred in it.
 * The static setters take the view as their first argument, store the letter or colour, and
 * invalidate the view so that onDraw repaints with the new values.
 */
package com.melridor.manager.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/** A coloured circle with one white letter in the middle. */
public class MaterialLetterIcon extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String letter = "";

    public MaterialLetterIcon(Context context) {
        this(context, null);
    }

    public MaterialLetterIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static void setLetterText(MaterialLetterIcon view, String text) {
        // Only the first character is kept, uppercased in the device locale, so "bank" gives "B".
        // Null or empty text leaves no letter.
        view.letter = text == null || text.isEmpty() ? "" : text.substring(0, 1).toUpperCase(Locale.getDefault());
        view.invalidate();
    }

    public static void setIconColor(MaterialLetterIcon view, long color) {
        // The cast keeps the low 32 bits as the ARGB int. For example, 0xFFFF0000L becomes opaque
        // red.
        view.circlePaint.setColor((int) color);
        view.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The radius fits the smaller side, so a 100x60 view gives a radius of 30.
        float radius = Math.min(w, h) / 2f;
        canvas.drawCircle(w / 2f, h / 2f, radius, circlePaint);
        if (!letter.isEmpty()) {
            // The text size equals the radius, so the letter scales with the view.
            textPaint.setTextSize(radius);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down and centres the glyph vertically.
            float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(letter, w / 2f, y, textPaint);
        }
    }
}
