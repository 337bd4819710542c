/*
 * Declares the event hooks a headphone analytics recorder exposes: start, finish and cancel calls
 * for setup flows, success and failure calls for tone and firmware updates, and app setting
 * changes passed as an int value or index.
 */
package com.ralteto.awsdataanalysisilib.api;

public interface IHPDataAnalytics {

    /**
     * @param deviceInfo last uploaded json
     */
    void logDeviceInfo(String deviceInfo);

    // Custom Audio Profile Settings
    void logProfileStarted();
    void logProfileCompleted();
    void logProfileCanceled();

    // Hearing Test
    void logHearingTestStarted();
    void logHearingTestCompleted();
    void logHearingTestCanceled();

    // Personi Fi
    void logPersonifiStartSetup();
    /**
     * Personalisation results arrive as one int code, unlike the started, completed and canceled
     * trio used for profiles and hearing tests.
     */
    void logPersoniFi(int resultEnum);

    // Tone / OTA
    void logToneTriggered();
    void logToneSuccess(int productId, int tone);
    void logToneFail();
    void logOTATriggered();
    void logOTASuccess(int name, int version);
    void logOTAFail();

    // App events
    void logAppDeviceDiscovered();
    void logAppFindMyBuds();
    void logAppAmbientAware(int value);

    void logAppANC(int valueIndex);

    void logAppVoicePrompt(int value);
    void logAppTalkThru(int value);

    void logAppSmartButton(int value);
    void logAppSmartAmbient(int value);

    void logAppSmartAssistant(int value);

    void logAppAutoOff(int valueIndex);

    void logAppAwareness(int valueIndex);

    /**
     * EQ and DJ stage each pair an argument-free change event with a separate event carrying the
     * chosen value.
     */
    void logAppEQChange();
    void logAppEQ(int valueIndex);

    void logAppDJStageChange();
    void logAppDJStage(int djStageValue);

    void logAppAutoCalibration();

    void logAppPersoniFiSetup();
}
