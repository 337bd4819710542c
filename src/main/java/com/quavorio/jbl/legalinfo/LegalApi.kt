/*
 * Starts the legal-information flow at launch. A background thread seeds the stored EULA and
 * privacy-policy versions and, when a network is up, has XmlParse fetch and compare the remote
 * index. Meanwhile the calling thread reads the "legal_info_agreed" flag and opens either the main
 * tab screen or the legal information screen. The flag is read without waiting for that thread, so
 * if the thread clears it, the change takes effect at a later launch.
 */
package com.quavorio.jbl.legalinfo

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import com.quavorio.firebase.FbAwsAnalyticsManager
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.storage.SPHelper
import com.quavorio.jbl.portable.ui.activities.LegalInformationActivity
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.ralteto.awsdataanalysisilib.imp.BaseDataAnalyticManager

object LegalApi {

	/**
	 * Seeds each missing stored version with LEGAL_INIT_VER, so that XmlParse.versionCompare
	 * always has a device version to compare against. The null listener means the fetch only fills
	 * the XmlParse cache and the preferences.
	 */
	private fun dataInit(context: Context) {
		if (SPHelper.getString(context, LegalConstants.NAME_EULA, null) == null) {
			SPHelper.putString(context, LegalConstants.NAME_EULA, LegalConstants.LEGAL_INIT_VER)
		}
		if (SPHelper.getString(context, LegalConstants.NAME_PRIVACY_POLICY, null) == null) {
			SPHelper.putString(context, LegalConstants.NAME_PRIVACY_POLICY, LegalConstants.LEGAL_INIT_VER)
		}
		if (isConnectionAvailable(context)) {
			XmlParse.getData(context, LegalConstants.getLegalUrl(), null)
		}
	}

	/**
	 * Returns true only when an active network reports itself connected. A missing network or any
	 * exception gives false.
	 */
	private fun isConnectionAvailable(context: Context): Boolean {
		try {
			val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val netInfo = cm.activeNetworkInfo
			return netInfo != null && netInfo.isConnected
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return false
	}

	/**
	 * The screen chosen depends only on the stored agreement flag.
	 */
	fun legalApiInit(context: Context) {
		Thread { dataInit(context) }.start()
		Log.d("legaltest", JBLConnectPreferences.getBoolean("legal_info_agreed", context).toString())
		if (isConnectionAvailable(context)) {
			if (JBLConnectPreferences.getBoolean("legal_info_agreed", context)) {
				goProductListPage(context)
			} else {
				goLegalInfoPage(context)
			}
		} else {
			if (JBLConnectPreferences.getBoolean("legal_info_agreed", context)) {
				goProductListPage(context)
			} else {
				goLegalInfoPage(context)
			}
		}
	}

	/**
	 * The analytics library is initialised only on this path, before the main tab screen opens.
	 */
	private fun goProductListPage(context: Context) {
		//add smart audio AWS lib Initializing
		FbAwsAnalyticsManager.initAWSLib(context, BaseDataAnalyticManager.SOURCE.SMART_AUDIO);
		val intent = Intent()
		intent.setClass(context, MainTabActivity::class.java)
		// The caller may pass a non-Activity context, and Android requires NEW_TASK to start an
		// activity from one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		context.startActivity(intent)
	}

	private fun goLegalInfoPage(context: Context) {
		val intent = Intent()
		intent.setClass(context, LegalInformationActivity::class.java)
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		context.startActivity(intent)
	}

}
