/*
 * Stand-in for chatkit, which no registry here serves: loads a picture into a view of the list.
 */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
