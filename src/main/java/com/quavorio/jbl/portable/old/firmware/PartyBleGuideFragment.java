/*
 * Guide screen driven by page events from PartyBleGuideViewModel. onCreateView inflates the
 * layout, caches the picture and three text views, then asks the view model for the current mode.
 * onChanged receives the resulting page events and either rewrites the picture, header,
 * description and status text or leaves the screen. The view model decides which event to post;
 * this fragment only reads mainDevice's connection state, role and linkability to choose what to
 * show.
 */
package com.quavorio.jbl.portable.old.firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseFragment;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.sdk.utils.DeviceRole;

public class PartyBleGuideFragment extends BaseFragment<PartyBleGuideViewModel> {

    public static final String TAG =  "PartyBleGuideFragment";

    private ImageView imageBigPic;

    private TextView textHeader;
    private TextView textDesc;
    private TextView textState;

    @Override
    protected PartyBleGuideViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(PartyBleGuideViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, null);
        View rootView = inflater.inflate(R.layout.fragment_party_ble_guide, container, false);

        imageBigPic = rootView.findViewById(R.id.iv_big_pic);
        textHeader = rootView.findViewById(R.id.tv_header);
        textDesc = rootView.findViewById(R.id.tv_desc);
        textState = rootView.findViewById(R.id.tv_status);

        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress(1);
            }
        });

        // Kept after the view lookups so that onChanged never finds the view fields null.
        viewModel.retrieveCurrentMode(); //check is new firmware
        return rootView;
    }

    @Override
    public void onChanged(Object event) {
        // Only this branch makes the header visible; the role branch below changes its text but
        // not its visibility.
        if (PartyBleGuideViewModel.PAGE_IS_NEW_FIRMWARE.equals(event)){
            if (!mainDevice.isLinkableOnMobile()){ //if mobile not linkable, nothing to refresh here
                return ;
            }
            //if mobile linkable, show ble partyboost guide
            imageBigPic.setImageResource(R.drawable.guide_with_ble_of);
            textHeader.setText(R.string.exploring_more_features_header);
            textHeader.setVisibility(View.VISIBLE);
            textDesc.setText(R.string.refresh_new_partyboost_desc);
            textState.setText(R.string.waiting);
        } else if (PartyBleGuideViewModel.PAGE_FINISH_SELF.equals(event)){
            // getActivity returns null once the fragment is detached, in which case finishing is
            // skipped.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else if (PartyBleGuideViewModel.PAGE_ROLE_STATUS.equals(event)){
            if (mainDevice.isConnected()) {
                if (mainDevice.getRole() == DeviceRole.NORMAL){
                    imageBigPic.setImageResource(R.drawable.guide_with_ble_of);
                    textHeader.setText(R.string.refresh_partyboost);
                    textDesc.setText(R.string.refresh_partyboost_desc_2);
                    textState.setText(R.string.waiting);
                } else {
                    onBackPress(1);
                }
            } else {
                imageBigPic.setImageResource(R.drawable.guide_without_ble_of);
                textHeader.setText(R.string.refresh_partyboost);
                textDesc.setText(R.string.refresh_partyboost_desc_1);
                textState.setText(R.string.waiting);
            }
        }

    }
}
