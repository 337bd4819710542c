/*
 * Builds TutorialActivity on its own and checks that its pager holds six pages and that the last
 * page selects the sixth indicator. It then presses Start and checks that the activity finishes
 * and that FIRST_TIME_RUN_OLD_DEV is stored as false. LegacyDashboardTest.startDashboard writes
 * the same flag to skip the tutorial.
 */
package com.quavorio.ble.jbllink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The six-page tutorial that the dashboard's first start opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyTutorialTest {

  @Test
  public void sixPagesAndStartEndsTheFirstRun() {
    Application app = RuntimeEnvironment.getApplication();
    TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, new Intent(app, TutorialActivity.class)).setup().get();
    ViewPager pager = activity.findViewById(R.id.viewPager);
    assertEquals(6, pager.getAdapter().getCount());
    // Index 5 is the sixth page. Idling lets the page change reach the indicators before
    // ivIndicator5 is checked.
    pager.setCurrentItem(5);
    ShadowLooper.idleMainLooper();
    assertTrue(activity.findViewById(R.id.ivIndicator5).isSelected());

    activity.findViewById(R.id.flStart).performClick();
    assertTrue(activity.isFinishing());
    // The default of true means the assertion passes only if Start actually stored false.
    assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("FIRST_TIME_RUN_OLD_DEV", true));
  }
}
