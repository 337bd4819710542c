/*
 * Builds the release index URL from the product name and mode. A thread of its own then parses the
 * index with SAX, picks a release for the main speaker, stores it on that speaker's model and
 * posts UPGRADE_FOUND. A network or parse failure is only logged, so no event reaches the screens
 * then.
 */
package com.quavorio.jblconnectplus.core.tasks;

import android.content.Context;

import com.quavorio.ble.jbllink.business.DeviceReleaseModel_XMLContentHandler;
import com.quavorio.ble.jbllink.models.DeviceReleaseModel;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.engine.model.RemoteUpdateModel;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a product's firmware release index (the test index in test mode) and gives the main
 * speaker the release that differs from its firmware version (version, file, md5) as its update,
 * or none; posts UPGRADE_FOUND.
 */
public class FirmwareVersionTask {
    private static final String BASE = "http://storage.vendor.example/";
    private final String productName;
    /**
     * False unless setTestMode(true) runs before execute, which reads it once to build the URL.
     */
    private boolean testMode;

    public FirmwareVersionTask(String productName, Context context) {
        this.productName = productName;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void execute() {
        // For a product named P, the test index is "Testing/P/P_upgrade_Test_index.xml" and the
        // normal one "P/P_upgrade_index.xml", both under BASE.
        String url = testMode ? BASE + "Testing/" + productName + "/" + productName + "_upgrade_Test_index.xml"
                : BASE + productName + "/" + productName + "_upgrade_index.xml";
        new Thread(() -> {
            // Read once when the thread starts; a change of main device during the fetch is not
            // seen.
            JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // External entities are switched off, so the parser does not load outside files or
                // URLs named in the index.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DeviceReleaseModel_XMLContentHandler handler = new DeviceReleaseModel_XMLContentHandler();
                factory.newSAXParser().parse(url, handler);
                RemoteUpdateModel update = null;
                for (DeviceReleaseModel release : handler.getDeviceReleaseModelList()) {
                    // Each release whose ID differs from the speaker's firmware version replaces
                    // the earlier pick, so the last such entry in list order wins; an ID equal to
                    // the current version is never picked.
                    if (main != null && release.ID != null && !release.ID.equals(main.getmFirmwareVersion())) {
                        update = new RemoteUpdateModel();
                        update.releaseId = release.ID;
                        update.URL = release.URL;
                        update.md5 = release.md5;
                        update.type = release.type;
                    }
                }
                // Without a main device nothing is stored, but UPGRADE_FOUND is still posted.
                if (main != null) {
                    main.setFirmwareUpdateAvailable(update != null);
                    main.setUpdateModel(update);
                    // The available-update string is the release ID, or null when no release was
                    // picked, in step with the flag set above.
                    main.setmUpdateFirmwareAvailable(update == null ? null : update.releaseId);
                }
                ConnectionManager.getInstance().postState(ConnectionState.UPGRADE_FOUND);
            } catch (Exception e) {
                DebugLog.log("FirmwareVersionTask", url, e.getMessage());
            }
        }, "FirmwareVersionTask").start();
    }
}
