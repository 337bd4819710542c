/*
 * Finds the privacy policy URL for the app language on the caller's thread, then downloads and
 * flattens the page on a new thread. The result is posted as a pair of a command and the plain
 * text.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.content.Context;
import android.text.Html;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.legallib.LegalConfig;
import com.quavorio.legallib.LegalManager;
import com.quavorio.legallib.utils.HttpUtils;

import java.util.Locale;

/**
 * Loads the privacy policy page that LegalManager names for the app language and hands its text
 * to PrivacyPolicyActivity: UPDATE_LINK when it holds the data-protection link, else UPDATE_TEXT.
 */
public class PrivacyPolicyViewModel extends BaseViewModel {
    private final MutableLiveData<Pair<String, String>> contentUpdate = new MutableLiveData<>();

    public MutableLiveData<Pair<String, String>> getContentUpdate() {
        return contentUpdate;
    }

    public void load(Context ctx) {
        // The Locale is built from the language string alone, without a country.
        Locale locale = new Locale(UiUtils.getCurrentLanguage(ctx));
        // The value returned here is used as the URL to download.
        String url = LegalManager.INSTANCE.getLegalFileContent(ctx, LegalConfig.Type.PRIVACY, locale);
        new Thread(() -> {
            String page = HttpUtils.INSTANCE.request(url);
            // A failed request (null page) yields empty text, which leads to UPDATE_TEXT with an
            // empty string. fromHtml strips the tags, so the check below only sees link text that
            // is visible on the page, not an href.
            String text = page == null ? "" : Html.fromHtml(page, Html.FROM_HTML_MODE_LEGACY).toString();
            String command = text.contains("http://ec.europa.eu/info/law/law-topic/data-protection_en") ? "UPDATE_LINK" : "UPDATE_TEXT";
            // Posted from the worker thread through smartPostValue.
            smartPostValue(contentUpdate, new Pair<>(command, text));
        }).start();
    }
}
