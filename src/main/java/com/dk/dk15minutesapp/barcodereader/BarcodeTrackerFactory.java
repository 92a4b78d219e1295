/*
 * Makes one BarcodeGraphic and one Tracker for each barcode the MultiProcessor starts to follow.
 * The tracker keeps the graphic's barcode current. It keeps the graphic on the overlay while the
 * barcode is seen and takes it off when the barcode goes missing or tracking ends.
 */
package com.dk.dk15minutesapp.barcodereader;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes a tracker per detected barcode that keeps a BarcodeGraphic on the overlay while the barcode is seen.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay) {
        mGraphicOverlay = graphicOverlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        final BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        return new Tracker<Barcode>() {
            @Override
            public void onNewItem(int id, Barcode item) {
                graphic.updateItem(item);
                // Added on each new item and each update; the overlay keeps graphics in a set, so
                // repeats leave one copy. Adding again in onUpdate also restores a graphic that
                // onMissing removed.
                mGraphicOverlay.add(graphic);
            }

            @Override
            public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
                graphic.updateItem(item);
                mGraphicOverlay.add(graphic);
            }

            @Override
            public void onMissing(Detector.Detections<Barcode> detections) {
                // Taken off while the barcode is out of sight; the next onUpdate for the same
                // tracker puts it back.
                mGraphicOverlay.remove(graphic);
            }

            @Override
            public void onDone() {
                mGraphicOverlay.remove(graphic);
            }
        };
    }
}
