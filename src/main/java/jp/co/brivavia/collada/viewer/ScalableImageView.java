/*
 * A zoomable image view that shows a floor layout with camera markers drawn on it, and lets the
 * user pan, pinch-zoom, double-tap to refit, and tap a marker to switch camera. setLayoutImage
 * builds a bitmap 1.5 times the base image, with the base inset by a quarter margin, and draws a
 * rotated icon for each camera on the current floor, taking positions from the native library's
 * bounding box and camera records. Touches go through FloorArrangeEventListener to
 * FloorArrangeGestureListener, which edits the image matrix. The tap handler rebuilds marker
 * positions from static fields set by setLayoutImage, so these fields are shared by every
 * instance.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 拡大縮小可能なImageViewを実現するクラス
 *
 */
public class ScalableImageView extends ImageView {
	// タッチイベントの受け取り
	private FloorArrangeEventListener touchArrangeEventListener = null;

	/**
	 * Set by setImageDrawable and cleared by onLayout, so the fit-center matrix is computed once
	 * the view has real dimensions.
	 */
	private boolean changedImageDrawableSize = false;

	// 配置ポイントの位置を修正するために必要な係数
	private static int m_cameraSize;
	/**
	 * Compared with element 4 of each six-float camera record; a floor number of -1 is stored as
	 * 0.
	 */
	private static int m_floorNo;
	private static int m_imageHeight;
	private static int m_imageWidth;

