package com.quavorio.legallib

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavorio.legallib.utils.HttpUtils
import com.quavorio.sdk.utils.MD5Util
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Legal documents from the cloud's legal JSON, keyed by document type and language code:
 * {"EULA": {"en": {"version", "md5", "file"}, "de": ...}, "PRIVACY": {"en": ...}}. An EULA "file"
 * is the URL of its text, downloaded to filesDir (checked against "md5" when given); a PRIVACY
 * "file" is the URL of the page. The last JSON fetched and the texts are kept, so with the cloud
 * down the stored copies are served. The legal version is the highest version in the stored JSON,
 * or the bundled version before any fetch; consent is needed while it is newer than the version
 * the user accepted.
 */
object LegalManager {
    private const val PREFS = "legal_manager"
    private const val KEY_JSON = "legal_json"
    private const val KEY_ACCEPTED = "accepted_version"
    private const val ENGLISH = "en"

    private var bundledVersion = ""

    /** Fetches the legal JSON and the EULA texts that changed, on a background thread. */
    fun init(context: Context, url: String, version: String) {
        bundledVersion = version
        val ctx = context.applicationContext
        thread {
            val json = HttpUtils.request(url) ?: return@thread
            val legal = parse(json) ?: return@thread
            val changed = json != prefs(ctx).getString(KEY_JSON, null)
            var complete = true
            legal[LegalConfig.Type.EULA.name]?.forEach { (lang, model) ->
                val file = eulaFile(ctx, lang)
                if ((changed || !file.exists()) && !download(model, file)) complete = false
            }
            if (complete) prefs(ctx).edit().putString(KEY_JSON, json).apply()
        }
    }

    fun isNewVersionAvailable(context: Context): Boolean {
        val accepted = prefs(context).getString(KEY_ACCEPTED, null) ?: return true
        return compareVersions(latestVersion(context), accepted) > 0
    }

    fun acceptNewVersion(context: Context) {
        prefs(context).edit().putString(KEY_ACCEPTED, latestVersion(context)).apply()
    }

    /**
     * EULA: the stored text; PRIVACY: the page URL. In the locale's language, else English, else
     * an empty string.
     */
    fun getLegalFileContent(context: Context, type: LegalConfig.Type, locale: Locale): String {
        val lang = locale.language
        if (type == LegalConfig.Type.EULA) {
            val file = eulaFile(context, lang).takeIf { it.exists() } ?: eulaFile(context, ENGLISH)
            return if (file.exists()) file.readText() else ""
        }
        val pages = stored(context)?.get(type.name) ?: return ""
        return (pages[lang] ?: pages[ENGLISH])?.file ?: ""
    }

    private fun latestVersion(context: Context): String =
        (stored(context)?.values?.flatMap { it.values }?.mapNotNull { it.version } ?: emptyList())
            .fold(bundledVersion) { max, v -> if (compareVersions(v, max) > 0) v else max }

    /** Compares dot-separated numbers; missing or non-numeric parts count as 0. */
    private fun compareVersions(a: String, b: String): Int {
        val x = a.split(".")
        val y = b.split(".")
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = (x.getOrNull(i)?.toIntOrNull() ?: 0) - (y.getOrNull(i)?.toIntOrNull() ?: 0)
            if (d != 0) return d
        }
        return 0
    }

    /** The text replaces the stored one only when it downloaded whole and its md5 matches. */
    private fun download(model: LegalModel, file: File): Boolean {
        val text = HttpUtils.request(model.file) ?: return false
        val tmp = File(file.path + ".tmp")
        tmp.writeText(text)
        if (model.md5.isNullOrEmpty() || model.md5.equals(MD5Util.md5ForFile(tmp.path), true)) return tmp.renameTo(file)
        tmp.delete()
        return false
    }

    private fun stored(context: Context) = prefs(context).getString(KEY_JSON, null)?.let { parse(it) }

    private fun parse(json: String): Map<String, Map<String, LegalModel>>? = try {
        Gson().fromJson(json, object : TypeToken<Map<String, Map<String, LegalModel>>>() {}.type)
    } catch (e: Exception) {
        null
    }

    private fun eulaFile(context: Context, lang: String) = File(context.filesDir, "legal_eula_$lang.txt")

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
