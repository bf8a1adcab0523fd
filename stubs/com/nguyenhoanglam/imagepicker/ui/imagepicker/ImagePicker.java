/*
 * Stand-in for imagepicker, which no registry here serves: a plain stand-in for the phone's gallery
 * and camera, which shows nothing. start() asks the activity for a result with request code 100;
 * whoever plays the gallery (a run or a test) answers it with the picked images, an
 * ArrayList<Image> under "ImagePickerImages". The request carries the mode, the limit and the
 * images picked before; the looks are the gallery's and are not kept.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePicker {
    public static final int REQUEST_CODE = 100;
    public static final String ACTION_PICK = "com.nguyenhoanglam.imagepicker.PICK";
    public static final String EXTRA_IMAGES = "ImagePickerImages";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final Intent request = new Intent(ACTION_PICK);

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMultipleMode(boolean multiple) {
            request.putExtra("multipleMode", multiple);
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            request.putExtra("maxSize", maxSize);
            return this;
        }

        public Builder setCameraOnly(boolean cameraOnly) {
            request.putExtra("cameraOnly", cameraOnly);
            return this;
        }

        public Builder setSelectedImages(ArrayList<Image> images) {
            request.putParcelableArrayListExtra(EXTRA_IMAGES, images);
            return this;
        }

        public Builder setToolbarColor(String color) {
            return this;
        }

        public Builder setStatusBarColor(String color) {
            return this;
        }

        public Builder setToolbarTextColor(String color) {
            return this;
        }

        public Builder setToolbarIconColor(String color) {
            return this;
        }

        public Builder setProgressBarColor(String color) {
            return this;
        }

        public Builder setBackgroundColor(String color) {
            return this;
        }

        public Builder setFolderMode(boolean folderMode) {
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        public Builder setFolderTitle(String title) {
            return this;
        }

        public Builder setImageTitle(String title) {
            return this;
        }

        public Builder setDoneTitle(String title) {
            return this;
        }

        public Builder setLimitMessage(String message) {
            return this;
        }

        public Builder setSavePath(String path) {
            return this;
        }

        public Builder setAlwaysShowDoneButton(boolean always) {
            return this;
        }

        public Builder setKeepScreenOn(boolean keepScreenOn) {
            return this;
        }

        public void start() {
            activity.startActivityForResult(request, REQUEST_CODE);
        }
    }
}
