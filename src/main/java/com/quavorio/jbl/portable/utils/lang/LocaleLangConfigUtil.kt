/*
 * Resolves the app's display locale from a stored language name and returns a context configured
 * with it. changeAppLang reads the saved name through getLocaleLang, maps it to a Locale with
 * getLocale, and builds a new context from a copied configuration. Nothing is cached, so each call
 * re-reads storage. Callers must use the returned context, since the one passed in is left
 * unchanged.
 */
package com.quavorio.jbl.portable.utils.lang

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import com.quavorio.jbl.portable.storage.SPHelper
import com.quavorio.jbl.portable.utils.UiUtils
import java.util.Locale

object LocaleLangConfigUtil {

    private val TAG: String = LocaleLangConfigUtil::class.java.simpleName

    fun getLocaleLang(context: Context): String {

        // The fallback "en" is not one of the names getLocale matches, so with nothing stored the
        // result is English either way.
        val locale = SPHelper.getString(context, "KEY_LANGUAGE", "en")

        return locale
    }

    fun changeAppLang(context: Context): Context {
        val context = updateAppLanguageOnAPI17(context, getLocale(getLocaleLang(context)))
        return context
    }

    fun getLocale(language: String): Locale {

        // Languages without a title get English.
        var myLocale: Locale = Locale.ENGLISH

        if (!TextUtils.isEmpty(UiUtils.getTitleByLanguage(language))) {
            // Matching is an exact string comparison against native names, so "Français" gives
            // fr-FR while "francais" falls to the else branch and gives English.
            myLocale = when (language) {
                "English" -> {
                    Locale.ENGLISH
                }
                "Français" -> {
                    Locale("fr", "FR")
                }
                "Português" -> {
                    Locale("pt", "PT")
                }
                "Deutsch" -> {
                    Locale("de", "DE")
                }
                "中文" -> {
                    Locale.SIMPLIFIED_CHINESE
                }
                "日本語" -> {
                    Locale("ja", "JP")
                }
                "한국어" -> {
                    Locale("ko", "KR")
                }
                "P\u0443\u0441\u0441\u043a\u0438\u0439" -> {
                    Locale("ru", "RU")
                }
                "Español" -> {
                    Locale("es", "ES")
                }
                "Nederlands" -> {
                    Locale("nl", "NL")
                }
                "Italiano" -> {
                    Locale("it", "IT")
                }
                else -> {
                    Locale.ENGLISH
                }
            }

        }
        return myLocale
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun updateAppLanguageOnAPI17(context: Context, locale: Locale): Context {
        // Copying the configuration leaves the shared resources' configuration untouched, so only
        // the new context sees the locale.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)

    }

    private fun updateAppLanguageBeforeAPI17(
        context: Context,
        locale: Locale
    ): Context {
        val resources = context.resources
        // This path instead changes the given context's resources in place and returns that same
        // context.
        resources.configuration.locale = locale
        resources.updateConfiguration(resources.configuration, resources.displayMetrics)
        return context
    }

}