	/*
	 * コンストラクタ各種
	 */
	public ScalableImageView(Context context) {
		super(context);
		touchArrangeEventListener = new FloorArrangeEventListener(context, this);
	}

	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchArrangeEventListener = new FloorArrangeEventListener(context, this);
	}

	public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchArrangeEventListener = new FloorArrangeEventListener(context, this);
	}

	/**
	 * ImageDrawableのサイズに変化があるかチェックする
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Captured before the super call, because getDrawable returns the new drawable afterwards.
		Drawable prev = this.getDrawable();
		super.setImageDrawable(drawable);

		if (drawable != null) {
			// A first drawable, or one with a different intrinsic size, triggers a refit; a
			// same-sized replacement keeps the current pan and zoom.
			if (prev == null && drawable != null) {
				changedImageDrawableSize = true;
			} else if (prev.getIntrinsicWidth() != drawable.getIntrinsicWidth()
					|| prev.getIntrinsicHeight() != drawable
							.getIntrinsicHeight()) {
				changedImageDrawableSize = true;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changedImageDrawableSize) {
			computeFitCenterImageWithImageMatrix(this);
			changedImageDrawableSize = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchArrangeEventListener.onTouch(this, event);
	}

	/**
	 * ルート配置フロアに応じたレイアウト画像に変更する
	 *
	 * @param filePath
	 *            レイアウト画像ファイルへのパス
	 * @param floorNo
	 *            フロア番号
	 */
	public void setLayoutImage(String filePath, int floorNo) {
		float[] imagePos = new float[2];
		Matrix mat = new Matrix();

		// レイアウト画像を読み込む
		Bitmap baseImage = BitmapFactory.decodeFile(filePath);

		// 各種因子の取得
		m_imageWidth = baseImage.getWidth();
		// Read back by onSingleTapConfirmed to recompute marker positions without the bitmaps.
		m_imageHeight = baseImage.getHeight();
		m_floorNo = floorNo;
		if (m_floorNo == -1) {
			m_floorNo = 0;
		}

		// 配置ポイント用のレイアウト画像の生成
		setImageBitmap(null);
		// Integer arithmetic makes the layout 1.5 times the base: an 800x600 base gives 1200x900,
		// with the base drawn at (200, 150), leaving a quarter-width margin on each side.
		Bitmap layoutImage = Bitmap.createBitmap(baseImage.getWidth()
				* 3 / 2, baseImage.getHeight() * 3 / 2,
				Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(layoutImage);

		// ネイティブライブラリから情報取得
		// ０．レイアウトの矩形
		float[] boundingBox = ColladaViewerNaitiveLibrary
				.nativeGetLayoutBoundingBox();

		// １．フロアにおける配置ポイントを取得する
		float[] cameraInformation = ColladaViewerNaitiveLibrary
				.nativeGetCameraInformation();
		// ２．配置ポイント用の画像を読み込む
		Bitmap cameraImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.viewpointicon);
		// ３．配置ポイントのサイズを定める
		int baseSize = 23868;
		float resizeScale;

		// Boxes are read as [minX, minY, maxX, maxY]; the scale comes from the longer side,
		// truncated to int, then clamped to 0.5..1.5, so a raw 3.0 becomes 1.5.
		if (boundingBox[2] - boundingBox[0] > boundingBox[3] - boundingBox[1]) {
			resizeScale = (float) baseSize
					/ (int) (boundingBox[2] - boundingBox[0]);
		} else {
			resizeScale = (float) baseSize
					/ (int) (boundingBox[3] - boundingBox[1]);
		}
		if (resizeScale > 1.5) {
			resizeScale = (float) 1.5;
		} else if (resizeScale < 0.5) {
			resizeScale = (float) 0.5;
		}
		// The scaled icon width is kept for the tap hit test.
		m_cameraSize = (int) (cameraImage.getWidth() * resizeScale);
		// ４．配置ポイントの位置を修正
		canvas.drawBitmap(baseImage, baseImage.getWidth() / 4,
				baseImage.getHeight() / 4, null);
		float[] viewVector = new float[2];
		// Records are six floats: x, y, two direction components, floor, and the camera id passed
		// to nativeSetCamera. Trailing floats that do not fill a whole record are skipped.
		for (int index = 0; index < cameraInformation.length / 6; index++) {
			if (m_floorNo == cameraInformation[index * 6 + 4]) {
				// 配置ポイントの位置が画像中に含まれるかを判断し、含まれる場合だけ配置ポイントをレイアウト画像に描画するようにする
				imagePos[0] = (cameraInformation[index * 6 + 0] - boundingBox[0])
						/ (boundingBox[2] - boundingBox[0]);
				imagePos[1] = (cameraInformation[index * 6 + 1] - boundingBox[1])
						/ (boundingBox[3] - boundingBox[1]);
				// Maps the 0..1 fractions to layout pixels. The icon is centred horizontally, y is
				// flipped because bitmap rows grow downward, and the icon's bottom sits on the
				// point. For a base 800 wide, fraction 0.5, icon 40 wide and scale 1: 200 + 400 -
				// 20 = 580.
				imagePos[0] = baseImage.getWidth() / 4 + imagePos[0]
						* baseImage.getWidth() - cameraImage.getWidth() / 2
						* resizeScale;
				imagePos[1] = baseImage.getHeight() / 4
						+ (1 - imagePos[1]) * baseImage.getHeight()
						- cameraImage.getHeight() * resizeScale;
				// アフィン変換行列を作成
				mat.reset();
				// Negated direction, normalised to unit length.
				viewVector[0] = (float) (-cameraInformation[index * 6 + 2] / Math
						.sqrt(Math.pow(cameraInformation[index * 6 + 2], 2.0)
								+ Math.pow(cameraInformation[index * 6 + 3], 2.0)));
				viewVector[1] = (float) (-cameraInformation[index * 6 + 3] / Math
						.sqrt(Math.pow(cameraInformation[index * 6 + 2], 2.0)
								+ Math.pow(cameraInformation[index * 6 + 3], 2.0)));

				// acos gives 0..180 degrees from the y component, and the sign flip below covers
				// the other half: (0, 1) gives 0, (1, 0) gives 90, (-1, 0) gives -90.
				float angle = (float) (Math.acos(viewVector[1]) * 180.0 / Math.PI);

				// 視線方向のx成分が負なら回転方向を反転する
				if (viewVector[0] < 0) {
					angle = -angle;
				}

				// The order matters: scale, rotate about the scaled icon's bottom centre, then
				// translate. This makes the icon turn around its anchor point rather than its
				// corner.
				mat.postScale(resizeScale, resizeScale);
				mat.postRotate(angle, cameraImage.getWidth() / 2 * resizeScale,
						cameraImage.getHeight() * resizeScale);
				mat.postTranslate(imagePos[0], imagePos[1]);

				// A marker is drawn only when its top-left lies at least 1.5 scaled icon sizes
				// inside every edge of the layout bitmap.
				if (0 + cameraImage.getWidth() * resizeScale * 1.5 < imagePos[0]) {
					if (layoutImage.getWidth() - cameraImage.getWidth()
							* resizeScale * 1.5 > imagePos[0]) {
						if (0 + cameraImage.getHeight() * resizeScale * 1.5 < imagePos[1]) {
							if (layoutImage.getHeight()
									- cameraImage.getHeight() * resizeScale
									* 1.5 > imagePos[1]) {
								canvas.drawBitmap(cameraImage, mat, null);
							}
						}
					}
				}
			}
		}
		// ５．レイアウトをImageViewに設定
		setImageBitmap(layoutImage);

		// イメージのリサイクル
		cameraImage.recycle();
		// Only the layout bitmap stays in use by the view; the base and icon bitmaps are freed
		// once drawing is done.
		baseImage.recycle();
		System.gc();
	}

	/**
	 * ScaleGestureDetector（拡大縮小）とGestureDetector（スクロール、ダブルクリック）両方を検知するクラス ScalableImageViewはこのクラスにタッチイベントを丸投げする。
	 */
	public static class FloorArrangeEventListener implements
			View.OnTouchListener {
		ScaleGestureDetector mScaleGestureDetector;
		GestureDetector mGestureDetector;

		/**
		 * One listener serves both detectors, so scaling and scroll or tap callbacks act on the
		 * same ImageView.
		 */
		public FloorArrangeEventListener(Context context, ImageView imageView) {
			FloorArrangeGestureListener listener = new FloorArrangeGestureListener(
					imageView);
			// mScaleGestureDetector（拡大縮小イベント）とGestureDetectorに処理を投げるために保持します
			mScaleGestureDetector = new ScaleGestureDetector(context, listener);
			mGestureDetector = new GestureDetector(context, listener);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With |= each detector always receives the event, so a scale gesture does not keep
			// the gesture detector from tracking it.
			boolean handle = false;

			// 拡大縮小検知イベントの処理
			handle |= mScaleGestureDetector.onTouchEvent(event);

			// スクロール、ダブルクリックイベントの処理
			handle |= mGestureDetector.onTouchEvent(event);

			return handle;
		}
	}

	/**
	 * ジェスチャー検知用のリスナークラス
	 */
	public static class FloorArrangeGestureListener extends
			SimplePanTiltZoomGestureListener {
		ImageView mImageView;

		public FloorArrangeGestureListener(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the scale gesture proceed to onScale.
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// ズーム制限をかける
			if (detector.getCurrentSpan() <= 130) {
				// When the span between the fingers is 130 pixels or less, the gesture is ignored.
				// Returning false makes the detector keep accumulating the factor instead of
				// treating it as consumed.
				return false;
			}

			// ズームの処理
			Matrix mat = new Matrix(mImageView.getImageMatrix());
			float factor = detector.getScaleFactor();
			mat.postScale(factor, factor, detector.getFocusX(),
					detector.getFocusY());
			mImageView.setImageMatrix(mat);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			return;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// 画像のスクロールの処理
			Matrix mat = new Matrix(mImageView.getImageMatrix());
			// onScroll reports the previous position minus the current one, so it is negated to
			// move the image with the finger.
			mat.postTranslate(-distanceX, -distanceY);
			mImageView.setImageMatrix(mat);
			return true;
		}

		/**
		 * A double tap refits the image to the view, dropping any pan or zoom; see
		 * computeFitCenterImageWithImageMatrix.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// ズームの初期化処理
			computeFitCenterImageWithImageMatrix(mImageView);

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Repeats the marker placement from setLayoutImage using the stored sizes, then maps
			// it through the matrix's scale (values 0 and 4) and translation (values 2 and 5);
			// rotation and skew are not applied.
			float[] imagePos = new float[2];
			float[] matrixValue = new float[9];
			int posX = (int) e.getX();
			int posY = (int) e.getY();
			Matrix mat = mImageView.getImageMatrix();

			mat.getValues(matrixValue);

			// マーカーがタッチされた時の処理
			{
				// ネイティブライブラリから情報取得
				// ０．レイアウトの矩形
				float[] boundingBox = ColladaViewerNaitiveLibrary
						.nativeGetLayoutBoundingBox();

				// １．フロアにおける配置ポイントを取得する
				float[] cameraInformation = ColladaViewerNaitiveLibrary
						.nativeGetCameraInformation();

				// タッチ位置の近くにある配置ポイントを探し、見つかればそのカメラに切り替える
				for (int index = 0; index < cameraInformation.length / 6; index++) {
					if (m_floorNo == cameraInformation[index * 6 + 4]) {

						imagePos[0] = (cameraInformation[index * 6 + 0] - boundingBox[0])
								/ (boundingBox[2] - boundingBox[0]);
						imagePos[1] = (cameraInformation[index * 6 + 1] - boundingBox[1])
								/ (boundingBox[3] - boundingBox[1]);
						imagePos[0] = m_imageWidth / 4 + imagePos[0]
								* m_imageWidth - m_cameraSize / 2;
						imagePos[1] = m_imageHeight / 4
								+ (1 - imagePos[1]) * m_imageHeight
								- m_cameraSize;

						// ズームの補正
						imagePos[0] = imagePos[0] * matrixValue[0]
								+ matrixValue[2];
						imagePos[1] = imagePos[1] * matrixValue[4]
								+ matrixValue[5];

						// The half-width of the hit square is 1.5 marker sizes times the x zoom;
						// for a 40-pixel marker at zoom 0.5, 40 * 3 / 2 * 0.5 = 30 pixels.
						int threshold = (int) (m_cameraSize * 3 / 2 * matrixValue[0]);
						if (imagePos[0] + threshold > posX) {
							if (imagePos[0] - threshold < posX) {
								if (imagePos[1] + threshold > posY) {
									if (imagePos[1] - threshold < posY) {
										// The first matching marker wins. The view's context must
										// be a ColladaViewerActivity, which is switched to the 3D
										// viewer if it is showing the floor arrangement.
										ColladaViewerNaitiveLibrary
												.nativeSetCamera((int) cameraInformation[index * 6 + 5]);
										ColladaViewerActivity activity = (ColladaViewerActivity) mImageView
												.getContext();
										if (activity.currentModelViewType
												== ColladaViewerActivity.MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT) {
											activity.onClick3DModelViewer(null);
										}
										return true;
									}
								}
							}
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * 画像全体をViewと同じサイズまでズームアウトする
	 * 
	 * @param imageView
	 *            ImageView
	 */
	private static void computeFitCenterImageWithImageMatrix(
			ImageView imageView) {
		// The fit replaces any pan or zoom, so a new image size or a double tap starts afresh.
		Matrix m = new Matrix();
		Rect imageSize = imageView.getDrawable().getBounds();

		// Two thirds of the layout bitmap is exactly the base image region, so the fit ignores the
		// margins: 900x600 becomes 600x400.
		RectF drawableRect = new RectF(0, 0, imageSize.width() * 2 / 3,
				imageSize.height() * 2 / 3);
		RectF viewRect = new RectF(0, 0, imageView.getWidth(),
				imageView.getHeight());
		// Matrixをセット
		m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);

		Matrix baseMat = new Matrix();
		// Shift by a sixth of the drawable, which equals the base's quarter margin, so the base
		// region starts at the origin. A 1200x900 drawable shifts by (-200, -150).
		baseMat.postTranslate(-imageSize.width() / 6, -imageSize.height()
				/ 6);
		// postConcat applies the shift before the fit scaling, so the shift is in unscaled
		// drawable pixels.
		baseMat.postConcat(m);
		imageView.setImageMatrix(baseMat);
	}
}
