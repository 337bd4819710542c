/*
 * Adapter for the hub's draggable speaker grid. getView binds each device's name, dims offline
 * devices and hides the row being dragged. The drag grid calls setHiddenPosition, exchange and
 * delete to reshape the list underneath. setDevices must run before the first layout, because its
 * context is what inflates the rows. Every bound view is remembered by position so it can be
 * looked up later through getItemView.
 */
package com.quavorio.jblconnectplus.lists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.engine.model.HarmanDevice;
import com.quavorio.jblconnectplus.ui.reskinviews.MyDragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The hub's grid of known speakers: name and icon of each; online speakers show at full strength. */
public class MyGridAdapter extends BaseAdapter implements MyDragGridView.DragGridAdapter {
    /**
     * setDevices assigns the caller's list here without copying it, so exchange and delete change
     * that same list.
     */
    public List<HarmanDevice> devices = new ArrayList<>();
    /**
     * Holds the last view bound at each position. Old entries are never removed, so a recycled
     * view can stay listed under its earlier position as well.
     */
    private final Map<Integer, View> itemViews = new HashMap<>();
    private Context context;
    private RelativeLayout titleLayout;
    private ImageView imageView;
    private OnItemClickListener onItemClickListener;
    /**
     * -1 means no row is hidden.
     */
    private int hiddenPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public void setDevices(List<HarmanDevice> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    public void setTitleLayout(RelativeLayout titleLayout) {
        this.titleLayout = titleLayout;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The view last shown for this position, or null. */
    public View getItemView(int position) {
        return itemViews.get(position);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_connectplus_product_grid, parent, false);
        HarmanDevice device = devices.get(position);
        ((TextView) view.findViewById(R.id.text_view_item_connected_before_device_name)).setText(device.getDeviceName());
        view.setAlpha(device.isOnline() ? 1f : 0.4f);
        // Visibility is set in both directions because a recycled view may arrive still hidden
        // from its earlier position.
        view.setVisibility(position == hiddenPosition ? View.INVISIBLE : View.VISIBLE);
        // The listener field is read at click time, so a listener set after binding still gets the
        // tap. The position passed is the one captured when this view was bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) onItemClickListener.onItemClick(position, v);
            }
        });
        itemViews.put(position, view);
        return view;
    }

    @Override
    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void exchange(int oldPosition, int newPosition) {
        // Swapping 0 and 2 in [A, B, C] gives [C, B, A]. hiddenPosition does not move with the
        // swap.
        Collections.swap(devices, oldPosition, newPosition);
        notifyDataSetChanged();
    }

    @Override
    public void delete(int position) {
        // Removal shifts every later device down by one. The hidden mark is cleared so that no
        // remaining row stays invisible.
        devices.remove(position);
        hiddenPosition = -1;
        notifyDataSetChanged();
    }
}
