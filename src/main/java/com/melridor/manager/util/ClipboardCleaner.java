/*
 * Broadcast receiver that, on any broadcast delivered to it, replaces the primary clip with empty
 * plain text, repeating the write 35 times.
 */
package com.melridor.manager.util;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

public class ClipboardCleaner extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        for (int i = 0; i < 35; i++) {
            // Each call sets a new clip labelled Copied text with empty content; the intent itself
            // is never read.
            clipboard.setPrimaryClip(ClipData.newPlainText("Copied text ", ""));
        }
    }
}
