/*
 * A widget for typing or picking an access code. It inflates a layout holding an autocomplete
 * field, two clear buttons and a history list. setEntry must run before initializeWidget, because
 * the adapter is built from the reversed list that setEntry creates. Picking a history item copies
 * its key into the field. Clearing the history shrinks the caller's master list to its first entry
 * and rebuilds the displayed list through setData.
 */
package jp.co.brivavia.collada.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * アクセスコードを直接入力するためのクラス
 */
class SimpleInputWidget extends FrameLayout {

	/**
	 * Reversed copy used by the adapter, so the last master entry is shown first.
	 */
	private ArrayList<AccessKeySet> mAccessKeyList = null;
	/**
	 * The caller's own list, held by reference; the clear-history action mutates it in place.
	 */
	private ArrayList<AccessKeySet> mMasterAccessKeyList = null;
	private AutoCompleteTextView mInputKeys;
	private AccessCodeAdapter adapter;

	public SimpleInputWidget(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.dropdown_input, this, true);
	}

	/**
	 * 絞込み条件のクリアを行う。
	 */
	private void clearFilter() {
		updateFilter("");
	}

	/**
	 * 絞込み条件を更新する。
	 *
	 * @param constraint
	 *            絞込み条件
	 */
	private void updateFilter(String constraint) {
		// システムのリストに変化があったことを伝える
		adapter.getFilter().filter(constraint);
		// Filter.filter runs asynchronously, so the change notification here can come before the
		// filtered results.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 状態を更新する
	 *
	 * @param accessCode
	 *            表示するアクセスコード
	 *
	 */
	public void updateStatus(String accessCode) {
		mInputKeys.setText(accessCode);
		// Selecting all makes the next keystroke replace the shown code.
		mInputKeys.selectAll();

		// アクセスコードを選択した場合は絞込みをクリアする
		clearFilter();
	}

	/**
	 * ウィジットの初期化を行う。
	 */
	public void initializeWidget() {
		// mAccessKeyList comes from setEntry, so calling this first leaves the adapter with a null
		// list.
		adapter = new AccessCodeAdapter(getContext(),
				mAccessKeyList);

		// This lookup works because the constructor inflated the layout into this view.
		mInputKeys = (AutoCompleteTextView) findViewById(R.id.inputKey);

		// アクセスコードクリアボタン
		View btnClearInput = findViewById(R.id.clearInputAccessCode);
		btnClearInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputKeys.setText("");
				clearFilter();
			}
		});

		// アクセスコード履歴全消去ボタン
		View btnClearAllHistory = findViewById(R.id.clearAllAccessCodeHistory);
		btnClearAllHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getContext())
						.setTitle("確認")
						.setMessage(
								"いままでに利用したアクセスコードの履歴を削除してもよろしいですか？")
						.setPositiveButton(
								"削除します。",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Keeps only the first master entry. An empty history
										// has nothing to clear.
										if (mMasterAccessKeyList.isEmpty()) {
											return;
										}
										// The first master entry is the last one in the reversed
										// display.
										AccessKeySet selected = mMasterAccessKeyList
												.get(0);
										mMasterAccessKeyList.clear();
										mMasterAccessKeyList.add(selected);
										setData(mMasterAccessKeyList);
										mInputKeys
												.setText(selected.accessKey);
									}
								}).setNegativeButton("キャンセル", null)
						.show();
			}
		});

		// 候補を出す
		AbsListView accessCodeHistory = (AbsListView) findViewById(R.id.accessCodeHistory);
		// Both selection and click set the field, so keyboard navigation and taps act alike.
		accessCodeHistory.setAdapter(adapter);
		accessCodeHistory
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						AccessKeySet selected = (AccessKeySet) parent
								.getItemAtPosition(position);
						mInputKeys.setText(selected.accessKey);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		accessCodeHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AccessKeySet selected = (AccessKeySet) parent
						.getItemAtPosition(position);
				mInputKeys.setText(selected.accessKey);
			}
		});
		mInputKeys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the editor action to the field's default handling.
				return false;
			}
		});
	}

	public AccessCodeAdapter getAdapter() {
		return adapter;
	}

	public void setEntry(ArrayList<AccessKeySet> accessKeyList) {
		// 履歴を逆順に並べる
		mAccessKeyList = new ArrayList<AccessKeySet>();
		mMasterAccessKeyList = accessKeyList;
		// [A, B, C] becomes [C, B, A].
		for (int i = accessKeyList.size() - 1; i >= 0; i--) {
			mAccessKeyList.add(accessKeyList.get(i));
		}
	}

	/**
	 * サジェスチョンデータを管理するクラスにデータを設定する。
	 *
	 * @param accessKeyList
	 *            設定するデータ
	 */
	public void setData(ArrayList<AccessKeySet> accessKeyList) {
		// 履歴を逆順に並べる
		mAccessKeyList.clear();
		// The adapter is refilled item by item in reversed order. Until its first filtering the
		// adapter's list is mAccessKeyList itself, so adding to both would list every key twice.
		adapter.clear();
		adapter.notifyDataSetChanged();
		// Requires setEntry and initializeWidget to have run; a list [A, B] is added as B, then A.
		for (int i = accessKeyList.size() - 1; i >= 0; i--) {
			adapter.add(accessKeyList.get(i));
		}
		clearFilter();
	}
}
