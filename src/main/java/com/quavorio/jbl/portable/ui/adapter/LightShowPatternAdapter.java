/*
 * Shows every pattern of a light-show package as a grid, marking the active patterns and the one
 * now playing, and lets a tap switch a pattern on or off. setActivePackage loads the package's
 * full and active pattern lists and setCurrentPlayingPattern records the playing pattern id; both
 * rebind every cell. A tap edits the list held in mActivePatterns, writes the new active count and
 * a merged full list (active patterns first) back into the package, then passes the package to the
 * listener. Nothing is shown until setActivePackage has been called.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.quavorio.jbl.portable.R;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightPatternItem;

import java.util.ArrayList;

public class LightShowPatternAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LightPackageItem mActivePackage;
    private String TAG = "LightShowPatternAdapter";
    private ArrayList<LightPatternItem> mThemeModels = new ArrayList<>();
    private ArrayList<LightPatternItem> tempModels = new ArrayList<>();
    private ArrayList<LightPatternItem> mActivePatterns = new ArrayList<>();
    private String prePackageId = null;
    private String mCurrentPlayingPattern;

    public LightShowPatternAdapter(Context context) {
        this.context = context;
    }

    public void setActivePackage(LightPackageItem activeLightShowPackage) {
        this.mActivePackage = activeLightShowPackage;
        // On the first call prePackageId is null, so no package id can equal it and the full list
        // is loaded; later calls with the same id keep the full list already held and only refresh
        // the active list.
        if (!activeLightShowPackage.getPackageId().equals(prePackageId)) {
            mThemeModels = activeLightShowPackage.getAllPatternsInCurrentPackage();
            prePackageId = activeLightShowPackage.getPackageId();
        }
        mActivePatterns = activeLightShowPackage.getActivePatterns();

        Logger.d(TAG, "lightShowPackage activePattern = " + mActivePatterns + " , allPattern" + mThemeModels);
        notifyDataSetChanged();
    }

    public void setCurrentPlayingPattern(String mCurrentPlayingPattern) {
        this.mCurrentPlayingPattern = mCurrentPlayingPattern;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pattern_grid_item, parent, false);
        return new GridViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        GridViewHolder holder = (GridViewHolder) holder1;
        // Cells past the end of the full list are left unbound.
        if (position < mThemeModels.size()) {
            LightPatternItem theme = mThemeModels.get(position);
            holder.name.setText(theme.getPatternName());
            holder.name.setText(theme.getPatternId() + " : " + theme.getPatternName());

            // Membership uses LightPatternItem.equals, so the active list must hold items equal to
            // those in the full list for a cell to show as active.
            if (mActivePatterns.contains(theme)) {
                //activate

                holder.name.setTextColor(context.getResources().getColor(R.color.white));
                holder.layout.setBackgroundResource(R.drawable.pattern_active);
            } else {
                //inactivate

                holder.name.setTextColor(context.getResources().getColor(R.color.jbl_gray_3));
                holder.layout.setBackgroundResource(R.drawable.pattern_normal);
            }
            // Matching is by pattern id, ignoring case; a null or empty playing id marks no cell.
            if (!TextUtils.isEmpty(mCurrentPlayingPattern) && mCurrentPlayingPattern.equalsIgnoreCase(theme.getPatternId())) {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setColorFilter(Color.parseColor("#000000"));
                Glide.with(context).load(R.drawable.eq_new_card).into(holder.image);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the cell layout does not
                // shift when the playing pattern changes.
                holder.image.setVisibility(View.INVISIBLE);
            }

            // The listener captures this cell's pattern; every rebind replaces it, so a recycled
            // cell always acts on the pattern it currently shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivePatterns.contains(theme)) {
                        // At least one pattern must stay active: with one active, tapping it shows
                        // a toast and changes nothing.
                        if (mActivePatterns == null || mActivePatterns.size() <= 1) {
                            /*keep min 1 */
                            Logger.d(TAG, "there is only one pattern");
                            Toast.makeText(context, "there is only one pattern", Toast.LENGTH_LONG).show();
                            return;
                        }
                        mActivePatterns.remove(theme);
                        // The count is cast to byte, so a size above 127 would wrap to a negative
                        // value.
                        mActivePackage.setActivePatternCount((byte) mActivePatterns.size());
                        // The package's full list is rebuilt with the active patterns first, in
                        // their active order, followed by the rest.
                        mActivePackage.setAllPatternsInCurrentPackage(makeNewList(mActivePatterns, mThemeModels));
                    } else {
                        mActivePatterns.add(theme);
                        mActivePackage.setActivePatternCount((byte) mActivePatterns.size());
                        mActivePackage.setAllPatternsInCurrentPackage(makeNewList(mActivePatterns, mThemeModels));
                    }
                    if (listener != null) {
                        listener.onLightShowClick(mActivePackage);
                    }
                }
            });
        }
    }

    /**
     * Merges two lists without repeating items from the second: all of list1 in order, then each
     * item of list2 not already present. Example: list1 [B, D] and list2 [A, B, C, D] give [B, D,
     * A, C]. A null or empty list adds nothing, so two empty inputs give an empty list. Each
     * contains check scans the result, so the cost grows with the product of the sizes.
     */
    private ArrayList<LightPatternItem> makeNewList(ArrayList<LightPatternItem> list1, ArrayList<LightPatternItem> list2) {
        ArrayList<LightPatternItem> mList = new ArrayList<>();
        if (list1 != null && !list1.isEmpty()) {
            mList.addAll(list1);
        }
        if (list2 != null && !list2.isEmpty()) {
            for (LightPatternItem item : list2) {
                if (!mList.contains(item)) {
                    mList.add(item);
                }
            }
        }

        return mList;
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup layout;
        private LottieAnimationView image;
        private TextView name;

        public GridViewHolder(View v) {
            super(v);
            layout = (ViewGroup) v.findViewById(R.id.layout);
            image = (LottieAnimationView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
        }
    }

    @Override
    public int getItemCount() {
        // A null full list shows no cells.
        if (mThemeModels == null) return 0;
        return mThemeModels.size();
    }

    public interface OnItemClickListener {
        void onLightShowClick(LightPackageItem model);
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
