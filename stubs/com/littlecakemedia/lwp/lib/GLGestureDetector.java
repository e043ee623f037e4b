// Stand-in for the GL live wallpaper library's gesture detector: Android's own, fed by the engine.
package com.littlecakemedia.lwp.lib;

import android.content.Context;
import android.view.GestureDetector;

public class GLGestureDetector extends GestureDetector {
    public GLGestureDetector(Context context, GLGestureListener listener) {
        super(context, listener);
    }
}
