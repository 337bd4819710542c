/*
 * Shows a bottom sheet that lists party devices. The caller fills the list with setPartyBoostList
 * and calls setListener before showing it. When the view is built, initView sorts A2DP-connected
 * devices first and hands the list to a PartyBoostListRecyclerAdapter, with this sheet as the
 * adapter's selection listener. Only removeOnSelectedDevice acts. It closes the sheet and, for an
 * A2DP-connected device, opens a PartyBoostQuitBottomDialog that gets the stored listener.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quavorio.jbl.portable.R
import com.quavorio.sdk.device.HmDevice
import java.util.LinkedList

class PartyBoostListBottomDialog : BottomSheetDialogFragment(), PartyBoostSelectedListener {

    private lateinit var recyclerView: RecyclerView
    private var selectedListener: PartyBoostSelectedListener? = null
    /**
     * This must be filled before onCreateView runs, or the sheet shows an empty list.
     * setPartyBoostList only appends, so calling it twice lists devices twice.
     */
    private var deviceList = LinkedList<HmDevice>()
    lateinit var adapter: PartyBoostListRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.onStart()
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 在这里创建 DialogFragment 的视图
        val view = inflater.inflate(R.layout.party_boost_bottom_sheet, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // sortedWith returns a new list, so the sorted copy is written back into deviceList. The
        // sort is stable, so devices with the same A2DP state keep their order. For example, [off
        // A, on B, off C] becomes [B, A, C].
        deviceList.sortedWith(
            A2dpConnectedDescendingComparator()
        )
            .apply {
                deviceList.clear()
                deviceList.addAll(this)
            }
        adapter = PartyBoostListRecyclerAdapter(requireActivity() as Context, deviceList)
        recyclerView.adapter = adapter
        // Selections made in the list come back to this sheet, not straight to selectedListener.
        adapter.selectedListener = this@PartyBoostListBottomDialog
    }

    fun setPartyBoostList(partyBoostGroupDeviceList: LinkedList<HmDevice>) {
        deviceList.addAll(partyBoostGroupDeviceList)
    }

    fun setListener(listener: PartyBoostSelectedListener) {
        selectedListener = listener
    }

    override fun connectSelectedDevice(hmDevice: HmDevice) {
    }

    override fun setMusicPlayPause(hmDevice: HmDevice) {
    }

    override fun setMusicPlayPrevious(hmDevice: HmDevice) {
    }

    override fun setMusicPlayNext(hmDevice: HmDevice) {
    }

    override fun setMusicPlayVolume(hmDevice: HmDevice, volume: Int) {
    }

    override fun removeOnSelectedDevice(hmDevice: HmDevice) {
        // The sheet closes in every case. For a device that is not A2DP-connected, nothing else is
        // shown.
        dismiss()
        if (hmDevice.isA2dpConnected()) {
            val dialog = PartyBoostQuitBottomDialog()
            // This throws if setListener was never called, because selectedListener is forced
            // non-null here.
            dialog.setListener(selectedListener!!)
            dialog.setPartyBoostData(hmDevice)
            dialog.show(parentFragmentManager, dialog.tag)
        }
    }

    override fun showDeviceDetails(hmDevice: HmDevice, isFromParty: Boolean) {
    }

    override fun showQuitPartyDialog(hmDevice: HmDevice) {
    }
}
