/*
 * Draws a speaker icon over a ring background, with an animated ring between them while the view
 * is marked as master, and sizes itself from the background bitmap. The constructor decodes the
 * bitmaps and reads the boolean and dimension attributes in init, and onMeasure fits the
 * background size into the parent's limits. onDraw paints the three layers centered on the
 * background and loads the next ring frame when its pass counter reaches an even value. It ends by
 * calling invalidate, so drawing repeats continuously. setIsMaster and setSpeakerForeground change
 * what later passes draw.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;

/**
 * Speaker frame layout class
 */
public class CustomSpeakerFrameLayout extends FrameLayout {

    /**
     * Draw-pass counter for the master animation. It grows only while isMaster is true and is
     * reset to 0 on each pass while isMaster is false.
     */
    int count = 0;
    private Paint paint = new Paint();
    boolean isMaster;
    private Paint circlePaint;
    Bitmap speakerBackGround;
    Bitmap speakerForeground;
    /**
     * Current ring frame. onDraw replaces it during master passes and recycles it otherwise, so it
     * is checked with isRecycled before every draw.
     */
    Bitmap masterAnimation;
    private float param;
    /**
     * Built during field initialization, which runs after the FrameLayout constructor, so
     * getResources is already usable here.
     */
    AnimationDrawable animDrawable = getAnimDrawable ();
    private boolean leftTrue;
    private boolean rightTrue;
    private boolean useDefaultParam;

    public Bitmap getMasterAnimation() {
        return masterAnimation;
    }

    public void setMasterAnimation(Bitmap masterAnimation) {
        // Any bitmap set here is replaced at the next even count during master passes, or recycled
        // on the next non-master pass.
        this.masterAnimation = masterAnimation;
    }

