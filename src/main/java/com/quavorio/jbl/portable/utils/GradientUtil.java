/*
 * Computes the start and end points of a linear gradient that crosses a w by h area at a given
 * angle. init stores the size in one shared instance and makeXY reads it, so init must run first,
 * and a later init changes the result for every caller.
 */
package com.quavorio.jbl.portable.utils;

public class GradientUtil {

    private static GradientUtil mInstance = new GradientUtil();

    private float mW;
    private float mH;
    private GradientUtil(){}

    public static GradientUtil getInstance(){
        return mInstance;
    }

    public void init(float w,float h){
        mW = w;
        mH = h;
    }

    // Returns {x0, y0, x1, y1} of a gradient line at angle d (degrees) across the mW x mH area.
    public float[] makeXY(float d){
        float xy[] = new float[4];
        // d turns clockwise from straight up in screen coordinates, where y grows downward. The
        // line starts at a corner and ends where a ray from that corner leaves the area. Example
        // with w=100, h=200, d=30: tan 30° ≈ 0.577 exceeds 100/200, so the ray hits the right edge
        // at y = 200 − 100/0.577 ≈ 26.8, giving {0, 200, 100, 26.8}. A d outside 0 to 360, or NaN,
        // leaves all four values at 0.
        if(d>=0 && d<90){
            xy[0] = 0f;
            xy[1] = mH;
            if(Math.tan(angleToPi(d)) <= (mW/mH)){
                xy[2] = (float) (mH*Math.tan(angleToPi(d)));
                xy[3] = 0f;
            } else {
                xy[2] = mW;
                xy[3] = (float) (mH - mW / Math.tan(angleToPi(d)));
            }
        }else if(d >= 90 && d<180){
            xy[0] = 0f;
            xy[1] = 0f;
            if(Math.tan(angleToPi(d-90)) <= (mH/mW)){
                xy[2] = mW;
                xy[3] = (float) (mW*Math.tan(angleToPi(d-90)));
            } else {
                xy[2] = (float) (mH / Math.tan(angleToPi(d - 90)));
                xy[3] = mH;
            }
        }else if(d >=180 && d<270){
            xy[0] = mW;
            xy[1] = 0;
            if(Math.tan(angleToPi(d-180)) <= (mW/mH)){
                xy[2] = (float) (mW - mH*Math.tan(angleToPi(d-180)));
                xy[3] = mH;
            } else {
                xy[2] = 0;
                xy[3] = (float) (mW / Math.tan(angleToPi(d - 180)));
            }
        }else if(d>=270 && d<360){
            xy[0] = mW;
            xy[1] = mH;
            if(Math.tan(angleToPi(d-270))<= (mH/mW)){
                xy[2]=0;
                xy[3]=(float) (mH - mW*Math.tan(angleToPi(d-270)));
            } else {
                xy[2]= (float) (mW - mH/Math.tan(angleToPi(d-270)));
                xy[3]=0;
            }
        }
        return xy;
    }

    /**
     * Converts degrees to radians for Math.tan.
     */
    private float angleToPi(float a){
        return (float) (a*Math.PI/180);
    }

}
