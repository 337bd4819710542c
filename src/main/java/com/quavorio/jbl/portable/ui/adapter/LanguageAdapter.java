/*
 * Shows a list of LanguageModel entries in a RecyclerView, one row per entry inflated from
 * language_item, each with its title and a radio or empty-circle icon chosen by isChecked. The
 * list arrives through setDatas, which replaces the reference and redraws every row; until then
 * the count is zero. Tapping a row first switches the app language through UiUtils, using the
 * language matched to the row's title, and then tells the optional OnItemClickListener the
 * position and model.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.LanguageModel;
import com.quavorio.jbl.portable.utils.UiUtils;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.VH> {
    String TAG = "LanguageAdapter";
    /**
     * Kept so the click handler can pass it to UiUtils.changeLanguage; row inflation uses the
     * parent's context instead.
     */
    private Context mContext;
    private List<LanguageModel> mDatas;
        private OnItemClickListener mOnItemClickListener;
        public LanguageAdapter(Context context) {
            mContext = context;
        }
        public OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }
        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }
        /**
         * Holds the caller's list reference, so later edits to that list appear only after another
         * setDatas or notify call.
         */
        public void setDatas(List<LanguageModel> datas) {
            mDatas = datas;
            notifyDataSetChanged();
        }

    public static class VH extends RecyclerView.ViewHolder {
            public final TextView device_name;
        public final ImageView device_image;

        public VH(View itemView) {
                super(itemView);
                device_name = (TextView) itemView.findViewById(R.id.name);
            device_image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false);
        return new VH(itemView);
    }

    @Override
    public void onBindViewHolder(VH holder, @SuppressLint("RecyclerView") int position) {
        LanguageModel itemModel = mDatas.get(position);
        if (null != itemModel) {
            holder.device_name.setText(itemModel.getmTitle());
            // Both states make the icon visible and differ only in drawable, so a recycled row
            // always gets its image set again.
            if(itemModel.isChecked()){
                holder.device_image.setVisibility(View.VISIBLE);
                holder.device_image.setImageResource(R.drawable.ic_radio);
            }else {
                holder.device_image.setVisibility(View.VISIBLE);
                holder.device_image.setImageResource(R.drawable.ic_circle);
            }
        }
        // A new listener is set on every bind, replacing whatever the holder carried from the item
        // it showed before recycling.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.changeLanguage(mContext, UiUtils.getLanguageByTitle(itemModel.getmTitle()));
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, itemModel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as before setDatas is called, yields zero rows, so onBindViewHolder is not
        // reached.
        return mDatas == null ? 0 : mDatas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, LanguageModel itemModel);
    }
}
