/*
 * Stand-in for Play services Vision's Detector (the library is not served here): keeps the processor that the
 * app sets and hands it what the camera stand-in sees.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Concrete here and detecting nothing itself, unlike Play services, where Detector is abstract and
 * works on camera frames.
 */
public class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    void receive(SparseArray<T> items) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
