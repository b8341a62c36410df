/*
 * Implements both listener interfaces in one class, so a single subclass can be given to a
 * GestureDetector and a ScaleGestureDetector and override only the callbacks it needs.
 */
package jp.co.brivavia.collada.viewer;

import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

/**
 * 拡大縮小（ScaleGestureDetector）と、スクロール、タップ、ダブルタップ（GestureDetector）の
 * 両方を受けるリスナーの基底クラス。既定では何も処理しない。
 */
public class SimplePanTiltZoomGestureListener extends GestureDetector.SimpleOnGestureListener
		implements ScaleGestureDetector.OnScaleGestureListener {

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning false here means the ScaleGestureDetector does not start a scale, so onScale
		// is not reached unless a subclass overrides this method.
		return false;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
