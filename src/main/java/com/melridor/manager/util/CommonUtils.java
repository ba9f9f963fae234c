/*
 * Groups unrelated static helpers: email validation, a feedback mail intent, a storage permission
 * request, bitmap downscaling, stream copying and a biometric check. None of them holds state.
 */
package com.melridor.manager.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.biometric.BiometricManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Small shared helpers. */
public class CommonUtils {

    public static boolean isValidEmail(CharSequence email) {
        // Null or empty input is rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Hands a mail to the app's feedback address to the user's mail app. */
    public static void sendFeedbackEmail(Context context, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@app.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        Intent chooser = Intent.createChooser(intent, "Send feedback");
        // Starting an activity from a context that is not an activity needs the new-task flag, or
        // the start fails.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean checkPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // 123 is the request code passed back to the activity's permission result callback. The
        // method returns false at once, and the grant arrives later.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        return false;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int maxPixels) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Long multiplication avoids int overflow for very large images, such as 50000 x 50000.
        if ((long) width * height <= maxPixels) {
            return bitmap;
        }
        // Scaling both sides by the square root keeps the aspect ratio and brings the area to
        // about maxPixels. For example, 4000x3000 with maxPixels of 3000000 gives a scale of 0.5,
        // which yields 2000x1500.
        double scale = Math.sqrt((double) maxPixels / ((double) width * height));
        // Each side stays at least 1 pixel, so a very thin image never scales to a zero size.
        int newWidth = Math.max(1, (int) (width * scale));
        int newHeight = Math.max(1, (int) (height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            // The nested finally still closes out if closing in throws, so both streams are closed
            // on success or failure.
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    public static boolean hasFingerprintSupport(Context context) {
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
