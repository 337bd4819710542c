/*
 * Dashboard of cards for party linking, software update, feedback and user guide. onCreate finds
 * the four cards and fills three of them through the update methods with fixed inputs: nearby
 * speakers found, no update pending, and feedback on. The user guide card is looked up but not
 * filled here. While deviceModel is null, the firmware-version line is skipped.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.core.state.NearbyState;
import com.quavorio.jblconnectplus.ui.customviews.HMCardView;

public class CardDashboardActivity extends CardBTBaseActivity {
    private HMCardView otaCard;
    private HMCardView partyboostCard;
    private HMCardView feedbackCard;
    private HMCardView userguideCard;
    private JBLDeviceModel deviceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_dashboard);
        otaCard = findViewById(R.id.ota_card);
        partyboostCard = findViewById(R.id.partyboost_card);
        feedbackCard = findViewById(R.id.feedback_card);
        userguideCard = findViewById(R.id.userguide_card);

        updatePartyboostCard(NearbyState.HAS_NEARBY);
        updateOtaCard(false);
        updateFeedbackCard(true);
    }

    /**
     * A null state changes nothing, and NO_NEARBY hides the card. Any other state sets the title,
     * but only HAS_NEARBY also sets the content text and the link icon; STEREO_LEFT and the rest
     * keep their earlier content.
     */
    private void updatePartyboostCard(NearbyState state) {
        if(state == null) return;
        if(state == NearbyState.NO_NEARBY){
            partyboostCard.setVisibility(View.GONE);
        }else{
            partyboostCard.setTitle(R.string.partyboost);
            if(state == NearbyState.HAS_NEARBY) {
                partyboostCard.setContent(R.string.nearby_found);
                partyboostCard.setIcon(R.drawable.link_dot);
            }else if(state == NearbyState.STEREO_LEFT){

            }
        }
    }

    /**
     * Both branches show current_sw followed by the firmware version from deviceModel. An
     * available update gets a title ending in "!" and the update icon; otherwise the card gets the
     * up-to-date title and the icon is hidden.
     */
    private void updateOtaCard(boolean hasUpdate) {
        if(hasUpdate){
            otaCard.setTitle(getString(R.string.software_update_available)+"!");
            if(deviceModel != null)otaCard.setContent(getString(R.string.current_sw)+deviceModel.getmFirmwareVersion());
            otaCard.setIcon(R.drawable.update_dot);
        }else{
            otaCard.setTitle(R.string.sw_uptodate);
            if(deviceModel != null)otaCard.setContent(getString(R.string.current_sw)+deviceModel.getmFirmwareVersion());
            otaCard.showIcon(false);
        }
    }

    /**
     * The icon shows the flag as a switch graphic: switch_on when true, switch_off when false.
     */
    private void updateFeedbackCard(boolean seeFeedback){
        feedbackCard.setTitle(R.string.feedback);
        if(seeFeedback){
            feedbackCard.setIcon(R.drawable.switch_on);
        }else{
            feedbackCard.setIcon(R.drawable.switch_off);
        }
    }
}
