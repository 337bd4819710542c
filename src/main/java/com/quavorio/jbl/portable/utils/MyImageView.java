/*
 * ImageView that plays a timed slideshow of resource images. init stores the list, and startSlide
 * restarts at index 0. The shared runnable shows each image after waiting that image's own
 * duration and then schedules the next one. When the list ends it stops, and the last image stays
 * shown. Detaching from the window cancels the pending step, and reattaching reschedules the
 * current step with its full duration.
 */
package com.quavorio.jbl.portable.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MyImageView extends ImageView {
    private List<ImageModel> mImgList = null;


    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the view.
     */
    Handler handler = new Handler();
    int curIndex = 0;
    private boolean slideStarted = false;
    public void init(ArrayList<ImageModel> list){
        mImgList = list;
    }

    /**
     * Needs init with a non-empty list first, because mImgList.get(0) fails on a null or empty
     * list. With durations 500, 1000 and 2000, the images appear at 500, 1500 and 3500 ms.
     */
    public void startSlide() {
        // Removing the pending step first keeps a restart from leaving two chains running.
        handler.removeCallbacks(runnable);
        slideStarted = true;
        curIndex = 0;
        ImageModel model = mImgList.get(0);
        handler.postDelayed(runnable, model.msDuration);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(curIndex<mImgList.size()){
                ImageModel model = mImgList.get(curIndex);
                Bitmap bm = BitmapHelper.decodeBitmap(getContext(), model.nResId);
                setImageBitmap(bm);
                curIndex++;
                if(curIndex<mImgList.size()){
                    model = mImgList.get(curIndex);
                    handler.postDelayed(runnable, model.msDuration);
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (slideStarted && mImgList != null && curIndex < mImgList.size()) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, mImgList.get(curIndex).msDuration);
        }
    }

    public static class ImageModel
    {
        public int nResId;//资源Id
        public int msDuration;//毫秒
    }

}
