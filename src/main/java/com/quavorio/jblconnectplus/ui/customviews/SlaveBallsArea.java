/*
 * Animates up to five device "balls" on a transparent custom view and redraws them continuously,
 * because onDraw always calls invalidate again. Each ball moves through a state field: 0 (placed
 * at the centre) and 1 (flying outward while friction slows it), then 2 (orbiting the centre once
 * it reaches its target distance), or 3 (a rolled-back ball that also advances rollbackProgress).
 * Beneath each ball the view draws a battery bar, and above it an optional name that fades in on a
 * tap and fades out three seconds later. Callers add and remove balls through the list API, and
 * the first measure computes the geometry that reset and performBall rely on.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.model.SlaveBall;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class SlaveBallsArea extends View {
    private static final String TAG = SlaveBallsArea.class.getSimpleName();

    private static final long DRAW_SLEEP_TIME = 12;

    /**
     * addDevice ignores new balls once the list holds this many.
     */
    private static final int COUNTS_OF_BALLS_LIMIT = 5;

    /**
     * List order is the slot index: reset and performBall use a ball's list index to choose its
     * distance, radius and start angle.
     */
    private List<SlaveBall> balls = new ArrayList<>();



    /* Paint */
    private Paint aBallPaint;
    private Paint bitmapPaint;
    private Paint progressBackPaint;
    private Paint progressPercentagePaint;
    private Paint progressPercentOrangePaint;
    private Paint progressPercentRedPaint;

    private Paint deviceNamePaint;


    private int surroundSeconds = 40;
    private int deviceCount = 1;


    /**
     * Inset from the dimension resource, taken off each side of the view to give the panel size.
     */
    private float viewOffset;


    private float batteryOffset;

    private float batteryWidth;
    private float batteryHeight;
    private float nameOffset;

    private float panelWidth;

    private float panelHeight;


    private int viewWidth;

    private int viewHeight;


    /**
     * Set after the first draw, so onMeasure recomputes geometry and resets the balls only until
     * then.
     */
    private boolean isMeasured = false;

    /**
     * Volatile, so a start or stop written by another thread is seen by the next draw pass.
     */
    private volatile boolean movingStarted;




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isMeasured) {
            viewWidth = this.getMeasuredWidth();
            viewHeight = this.getMeasuredHeight();


            // Example: a 1000x1000 view with a 50 px offset gives a 900x900 panel, then
            // batteryOffset 36, nameOffset -45, batteryWidth 112.5 and batteryHeight 18.
            panelWidth = viewWidth - viewOffset * 2;
            panelHeight = viewHeight - viewOffset * 2;

            batteryOffset = panelHeight / 25;
            nameOffset = -panelHeight / 20;
            batteryWidth = panelWidth / 8;
            batteryHeight = panelHeight / 50;

            // Re-lays out balls that were added before measurement, because their speeds and
            // distances depend on panelWidth.
            reset();
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        doDraw(canvas);
        // Requests the next frame straight away, so this and doDraw act as the animation loop that
        // steps every ball once per frame.
        invalidate();
        isMeasured = true;
    }

    public void startMoving() {
        movingStarted = true;
    }








    /**
     * One animation step plus paint for every ball: it advances the state, moves the ball, and
     * then draws the ball, its battery bar, its name and the fade. With movingStarted false, only
     * the transparent clear is drawn.
     */
    public void doDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        if(movingStarted) {


            ListIterator<SlaveBall> ballsIterator =  balls.listIterator();
            while (ballsIterator.hasNext()) {
                SlaveBall ball = ballsIterator.next();
                // A freshly reset ball starts flying on its first frame.
                if (ball.state == 0) {
                    ball.state = 1;
                }
                // Both the outward flight and the rollback use the same motion: position adds
                // speed, and speed adds the negative resistance, so the ball slows down as it
                // nears its target.
                if (ball.state == 1 || ball.state == 3) {
                    ball.centerX += ball.speedX;
                    ball.centerY += ball.speedY;
                    /* update current speed thanks to friction's force */
                    ball.speedX += ball.resistanceX;
                    ball.speedY += ball.resistanceY;

                    // When the distance from the centre reaches ball.distance, the ball stops and
                    // turns to orbiting, and its orbit starts from the angle it flew along.
                    if (checkIfOutOfSpandRange(ball)) {
                        ball.state = 2;
                        ball.speedX = 0;
                        ball.speedY = 0;
                        ball.resistanceX = 0;
                        ball.resistanceY = 0;
                    }
                }
                if (ball.state == 2) {
                    supplySurroundingCoordinate(ball);
                }
                if (ball.state == 3) {
                    supplyRollBackCoordinate(ball);
                }

                float x = 0;
                // The shadow bitmap already contains the circled image on top, so it is drawn
                // centred on the ball; without it, a plain circle in the ball colour is drawn.
                if (ball.shadowBitmap != null) {
                    canvas.drawBitmap(ball.shadowBitmap, ball.centerX - ball.shadowWidth / 2.0F, ball.centerY - ball.shadowHeight / 2.0F, aBallPaint);
                } else {
                    canvas.drawCircle(ball.centerX, ball.centerY, ball.radius, aBallPaint);
                }
                x = ball.centerX - batteryWidth / 2;



                // The bar sits below the ball's bottom edge, centred horizontally on the ball.
                float yAxis = ball.centerY + ball.radius + batteryOffset;

                float top = yAxis;
                float bottom = top + batteryHeight;
                // batteryPercent is a fraction: 0.5 with a 112.5 px bar fills 56.25 px.
                float percentageXAxis = x + batteryWidth * (ball.batteryPercent);

                progressBackPaint.setAlpha(ball.alpha);
                progressPercentagePaint.setAlpha(ball.alpha);
                progressPercentOrangePaint.setAlpha(ball.alpha);
                progressPercentRedPaint.setAlpha(ball.alpha);

                canvas.drawRoundRect(x, yAxis, x + batteryWidth, top + batteryHeight, 30, 30, progressBackPaint);
                // At 0.15 or below the fill is red, above 0.15 up to 0.3 it is orange, and above
                // 0.3 it uses the normal colour.
                if (ball.batteryPercent <= 0.15) {
                    canvas.drawRoundRect(x, top, percentageXAxis, bottom, 30, 30, progressPercentRedPaint);
                } else if(ball.batteryPercent > 0.15 && ball.batteryPercent <= 0.3){
                    canvas.drawRoundRect(x, top, percentageXAxis, bottom, 30, 30, progressPercentOrangePaint);
                } else if(ball.batteryPercent > 0.3){
                    canvas.drawRoundRect(x, top, percentageXAxis, bottom, 30, 30, progressPercentagePaint);
                }
                if(ball.deviceName != null) {
                    // nameOffset is negative, so the text baseline sits above the ball's top edge.
                    yAxis = ball.centerY - ball.radius + nameOffset;

                    float paintSize = 0;
                    if(ball.nameWidth > 0) {
                        // Half of the width measured in addDevice, so the text is centred on the
                        // ball.
                        paintSize = ball.nameWidth / 2;
                    }
                    deviceNamePaint.setAlpha(ball.alpha);
                    canvas.drawText(ball.deviceName, ball.centerX - paintSize, yAxis, deviceNamePaint);
                }
                // Fade in by 5 per frame, 51 frames from 0 to 255; then record when it was fully
                // shown; after 3000 ms hide the info, which makes the else branch fade it back
                // out.
                if(ball.showInfo){
                    if(ball.alpha < 255){
                        ball.alpha += 5;
                    } else if (ball.showStartTime == -1) {
                        ball.showStartTime = System.currentTimeMillis();
                    } else if(System.currentTimeMillis() - ball.showStartTime >= 3000){
                        ball.showInfo = false;
                        ball.showStartTime = -1;
                    }
                } else {
                    if(ball.alpha > 0)
                        ball.alpha -= 5;
                }
            }
        }
    }

    private void doReflect() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is consumed; each press toggles the info of the ball under it.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            DebugLog.debug(TAG + " -----> on Touch  " + event.getX() + "|" + event.getY());
            supplyBallsTouched((float) event.getX(), (float) event.getY());
            return true;
        }
        return false;
    }

    /**
     * @param  touchX , touchY
     * If touchX & touchY fall in any ball, then changed it's trigger click property.
     */
    private void supplyBallsTouched(float touchX, float touchY) {
        ListIterator<SlaveBall> ballsIterator =  balls.listIterator();
        while (ballsIterator.hasNext()) {
            SlaveBall ball = ballsIterator.next();
            float left = ball.centerX - ball.radius;
            float top = ball.centerY - ball.radius;
            float right = ball.centerX + ball.radius;
            float bottom = ball.centerY + ball.radius;

            DebugLog.debug(TAG + " -----> on Ball rect: " + left + " | " + right + " | " + top + " | " + bottom);

            // The hit test uses the ball's bounding square with strict bounds, so a point exactly
            // on the edge does not count, and overlapping balls all toggle.
            if (touchX > left && touchX < right && touchY > top && touchY < bottom) {
                DebugLog.debug(TAG + " -----> on Ball touch detected " + touchX + "|" + touchY);
                ball.showInfo = !ball.showInfo;
            }

        }
    }

    /**
     * @param  slaveBall
     * Advance the roll back progress of the ball up to 1.
     */
    private void supplyRollBackCoordinate(SlaveBall slaveBall) {
        // Grows by 0.1 per frame; float rounding makes the tenth step land just above 1, and the
        // clamp below brings it back to exactly 1.
        if (slaveBall.rollbackProgress < 1) {
            slaveBall.rollbackProgress += 0.1f;
        }
        if (slaveBall.rollbackProgress > 1) {
            slaveBall.rollbackProgress = 1;
        }
    }


    /**
     * @param  slaveBall
     * the slave ball move circle.
     */
    private void supplySurroundingCoordinate(SlaveBall slaveBall) {

        // Steps 0.1 degree per frame, so one full orbit takes 3600 frames, and the angle is kept
        // within 0 to 360.
        slaveBall.degree -= 0.1f;
        if (slaveBall.degree <= 0) {
            slaveBall.degree += 360;
        }
        if (slaveBall.degree >= 360) {
            slaveBall.degree -= 360;
        }
        // Uses the same angle convention as generateAccelerateSpeeds, with x from sin and y from
        // cos: 0 degrees points down and 90 points right.
        slaveBall.centerY = (float) (viewHeight / 2.0F + slaveBall.distance * Math.cos(Math.toRadians(slaveBall.degree)));
        slaveBall.centerX = (float) (viewWidth / 2.0F + slaveBall.distance * Math.sin(Math.toRadians(slaveBall.degree)));

    }

    public SlaveBallsArea(Context context) {
        super(context);
        init();
    }

    public SlaveBallsArea(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlaveBallsArea(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SlaveBallsArea(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Runs from every constructor, so the paints exist before any measure or draw.
        viewOffset = getResources().getDimensionPixelSize(R.dimen.slave_ball_area_offset);
        aBallPaint = new Paint();
        bitmapPaint = new Paint();
        progressBackPaint = new Paint();

        progressPercentagePaint = new Paint();
        progressPercentOrangePaint = new Paint();
        progressPercentRedPaint = new Paint();
        deviceNamePaint = new Paint();

        aBallPaint.setAntiAlias(true);
        bitmapPaint.setAntiAlias(true);
        progressBackPaint.setAntiAlias(true);
        progressPercentagePaint.setAntiAlias(true);
        progressPercentOrangePaint.setAntiAlias(true);
        progressPercentRedPaint.setAntiAlias(true);
        deviceNamePaint.setAntiAlias(true);

        aBallPaint.setColor(ContextCompat.getColor(getContext(), R.color.red));

        progressBackPaint.setColor(ContextCompat.getColor(getContext(), R.color.horizontal_progress_color_not_charge));
        progressPercentagePaint.setColor(ContextCompat.getColor(getContext(), R.color.battery_30_to_100));
        progressPercentOrangePaint.setColor(ContextCompat.getColor(getContext(), R.color.battery_15_to_30));
        progressPercentRedPaint.setColor(ContextCompat.getColor(getContext(), R.color.battery_0_to_15));

        // The text size is in raw pixels, not scaled for the screen.
        deviceNamePaint.setTextSize(23);
        deviceNamePaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
        deviceNamePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_slave_ball_name));
    }

    public void reset() {
        // Re-slots every ball by its current list index, sending each back to the centre in state
        // 0 with fresh speeds.
        for (int i = 0; i < balls.size(); i++) {
            resetBall(i);
        }
    }


    /**
     * @param  index
     * Reset data by a index.
     */
    private void resetBall(int index) {
        SlaveBall ball = balls.get(index);
        performBall(ball, index);
    }

    private void performBall(SlaveBall ball, int index) {
        // Example with a 900 px panel: speed = 450 / 60 * 2 = 15 px per frame, index 0 gives
        // distance 450 * 0.85 = 382.5, and resistance = -225 / 382.5 / 2 ≈ -0.294, so the ball
        // stops near its target after about 51 frames.
        float speed = panelWidth / 2 / 60 * 2;

        // Each later slot orbits 10% of the half-panel closer in, so index 4 orbits at 0.45 of the
        // half-panel.
        float distance = (float) (panelWidth / 2 *(0.85 - 0.1 * index)); /* magic number */
        /* resistance from 2 * a * distance = - speed ^ 2 */
        float resistance = - speed * speed / distance / 2 ;
        float[] speedAcc,resistanceAcc;

        ball.position = index;
        ball.distance = distance;
        ball.degree = genrateDegree(index);
        float power = 1;

        // Index 0 gets radius 60, index 1 gets 48 and index 2 gets 36; indexes 3 and up are fixed
        // at 36.
        if (index <= 2)
            power -= (float) index * 0.2f;
        float radius = index > 2 ? 36 : (float) (60 * power);

        ball.state = 0;
        ball.radius = radius ;
        // Every ball starts from the view centre and flies out along its degree.
        ball.centerX = viewWidth / 2.0F;
        ball.centerY = viewHeight / 2.0F;
        // The speed and the resistance are split by the same angle, so the deceleration always
        // points against the motion.
        speedAcc = generateAccelerateSpeeds(speed, ball.degree);
        ball.speedX = speedAcc[0]; /* x axis */
        ball.speedY = speedAcc[1]; /* y axis */

        resistanceAcc = generateAccelerateSpeeds(resistance, ball.degree);
        ball.resistanceX = resistanceAcc[0]; /* x axis */
        ball.resistanceY = resistanceAcc[1]; /* y axis */
        DebugLog.debug(TAG + " reset distance: " + ball.distance + " speed :" + ball.speedX + " " + ball.speedY + "  resistance : " + ball.resistanceX + " " + ball.resistanceY );;
    }

    /**
     * @param  index 0,1,2,3,4
     * Generate an initial degree of a ball moving by given index.
     */
    private float genrateDegree(int index) {
        // With no balls yet, or an index beyond the list size, the fixed start angle is 45
        // degrees.
        if (balls.size() == 0 || balls.size() < index) {
            return 45;
        }
        SlaveBall itemOne = balls.get(0);
        float degree = 0f;
        // Works back from the first ball's angle to the angle of slot 0, taking away the offset of
        // that ball's slot.
        switch (itemOne.position) {
            case 0:
                degree = itemOne.degree;
                break;
            case 1:
                degree = itemOne.degree - 180f;
                break;
            case 2:
                degree = itemOne.degree - 90f;
                break;
            case 3:
                degree =  itemOne.degree - 270f;
                break;
            case 4:
                degree = itemOne.degree;
                break;
        }
        // Adds this slot's offset: 180 for slot 1, 90 for slot 2, 270 for slot 3, and none for
        // slots 0 and 4. Example: slot 0 at 45 degrees puts slot 1 at 225 and slot 2 at 135.
        switch (index) {
            case 1:
                degree += 180f;
                break;
            case 2:
                degree += 90f;
                break;
            case 3:
                degree +=270f;
                break;
        }

        // One wrap each way is enough, because the sum stays between -270 and 630 degrees.
        if (degree <= 0) {
            degree += 360f;
        }
        if (degree >= 360) {
            degree -= 360f;
        }
        return degree;
    }



    /**
     * @param  degree
     * Resolve initial acc of positon by given degree.
     */
    private float[] generateAccelerateSpeeds(float rho, float degree){
        // Splits a magnitude into x (sin) and y (cos) parts; a negative rho gives a vector
        // pointing back toward the centre.
        float[] speeds = new float[2];
        speeds[0] = (float) (Math.sin(Math.toRadians(degree)) * rho);
        speeds[1] = (float) (Math.cos(Math.toRadians(degree)) * rho);
        return speeds;
    }


    /***
     * @param  ball
     * Check if the slave out of the circle range by distance.
     */
    private boolean checkIfCollsion(SlaveBall ball) {
        // Compares the ball's distance from the view centre with half the panel width.
        float distance = (float) Math.sqrt(Math.pow(ball.centerX - viewWidth / 2.0F, 2) + Math.pow(ball.centerY - viewHeight / 2.0F, 2));
        return distance >= panelWidth / 2;
    }

    /***
     * @param  ball
     * Check if the ball out of range.
     */
    public boolean checkIfOutOfSpandRange(SlaveBall ball) {
        // The ball's own target distance set in performBall is the threshold that ends its flight.
        float distance = (float) Math.sqrt(Math.pow(ball.centerX - viewWidth / 2.0F, 2) + Math.pow(ball.centerY - viewHeight / 2.0F, 2));
        return distance >= ball.distance;
    }


    /**
     * @param  ball
     * @param  outerBitmap in which area to draw
     * @param  outerWidth
     * @param  outerHeight
     * @param  color of shadow
     * @param  radius of shadow
     * @param  dx offset X
     * @param  dy offset Y
     */
    public Bitmap addShadow(SlaveBall ball, Bitmap outerBitmap,int outerWidth,int outerHeight,int color,int radius,float dx,float dy) {

        // The width and height arguments are used in swapped order for both bitmaps here, which
        // matches how addDevice passes them.
        Bitmap bmp=Bitmap.createBitmap(outerHeight, outerWidth, Bitmap.Config.ALPHA_8);
        RectF mOuterR = new RectF(0, 0, outerBitmap.getWidth(), outerBitmap.getHeight());
        Matrix matrix=new Matrix();
        // The image is fitted into the bitmap less the shadow offset, so the shifted copy still
        // fits inside.
        RectF dstR = new RectF(0, 0, outerHeight - dx, outerWidth - dy);
        matrix.setRectToRect(mOuterR, dstR, Matrix.ScaleToFit.CENTER);
        Matrix shadowMatrix=new Matrix(matrix);
        shadowMatrix.postTranslate(dx, dy);

        Canvas bmpCanvas=new Canvas(bmp);
        Paint sPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        bmpCanvas.drawBitmap(outerBitmap, matrix, sPaint);

        // SRC_OUT keeps only the part of the shifted copy that the unshifted image does not cover,
        // leaving an offset crescent in the alpha bitmap.
        PorterDuffXfermode sMode=new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        sPaint.setXfermode(sMode);
        bmpCanvas.drawBitmap(outerBitmap, shadowMatrix, sPaint);

        // The crescent is redrawn in the shadow colour with a normal blur, and the unshifted image
        // is then drawn over it.
        BlurMaskFilter blurMaskFilter=new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
        sPaint.reset();
        sPaint.setAntiAlias(true);
        sPaint.setColor(color);
        sPaint.setMaskFilter(blurMaskFilter);
        sPaint.setFilterBitmap(true);
        Bitmap retBmp=Bitmap.createBitmap(outerHeight, outerWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retBmp);
        canvas.drawBitmap(bmp, 0,0, sPaint);
        canvas.drawBitmap(outerBitmap, matrix, null);

        bmp.recycle();
        // doDraw uses these sizes to centre the shadow bitmap on the ball.
        ball.shadowWidth = retBmp.getWidth();
        ball.shadowHeight = retBmp.getHeight();
        return retBmp;
    }


    public List<SlaveBall> getSlaveBalls() {
        return balls;
    }

    public void addDevice(SlaveBall ball) {
        // The insert is dropped silently when the list is full or the MAC address is already
        // present; the match ignores case, and existing balls without an address never match.
        if (balls.size() >= COUNTS_OF_BALLS_LIMIT) {
            return;
        }
        Iterator iterator = balls.iterator();
        while (iterator.hasNext()) {
            SlaveBall sb = (SlaveBall) iterator.next();
            if (sb.macAddress != null && sb.macAddress.equalsIgnoreCase(ball.macAddress)) {
                return;
            }
        }

        // imageResId of -1 means no image, so the ball is drawn as a plain coloured circle.
        if (ball.imageResId != -1) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ball.imageResId);
            Bitmap circleBitmap = getCircledBitmap(bitmap, ball);
            ball.circledBitmap = circleBitmap;
            if (circleBitmap != null) {
                // ball.radius must already be set by performBall, through generateBall, because
                // the crop size comes from it.
                Bitmap shadow = addShadow(ball, circleBitmap , circleBitmap.getHeight(), circleBitmap.getWidth(), Color.BLACK, 3, 1, 3);
                ball.shadowBitmap = shadow;
            }
        }
        int index = balls.size();
        if (ball.deviceName != null) {
            // The name width is measured once here and reused every frame to centre the text.
            ball.nameWidth = deviceNamePaint.measureText(ball.deviceName);
        }
        balls.add(index, ball);

    }

    public void dismiss() {
        // The balls go back to the centre, and with movingStarted false, doDraw draws nothing
        // until startMoving is called again.
        movingStarted = false;
        this.reset();
    }

    private Bitmap getCircledBitmap(Bitmap bitmap, SlaveBall ball) {
        if (bitmap == null || ball == null) {
            return null;
        }
        int offsetX = 0;
        // The crop is centred 100 px above the image centre, or 100 px to its left for one
        // specific product id.
        int offsetY = -100;
        if ("1f53".equalsIgnoreCase(ball.productId)) {
            offsetX = -100;
            offsetY = 0;
        }
        // Example: a 400x400 image with radius 60 crops a 120x120 square starting at (140, 40);
        // the square must lie inside the image, or createBitmap throws.
        int x = (int) (bitmap.getWidth() / 2 + offsetX - ball.radius);
        int y = (int) (bitmap.getHeight() / 2 + offsetY - ball.radius);
        Bitmap scaleFinal = Bitmap.createBitmap(bitmap, x, y,(int) (ball.radius * 2),(int) (ball.radius * 2));

        Bitmap output = Bitmap.createBitmap(scaleFinal.getWidth(), scaleFinal.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaleFinal.getWidth(), scaleFinal.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The opaque circle is drawn first, so SRC_IN keeps only the crop pixels inside it.
        canvas.drawCircle(scaleFinal.getWidth() / 2.0F, scaleFinal.getHeight() / 2.0F,
                scaleFinal.getWidth() / 2.0F, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaleFinal, rect, rect, paint);
        ball.circledWidth = output.getWidth();
        ball.circledHeight = output.getHeight();
        return output;
    }


    public SlaveBall dropSlaveBall(int index) {
        // Like List.remove, this throws for an index out of range, and the later balls shift down
        // a slot.
        return this.balls.remove(index);
    }

    public void dropAllBalls() {
        this.balls.clear();
    }

    /**
     * @param  deviceAddresses
     *         Delete all non-whitelist devices
     */
    public boolean dropBallsIfNotExist(Set<String> deviceAddresses) {
        boolean isSomeDeviceRemoved = false;
        // After a removal, index is stepped back so the ball that moves into this slot is checked
        // too.
        for (int index = 0; index < balls.size(); index ++) {
            SlaveBall ball = this.balls.get(index);
            boolean isThere = false;
            for (String macAddress:deviceAddresses) {
                if (ball.macAddress != null && ball.macAddress.equalsIgnoreCase(macAddress)) {
                    isThere = true;
                }
            }
            // Balls with a null MAC address never match, so they are always removed.
            if (!isThere) {
               this.balls.remove(index);
               index--;
               isSomeDeviceRemoved = true;
            }
        }
        return isSomeDeviceRemoved;
    }

    public SlaveBall generateBall() {
        SlaveBall ball = new SlaveBall();
        int size = balls.size();
        // Takes the lowest list index that no ball's position uses; example: positions {0, 2} give
        // slot 1, and with no gaps the new slot is the list size.
        for (int i = 0; i < balls.size(); i ++) {
            if (!checkIfPositionContains(i)) {
                size = i;
                break;
            }
        }
        // The new ball is laid out for that slot but not added to the list; addDevice does that.
        performBall(ball,size);
        ball.imageResId = R.drawable.flip3_blue;

        return ball;
    }

    public void updateBatteryPercentage(int index, float percent) {
        // Out-of-range indexes are ignored; updateSlaveName follows the same rule.
        if (index >= balls.size()) {
            return;
        }
        SlaveBall ball = balls.get(index);
        if (ball == null) {
            return;
        }
        ball.batteryPercent = percent;
    }

    public void updateSlaveName(int index, String deviceName) {
        if (index >= balls.size()) {
            return;
        }
        SlaveBall ball = balls.get(index);
        if (ball == null) {
            return;
        }
        ball.deviceName = deviceName;
    }

    public void performRollbackBall(SlaveBall ball) {
        if (ball == null) {
            return;
        }

        // The ball restarts 0.55 of the half-panel to the right of the centre, heading right at 90
        // degrees.
        ball.centerX = (float) (viewWidth / 2.0F + panelWidth / 2 * 0.55);
        ball.centerY = viewHeight / 2.0F;
        ball.rollbackProgress = 0f;
        ball.degree = 90f;

        // Example: a 1000 px view and a 900 px panel give distance 747.5, speed ≈ 6.23 and
        // resistance ≈ -0.026, so this ball moves much more slowly than a freshly reset one.
        float speed = (float) (viewWidth / 2.0F + panelWidth / 2 * 0.55) / 240 * 2;
        float distance = (float) (viewWidth / 2.0F + panelWidth / 2 * 0.55); /* magic number */
        /* resistance from 2 * a * distance = - speed ^ 2 */
        float resistance = - speed * speed / distance / 2 ;
        float[] speedAcc,resistanceAcc;

        speedAcc = generateAccelerateSpeeds(speed, ball.degree);
        resistanceAcc = generateAccelerateSpeeds(resistance, ball.degree);
        ball.speedX = speedAcc[0];
        ball.speedY = speedAcc[1];
        ball.resistanceX = resistanceAcc[0]; /* x axis */
        ball.resistanceY = resistanceAcc[1]; /* y axis */
        // State 3 moves the ball and advances rollbackProgress until it reaches its own
        // ball.distance and starts orbiting.
        ball.state = 3;
        balls.add(ball);
    }

    private boolean checkIfPositionContains(int position) {
        // Slots are matched against each ball's position field, not its list index.
        for (int index = 0; index < balls.size(); index ++) {
            SlaveBall ball = balls.get(index);
            if (position == ball.position) {
                return true;
            }
        }
        return false;
    }

    public SlaveBall getBall(int index) {
        return balls.get(index);
    }

    /**
     * @param  index of the ball
     * Return Relative coordinate by getting x and y coordinate.
     */
    public float[] getRelativeCoordinate(int index) {
        // Returns null for an index past the end; otherwise it returns the ball's offset from the
        // view centre, for example (382.5, 0) for a ball directly right of the centre.
        if (balls.size() <= index) {
            return null;
        }
        SlaveBall ball = balls.get(index);
        if (ball == null) {
            return null;
        }
        return new float[]{ball.centerX - viewWidth / 2.0F, ball.centerY - viewHeight / 2.0F};
    }

    public float getPanelWidth() {
        return panelWidth;
    }

    public int getCustomWidth() {
        return viewWidth;
    }

    public int getCustomHeight() {
        return viewHeight;
    }

    public float getPanelHeight() {
        return panelHeight;
    }

    public int getSlaveCount() {
        return balls.size();

    }
}
