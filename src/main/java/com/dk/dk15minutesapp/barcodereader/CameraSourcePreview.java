/*
 * Lays a SurfaceView over its whole area and starts the CameraSource once a start has been
 * requested and the surface exists, whichever happens second. After starting, it gives the
 * GraphicOverlay the preview size in the screen's orientation and clears old graphics. stop and
 * release pass through to the source.
 */
package com.dk.dk15minutesapp.barcodereader;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Holds the camera's SurfaceView and starts the CameraSource once the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView mSurfaceView;
    /**
     * The two conditions startIfReady waits for; start sets the first, and the surface callbacks
     * set and clear the second.
     */
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceAvailable = true;
                try {
                    // The surface may appear after start was called; failures are only logged
                    // because this callback cannot throw.
                    startIfReady();
                } catch (IOException | SecurityException e) {
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceAvailable = false;
            }
        });
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mOverlay = overlay;
        mCameraSource = cameraSource;
        // Passing null cancels a pending start.
        mStartRequested = cameraSource != null;
        startIfReady();
    }

    public void stop() {
        if (mCameraSource != null)
            mCameraSource.stop();
    }

    /**
     * Dropping the source means later stop calls do nothing until start gives a new one.
     */
    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (!mStartRequested || !mSurfaceAvailable)
            return;
        mCameraSource.start(mSurfaceView.getHolder());
        if (mOverlay != null) {
            Camera.Size size = mCameraSource.getPreviewSize();
            int min = Math.min(size.width, size.height);
            int max = Math.max(size.width, size.height);
            // A 960×720 preview is given as 720×960 in portrait and as 960×720 in landscape, so
            // the overlay scales against the preview as it is shown.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                mOverlay.setCameraInfo(min, max);
            else
                mOverlay.setCameraInfo(max, min);
            mOverlay.clear();
        }
        // Cleared only after a successful start; if start throws, the request stays so the next
        // surfaceCreated tries again.
        mStartRequested = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child gets the full size of this view, so the surface fills it.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, right - left, bottom - top);
    }
}
