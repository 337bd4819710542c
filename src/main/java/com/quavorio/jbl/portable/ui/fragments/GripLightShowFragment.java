/*
 * Shows a horizontal picker of speaker light shows, sends the user's choice to the hosting
 * dashboard activity, and keeps the selected item centered. initLightShowLibrary binds the views
 * and reads the Grip firmware flag from the host. It then builds the show list and the adapter
 * that matches the device PID, pre-fills the view pool and applies the device's current show. The
 * host pushes later state in through selectedLightShow, lightStateChanged, firmwareUpgraded and
 * setLightOffVisibility. Selection and scrolling share scrolledToPosition, and a show's index in
 * lightShowNewList is used as its adapter position.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.BaseFragment;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.GripEditLightShowActivity;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.stereo.StereoGroupDashboardActivity;
import com.quavorio.jbl.portable.ui.adapter.Go5LightShowAdapter;
import com.quavorio.jbl.portable.ui.adapter.GripLightShowAdapter;
import com.quavorio.jbl.portable.ui.adapter.Xtreme5LightShowAdapter;
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView;
import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.LightShowNew;
import com.quavorio.sdk.utils.DeviceUtils;

import java.util.List;

public class GripLightShowFragment extends BaseFragment<LightShowPulse5FragmentViewModel> implements GripLightShowAdapter.OnItemClickListener, Go5LightShowAdapter.OnItemClickListener, Xtreme5LightShowAdapter.OnItemClickListener {
    public static final String TAG = "LightShowPulse5Fragment";

    private RecyclerView recycler_view;
    private CustomFontTextView        shuffleEditButton;
    private ImageView                 offLightImageView;
    private ImageView                 switchImageView;
    private CustomFontTextView        turnOffLightsTextView;
    private CustomFontTextView        lightShowTitleTextView;
    RecyclerView.Adapter adapter;
    /**
     * Holds the position last centered by the scrolling code, or -1 when none has been, so the
     * first selection always scrolls.
     */
    private int scrolledToPosition = -1;
    private List<LightShowNew> lightShowNewList;
    /**
     * Defaults to true and is overwritten only for Grip devices, from the host activity;
     * firmwareUpgraded sets it back to true. Both the show list and GripLightShowAdapter depend on
     * it.
     */
    private boolean isNewFirmware = true;

    public GripLightShowFragment() {

    }

    @Override
    public void onChanged(@Nullable Object o) {

    }

    @Override
    protected LightShowPulse5FragmentViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(LightShowPulse5FragmentViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_grip_light_show, container, false);
        Logger.d(TAG, "  onCreateView");
        initLightShowLibrary(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    protected void initLightShowLibrary(View view) {

        recycler_view = view.findViewById(R.id.recycler_view);
        offLightImageView = view.findViewById(R.id.iv_off_light);
        switchImageView = view.findViewById(R.id.iv_switch);
        turnOffLightsTextView = view.findViewById(R.id.tv_turn_off_lights);
        lightShowTitleTextView = view.findViewById(R.id.tv_light_show);
        shuffleEditButton = view.findViewById(R.id.editButton);

        // With no device, neither the adapter nor the light switch is set up; only the edit button
        // below is wired, and its click returns early.
        if (null != mainDevice) {

            // Applies the current on/off look before the adapter exists; it only touches alpha,
            // the switch icon and layout suppression.
            lightStateChanged();

            // Grip devices take the firmware flag from whichever dashboard hosts the fragment;
            // only non-Grip devices make the light switch visible here.
            if(DeviceUtils.isGripPid(mainDevice.getDevicePid())) {
                if(requireActivity() instanceof StereoGroupDashboardActivity) {
                    isNewFirmware = ((StereoGroupDashboardActivity) requireActivity()).isGripNewFirmware();
                }
                else if (requireActivity() instanceof NewDashboardActivity) {
                    isNewFirmware = ((NewDashboardActivity) requireActivity()).isGripNewFirmware();
                }
            }
            else {
                switchImageView.setVisibility(View.VISIBLE);
            }
            
            // Built after the firmware flag is settled, because the list depends on it.
            lightShowNewList = LightShowNew.Companion.getLightShow(mainDevice.getDevicePid(), isNewFirmware);

            recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

            if (!DeviceUtils.isGripPid(mainDevice.getDevicePid())) {
                lightShowTitleTextView.setText(R.string.light_theme);
            } else {
                lightShowTitleTextView.setText(R.string.light_show);
            }

            adapter = getAdapter(mainDevice);
            recycler_view.setAdapter(adapter);
            // Keeps up to 12 scrolled-off item views cached for reuse without rebinding, and
            // preloadRecyclerItems(6) adds six bound holders to the pool.
            recycler_view.setItemViewCacheSize(12);
            preloadRecyclerItems(6);

            // Starts at the first item, then selectedLightShow centers the device's current show.
            recycler_view.scrollToPosition(0);
            selectedLightShow(mainDevice.getLightShowId());
            switchImageView.setOnClickListener(v -> {
                // Asks the host for the opposite of the device's current light state; the switch
                // icon itself changes only when lightStateChanged is called.
                boolean lightState = !mainDevice.getLightState();
                // Any host other than StereoGroupDashboardActivity is cast to
                // NewDashboardActivity.
                if(requireActivity() instanceof StereoGroupDashboardActivity) {
                    ((StereoGroupDashboardActivity) requireActivity()).changeLightShowState(lightState);
                }
                else {
                    ((NewDashboardActivity) requireActivity()).changeLightShowState(lightState);
                }
            });
        }
        shuffleEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDevice == null) {
                    return;
                }
                // Opens the editor and identifies the device by its connect address under
                // "KEY_DEVICE_HOLDER".
                Intent intent = new Intent(getActivity(), GripEditLightShowActivity.class);
                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
                startActivity(intent);
            }
        });

    }

    /**
     * Chooses the adapter by PID. Go5 and Xtreme5 get their own adapters, and every other PID,
     * Grip included, gets GripLightShowAdapter with the current isNewFirmware, so the flag must be
     * set before this call.
     */
    private RecyclerView.Adapter getAdapter(HmDevice hmDevice) {
        RecyclerView.Adapter adapter;
        if(DeviceUtils.isGo5Pid(hmDevice.getDevicePid())) {
            adapter = new Go5LightShowAdapter(requireContext(), hmDevice,this);
        } else if(DeviceUtils.isXtreme5Pid(hmDevice.getDevicePid())) {
            adapter = new Xtreme5LightShowAdapter(requireContext(), hmDevice, this);
        } else {
            adapter = new GripLightShowAdapter(requireContext(), hmDevice.getDevicePid(), isNewFirmware, this);
        }

        return adapter;
    }

    /**
     * Forwards the selection to whichever of the three adapter types is attached; any other
     * adapter is left untouched.
     */
    private void setSelectedLightShow(LightShowNew lightShow) {
        if(adapter instanceof GripLightShowAdapter) {
            ((GripLightShowAdapter)adapter).selectedLightShow(lightShow);
        }
        else if(adapter instanceof  Go5LightShowAdapter) {
            ((Go5LightShowAdapter)adapter).selectedLightShow(lightShow);
        }
        else if(adapter instanceof  Xtreme5LightShowAdapter) {
            ((Xtreme5LightShowAdapter)adapter).selectedLightShow(lightShow);
        }
    }

    /**
     * The adapter and lightShowNewList are both rebuilt for the new-firmware flag, and the
     * current selection is applied again.
     */
    public void firmwareUpgraded() {
        if(mainDevice != null ) {
            isNewFirmware = true;
            recycler_view.setAdapter(null);
            lightShowNewList =  LightShowNew.Companion.getLightShow(mainDevice.getDevicePid(), isNewFirmware);
            adapter = getAdapter(mainDevice);
            recycler_view.setAdapter(adapter);
            preloadRecyclerItems(6);
            // Reset so the selection below scrolls even if its index matches the item centered
            // under the old adapter.
            scrolledToPosition = -1;
            selectedLightShow(mainDevice.getLightShowId());
        }
    }

    @Override
    public void onItemClick(@NonNull LightShowNew lightShow) {
        changeLightShow(lightShow);
    }

    private void changeLightShow(@NonNull LightShowNew lightShow) {

        // For non-Grip devices a tap is ignored while the lights are off, but Grip devices always
        // accept it. The host is told first, and then the list highlights the show.
        if (mainDevice != null && (DeviceUtils.isGripPid(mainDevice.getDevicePid()) || mainDevice.getLightState()) ) {
            if(requireActivity() instanceof StereoGroupDashboardActivity) {
                ((StereoGroupDashboardActivity) requireActivity()).changeLightShow(lightShow);
            }
            else {
                ((NewDashboardActivity) requireActivity()).changeLightShow(lightShow);
            }
            selectedLightShow(lightShow);
        }
    }

    public void selectedLightShow(LightShowNew lightShow) {
        if (null != mainDevice) {
            // OFF is never scrolled to. It only updates the adapter's selection and freezes the
            // list with suppressLayout(true), while any other show unfreezes it.
            if (lightShow != LightShowNew.OFF) {
                // A show missing from lightShowNewList gives index -1, so it causes no scroll but
                // is still passed to the adapter as selected.
                int index = lightShowNewList.indexOf(lightShow);
                if (index >= 0) {
                    // 已居中的当前项不再重复滚动
                    if(index != scrolledToPosition || !isItemAlreadyCentered(index)) {
                        setSmoothScroll(index);
                    }
                }

                setSelectedLightShow(lightShow);
                recycler_view.suppressLayout(false);
            } else {
                setSelectedLightShow(lightShow);
                recycler_view.suppressLayout(true);
            }
        }
    }

    /**
     * Only non-Grip devices react. With the lights off, the list drops to half alpha, the switch
     * shows its off icon, and layout is suppressed so the list cannot scroll; turning the lights
     * on reverses all three.
     */
    public void lightStateChanged() {
        if (null != mainDevice && !DeviceUtils.isGripPid(mainDevice.getDevicePid())) {
            if (!mainDevice.getLightState()) {
                recycler_view.setAlpha(0.5f);
                switchImageView.setImageResource(R.drawable.ic_le_switch_off);
                recycler_view.suppressLayout(true);
            } else {
                switchImageView.setImageResource(R.drawable.ic_le_switch_on);
                recycler_view.setAlpha(1);
                recycler_view.suppressLayout(false);
            }
        }
    }
    /**
     * Shows or hides the off-light icon and its label together, using a View visibility constant.
     */
    public void setLightOffVisibility(Integer visibility) {
        offLightImageView.setVisibility(visibility);
        turnOffLightsTextView.setVisibility(visibility);
    }

    /**
     * Brings a position to the middle of the list. Out-of-range positions and an item that is
     * already centered are ignored. The first and last items are only scrolled into view, without
     * centering. Otherwise the list jumps to the item, and on a later frame centerItemIfNeeded
     * nudges it into the middle.
     */
    public void setSmoothScroll(final int position) {
        final RecyclerView rv = recycler_view;

        // Returns quietly when no adapter is attached yet, which also makes the item count below
        // safe to read.
        if (rv == null || rv.getAdapter() == null) {
            return;
        }

        int itemCount = rv.getAdapter().getItemCount();

        // 边界检查
        if (position < 0 || position >= itemCount) {
            return;
        }

        if(position == scrolledToPosition && isItemAlreadyCentered(position)) {
            return;
        }

        if(position == 0 || position == lightShowNewList.size()-1) {
            recycler_view.scrollToPosition(position);
            scrolledToPosition = position;
            return;
        }

        // Other layout managers cannot be measured by the centering helpers, so they only get the
        // plain jump.
        if (!(rv.getLayoutManager() instanceof LinearLayoutManager)) {
            rv.scrollToPosition(position);
            scrolledToPosition = position;
            return;
        }

        // 第一步：立即精确定位
        rv.scrollToPosition(position);

        // 第二步：在下一帧检查是否需要微调
        rv.post(() -> {
            // Runs on a later message-loop pass, after the jump has had a chance to lay out, so
            // findViewByPosition can find the item.
            if(isItemAlreadyCentered(position)) {
                scrolledToPosition = position;
                return;
            }
            centerItemIfNeeded(position);

        });
    }

    // 检查项目是否已经居中
    private boolean isItemAlreadyCentered(int position) {
        // Returns true only when the item is laid out and its left edge lies within 2 px of a
        // centered left edge. A list that has not been measured (width 0) or an off-screen item
        // counts as not centered.
        if (!(recycler_view.getLayoutManager() instanceof LinearLayoutManager)) return false;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler_view.getLayoutManager();
        View itemView = layoutManager.findViewByPosition(position);

        if (itemView == null) return false;

        int parentWidth = recycler_view.getWidth();
        if (parentWidth == 0) return false;

        // Example: a 1080 px list and a 300 px item give centerOffset 540 - 150 = 390, so a left
        // edge at 392 counts as centered and one at 393 does not.
        int centerOffset = parentWidth / 2 - itemView.getWidth() / 2;
        int currentLeft = itemView.getLeft();

        // 检查是否在合理范围内（允许几像素的误差）
        return Math.abs(currentLeft - centerOffset) <= 2;
    }

    /**
     * Measures the gap between the item's left edge and the centered spot, and smooth-scrolls by
     * exactly that gap.
     */
    private void centerItemIfNeeded(int position) {
        if (!(recycler_view.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler_view.getLayoutManager();
        View itemView = layoutManager.findViewByPosition(position);

        if (itemView == null) {
            return;
        }

        int parentWidth = recycler_view.getWidth();
        if (parentWidth == 0) {
            return;
        }

        int centerOffset = parentWidth / 2 - itemView.getWidth() / 2;
        int currentLeft = itemView.getLeft();
        // Example: with centerOffset 390 and the left edge at 500, delta is 110, and
        // smoothScrollBy(110, 0) moves the content 110 px left, putting the edge at 390. A
        // negative delta scrolls the other way.
        int delta = currentLeft - centerOffset;

        // 只有当差距较大时才进行微调
        if (Math.abs(delta) > 2) { // 2px阈值
            recycler_view.smoothScrollBy(delta, 0);
        }
        // Recorded even when the 2 px tolerance skipped the scroll; the early returns above leave
        // it unchanged, so a later call tries again.
        scrolledToPosition = position;
    }
    /**
     * Creates and binds view holders for the first min(itemCount, adapter count) positions and
     * puts them in the recycled pool, so the first items can appear without inflation. The cap per
     * view type is raised to max(preloadCount, 5) so the holders are kept. For example, 6
     * requested from 10 items gives a cap of 6, and 3 items give 5.
     */
    private void preloadRecyclerItems(int itemCount) {
        if(recycler_view == null || adapter == null) return;
        final int totalItems = adapter.getItemCount();
        if(totalItems == 0) return;

        final int preloadCount = Math.min(itemCount, totalItems);
        //获取RecyclerView的回收池
        RecyclerView.RecycledViewPool pool = recycler_view.getRecycledViewPool();
        for(int i = 0; i < preloadCount; i++) {
            final int position = i;
            // 获取当前位置的ViewType
            int viewType = adapter.getItemViewType(position);
            // 设置最大回收量
            pool.setMaxRecycledViews(viewType, Math.max(preloadCount, 5));

            RecyclerView.ViewHolder viewHolder = adapter.createViewHolder(recycler_view,viewType);
            // Binds this position's data into the holder now, before the holder goes into the
            // pool.
            adapter.onBindViewHolder(viewHolder,position);
            // 将预加载的ViewHolder放入回收池
            pool.putRecycledView(viewHolder);
        }

    }
}
