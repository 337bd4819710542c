/*
 * Builds a two-page PartyBoost tutorial for a ViewPager in which every page can close the hosting
 * activity. Each page is inflated from one layout and set up by position: page 0 shows party-mode
 * text, the skip button and a page indicator, while page 1 shows stereo-mode text and a tappable
 * shadow overlay. Both the skip button and the overlay finish the activity held in a weak
 * reference and report it to ActivityLifecycleMgr. As in the other pagers, the inflated view is
 * itself the page key.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import com.quavorio.sdk.device.HmDevice;

import java.lang.ref.WeakReference;

public class PartyBoostTutorialPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * The activity is only weakly held so that a page or listener outliving the screen does not
     * keep it in memory; the click handlers therefore check for null before using it.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * Stored from the constructor; no method shown here reads it.
     */
    private HmDevice mainDevice;

    public PartyBoostTutorialPagerAdapter(Activity activity, HmDevice mainDevice) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.mainDevice = mainDevice;
        // Inflation and resource lookups use the application context, so they do not depend on the
        // activity still being alive.
        this.context = activity.getApplicationContext();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.pager_item_partyboost, container, false);

        TextView skip = view.findViewById(R.id.skip);

        TextView headerText = view.findViewById(R.id.header_text);
        TextView headerInfoText = view.findViewById(R.id.header_info_text);

        View shadowView = view.findViewById(R.id.shadowLayout);
        ImageView helpSpeakerImage = view.findViewById(R.id.help_speaker_image);
        View layoutIndicator = view.findViewById(R.id.layoutIndicator);
        ImageView iv_indicator0 = view.findViewById(R.id.iv_indicator0);
        ImageView iv_indicator1 = view.findViewById(R.id.iv_indicator1);
        ImageView iv_indicator2 = view.findViewById(R.id.iv_indicator2);

        // Skip finishes the activity and then calls onActivityDestroyed itself, so the lifecycle
        // manager drops it right away instead of waiting for the system callback.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = activityWeakReference.get();
                if (activity != null) {
                    activity.finish();
                    ActivityLifecycleMgr.getInstance().onActivityDestroyed(activity);
                }
            }
        });

        // The overlay runs the same close logic as skip and is made visible only on the last page.
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = activityWeakReference.get();
                if (activity != null) {
                    activity.finish();
                    ActivityLifecycleMgr.getInstance().onActivityDestroyed(activity);
                }
            }
        });

        switch (position) {
            case 0:
                headerText.setText(R.string.dashboard_modes_tutorial_capital_party_text);
                // The sub-title is the first entry of the shared tutorial array with every "JBL
                // Connect+" changed to "PartyBoost"; the plus is escaped because replaceAll treats
                // its first argument as a regular expression.
                headerInfoText.setText(context.getResources().getStringArray(R.array.tutorial_sub_title_array)[0].replaceAll("JBL Connect\\+", "PartyBoost"));
                helpSpeakerImage.setImageResource(R.drawable.tutorial_party_vm);
                skip.setVisibility(View.VISIBLE);
                layoutIndicator.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.INVISIBLE);
                // On page 0, indicator0 is orange for the current page and indicator1 is grey for
                // the next one.
                iv_indicator0.setImageResource(R.drawable.indicator_orange);
                iv_indicator1.setImageResource(R.drawable.indicator_grey);
                // There are only two pages, so the third indicator is removed from the layout
                // rather than just hidden.
                iv_indicator2.setVisibility(View.GONE);
                break;

            case 1:
                headerText.setText(R.string.dashboard_modes_tutorial_capital_stereo_text);
                // This replaceAll changes every "JBL" in the second array entry, including one
                // that is part of a longer phrase.
                headerInfoText.setText(context.getResources().getStringArray(R.array.tutorial_sub_title_array)[1].replaceAll("JBL", "PartyBoost"));
                helpSpeakerImage.setImageResource(R.drawable.tutorial_stereo_vm);
                // The last page hides skip and the indicator row and shows the shadow overlay,
                // which becomes the way out of the tutorial.
                skip.setVisibility(View.INVISIBLE);
                layoutIndicator.setVisibility(View.INVISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                break;
        }
        container.addView(view);
        return view;

    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The cast requires the root of pager_item_partyboost to be a ViewGroup.
        collection.removeView((ViewGroup) view);
    }

    @Override
    public int getCount() {
        // Must match the two cases in instantiateItem.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
