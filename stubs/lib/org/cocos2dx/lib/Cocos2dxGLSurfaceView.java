// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxGLSurfaceView. It starts no GL
// thread (the engine's renderer is native and absent); queued events run on one worker thread
// in order, as on the engine's GL thread, and a call into the missing native library ends only
// that event, not the screen.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();
    private Cocos2dxRenderer renderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void queueEvent(final Runnable r) {
        glThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (UnsatisfiedLinkError e) {
                    Log.w("Cocos2dxGLSurfaceView", "no native engine: " + e.getMessage());
                }
            }
        });
    }
}
