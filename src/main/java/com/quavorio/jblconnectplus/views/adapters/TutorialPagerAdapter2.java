package com.quavorio.jblconnectplus.views.adapters;

import android.content.Context;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.interfaces.navigation.NavigationCallback;
import com.quavorio.jblconnectplus.widget.adapter.TutorialPagerAdapter;

/** The first-run tutorial's pages; its last page's button opens the dashboard of the screen showing it. */
public class TutorialPagerAdapter2 extends TutorialPagerAdapter {
    public TutorialPagerAdapter2(Context screen, String tag) {
        super(screen, R.array.tutorial_sub_title_array);
        setOnDone(((NavigationCallback) screen)::navigateToDashboard);
    }
}
