/*
 * Holds stateless helpers that screens and network code call directly. The fragment helper swaps
 * in a fragment under its class-name tag, replacing any earlier instance, with one of five
 * animation presets. The name matchers build on one another: isCRsProduct and filterDeviceName
 * both use isEnduranceRaceTws. Of the two blocking GET readers, the token one passes its body
 * through replacer and the plain one URL-decodes each line. Keyboard and connectivity helpers
 * complete the set.
 */
package com.quavorio.jbl.portable.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.quavorio.jbl.portable.R
import com.quavorio.log.Logger
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLDecoder
import java.util.Locale

@Suppress("SpellCheckingInspection")
object AppUtils {
    const val TAG = "AppUtils"

    /**
     * 根据指定的动画类型，添加对应的Fragment
     *
     * 如果当前的fragment已经存在，则做删除处理，然后再添加当前的fragment
     */
    fun setFragmentToContainer(
            fragmentActivity: FragmentActivity,
            baseFragment: Fragment,
            type: Int,
            layoutId: Int
    ) {
        try {
            val fragmentManager = fragmentActivity.supportFragmentManager
            val tag = baseFragment.javaClass.name
            var transaction = fragmentManager.beginTransaction()
            val fragmentByTag = fragmentManager.findFragmentByTag(tag)
            // Pending transactions are flushed only when the fragment is neither added nor found
            // by its tag.
            if (!baseFragment.isAdded && fragmentByTag == null) {
                fragmentManager.executePendingTransactions()
            }
            // Removing the old copy in its own transaction, committed first, leaves the tag
            // pointing only at the new instance.
            if (fragmentByTag != null) {
                //如果不为空，就先删除，再添加
                val tempTransaction = fragmentManager.beginTransaction()
                tempTransaction.remove(fragmentByTag).commitAllowingStateLoss()
            }
            // Types 0 to 3 set enter, exit and both pop animations. Type 4 sets only enter and
            // exit, so popping it is not animated. Any other value adds with no animation.
            when (type) {
                0 -> //从底部进入
                    transaction.setCustomAnimations(
                            R.animator.slider_down_enter, R.animator.slider_down_exit,
                            R.animator.slider_top_enter, R.animator.slider_top_exit
                    )
                1 -> //向左滑入，向右划出
                    transaction.setCustomAnimations(
                            R.anim.slider_right_enter, R.anim.slider_right_exit,
                            R.anim.slider_left_enter, R.anim.slider_left_exit
                    )
                2 -> //向右滑入，向左划出
                    transaction.setCustomAnimations(
                            R.anim.slider_left_enter, R.anim.slider_left_exit,
                            R.anim.slider_right_enter, R.anim.slider_right_exit
                    )
                3 -> //淡入淡出
                    transaction.setCustomAnimations(
                            R.animator.fragment_fade_in, R.animator.fragment_fade_out,
                            R.animator.fragment_fade_in, R.animator.fragment_fade_out
                    )
                4 -> //从右向左展示
                    transaction.setCustomAnimations(R.anim.slider_right_enter, R.anim.slider_right_exit)
                else -> {
                }
            }
            transaction.addToBackStack(tag)
            Logger.d(TAG, tag + " addStatus:" + baseFragment.isAdded)
            //如果fragment已经被添加过了，直接做移除处理
            if (baseFragment.isAdded) {
                val tempTransaction = fragmentManager.beginTransaction()
                tempTransaction.remove(baseFragment).commitAllowingStateLoss()
            }
            transaction.add(layoutId, baseFragment, tag)
            // This commit still runs after the state is saved, rather than throwing, but the
            // change may then be lost. Any failure lands in the catch and is only logged.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            Logger.e(TAG, "Exception:" + e.localizedMessage)

        }
    }

    /**
     * The name is upper-cased and searched for the literal as a substring, so a name in any letter
     * case matches.
     */
    fun isUAProjectRock(deviceName: String): Boolean =
            deviceName.uppercase(Locale.getDefault()).contains("UA PROJECT ROCK".uppercase())


    /**
     * True if any of the four checks matches. The !! makes a null name throw NullPointerException
     * before any check runs.
     */
    fun isCRsProduct(deviceName: String?): Boolean {
        return (isEnduranceRaceTws(deviceName!!)
                || isReflectFlowProTws(deviceName)
                || isTune130Tws(deviceName)
                || isTune230Tws(deviceName))
    }

    fun isReflectFlowProTws(deviceName: String) = deviceName.uppercase(Locale.getDefault())
            .contains("JBL RFL FLOW PRO".uppercase())

    fun isTune130Tws(deviceName: String) =
            deviceName.uppercase(Locale.getDefault()).contains("JBL TUNE130NC TWS")

    fun isTune230Tws(deviceName: String) =
            deviceName.uppercase(Locale.getDefault()).contains("JBL TUNE230NC TWS")

    /**
     * Like the checks above, this matches on a substring of the upper-cased name: a name that holds
     * one of the literals matches, while an empty name or a part of a literal, such as "RACE TWS",
     * does not.
     */
    fun isEnduranceRaceTws(deviceName: String): Boolean {
        if (deviceName.uppercase(Locale.getDefault()).contains("JBL ENDURANCE RACE TWS".uppercase())
                || deviceName.uppercase(Locale.getDefault()).contains("JBL ENDURACE TWS".uppercase())
                || deviceName.uppercase(Locale.getDefault()).contains("JBL ENDURANCE TWS".uppercase())
                || deviceName.uppercase(Locale.getDefault()).contains("JBL RACE TWS".uppercase())
                || deviceName.uppercase(Locale.getDefault()).contains("JBL ENDURANCE RACE TWS".uppercase())
        ) {
            return true

        }
        return false

    }


