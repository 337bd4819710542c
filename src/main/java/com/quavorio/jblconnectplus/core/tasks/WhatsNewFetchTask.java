/*
 * Downloads a news XML file on its own thread and pulls out the entry for the requested language,
 * or an English one, with its points. That entry goes to the main speaker's model, and then
 * WHATS_NEW_SUCCESS is posted. A null URL, a failed fetch, an entry without points or a missing
 * main device all end in FAIL instead.
 */
package com.quavorio.jblconnectplus.core.tasks;

import android.content.Context;
import android.util.Xml;

import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.engine.model.WhatsNewUpdateModel;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the release notes of the main speaker's firmware from the cloud (a news file: entries by
 * language, each with its points) in the given language, or English; the points go to the main
 * speaker's model and the screens hear WHATS_NEW_SUCCESS, or FAIL when there are none.
 */
public class WhatsNewFetchTask {
    private final String language;
    private final String newsUrl;

    public WhatsNewFetchTask(Context context, String language, String newsUrl) {
        this.language = language;
        this.newsUrl = newsUrl;
    }

    public void execute() {
        new Thread(() -> {
            // A null URL skips the network and is handled like a fetch that found nothing.
            WhatsNewUpdateModel notes = newsUrl == null ? null : fetch();
            JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
            if (notes == null || main == null) {
                ConnectionManager.getInstance().postState(ConnectionState.FAIL);
                return;
            }
            main.setWhatsNewContent(notes);
            ConnectionManager.getInstance().postState(ConnectionState.WHATS_NEW_SUCCESS);
        }, "whats-new").start();
    }

    private WhatsNewUpdateModel fetch() {
        WhatsNewUpdateModel chosen = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(newsUrl).openConnection();
            try (InputStream in = connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                WhatsNewUpdateModel entry = null;
                // Only start tags matter: "entry" opens a new entry, while "language" and "point"
                // fill the open one with their text from nextText. Tags before the first entry are
                // ignored.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("entry".equals(parser.getName())) {
                        entry = new WhatsNewUpdateModel();
                    } else if ("language".equals(parser.getName()) && entry != null) {
                        entry.setLocale(parser.nextText().trim());
                        // An entry in the requested language replaces any earlier pick, but
                        // English is taken only while nothing is chosen yet. With language "de",
                        // entries en then de end with de, and entries de then en keep de.
                        if (entry.getLocale().equalsIgnoreCase(language)
                                || (chosen == null && entry.getLocale().equalsIgnoreCase("en"))) {
                            chosen = entry;
                        }
                    } else if ("point".equals(parser.getName()) && entry != null) {
                        // Points go into the entry object itself, so points listed after the
                        // language tag still reach an entry already chosen.
                        entry.addPoint(parser.nextText().trim());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in connecting or parsing returns null, with no partial result, so
            // execute posts FAIL.
            DebugLog.error("WhatsNewFetchTask", newsUrl, e.getMessage());
            return null;
        }
        // A chosen entry without points counts as nothing found.
        return chosen == null || chosen.getPoints().isEmpty() ? null : chosen;
    }
}
