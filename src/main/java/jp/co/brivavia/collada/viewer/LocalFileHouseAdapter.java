/*
 * Lists the models stored on the device and tracks, by row position, which rows are checked for
 * deletion. loadList rebuilds the list from FileLeader, filters it by the last query when one is
 * set, and grows the flag array to fit. updateViewItem shows checkboxes only while
 * MainActivity.downloadDataDeleteMode is on. It clears a row's flag whenever that row is drawn
 * outside that mode.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 *ローカル格納ファイルの表示アダプタ
 *・モデルのID、タイトルなど表示
 *・モデルの削除にカスタマイズ
 * */
public class LocalFileHouseAdapter extends AbsHouseListAdapter {

	/**
	 * 定数
	 */
	public static final int LOCAL_FILE_MAX_COUNT = 100;

	/**
	 * チェック状態
	 */
	private boolean[] deleteCheckedArray = new boolean[LOCAL_FILE_MAX_COUNT];


	/**
	 * コンストラクタ
	 */
	public LocalFileHouseAdapter(Context context) {
		super(context);
	}

	/**
	 * リスト項目Viewの表示設定
	 */
	@Override
	protected void updateViewItem(final ViewHolder holder, final int position) {

		super.updateViewItem(holder, position);

        // Drawing a row outside delete mode resets its flag, so checks are dropped row by row as
        // rows are redrawn.
        if (!MainActivity.downloadDataDeleteMode) {
			holder.cvCheck.setVisibility(View.GONE);
			deleteCheckedArray[position] = false;
			holder.cvCheck.setChecked(false);
		} else {
			/**
			 * チェックボックスの表示にする
			 */
			holder.cvCheck.setVisibility(View.VISIBLE);
			// The listener is replaced on each bind so it writes to this row's position. It is set
			// before setChecked below, so restoring the state writes the same value back through
			// it.
			holder.cvCheck.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							deleteCheckedArray[position] = isChecked;
						}
					});

			if (deleteCheckedArray[position]) {
				holder.cvCheck.setChecked(true);
			} else {
				holder.cvCheck.setChecked(false);
			}
		}


	}

	/**
	 * Clears every slot, including those beyond the current list size.
	 */
	public void uncheckedDeleteFlags() {
		for (int i = 0; i < deleteCheckedArray.length; i++) {
			deleteCheckedArray[i] = false;
		}
	}

	/**
	 * 表示データの総数 ※item　一個一個の数
	 */
	@Override
	public int getTotalDataNum() {
		return getCount();
	}

	/**
	 * モデルリスト読み込み呼び出し
	 * @param index
	 * @param query
	 * @param isPublic
	 * @return
	 */
	@Override
	public int loadList(int index, String query, String isPublic) {
		clear();
		ArrayList<DaeEntry> daeEntries = FileLeader.loadList();
		if (daeEntries == null) {
			return -1;
		}
		if (hasLastQueryWord()) {
			daeEntries = FileLeader.subList(daeEntries, getQuery());
		}

		addAll(daeEntries); // clearと一緒にアダプタをリセットの後に入れる
		// More than LOCAL_FILE_MAX_COUNT models widen the check flags to the list's size.
		if (getCount() > deleteCheckedArray.length) {
			// Example: 130 entries grow the 100-slot array to 130 and keep the existing flags; the
			// array never shrinks.
			deleteCheckedArray = Arrays.copyOf(deleteCheckedArray, getCount());
		}
		return getCount();
	}

	public boolean isChecked(int selectedListItemIndex) {
		return deleteCheckedArray[selectedListItemIndex];
	}
	@Override
	public void remove(int selectedListItemIndex) {
		// The flag at the removed index is cleared after the item goes; the other flags keep their
		// indexes.
		super.remove(selectedListItemIndex);
		//先にremoveをしてから下記コード実行
		deleteCheckedArray[selectedListItemIndex] = false;
	}
}
