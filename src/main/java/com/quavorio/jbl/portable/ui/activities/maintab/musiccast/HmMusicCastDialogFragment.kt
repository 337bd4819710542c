/*
 * Shows a bottom sheet of speakers, marks the one that is currently the active A2DP device, and on
 * Next asks the A2DP profile to make the tapped one active. onCreateView builds the views and
 * adapter from the constructor list, creates the view model and starts an asynchronous A2DP
 * lookup. It then observes the view model's connected list, which replaces the adapter contents
 * only when it differs from what is shown. The active address found by the lookup is kept in a
 * field so that later list updates can mark the matching device. Both the lookup and the switch
 * reach A2DP methods through reflection inside try blocks that print and swallow exceptions.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.musiccast

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.IBluetoothA2dp
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.utils.BtHelper

/**
 * Bottom dialog listing the given devices. A tap marks a single one through isCastSelected, and
 * Next makes it the active A2DP device. Recreated by the framework, it starts with no devices and
 * no listener: the view model's connected list fills it, and its buttons close it themselves.
 */
class HmMusicCastDialogFragment(val listedDevices: List<HmDevice> = emptyList()) : DialogFragment() {
    private val TAG: String = "HmMusicCastDialogFragment"

    private var title: CustomFontTextView? = null
    private var desc: CustomFontTextView? = null
    private var button1: TextViewWithImages? = null
    private var button2: TextViewWithImages? = null
    private var closeButton: ImageView? = null
    private var productRecyclerView: RecyclerView? = null
    private var mAdapter: MusicCastRecyclerAdapter? = null
    /**
     * Set only by a tap in the list and null until then, in which case Next switches no device and
     * logs no event.
     */
    private var selectedDevice: HmDevice? = null
    /**
     * Address reported by the A2DP getActiveDevice call. It stays null until the asynchronous
     * lookup finds one, and the observer then uses it to mark the matching row.
     */
    private var activeDeviceAddress: String? = null
    /**
     * Null unless setListener was called, so every forwarding call through it is then a no-op.
     */
    private var mListener: DialogListener? = null
    private val deviceCastListener: MusicCastRecyclerAdapter.OnDeviceItemSelectedListener =
        object : MusicCastRecyclerAdapter.OnDeviceItemSelectedListener {
            // Compares by deviceMAC across the whole adapter list, so the tapped row becomes the
            // marked one and all others are cleared. Example: rows A, B, C with B marked; tapping
            // C leaves only C marked. Entries sharing a MAC would all be marked.
            override fun onSelected(selDevice: HmDevice) {
                mAdapter?.let { adapter ->
                    this@HmMusicCastDialogFragment.selectedDevice = selDevice
                    adapter.deviceList.forEach {
                        it.isCastSelected = it.deviceMAC == selDevice.deviceMAC
                    }
                    // Any row may have changed its flag, so the whole list is rebound rather than
                    // single items.
                    adapter.notifyDataSetChanged()
                }
            }
        }

    /**
     * Implemented by the host; each method is called only through mListener.
     */
    interface DialogListener {
        fun dismissDialog()

        fun updateCastStatus(isEnabled: Boolean)

        fun logMusicCastEvent(devicePid: String)
    }

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    override fun onStart() {
        super.onStart()
        // Widens the window to the full screen width while the height follows the content.
        dialog?.window?.setLayout(
            ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.fragment_hm_dialog_music_cast, container, false
        )
        // A transparent window background lets the layout's own shape show at the bottom of the
        // screen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        // With both cancel paths off, neither an outside touch nor Back closes the dialog; only
        // the buttons, the empty-list path or the host do.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        // Forwards a dismissal to the host if a listener is set.
        dialog?.setOnDismissListener {
            Logger.d(TAG, "HmMusicCastDialogFragment dismissDialog")
            mListener?.dismissDialog()
        }

        // initView must run before initObserver: it creates mAdapter and musicCastViewModel, which
        // the observer reads with !! and lateinit access.
        initView(rootView)
        initObserver()
        return rootView
    }

