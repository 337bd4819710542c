/*
 * Shows previously connected devices in a RecyclerView, one row each with the device name, an
 * "enter dashboard" label and a product icon. setMyAdapterList replaces the list, stores the
 * context used for icon loading and refreshes every row. Each bind records the row's icon view by
 * position so a caller can get it back through getCurrentRevealView, and each row tap is sent to
 * the registered OnDeviceItemSelectedListener together with its position.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.sdk.device.HmDevice;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ProductListAdapter";

    /**
     * Public and filled only by copying in setMyAdapterList, so outside changes to the caller's
     * list do not show up until that method is called again.
     */
    public LinkedList<HmDevice> mList = new LinkedList<>();
    private OnDeviceItemSelectedListener mOnDeviceItemSelectedListener;

    private Context mContext;

    /**
     * Holds, for each adapter position, the icon view of the holder most recently bound there; a
     * rebind of that position replaces the entry.
     */
    private Map<Integer, View> revealViewMaps = new HashMap<>();

    /**
     * The context must come with the list, because icon loading is skipped while mContext is null.
     */
    public void setMyAdapterList(List<HmDevice> list, Context context) {
        mList.clear();
        mList.addAll(list);
        mContext = context;
        notifyDataSetChanged();

    }

    public void setOnDeviceSelectedListener(OnDeviceItemSelectedListener l) {
        mOnDeviceItemSelectedListener = l;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id, so ids follow positions rather than devices.
        return position;
    }

    /**
     * 创建布局
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(viewGroup.getContext());
        MyViewHolder myViewHolder = new MyViewHolder(mLayoutInflater.inflate(R.layout.item_connected_before_device, viewGroup, false));
        return myViewHolder;
    }

    /**
     * 对每个布局参数进行设置
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ignores positions outside the current list, so a bind that arrives after the list has
        // shrunk returns instead of throwing.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        if (!(holder instanceof MyViewHolder)) {
            return;
        }
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        String deviceName = mList.get(position).getDeviceName();
        myViewHolder.textViewDeviceName.setText(deviceName);
        myViewHolder.enter_dashboard.setText(R.string.enter_dashboard);
        setProductImageResource(mList.get(position), myViewHolder.imageViewIcon);
        // The lambda captures the position at bind time and calls the listener without a null
        // check, so setOnDeviceSelectedListener has to be called before any row can be tapped.
        myViewHolder.rootView.setOnClickListener((v) -> {
            mOnDeviceItemSelectedListener.onSelected(position, v);
        });
        // Records the icon so a caller can get this row's view by position, for example for an
        // animation that starts from it.
        revealViewMaps.put(position, myViewHolder.imageViewIcon);
    }

    /**
     * 取得列表数量
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }


    private void setProductImageResource(HmDevice hmDevice, ImageView imageView) {
        if (mContext != null) {
            // The icon is loaded by UiUtils with default_speaker and 242, 242 as the extra
            // arguments.
            UiUtils.loadProductIcon(mContext, imageView, hmDevice, R.drawable.default_speaker, 242, 242);
        }
    }

    /**
     * Returns null for a position that has never been bound.
     */
    public View getCurrentRevealView(int position) {
        if (null != revealViewMaps && revealViewMaps.containsKey(position)) {
            return revealViewMaps.get(position);
        } else {
            return null;
        }
    }

    /**
     * Receives the adapter position of the tapped row and the row view that was clicked.
     */
    public interface OnDeviceItemSelectedListener {
        void onSelected(int position, View view);
    }

    /**
     * 定义布局变量
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textViewDeviceName;
        TextView enter_dashboard;
        ImageView imageViewIcon;
        View rootView;

        /**
         * The child views are looked up once per holder so that every later bind only sets their
         * values.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            textViewDeviceName = itemView.findViewById(R.id.text_view_item_connected_before_device_name);
            enter_dashboard = itemView.findViewById(R.id.enter_dashboard);
            imageViewIcon = itemView.findViewById(R.id.image_view_item_connected_before_device_icon);
            rootView = itemView.findViewById(R.id.linear_layout_item_connected_before_device);
        }
    }
}
