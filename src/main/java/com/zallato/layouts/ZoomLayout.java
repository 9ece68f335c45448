/*
 * Lets the user zoom and pan this layout's first child by touch. A touch listener tracks a small
 * mode machine (none, drag, zoom): a double tap toggles between scale 1 and a doubled scale, a
 * pinch feeds a ScaleGestureDetector whose onScale callback adjusts the scale, and a single-finger
 * drag pans while zoomed in. After each handled event the translation is clamped so the scaled
 * child still covers the layout, then scale and translation are applied to the child.
 * onInterceptTouchEvent reads the shared dragging flag to take move events away from children
 * during a pan, and nothing responds until setEnabled(true) is called.
 */
package com.zallato.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

public class ZoomLayout extends LinearLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "ZoomLayout";

    private enum TouchMode {
        NONE, DRAG, ZOOM
    }

    private TouchMode touchMode = TouchMode.NONE;

    /**
     * Kept between 1 and 4: onScale clamps to that range and a double tap caps at 4 or resets to
     * 1.
     */
    private float scale = 1; // current zoom factor of the child
    /**
     * Zero means no pinch factor has been recorded yet, or the last one was discarded.
     */
    private float lastScaleFactor = 0;
    /**
     * Finger position minus the committed translation at touch down, so a move gives translation =
     * current position - start.
     */
    private float dragStartX = 0;
    private float dragStartY = 0;

    private float translateX = 0;
    private float translateY = 0;
    /**
     * Translation committed on finger up; the next drag starts from it.
     */
    private float lastTranslateX = 0;
    private float lastTranslateY = 0;

    /**
     * Touch handling starts off; setEnabled flips only this flag.
     */
    private boolean enabled = false;
    private boolean dragging = false;
    private boolean interceptTouchEvents = false;

    /**
     * Together with lastTapTime and zoomedIn this detects a double tap and remembers which way the
     * last one toggled.
     */
    private boolean awaitingDoubleTap = false;
    private long lastTapTime = System.currentTimeMillis();
    private boolean zoomedIn = false;

    public ZoomLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initTouchHandling(context);
    }

    /**
     * Needs at least one child; only the first is scaled and moved.
     */
    private void applyTransform() {
        getZoomedChild().setScaleX(scale);
        getZoomedChild().setScaleY(scale);

        getZoomedChild().setTranslationX(translateX);
        getZoomedChild().setTranslationY(translateY);
    }

    private View getZoomedChild() {
        return getChildAt(0);
    }

    private void initTouchHandling(Context context) {
        final ScaleGestureDetector detector = new ScaleGestureDetector(context, this);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While disabled, every event is consumed and nothing changes.
                if (!enabled) return true;

                // ACTION_MASK strips the pointer index bits so multi-touch actions match these
                // cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        // A second down within 300 ms of the previous one counts as a double tap.
                        // It resets to scale 1 if zoomed, or doubles the current scale, up to 4,
                        // otherwise.
                        if (awaitingDoubleTap && System.currentTimeMillis() - lastTapTime <= 300) {
                            if (zoomedIn) {
                                scale = 1;
                                zoomedIn = false;

                            } else {
                                scale = Math.min(scale * 2, 4.0f);
                                zoomedIn = true;
                            }

                            touchMode = TouchMode.ZOOM;
                            awaitingDoubleTap = false;

                        } else {

                            if (scale > 1)
                            {
                                touchMode = TouchMode.DRAG;
                                // Example: committed translation 50 and a touch at x 200 give
                                // start 150; moving to x 230 then gives translateX 80.
                                dragStartX = event.getX() - lastTranslateX;
                                dragStartY = event.getY() - lastTranslateY;
                            }

                            awaitingDoubleTap = true;
                            lastTapTime = System.currentTimeMillis();
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:

                        touchMode = TouchMode.ZOOM;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:

                        // When one finger of a pinch lifts, the remaining finger carries on as a
                        // drag.
                        touchMode = TouchMode.DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (touchMode == TouchMode.DRAG) {
                            translateX = event.getX() - dragStartX;
                            translateY = event.getY() - dragStartY;
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        Log.i(TAG, "UP");

                        touchMode = TouchMode.NONE;
                        lastTranslateX = translateX;
                        lastTranslateY = translateY;
                        break;
                }

                // Every event goes to the detector as well, so onScale runs during a pinch
                // whatever mode was set above.
                detector.onTouchEvent(event);

                if ((touchMode == TouchMode.DRAG && scale >= 1) || touchMode == TouchMode.ZOOM) {
                    // Stops the parent from intercepting, for example to scroll, while zooming or
                    // dragging.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Largest shift that keeps the scaled child covering the layout: width 1000 at
                    // scale 2 gives (1000 - 500) / 2 * 2 = 500, so translateX stays within -500 to
                    // 500; at scale 1 the limit is 0 and the child is re-centred.
                    float maxX = (getZoomedChild().getWidth() - (getZoomedChild().getWidth() / scale)) / 2 * scale;
                    float maxY = (getZoomedChild().getHeight() - (getZoomedChild().getHeight() / scale)) / 2 * scale;
                    translateX = Math.min(Math.max(translateX, -maxX), maxX);
                    translateY = Math.min(Math.max(translateY, -maxY), maxY);

                    Log.i(TAG, "Width: " + getZoomedChild().getWidth() + ", scale " + scale + ", dx "
                            + translateX + ", max " + maxX);

                    // Read by onInterceptTouchEvent to claim move events from children.
                    dragging = true;
                    applyTransform();
                } else {
                    dragging = false;
                }

                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // single touch here

                if (interceptTouchEvents)
                    return true;

                break;

            case MotionEvent.ACTION_MOVE:

                // During a pan, move events are taken from child views so this layout's listener
                // keeps receiving them.
                if (dragging) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                dragging = false;
                break;
        }

        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        Log.i(TAG, "onScale" + scaleFactor);

        // A factor is applied only when none is recorded or its sign matches the last one;
        // otherwise the record is cleared and this event is skipped. Example: scale 2 times 1.5
        // gives 3, times 3 caps at 4, and times 0.4 gives 0.8, raised to 1.
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale = Math.max(1, Math.min(scale * scaleFactor, 4.0f));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        Log.i(TAG, "onScaleBegin");

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

        Log.i(TAG, "onScaleEnd");
    }

    @Override
    public boolean performClick() {
        super.performClick();

        return true;
    }


    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * When true, every down event is intercepted, so children never receive taps.
     */
    public void setInterceptTouchEvents(boolean interceptTouchEvents) {
        this.interceptTouchEvents = interceptTouchEvents;
    }
}
