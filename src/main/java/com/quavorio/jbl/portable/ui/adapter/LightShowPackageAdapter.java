/*
 * Lays out light-show packages from a LightShowPackage as grid cells, each showing the package
 * name and an image chosen by whether its id matches the active package id. The constructor takes
 * the package list and initial active id from the message; setActivePackageId later moves the
 * highlight and rebinds every cell. The active cell gets the supplied highlight background and its
 * animation resource loaded through Glide, the others a plain background and static icon. Taps are
 * forwarded to the listener from setListener; the adapter itself never changes the active id on a
 * click.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.quavorio.jbl.portable.R;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightShowPackage;

import java.util.List;

public class LightShowPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "LightShowPackageAdapter";
    private OnItemClickListener listener;
    /**
     * Compared case-insensitively with each item's package id; the id c1 marks the canvas entry.
     */
    private String activePackageId = null;
    private Context context;
    List<LightPackageItem> mThemeModels = null;
    /**
     * The same drawable instance is set as the background of whichever cell is active.
     */
    private GradientDrawable highlightBg;

    public LightShowPackageAdapter(Context context, LightShowPackage lightShowPackage, GradientDrawable highlightBg) {
        this.context = context;

        // The list is held as returned by getPackageList; a null list gives zero cells in
        // getItemCount.
        activePackageId = lightShowPackage.getActivePackageId();
        mThemeModels = lightShowPackage.getPackageList();

        Logger.d(TAG, "lightShowPackage activePackageId = " + activePackageId);
        this.highlightBg = highlightBg;
    }

    public void setActivePackageId(String curid) {
        activePackageId = curid;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_grid_item, parent, false);
        return new GridViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHoder, int position) {
        GridViewHolder holder = (GridViewHolder) viewHoder;
        // Positions below the list size are package cells; any other position goes to the canvas
        // branch.
        if (position < mThemeModels.size()) {
            LightPackageItem theme;
            theme = mThemeModels.get(position);

            String itemName = theme.getPackageName();
            holder.name.setText(itemName);

            // The item id is the receiver, so a null active id matches no cell and nothing is
            // highlighted; for example an active id "p2" matches an item id "P2".
            if (theme.getPackageId().equalsIgnoreCase(activePackageId)) {
                holder.layout.setBackground(highlightBg);
                // Resource names come from the package item as strings and are resolved at run
                // time; getIdentifier returns 0 when no drawable has that name.
                int id = context.getResources().getIdentifier(theme.getPackageAnimation(), "drawable", context.getPackageName());
                // The active cell loads its animation resource through Glide into the image view,
                // while inactive cells set the icon resource directly.
                Glide.with(context).load(id).into(holder.image);
            } else {
                holder.layout.setBackgroundResource(R.drawable.grid_item_bg2);
                int id = context.getResources().getIdentifier(theme.getPackageIcon(), "drawable", context.getPackageName());
                holder.image.setImageResource(id);
            }

            // The listener field is read at tap time, so a listener set after binding still
            // receives taps.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLightShowClick(theme);
                    }
                }
            });
        } else {
            holder.name.setText(R.string.canvas);

            // The literal is the receiver, so this test stays null-safe when no active id is
            // known.
            if ("c1".equalsIgnoreCase(activePackageId)) {
                holder.layout.setBackground(highlightBg);
                int id = context.getResources().getIdentifier("customize_new_card", "drawable", context.getPackageName());
                Glide.with(context).load(id).into(holder.image);
            } else {
                holder.layout.setBackgroundResource(R.drawable.grid_item_bg2);
                int id = context.getResources().getIdentifier("customized_grey", "drawable", context.getPackageName());
                holder.image.setImageResource(id);
            }

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCanvasClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mThemeModels == null ? 0 : mThemeModels.size();
    }

    public interface OnItemClickListener {
        void onLightShowClick(LightPackageItem theme);

        void onCanvasClick();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class GridViewHolder extends RecyclerView.ViewHolder {

        private LottieAnimationView image;
        private TextView name;
        private ViewGroup layout;

        public GridViewHolder(View itemView) {
            super(itemView);
            layout = (ViewGroup) itemView.findViewById(R.id.layout);
            image = (LottieAnimationView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
