// Stand-in for the Android Image Cropper library (not served here): picks an image, or takes the given one, and hands it back uncropped.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static CropImageView.CropResult getActivityResult(Intent data) {
        return data == null ? null : new CropImageView.CropResult(data.getData());
    }

    public static class ActivityBuilder {
        private final Uri source;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private int maxZoom;
        private int aspectRatioX;
        private int aspectRatioY;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setMaxZoom(int maxZoom) {
            this.maxZoom = maxZoom;
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            aspectRatioX = x;
            aspectRatioY = y;
            return this;
        }

        /**
         * Guidelines, zoom and aspect ratio are stored but never passed on, and with no source the
         * system picker opens instead of the library's crop activity.
         */
        public void start(Activity activity) {
            Intent intent;
            if (source != null) {
                intent = new Intent(activity, CropImageActivity.class).setData(source);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            }
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
