/*
 * Displays the upgrade screen. onCreate hands this activity to DashboardActivityRef as host when
 * that singleton exists. It then calls showUpgradeFragment, which reports the screen to Analytics,
 * makes upgrade_info_container visible and replaces its content with an UpgradingFragment tagged
 * "UpgradingSpeakerFragment".
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.ui.customviews.HMPostfixThreeDotsAnimationTextView;
import com.quavorio.jblconnectplus.ui.fragments.UpgradingFragment;
import com.quavorio.jblconnectplus.util.Analytics;

public class ResumeUpgradeActivity extends AppCompatActivity {

    private HMPostfixThreeDotsAnimationTextView animatedText;

    private void openUpgradeInfo() {
        Intent openUpgradeInfo = new Intent(this, UpgradeInfoActivity.class);
        startActivity(openUpgradeInfo);
    }

    private void showUpgradeFragment() {
        Analytics.trackScreen("Upgrade Screen",this);
        UpgradingFragment upgradingFragment = null;
        // The container is made visible before the transaction, so the fragment lands in a shown
        // parent.
        findViewById(R.id.upgrade_info_container).setVisibility(View.VISIBLE);
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        upgradingFragment = new UpgradingFragment();
        // The tag lets other code find this fragment with findFragmentByTag.
        fragmentManager.replace(R.id.upgrade_info_container, upgradingFragment, "UpgradingSpeakerFragment");

        try {
            // commit throws IllegalStateException when called after the activity saved its state;
            // that case is only logged and the fragment is not added.
            fragmentManager.commit();
        } catch (IllegalStateException e) {
            AppLogger.log("UpgradingSpeakerFragment replaceFragmentNoAnimation IllegalStateException for ");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_upgrade);

        if (DashboardActivityRef.getInstance() != null) {
            // Runs before the fragment is created, so the singleton already points at this
            // activity when the upgrade screen starts.
            DashboardActivityRef.getInstance().setHostActivity(this);
        }
        showUpgradeFragment();
    }
}
