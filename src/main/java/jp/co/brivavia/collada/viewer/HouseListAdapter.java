/*
 * Holds the DaeEntry list shown in the model list and fills each row from it. In the online modes
 * a Downloader loads pages and keeps the paging state, and the results are appended. In
 * LIST_MODE_DOWN there is no Downloader; the list is reloaded from FileLeader, filtered by any
 * query set with setQuery, and rows show delete checkboxes while
 * MainActivity.downloadDataDeleteMode is on. Check states are stored by list position in the
 * static deleteCheckedArray, shared by every adapter, and deleteCheckedItems uses them to delete
 * files and entries.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 住宅リストのアダプター
 */
public class HouseListAdapter extends BaseAdapter {

	private final Context mContext;
	private LayoutInflater mInflater = null;
	
	/**
	 * ダウンロード専用クラス
	 */
	private Downloader downloader = null;
	
	/**
	 * 読み込むDaeEntryのリスト
	 */
	private ArrayList<DaeEntry> listModel = null;
	
	/**
	 * 現在のリストモード（インターネットからの読み込みか、端末内データか）
	 */
	private int listMode = Downloader.LIST_MODE_WORD;
	
	/**
	 * 前回のリスト読み込みで使用した検索ワード
	 */
	public String lastWord = "";
	
	/**
	 * Adapterにどのような絞込み条件をかけた状態かを設定しておく
	 */
	private String queryWord = null;
	
	// 位置ごとの削除チェック状態
	public static boolean[] deleteCheckedArray = new boolean[100];
	// 行のビューを保持するViewHolderクラス
	private static class ViewHolder {
		TextView tvRank;
		CheckBox cvCheck;
		TextView tvTitle;
		TextView tvNick;
		TextView tvSize;
		TextView tvDate;
		TextView tvFolder;
		ImageView ivThumb;
		ImageView ivFloor;
	}
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param mode リストモード
	 * @param list Adapterのレコードとするリスト
	 */
	public HouseListAdapter(Context context, int mode, ArrayList<DaeEntry> list) {
		mContext = context;
		listModel = list;
		listMode = mode;
		// A null downloader marks device mode, and getTotalDataNum, loadList and updateViewItem
		// all branch on it.
		if (listMode != Downloader.LIST_MODE_DOWN) downloader = new Downloader(listMode);
	}
	
	/**
	 * サーバーからのトータルデータ件数
	 * @return サーバーの持つデータ件数を取得する(端末側モードの場合は端末に入っているデータ件数)
	 */
	public int getTotalDataNum() {
		// Online modes report the total from the server's header; device mode reports the current
		// list size.
		return (downloader != null) ? downloader.lastTotal : listModel.size();
	}
	
	public void setQuery(String query) {
		queryWord = query;
	}
	
	/**
	 * リストを読み込む
	 * @param index 取得開始位置
	 * @param strWord 検索ワード
	 * @param accessCode プロエリア用のアクセスコード
	 * @return 読み込み後のリスト件数、 エラーの場合は-1
	 */
	public int loadList(int index, String strWord, String accessCode) {
		// Index 0 starts a new search; later pages reuse lastWord, so paging continues with the
		// first page's word whatever strWord is passed.
		if (index == 0) lastWord = strWord;
		ArrayList<DaeEntry> resource;
		if(downloader != null) {
			Log.d("loadList", "invoked.");
			// Online results are appended without clearing, so pages build up in listModel.
			resource = downloader.getDaeEntryList(index, lastWord, accessCode);
		} else {
			// Device mode replaces the list with a fresh scan of the download folder.
			listModel.clear();
			resource = FileLeader.loadList();
			if (queryWord != null) resource = FileLeader.subList(resource, queryWord);
		}
		// -1 means a null result: a network error, or an empty or missing folder with no query set
		// (with a query, subList turns null into an empty list and the result is 0).
		int size = -1;
		if (resource != null) {
			listModel.addAll(resource);
			size = listModel.size();
		}
		return size;
	}
	