    /**
     * This is the only constructor, so the view is always created with an AttributeSet, normally
     * by layout inflation.
     */
    public CustomSpeakerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);

        init (attrs);

        // A ViewGroup skips onDraw by default; clearing this flag makes onDraw run so the bitmaps
        // are painted.
        setWillNotDraw(false);
    }

    private AnimationDrawable getAnimDrawable(){
        AnimationDrawable drawable = new AnimationDrawable();

        // Frame durations are in ms: the first five frames last 250 each and the remaining eleven
        // 33 each, so one cycle takes 1250 + 363 = 1613 ms.
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._00_under_device_gray_circle_3x)), 250);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._01_under_device_gray_circle_3x)), 250);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._02_under_device_gray_circle_3x)), 250);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._03_under_device_gray_circle_3x)), 250);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._04_under_device_gray_circle_3x)), 250);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._05_under_device_gray_circle_3x)), 33);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._06_under_device_gray_circle_3x)), 33);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._07_under_device_gray_circle_3x)), 33);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._08_under_device_gray_circle_3x)), 33);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._09_under_device_gray_circle_3x)), 33);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._10_under_device_gray_circle_3x)), 33);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._11_under_device_gray_circle_3x)), 33);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._12_under_device_gray_circle_3x)), 33);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._13_under_device_gray_circle_3x)), 33);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._14_under_device_gray_circle_3x)), 33);
        drawable.addFrame (new BitmapDrawable (BitmapFactory.decodeResource (getResources (), R.drawable._15_under_device_gray_circle_3x)), 33);

        return drawable;
    }

    /**
     * Resolves one dimension in pixels from a parent MeasureSpec and the size this view would
     * like.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                // This means the width of this view has been given.
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // Take the minimum of the preferred size and what
                // we were told to be.
                measurement = Math.min(preferred, specSize);
                break;
            // UNSPECIFIED, the remaining mode, returns the preferred size unchanged. For example,
            // a preferred 240 gives 240 here, while AT_MOST 200 gives 200 above.
            default:
                measurement = preferred;
                break;
        }

        return measurement;
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        // The preferred width is the background bitmap width, so init must have decoded that
        // bitmap before the first measure pass.
        return getMeasurement(measureSpec, speakerBackGround.getWidth ());
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpecs
     */
    private int measureHeight(int measureSpec) {
        return getMeasurement(measureSpec, speakerBackGround.getHeight ());
    }

    public boolean isMaster() {
        return isMaster;
    }

    public void setIsMaster(boolean isMaster) {
        // Takes effect on the next draw pass. Turning it off recycles the current ring bitmap and
        // restarts the frame sequence.
        this.isMaster = isMaster;
    }

    public float getParam() {
        return param;
    }

    public void setParam(float param) {
        this.param = param;
    }

    public void setLeftTrue(boolean leftTrue) {
        this.leftTrue = leftTrue;
    }

    public void setRightTrue(boolean rightTrue) {
        this.rightTrue = rightTrue;

        doSomething ();
    }

    private void doSomething() {
    }


    public void init(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSpeakerFrameLayout);

        // Background and foreground start from the same ring drawable; setSpeakerForeground later
        // swaps the foreground by name.
        speakerBackGround = BitmapFactory.decodeResource(getResources(), R.drawable.ring_under_one_product);
        speakerForeground = BitmapFactory.decodeResource(getResources(), R.drawable.ring_under_one_product);
        masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._00_under_device_gray_circle_3x);

        leftTrue = array.getBoolean(R.styleable.CustomSpeakerFrameLayout_leftTrue, false);
        rightTrue = array.getBoolean(R.styleable.CustomSpeakerFrameLayout_rightTrue, false);
        isMaster = array.getBoolean(R.styleable.CustomSpeakerFrameLayout_isMaster, false);
        param = array.getDimension(R.styleable.CustomSpeakerFrameLayout_layoutParam, 0);
        array.recycle();
        // The layoutParam dimension read above is overwritten by the background width in pixels,
        // and onDraw sets the same width again on every pass.
        param = speakerBackGround.getWidth ();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        circlePaint.setColor (getResources ().getColor (R.color.orange_background));

        param = speakerBackGround.getWidth();

        // Layers are drawn in order: background at the origin, then the ring, then the foreground,
        // so each later layer covers the earlier ones.
        canvas.drawBitmap(speakerBackGround, 0, 0, paint);

        if(!masterAnimation.isRecycled ()){
            // Centering uses integer halves. For a 200 px background and a 160 px ring, the ring
            // is drawn at 100 - 80 = 20 on each axis.
            canvas.drawBitmap (masterAnimation, speakerBackGround.getWidth () / 2 - masterAnimation.getWidth () / 2, speakerBackGround.getHeight () / 2 - masterAnimation.getHeight () / 2, paint);
        }
        // The foreground is centered the same way but raised 5 px above the center.
        canvas.drawBitmap (speakerForeground, speakerBackGround.getWidth() / 2 - speakerForeground.getWidth() / 2, speakerBackGround.getHeight () / 2 - speakerForeground.getHeight () / 2 - 5, paint);

        // The master ring advances one animation frame every second draw pass
        if(isMaster) {

            // Count 0 loads frame 00, count 2 loads frame 01, and so on up to count 30 for frame
            // 15. Odd counts keep the current frame. Past 30 no branch matches, so frame 15 stays
            // until isMaster turns false.
            if (count == 0){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._00_under_device_gray_circle_3x);
            }
            if(count == 2 ){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._01_under_device_gray_circle_3x);
            }
            if(count == 4){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._02_under_device_gray_circle_3x);
            }
            if(count == 6){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._03_under_device_gray_circle_3x);
            }
            if(count == 8){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._04_under_device_gray_circle_3x);
            }
            if(count == 10){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._05_under_device_gray_circle_3x);
            }
            if(count == 12){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._06_under_device_gray_circle_3x);
            }
            if(count == 14){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._07_under_device_gray_circle_3x);
            }
            if(count == 16){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._08_under_device_gray_circle_3x);
            }
            if(count == 18){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._09_under_device_gray_circle_3x);
            }
            if(count == 20){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._10_under_device_gray_circle_3x);
            }
            if(count == 22){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._11_under_device_gray_circle_3x);
            }
            if(count == 24){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._12_under_device_gray_circle_3x);
            }
            if(count == 26){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._13_under_device_gray_circle_3x);
            }
            if(count == 28){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._14_under_device_gray_circle_3x);
            }
            if(count == 30){
                masterAnimation = BitmapFactory.decodeResource (getResources(), R.drawable._15_under_device_gray_circle_3x);
            }

            count++;
        }else {
            // When not master, the ring bitmap is freed and count restarts, so the next master
            // pass decodes frame 00 again at count 0.
            masterAnimation.recycle ();
            count = 0;
        }

        // Requesting a redraw from inside onDraw keeps passes running nonstop. This drives the
        // frame counter and also shows setter changes that request no redraw of their own.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          /*
         * Calculate the width and height of this view
         */
        int width = measureWidth(widthMeasureSpec);
        // The height follows the background bitmap height under the same MeasureSpec rules as the
        // width.
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }


    public void setSpeakerForeground(String resouceName) {
        // getIdentifier looks up a drawable by resource name in the application package and
        // returns 0 when none matches. No redraw is requested here; the continuous onDraw loop
        // shows the new bitmap on its next pass.
        speakerForeground = BitmapFactory.decodeResource (getResources (), getResources ().getIdentifier (resouceName, "drawable", JBLConnectBaseApplication.getAppContext ().getPackageName ()));
    }


}
