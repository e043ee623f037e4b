// Stand-in for the GL live wallpaper library, which no registry serves: the engine's life cycle
// and a frame loop on the main Looper, with no OpenGL.
package com.littlecakemedia.lwp.lib;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

public abstract class GLLiveWallpaper extends WallpaperService {

    private static final long FRAME_MILLIS = 40;

    public static class GLRenderer {
        private final ByteBuffer handle = ByteBuffer.allocateDirect(4);
        private boolean manualScrolling;
        public float scrollOffset;

        public void setManualScrolling(boolean manualScrolling) {
            this.manualScrolling = manualScrolling;
        }

        public ByteBuffer getHandle() {
            return handle;
        }

        void scroll(float distance) {
            if (manualScrolling) {
                scrollOffset += distance;
            }
        }
    }

    public abstract class GLEngine extends WallpaperService.Engine implements Runnable {
        public final GLRenderer renderer = new GLRenderer();
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            loadPreferences();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                onResume();
            } else {
                onPause();
            }
        }

        public void onResume() {
            handler.removeCallbacks(this);
            handler.post(this);
        }

        public void onPause() {
            handler.removeCallbacks(this);
        }

        @Override
        public void onDestroy() {
            onPause();
            super.onDestroy();
        }

        @Override
        public void run() {
            loop();
            handler.postDelayed(this, FRAME_MILLIS);
        }

        protected abstract void loop();

        protected abstract void loadPreferences();
    }
}
