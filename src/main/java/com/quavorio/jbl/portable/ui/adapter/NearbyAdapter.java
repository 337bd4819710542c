/*
 * Lists nearby devices by name and icon and spins a loading indicator on the row of the device
 * being connected. showLoading(HmDevice) marks that device and hideLoading clears it; both rebind
 * every row. Each bind either starts or stops one shared ValueAnimator, so at most one indicator
 * spins. While a device is marked as connecting, row taps are ignored; otherwise a tap passes the
 * row's position and device to the listener. setData must be called before rows can show.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;

import java.util.ArrayList;

public class NearbyAdapter extends RecyclerView.Adapter<NearbyAdapter.VH> {
    String TAG = "NearbyAdapter";
    private Context mContext;
    private HmDevice connectingModel;
    private int connectingIndex = -1;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<HmDevice> mData;

    public NearbyAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The device is matched to rows by MAC address when they are bound.
     */
    public void showLoading(HmDevice model) {
        Logger.d(TAG, "showLoading model = " + model.getDeviceMAC());
        this.connectingModel = model;
        notifyDataSetChanged();
    }

    public void hideLoading() {
        connectingModel = null;
        notifyDataSetChanged();
    }

    public void showLoading(int index) {
        Logger.d(TAG, "showLoading index = " + index);
        connectingIndex = index;
        notifyDataSetChanged();
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setData(ArrayList<HmDevice> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final TextView device_name;
        public final ImageView device_image, loading;

        public VH(View view) {
            super(view);
            device_name = (TextView) view.findViewById(R.id.device_name);
            device_image = (ImageView) view.findViewById(R.id.device_image);
            loading = (ImageView) view.findViewById(R.id.loading);
        }
    }

    /**
     * One animator serves the whole list; rotatingPosition is the adapter position whose indicator
     * it turns, or -1 when none does.
     */
    ValueAnimator rotationAnimator = null;
    int rotatingPosition = -1;

    /**
     * Any running animator is cancelled first, so starting on one row stops the spin on another.
     * The angle runs from 0 to 360 over 1500 ms, linearly and repeating without end (-1), which is
     * a steady 240 degrees per second.
     */
    void startLoadingAnimation(View view, int position) {
        view.setVisibility(View.VISIBLE);
        rotatingPosition = position;
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        rotationAnimator = ValueAnimator.ofFloat(0, 360);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(-1);
        rotationAnimator.setDuration(1500);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // animated value is the rotation angle in degrees
                float percent = (float) animation.getAnimatedValue();
                view.setRotation(percent);
            }
        });
        Logger.d(TAG, "startLoadingAnimation");
        rotationAnimator.start();
    }

    void stopLoadingAnimation(View view, int position) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        // The indicator is always hidden, but the animator is only cancelled when it belongs to
        // this position. Example: with row 2 spinning, binding row 0 hides row 0's indicator and
        // leaves row 2 turning.
        if (rotationAnimator != null && rotatingPosition == position) {
            Logger.d(TAG, "stopLoadingAnimation");
            rotationAnimator.cancel();
            rotationAnimator = null;
            rotatingPosition = -1;
        }
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        HmDevice model = mData.get(position);
        if (model != null) {
            holder.device_name.setText(model.getDeviceName());
            UiUtils.loadProductIcon(mContext, holder.device_image, model, R.drawable.default_speaker, 80, 80);
            // The MAC comparison ignores case.
            if (connectingModel != null && model.getDeviceMAC().equalsIgnoreCase(connectingModel.getDeviceMAC())) {
                startLoadingAnimation(holder.loading, position);
                Logger.d(TAG, "startLoadingAnimation");
            } else {
                stopLoadingAnimation(holder.loading, position);
                Logger.d(TAG, "stopLoadingAnimation");
            }


        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored while any device is connecting.
                if (connectingModel != null ) {
                    Logger.d(TAG, "connectingModel != null ");
                    return;
                }
                // mData and position are read again at tap time, because setData may have replaced
                // the list since this row was bound.
                if (mData == null || position >= mData.size()) return;
                HmDevice model = mData.get(position);
                if (model != null) {
                    if (mOnItemClickListener != null) {
                        Logger.d(TAG, "model.getDeviceName() = " + model.getDeviceName() + " , position = " + position + " mac = " + model.getDeviceMAC());
                        mOnItemClickListener.onItemClick(position, model);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mData == null) return 0;
        return mData.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.near_by_item, parent, false);
        return new VH(contactView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, HmDevice model);
    }
}
