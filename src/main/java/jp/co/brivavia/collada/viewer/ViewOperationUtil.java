/*
 * Static view helpers: one shows a long toast centred on the screen, the other builds weighted
 * LinearLayout parameters.
 */
package jp.co.brivavia.collada.viewer;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ViewOperationUtil {

	/**
	 * トーストを画面中央に表示する
	 *
	 * @param activity
	 *            アクティビティ
	 * @param msg
	 *            メッセージ
	 */
	public static void showTorst(Activity activity, String msg) {

		Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);

		// Zero offsets from centre gravity put the toast in the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static LinearLayout.LayoutParams createParam(int width, int height, int weight) {
		// The int weight widens to the float that the constructor takes.
		return new LinearLayout.LayoutParams(width, height, weight);
	}

}
