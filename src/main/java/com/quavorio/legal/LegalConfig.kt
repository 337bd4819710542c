/*
 * Gathers the constants used by the legal-document code: the index URL to fetch, a tag name for
 * each document, setting keys, expected version strings, bundled file names and the Source enum.
 * LEGAL_URL is the only mutable member. It starts at the production index and can be reassigned
 * anywhere in the module.
 */
package com.quavorio.legal

object LegalConfig {

    // OnlineXML
    private const val LEGAL_URL_TEST =
        "https://legal-storage.example/Testing/LegalFiles/Android/Legal_Resource_Test_Index.xml"

    private const val LEGAL_URL_PRODUCT =
        "https://legal-storage.example/LegalFiles/Android/Legal_Resource_Index.xml"

    internal var LEGAL_URL: String = LEGAL_URL_PRODUCT

    // Tag
    const val TYPE_HK_HP_EULA = "EULA_HKHeadphone"
    const val TYPE_AKG_HP_EULA = "EULA_AKGHeadphone"
    const val TYPE_JBL_HP_EULA = "EULA_JBLHeadphone"
    const val TYPE_JBL_HP_EULA_CN = "EULA_JBLHeadphone_CN"
    const val TYPE_JBL_CONNECT_EULA = "EULA_JBLConnect"
    const val TYPE_HK_CONTROLLER_EULA = "EULA_HKController"
    const val TYPE_MUSIC_LIFE_EULA = "EULA_MusicLife"
    const val TYPE_PRIVACY_POLICY = "PrivacyPolicy"
    const val TYPE_PRIVACY_POLICY_CN = "PrivacyPolicy_CN"
    const val TYPE_OPEN_SOURCE = "OpenSource"

    // User Setting
    const val IS_LEGAL_CHECKED = "is_legal_checked"
    const val UPDATE_STATUS = "update_status"

    // Version
    const val EULA_VERSION_HK_HP = "2.0.1"
    const val EULA_VERSION_HK_CONTROLLER = "2.0.1"
    const val EULA_VERSION_AKG_HP = "2.0.1"
    const val EULA_VERSION_JBL_HP = "2.0.1"
    /**
     * The two CN variants have a version string that differs from the rest, so each tag's version
     * must be updated on its own.
     */
    const val EULA_VERSION_JBL_HP_CN = "3.0.1"
    const val EULA_VERSION_MUSIC_LIFE = "2.0.1"
    const val EULA_VERSION_JBL_CONNECT = "2.0.1"
    const val PRIVACY_POLICY_VERSION = "2.0.1"
    const val PRIVACY_POLICY_VERSION_CN = "3.0.1"

    // FileName
    const val EULA_FILE_HK_HP = "EULA_HKHeadphone_Android.txt"
    const val EULA_FILE_HK_CONTROLLER = "EULA_HKController_Android.txt"
    const val EULA_FILE_AKG_HP = "EULA_AKGHeadphone_Android.txt"
    /**
     * The same file name is reused two lines below, so both constants resolve to one file.
     */
    const val EULA_FILE_JBL_HP = "eula_en.txt"
    const val EULA_FILE_JBL_CN_HP = "eula_cn.txt"
    const val EULA_FILE_JBL_CONNECT = "eula_en.txt"
    const val PRIVACY_POLICY_FILE = "privacy_en.txt"
    const val PRIVACY_POLICY_CN_FILE = "privacy_cn.txt"
    const val EULA_FILE_MUSIC_LIFE = "EULA_MusicLife_Android.txt"
    const val OPEN_SOURCE_FILE = "OpenSource.txt"

    enum class Source {
        /**
         * DEFAULT is the source a LegalData gets when none is given.
         */
        DEFAULT, SRC_JBL_HEADPHONE, SRC_HK_HEADPHONE, SRC_AKG_HEADPHONE, SRC_JBL_CONNECT, SRC_HK_CONTROLLER, SRC_MUSIC_LIFE
    }

}
