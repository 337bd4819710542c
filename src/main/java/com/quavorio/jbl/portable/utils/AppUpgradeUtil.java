package com.quavorio.jbl.portable.utils;

import android.content.Context;

import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.model.AppUpgradeInfo;
import com.quavorio.jbl.portable.parser.AppUpgradeInfoParser;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * The app-upgrade XML from the cloud: an upgrade is offered when its android versionCode is
 * higher than the running app's.
 */
public class AppUpgradeUtil {

    private static volatile AppUpgradeInfo appUpgradeInfo;

    /** Downloads and parses the XML on a background thread; a failure leaves no upgrade info. */
    public static void startDownloadAppUpgradeInfo(String urlStr) {
        new Thread(() -> {
            try (InputStream in = new URL(urlStr).openStream()) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // the parser matches elements by local name
                factory.setNamespaceAware(true);
                AppUpgradeInfoParser parser = new AppUpgradeInfoParser();
                factory.newSAXParser().parse(in, parser);
                appUpgradeInfo = parser.getAppUpgradeInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public static boolean shouldAppUpgrade() {
        AppUpgradeInfo info = appUpgradeInfo;
        if (info == null) return false;
        try {
            Context context = JBLConnectBaseApplication.getAppContext();
            return info.getVersionCode() > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getUpgradeUrl() {
        AppUpgradeInfo info = appUpgradeInfo;
        return info == null ? null : info.getUrl();
    }
}
