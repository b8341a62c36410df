/*
 * Declares the Java entry points into the native ColladaViewer library. The static block loads
 * that library when the class is first initialized, so the first call to any method here triggers
 * the load, and a missing library makes that initialization fail. Every method is static and
 * native, so all scene, camera, lighting and touch work happens in native code. ColladaViewerView
 * feeds the touch and lighting calls.
 */
package jp.co.brivavia.collada.viewer;

public class ColladaViewerNaitiveLibrary {
	static{
		System.loadLibrary("ColladaViewer");
	}

        @Deprecated    
	public static native void nativeInit();
	
	public static native void nativeInitByDAE();
	
	@Deprecated
	public static native void nativeInitBy3DP();
	
	/**
	 * オブジェクトモードの設定
	 *
	 * @param isItemMode
	 */
	public static native void nativeInitBy3DP(boolean isItemMode);
	
	public static native void nativeResize(int width, int height);
	public static native void nativeRender(int x, int y);
	public static native void nativeTouchEventZoom(float zoomValue);
	public static native void nativeTouchEventSingleMove(int moveX, int moveY);
	public static native void nativeTouchEventMultiMove(int moveX, int moveY);
	/**
	 * ColladaViewerView passes a joypad direction from 0 to 8 and the offset from the pad center,
	 * with up positive; it sends 0,0,0 when a touch starts outside the pad or ends.
	 */
	public static native void nativeTouchEventCircleTouch(int mode, float x, float y);
	/**
	 * ColladaViewerView passes false on touch down and true on release.
	 */
	public static native void nativeSetLighting(boolean state);
	public static native void nativeDecreaseDiffuse();
	public static native void nativePlusDiffuse();
	public static native void nativeDecreaseSpecular();
	public static native void nativePlusSpecular();
	public static native void nativeSetTabletFlag(boolean isTablet);
	public static native void nativeDone();
	
	public static native int nativeInitCOLLADA(String fileData);
	
	
	/**	壁種類の設定
	 *
	 * @param wallMode
	 */
	public static native void nativeSetWallMode(int wallMode);
	
	
	/**	床/壁などのレイアウトモデルを描画
	 */
	public static native void nativeDrawBackGround();

	
	/**
	 * レイアウトモデルのバウンディングボックスを取得する
	 */
	public static native float[] nativeGetLayoutBoundingBox();
	
	public static native void nativeClearScene();

	public static native int nativeGetCameraListNum();
	
	public static native String nativeGetCameraName(int iNo);
	
	public static native byte[] nativeGetCameraNameByteArray(int iNo);
	
        // 現在のカメラ位置を取得する
        public static native float[] nativeGetCameraInformation();	
        
        public static native int nativePickUpCamera(int x, int y);
        
        public static native int nativeSetCamera(int cameraId);
        
        // インテリアショットのカメラかどうかを返す
        public static native boolean nativeGetCameraInteriorFlag(int cameraId);
        
        public static native int nativeGetAppType();
     
}
