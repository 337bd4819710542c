/*
 * Binds light-show packages as dashboard cards: each card shows a localized name looked up from
 * the item's name as a string resource, a foreground image, an icon loaded through Glide, and a
 * background view that loops the item's raw animation when the item is active or shows a static
 * drawable dimmed otherwise. The active id comes first from the LightShowPackage passed in and
 * then from setActivePackageId, which rebinds every card. Taps on an inactive card go to the
 * listener, and the shared mClickable flag blocks further package taps for 500 ms after each one,
 * so rapid taps yield one callback.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.PackageLottieAnimationView;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightShowPackage;

import java.util.List;

public class LightShowPackageDashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "LightShowPackageDashAdapter";
    private OnItemClickListener listener;
    private String activePackageId = null;
    private Context context;
    List<LightPackageItem> mThemeModels = null;
    private GradientDrawable highlightBg;

    public LightShowPackageDashAdapter(Context context, LightShowPackage lightShowPackage, GradientDrawable highlightBg) {
        this.context = context;
        activePackageId = lightShowPackage.getActivePackageId();
        mThemeModels = lightShowPackage.getPackageList();
        Logger.d(TAG, "LightShowPackageDashAdapter activePackageId = " + activePackageId);
        this.highlightBg = highlightBg;
    }

    public void setActivePackageId(String curid) {
        activePackageId = curid;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mParentView = parent;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_item_dash, parent, false);
        return new GridViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHoder, int position) {
        GridViewHolder holder = (GridViewHolder) viewHoder;
        if (position < mThemeModels.size()) {
            Logger.d(TAG, "lightShowPackage onBindViewHolder position= " + position);
            LightPackageItem theme;
            theme = mThemeModels.get(position);
            // The package name holds a string resource name, not display text; a name with no
            // matching string makes getIdentifier return 0.
            int packageNameId = context.getResources().getIdentifier(theme.getPackageName(), "string", context.getPackageName());
            holder.name.setText(packageNameId);
            // The same drawable id serves the foreground view and, on inactive cards, the
            // background view.
            int id = context.getResources().getIdentifier(theme.getPackageBgIcon(), "drawable", context.getPackageName());
            // Looked up in the raw folder because setAnimation takes a raw resource id, unlike the
            // drawable lookups around it.
            int animationId = context.getResources().getIdentifier(theme.getPackageAnimation(), "raw", context.getPackageName());
            holder.foregroundImageView.setImageResource(id);
            if (theme.getPackageId().equalsIgnoreCase(activePackageId)) {
                // The still image is cleared first so a holder recycled from an inactive card does
                // not keep showing its static drawable under the animation.
                holder.imageBg.setImageDrawable(null);
                holder.imageBg.setAnimation(animationId);
                // INFINITE keeps the active card looping until a later bind pauses it.
                holder.imageBg.setRepeatCount(LottieDrawable.INFINITE);
                holder.imageBg.setHighlight();
                holder.imageBg.playAnimation();
            } else {
                holder.imageBg.setImageResource(id);
                // Pausing and clearing stop a loop the recycled holder may still be running from
                // an earlier active item.
                holder.imageBg.setLowlight();
                holder.imageBg.pauseAnimation();
                holder.imageBg.clearAnimation();
            }

            int packageIconId = context.getResources().getIdentifier(theme.getPackageIcon(), "drawable", context.getPackageName());
            Glide.with(context).load(packageIconId).into(holder.image);

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap fires only when a listener exists, an active id is known, the card is
                    // not already active and the debounce flag is open; tapping the active card
                    // does nothing.
                    if (listener != null && activePackageId != null && !activePackageId.equalsIgnoreCase(theme.getPackageId()) && mClickable) {
                        // Closed before the callback so a quick second tap on any package card is
                        // ignored until the delayed reset runs.
                        mClickable = false;
                        Logger.d(TAG, "  mClickable = false view = " + v);
                        // The highlight does not move here; it changes only when
                        // setActivePackageId is called.
                        listener.onLightShowClick(theme);
                        // re-enable clicks after a short debounce delay
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mClickable = true;
                                Logger.d(TAG, "  mClickable = true view = " + v);

                            }
                        }, 500);
                    }
                }
            });
        } else {
            holder.name.setText(R.string.canvas);

            // The literal is the receiver, so a null active id simply leaves the canvas cell
            // unhighlighted.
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

    private View mParentView;
    /**
     * Adapter-wide rather than per card, so one tap locks every package card for 500 ms.
     */
    private Boolean mClickable = true;

    class GridViewHolder extends RecyclerView.ViewHolder {

        private PackageLottieAnimationView image;
        private ImageView foregroundImageView;
        /**
         * Background view that alternates between a looping animation and a static drawable
         * depending on whether the card is active.
         */
        private PackageLottieAnimationView imageBg;
        private TextView name;
        private ViewGroup layout;

        public GridViewHolder(View itemView) {
            super(itemView);
            layout = (ViewGroup) itemView.findViewById(R.id.layout);
            imageBg = (PackageLottieAnimationView) itemView.findViewById(R.id.image_bg);
            image = (PackageLottieAnimationView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            foregroundImageView = itemView.findViewById(R.id.image_foreground);

        }
    }
}
