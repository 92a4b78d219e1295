/*
 * Opens the camera that faces the requested way and picks the supported preview size and
 * frame-rate range nearest the request. Preview frames go to a vision Detector on a thread of
 * their own. Frames pass through two preallocated buffers: the camera callback parks the newest
 * one in mPendingFrame and wakes the thread, which takes it, runs the detector and gives the
 * buffer back. Shared fields are guarded by this object's monitor. Build it with Builder, call
 * start once the surface exists, then stop or release.
 */
package com.dk.dk15minutesapp.barcodereader;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the device camera and hands each NV21 preview frame to the detector on a background thread.
 */
public class CameraSource {
    private static final String TAG = "CameraSource";

    private Context mContext;
    private Detector<?> mDetector;
    /**
     * Defaults used unless the Builder overrides them.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mRequestedWidth = 1024;
    private int mRequestedHeight = 768;
    private float mRequestedFps = 30.0f;
    /**
     * Null leaves the camera's own mode in place; a mode the camera does not list is also skipped.
     */
    private String mFocusMode;
    private String mFlashMode;

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    /**
     * Rotation in quarter turns, 0 to 3, passed with each Frame so the detector sees the image
     * upright.
     */
    private int mRotation;
    /**
     * The frame loop runs only while this field points at its own thread; stop clears it to end
     * the loop.
     */
    private Thread mThread;
    /**
     * Newest frame not yet taken by the frame thread, or null; while set, it holds one of the
     * camera's two buffers.
     */
    private byte[] mPendingFrame;
    private int mFrameId;

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    /**
     * The Builder writes straight into one CameraSource, and build returns that same object.
     */
    public static class Builder {
        private final CameraSource mSource = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            mSource.mContext = context;
            mSource.mDetector = detector;
        }

        public Builder setFacing(int facing) {
            mSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mSource.mRequestedWidth = width;
            mSource.mRequestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mSource.mRequestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            mSource.mFocusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            mSource.mFlashMode = mode;
            return this;
        }

