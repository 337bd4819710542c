/*
 * Lists a light-show package's patterns as rows, each with a name and icon looked up by resource
 * name, an on/off switch and a highlight for the pattern now playing. setActivePackage and
 * setCurrentPlayingPattern feed the pattern lists, the package and the playing id, and each
 * rebinds every row. Tapping a row only reports the package and pattern to the listener; tapping
 * the switch keeps between one and five active patterns, edits the active list and reports through
 * one of two listener paths. Package id "c1" picks the canvas callbacks; any other id uses the
 * normal ones. Both tap handlers first pass the click through ClickUtil.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.ClickUtil;
import com.quavorio.jbl.portable.ui.customviews.HmToast;
import com.quavorio.jbl.portable.ui.customviews.PatternLottieAnimationView;
import com.quavorio.jbl.portable.ui.customviews.SCardView;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightPatternItem;

import java.util.ArrayList;

public class LightShowPatternNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LightPackageItem mActivePackage;
    private String TAG = "LightShowPatternNewAdapter";
    private ArrayList<LightPatternItem> mAllPatterns = new ArrayList<>();
    private ArrayList<LightPatternItem> mActivePatterns = new ArrayList<>();
    private String prePackageId = null;
    private String mCurrentPlayingPattern;

    public LightShowPatternNewAdapter(Context context) {
        this.context = context;
    }

    public void setActivePackage(LightPackageItem activeLightShowPackage) {
        this.mActivePackage = activeLightShowPackage;
        prePackageId = activeLightShowPackage.getPackageId();
        // The full list is taken from the package on every call, so an order written back by a
        // switch tap is shown on the next call.
        mAllPatterns = activeLightShowPackage.getAllPatternsInCurrentPackage();
        mActivePatterns = activeLightShowPackage.getActivePatterns();
        notifyDataSetChanged();
    }

    public void setCurrentPlayingPattern(String mCurrentPlayingPattern) {
        this.mCurrentPlayingPattern = mCurrentPlayingPattern;
        Logger.d(TAG, "mCurrentPlayingPattern = " + this.mCurrentPlayingPattern);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pattern_item, parent, false);
        return new PatternViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        PatternViewHolder holder = (PatternViewHolder) holder1;
        if (position < mAllPatterns.size()) {
            LightPatternItem theme = mAllPatterns.get(position);
            // The pattern name is used as the name of a string resource and resolved at runtime in
            // the app's package; getIdentifier returns 0 when no such resource exists.
            int name = context.getResources().getIdentifier(theme.getPatternName(), "string", context.getPackageName());
            holder.name.setText(context.getString(name));
            // The icon name is resolved the same way as a drawable; this one id serves both the
            // active and the inactive look.
            int resId = context.getResources().getIdentifier(theme.getPatternIconOn(), "drawable", context.getPackageName());

            // An active pattern is drawn at full opacity with no tint and a switch in the on
            // state.
            if (mActivePatterns.contains(theme)) {
                //activate
                holder.image.setAlpha( 1.0f );
                holder.image.clearColorFilter();
                holder.image.setImageResource(resId);
                holder.switch_pattern.setImageResource(R.drawable.pattern_switch_on);
            } else {
                //inactivate
                if("c1".equalsIgnoreCase(mActivePackage.getPackageId()) || "04".equalsIgnoreCase(mActivePackage.getPackageId())){
                    holder.image.setAlpha( 0.3f );
                    holder.image.clearColorFilter();
                    holder.image.setImageResource(resId);
                }else {
                    holder.image.setAlpha( 1.0f );
                    holder.image.setColorFilter(Color.parseColor("#CCD2DB"));
                    holder.image.setImageResource(resId);
                }
                holder.switch_pattern.setImageResource(R.drawable.pattern_switch_off);
            }
            // The playing pattern is found by id, ignoring case; a null or empty id leaves every
            // row unhighlighted.
            if (!TextUtils.isEmpty(mCurrentPlayingPattern) && mCurrentPlayingPattern.equalsIgnoreCase(theme.getPatternId())) {
                holder.image.setHighlight(true);
            } else {
                holder.image.setHighlight(false);
            }

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is dropped when ClickUtil.checkUsefulClick rejects it for this view id
                    // with 800; the same id is shared by the layouts of every row.
                    if(!ClickUtil.getInstance().checkUsefulClick(v.getId(), 800)) {
                        return;
                    }
                    if (listener != null) {
                        // Without a listener the tap does nothing; otherwise the package id
                        // decides between the canvas and normal callback, each getting the package
                        // and the tapped pattern.
                        if("c1".equalsIgnoreCase(mActivePackage.getPackageId())){
                            //canvas
                            listener.onCanvasCellClick(mActivePackage, theme);
                        }else{
                            listener.onNormalCellClick(mActivePackage, theme);
                        }
                    }
                }
            });
            
            holder.switch_pattern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ClickUtil.getInstance().checkUsefulClick(v.getId(), 800)) {
                        return;
                    }
                    // Both branches keep the active count between 1 and 5; they differ in whether
                    // the package's full list is rewritten.
                    if("c1".equalsIgnoreCase(mActivePackage.getPackageId())){
                        //canvas
                        if (mActivePatterns.contains(theme)) {
                            // Turning off the last active pattern is refused with a tip.
                            if (mActivePatterns == null || mActivePatterns.size() <= 1) {
                                /*keep min 1 */
                                Logger.d(TAG, "there is only one pattern");
                                HmToast.INSTANCE.show(context, context.getString(R.string.minmum_pattern_tips));
                                return;
                            }
                            mActivePatterns.remove(theme);
                            mActivePackage.setActivePatternCount((byte) mActivePatterns.size());
                            if (listener != null) {
                                // Status 0 reports a pattern switched off; the canvas path leaves
                                // the package's full list as it was.
                                listener.onCanvasSwitchClick(mActivePackage, theme, (byte) 0);
                            }
                        } else {
                            // With five patterns already active, switching on a sixth shows a tip
                            // and changes nothing.
                            if (mActivePatterns != null && mActivePatterns.size() >= 5) {
                                /*keep max 5 */
                                HmToast.INSTANCE.show(context, context.getString(R.string.maximum_pattern_tips));
                                return;
                            }
                            // A newly enabled pattern goes to the front of the active list, so it
                            // comes first in the count order and in any merged list.
                            mActivePatterns.add(0,theme);
                            mActivePackage.setActivePatternCount((byte) mActivePatterns.size());
                            if (listener != null) {
                                // Status 1 reports a pattern switched on.
                                listener.onCanvasSwitchClick(mActivePackage, theme, (byte) 1);
                            }
                        }
                    }else{
                        if (mActivePatterns.contains(theme)) {
                            if (mActivePatterns == null || mActivePatterns.size() <= 1) {
                                /*keep min 1 */
                                Logger.d(TAG, "there is only one pattern");
                                HmToast.INSTANCE.show(context, context.getString(R.string.minmum_pattern_tips));
                                return;
                            }
                            mActivePatterns.remove(theme);
                            mActivePackage.setActivePatternCount((byte) mActivePatterns.size());
                            // The full list is rebuilt with the active patterns first, then the
                            // rest, before the listener hears of the change.
                            mActivePackage.setAllPatternsInCurrentPackage(makeNewList(mActivePatterns, mAllPatterns));
                        } else {
                            if (mActivePatterns != null && mActivePatterns.size() >= 5) {
                                /*keep max 5 */
                                HmToast.INSTANCE.show(context, context.getString(R.string.maximum_pattern_tips));
                                return;
                            }
                            mActivePatterns.add(0,theme);
                            mActivePackage.setActivePatternCount((byte) mActivePatterns.size());
                            // Example: active [B], full [A, B, C]; switching on C gives active [C,
                            // B] and full list [C, B, A].
                            mActivePackage.setAllPatternsInCurrentPackage(makeNewList(mActivePatterns, mAllPatterns));
                        }
                        if (listener != null) {
                            listener.onNormalSwitchClick(mActivePackage);
                        }
                    }

                }
            });
        }
    }

    /**
     * All of list1 in order, then each item of list2 not already present; null or empty lists add
     * nothing.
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

    /**
     * Looks up the row's views once so each bind only sets values on them.
     */
    class PatternViewHolder extends RecyclerView.ViewHolder {
        private SCardView layout;
        private ImageView switch_pattern;
        private PatternLottieAnimationView image;
        private LottieAnimationView image_playing;
        private TextView name;

        public PatternViewHolder(View v) {
            super(v);
            layout = (SCardView) v.findViewById(R.id.layout);
            image = (PatternLottieAnimationView) v.findViewById(R.id.image);
            image_playing = (LottieAnimationView) v.findViewById(R.id.image_playing);
            name = (TextView) v.findViewById(R.id.name);
            switch_pattern = (ImageView) v.findViewById(R.id.switch_pattern);
        }
    }

    @Override
    public int getItemCount() {
        // A null full list shows no rows.
        if (mAllPatterns == null) return 0;
        return mAllPatterns.size();
    }

    /**
     * The normal callbacks are used for any package id other than "c1"; the canvas callbacks are
     * used only for "c1".
     */
    public interface OnItemClickListener {
        void onNormalCellClick(LightPackageItem model, LightPatternItem pattern);
        void onNormalSwitchClick(LightPackageItem model);
        
        void onCanvasCellClick(LightPackageItem model, LightPatternItem pattern);
        void onCanvasSwitchClick(LightPackageItem model, LightPatternItem pattern, byte status);
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
