/*
 * Shows each AccessKeySet in a platform two-line row, with the access key on the first line and
 * the folder name on the second.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TwoLineListItem;

import java.util.ArrayList;

/**
 * <p>アクセスキーをListView表示させるアダプター.</p>
 */
class AccessCodeAdapter extends ArrayAdapter<AccessKeySet>
{
	/** コンストラクタ */
	public AccessCodeAdapter(Context context, ArrayList<AccessKeySet> rdtl)
	{
		// Passing text1 lets the ArrayAdapter base inflate the row and bind it; getView then sets
		// both lines itself.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, rdtl);
	}

	/** ListViewの各項目の描画 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TwoLineListItem view = null;
		// A recycled row is reused as it is, so both lines are always rewritten from the item at
		// position.
		if(convertView!=null){
			view = (TwoLineListItem)convertView;
		}else{
			view = (TwoLineListItem)super.getView(position, convertView, parent);
		}
		view.getText1().setText( getItem(position).accessKey );
		view.getText2().setText( getItem(position).folderName );
		return view;
	}
}
