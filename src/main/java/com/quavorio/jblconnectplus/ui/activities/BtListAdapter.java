/*
 * Shows a caller-owned list of BtDeviceItem as one TextView row each. The caller changes the list
 * itself and then calls refresh or moveItem, which only notify RecyclerView and never touch the
 * list.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jblconnectplus.items.BtDeviceItem;

import java.util.List;

/** The Bluetooth device rows: each name, connected ones in blue. */
public class BtListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<BtDeviceItem> items;

    public BtListAdapter(Context context, List<BtDeviceItem> items) {
        this.context = context;
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void moveItem(int from, int to) {
        notifyItemMoved(from, to);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of simple_list_item_1 is a TextView, which onBindViewHolder casts itemView to;
        // the empty anonymous subclass is needed because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(items.get(position).name);
        // Connected rows are blue and the others dark grey; both colours are set on every bind, so
        // a recycled row never keeps an old colour.
        text.setTextColor(items.get(position).connected ? Color.rgb(0x15, 0x65, 0xC0) : Color.DKGRAY);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
