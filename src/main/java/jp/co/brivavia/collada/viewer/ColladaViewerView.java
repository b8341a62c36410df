/*
 * GL surface that draws the 3D scene through a shared static IeViewerRenderer and turns touches
 * into native camera calls. setActivity must run before the view is constructed, because the
 * constructor hands that renderer to setRenderer. Layout and size changes push the view size to
 * the renderer, and onTouch uses it to flip the joypad's bottom-left Y. A touch inside the joypad
 * circle walks in one of eight directions, a touch outside it drags, and a second finger switches
 * to pan or pinch zoom.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ColladaViewerView extends GLSurfaceView implements  View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, GestureDetector.OnGestureListener
{
	private GestureDetector gestureDetector;
	/* 現在の状態（移動、ズーム） */
	private static final int	NONE	= 0;
	private static final int	DRAG	= 1;
	private static final int	WALK	= 2;
	private static final int	ZOOM	= 3;
	/**
	 * Shared by every instance of the view; only setActivity assigns it.
	 */
	public static IeViewerRenderer	renderer;
	public 	boolean	layoutMode	= false;	// レイアウトモード
	private PointF prevTouchPoint = new PointF();
	
	/**
	 * lastLength is the finger spacing at the previous zoom move, firstLength the spacing when the
	 * second finger went down, and touchCounter the count of pan moves since then.
	 */
	private float	lastLength	= 1.0f;
	private float	firstLength = 1.0f;
	private int	touchCounter = 0;	
	private int		mode=NONE;
    public boolean detailMode = false;
	/**
	 * This becomes true once a pinch has been treated as a zoom, and it stays true until the
	 * fingers lift.
	 */
	private boolean		m_zoomMode	= false;

        
        
	public ColladaViewerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// A transparent format, together with z-order on top, lets the window behind show through
		// the parts that are not drawn.
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		// The config asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);

		setRenderer(renderer);
		setZOrderOnTop(true);
		setOnTouchListener(this);
 
	}

    public static void setActivity( ColladaViewerActivity manager ) {
		renderer = new IeViewerRenderer(manager);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	
    	// detailMode works once: the next change is handled as GONE and the flag is reset.
    	if(detailMode)	{
    		visibility = View.GONE;
    		detailMode = false;
    	}

    	super.onVisibilityChanged(changedView, visibility);
    	// The surface stays on top only while visible, so it does not cover other views when
    	// hidden.
    	if(visibility != View.VISIBLE)	{
    		setZOrderOnTop(false);
    	} else	{
    		setZOrderOnTop(true);
    	}
    	
    	renderer.setVisiblity(visibility);
    	
    	
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateWindowSize();
    }
    private void updateWindowSize() {
    	setWindowsSize(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	setWindowsSize(w, h);
    	super.onSizeChanged(w, h, oldw, oldh);
    }


	/* (非 Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int		action	= event.getAction();
		PointF	pos	= new PointF(event.getX(), event.getY());

		// ジョイパッド中心座標からのディスタンスを算出
		float	dx	= renderer.getJoyPad_X() - pos.x;		// Ｘ座標
		// For example, with window height 800 and the pad at GL (100,100), the pad center in view
		// coordinates is (100,700). A touch at (130,660) gives dx -30 and dy 40.
		float	dy	= (renderer.getWinHeight() - renderer.getJoyPad_Y()) - pos.y;		// Ｙ座標(GLは左下が原点)
		// The pad radius is 80, so for the example the distance 50 gives dis -30, which counts as
		// inside the pad.
		float	dis	= FloatMath.sqrt(dx*dx + dy*dy) - 80.0f;
	
		switch(action)	{
		case MotionEvent.ACTION_DOWN:	{
			Log.d("touch", "down");
			ColladaViewerNaitiveLibrary.nativeSetLighting(false);
			// Outside the pad the gesture drags the view and resets the joypad to 0; inside it
			// walks.
			if(dis > 0)	{
				mode = DRAG;
				renderer.setNumJoyPad(0);
                ColladaViewerNaitiveLibrary.nativeTouchEventCircleTouch(renderer.getNumJoyPad(), 0, 0);
			} else	{
				mode = WALK;
				dx = pos.x - renderer.getJoyPad_X();
				dy = (renderer.getWinHeight() - renderer.getJoyPad_Y()) - pos.y; // 上方向が正となるように
				int numJoyPad = calcurateNumOfJoyPad(dx, dy);
				ColladaViewerNaitiveLibrary.nativeTouchEventCircleTouch(numJoyPad, dx, dy);
			}
			prevTouchPoint.set(pos.x, pos.y);
			
			break;
		}
		case MotionEvent.ACTION_MOVE:	{
			Log.d("touch", "move");
			// Each inner case returns, so a move never falls through into the second-pointer case.
			switch(mode)	{
			case DRAG:	{
				ColladaViewerNaitiveLibrary.nativeTouchEventSingleMove((int)(pos.x - prevTouchPoint.x), (int)(pos.y - prevTouchPoint.y));
				prevTouchPoint.set(pos.x, pos.y);
				requestRender();
				return true;
			}
			case WALK: {
				dx = pos.x - renderer.getJoyPad_X();
				dy = (renderer.getWinHeight() - renderer.getJoyPad_Y()) - pos.y; // 上方向が正となるように
				int numJoyPad = calcurateNumOfJoyPad(dx, dy);
				// Clamping happens after the direction is chosen, so the direction uses the raw
				// offsets. dx is limited to plus or minus the pad's X, and dy is capped at 80
				// upward only.
				if (dx > renderer.getJoyPad_X())	{
					dx = renderer.getJoyPad_X();
				}
				if (dx < (-renderer.getJoyPad_X()))	{
					dx = -renderer.getJoyPad_X();
				}
				if (dy > 80.0f){
					dy = 80.0f;
				}
                ColladaViewerNaitiveLibrary.nativeTouchEventCircleTouch(numJoyPad, dx, dy);               
				requestRender();
				return true;
			}
			case ZOOM:	{
				float	newLength	= getLength(event);
				float	m_scale		= newLength / lastLength;
Log.d("touch", ""+lastLength+", "+newLength);
				// Two fingers pan while their spacing stays within 30 of the starting spacing and
				// no zoom has begun, and they always pan once more than 15 pans are counted. For
				// example, with a start of 200, a spacing of 220 pans and 240 zooms.
				if(Math.abs(newLength - firstLength) <= 30	&& !m_zoomMode || touchCounter > 15)	{
					ColladaViewerNaitiveLibrary.nativeTouchEventMultiMove((int)(pos.x - prevTouchPoint.x), (int)(pos.y - prevTouchPoint.y));
					touchCounter++;
				} else	{
					if(m_scale > 1.1f)	{
						m_scale = 1.1f;
					}
					// The zoom amount is positive when the fingers move closer together and
					// negative when they spread apart.
					ColladaViewerNaitiveLibrary.nativeTouchEventZoom(lastLength - newLength);
					m_zoomMode = true;
				}
				prevTouchPoint.set(pos.x, pos.y);
				lastLength	= newLength;
				requestRender();
				return true;
				
			}
			default:	{
				requestRender();
				return true;
			}
			}
		}
		case MotionEvent.ACTION_POINTER_2_DOWN:	{
			// Both lengths start at the same spacing, so the first move compares against the
			// spacing at touch-down.
			lastLength = getLength(event);
			mode = ZOOM;
			m_zoomMode = false;
			firstLength = lastLength;
			touchCounter = 0;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		// Any lift ends the gesture, re-centres the joypad and turns lighting back on after the
		// touch-down turned it off.
		case MotionEvent.ACTION_POINTER_2_UP:	{
			mode = NONE;
			renderer.setNumJoyPad(0);
            ColladaViewerNaitiveLibrary.nativeTouchEventCircleTouch(renderer.getNumJoyPad(), 0, 0);
			ColladaViewerNaitiveLibrary.nativeSetLighting(true);
			m_zoomMode = false;
			break;
		}
		default:	{
			break;
		}
		}
		
		requestRender();
		return true;
	}

	
	@Override
    public boolean onLongClick(View v) {
    	return true;
    }
	@Override
	public void onClick(View v) { }

	  @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	    }
	/**
	 * 入力されたXY座標を元に、ジョイパッドの向きを計算してそのIDを返す.
	 * @param _dx
	 * @param _dy
	 * @return numOfJoyPad 0,1,2,3,...8
	 */
	private int calcurateNumOfJoyPad(float _dx, float _dy)	{
		float theta_ccw;
		// With the arguments (dx, dy) the angle is measured from straight up and grows toward the
		// right.
		theta_ccw = (float)Math.atan2(_dx, _dy);	// [ -pi <-> + pi ]
		int numOfJoyPad;

		double radian_one = Math.PI / 8;
		// Each sector spans a quarter of pi around a multiple of a quarter of pi. For example, dx
		// 50 and dy 50 give pi/4, which is direction 2, and dx -60 with dy 0 gives -pi/2, which is
		// 7.
		if	( (-1.0 * radian_one <= theta_ccw) && (theta_ccw < 1.0 * radian_one) ){
			// 正面
			numOfJoyPad = 1;
			renderer.setNumJoyPad(numOfJoyPad);
		}
		else if	( (1.0 * radian_one <= theta_ccw) && (theta_ccw < 3.0 * radian_one) ){
			numOfJoyPad = 2;
			renderer.setNumJoyPad(numOfJoyPad);
		}
		else if	( (3.0 * radian_one <= theta_ccw) && (theta_ccw < 5.0 * radian_one) ){
			// R
			numOfJoyPad = 3;
			renderer.setNumJoyPad(numOfJoyPad);
		}
		else if	( (5.0 * radian_one <= theta_ccw) && (theta_ccw < 7.0 * radian_one) ){
			numOfJoyPad = 4;
			renderer.setNumJoyPad(numOfJoyPad);
		}
		else if	( ( (7.0 * radian_one <= theta_ccw) || (theta_ccw < -7.0 * radian_one) ) ){
			// 背面
			numOfJoyPad = 5;
			renderer.setNumJoyPad(numOfJoyPad);
		}
		else if	( (-7.0 * radian_one <= theta_ccw) && (theta_ccw < -5.0 * radian_one) ){
			numOfJoyPad = 6;
			renderer.setNumJoyPad(numOfJoyPad);
		}
		else if	( (-5.0 * radian_one <= theta_ccw) && (theta_ccw < -3.0 * radian_one) ) {
			// L
			numOfJoyPad = 7;
			renderer.setNumJoyPad(numOfJoyPad);
		}
		else if	( (-3.0 * radian_one <= theta_ccw) && (theta_ccw < -1.0 * radian_one) ){
			numOfJoyPad = 8;
			renderer.setNumJoyPad(numOfJoyPad);
		}
		else	{
			numOfJoyPad = 0;
			renderer.setNumJoyPad(numOfJoyPad);
		}
		// The result is read back from the renderer after it is stored.
		return renderer.getNumJoyPad();
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
    private float getLength(MotionEvent event)	{
    	float	x;
    	float	y;
    	float	length;
    	try	{
    		// With a single pointer getX(1) throws, and the length then falls back to 0.
    		x = event.getX(1) - event.getX(0);
    		y = event.getY(1) - event.getY(0);
    		length = FloatMath.sqrt(x*x + y*y);
    	} catch(Exception e)	{
    		length = 0.0f;
    	}
    	return length;
    }
    public static void setJoyPadPosition( String posConfiguration )
    {
    	if( renderer != null )
    	{
    		renderer.setPosConfig(posConfiguration);
    	}
    }
	public static void setCurrentModel(DaeEntry currentModel) {
		if(renderer != null) {
			IeViewerRenderer.setCurrentModel(currentModel);
		}
	}
	public void setWindowsSize(Display disp)	{
		if(renderer != null) {
			renderer.setWinWidth(disp.getWidth());
			renderer.setWinHeight(disp.getHeight());
		}
	}
	public void setWindowsSize(int width, int height)	{
		if(renderer != null) {
			renderer.setWinWidth(width);
			renderer.setWinHeight(height);
		}
	}
	public void requestChangeWindowSize() {
		// post queues the update on the view's message queue, so the size is read later instead of
		// at once.
		post(new Runnable() {
			@Override
			public void run() {
				updateWindowSize();
			}
		});
	}
	public void setLayoutMode(boolean _mode)	{
		layoutMode	= _mode;
		// The view and the renderer each keep the layout flag, so both are set together.
		renderer.layoutMode = _mode;
	}
	public void loadData() {
		renderer.loadData();
	}
}
