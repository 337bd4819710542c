/*
 * Holds the preference keys and seed version for the legal documents, the local file names for
 * each language, external links and the remote index addresses. getLegalUrl picks which index
 * XmlParse downloads.
 */
package com.quavorio.jbl.legalinfo

object LegalConstants {

	/**
	 * These two names serve as SPHelper keys for the stored versions and as the names matched
	 * against each Release entry in the index.
	 */
	const val NAME_EULA = "EULA_JBLConnect"
	const val NAME_PRIVACY_POLICY = "PrivacyPolicy"
	const val LEGAL_INIT_VER = "2.0.1"

	const val OPEN_SOURCE_FILE = "OpenSource.txt"

	const val EULA_FILE = "EULA_JBLConnect_Android.txt"
	const val EULA_FILE_CN = "EULA_JBLConnect_Android_CN.txt"
	const val EULA_FILE_DE = "EULA_JBLConnect_Android_DE.txt"
	const val EULA_FILE_FR = "EULA_JBLConnect_Android_FR.txt"

	const val PRIVACY_POLICY_FILE = "PrivacyPolicy.txt"
	const val PRIVACY_POLICY_FILE_CN = "PrivacyPolicy_CN.txt"
	const val PRIVACY_POLICY_FILE_DE = "PrivacyPolicy_DE.txt"
	const val PRIVACY_POLICY_FILE_FR = "PrivacyPolicy_FR.txt"

	const val DIFFERENCE_PARTY_STEREO_HELP_FILE = "Difference_between_party_stereo_mode.txt"
	const val NEARBY_SPEAKER_HELP_FILE = "Nearby_speaker_help.txt"

	const val EULA_LINK = "http://www.vendor.example/privacy-policy"
	const val PRIVACY_LINK = "http://ec.europa.eu/info/law/law-topic/data-protection_en"

	private const val LEGAL_URL_PRODUCT = "https://storage.vendor.example/LegalFiles/Android/Legal_Resource_Index.xml"
	private const val LEGAL_URL_TEST = "https://storage.vendor.example/Testing/LegalFiles/Android/Legal_Resource_Test_Index.xml"

	/**
	 * Always returns the production index address.
	 */
	fun getLegalUrl(): String {
		return LEGAL_URL_PRODUCT
	}

}
