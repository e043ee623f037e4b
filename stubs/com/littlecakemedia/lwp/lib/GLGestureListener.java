// Stand-in for the GL live wallpaper library's gesture listener: a drag pans the engine's renderer.
package com.littlecakemedia.lwp.lib;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GLGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final GLLiveWallpaper.GLEngine engine;

    public GLGestureListener(GLLiveWallpaper.GLEngine engine) {
        this.engine = engine;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        engine.renderer.scroll(distanceX);
        return true;
    }
}
