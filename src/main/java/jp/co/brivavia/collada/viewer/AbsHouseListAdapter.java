/*
 * Base list adapter that shows DaeEntry models in listrow_3d_model rows and reuses inflated rows
 * through a ViewHolder. Each row's thumbnail comes from a cache of file paths keyed by entry. On a
 * cache miss the row shows the app icon while an AsyncTask fetches the path off the UI thread,
 * caches it and posts a message that the handler turns into a decoded bitmap. Subclasses supply
 * the total count and may override loading. setQuery empties the list and its cached paths
 * whenever the search word changes.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbsHouseListAdapter extends BaseAdapter {
	private final Context mContext;
	private LayoutInflater mInflater = null;
	private ArrayList<DaeEntry> listModel = null;
	/**
	 * Keys are looked up through DaeEntry's equals and hashCode, and entries leave the map only
	 * through clear and remove.
	 */
	private HashMap<DaeEntry, String> mThumbnailImageMap = new HashMap<DaeEntry,String>();
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so images are set on that
	 * thread. args holds the ImageView first, then either a file path (success code) or a drawable
	 * id (failure code).
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object[] args = (Object[])msg.obj;
			switch(msg.what) {
			// サムネイル取得完了
			case 65278:
				ImageView iv = (ImageView)args[0];
				Bitmap bmp = BitmapFactory.decodeFile((String)args[1]);
				iv.setImageBitmap(bmp);
				break;
			// サムネイル取得失敗
			case 65279:
				iv = (ImageView)args[0];
				Integer resId = (Integer)args[1];
				iv.setImageResource(resId);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Search word last accepted by setQuery; it stays null until the first call.
	 */
	private String lastQueryWord = null;

	public AbsHouseListAdapter(Context context) {
		mContext = context;
		listModel = new ArrayList<DaeEntry>();
	}
	
	public AbsHouseListAdapter(Context context, ArrayList<DaeEntry> source) {
		mContext = context;
		listModel = source;
	}
	
	/**
	 * リストアイテム取得
	 */
	@Override
	public int getCount() {
		// 合計アイテム件数
		return listModel.size();
	}
	

	/**
	 * リストが空かどうかを返す
	 */
	@Override
	public boolean isEmpty() {
		return (listModel.size() == 0);
	}
	
	/**
	 * リストアイテム取得
	 */
	@Override
	public DaeEntry getItem(int position) {
		// An out-of-range position yields null, and getView then leaves the row unbound.
		if (position >= 0 && position < getCount()) {
			return listModel.get(position);
		} else {
			return null;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}



	/**
	 * リストアイテムID取得
	 */
	@Override
	public long getItemId(int position) {

		// リストアイテムIDを返す
		if (position >= 0 && position < getCount()) {
			// The id is the entry's hashCode, so equal entries share an id; -1 marks an invalid
			// position.
			return listModel.get(position).hashCode();
		} else {
			return -1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is created lazily on the first getView and then reused.
		if(mInflater == null){
			mInflater = LayoutInflater.from(mContext); 
		}
		
		ViewHolder holder;
		if (convertView == null) {
			// Child views are looked up once per inflated row; recycled rows get them back from
			// the tag.
			convertView = mInflater.inflate(R.layout.listrow_3d_model, null);
			// set View to ViewHolder 
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.tvRank = (TextView)convertView.findViewById(R.id.rankText);
			holder.cvCheck = (CheckBox)convertView.findViewById(R.id.deleteCheckBox);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.titleText);
			holder.tvNick = (TextView)convertView.findViewById(R.id.nickText);
			holder.tvSize = (TextView)convertView.findViewById(R.id.sizeText);
			holder.tvDate = (TextView)convertView.findViewById(R.id.dateText);
			holder.tvFolder  = (TextView)convertView.findViewById(R.id.folderText);
			holder.ivThumb = (ImageView)convertView.findViewById(R.id.thumbnail);
			holder.ivFloor = (ImageView)convertView.findViewById(R.id.floorArrangementIndicator);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// This records which item the row now shows, and the thumbnail task checks it before
		// posting.
		holder.position = position;
		
		if(getItem(position) != null){
			updateViewItem(holder, position);
		}
		return convertView;
	}
	protected void updateViewItem(ViewHolder holder, int position) {
		final DaeEntry entry = getItem(position);
		
		// Every field is reset because a recycled row still holds the previous item's values; this
		// base class hides the check box and the rank.
		holder.cvCheck.setVisibility(View.GONE);
		holder.tvRank.setText("");
		holder.tvRank.setVisibility(View.INVISIBLE);
		holder.tvTitle.setText(entry.getName());
		holder.tvNick.setText(entry.getNickName());
		holder.tvSize.setText(entry.getDataSize());
		holder.tvDate.setText(entry.getDateText());
		holder.tvFolder.setText(entry.getFolderName());
    holder.ivFloor.setVisibility(entry.hasFloorArrangement() ? View.VISIBLE : View.GONE);

    // サムネイル画像をクリア
    holder.ivThumb.setImageBitmap(null);
		// A cached path is decoded right here on the calling thread; only a cache miss starts a
		// task.
		if (mThumbnailImageMap.containsKey(entry)) {
			Bitmap bmp = BitmapFactory.decodeFile(mThumbnailImageMap.get(entry));
			holder.ivThumb.setImageBitmap(bmp);
		} else {
			holder.ivThumb.setImageResource(R.drawable.icon);
			

			(new AsyncTask<Object, Void, String>() {
				private DaeEntry _entry;
				private ViewHolder _holder;
				@Override
				protected String doInBackground(Object... params) {
					_entry = (DaeEntry)params[0];
					_holder = (ViewHolder)params[1];
					String path = _entry.getThumbnailPath();
					return path;
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Message message = Message.obtain(mHandler, 65278, new Object[] {_holder.ivThumb,result});
		
					// The path is cached even if the row has moved on, so the next bind of this
					// entry skips the task.
					mThumbnailImageMap.put(_entry, result);
					// A row rebound to another position meanwhile keeps its own thumbnail.
					if (_holder.position == position) {
						mHandler.sendMessage(message);
					}
				}
				
				@Override
				protected void onCancelled() {
					super.onCancelled();
					// Cancellation posts the failure code so that the handler restores the icon
					// resource.
					Message message = Message.obtain(mHandler, 65279, new Object[] {_holder.ivThumb, R.drawable.icon});
					mHandler.sendMessage(message);
				}
			}).execute(entry, holder);
		}
	}

	public void clear() {
		// Only cached paths of entries still in the list are dropped. Observers are not notified,
		// so callers must refresh the view themselves.
		for(DaeEntry e : listModel){
			if(mThumbnailImageMap.containsKey(e)){
				mThumbnailImageMap.remove(e);
			}
		}
		listModel.clear();
	}
	
	/**
	 * 実際に全件取得する量を返す
	 */
	public abstract int getTotalDataNum();

	/**
	 * By default this reports -1; subclasses that actually load data override it.
	 */
	public int loadList(int index, String searchWord, String accessCode){
		return -1;
	}
	
	public String getQuery(){
		return lastQueryWord;
	}
	
	/**
	 * For example, after "sofa" another "sofa" keeps the list, while "chair" replaces the word and
	 * clears it. A null query always counts as a change, so setQuery(null) clears every time.
	 */
	public void setQuery(String query){
		if(isQueryWordChange(query)){
			lastQueryWord = query;
			clear();
		}
	}
	
	protected boolean isQueryWordChange(String _searchWord){
		return ( _searchWord == null || lastQueryWord == null || !lastQueryWord.equals(_searchWord));
	}
	
	public boolean hasLastQueryWord() {
		// An empty string counts the same as having no query.
		return (lastQueryWord != null && lastQueryWord.length() != 0);
	}
	
	/**
	 * Entries are appended after the current ones without notifying observers.
	 */
	protected void addAll(ArrayList<DaeEntry> _resource) {
		listModel.addAll(_resource);
	}
	
	public void remove(int itemIndex) {
		// 必要であれば継承先で処理する
		DaeEntry entry = listModel.remove(itemIndex);
		mThumbnailImageMap.remove(entry);
	}
	
	public String getFolderName() {
    return "";
	}

        /**
         * Holds a row's child views and the position the row was last bound to.
         */
        static class ViewHolder {      
		int position;
		CheckBox cvCheck;
		TextView tvRank;
		TextView tvSize;
		TextView tvDate;
		TextView tvTitle;
		TextView tvNick;
		TextView tvFolder;
		ImageView ivFloor;
		ImageView ivThumb;
	} 
}
