/*
 * Builds and shows a dialog holding one image, configured through setters before show. show builds
 * a new view tree each time from the current settings, so setter changes take effect only on the
 * next show. At most one dialog is held: show closes any earlier one first, and close clears the
 * reference, so calling close twice or before show does nothing.
 */
package com.melridor.manager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** Shows one image in a (optionally full-screen) dialog. */
public class ImageViewerDialog {

    private final Context context;
    /**
     * Null until show runs, and null again after close.
     */
    private Dialog dialog;
    /**
     * Used as the root frame's background; black unless changed.
     */
    private int backgroundColor = Color.BLACK;
    private boolean fullScreen;
    private boolean hideCloseIcon;
    private boolean imageOnClickClose;
    private Drawable image;

    public ImageViewerDialog(Context context) {
        this.context = context;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setHideCloseIcon(boolean hide) {
        hideCloseIcon = hide;
    }

    public void setImageOnClickClose(boolean close) {
        imageOnClickClose = close;
    }

    public void setImage(Drawable drawable) {
        image = drawable;
    }

    /**
     * Closing first keeps only one dialog alive per viewer when show is called repeatedly.
     */
    public void show() {
        close();
        // Full screen uses the platform's black, no-title, full-screen theme; otherwise the
        // default dialog theme applies.
        dialog = fullScreen
                ? new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                : new Dialog(context);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(backgroundColor);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A null image leaves the view empty.
        imageView.setImageDrawable(image);
        if (imageOnClickClose) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        // Added first, so the close label added after it draws on top.
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (!hideCloseIcon) {
            TextView closeView = new TextView(context);
            // A text glyph serves as the close icon, so no drawable resource is needed.
            closeView.setText("\u2715");
            closeView.setTextColor(Color.WHITE);
            closeView.setTextSize(24);
            // Padding in pixels enlarges the touch area around the small glyph.
            closeView.setPadding(24, 24, 24, 24);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            // Pinned to the top corner at the end side, which is the right side in left-to-right
            // layouts.
            root.addView(closeView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }

        dialog.setContentView(root);
        dialog.show();
    }

    public void close() {
        // Dismisses only while the dialog is still showing, for example not after the user has
        // already closed it with back.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
