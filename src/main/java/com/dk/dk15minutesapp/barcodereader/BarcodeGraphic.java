/*
 * Holds the latest Barcode of one tracked item and draws its bounding box as a green, 4-pixel
 * outline. The box is scaled to the overlay with translateX and translateY. The detector side
 * calls updateItem, which swaps the barcode and asks the overlay to redraw.
 */
package com.dk.dk15minutesapp.barcodereader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * The overlay graphic of one detected barcode: keeps the barcode and draws its bounding box.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint mRectPaint = new Paint();
    /**
     * Volatile because updateItem writes it from the detector's thread while draw reads it on the
     * UI thread.
     */
    private volatile Barcode mBarcode;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);
    }

    public Barcode getBarcode() {
        return mBarcode;
    }

    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read into a local once, so the null checks and the drawing all use the same barcode even
        // if updateItem runs in between.
        Barcode barcode = mBarcode;
        if (barcode == null || barcode.cornerPoints == null)
            return;
        Rect box = barcode.getBoundingBox();
        canvas.drawRect(translateX(box.left), translateY(box.top), translateX(box.right), translateY(box.bottom), mRectPaint);
    }
}
