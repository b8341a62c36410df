/*
 * Lists network models page by page from a Downloader created with the given mode. The Downloader
 * also supplies the total count and the folder name.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Context;

import java.util.ArrayList;

/**
 *
 *ネットワーク用のアダプタ
 *・ネットワーク上に格納されているモデルのIDや作成日など表示
 *
 * */
public class NetworkHouseAdapter extends AbsHouseListAdapter {

	protected Downloader downloader = null;


	public NetworkHouseAdapter(Context context, int mode) {
		super(context);
		downloader = new Downloader(mode);
	}

	/**
	 * リスト項目Viewの表示設定
	 */
	@Override
	protected void updateViewItem(final ViewHolder holder, final int position) {
		super.updateViewItem(holder, position);
	}


	/**
	 * 表示データの総数 ※item　一個一個の数
	 */
	@Override
	public int getTotalDataNum() {
		return downloader.lastTotal;
	}


	@Override
	public int loadList(int pageIndex, String query, String isPublic) {
		// The stored query is replaced on the first page or when it changes; later pages keep
		// using it.
		if (isQueryWordChange(query) || pageIndex == 0) {
			setQuery(query);
		}

		ArrayList<DaeEntry> daeEntries =
				downloader.getDaeEntryList(pageIndex,
						getQuery(), isPublic);

		if (daeEntries == null) {
			return -1;
		}

		// Entries are appended without clearing, so successive pages accumulate in the list.
		addAll(daeEntries);
		// Returns -1 when the download gives null, and also when an empty query yields an empty
		// page. A non-empty query with no hits returns the current count instead.
		return query.length() == 0 && daeEntries.size() == 0 ?
				-1 : getCount();
	}

	@Override
	public String getFolderName(){
		return (downloader != null)? downloader.folderName : super.getFolderName();
	}
}
