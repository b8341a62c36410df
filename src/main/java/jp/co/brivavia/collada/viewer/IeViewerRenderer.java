/*
 * Drives the GL surface for the model viewer. When the surface is created it loads the current
 * model through the native library: it takes the 3dp path only when the entry reports that format,
 * and the DAE path otherwise. Dialog, window-flag, layout and camera work is posted back to the
 * activity's handler, because these renderer callbacks run on the GL thread. On each size change
 * it records the window size and places the controller pad. Each frame renders natively with the
 * pad position, but only while visibility is VISIBLE. The model, pad position and pad setting are
 * static, so every instance shares them, and setCurrentModel must be called before the surface is
 * created.
 */
package jp.co.brivavia.collada.viewer;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class IeViewerRenderer implements GLSurfaceView.Renderer {
	private final static int CONTROLLER_PAD_MARGIN_LEFT = 80;
	private final static int CONTROLLER_PAD_MARGIN_RIGHT = 80;
	private final static int CONTROLLER_PAD_MARGIN_BOTTOM = 80;
	/**
	 * Also read by layoutControllerPad: "左下", "中央下" or "右下" sets the pad's horizontal position,
	 * and an empty value is replaced by "左下".
	 */
	private static String mControllerPadPositionConfig;

	private static DaeEntry mCurrentModel = null;
	private static int joyPad_X = 0;
	private static int joyPad_Y = 0;

	public int numJoyPad = 0;
	public int winWidth = 0;
	public int winHeight = 0;
	public boolean layoutMode = false;
	private int mVisibility = View.GONE;
	private ColladaViewerActivity activity;

	public IeViewerRenderer(ColladaViewerActivity activity) {
		this.activity = activity;
	}

	public static void setCurrentModel(DaeEntry displayModelData) {
		mCurrentModel = displayModelData;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Goes to the front of the handler queue so the progress dialog comes ahead of other
		// pending UI work while the native load below holds this thread.
		beginLoadModelData();

		if (mCurrentModel.is3dpFileFormat()) {
			Log.d("onSurfaceCreated", "load3dp");
			ColladaViewerNaitiveLibrary.nativeInitBy3DP(layoutMode);
			activity.setDefaltWallMode();

			// Runs on the activity's handler after the native init, not on this GL thread.
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.setCameraPosition();
				}
			});
		} else if (mCurrentModel.isDaeFileFormat()) {
			Log.d("onSurfaceCreated", "loadDae");
			ColladaViewerNaitiveLibrary.nativeInitByDAE();
		} else {
			Log.d("onSurfaceCreated", "loadDae");
			ColladaViewerNaitiveLibrary.nativeInitByDAE();
		}
		// Posted only after the native init has returned, so the dialog stays up for the whole
		// load.
		finishLoadModelData();
		activity.applyCameraID();
		//コントローラーパッド
		numJoyPad = 0;
	}

	/**
	 * 館読み込み完了時の処理
	 */
	public void finishLoadModelData() {
		//ロードが終わったのでDialogを消す
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.dismissDialog(ColladaViewerActivity.PROGRESS_READING);
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				activity.changeLayout();
			}
		});

	}

	/**
	 * 館読み込み開始時の処理
	 */
	public void beginLoadModelData() {

		//ロードが始まるのでProgressDialogを表示する
		activity.handler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				activity.showDialog(ColladaViewerActivity.PROGRESS_READING);
				activity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			}
		});


	}

	/**
	 * 描画領域のサイズが変わった際に呼ばれる
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		ColladaViewerNaitiveLibrary.nativeResize(width, height);
		winWidth = width;
		winHeight = height;
		layoutControllerPad();
	}

	private void layoutControllerPad() {
		//画面回転など時の処理
		String posConf = getPosConfig();
		// An empty setting falls back to "左下" before the x position is worked out.
		if (posConf.equals("")) { // 今設定されていない場合
			mControllerPadPositionConfig = "左下";
			posConf = getPosConfig();
		}
		// Any unmatched value leaves x at 0. Example: with "右下" and a width of 1080, x = 1080 - 80
		// = 1000, and "中央下" gives 540. The y value is always the bottom margin of 80.
		int padPosX = 0;
		if (posConf.equals("左下"))
			padPosX = CONTROLLER_PAD_MARGIN_LEFT;
		else if (posConf.equals("中央下"))
			padPosX = getWinWidth() / 2;
		else if (posConf.equals("右下"))
			padPosX = getWinWidth() - CONTROLLER_PAD_MARGIN_RIGHT;
		setControllerPadPosition(padPosX, CONTROLLER_PAD_MARGIN_BOTTOM);
	}

	private void setControllerPadPosition(int x, int y) {
		setJoyPad_X(x);
		setJoyPad_Y(y);
	}

	/**
	 * 毎フレーム呼ばれる（たくさん呼ばれる）
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// Exceptions in a frame are printed and swallowed, so the next frame is still drawn.
		try{
		// When not VISIBLE, the frame only clears the color and depth buffers; glGetError first
		// reads and resets any pending GL error flag.
		if (mVisibility == View.VISIBLE) {
			ColladaViewerNaitiveLibrary.nativeRender(joyPad_X, joyPad_Y);
		} else {
			gl.glGetError();
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT
					| GL10.GL_DEPTH_BUFFER_BIT);
		}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public int getJoyPad_X() {
		return joyPad_X;
	}

	public void setJoyPad_X(int joyPad_X) {
		this.joyPad_X = joyPad_X;
	}

	public int getJoyPad_Y() {
		return joyPad_Y;
	}

	public void setJoyPad_Y(int joyPad_Y) {
		this.joyPad_Y = joyPad_Y;
	}

	public int getWinWidth() {
		return winWidth;
	}

	public void setWinWidth(int winWidth) {
		this.winWidth = winWidth;
	}

	public int getWinHeight() {
		return winHeight;
	}

	public void setWinHeight(int winHeight) {
		this.winHeight = winHeight;
	}

	public int getNumJoyPad() {
		return numJoyPad;
	}

	public void setNumJoyPad(int numJoyPad) {
		this.numJoyPad = numJoyPad;
	}

	public String getPosConfig() {
		return mControllerPadPositionConfig;
	}

	public void setPosConfig(String posConfiguration) {
		// The pad is re-laid out only when the value changes, and a null argument throws here.
		if (!posConfiguration.equals(mControllerPadPositionConfig)) {
			mControllerPadPositionConfig = posConfiguration;
			layoutControllerPad();
		}
	}

	public void setVisiblity(int visibility) {
		mVisibility = visibility;
	}

	/**
	 * Repeats the model load of onSurfaceCreated without posting the begin and finish steps, so
	 * the dialog, the screen-on flag and the layout are left as they are.
	 */
	public void loadData() {
		if (mCurrentModel.is3dpFileFormat()) {
			Log.d("onSurfaceCreated", "load3dp");
			ColladaViewerNaitiveLibrary.nativeInitBy3DP(layoutMode);
			activity.setDefaltWallMode();

			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.setCameraPosition();
				}
			});
		} else if (mCurrentModel.isDaeFileFormat()) {
			Log.d("onSurfaceCreated", "loadDae");
			ColladaViewerNaitiveLibrary.nativeInitByDAE();
		} else {
			Log.d("onSurfaceCreated", "loadDae");
			ColladaViewerNaitiveLibrary.nativeInitByDAE();
		}
		activity.applyCameraID();
	}

}
