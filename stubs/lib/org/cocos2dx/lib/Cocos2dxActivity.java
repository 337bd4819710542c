// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (no registry serves the
// engine). A FragmentActivity whose onCreate calls the init() hook, as the engine's does; the
// engine's native renderer is absent, so nothing is drawn.
package org.cocos2dx.lib;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.sActivity = this;
        init();
    }

    public void init() {
    }
}
