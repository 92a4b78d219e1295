/*
 * Keeps a set of graphics, guarded by mLock, and draws them over the camera preview in the order
 * they were first added. Each Graphic maps preview coordinates to view coordinates using the size
 * given to setCameraInfo. add, remove, clear and setCameraInfo may come from detector threads, so
 * each takes the lock and then asks for a redraw with postInvalidate.
 */
package com.dk.dk15minutesapp.barcodereader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Draws the graphics placed on it over the camera preview, scaled from preview to view coordinates.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Object mLock = new Object();
    /**
     * A set: adding a graphic already present leaves one copy in its old place.
     */
    private final Set<T> mGraphics = new LinkedHashSet<>();
    private int mPreviewWidth;
    private int mPreviewHeight;

    public abstract static class Graphic {
        private GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            // Example: with a preview width of 720 and a view width of 1080, x = 100 maps to 150.
            // A preview width of 0, before setCameraInfo, leaves x unchanged.
            return mOverlay.mPreviewWidth == 0 ? x : x * mOverlay.getWidth() / mOverlay.mPreviewWidth;
        }

        public float translateY(float y) {
            return mOverlay.mPreviewHeight == 0 ? y : y * mOverlay.getHeight() / mOverlay.mPreviewHeight;
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    public T getFirstGraphic() {
        synchronized (mLock) {
            // Returns the oldest graphic still on the overlay, or null when there is none.
            return mGraphics.isEmpty() ? null : mGraphics.iterator().next();
        }
    }

    public void setCameraInfo(int previewWidth, int previewHeight) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lock is held for the whole loop so no other thread can change the set mid-draw.
        synchronized (mLock) {
            for (T graphic : mGraphics)
                graphic.draw(canvas);
        }
    }
}
