// Stand-in for the AOSP colorpicker library (not served here): a square colour swatch view.
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ColorPickerSwatch extends View {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean checked;

    /**
     * Takes no listener, unlike the library's swatch, which handles its own click; here the
     * dialog's grid handles clicks.
     */
    public ColorPickerSwatch(Context context, int color, boolean checked) {
        super(context);
        this.checked = checked;
        fill.setColor(color);
        mark.setColor(Color.WHITE);
        mark.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float pad = Math.min(w, h) * 0.08f;
        canvas.drawRect(pad, pad, w - pad, h - pad, fill);
        if (checked) {
            mark.setTextSize(Math.min(w, h) * 0.5f);
            canvas.drawText("\u2713", w / 2f, h / 2f - (mark.descent() + mark.ascent()) / 2f, mark);
        }
    }
}
