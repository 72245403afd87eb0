/*
 * Static helpers that each wrap one newer Android platform call, such as reading from a
 * MediaParser input, building a class loader or setting a window's cutout mode, so callers reach
 * these APIs through a single method.
 */
package com.google.android.gms.common.util;

import android.media.MediaParser;
import android.view.WindowManager;

import dalvik.system.DelegateLastClassLoader;

public final /* synthetic */ class zzc$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns read's count unchanged and lets its IOException propagate.
     */
    public static /* synthetic */ int m(MediaParser.InputReader inputReader, byte[] array, int n, int n2) throws java.io.IOException {
        return inputReader.read(array, n, n2);
    }

    public static /* synthetic */ long m(MediaParser.InputReader inputReader) {
        return inputReader.getLength();
    }

    /**
     * A non-reader throws ClassCastException, while null passes through.
     */
    public static /* synthetic */ MediaParser.InputReader m(Object paramObject) {
        return (MediaParser.InputReader) paramObject;
    }

    /**
     * This loader searches the given path before delegating to the parent.
     */
    public static /* synthetic */ DelegateLastClassLoader m(String n, ClassLoader parent) {
        return new DelegateLastClassLoader(n, parent);
    }

    public static /* synthetic */ void m() {
    }

    /**
     * Mutates the caller's params object in place.
     */
    public static /* synthetic */ void m(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public static /* synthetic */ void m$1() {
    }
}
