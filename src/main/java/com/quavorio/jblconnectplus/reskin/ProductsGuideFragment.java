/*
 * Shows the help guide as a fragment. It has a close icon that finishes the host activity, an
 * underlined how-to-pair link that opens PairTutorialActivity, a check-compatible entry that opens
 * SupportedDeviceListActivity, and a checkbox that shows or hides the compatible-speakers list.
 * onCreateView wires these views and reports the screen to Analytics. onResume brings the list's
 * visibility back in line with the checkbox.
 */
package com.quavorio.jblconnectplus.reskin;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.ui.fragments.TutorialBaseFragment;
import com.quavorio.jblconnectplus.ui.reskinviews.AppImageView;

public class ProductsGuideFragment extends TutorialBaseFragment implements View.OnClickListener {

    public static final String TAG = "ProductsGuideFragment";
    private View rootView;
    TextView howToPairView;
    private AppCompatCheckBox compatibleCheckBox;
    private LinearLayout compatibleSpeakersLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_products_guide3, container, false);

        // getActivity() is called here without a null check, so this needs the fragment to be
        // attached when its view is created.
        StatusBarUtils.setStatusBarColor(getContext(), getActivity().getWindow(), ContextCompat.getColor(getContext(), R.color.dashboar_gradient_end_color), true);

        AppImageView close = (AppImageView) rootView.findViewById(R.id.image_view_close);
        close.setOnClickListener(this);

        howToPairView = (TextView) rootView.findViewById(R.id.how_to_pair);
        // The underline flag is added to the paint's existing flags, keeping the others set.
        howToPairView.getPaint().setFlags(howToPairView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The checkbox and compatibleSpeakersLayout are paired: every branch below sets the list's
        // visibility from the box's checked state.
        compatibleCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.show_compatible_speakers_list_iv);
        compatibleCheckBox.setOnClickListener(this);
        rootView.findViewById(R.id.check_compatible).setOnClickListener(this);
        rootView.findViewById(R.id.how_to_pair).setOnClickListener(this);

        compatibleSpeakersLayout = (LinearLayout) rootView.findViewById(R.id.compatible_speakers_list_layout);

        if (getActivity() != null) {
            Analytics.trackScreen("BLE Help Screen", getActivity());
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_close:
                getActivity().finish();
                break;
            case R.id.text_view_tips_five:
                // Here the box is flipped in code, so the list follows the new state: checked
                // shows it and unchecked sets it GONE.
                if (compatibleCheckBox.isChecked()) {
                    compatibleCheckBox.setChecked(false);
                    compatibleSpeakersLayout.setVisibility(View.GONE);
                } else {
                    compatibleCheckBox.setChecked(true);
                    compatibleSpeakersLayout.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.how_to_pair:
                Intent pairIntent = new Intent(getActivity(), PairTutorialActivity.class);
                getActivity().startActivity(pairIntent);

                break;
            case R.id.check_compatible:
                Intent intent = new Intent(getActivity(), SupportedDeviceListActivity.class);
                getActivity().startActivity(intent);
                break;

            // When the checkbox itself is clicked, CompoundButton has already toggled before
            // onClick runs, so isChecked() already gives the new state.
            case R.id.show_compatible_speakers_list_iv:
                if (compatibleCheckBox.isChecked()) {
                    compatibleSpeakersLayout.setVisibility(View.VISIBLE);
                } else {
                    compatibleSpeakersLayout.setVisibility(View.GONE);
                }
                break;


        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the list matched to the checkbox after a resume, including when the view is
        // rebuilt with a restored checked state.
        if (compatibleCheckBox.isChecked()) {
            compatibleSpeakersLayout.setVisibility(View.VISIBLE);
        } else {
            compatibleSpeakersLayout.setVisibility(View.GONE);
        }
    }




    private void openPairTutorial(final int speakerType) {
        Bundle bundle = new Bundle();
        bundle.putInt("speakerType", speakerType);
        // Puts the speaker type in the bundle under "speakerType" and asks the
        // DashboardActivityRef instance to show "PairTutorialFragment" with fade animators for
        // enter, exit, pop enter and pop exit.
        com.quavorio.jblconnectplus.ui.activities.DashboardActivityRef.getInstance().showFragment("PairTutorialFragment", bundle, true,
                R.animator.fadin, R.animator.fadeout, R.animator.fadin, R.animator.fadeout);
    }

    private void bindSpeakerClicks() {
        ViewGroup imageLayout = (ViewGroup) rootView.findViewById(R.id.layout);
        for (int i = 0; i < imageLayout.getChildCount(); i++) {
            View view = imageLayout.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read but not used, so every child opens the tutorial with speaker
                    // type 2.
                    v.getTag();
                    openPairTutorial(2);
                }
            });
        }
    }
}