    /**
     * Every name that isEnduranceRaceTws accepts, in any case or with extra text, becomes the one
     * literal below. Other names come back unchanged, and null throws.
     */
    fun filterDeviceName(deviceName: String?) =
            if (isEnduranceRaceTws(deviceName!!)) "JBL ENDURANCE RACE TWS"
            else deviceName


    /**
     * Blocking GET, so it must run off the main thread. The token is sent as the raw Authorization
     * value. The result is either the body or a status string, and callers can tell them apart
     * only by the text.
     */
    @Throws(IOException::class)
    fun request(httpUrl: String?, mAccessToken: String?): String {
        var httpUrlConnection: HttpURLConnection? = null

        try {
            httpUrlConnection = URL(httpUrl).openConnection() as HttpURLConnection
            // Only the connect phase is bounded, at 10000 ms. A connect timeout raises
            // SocketTimeoutException, not ConnectException, and so returns
            // "socketTimeoutException".
            httpUrlConnection.connectTimeout = 10000
            httpUrlConnection.setRequestProperty("Authorization", mAccessToken)
            httpUrlConnection.connect()
            // Lines are read in the default charset and joined without their breaks, so the lines
            // "a" and "b" become "ab".
            val bufferedReader = BufferedReader(InputStreamReader(httpUrlConnection.inputStream))
            val buffer = StringBuffer()
            var line: String?
            while (true) {
                line = bufferedReader.readLine()
                if (line == null) {
                    break
                }
                buffer.append(line)
            }
            println(buffer)
            bufferedReader.close()
            return replacer(buffer)
        } catch (connectTimeoutException: ConnectException) {
            Logger.d(TAG, connectTimeoutException.toString())

            return "connectException"
        } catch (socketTimeoutException: SocketTimeoutException) {
            Logger.d(TAG, socketTimeoutException.toString())

            return "socketTimeoutException"
        } catch (e: Exception) {
            Logger.d(TAG, e.toString())
            // If the URL never opened, the connection is null and the exception text is returned.
            // Reading responseCode can itself throw an IOException, which leaves the method.
            val responseCode = httpUrlConnection?.responseCode ?: return e.toString()
            // A 401 returns a message ending in "401". A 400 returns a fixed message. Any other
            // code returns the exception text.
            return if (responseCode == 401) {
                "The access token expired login required $responseCode"
            } else if (responseCode == 400) {
                "The access token expired login not required"

            } else {
                e.toString()
            }
        } finally {
            httpUrlConnection?.disconnect()
        }
    }


    /**
     * Same GET without a header. Each line is URL-decoded on its own, and any failure is logged
     * and gives null.
     */
    fun request(httpUrl: String?): String? {
        var httpUrlConnection: HttpURLConnection? = null

        try {
            httpUrlConnection = URL(httpUrl).openConnection() as HttpURLConnection
            httpUrlConnection.connectTimeout = 10000
            httpUrlConnection.connect()
            val bufferedReader = BufferedReader(InputStreamReader(httpUrlConnection.inputStream))
            val buffer = StringBuffer()
            var line: String?
            while (true) {
                line = bufferedReader.readLine()
                if (line == null) {
                    break
                }
                // Decoding turns "a+b%21" into "a b!". A "%" not followed by two hex digits
                // throws, so the whole call returns null.
                val decode = URLDecoder.decode(line, "utf-8")
                buffer.append(decode)
            }
            println(buffer)
            bufferedReader.close()
            return buffer.toString()
        } catch (e: Exception) {
            Logger.e(TAG, "", e)
        } finally {
            httpUrlConnection?.disconnect()

        }
        return null
    }


    /**
     * Hides every '+' and '%' behind marker words, decodes, then restores them. The decode
     * therefore finds no escapes: "a+b%21" comes back as "a+b%21". Only text that already held a
     * marker changes, so "<plus>" becomes "+". If a stage fails, its catch returns the data as the
     * previous stage left it.
     */
    private fun replacer(outBuffer: StringBuffer): String {
        var data = outBuffer.toString()
        try {
            val tempData = StringBuffer()
            val length: Int = data.length
            for (i in 0 until length) {
                when (data[i]) {
                    '+' -> {
                        tempData.append("<plus>")
                    }
                    '%' -> {
                        tempData.append("<percentage>")
                    }
                    else -> {
                        tempData.append(data[i])
                    }
                }
            }
            data = tempData.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return data
        }
        try {
            data = URLDecoder.decode(data, "utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
            return data
        }

        try {
            // The angle brackets are not regex metacharacters, so each pattern matches its marker
            // literally.
            data = data.replace("<percentage>".toRegex(), "%")
            data = data.replace("<plus>".toRegex(), "+")
        } catch (e: Exception) {
            e.printStackTrace()
            return data
        }
        return data
    }

    fun hideKeyboard(activity: Activity) {
        // The content view's window token closes the keyboard whichever view has focus. If there
        // is no content view, nothing happens.
        activity.findViewById<View>(android.R.id.content)?.let {
            val inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    fun showKeyboard(activity: Activity) {
        // Prefers the focused view, falls back to the content view, and returns early if neither
        // exists.
        val view =
                activity.currentFocus ?: activity.findViewById<View>(android.R.id.content) ?: return
        val imm: InputMethodManager? =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Only the active network's transports are checked: cellular, Wi-Fi, then Ethernet, and the
     * first one present is logged and gives true. No active network, or any other transport, gives
     * false.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities != null) {
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR")
                    return true
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                    return true
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET")
                    return true
                }
            }
        }
        return false
    }

}
