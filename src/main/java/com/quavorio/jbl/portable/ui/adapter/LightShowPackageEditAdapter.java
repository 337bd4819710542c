/*
 * Binds light-show packages as editing cards, each showing its own localized name flanked by the
 * names of its previous and next neighbours in the list. All names are string resource names
 * resolved through getIdentifier. showLeftRight toggles both neighbour labels on every card and
 * rebinds, applied after the edge rules for the first and last positions. Taps on a card that is
 * not the active package go to the listener; the active id comes from the LightShowPackage at
 * construction and from setActivePackageId afterwards. makeLightShowLibraryDrawable builds a
 * top-to-bottom gradient from an item's start and end color strings.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.editpattern.CardAdapterHelper;
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightShowPackage;

import java.util.List;

public class LightShowPackageEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "LightShowPackageAdapter";
    private OnItemClickListener listener;
    private String activePackageId = null;
    private Context context;
    List<LightPackageItem> mThemeModels = null;

    private CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();
    /**
     * When false, both neighbour labels are hidden on every card regardless of position.
     */
    private boolean isShow = true;
    private GradientDrawable highlightBg;
    private View gdBG;

    public LightShowPackageEditAdapter(Context context, LightShowPackage lightShowPackage, GradientDrawable highlightBg, View gdBG) {
        this.context = context;

        activePackageId = lightShowPackage.getActivePackageId();
        mThemeModels = lightShowPackage.getPackageList();

        Logger.d(TAG, "lightShowPackage activePackageId = " + activePackageId);
        this.highlightBg = highlightBg;
        this.gdBG = gdBG;

    }

    public void setActivePackageId(String curid) {
        activePackageId = curid;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_item_edit, parent, false);
        return new GridViewHolder(itemView);
    }

    public void showLeftRight(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GridViewHolder holder = (GridViewHolder) viewHolder;

        Logger.d(TAG, "  onBindViewHolder position = " + position + " , size = " + mThemeModels.size());
        if (position < mThemeModels.size()) {


            LightPackageItem theme;
            theme = mThemeModels.get(position);
            int  packageNameId = context.getResources().getIdentifier(theme.getPackageName(), "string", context.getPackageName());

            // Resolved from the item's package name as a string resource name, the same way as
            // both neighbour labels below.
            holder.name.setText(packageNameId);
            Logger.d(TAG, "  onBindViewHolder position = " + position);
            // The first card has no left neighbour, so its left label is blanked and hidden; with
            // three items, position 0 gets only right-label text.
            if (position >= 1) {
                LightPackageItem lefttheme = mThemeModels.get(position - 1);

                // A null neighbour leaves the label with whatever text and visibility the recycled
                // holder already had.
                if (lefttheme != null) {
                    int leftpackageNameId = context.getResources().getIdentifier(lefttheme.getPackageName(), "string", context.getPackageName());
                    String itemName = context.getString(leftpackageNameId);
                    Logger.d(TAG, "  onBindViewHolder leftname = "+itemName);
                    holder.leftname.setText(leftpackageNameId);
                    holder.leftname.setVisibility(View.VISIBLE);
                }
            } else {
                holder.leftname.setText("");
                holder.leftname.setVisibility(View.INVISIBLE);
            }
            // size - 2 is the last index that still has a right neighbour; with three items,
            // positions 0 and 1 show one and position 2 hides it.
            if (position <= mThemeModels.size() - 2) {
                LightPackageItem righttheme = mThemeModels.get(position + 1);
                Logger.d(TAG, "  onBindViewHolder righttheme != null " + (righttheme != null));
                if (righttheme != null) {
                    int rightpackageNameId = context.getResources().getIdentifier(righttheme.getPackageName(), "string", context.getPackageName());
                    holder.rightname.setText(rightpackageNameId);
                    Logger.d(TAG, "  onBindViewHolder righttheme = " + context.getString(rightpackageNameId));
                    holder.rightname.setVisibility(View.VISIBLE);
                }
            } else {
                Logger.d(TAG, "  onBindViewHolder 3");
                holder.rightname.setText("");
                holder.rightname.setVisibility(View.INVISIBLE);
            }

            // Runs after the edge checks, so turning labels on also makes an edge label visible,
            // though its text stays blank.
            if (isShow) {
                holder.leftname.setVisibility(View.VISIBLE);
                holder.rightname.setVisibility(View.VISIBLE);
            } else {
                holder.leftname.setVisibility(View.INVISIBLE);
                holder.rightname.setVisibility(View.INVISIBLE);
            }

            theme.getPackageId().equalsIgnoreCase(activePackageId);

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the active card, or any card before an active id is known, does
                    // nothing; unlike LightShowPackageDashAdapter there is no debounce here.
                    if (listener != null && activePackageId != null && !activePackageId.equalsIgnoreCase(theme.getPackageId())) {
                        listener.onLightShowClick(theme);
                    }
                }
            });
        } else {
            holder.name.setText(R.string.canvas);

            // c1 identifies the canvas entry; only then does the cell get the highlight background
            // and a Glide-loaded image.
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
        private CustomFontTextView leftname;
        private CustomFontTextView rightname;
        private CustomFontTextView name;
        private ViewGroup layout;

        public GridViewHolder(View itemView) {
            super(itemView);
            layout = (ViewGroup) itemView.findViewById(R.id.layout);
            image = (LottieAnimationView) itemView.findViewById(R.id.image);
            name = (CustomFontTextView) itemView.findViewById(R.id.name);
            leftname = (CustomFontTextView) itemView.findViewById(R.id.leftname);
            rightname = (CustomFontTextView) itemView.findViewById(R.id.rightname);
        }
    }

    /**
     * Each color string goes through Color.parseColor, and a null or malformed value falls back to
     * magenta with a log line; for example a start of "#FF0000" with an unparsable end gives a
     * red-to-magenta gradient.
     */
    private GradientDrawable makeLightShowLibraryDrawable(final LightPackageItem lightPackageItem) {
        String gradientS = lightPackageItem.getGradientS();
        String gradientE = lightPackageItem.getGradientE();

        int startColor = Color.MAGENTA;
        try {
            startColor = Color.parseColor(gradientS);
        } catch (Exception e) {
            Logger.d(TAG, "  makeLightShowLibraryDrawable startColor = " + gradientS);
            e.printStackTrace();
        }

        int endColor = Color.MAGENTA;
        try {
            endColor = Color.parseColor(gradientE);
        } catch (Exception e) {
            Logger.d(TAG, "  makeLightShowLibraryDrawable endColor = " + gradientE);
            e.printStackTrace();
        }

        int[] newArr = {startColor, endColor};
        // The two colors run from top to bottom in array order, start then end.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, newArr);
        return gradientDrawable;
    }
}
