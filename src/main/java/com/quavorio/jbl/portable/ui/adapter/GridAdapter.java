/*
 * Shows the light-show patterns of a LightShowSettings as a RecyclerView grid and highlights the
 * pattern whose id matches selectIndex. Binding maps each pattern's theme name to a label, then
 * shows either a Glide-loaded card on highlightBg for the selected pattern or a grey static icon
 * on the plain background for the rest. Taps reach OnItemClickListener with the pattern id, and
 * the owner moves the highlight by calling setSelectIndex, which rebinds the whole grid. CusHolder
 * adds an edit button that is visible only on the selected card.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.quavorio.jbl.portable.R;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightShowSettings;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String TAG = "GridAdapter";

    /**
     * View types. getItemViewType returns TYPE_Normal for every position, so onCreateViewHolder
     * builds grid_item cards.
     */
    public static final int TYPE_Normal = 2;
    public static final int TYPE_CUS = 1;

    private Context context;

    /**
     * Background put on the selected normal card; unselected cards use grid_item_bg2.
     */
    private GradientDrawable highlightBg;

    /**
     * Id of the active pattern, compared ignoring case with PatternItem ids; null or empty
     * highlights nothing.
     */
    private String selectIndex =null;
    /**
     * Pattern list as returned by getPatterns; null gives an empty grid.
     */
    List<LightShowSettings.PatternItem> mThemeModels=null;

    private boolean showGif = true;
    public GridAdapter(Context context, LightShowSettings lightShowSettings,GradientDrawable highlightBg) {
        this.context = context;
        // lightShowSettings must be non-null. The active id is read only here, so later selection
        // changes need setSelectIndex.
        selectIndex = lightShowSettings.getActivePatterId();
        mThemeModels = lightShowSettings.getPatterns();
        Logger.d(TAG,"lightShowSettings aa5 = "+selectIndex);
        this.highlightBg=highlightBg;

    }

    public void setSelectIndex(String index){
        // index must be non-null. An id equal ignoring case, such as "03" against "03", leaves the
        // grid alone; any other id rebinds every item, so both the old and the new selection
        // redraw.
        if(!index.equalsIgnoreCase(selectIndex)) {
            selectIndex = index;
            notifyDataSetChanged();
        }
    }

    public String getSelectIndex(){
        return selectIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_Normal:
                return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false));
            default:
                return new CusHolder(LayoutInflater.from(context).inflate(R.layout.grid_item_cus, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The theme name drives the label and image, while the id drives selection and the click
        // callback.
        LightShowSettings.PatternItem mItemModel = mThemeModels.get(position);
        String text = mItemModel.getThemeName();
        String themeId = mItemModel.getId();
        if(holder instanceof GridViewHolder) {
            GridViewHolder gridHolder = (GridViewHolder) holder;
            if (mItemModel != null) {
                // A theme name outside these cases leaves the label as the recycled holder last
                // showed it.
                switch (text){
                    case "FIREWORKS":
                        gridHolder.name.setText(R.string.theme_name_fireworks);
                        break;
                    case "EQUALISER":
                        gridHolder.name.setText(R.string.equalizer_new);
                        break;
                    case "JET":
                        gridHolder.name.setText(R.string.theme_name_jet);
                        break;
                    case "RAVE":
                        gridHolder.name.setText(R.string.theme_name_rave);
                        break;
                    case "WAVE":
                        gridHolder.name.setText(R.string.theme_name_wave);
                        break;
                    case "CUSTOMIZE":
                        gridHolder.name.setText(R.string.theme_name_customized);
                        break;
                    case "CAMPFIRE":
                        gridHolder.name.setText(R.string.theme_name_campfire);
                        break;
                    case "SPIRITUAL":
                        gridHolder.name.setText(R.string.spiritual);
                        break;
                    case "RAINBOW":
                        gridHolder.name.setText(R.string.theme_name_rainbow);
                        break;

                }
            }
            // The card counts as selected when the active id matches this pattern's id, ignoring
            // case.
            if (!TextUtils.isEmpty(selectIndex) && selectIndex.equalsIgnoreCase(themeId)) {
                if (mItemModel != null) {
                    Logger.d(TAG," light test position == selectIndex themeName = "+text);
                    switch (text) {
                        case "FIREWORKS":
                            Glide.with(context).load(R.drawable.firework_new_card).into(gridHolder.image);
                            break;
                        case "EQUALISER":
                            Glide.with(context).load(R.drawable.eq_new_card).into(gridHolder.image);
                            break;
                        case "JET":
                            Glide.with(context).load(R.drawable.jet_new_card).into(gridHolder.image);
                            break;
                        case "RAVE":
                            Glide.with(context).load(R.drawable.rave_new_card).into(gridHolder.image);
                            break;
                        case "WAVE":
                            Glide.with(context).load(R.drawable.wave_new_card).into(gridHolder.image);
                            break;
                        case "CUSTOMIZE":
                            Glide.with(context).load(R.drawable.customize_new_card).into(gridHolder.image);
                            break;
                        case "CAMPFIRE":
                            Glide.with(context).load(R.drawable.fire_new_card).into(gridHolder.image);
                            break;
                        case "SPIRITUAL":
                            Logger.d(TAG," light test position == selectIndex themeName 1= "+text);
                            Glide.with(context).load(R.drawable.spiritial_new_card).into(gridHolder.image);
                            break;
                        case "RAINBOW":
                            Glide.with(context).load(R.drawable.rainbow_new_card).into(gridHolder.image);
                            break;
                    }
                }
                gridHolder.layout.setBackground(highlightBg);
            } else {
                // Cancelling any Glide load left over from an earlier selected bind of this holder
                // stops it from later replacing the grey icon.
                Glide.with(context).clear(gridHolder.image);
                if (mItemModel != null) {
                    Logger.d(TAG," light test position ！= selectIndex themeName = "+text);
                    switch (text) {
                        case "FIREWORKS":
                            gridHolder.image.setImageResource(R.drawable.explod_grey);
                            break;
                        case "EQUALISER":
                            gridHolder.image.setImageResource(R.drawable.equalizer_grey);
                            break;
                        case "JET":
                            gridHolder.image.setImageResource(R.drawable.jet_grey);
                            break;
                        case "RAVE":
                            gridHolder.image.setImageResource(R.drawable.rave_grey);
                            break;
                        case "WAVE":
                            gridHolder.image.setImageResource(R.drawable.wave_grey);
                            break;
                        case "CUSTOMIZE":
                            gridHolder.image.setImageResource(R.drawable.customized_grey);
                            break;
                        case "CAMPFIRE":
                            gridHolder.image.setImageResource(R.drawable.fire_grey);
                            break;
                        case "SPIRITUAL":
                            Logger.d(TAG," light test position ！= selectIndex themeName 1= "+text);
                            gridHolder.image.setImageResource(R.drawable.spiritual_grey);
                            break;
                        case "RAINBOW":
                            gridHolder.image.setImageResource(R.drawable.rainbow_grey);
                            break;
                    }
                }
                gridHolder.layout.setBackgroundResource(R.drawable.grid_item_bg2);
            }

            // The listener is looked up at click time, so one set after binding still receives
            // taps. themeId is captured per bind, so a recycled view reports its current pattern.
            gridHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLightShowClick(themeId);
                    }
                }
            });
        } else if(holder instanceof CusHolder){
            CusHolder cusHolder = (CusHolder) holder;
            cusHolder.name.setText(R.string.customized);
            // The edit button shows only on the selected card; INVISIBLE keeps its layout space
            // otherwise.
            if (!TextUtils.isEmpty(selectIndex) && selectIndex.equalsIgnoreCase(themeId)) {
                Glide.with(context).load(R.drawable.customize_new_card).into(cusHolder.image);
                cusHolder.layout.setBackgroundResource(R.drawable.grid_item_bg_highlight2);
                cusHolder.edit.setVisibility(View.VISIBLE);
            } else {
                cusHolder.image.setImageResource(R.drawable.customized_grey);
                cusHolder.layout.setBackgroundResource(R.drawable.grid_item_bg2);
                cusHolder.edit.setVisibility(View.INVISIBLE);
            }

            cusHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLightShowClick(themeId);
                    }
                }
            });

            // Edit taps call onEditClick without any id.
            cusHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEditClick();
                    }
                }
            });
        }
    }

    /**
     * Caches the card's views. image is a LottieAnimationView, which both Glide and
     * setImageResource fill as an ImageView.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup layout;
        private LottieAnimationView image;
        private TextView name;

        public GridViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        }
    }

    class CusHolder extends RecyclerView.ViewHolder {
        private ViewGroup layout;
        private LottieAnimationView image;
        private TextView name;
        private TextView edit;

        public CusHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            edit = itemView.findViewById(R.id.edit);
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe count.
        return mThemeModels == null ? 0 : mThemeModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every pattern, including the customized one ("08"), uses the normal card layout
        "08".equalsIgnoreCase(mThemeModels.get(position).getId());
        return TYPE_Normal;
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * Receives the pattern id from PatternItem.getId, not an adapter position.
         */
        void onLightShowClick(String position);

        void onEditClick();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }



}
