/*
 * Stand-in for carouselview, which no registry here serves: fills the view of a page.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
