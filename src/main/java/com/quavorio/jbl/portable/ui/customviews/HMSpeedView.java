/*
 * A three-option selector, shown as icons with labels, with a separate transition view that slides
 * under the chosen option. A click on an icon reads the icon's tag as its index, calls moveToIndex
 * and tells the listener at once; preIndex and the colors change only when the slide animation
 * ends. isTranslating is set by the animator callbacks, so clicks are ignored while a slide runs.
 * setValues fills the icons and labels in the same slow, mid, fast order that initView uses to
 * build its two lists.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorio.jbl.portable.R;

import java.util.ArrayList;
import java.util.List;

/**
 * user interface  with the movement of any ui that listens to click events
 */

public class HMSpeedView extends FrameLayout implements View.OnClickListener {

    private View transition_view;
    private ImageView iv_slow;
    private ImageView iv_mid;
    private ImageView iv_fast;
    /**
     * Index-aligned with textViews: position i in each list is the same option, and it matches the
     * tag set on that icon.
     */
    private List<ImageView> imageViews;
    private TextView tv_slow;
    private TextView tv_mid;
    private TextView tv_fast;
    private List<TextView> textViews;

    private Context mContext;
    /**
     * Index of the option the transition view currently sits under. It is updated only when an
     * animation ends, and moveToIndex measures its offsets from it.
     */
    private int preIndex = 0;
    /**
     * True while the slide animation runs; onClick drops every click while it is set.
     */
    private boolean isTranslating = false;
    private float moveX = 0;

    private OnItemClickListener listener;

    public HMSpeedView(Context context) {
        super(context);

        // The lists must exist before initView runs, because initView clears and fills them.
        imageViews = new ArrayList<>();
        textViews = new ArrayList<>();

        initView(context);
    }

    public HMSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageViews = new ArrayList<>();
        textViews = new ArrayList<>();

        initView(context);
    }

    public HMSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        imageViews = new ArrayList<>();
        textViews = new ArrayList<>();

        initView(context);
    }

    private void initView(Context context) {
        mContext = context.getApplicationContext();
        // Inflating with this as the parent attaches the layout's views as children of this
        // FrameLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.speed_layout, this);

        transition_view = rootView.findViewById(R.id.transition_view);
        iv_slow = rootView.findViewById(R.id.iv_slow);
        iv_mid = rootView.findViewById(R.id.iv_mid);
        iv_fast = rootView.findViewById(R.id.iv_fast);

        imageViews.clear();
        imageViews.add(iv_slow);
        imageViews.add(iv_mid);
        imageViews.add(iv_fast);


        tv_slow = rootView.findViewById(R.id.tv_slow);
        tv_mid = rootView.findViewById(R.id.tv_mid);
        tv_fast = rootView.findViewById(R.id.tv_fast);

        textViews.clear();
        textViews.add(tv_slow);
        textViews.add(tv_mid);
        textViews.add(tv_fast);

        // Each tag holds the icon's index, which onClick casts back to int, so it must equal the
        // icon's position in imageViews.
        iv_slow.setTag(0);
        iv_mid.setTag(1);
        iv_fast.setTag(2);

        moveX = iv_mid.getLeft() - iv_slow.getLeft();

        iv_slow.setOnClickListener(this);
        iv_mid.setOnClickListener(this);
        iv_fast.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (!isTranslating) {
            int index = (int)view.getTag();

            // A click on the option that is already selected does nothing and does not notify the
            // listener.
            if (index != preIndex){
                moveToIndex(index);
                // The listener receives the new index as soon as the slide starts, before preIndex
                // and the colors change.
                if (null != this.listener){
                    this.listener.onItemClick(index);
                }
            }
        }
    }

    /**
     * Slides the transition view by whole multiples of its own width. From index 0 to 2 the offset
     * is 2, so it moves two widths to the right; from 2 to 1 it moves one width to the left.
     * Options are assumed to be one transition-view width apart. Public callers are not blocked by
     * isTranslating.
     */
    public void moveToIndex(int index) {
        int offset = index - preIndex;
        transition_view.animate().translationXBy(offset * transition_view.getWidth()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isTranslating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isTranslating = false;
                // Because the index is stored only here, a cancelled slide leaves preIndex at the
                // old option.
                preIndex = index;

                updateUIByIndex(preIndex);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isTranslating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                isTranslating = true;
            }
        });
    }

    /**
     * Gives the option at index the highlight color on both its icon and its label, and gives
     * every other option the default color.
     */
    private void updateUIByIndex(int index) {
        for (int i=0; i < imageViews.size(); i++) {
            ImageView imageView = imageViews.get(i);
            TextView textView = textViews.get(i);

            if (i == index){
                imageView.setColorFilter(Color.parseColor("#ff5901"));
                textView.setTextColor(Color.parseColor("#ff5901"));
            }else{
                imageView.setColorFilter(Color.parseColor("#617087"));
                textView.setTextColor(Color.parseColor("#617087"));
            }
        }
    }

    /**
     * ids are drawable resource ids and textIds are string resource ids. Each list needs at least
     * three entries, one for each option, or get throws IndexOutOfBoundsException.
     */
    public void setValues(List<Integer> ids, List<Integer> textIds) {
        for (int i=0; i < imageViews.size(); i++) {
            ImageView imageView = imageViews.get(i);
            TextView textView = textViews.get(i);

            imageView.setImageResource(ids.get(i));
            textView.setText(textIds.get(i));
        }
    }

    public void setListener (OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{

        void onItemClick(int index);
    }
}