	/**
	 * データをクリアする
	 */
	public void clear() {
		listModel.clear();
	}

	/**
	 * ビューを取得する
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {			
			// 3Dモデルを選択
			convertView = mInflater.inflate(R.layout.listrow_3d_model, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			// ランク
			holder.tvRank = (TextView)convertView.findViewById(R.id.rankText);
			// 削除チェックボックス
			holder.cvCheck = (CheckBox)convertView.findViewById(R.id.deleteCheckBox);
			// モデルタイトル
			holder.tvTitle = (TextView)convertView.findViewById(R.id.titleText);
			// ニックネーム
			holder.tvNick = (TextView)convertView.findViewById(R.id.nickText);
			// データサイズ
			holder.tvSize = (TextView)convertView.findViewById(R.id.sizeText);
			// データ更新日
			holder.tvDate = (TextView)convertView.findViewById(R.id.dateText);
			// 格納したフォルダ名
			holder.tvFolder = (TextView)convertView.findViewById(R.id.folderText);
			// サムネイル
			holder.ivThumb = (ImageView)convertView.findViewById(R.id.thumbnail);
			// 間取り図アイコン
			holder.ivFloor = (ImageView)convertView.findViewById(R.id.floorArrangementIndicator);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Viewを設定
		updateViewItem(holder, position);
		return convertView;
	}

	private void updateViewItem(ViewHolder holder, int position) {
		// A final copy is needed so the checkbox listener below can capture the position.
		final int checkedPosition = position;
		// 各ビューにアイテムを割り当てる
		DaeEntry entry = getItem(position);
		if (entry != null) {
			// アプリ内ライブラリモードかDLモードかを判定する
			if (downloader != null) {
				// DLモード
				holder.cvCheck.setVisibility(View.GONE);
			} else {
				// アプリ内ライブラリモード
				// 100件を超えたらチェック状態の配列を件数まで広げる
				if (position >= deleteCheckedArray.length) {
					// e.g. drawing position 100 of 130 rows grows the array to 130, and the new
					// slots start false.
					deleteCheckedArray = Arrays.copyOf(deleteCheckedArray, getCount());
				}
				// Outside delete mode each drawn row's flag is cleared, so only rows that have
				// been drawn are reset.
				if (MainActivity.downloadDataDeleteMode == false) {
					// データ削除モードではない
					holder.cvCheck.setVisibility(View.GONE);
					// 対象checkbox番号をfalseにしておく
					deleteCheckedArray[position] = false;
					holder.cvCheck.setChecked(false);
				}
				else {
					// データ削除モード
					holder.cvCheck.setVisibility(View.VISIBLE);
					// The listener is replaced on every bind, before setChecked runs, so a state
					// change fired by setChecked writes the same value back to this row's slot.
					holder.cvCheck.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
					    // チェックボタンの状態を LogCat に出力
					    public void onCheckedChanged (CompoundButton checkBox, boolean isChecked) {
					        Log.i("INFO", "チェックされた" + checkBox.getId());
					        System.out.println(checkedPosition);
					        System.out.println(isChecked);
					        deleteCheckedArray[checkedPosition] = isChecked;
					        System.out.println(deleteCheckedArray[checkedPosition]);
					    }
					});
					if(deleteCheckedArray[position]) {
						// チェックを付ける
						holder.cvCheck.setChecked(true);
					}
					else {
						// チェックを外す
						holder.cvCheck.setChecked(false);
					}
				}
			}
			
			if (listMode == Downloader.LIST_MODE_RANK) {
				// The rank is 1-based: position 0 shows "1".
				holder.tvRank.setText(String.format("%d", position + 1));
				holder.tvRank.setVisibility(View.VISIBLE);
			}
			else {
				// ランクを非表示にする
				holder.tvRank.setText("");
				// INVISIBLE keeps the rank's space in the layout, so rows stay aligned across
				// modes.
				holder.tvRank.setVisibility(View.INVISIBLE);
			}
			// モデルタイトル
			holder.tvTitle.setText(entry.getName());
			
			// ニックネーム
			holder.tvNick.setText(entry.getNickName());
			
			// サイズ
			holder.tvSize.setText(entry.getDataSize());
			
			// データ更新日
			holder.tvDate.setText(entry.getDateText());
			
			// 保存料フォルダ名 フォルダ構造を実装しない場合は未使用
			holder.tvFolder.setText(entry.getFolderName());
			
			// 間取り図有無のアイコン表示
			holder.ivFloor.setVisibility((entry.hasFloorArrangement()) ? View.VISIBLE : View.GONE);
			
			// サムネイル
			try{
				// decodeFile returns null instead of throwing when the file cannot be decoded, so
				// the icon fallback is used only when an exception occurs.
				Bitmap bitmap = BitmapFactory.decodeFile(entry.getThumbnailPath());
				holder.ivThumb.setImageBitmap(bitmap);
			}
			catch(Exception e){
				holder.ivThumb.setImageResource(R.drawable.icon);
			}
		}
	}
	
	/**
	 * チェックされた要素を端末から削除する
	 */
	public void deleteCheckedItems() {
		int deleteCount = 0;	// 削除件数を保持
		// 選択されたチェックボックスを割り出して削除処理を行う
		for(int i = 0; i < deleteCheckedArray.length; i++) {
			if(deleteCheckedArray[i]) {
				// Each removal shifts later entries left, so the entry for original position i is
				// at i - deleteCount; e.g. with 1 and 3 checked, index 1 is removed first, then
				// the original 3 is found at 2.
				DaeEntry entry = listModel.get(i - deleteCount);
				// The .inf, .png and .zip files all share the entry's file ID as their base name.
				String fileName = MainActivity.DOWNLOAD_FOLDER_PATH + File.separator + entry.getFileID();
				
				// entry情報を削除する
				File filehd = new File(fileName + ".inf");
				if(filehd.exists()) filehd.delete();
				
				// サムネイルを削除する
				File filehd2 = new File(fileName + ".png");
				if(filehd2.exists()) filehd2.delete();
				
				// データを削除する
				File filehd3 = new File(fileName + ".zip");
				if(filehd3.exists()) filehd3.delete();
				
				// Listデータを削除する
				listModel.remove(entry);
				// 削除したチェック項目を削除
				deleteCheckedArray[i] = false;
				deleteCount++;
			}
		}
		// 表示をリロードする
		notifyDataSetChanged();
	}

	/**
	 * 選択されているフラグをクリアする
	 */
	public void uncheckedDeleteFlags() {
		for(int i = 0; i < deleteCheckedArray.length; i++) {
			deleteCheckedArray[i] = false;
		}
	}
	
	
	
	@Override
	public int getCount() {
		return listModel.size();
	}
	
	/**
	 * リストのデータが空か調べる
	 */
	public boolean isEmpty() {
		return listModel.size() == 0;
	}
	
	/**
	 * リスト上の位置からオブジェクトを取得する
	 */
	public DaeEntry getItem(int position) {
		// Out-of-range positions give null, which updateViewItem skips.
		return (position >= 0 && position < getCount()) ? listModel.get(position) : null;
	}
	
	/**
	 * 実装するViewの数
	 */
	public int getViewTypeCount() {
		return 1;
	}
	
	/**
	 * 指定した位置のViewのタイプを取得する
	 */
	public int getItemViewType(int position) {
		return 0;
	}
	
	/**
	 * 指定した位置のアイテムIDを取得する
	 */
	public long getItemId(int position) {
		// The entry's hashCode serves as the ID; out-of-range positions return -1.
		return (position >= 0 && position < getCount()) ? listModel.get(position).hashCode() : -1;
	}
}
