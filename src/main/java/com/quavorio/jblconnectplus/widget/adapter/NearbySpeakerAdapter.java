/*
 * Binds a list of speaker models to rows, each with the model's name, an image from DeviceImages
 * and a loading mark. setDevices replaces the whole list, and setConnectingDevice marks one model
 * as being joined. While a model is marked, taps on every row are ignored; resetConnectingState
 * clears the mark so rows can be tapped again. Each change redraws all rows.
 */
package com.quavorio.jblconnectplus.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.util.DeviceImages;

import java.util.ArrayList;
import java.util.List;

/** The nearby speakers, one row each; the row being joined shows its loading mark. */
public class NearbySpeakerAdapter extends RecyclerView.Adapter<NearbySpeakerAdapter.Holder> {
    public interface OnSpeakerClickListener {
        void onSpeakerSelected(int position, JBLDeviceModel model);
    }

    private final Context context;
    /**
     * The list is kept as passed, not copied, so changes made to it elsewhere show only after
     * setDevices or another notify call.
     */
    private List<JBLDeviceModel> devices = new ArrayList<>();
    /**
     * Rows compare against this by reference, so the mark shows only when it is the same object as
     * the one in the list.
     */
    private JBLDeviceModel connecting;
    private OnSpeakerClickListener listener;

    public NearbySpeakerAdapter(Context context) {
        this.context = context;
    }

    public void setOnSpeakerClickListener(OnSpeakerClickListener listener) {
        this.listener = listener;
    }

    public void setDevices(List<JBLDeviceModel> devices) {
        this.devices = devices == null ? new ArrayList<>() : devices;
        notifyDataSetChanged();
    }

    public void setConnectingDevice(JBLDeviceModel model) {
        connecting = model;
        notifyDataSetChanged();
    }

    public void resetConnectingState() {
        setConnectingDevice(null);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.near_by_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        JBLDeviceModel model = devices.get(position);
        holder.name.setText(model.getDeviceName());
        holder.image.setImageResource(DeviceImages.getDeviceImage(context, model));
        // INVISIBLE rather than GONE keeps the mark's space, so the row's layout does not shift
        // when joining starts or ends.
        holder.loading.setVisibility(model == connecting ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, because the position bound earlier can be
            // stale after list changes; it is -1 if the row is being removed. The model was
            // captured when the row was bound.
            if (listener != null && connecting == null) listener.onSpeakerSelected(holder.getAdapterPosition(), model);
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Looks up the row's three views once, when the row is inflated, so that binding does not
     * search for them again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;
        final ImageView loading;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.device_name);
            image = view.findViewById(R.id.device_image);
            loading = view.findViewById(R.id.loading);
        }
    }
}