        public CameraSource build() {
            return mSource;
        }
    }

    /**
     * A second start while the camera is open returns at once. Throws IOException when no camera
     * faces the requested way.
     */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (mCamera != null)
            return this;
        mCamera = createCamera();
        mCamera.setPreviewDisplay(holder);
        mCamera.startPreview();
        // A new frame thread is started on each start; the previous one ended when stop cleared
        // mThread.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                processFrames();
            }
        }, "CameraSourceFrames");
        mThread.start();
        return this;
    }

    public synchronized void stop() {
        // Clearing mThread and calling notifyAll wakes the frame loop, which sees it is no longer
        // current and returns. The pending frame is dropped so it is never detected.
        mThread = null;
        mPendingFrame = null;
        notifyAll();
        if (mCamera != null) {
            mCamera.stopPreview();
            // The frame callback is detached before release, so no frame is delivered for a
            // released camera.
            mCamera.setPreviewCallbackWithBuffer(null);
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                Log.e(TAG, "Failed to clear camera preview", e);
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Stops the camera, then releases the detector that the Builder was given.
     */
    public void release() {
        stop();
        mDetector.release();
    }

    public Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    public synchronized void takePicture(Camera.ShutterCallback shutter, final PictureCallback jpeg) {
        if (mCamera == null)
            return;
        // Only the JPEG callback is passed; the raw callback is null.
        mCamera.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (jpeg != null)
                    jpeg.onPictureTaken(data);
                // Preview is restarted after the shot, but under the lock and only if stop has not
                // closed the camera meanwhile.
                synchronized (CameraSource.this) {
                    if (mCamera != null)
                        mCamera.startPreview();
                }
            }
        });
    }

    public synchronized void doZoom(float scale) {
        if (mCamera == null)
            return;
        Camera.Parameters parameters = mCamera.getParameters();
        if (!parameters.isZoomSupported())
            return;
        // Scales the zoom step by the pinch factor, counting from 1 so step 0 can still grow. For
        // example, step 9 with scale 1.5 gives round(10 × 1.5) − 1 = 14, then clamped to
        // 0..getMaxZoom().
        int zoom = Math.round((parameters.getZoom() + 1) * scale) - 1;
        parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), zoom)));
        mCamera.setParameters(parameters);
    }

    private Camera createCamera() throws IOException {
        // Takes the first camera whose facing matches; id stays −1 when none does.
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                id = i;
                break;
            }
        }
        if (id == -1)
            throw new IOException("Could not find requested camera.");
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();

        // Starts from the first supported size and takes each size whose summed width and height
        // distance from the request is strictly smaller; ties keep the earlier one. For a 1024×768
        // request, 960×720 (64 + 48 = 112) beats 1280×720 (256 + 48 = 304).
        mPreviewSize = parameters.getSupportedPreviewSizes().get(0);
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight)
                    < Math.abs(mPreviewSize.width - mRequestedWidth) + Math.abs(mPreviewSize.height - mRequestedHeight))
                mPreviewSize = size;
        }
        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        // Preview fps ranges are in thousandths, so 30.0 becomes 30000. Then [30000, 30000]
        // (distance 0) beats [15000, 30000] (15000).
        int fps = (int) (mRequestedFps * 1000.0f);
        int[] range = null;
        for (int[] r : parameters.getSupportedPreviewFpsRange()) {
            if (range == null || Math.abs(fps - r[0]) + Math.abs(fps - r[1]) < Math.abs(fps - range[0]) + Math.abs(fps - range[1]))
                range = r;
        }
        if (range != null)
            parameters.setPreviewFpsRange(range[0], range[1]);
        // NV21 is the format the buffers are sized for and that each Frame declares.
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (mFocusMode != null && supports(parameters.getSupportedFocusModes(), mFocusMode))
            parameters.setFocusMode(mFocusMode);
        if (mFlashMode != null && supports(parameters.getSupportedFlashModes(), mFlashMode))
            parameters.setFlashMode(mFlashMode);

        // Converts the display rotation to degrees; ROTATION_0, and any other value, leaves 0.
        int degrees = 0;
        switch (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        int angle, displayAngle;
        // Example: a back camera mounted at 90 with the display at 0 gives angle 90, mRotation 1,
        // display angle 90. A front camera at 270 with the display at 90 gives angle (270 + 90) %
        // 360 = 0 and display angle 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        mRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
        camera.setParameters(parameters);

        // NV21 uses 12 bits per pixel, so a 960×720 preview needs 960 × 720 × 12 / 8 + 1 = 1036801
        // bytes.
        int bufferSize = mPreviewSize.width * mPreviewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // If the last frame has not been taken yet, its buffer goes back to the camera and
                // the new frame replaces it. Only the newest frame ever waits, and older ones are
                // dropped rather than queued.
                synchronized (CameraSource.this) {
                    if (mPendingFrame != null && mCamera != null)
                        mCamera.addCallbackBuffer(mPendingFrame);
                    mPendingFrame = data;
                    CameraSource.this.notifyAll();
                }
            }
        });
        // Two buffers let the camera fill one while the detector works on the other.
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.addCallbackBuffer(new byte[bufferSize]);
        return camera;
    }

    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    private void processFrames() {
        while (true) {
            byte[] data;
            int width, height;
            synchronized (this) {
                // Waits until a frame is pending or stop has taken this thread's place; an
                // interrupt also ends the thread.
                while (mThread == Thread.currentThread() && mPendingFrame == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Covers stop being called while waiting: the loop returns without touching the
                // frame.
                if (mThread != Thread.currentThread())
                    return;
                data = mPendingFrame;
                mPendingFrame = null;
                // The preview size is read under the same lock as the frame, so both come from one
                // configuration.
                width = mPreviewSize.width;
                height = mPreviewSize.height;
            }
            // Exceptions from the detector are logged so the loop goes on with the next frame.
            try {
                mDetector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                        .setId(mFrameId++)
                        .setTimestampMillis(System.currentTimeMillis())
                        .setRotation(mRotation)
                        .build());
            } catch (Exception e) {
                Log.e(TAG, "Exception thrown from receiver.", e);
            } finally {
                synchronized (this) {
                    // The buffer goes back to the camera only while the camera is open; after stop
                    // it is simply dropped.
                    if (mCamera != null)
                        mCamera.addCallbackBuffer(data);
                }
            }
        }
    }
}
