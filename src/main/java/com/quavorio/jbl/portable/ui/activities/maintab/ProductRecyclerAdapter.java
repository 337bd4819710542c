/*
 * Shows a list of devices as cards in a RecyclerView. refresh replaces the whole list and redraws
 * every card, while notifyItemChange redraws only the card whose connect address matches a MAC.
 * onBindViewHolder picks one of two layouts: a stereo pair drawn as two side-by-side images, or a
 * single device image with its name. It then sets the status texts from the device's connection
 * state and whether the device supports radio. Tapping a card hands that device to the registered
 * listener.
 */
package com.quavorio.jbl.portable.ui.activities.maintab;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView;
import com.quavorio.jbl.portable.utils.StringUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.LLStereoConnectedType;

import java.util.ArrayList;
import java.util.List;

public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ProductViewHolder> {

    /**
     * Used as the inflater context, for screen density when converting dp to pixels, and as the
     * source of the application context for icon loading.
     */
    private FragmentActivity activity;
    /**
     * Never reassigned, only cleared and refilled, so a reference taken from getDeviceList keeps
     * seeing later refreshes.
     */
    private List<HmDevice> deviceList = new ArrayList<>();
    /**
     * May be null; taps are ignored until a listener is set.
     */
    private OnDeviceItemSelectedListener selectedListener;

    public void setSelectedListener(OnDeviceItemSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Returns the adapter's own backing list, not a copy, so changes made through it bypass the
     * notify calls.
     */
    public synchronized List<HmDevice> getDeviceList() {
        return deviceList;
    }

    public ProductRecyclerAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears before copying, so passing the list returned by getDeviceList leaves the adapter
     * empty, and a null list throws after the clear.
     */
    public synchronized void refresh(List<HmDevice> list) {
        Logger.d("ProductList", "refresh product list adapter called");
        deviceList.clear();
        deviceList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Linear scan that compares addresses ignoring case and notifies only the first match; if no
     * device matches, nothing is redrawn.
     */
    public synchronized void notifyItemChange(String mac) {
        Logger.d("ProductList", "notifyItemChange called : " + mac);
        for(int i=0;i<deviceList.size();i++){
            if(deviceList.get(i).getConnectAddress().equalsIgnoreCase(mac)){
                notifyItemChanged(i);
                break;
            }
        }
    }



    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the card layout params from the
        // RecyclerView while leaving attachment to the RecyclerView.
        return new ProductViewHolder(LayoutInflater.from(activity).inflate(R.layout.recycler_item_product_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        HmDevice hmDevice = deviceList.get(position);
        Logger.d("ProductList", "hmDevice name : " + hmDevice.getDeviceName() + " and device Mac : " + hmDevice.getDeviceMAC() + " and isStereoGrp : " + hmDevice.isStereoGroup() + " and channel : " + hmDevice.getChannel() + " and GrpId Exists : " + hmDevice.getGroupIdExists());

        // A connected Go4 Duo half without an established LL stereo link is shown as a single device
        boolean isGo4DeviceFilter = !((DeviceUtils.isGo4DuoLeftPid(hmDevice.getDevicePid()) || DeviceUtils.isGo4DuoRightPid(hmDevice.getDevicePid()))
                && hmDevice.isConnected() && hmDevice.isLLStereoGroupConnected() != LLStereoConnectedType.LL_STEREO_CONNECTED);

        // All three conditions must hold for the pair layout. For example, a connected Go4 Duo
        // half whose LL stereo link is not connected makes isGo4DeviceFilter false and falls to
        // the single-card branch.
        if (hmDevice.isStereoGroup() && hmDevice.getGroupIdExists() && isGo4DeviceFilter) {

            // Horizontal devices collapse both side images to zero height and pull them inward
            // with negative padding. At density 2.0, -65 × 2.0 + 0.5 = -129.5, which the int cast
            // truncates to -129.
            if (DeviceUtils.isSupportedFeature(hmDevice.getDevicePid(), "HORIZONTAL_DEVICE")) {
                holder.productLeftView.getLayoutParams().height = 0;
                holder.productRightView.getLayoutParams().height = 0;
                int padding = (int) (-65 * activity.getResources().getDisplayMetrics().density + 0.5f);
                holder.productLeftView.setPadding(padding, 0, 0, 0);
                holder.productRightView.setPadding(0, 0, padding, 0);
                holder.productLeftView.getLayoutParams().height = 0;
            } else {
                // Converts dp to pixels by adding 0.5 and truncating. At density 3.0 the padding
                // is 60.5, giving 60, and the height is 540.5, giving 540.
                int padding = (int) (20 * activity.getResources().getDisplayMetrics().density + 0.5f);
                holder.productLeftView.setPadding(padding, 0, 0, 0);
                holder.productRightView.setPadding(0, 0, padding, 0);
                int height = (int) (180 * activity.getResources().getDisplayMetrics().density + 0.5f);
                holder.productLeftView.getLayoutParams().height = height;
                holder.productRightView.getLayoutParams().height = height;
            }

            holder.productLeftView.setVisibility(View.VISIBLE);
            holder.productRightView.setVisibility(View.VISIBLE);

            // By default the primary device is drawn on the left; a primary on the STEREO_RIGHT
            // channel swaps the two, so each image matches its physical side.
            String leftMid = hmDevice.getDeviceMid();
            String rightMid = hmDevice.getSecDevMid();

            if (hmDevice.getChannel() == AudioChannel.STEREO_RIGHT) {
                leftMid = hmDevice.getSecDevMid();
                rightMid = hmDevice.getDeviceMid();
            }

            // Duo halves use a fixed pid string for each side instead of the device's own pid, so
            // each side gets its own image whichever half is primary.
            if (DeviceUtils.isGo4DuoLeftPid(hmDevice.getDevicePid()) || DeviceUtils.isGo4DuoRightPid(hmDevice.getDevicePid())) {
                setProductImageResource(holder.productLeftView, "215c", leftMid);
                setProductImageResource(holder.productRightView, "2181", rightMid);
            } else {
                setProductImageResource(holder.productLeftView, hmDevice.getDevicePid(), leftMid);
                setProductImageResource(holder.productRightView, hmDevice.getDevicePid(), rightMid);
            }

            // Hides the single image and both status texts for the pair layout, although the
            // status block further down sets the status visibility again.
            holder.productImageView.setVisibility(View.GONE);
            holder.statusTextView.setVisibility(View.GONE);
            holder.statusBTNotConnectTextView.setVisibility(View.GONE);


            // The pair's label comes from a per-pid config rather than from the device's own name.
            holder.productName.setText(DeviceUtils.getStereoDeviceNameConfig(hmDevice.getDevicePid()));

        } else {

            String deviceName = hmDevice.getDeviceName();
            // The limit counts bytes in the platform default charset, not characters. A 20-byte
            // name on a device that is not protocol 4 exceeds 16 and is split; protocol 4 devices
            // allow up to 32 bytes.
            int length16bytes = 16;
            if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.getDevicePid())) { // protocol4 devices allow longer names
                length16bytes = 32;
            }
            if (deviceName.getBytes().length > length16bytes) {
                deviceName = (StringUtil.getSplitText(deviceName, length16bytes));
            }
            holder.productName.setText(deviceName);
            setProductImageResource(holder.productImageView, hmDevice.getDevicePid(), hmDevice.getDeviceMid());

            holder.productImageView.setVisibility(View.VISIBLE);
            holder.productLeftView.setVisibility(View.GONE);
            holder.productRightView.setVisibility(View.GONE);

            // Only the text is set here; whether the status text is visible is decided by the
            // connection checks below.
            holder.statusTextView.setText(R.string.tap_to_connect);

            holder.statusTextView.setVisibility(View.VISIBLE);
        }
        // The lambda captures the device bound at this position but reads selectedListener when
        // the tap happens, so a listener set later still receives taps. isAutoConnect is always
        // false from here.
        holder.itemView.setOnClickListener(view -> {
            if (selectedListener != null) {
                selectedListener.onSelected(hmDevice, false);
            }
        });

        // For radio devices, no A2DP connection shows only the not-connected text; with A2DP, the
        // tap-to-connect text shows only while the device itself is not connected.
        if (DeviceUtils.isSupportedFeature(hmDevice.getDevicePid(), "RADIO_SUPPORT")) {
            if (!hmDevice.isA2dpConnected()) {
                holder.statusTextView.setVisibility(View.GONE);
                holder.statusBTNotConnectTextView.setVisibility(View.VISIBLE);
            } else {
                if (hmDevice.isConnected()) {
                    holder.statusTextView.setVisibility(View.GONE);
                    holder.statusBTNotConnectTextView.setVisibility(View.GONE);
                } else {
                    holder.statusTextView.setVisibility(View.VISIBLE);
                    holder.statusBTNotConnectTextView.setVisibility(View.GONE);
                }
            }
        } else {
            // For other devices the not-connected text is always hidden, and the status text shows
            // only while the device is disconnected.
            holder.statusBTNotConnectTextView.setVisibility(View.GONE);
            if (hmDevice.isConnected()) {
                holder.statusTextView.setVisibility(View.GONE);
            } else {
                holder.statusTextView.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ProductViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Animates the view's alpha linearly from 0.2 to 1 over one second, restarting from 0.2 each
     * cycle and repeating without end.
     */
    private void startAlphaAnimation(View view, int i) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.2f, 1f);
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // the animated value is used directly as the alpha
                float alpha = (float) animation.getAnimatedValue();
                Log.d("ProductRecyclerAdapter", "alpha:" + alpha);
                view.setAlpha(alpha);
            }
        });
        animator.start();
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    /**
     * Returns without loading when activity is null. The size 79 × 3.07 = 242.53 is truncated to
     * 242 pixels for both width and height.
     */
    private void setProductImageResource(ImageView imageView, String pid, String mid) {
        if (activity == null) {
            return;
        }
        UiUtils.loadProductIcon(activity.getApplicationContext(), imageView, pid, mid, R.drawable.default_speaker,
                (int) (79 * 3.07), (int) (79 * 3.07));
    }

    /**
     * Looks up the card's views once per holder so that binding reuses them.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView productName;
        ImageView productImageView;
        CustomFontTextView statusTextView;
        ImageView productLeftView;
        ImageView productRightView;
        CustomFontTextView statusBTNotConnectTextView;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.tv_product_name);
            productImageView = itemView.findViewById(R.id.iv_product);
            statusTextView = itemView.findViewById(R.id.tv_status);
            productLeftView = itemView.findViewById(R.id.iv_product_1);
            productRightView = itemView.findViewById(R.id.iv_product_2);
            statusBTNotConnectTextView = itemView.findViewById(R.id.tv_status_after_auth);

        }
    }

    /**
     * Receives the tapped device; isAutoConnect tells callers whether the selection came from a
     * user tap, and this adapter always passes false.
     */
    public interface OnDeviceItemSelectedListener {
        void onSelected(HmDevice hmDevice, boolean isAutoConnect);
    }

}
