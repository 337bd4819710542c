/*
 * Asks the user to accept the EULA and privacy terms, with links to both documents. initView sets
 * OpenSans fonts and routes all four clicks to onClick, which first calls the base class handler.
 * Accept marks the legal version and "legal_info_agreed" as accepted and arms a remote-config
 * callback that initialises in-app rating. It then starts analytics and replaces the host activity
 * with MainTabActivity. Decline only dismisses. onPrivacyClick fetches the privacy content for the
 * current language and opens it in PrivacyWebActivity.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavorio.firebase.FbAwsAnalyticsManager;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.ui.activities.EulaActivity;
import com.quavorio.jbl.portable.ui.activities.PrivacyWebActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.fragments.dialogs.BaseFloatDialogFragment;
import com.quavorio.jbl.portable.utils.FontUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.legallib.LegalConfig;
import com.quavorio.legallib.LegalManager;
import com.quavorio.log.Logger;
import com.quavorio.rating.RatingInAppMgr;
import com.quavorio.remote.config.RemoteConfig;
import com.quavorio.remote.config.RemoteConfigCallback;
import com.ralteto.awsdataanalysisilib.imp.BaseDataAnalyticManager;

import java.util.Locale;

public class PrivacyAndEulaDialogFragment extends BaseFloatDialogFragment implements View.OnClickListener {
    private static final String TAG = PrivacyAndEulaDialogFragment.class.getSimpleName();
    private TextView titleTextView;
    private TextView licenceTextView;
    private TextView subTitleTextViiew;
    private TextView privacyTextView;

    private Button acceptButton;
    private Button notAcceptButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_eula, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        titleTextView = view.findViewById(R.id.tv_title);
        titleTextView.setTypeface(FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Regular.ttf"));
        subTitleTextViiew = view.findViewById(R.id.tv_sub_title);
        subTitleTextViiew.setTypeface(FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Regular.ttf"));
        licenceTextView = view.findViewById(R.id.tv_license);
        licenceTextView.setTypeface(FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Regular.ttf"));
        // The method reference behaves like passing this, so every click lands in onClick.
        licenceTextView.setOnClickListener(this::onClick);
        privacyTextView = view.findViewById(R.id.tv_privacy);
        privacyTextView.setTypeface(FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Regular.ttf"));
        privacyTextView.setOnClickListener(this::onClick);
        acceptButton = view.findViewById(R.id.btn_accept);
        acceptButton.setTypeface(FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Bold.ttf"));
        acceptButton.setOnClickListener(this::onClick);
        notAcceptButton = view.findViewById(R.id.btn_not_accept);
        notAcceptButton.setTypeface(FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Bold.ttf"));
        notAcceptButton.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // The base class handler runs for every click before the id dispatch below.
        super.onClick(v);
        // Ids are read from the bound views, so initView must have run before any click arrives.
        if (v.getId() == licenceTextView.getId()) {
            Intent intent = new Intent(getContext(), EulaActivity.class);
            startActivity(intent);
        } else if (v.getId() == privacyTextView.getId()) {
            onPrivacyClick();
        } else if (v.getId() == acceptButton.getId()) {

            // The context is captured once so the remote-config callback, which may run later,
            // still has one after the dialog is dismissed.
            Context context = getContext();
            // Order on accept: accept the legal version, register the remote-config callback,
            // persist "legal_info_agreed", dismiss, initialise AWS analytics, then start
            // MainTabActivity and finish this activity.
            LegalManager.INSTANCE.acceptNewVersion(context);
            RemoteConfig.getInstance().setCallback(new RemoteConfigCallback() {
                @Override
                public void onSuccess() {
                    // Rating is initialised only on success, with the remote string
                    // "RatingInAppAndroid2". On failure it stays uninitialised.
                    RatingInAppMgr.getInstance().init(context, null, RemoteConfig.getInstance().getString("RatingInAppAndroid2"));
                }

                @Override
                public void onFailure() {
                }
            });
            JBLConnectPreferences.setBoolean("legal_info_agreed", true, getContext());
            dismiss();
            FbAwsAnalyticsManager.initAWSLib(context.getApplicationContext(), BaseDataAnalyticManager.SOURCE.SMART_AUDIO);
            Intent intent1 = new Intent(getContext(), MainTabActivity.class);
            startActivity(intent1);
            // Calling overridePendingTransition right after startActivity applies the slide
            // animation. finish then removes the host activity, so back does not return to it.
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            getActivity().finish();
        } else if (v.getId() == notAcceptButton.getId()) {
            // Declining stores nothing, so agreement is still unrecorded afterwards.
            dismiss();
        }

    }

    private void onPrivacyClick() {

        // The Locale carries only the language code, with an empty country and variant.
        Locale local = new Locale(UiUtils.getCurrentLanguage(getActivity()), "", "");
        String url = LegalManager.INSTANCE.getLegalFileContent(getActivity(), LegalConfig.Type.PRIVACY, local);
        Logger.d(TAG, "url is " + url);
        Logger.d(TAG, "Local is " + local);
        // If the content is null or empty, the click does nothing and no page opens.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
        intent.putExtra("KEY_PRIVACY_URL", url);
        intent.putExtra("KEY_IS_REMOVE_CLOSE_ICON", true);
        startActivity(intent);
    }

    /**
     * Maps the language code, for example "zh" to CN, "de" to DE and "fr" to FR. Any other code,
     * or null, gives EN, because equals with null returns false.
     */
    public LegalConfig.Language getLegalLanguage() {
        String currentLanguage = UiUtils.getCurrentLanguage(getContext());
        if (Locale.CHINESE.getLanguage().equals(currentLanguage)) {
            return LegalConfig.Language.CN;
        } else if (Locale.GERMAN.getLanguage().equals(currentLanguage)) {
            return LegalConfig.Language.DE;
        } else if (Locale.FRANCE.getLanguage().equals(currentLanguage)) {
            return LegalConfig.Language.FR;
        } else {
            return LegalConfig.Language.EN;
        }
    }
}
