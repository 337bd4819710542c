/*
 * Loads the EULA text for the app's current language from LegalManager. It posts the text to
 * pageStatus as a Pair whose key says whether the text contains the privacy-policy URL
 * (UPDATE_LINK) or not (UPDATE_TEXT).
 */
package com.quavorio.jbl.portable.ui.activities;

import android.content.Context;

import androidx.core.util.Pair;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.legallib.LegalConfig;
import com.quavorio.legallib.LegalManager;
import com.quavorio.log.Logger;

import java.util.Locale;

public class EulaActivityViewModel extends BaseViewModel {
    /**
     * These are package-private so EulaActivity can match them, and it compares them ignoring
     * case.
     */
    static final String UPDATE_LINK = "UPDATE_LINK";
    static final String UPDATE_TEXT = "UPDATE_TEXT";

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public void getContent(Context ctx) {
        String language = UiUtils.getCurrentLanguage(ctx);
        Pair<String, String> pair;
        // The locale carries only the language, with an empty country and variant.
        Locale locale = new Locale(language, "", "");
        String content = LegalManager.INSTANCE.getLegalFileContent(ctx, LegalConfig.Type.EULA, locale);
        Logger.d("eula", "eula language = " + locale.getLanguage() + " ,content = " + content);

        pair = content.contains("http://www.vendor.example/privacy-policy") ?
                new Pair<String, String>(UPDATE_LINK, content) :
                new Pair<String, String>(UPDATE_TEXT, content);
        smartPostValue(pageStatus, pair);
    }
}