    private fun initObserver() {
        // Bound to the view's lifecycle, so updates stop once the view is destroyed.
        musicCastViewModel.connectedDeviceList.observe(viewLifecycleOwner) { hmDevices: List<HmDevice> ->
            Logger.d(
                this.TAG, "hmDevices:size:" + hmDevices.size
            )
            Logger.d(this.TAG, "connected hmDevices details " + hmDevices.toString())
            // With no connected device left, hides the list, resets the texts, tells the host
            // casting is off and closes the dialog.
            if (hmDevices.isEmpty()) {
                Logger.d(
                    this.TAG, "HmMusicCastDialogFragment Close the dialog and hide the cast icon as list is empty"
                )
                productRecyclerView?.visibility = View.GONE
                setDetails()
                updateCastStatus(false)
                dismiss()
                return@observe
            }

            // Incoming devices whose connectAddress is not yet shown. Example: shown [A, B],
            // incoming [A, B, C] gives [C].
            val tempList = hmDevices.filterNot { newDevice ->
                mAdapter!!.deviceList
                    .map { it.connectAddress }
                    .contains(newDevice.connectAddress)
            }

            // If new devices were found, the count changed or no device is selected, update UI
            if (tempList.isNotEmpty() || hmDevices.size != mAdapter!!.deviceList.size || mAdapter!!.deviceList.none { it.isCastSelected }) {
                // Example: shown [A, B] with A marked and incoming [A, B] skips the refresh;
                // incoming [A] refreshes because the sizes differ; shown [A, B] with none marked
                // refreshes so the active address can be applied.
                this.productRecyclerView?.visibility = View.VISIBLE
                Logger.d(this.TAG, "activeDeviceAddress : " + activeDeviceAddress)
                // Without a known active address, the incoming flags are kept as they arrive.
                if (activeDeviceAddress != null) {
                    for (hmDevice in hmDevices) {
                        // Sets the flags on the incoming objects, which the adapter then receives.
                        hmDevice.isCastSelected = (activeDeviceAddress == hmDevice.deviceMAC)
                        Logger.d(
                            this.TAG,
                            "hmMusicCastDevice mac address : " + hmDevice.deviceMAC + " and isCastSelected : " + hmDevice.isCastSelected
                        )
                    }
                }
                // The adapter is refreshed with the incoming list, whether or not a device is
                // marked.
                mAdapter?.refresh(hmDevices)
                Logger.d(this.TAG, "refresh called for list size : " + hmDevices.size)
            } else {
                Logger.d(this.TAG, "tempList:size:after compare " + tempList.size)
            }
        }
    }

    /**
     * Assigned in initView; onResume uses it and runs only after onCreateView in the fragment
     * lifecycle.
     */
    lateinit var musicCastViewModel: MusicCastViewModel

    override fun onResume() {
        super.onResume()
        musicCastViewModel.onResume()
        // Rewrites the fixed title, message and button texts each time the dialog resumes.
        setDetails()
    }
    private fun initView(rootView: View) {
        button1 = rootView.findViewById(R.id.button1)
        button2 = rootView.findViewById(R.id.button2)
        closeButton = rootView.findViewById(R.id.closeButton)
        title = rootView.findViewById(R.id.title)
        desc = rootView.findViewById(R.id.message)
        setDetails()
        // The close path changes no device and logs no event.
        closeButton?.setOnClickListener {
            // Asks the host to dismiss. A recreated dialog has no host listener and dismisses
            // itself.
            mListener?.dismissDialog() ?: dismiss()
        }

        // setActiveDevice only starts an asynchronous proxy request that captures the chosen
        // BluetoothDevice, so the dialog is closed right away without waiting for the switch.
        button1?.setOnClickListener {
            setActiveDevice()
            selectedDevice?.let { mListener?.logMusicCastEvent(it.devicePid) }
            mListener?.dismissDialog() ?: dismiss()
        }
        productRecyclerView = rootView.findViewById(R.id.deviceRecyclerView)
        productRecyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        context?.let { ctx ->
            productRecyclerView?.addItemDecoration(
                CastItemDecoration(ctx, R.drawable.cast_item_divider)
            )
        }
        mAdapter = MusicCastRecyclerAdapter(activity, deviceCastListener)

        productRecyclerView?.adapter = mAdapter
        // Shows the constructor list at once, before the observer's first update arrives.
        mAdapter?.refresh(listedDevices)
        productRecyclerView?.visibility = View.VISIBLE
        // Scoped to this fragment through ViewModelProvider(this).
        musicCastViewModel = ViewModelProvider(this)[MusicCastViewModel::class.java]
        // Get the active device from Bluetooth A2dp, and lets refresh the list based on
        // which the cast selection can be populated
        getBluetoothA2dp()
    }

    private fun setActiveDevice() {
        // No tap means no selectedDevice, so nothing is switched.
        selectedDevice?.let {
            val btDevice: BluetoothDevice = BtHelper.getRemoteDevice(
                context?.applicationContext,
                it.deviceMAC
            )
            setBluetoothA2dp(btDevice)
        }
    }

    private fun setDetails() {
        // The same three texts are used on every call, so calling it again only resets them.
        title?.text = getString(R.string.stream_to_speaker)
        desc?.text = getString(R.string.select_stream_to_speaker)
        button1?.text = getString(R.string.next)
    }

    private fun updateCastStatus(status: Boolean) {
        mListener?.updateCastStatus(status)
    }

