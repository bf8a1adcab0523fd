/*
 * Pinch zoom works through one Matrix and a running zoom factor that a ScaleGestureDetector
 * updates on each scale step. onTouchEvent passes every touch to the detector. On the first step
 * the listener copies the fitted image matrix and switches to matrix scaling, and each later step
 * is clamped before it is applied around the fingers.
 */
package com.zenroro.lukin.lg2.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms its picture with a pinch, between its fitted size and four times that.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector detector;
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // Starts from the fitted picture the first time, then scales around the fingers.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the step so zoom stays between 1 and MAX_ZOOM. At zoom 3, a factor of 2
                // is cut to 4/3 and ends at 4; at zoom 1, a factor of 0.5 is raised to 1.
                float factor = Math.max(1f / zoom, Math.min(gesture.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, gesture.getFocusX(), gesture.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
