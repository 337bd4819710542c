/*
 * Sets a MutableLiveData value from any thread. A call on the main thread assigns the value at
 * once. A call from any other thread posts a runnable to a main-looper Handler, and that runnable
 * assigns the value later.
 */
package com.quavorio.jbl.portable

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import kotlin.jvm.JvmStatic

object LiveDataUtils {
    private var sMainHandler: Handler? = null

    fun <T> setValue(mld: MutableLiveData<T>?, d: T) {
        // A null target is ignored without error.
        if (mld == null) return
        // LiveData's value setter may only run on the main thread, so every other thread is sent
        // through postSetValue.
        if (Thread.currentThread() === Looper.getMainLooper().thread) {
            mld.value = d
        } else {
            postSetValue(mld, d)
        }
    }

    @JvmStatic
    fun <T> postSetValue(mld: MutableLiveData<T>, d: T) {
        // The handler is created on the first post and reused for every later one.
        if (sMainHandler == null) sMainHandler = Handler(Looper.getMainLooper())
        sMainHandler?.post(SetValueRunnable.create(mld, d))
    }

    private class SetValueRunnable<T> private constructor(
        private val liveData: MutableLiveData<T>,
        private val data: T
    ) : Runnable {
        override fun run() {
            liveData.value = data
        }

        companion object {
            fun <T> create(liveData: MutableLiveData<T>, data: T): SetValueRunnable<T> {
                return SetValueRunnable(liveData, data)
            }
        }
    }
}