    /**
     * Requests an A2DP proxy. onServiceConnected then reads the active device once and closes the
     * proxy straight away, so the proxy is held only for that read.
     */
    private fun getBluetoothA2dp() {
        val manager =
            context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = manager.adapter
        adapter?.getProfileProxy(
            context?.applicationContext, object : BluetoothProfile.ServiceListener {
                override fun onServiceDisconnected(profile: Int) {
                }

                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    if (profile == BluetoothProfile.A2DP) {
                        doGetBluetoothA2dp(proxy)
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy)
                    }
                }
            }, BluetoothProfile.A2DP
        )
    }

    // 获取已连接或者正在连接的设备信息
    private fun doGetBluetoothA2dp(a2dp: BluetoothProfile) {
        // First calls getActiveDevice on the proxy by reflection. A device found there has its
        // address stored, and the constructor list is re-marked and refreshed at once.
        try {
            //获取正在连接的设备
            val device = a2dp.javaClass.getMethod("getActiveDevice")
                .invoke(a2dp)
            if (device != null) {
                val btDevice = device as BluetoothDevice
                Logger.d(
                    this.TAG, "btDevice address is : " + btDevice.address + " name  : " + btDevice.name
                )
                activeDeviceAddress = btDevice.address
                activeDeviceAddress?.let { address ->
                    for (hmDevice in listedDevices) {
                        // These are the same objects the adapter received in initView, so the
                        // refresh shows the new marks.
                        hmDevice.isCastSelected = (address == hmDevice.deviceMAC)
                    }
                }
                mAdapter?.refresh(listedDevices)
            } else {
                // When the proxy returns null, gets the A2DP binder from ServiceManager by
                // reflection and calls getActiveDevice on the interface wrapped around it.
                val clsServiceManager = Class.forName("android.os.ServiceManager")
                try {
                    val getService =
                        clsServiceManager.getDeclaredMethod("getService", String::class.java)
                    val retbinder =
                        getService.invoke(clsServiceManager.newInstance(), "bluetooth_a2dp") as IBinder?

                    if (retbinder != null) {
                        //获取正在连接的设备
                        val clsClass =
                            Class.forName("android.bluetooth.IBluetoothA2dp")
                        val construcle = clsClass.declaredClasses[0].getDeclaredMethod(
                            "asInterface", IBinder::class.java
                        )
                        construcle.isAccessible = true
                        val mService = construcle.invoke(null, retbinder)
                        val btDevice = mService?.javaClass?.getMethod("getActiveDevice")
                            ?.invoke(mService) as BluetoothDevice?
                        if (btDevice != null) {
                            Logger.d(
                                this.TAG,
                                "btDevice1 address is : " + btDevice.address + " name  : " + btDevice.name
                            )
                            // This branch only stores the address; the marking happens on the next
                            // observer update that passes the change check.
                            activeDeviceAddress = btDevice.address
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same proxy request as getBluetoothA2dp, but the callback tries to make deviceToConnect the
     * active device and then closes the proxy.
     */
    private fun setBluetoothA2dp(deviceToConnect: BluetoothDevice) {
        val manager =context?.applicationContext?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = manager.adapter
        adapter?.getProfileProxy(
            context?.applicationContext,
            object : BluetoothProfile.ServiceListener {
                override fun onServiceDisconnected(profile: Int) {
                }

                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    if (profile == BluetoothProfile.A2DP) {
                        doSetBluetoothA2dp(proxy, deviceToConnect);
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                    }
                }
            }, BluetoothProfile.A2DP
        );
    }

    private fun doSetBluetoothA2dp(a2dp: BluetoothProfile, deviceToConnect: BluetoothDevice) {
        try {
            val clsServiceManager =  Class.forName("android.os.ServiceManager")
            try {
                val getService = clsServiceManager
                    .getDeclaredMethod("getService", String::class.java)
                val retbinder = getService.invoke(
                    clsServiceManager.newInstance(),
                    "bluetooth_a2dp"
                ) as IBinder?
                if (retbinder == null) {
                    val method = a2dp.javaClass.getMethod("setActiveDevice", BluetoothDevice::class.java)
                    try {
                        // The Boolean result is only logged; the dialog does not react to a false
                        // result or an exception.
                        val isSuccess = method.invoke(a2dp, deviceToConnect) as Boolean
                        Logger.d(
                            this.TAG, "setBluetoothA2dp is : $isSuccess for BT device : ${deviceToConnect.address} and selected Mac address : ${selectedDevice?.deviceMAC}"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Marks the shown row whose deviceMAC equals btAddress, clears all others and refreshes the
     * adapter with the same list. Example: rows with MACs X and Y and btAddress Y leave only Y
     * marked.
     */
    private fun updateCastList(btAddress: String) {
        if (mAdapter != null && mAdapter!!.deviceList != null) {
            val list = mAdapter!!.deviceList
            for (hmDevice in list) {
                hmDevice.isCastSelected = (hmDevice.deviceMAC == btAddress)
                Logger.d(
                    this.TAG, "isCastSelected : + ${hmDevice.isCastSelected} and mac address is ${hmDevice.deviceMAC} "
                )
            }
            mAdapter!!.refresh(list)
        }
    }

}
