/*
 * Configures a Cocos2dx GL surface view and routes its touches to three caller-supplied MyAction
 * callbacks. The touch listener feeds each event to a GestureDetector and handles down, move and
 * up itself. For those three, it converts screen coordinates to view-local coordinates with a
 * bottom-left origin, and delivers them on the GL thread through queueEvent. The gesture listener
 * sorts flings into four swipe directions, and its swipe handlers only log. The public actions are
 * read when each queued runnable runs, so they can be set at any time after construction.
 */
package com.quavorio.ble.jbllink.business;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quavorio.ble.jbllink.MyAction;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class Pulse2AnimationHelper
{	
	Cocos2dxGLSurfaceView mGLSurfaceView = null;
	Context mContext = null;
	GestureDetector gestureDetector = null;
	
	public MyAction userTouchBeganAction;
	public MyAction userTouchEndedAction;
	public MyAction userTouchMovedAction;
	
	public Pulse2AnimationHelper(Context context, Cocos2dxGLSurfaceView glSurfaceView)
	{
		mContext = context;
		mGLSurfaceView = glSurfaceView;
	    
		// Field initializers run before the constructor body, so gestureListener is already built
		// when it is passed here.
		gestureDetector = new GestureDetector(mContext, gestureListener);
	
	    initCocos2dxGLSurfaceView();     
	}
	
	
 
	private void initCocos2dxGLSurfaceView()
	{ 
		// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		
		mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, final MotionEvent event)
			{
				// Every event reaches the gesture detector first, so tap and fling detection runs
				// alongside the raw callbacks.
				gestureDetector.onTouchEvent(event);
				Log.e("TOUCH", "received a touch at " + event.getX() + ", " + event.getY() + " of type "
						+ event.getAction());
				
				// Touch coordinates are converted to view-local, bottom-up (GL) coordinates
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Raw positions are copied into finals on the UI thread, and the GL-thread
					// runnable reads only these copies.
					final float downRawX = event.getRawX();
					final float downRawY = event.getRawY();
					mGLSurfaceView.queueEvent(new Runnable()
					{
						public void run()
						{
							int[] location = new int[2];
							mGLSurfaceView.getLocationOnScreen(location);
							final int x = (int) downRawX - location[0];
							int y = (int) (downRawY) - location[1];
							// Flips to a bottom-up axis. For example, with the view at screen
							// (0,100), a height of 800 and a raw touch at (50,300), x is 50 and y
							// is 800 − 200 = 600.
							y = mGLSurfaceView.getHeight() - y;
   	    
							// Runs on the GL thread, so the action can touch the Cocos2dx scene. A
							// null action silently drops the event.
							if (userTouchBeganAction != null)
								userTouchBeganAction.OnAction(x, y);   	    	
						}
					});
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					final float moveRawX = event.getRawX();
					final float moveRawY = event.getRawY();
					mGLSurfaceView.queueEvent(new Runnable()
					{
						public void run()
						{
							int[] location = new int[2];
							mGLSurfaceView.getLocationOnScreen(location);
							int x = (int) moveRawX - location[0];
							int y = (int) (moveRawY) - location[1];
							y = mGLSurfaceView.getHeight() - y;
    	    	
							if (userTouchMovedAction != null)
								userTouchMovedAction.OnAction(x, y);
						}
					});
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					final float upRawX = event.getRawX();
					final float upRawY = event.getRawY();
					mGLSurfaceView.queueEvent(new Runnable()
					{
						public void run()
						{
							int[] location = new int[2];
							mGLSurfaceView.getLocationOnScreen(location);
							int x = (int) upRawX - location[0];
							int y = (int) (upRawY) - location[1];
							y = mGLSurfaceView.getHeight() - y;
	    	
							if (userTouchEndedAction != null)
								userTouchEndedAction.OnAction(x, y);
						}
					});
				}
				
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});	
	}


	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
	{
	    private static final String TAG = "GestureListener";
	 
	    private static final int SWIPE_THRESHOLD = 100;
	    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
	 
	    @Override
	    public boolean onSingleTapConfirmed(final MotionEvent event)
	    {
	    	Log.e(TAG, "+ onSingleTapConfirmed(event:" + event + ")");
	    	return true;
	    }
	 
	    @Override
	    public boolean onSingleTapUp(final MotionEvent event)
	    {
	    	// Computes GL-space coordinates on the GL thread the same way as the touch listener,
	    	// but passes them to nothing.
	    	mGLSurfaceView.queueEvent(new Runnable()
	    	{
	    		public void run()
	    		{
	    			int[] location = new int[2];
    	    		mGLSurfaceView.getLocationOnScreen(location);
    	    		int x = (int)event.getRawX() - location[0];
    	    		int y = (int)(event.getRawY()) - location[1];
    	    		y = mGLSurfaceView.getHeight() - y;	    		
	    		}
    	    });
	    	
	    	return true;	    
	    }
	 
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	    {
	        boolean result = false;
	        
	        try
	        {
	        	float diffY = e2.getY() - e1.getY();
	        	float diffX = e2.getX() - e1.getX();
	        	
	        	// The larger axis decides the direction. With diffX 150, diffY 40 and velocityX
	        	// 300, this gives a right swipe. With diffX −80, the threshold of 100 fails and
	        	// nothing fires.
	        	if (Math.abs(diffX) > Math.abs(diffY))
	        	{
	        		if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
	        		{
	        			if (diffX > 0)
	        				onSwipeRight();
	        			else
	        				onSwipeLeft();
	        		}
	        	}
	        	else
	        	{
	        		if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)
        			{
	        			// View Y grows downward, so a positive diffY is a swipe toward the bottom.
	        			if (diffY > 0)
	        				onSwipeBottom();
	        			else
	        				onSwipeTop();
        			}	 
	        			
	        	}	        		    	
    	
	        }
	        catch (Exception exception)
	        {
	            exception.printStackTrace();
	        }
	        
	        // result is never set to true, so every fling is reported as unconsumed.
	        return result;
        }
	 
    public void onSwipeRight()
    {
    	Log.d(TAG, "- onSwipeRight()");
    }
 
    public void onSwipeLeft()
    {
    	Log.d(TAG, "- onSwipeLeft()");
    }
 
    public void onSwipeTop()
    {
    	Log.d(TAG, "- onSwipeTop()");
    	    	
    	// Queues an empty runnable on the GL thread.
    	mGLSurfaceView.queueEvent(new Runnable()
    	{
    		public void run()
    		{
    		}
    	});
    }
 
    public void onSwipeBottom()
    {
    	Log.d(TAG, "- onSwipeBottom()");
    	mGLSurfaceView.queueEvent(new Runnable()
    	{
    		public void run()
    		{
    		}
    	});
    }
    };

    /**
     * Returns the same detector that the surface view's touch listener feeds.
     */
    public GestureDetector getGestureDetector()
    {
    	return gestureDetector;
    }
}
