/*
 * Adds nothing to de.hdodenhof's round image view beyond its two constructors, so layouts and code
 * can name it under this package.
 */
package com.zenroro.lukin.lg2.Utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round picture, built on de.hdodenhof's CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
