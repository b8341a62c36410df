/*
 * Shows lists of 3D model entries on tabbed screens (newest, ranking, files already downloaded and
 * an access-code area) plus an application-info screen, and hands a chosen entry to the 3D viewer
 * activity. Each tab builder sets a layout, records tabPosition and repoints the shared `adapter`
 * at one of four adapters built in the constructor. startDownload then runs a DownloadTask bound
 * to that adapter; onScroll pages the list, and onItemClick starts a LoadModelTask, with
 * launch3dModelView opening the viewer. Static fields (folder paths, search words, access codes
 * and the bUpdateList, bError and accessError flags) are shared with the tasks through the getters
 * and setters near the end. onCreate reads the saved tab and access code and builds the
 * access-code dialog; onStart fetches an empty list; onPause saves the access code, the key list
 * and the tab.
 */
package jp.co.brivavia.collada.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * （ メインアクティビティ ）<br>
 * モデル一覧表示とモデル検索、アプリケーション情報を表示する。<br>
 */
public class MainActivity extends Activity 
	implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener{

//--- 定数
	private static final String ACCESS_KEY_LIST_FILE_NAME = "AccessKeyList.txt";
	/**
	 * Config file names under the app's files folder: the last access code and the last tab index,
	 * written in onPause and read back in onCreate.
	 */
	private static final String LAST_ACCESS_CODE = "lastAccessCode.txt";
	private static final String LAST_TAB_POSITION = "lastTabPosition.txt";
	/**
	 * Progress dialog ids handled by createDialog; 0 carries a cancel button for the list fetch
	 * and 3 one for model loading, and the others have no button.
	 */
	public final static int PROGRESS_DIALOG_CONNECT_SERVER 	= 0;
	public final static int PROGRESS_DIALOG_RELOADING_LIST 	= 1;
	public final static int PROGRESS_DIALOG_DOWNLOAD_MODEL 	= 2;
	public final static int PROGRESS_DIALOG_READING_MODEL   = 3; // 3Dデータ開く 
	public final static int PROGRESS_DIALOG_VIEW_MODEL   	= 4; // 表示準備完了 

	// ダイアログ表示時の処理分岐用の定数
	public final static int DIALOG_ACCESS_ERROR		= 5; // 通信エラー
	/**
	 * Alert ids also handled by createDialog; 10 to 13 switch tabs inside createDialog and build
	 * no dialog at all.
	 */
	public final static int DIALOG_ACCESS_CODE_ERROR= 6; // アクセスコードエラー
	public final static int DIALOG_UPDATE_ERROR		= 7; // 更新エラー
	public final static int DIALOG_SEARCH_ERROR		= 8; // 検索エラー
	public final static int DIALOG_LIMIT_DATE_ERROR	= 9; // 期限切れエラー
	// 新着から PRO AREA への遷移
	public final static int DIALOG_FROM_NEW_TO_PRO_AREA		= 10; 
	// ランキングから PRO AREA への遷移
	public final static int DIALOG_FROM_RANK_TO_PRO_AREA	= 11; 
	// PRO AREA から新着への遷移
	public final static int DIALOG_FROM_PRO_AREA_TO_NEW		= 12; 
	// PRO AREA からランキングへの遷移
	public final static int DIALOG_FROM_PRO_AREA_TO_RANK	= 13;
	// 新しいバージョンが必要である事を通知 
	public final static int DIALOG_VERSION_CHECK			= 14; 
	// バーコードスキャナーダウンロード通知
	public final static int DOWNLOAD_BARCODE_SCANNER		= 15; 
	// 作成ソフト新登録後の通知
	public final static int NOTICE_FILE_FORMAT_IS_NOT_LATEST	= 16; 
	// 該当データなし
	public final static int DIALOG_NO_SEARCH_FILE	= 17; // 検索エラー
	// 登録者によって削除されたか、有効期限切れで削除されたファイルをドロップダウンリストから指定した
	public final static int DIALOG_DELETE_FILE_ERROR	= 18; 
	
	// CaptureActivity 呼び出しのリクエストコード
	private final static int REQUEST_CODE = 0xfe01;
	
	// 3Dビューア アクティビティ呼び出しのリクエストコード 
	private final static int VIEW_3D_MODEL = 0xfe02;
	
	// エラー回数のカウンタ 
	private static int errorNewCount = 0; 
	/**
	 * Each counter lets startDownload show the offline dialog only once per tab while that tab's
	 * list is empty; a fetch that starts resets all three to 0.
	 */
	private static int errorRankCount = 0; 
	private static int errorProAreaCount = 0; 

// --- データ
	private static String searchWord = "";
	/**
	 * Read outside this class for the downloads list; initializeDownloadView sets it back to false
	 * and deleteDownloadFile copies the delete toggle into it.
	 */
	protected static boolean downloadDataDeleteMode = false;
	
	/**
	 * Set by onScroll before it requests the next page and read back there, so a second page
	 * cannot start while one is pending; it is cleared only through setUpdateList.
	 */
	protected static boolean bUpdateList = false;
	/**
	 * Reset to false before each list fetch or model load; while true, onScroll starts no further
	 * pages.
	 */
	protected static boolean bError = false;
	
	/**
	 * All six paths are filled in by initActivity from the package name and stay empty until it
	 * runs.
	 */
	protected static String DATA_FOLDER_PATH = "";
	protected static String TEMP_ZIP_FOLDER_PATH = "";
	protected static String TEMP_MELT_FOLDER_PATH = "";
	protected static String TEMP_MODEL_FOLDER_PATH = "";
	protected static String THUMB_FOLDER_PATH = "";
	protected static String CONFIG_FOLDER_PATH = "";
	protected static String DOWNLOAD_FOLDER_PATH = "";
	/**
	 * The access code of the most recent access-area request, from a link, a QR scan or a dialog;
	 * paging in onScroll sends this code rather than accessOKCode.
	 */
	private static String rawAccessKeyCode = "";	// 生のアクセスコード 
	/**
	 * Starts as the default code and is replaced in onCreate by the code stored in the config
	 * file; onPause writes it back, and setAccessOKCode is the only other writer.
	 */
	private static String accessOKCode = "XTCRNEHFIN"; // 認証完了したWebキーコード
	private static boolean accessError = false;

	/**
	 * The search word of the last access-area request, sent again when that list pages or is
	 * refreshed through updateProArea.
	 */
	static String searchWordProArea = "";
	/**
	 * Set only in deleteDownloadFile and read by cancelCheck, which unchecks it when the delete
	 * footer closes.
	 */
	private static ToggleButton deleteToggleButton = null;

	// アクションを実行中かどうか 
	// 0 = action is not running
	// 1 = action is running..
	static int actionInRun = 0;
	
	/**
	 * Tab indexes, stored as text in the last-tab file and dispatched by initListView; onStart
	 * fetches nothing while the tab is LIST_APPLICATION.
	 */
	private final static int LIST_NEW = 0;
	private final static int LIST_RANK = 1;
	private final static int LIST_DOWN = 2;
	private final static int LIST_PRO_AREA = 3;
	private final static int LIST_APPLICATION = 4;

	private final int fillParentSize = LinearLayout.LayoutParams.MATCH_PARENT;
	private final int wrapContentSize = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Holds the most recently built progress dialog; each progress id makes a new instance here.
	 */
	private ProgressDialog progressDialog = null;
	private Dialog dialog = null; 

	/**
	 * The adapter of the visible list; it always points at one of the four below, and identity
	 * comparisons against them decide every tab-specific branch.
	 */
	protected AbsHouseListAdapter adapter = null;
	protected NetworkHouseAdapter adapterWord = null;
	protected RankingAdapter adapterRank = null;
	protected LocalFileHouseAdapter adapterDown = null;
	protected NetworkHouseAdapter adapterProArea = null;

	// ダウンロード処理 
	private DownloadTask downloadTask;
	
	/**
	 * Rebound by each tab builder to the list view of the layout just set, since setContentView
	 * replaces the old view.
	 */
	private AbsListView houseListView = null;

	/**
	 * Set in onItemClick to the entry being loaded; launch3dModelView reads it to fill the viewer
	 * intent and does nothing while it is null.
	 */
	private DaeEntry mTargetModelDaeEntry = null;

	protected boolean isCancel = false;

	/**
	 * Default tab before onCreate replaces it with the stored tab or, for a link, with
	 * LIST_PRO_AREA.
	 */
	private int tabPosition = LIST_PRO_AREA;
	
	// シンプルUI PRO EREA リスト モード 
	// 新着、ランキング、プロエリア、ダウンロード 
	//  false : newentry,downlod,access key 
	//  true  : rank,downlod,access key 
	private boolean isRankMode = false;
	
	// 画面の向き情報 
	int prevOrientation = -1;
	
	// AccessKeyDialog 
	private AlertDialog inputAccessCodeDialog = null;
	
	// ドロップダウンリスト 用 
	private SimpleInputWidget inputWidget = null;
	/**
	 * Comes from inputWidget and backs its dropdown; inputAccessCode notifies it before the dialog
	 * opens.
	 */
	private AccessCodeAdapter accessCodeAdapter = null;
	/**
	 * Filled from the key list file in initActivity, grown by setPassedAccessKeySet and saved in
	 * onPause; the same list object is given to inputWidget.
	 */
	private ArrayList<AccessKeySet> accessKeyList = new ArrayList<AccessKeySet>();

	/**
	 * Each list adapter is built once and kept. Tab switches only repoint `adapter`, so rows
	 * survive tab changes, and identity checks such as adapter == adapterRank tell which list is
	 * active.
	 */
	public MainActivity() {
		// 各リスト用アダプタの生成 
		adapterWord = new NetworkHouseAdapter(this, Downloader.LIST_MODE_WORD);
		// Both network adapters share NetworkHouseAdapter and differ only in the mode passed in;
		// the downloads adapter takes no mode.
		adapterRank = new RankingAdapter(this, Downloader.LIST_MODE_RANK);
		adapterDown = new LocalFileHouseAdapter(this);
		adapterProArea = new NetworkHouseAdapter(this, Downloader.LIST_MODE_PRO);
	}

	/**
	 * ( onCreate() )<br>
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so setNoTitleBar comes
		// before initActivity and initListView.
		super.onCreate(savedInstanceState);
		
		Log.i("Start", "onCreate()");
		
		// requestWindowFeature fails once content has been added, which is why this precedes every
		// setContentView call below.
		setNoTitleBar();

		// Fills the folder paths and loads the access key list; the config reads and writes later
		// in the lifecycle depend on these paths.
		initActivity();
		
		Intent intent = getIntent();

		String action = intent.getAction();
				
		//ユーザが外部のURIから起動した場合
		//URIからプロエリアを表示する場合は、前回のタブ情報を保存せず、
		//PROAREA を表示する 
		if (Intent.ACTION_VIEW.equals(action)) { 
			// A launch through a URI shows the access area at once and ignores the saved tab; the
			// code is taken from the URI host and the fetch starts from here.
			initListView(LIST_PRO_AREA); // PROAREAの表示
			
			//アクセスコードを抽出
  			rawAccessKeyCode = intent.getData().getHost().toString();
			
			// PRO AREAリストを取得 
			accessProArea("", rawAccessKeyCode);
			
		} else { 
			// 前回選択したTab情報を取得
			tabPosition = 
				FileOperationUtil.getTabPosition(this, LAST_TAB_POSITION);
			
			// Builds only the layout of the saved tab; onStart then fetches it if it is empty.
			initListView(tabPosition);
		}
		
		// 外部から起動した場合は検索処理
		if (Intent.ACTION_SEARCH.equals(action)) {
			// A search launch filters whichever list initListView just bound, through
			// doSearchWithQuery.
			doSearchWithIntent(intent);
		} else if (Intent.ACTION_VIEW.equals(action)
		&& (intent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK)) {
			// A VIEW intent also counts as a search only when its flags equal
			// FLAG_ACTIVITY_NEW_TASK exactly; doSearchWithIntent returns at once when there is no
			// query extra.
			doSearchWithIntent(intent);
		}

		// 前回アクセスコード読込
		accessOKCode = FileOperationUtil.readConfigFile(this, getPackageName(),
				LAST_ACCESS_CODE);

		if (accessOKCode == "") {
			// PRO AREA 
			accessOKCode = "XTCRNEHFIN";
		}
		/////////////////////////////
		// アクセスキーリストの作成
		/////////////////////////////
		// A link keeps its own code, which paging and refresh go on using.
		if (!Intent.ACTION_VIEW.equals(action)) {
			// Without a link, paging and refresh use the stored code; for a link, rawAccessKeyCode
			// already holds the host taken above.
			rawAccessKeyCode = accessOKCode;
		}

	    // The dialog is built once per activity instance and reused by inputAccessCode; onCreate
	    // runs before any code sets it, so the check holds on first creation.
	    if( inputAccessCodeDialog == null ){
	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        
	        /////////////////////////////
	        // 【 アクセスコード入力 】
	        // レイアウトの変更対応 
	        /////////////////////////////
	        inputWidget = new SimpleInputWidget(this);
	        // The widget is given the same list instance that setPassedAccessKeySet later adds to.
	        inputWidget.setEntry(accessKeyList);
	        inputWidget.initializeWidget();
	        // Kept so inputAccessCode can notify the dropdown before each showing.
	        accessCodeAdapter = inputWidget.getAdapter();
	        
	        alertDialog.setView( inputWidget );
	        alertDialog.setCancelable(true);
	 		
	 		// The positive button sends whatever code is typed, trimmed of spaces, as a new
	 		// access-area request.
	 		alertDialog.setPositiveButton("決定", 
	 				new DialogInterface.OnClickListener() {

	 			//【 PRO AREA表示 】
				@Override
				public void onClick(
						DialogInterface dialog, int which) {
					
					TextView textView = (TextView)
							((AlertDialog)dialog).findViewById(R.id.inputKey);
				
					// The text view is looked up by id inside the shown dialog, since the widget's
					// layout owns R.id.inputKey.
					rawAccessKeyCode = textView.getText().toString().trim();
					
					// PRO AREAリストを取得 
					accessProArea("", rawAccessKeyCode);
					
				}}
	 			);

	 		// The negative button fetches only when the field holds the default code; any other
	 		// text closes the dialog with no request.
	 		alertDialog.setNegativeButton("戻る", 
	 				new DialogInterface.OnClickListener() {
				
				//【 PRO AREA表示 】
				@Override
				public void onClick(
						DialogInterface dialog, int which) {
					
					TextView textView = (TextView)
							((AlertDialog)dialog).findViewById(R.id.inputKey);
					
					// 通常ＰＲＯＡＲＥＡ呼び出し
					String tmpKey = textView.getText().toString().trim();
					
					// For example, with the default code typed the access area reloads with that
					// code, and with "ABC" typed the method returns at the else branch.
					if(tmpKey.equals("XTCRNEHFIN")){
						rawAccessKeyCode = "XTCRNEHFIN";
					} else {
						return;
					}
				
					// PRO AREAリストを取得 
					accessProArea("", rawAccessKeyCode);
					
				}}
	 			);

		// Tapping outside closes the dialog without any request, like the back key that
		// setCancelable allows.
		inputAccessCodeDialog = alertDialog.create();
		inputAccessCodeDialog.setCanceledOnTouchOutside(true);
	    }

		// タブレットの場合は自動回転を許可 
		if (!isTablet()) {
			// 縦画面を設定 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Phones are locked to portrait by the call above; large and extra-large screens keep
		// rotation, which then reaches onConfigurationChanged.
		Log.i("End", "onCreate()");
	}

	/**
	 * ( initNewArrivalList() )<br>
	 * 　・新着リスト表示アクティビティの生成
	 */
	public void initNewArrivalList() {
		
		// Sets the newest-list layout and points adapter at adapterWord before the checks below.
		initializeNewArrivalView();

		// WEBからリストデータ設定後、画面を入れ替える 
		if (adapter.hasLastQueryWord()) {
			// A list left filtered by an earlier query is emptied, so the unfiltered fetch below
			// replaces it.
			adapter.clear();
		}

		// Rows already loaded are kept and shown without a new request; only an empty list is
		// fetched.
		if (adapter.isEmpty()) {
			showList();
		}
	}

	private void initializeNewArrivalView() {
		// setContentView replaces the whole screen, so every listener below must be attached again
		// on each switch.
		setContentView(R.layout.list_new);
		
		// タブ位置変更
		tabPosition = LIST_NEW;
		
		adapter = adapterWord;
		houseListView = (AbsListView) findViewById(R.id.listNewView);
		houseListView.setAdapter(adapter);
		houseListView.setOnItemClickListener(this);
		houseListView.setOnScrollListener(this);

		// 並び替えリスト 
		Spinner view = (Spinner)findViewById(R.id.sortTypeSpinner);
		// Position 0 is the newest entry in the sort spinner, matching onItemSelected; the false
		// argument disables the selection animation, and the listener is attached only afterwards.
		view.setSelection(0,false);
		view.setOnItemSelectedListener(this);
		
	}

	/**
	 * ( initRankingList() )<br>
	 * 　・ランキング一覧画面の生成
	 */
	public void initRankingList() {

		// Same flow as initNewArrivalList, with the ranking layout and adapterRank.
		initializeRankingView();

		// WEBからリストデータ設定後、画面を入れ替える 
		if (adapter.hasLastQueryWord()) {
			adapter.clear();
		}

		if (adapter.isEmpty()) {
			showRankingList();
		}
	}

	private void initializeRankingView() {
		setContentView(R.layout.list_rank);
		
		tabPosition = LIST_RANK;
		
		adapter = adapterRank;
		houseListView = (AbsListView) findViewById(R.id.listRankView);
		houseListView.setAdapter(adapter);
		houseListView.setOnItemClickListener(this);
		houseListView.setOnScrollListener(this);

		// 並び替えリスト 
		Spinner view = (Spinner)findViewById(R.id.sortTypeSpinner);
		// Position 1 marks ranking as selected, matching case 1 in onItemSelected.
		view.setSelection(1,false);
		view.setOnItemSelectedListener(this);
		
		
	}

	/**
	 * ( initDownloadFileList() )<br>
	 * 　・ローカルで所持しているファイル可視化する
	 * 　・ローカルに存在するファイルのみ
	 */
	public void initDownloadFileList() {

		// The downloads list is always cleared and reloaded, so files added or deleted since the
		// last visit show up.
		initializeDownloadView();
		
		// リストのフッターバーを可視化しているので全ファイル表示する 
		adapter.clear();
		// startDownload skips the network check for adapterDown, so the local list loads offline
		// too.
		showList("");
	}

	private void initializeDownloadView() {
		setContentView(R.layout.list_databox);
		
		tabPosition = LIST_DOWN;
		
		// After this, adapter == adapterDown, which onItemClick and startDownload use to skip
		// network checks.
		adapter = adapterDown;
		houseListView = (AbsListView) findViewById(R.id.listDataBoxView);
		houseListView.setAdapter(adapter);
		houseListView.setOnItemClickListener(this);
		houseListView.setOnScrollListener(this);
		// CAUTEION : DATA BOOX MODEは毎回初期化（チェックボックス空間を隠す為）
		MainActivity.downloadDataDeleteMode = false;
	}

	/**
	 * ( initProArea() )<br>
	 * 　・プロエリア画面の生成
	 */
	public void initProArea() {

		// The access-area list is fetched only when empty, with the stored accessOKCode rather
		// than the last raw code.
		initializeProAreaView();

		// WEBからリストデータ設定後、画面を入れ替える 
		if (adapter.getCount() == 0) {

			// プロエリア アクセスコードで検索 
			accessProArea("", accessOKCode);

		}
	}

	private void initializeProAreaView() {
		// The tab index and adapter are set before the layout, unlike the other builders; nothing
		// between reads the view.
		tabPosition = LIST_PRO_AREA;
		
		adapter = adapterProArea;
		
		setContentView(R.layout.list_proarea);
		houseListView = (AbsListView) findViewById(R.id.listProView1);
		houseListView.setAdapter(adapter);
		houseListView.setOnItemClickListener(this);
		houseListView.setOnScrollListener(this);
		// The result of this lookup is not kept.
		findViewById(R.id.imageViewQrCode);

	}

	
	
	/**
	 * ( onStart() )<br>
	 */
	@Override
	protected void onStart() {
		// onStart follows onCreate and each return from the viewer, help or scanner activities.
		Log.i("Start", "onStart()");
		super.onStart();

		// アプリケーション情報以外ではリスト表示を行う
		if ( tabPosition != LIST_APPLICATION ) {
			// Runs after onCreate and on every return from another activity. showListView fetches
			// only for an empty list that no fetch is filling yet.
			showListView();
		}

		Log.i("End", "onStart()");
	}

	/**
	 * ( showListView() )<br>
	 * 　・リストが空の場合、表示中のリストを取得する
	 */
	private void showListView() {
		
		System.out.println("start:1");
		// A fetch that onCreate started for a link or a search is still running here.
		if (adapter.getCount() == 0 && !isDownloadRunning()) {
			// Each branch repeats the default fetch of its tab: newest and downloads with a blank
			// word, ranking with a blank word, and the access area with accessOKCode.
			if (adapter == adapterWord) {

				showList();

			} else if (adapter == adapterRank) {
				showRankingList();

			} else if (adapter == adapterDown) {
					showList();
			} else if (adapter == adapterProArea) {
					// Uses the stored access code, so a list emptied after a link launch reloads
					// with accessOKCode, not the link's code.
					showProAreaList(accessOKCode);
			}
		}
	}

	/**
	 * ( onResume() )<br>
	 */
	@Override
	protected void onResume() {
		Log.i("Start", "onResume()");
		super.onResume();
		Log.i("End", "onResume()");
	}

	/**
	 * ( onPause() )<br>
	 */
	@Override
	protected void onPause() {
		// Runs whenever the activity leaves the foreground, so the three files below hold the
		// latest state even if the process is later killed.
		Log.i("Start", "onPause()");
		System.out.println("onPause:1");
		// アクセスコードを保存 
		FileOperationUtil.writeConfigFile(this, DATA_FOLDER_PATH, 
				LAST_ACCESS_CODE, accessOKCode);

		// アクセスキーリストを保存 
		FileOperationUtil.writeAccessKeyList(this, DATA_FOLDER_PATH, 
				ACCESS_KEY_LIST_FILE_NAME,accessKeyList);
		
		// Tab位置を保存 
		FileOperationUtil.writeConfigFile(this, DATA_FOLDER_PATH, 
				LAST_TAB_POSITION,String.valueOf(tabPosition));
		
		// The tab is saved as its decimal text, for example "3" for the access area, which
		// FileOperationUtil.getTabPosition reads back in onCreate.
		System.out.println("onPause:2");
		super.onPause();
		Log.i("End", "onPause()");
	}		

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		// prevOrientation starts at -1, so the first reported orientation always counts as a
		// change.
		int newOrientation = newConfig.orientation;
		
		// Reported only when the manifest lets the activity handle orientation itself; an
		// unchanged orientation keeps the current layout.
		if(newOrientation != prevOrientation){
			
			switch (newOrientation) {
			
			// Portrait and landscape both rebuild the current tab's layout; the adapters keep
			// their rows, so nothing is fetched again here.
			case Configuration.ORIENTATION_PORTRAIT:
			case Configuration.ORIENTATION_LANDSCAPE:
				
				// リストで続行 
				initListView(tabPosition);
				
				// 画面の向き保存 
				prevOrientation = newOrientation;
				
				break;
			}
		}
	}	
	/**
	 * ( onStop() )<br>
	 */
	@Override
	protected void onStop() {
		Log.i("Start", "onStop()");
		super.onStop();
		System.out.println("onStop");
		Log.i("End", "onStop()");
	}

	/**
	 * ( onDestroy() )<br>
	 */
	@Override
	protected void onDestroy() {
		Log.i("Start", "onDestroy()");
		// The zip, unpack and model temp folders are removed on every destroy, so files there last
		// only while this activity lives.
		FileOperationUtil.delete(new File(TEMP_ZIP_FOLDER_PATH));
		FileOperationUtil.delete(new File(TEMP_MELT_FOLDER_PATH));
		FileOperationUtil.delete(new File(TEMP_MODEL_FOLDER_PATH));
		
		// TABの情報を保存しておく 
		FileOperationUtil.writeConfigFile(this, DATA_FOLDER_PATH, LAST_TAB_POSITION, String.valueOf(tabPosition));
		
		// The tab is written before super.onDestroy, while the paths and context are still usable.
		super.onDestroy();
		Log.i("End", "onDestroy()");
	}

	/**
	 * ( onActivityResult() )<br>
	 * 　・QRコード読み取り結果からアクセスコードを取り出し、PRO AREAを表示する
	 */
	@Override
	public void onActivityResult(
			final int requestCode, final int resultCode, final Intent data) {

		// Only the scanner request is handled; results of VIEW_3D_MODEL fall through the empty
		// default.
		switch (requestCode) {

		case REQUEST_CODE:
			
			if (resultCode == Activity.RESULT_OK) {
				
				// Only a QR result is used; other barcode formats are ignored.
				if( data.getStringExtra("SCAN_RESULT_FORMAT").equals( "QR_CODE" ) ){
					String str = data.getStringExtra("SCAN_RESULT");
					
					// The scan text is split on newlines and only the first line is used as the
					// code; for "CODE1\nnote" the code is "CODE1".
					String[] values = str.split( "\n" );
					rawAccessKeyCode = values[0];

					Log.d( "onActivityResult", "access code scanned" );
					
					// PRO AREAリストを取得 
					accessProArea("", rawAccessKeyCode);
				}

				// Runs after any successful scan result, whether or not it was a QR code.
				System.gc();
			}

			break;
			
		default:
		}
	}

	/**
	 * ( onClickQrCode() )<br>
	 * 　・QRコード読み込みのRUN
	 * 　・リファクタリング対象
	 */
	public void onClickQrCode( final View view ){
		
		// カメラがあるのかどうか 
		boolean back_camera_use = false;
		
		// One CameraInfo instance is refilled for each camera index until a rear-facing camera is
		// found.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int NumberOfCamera = Camera.getNumberOfCameras();
		for (int i=0; i<NumberOfCamera; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				back_camera_use = true;
				break;
			}
		}
		
		// With no rear camera the scanner is never launched; a dialog with a no-op OK button
		// explains this instead.
		if(!back_camera_use){
			
			// カメラ機能が無い場合 
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		 	alertDialog.setTitle("QRコード機能使用制限");
	 	
		 	// TODO リソース切り替え 
	 		alertDialog.setMessage("この機種は背面カメラがない\n"+
	 				"ため、QRコード読取り機能\n"+
	 				"を使用できません。");
	 		
	 		alertDialog.setPositiveButton("OK", 
	 				 new DialogInterface.OnClickListener() {
	 				 // do nothing 
            public void onClick(DialogInterface dialog, int which) {
            	
              }
          });

	 		// show() on the builder creates and displays the dialog itself.
	 		alertDialog.create();
	 		alertDialog.show();
			
		} else {

			// カメラモジュールが存在する場合のみ起動 
			
			//QRコード読み取り用のディスパッチャ 
			Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
	        // The intent names CaptureActivity by class and also sets the scan action and package;
	        // on QR_CODE_MODE the scanner returns only QR results.
	        intent.setAction("com.google.zxing.client.android.SCAN");
	        intent.setPackage("com.google.zxing.client.android"); 
	        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
	        
	        try {
	            // The result arrives in onActivityResult with REQUEST_CODE.
	            startActivityForResult(intent, REQUEST_CODE);
	        } catch (ActivityNotFoundException e) {
	            // When no activity matches, the user is offered the scanner download dialog
	            // instead.
	            showDialog( DOWNLOAD_BARCODE_SCANNER );
	        }
		}
	}

	/**
	 * ( onItemClick() )<br>
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Downloaded files open offline; every other tab needs a connection first.
		Log.i("Start", "onItemClick()");
		// アダプタがダウンロードのものの場合はネットワークチェックを行わない 
		if (adapter != adapterDown && !isConnectNetwork(this)) {
			showDialog(MainActivity.DIALOG_ACCESS_ERROR);
		} else {

			// Cleared error state lets onScroll page again after a failed fetch once a model is
			// opened.
			actionInRun = 1;
			bError = false;

			// モデル選択 
			// Keeps the screen on while the model loads. The cancel button of the reading dialog
			// clears the flag again.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// A new task is made on each click, since an AsyncTask can execute only once; the
			// field lets the cancel button of the reading dialog cancel it.
			loadModelTask = new LoadModelTask(this, PROGRESS_DIALOG_READING_MODEL);
			// The entry comes from the visible adapter, so position counts rows of the current
			// tab.
			DaeEntry entry = adapter.getItem(position);
			loadModelTask.execute(entry);

			// Stored for launch3dModelView, which builds the viewer intent from this entry.
			mTargetModelDaeEntry = entry;
		}

		Log.i("End", "onItemClick()");
	}

	/**
	 * ( onScroll() )<br>
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// エラーが発生したら後の実行は無視する 
		// Nor does a page start while a fetch runs, or while its rows are in the adapter but the
		// list view, not yet notified, still counts fewer (totalItemCount behind getCount()).
		if (bError || bUpdateList || adapter.isEmpty() || totalItemCount < adapter.getCount()
				|| isDownloadRunning()) {
			// An empty adapter also blocks paging, so the first page always comes from a tab
			// builder, refresh or search.
			return;
		}

		// Pages only at the bottom and while the server has more rows; for example, 10 visible
		// from row 10 of 20 loaded, out of 50 total, requests rows from index 20.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& totalItemCount < adapter.getTotalDataNum()) {
			if (adapter == adapterWord) {



				// Ranking and downloads never page here; only the newest and access-area lists do.
				if (!bUpdateList) {
					bUpdateList = true;
					String encWord = "";
					try {
						// The kept search word is encoded again for the request; if encoding fails
						// the page goes out with a blank word.
						encWord = URLEncoder.encode(searchWord, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// エンコード失敗時はブランクで処理
					}
					// The start index equals the number of rows already loaded, so the next page
					// continues where the list ends.
					startDownload(totalItemCount, encWord, null);
				}

			} else if (adapter == adapterProArea) {
				if (!bUpdateList) {
					bUpdateList = true;
					String encWord = "";
					try {
						// Uriにはencodingが必要
						encWord = URLEncoder.encode(searchWordProArea, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// エンコード失敗時はブランクで処理
					}
					// Paging keeps the access code and search word of the request that filled the
					// list.
					startDownload(totalItemCount, encWord, rawAccessKeyCode);
				}
			}
		}
	}

	/**
	 * A list fetch has started and not yet ended.
	 */
	private boolean isDownloadRunning() {
		// True while the task is pending or running, and false when none has started or the last
		// one has finished or been cancelled.
		return downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED;
	}

	/**
	 * ( onScrollStateChanged() )<br>
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 特に処理なし
	}

	/**
	 * ( initActivity() )<br>
	 * 　・ローカルストレージ設定
	 * 　・リソースファイルのコピー
	 * 　・サムネイル格納フォルダの生成
	 * 　・アクセスキーリスト読み込み
	 * 
	 * ＠return リソースのコピーに失敗した場合はfalse
	 */
	private boolean initActivity() {

		// For example, a package "a.b" gives "/data/data/a.b/files", the folder that
		// openFileOutput writes to in copy2Local.
		DATA_FOLDER_PATH = File.separator + "data" + File.separator + "data"
				+ File.separator + this.getPackageName() + File.separator
				+ "files";

		// Every working folder is a subfolder of the files folder built above.
		TEMP_ZIP_FOLDER_PATH = DATA_FOLDER_PATH + File.separator + "zip";
		TEMP_MELT_FOLDER_PATH = DATA_FOLDER_PATH + File.separator + "melt";
		TEMP_MODEL_FOLDER_PATH = DATA_FOLDER_PATH + File.separator + "data";
		THUMB_FOLDER_PATH = DATA_FOLDER_PATH + File.separator + "thumb";
		CONFIG_FOLDER_PATH = DATA_FOLDER_PATH + File.separator + "config";
		DOWNLOAD_FOLDER_PATH = DATA_FOLDER_PATH + File.separator + "download";

		// アクセスキーファイルの読み込み 
		// Read before the asset copy, so that a failed copy cannot leave the list empty for
		// onPause to save over the stored codes.
		FileOperationUtil.readAccessKeyList(this,
				this.getPackageName(), ACCESS_KEY_LIST_FILE_NAME,accessKeyList);

		// The asset copy runs when the files folder is missing or lacks camera.png, which serves
		// as the marker that assets were copied.
		try {
			// リソースのコピーが必要かどうかの判定 
			File dataDir = new File(DATA_FOLDER_PATH);
			if (dataDir.exists()) {

				// The names are compared one by one and the loop stops at the first match.
				String[] fileName = dataDir.list();

				boolean checkFlag = false;

				for (int i = 0; i < fileName.length; i++) {

					if (fileName[i].equals("camera.png")) {
						checkFlag = true;
						break;
					}
				}

				if (!checkFlag) {
					copy2Local();
				}

			} else {
				copy2Local();
			}

			// サムネイル格納フォルダの生成
			File thumbDir = new File(THUMB_FOLDER_PATH + File.separator);
			if (!thumbDir.exists()) {
				thumbDir.mkdirs();
			}
			
			// Returns true once the copy check and folder creation finish; an IOException from the
			// copy returns false with the stack trace printed.
			return true;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * ( setNoTitleBar() )<br>
	 * 　・タイトルバーの非表示化
	 */
	private void setNoTitleBar() {
		// Fullscreen hides the status bar, and the no-title feature plus the blank title remove
		// the title bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle("");
	};

	/**
	 * ( initListView() );<br>
	 * 　タブ選択位置によって画面の生成過程を分岐
	 */
	private void initListView(final int initTabPositon) {
		
		// TABを指定し、全画面の入れ替えを行う可能性がある 
		tabPosition = initTabPositon;
		
		// Only the layout and adapter binding happen here; fetching is left to onStart or the
		// caller.
		switch (tabPosition) {
		
		//　新着一覧 
		case LIST_NEW:

			initializeNewArrivalView();
			break;
			
		//　ランキング 	
		case LIST_RANK:
			
			initializeRankingView();
			break;

		// ダウンロード	
		case LIST_DOWN:

			initializeDownloadView();
			break;

		// PRO AREA	
		case LIST_PRO_AREA:

			initializeProAreaView();
			break;

		// アプリケーション情報	
		case LIST_APPLICATION:

			// The info screen has no list, so houseListView and adapter keep the previous tab's
			// values.
			initializeApplicationView();
			break;
		}
	}
	
	/**
	 * ( LoadModelTask ) <br>
	 * 　・リソースファイル読み込みタスク
	 * 　・3D処理準備するタスク
	 */
	private LoadModelTask loadModelTask;

	/**
	 * ( showList() )<br>
	 * 　・デフォルト表示（新着順）
	 */
	public void showList() {
		// The newest list with no search word, starting at index 0.
		showList("");
	}

	/**
	 * ( showList() )<br>
	 * 　・検索結果表示
	 */
	public void showList(String word) {

		// Kept for onScroll, which re-encodes it for each further page.
		searchWord = word;

		String encWord = "";
		try {
			// A null word is sent as blank; the word is URL-encoded as UTF-8, so "a b" goes out as
			// "a+b".
			if (word != null) {
				encWord = URLEncoder.encode(word, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			// エンコード失敗時はブランクで処理
		}

		// Index 0 starts from the first row; the current adapter decides which list receives the
		// rows.
		startDownload(0, encWord, null); // 検索ワードを経由して処理

	}

	/**
	 * ( showSearchList() ) <br>
	 * 　・検索ワード設定方法
	 * 　・アクションコンテキストメニューから実行
	 */
	public void showSearchList() {

		// The field starts with the last search word, so a new search can edit it.
		final EditText edtInput = new EditText(this);
		edtInput.setText(searchWord);

		AlertDialog.Builder Dlg = new AlertDialog.Builder(this);
		Dlg.setIcon(android.R.drawable.ic_menu_search);
		Dlg.setTitle("検索キーワードを入力");
		Dlg.setView(edtInput);

		Dlg.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int whichButton) {

						Editable edWord = edtInput.getText();

						// The list is emptied before showList, so the results replace the old rows
						// rather than being added to them.
						if (edWord != null) {
							adapter.clear();
							showList(edWord.toString());
						}

					}
				});

		// Cancel closes the dialog and leaves the list and searchWord unchanged.
		Dlg.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog, int whichButton) {

					}
				});

		Dlg.show();
	}

	/**
	 * ( showRankingList() ) <br>
	 * 　・ネットワークに接続して「ランキング」用リスト表示
	 */
	public void showRankingList() {
		// Ranking has no search word and no access code; this is always a fetch of the first page.
		startDownload(0, "", null);
	}

	/**
	 * ( showProAreaList() )  <br>
	 * 　・ネットワークに接続してPROAREA用リスト表示 
	 */
	public void showProAreaList(String accessCode) {

		// Clears the access-area search word, so later paging of this list sends no filter.
		searchWordProArea = "";
		startDownload(0, "", accessCode);
		
	}

	/**
	 * ( startDownload() ) <br>
	 * 　・リスト取得開始処理
	 */
	private void startDownload(final int index, final String word,
			final String accessCode) {
		
		// Offline requests for network lists start no task; at most one access-error dialog per
		// tab appears until a fetch succeeds in starting.
		Log.i("Start", "startDownload()");
		// The downloads list reads local files, so it skips this connectivity check.
		if (adapter != adapterDown && !isConnectNetwork(this)) {
				
				//　バックグラウンドからのリスト取得の場合は 
				//　ダイアログを発行する（前回表示ページではなくリスト同士の遷移の場合）
				if(adapter.getCount() == 0 && adapter != adapterDown){
					
					// ダイアログの表示は冗長になるので、呼び元で一回だけ表示すればよい 
					if( adapter == adapterWord && errorNewCount == 0 ) {
						
						// 新着タブ 
						showDialog(MainActivity.DIALOG_ACCESS_ERROR);
						// After one dialog for the newest tab, repeated offline attempts on it
						// show no further dialogs.
						errorNewCount++;
					} else if( adapter == adapterRank && errorRankCount == 0 ){
						
						// ランキングタブ 
						showDialog(MainActivity.DIALOG_ACCESS_ERROR);
						errorRankCount++;
					} else if( adapter == adapterProArea && errorProAreaCount == 0 ){
						
						// PRO AREA タブ 
						showDialog(MainActivity.DIALOG_ACCESS_ERROR);
						errorProAreaCount++;
					}
				}
				
		} else {

			// The flags are set before the task starts, so a new fetch begins with no error left
			// from the previous one.
			actionInRun = 1;
			bError = false;
			
			// Only a network fetch resets the counters, so the next offline attempt on any tab
			// shows its dialog again.
			if (adapter != adapterDown) {
				errorNewCount = 0; // エラーカウンタ初期化 
				errorRankCount = 0; // エラーカウンタ初期化  
				errorProAreaCount = 0; // エラーカウンタ初期化  
			}
			
		    // タスクの処理中は、画面消灯を延期する 
			MainActivity.this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// The task keeps the adapter current at this moment, so a later tab switch does not
			// redirect where its rows go.
			downloadTask = new DownloadTask(this, adapter, PROGRESS_DIALOG_CONNECT_SERVER);
			// The three arguments are the start row, the encoded search word and the access code,
			// which may be null.
			downloadTask.execute(index, word, accessCode); // リスト取得
			

			MainActivity.this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		Log.i("End", "startDownload()");
	}
	
	/**
	 * ( isConnectNetwork() ) <br>
	 * 　・ネットワーク接続状態チェック
	 * 
	 * ＠return 接続されている場合 "true"
	 */
	private static boolean isConnectNetwork(Context context) {

		// Uses the platform's connectivity service for the active network.
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no active network the method returns false without asking further.
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

		return (ni != null) ? connectivityManager.getActiveNetworkInfo()
				.isConnected() : false;
	}

	/**
	 * ( launch3dModelView() ) <br>
	 * 　・ColladaViewerActivityを起動する
	 */
	protected void launch3dModelView() {
		Log.i("Start", "launch3dModelView()");

		// Nothing happens unless an item click has stored a target entry.
		if (mTargetModelDaeEntry != null) {

			Intent intent = new Intent(this, ColladaViewerActivity.class);
			// The title, the detail and floor flags, the entry itself and the data folder travel
			// as extras; the keys are prefixed with the package name.
			intent.putExtra("jp.co.brivavia.collada.viewer.Title", mTargetModelDaeEntry.getName());
			intent.putExtra("jp.co.brivavia.collada.viewer.DetailInfo", mTargetModelDaeEntry.hasDetailInfo());
			intent.putExtra("jp.co.brivavia.collada.viewer.FloorArrangement", mTargetModelDaeEntry.hasFloorArrangement());
			
			intent.putExtra("jp.co.brivavia.collada.viewer.CurrentTargetModel", mTargetModelDaeEntry);
			intent.putExtra("jp.co.brivavia.collada.viewer.DataFolderPath", DATA_FOLDER_PATH);

			// Started for a result under VIEW_3D_MODEL, which onActivityResult has no case for.
			startActivityForResult(intent, VIEW_3D_MODEL);
			Log.i("End", "launch3dModelView()");

		}
	}

	/**
	 * ( copy2Local() ) <br>
	 * 　・リソースファイルのコピー主処理
	 * 
	 * ＠return コピー失敗の場合はIOException発生
	 */
	private void copy2Local() throws IOException {
		
		String[] fileList;
		// Lists the asset folder "resource"; an empty or missing listing copies nothing.
		fileList = getResources().getAssets().list("resource");
		if( fileList != null && fileList.length != 0 )
		{
			AssetManager assetManager = getResources().getAssets();
			InputStream input;
			FileOutputStream output;
			byte[] buffer;
			int n;
			for( String file : fileList ) {
				// Each asset file is copied flat into the app's files folder under the same name.
				input = assetManager.open( "resource" + File.separator + file );
				output = openFileOutput( file, MODE_WORLD_READABLE );
	
				// Copies in 4096-byte chunks until read returns -1; a 10000-byte asset takes
				// chunks of 4096, 4096 and 1808 bytes.
				int DEFAULT_BUFFER_SIZE = 1024 * 4;
				buffer = new byte[DEFAULT_BUFFER_SIZE];
				while (true) {
					n = input.read(buffer);
					if (-1 == n) {
						
						break;
					}
	
					output.write(buffer, 0, n);
				}
	
				// Streams are closed only after a full copy; an IOException mid-copy leaves them
				// to the caller's catch in initActivity.
				output.close();
				input.close();
			}

		}
	}

	/***************************************************************
	 * ボタン処理等の定義 
	 ***************************************************************
	 */
	
	/**
	 * ( onClickUpdate() ) <br>
	 * 　・更新ボタン押下の処理
	 * 　・表示状態によって更新するﾘｽﾄを切り替える 
	 */
	public void onClickUpdate(View v) {

		// ネットワークに接続可能かどうかのチェック 
		if( isConnectNetwork(this) ){

			// リスト更新
			if( adapter == adapterWord ){

				// Each branch empties its list and notifies the view before refetching from the
				// first row.
				adapter.clear();
				adapter.notifyDataSetChanged();
				showList("");
				
			} else if( adapter == adapterRank ){

				adapter.clear();
				adapter.notifyDataSetChanged();
				showRankingList();
				
			} else if( adapter == adapterProArea ){
				
				adapter.clear();
				adapter.notifyDataSetChanged();
				// Refresh uses the stored accessOKCode, so a list opened with a different raw code
				// reloads with the stored one instead.
				showProAreaList(accessOKCode);
				
				
			} else if( adapter == adapterDown ){
				adapter.clear();
				adapter.notifyDataSetChanged();
				// Clears the downloads filter set by a search, so all local files reappear.
				adapter.setQuery("");
				showList("");
			}
		}
		else {
			// The check covers every tab, so offline even the local list cannot be refreshed with
			// this button.
			showDialog( DIALOG_ACCESS_ERROR );
		}
	}
	
	/**
	 * ( runHelpActivity() ) <br>
	 * 　・HelpActivity実行 
	 */
	public void runHelpActivity( View v ){
		// Help runs as a separate activity; onStart here runs again when it returns.
		Intent intent = new Intent( this, HelpActivity.class );
		startActivity( intent );
	}	
	
	/**
	 * ( viewFreeArea() ) <br>
	 * 　・フリーエリア←→ハウスリストテーブルの入れ替えボタン操作
	 */
	public void viewFreeArea( View v ){
		//　アドホックのボタン押下状態をチェック
		if( isRankMode ){
			
			// isRankMode remembers whether ranking or newest was the last list chosen, and this
			// button reopens that one.
			viewRankingList( v );
		} else {

			viewNewArrivalList( v );
		}
	}	

	/**
	 * ( viewNewArrivalList() ) <br>
	 * 　・フリーエリア←→ハウスリストテーブルの入れ替えボタン操作
	 */
	public void viewNewArrivalList( View v ){
		
		// メモリリーク対策 
		System.gc();
		
		// Leaving the access area goes through the transition id, whose handler in createDialog
		// builds the newest list.
		if( adapter == adapterProArea ){

			showDialog( DIALOG_FROM_PRO_AREA_TO_NEW );
			
		} else { 

			// フリーエリア（通常モード）の場合は「新着、ダウンロード、アクセス」の３アイテム表示  
			initNewArrivalList();
		}

		// Set whichever branch ran, so viewFreeArea returns to the newest list next.
		isRankMode = false;

	}	

	/**
	 * ( viewRankingList() ) <br>
	 * 　・フリーエリア←→ハウスリストテーブルの入れ替えボタン操作
	 */
	public void viewRankingList( View v ){
		
		// メモリリーク対策 
		System.gc();
		
		// Same pattern as viewNewArrivalList, with the ranking transition and list.
		if( adapter == adapterProArea ){

			showDialog( DIALOG_FROM_PRO_AREA_TO_RANK );
		} else { 

			// フリーエリア（アドホックモード）の場合は「ランキング、ダウンロード、アクセス」の３アイテム表示  
			initRankingList();
		}
		
		// Makes viewFreeArea reopen ranking next.
		isRankMode = true;

	}	

	/**
	 * ( viewDownloadFileList() ) <br>
	 * 　・ダウンロード済みファイル一覧の表示操作
	 */
	public void viewDownloadFileList( View v ){

		// メモリリーク対策 
		System.gc();

		// ダウンロード済みファイルの一覧表示 
		initDownloadFileList();
	}	

	/**
	 * ( viewAboutApplication() ) <br>
	 * 　・ヘルプ画面の表示操作 
	 */
	public void viewAboutApplication( View v ){
		// メモリリーク対策 
		System.gc();
		// Shows the info layout without fetching; onStart also skips fetching while this tab is
		// current.
		initializeApplicationView();
		
	}	
		
	/**
	 * Sets only the layout and tab index; adapter still points at the previous list.
	 */
	private void initializeApplicationView() {
		setContentView(R.layout.list_application);
	    tabPosition = LIST_APPLICATION;
	}

	/**
	 * ( onClickManual() ) <br>
	 * 　・マニュアル閲覧 
	 */
	public void onClickManual( View v ){
		// The manual, support and license screens open a URI from string resources in whatever app
		// handles ACTION_VIEW.
		Uri uri = Uri.parse( getString( R.string.help_uri_manual ) );
		Intent intent  = new Intent( Intent.ACTION_VIEW, uri );
		startActivity( intent );
	}	
	
	/**
	 * ( onClickVersion() ) <br>
	 * 　・バージョン表示 
	 */
	public void onClickVersion( View v ){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate( R.layout.help_version_dialog, null );
		// The version and credit dialogs inflate their layouts on each tap; OK only closes them.
		alertDialogBuilder.setTitle( "バージョン情報" )
			.setPositiveButton( "OK", null )
			.setCancelable( true )
			.setView( layout )
			.show();
	}	
	
	/**
	 * ( onClickSupport() ) <br>
	 * 　・サポート画面の表示 
	 */
	public void onClickSupport( View v ){
		Uri uri = Uri.parse( getString(R.string.help_uri_support) );
		Intent intent  = new Intent( Intent.ACTION_VIEW, uri );
		startActivity( intent );
	}	

	/**
	 * ( onClickCredit() ) <br>
	 * 　・クレジット画面の表示 
	 */
	public void onClickCredit( View v ){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate( R.layout.help_credit_dialog, null );
		alertDialogBuilder.setTitle( "著作権情報" )
			.setPositiveButton( "OK", null )
			.setCancelable( true )
			.setView( layout )
			.show();
	}	

	/**
	 * ( onClickLicense() ) <br>
	 * 　・ライセンス画面の表示 
	 */
	public void onClickLicense( View v ){
		Uri uri = Uri.parse( getString(R.string.help_uri_license) );
		Intent intent  = new Intent( Intent.ACTION_VIEW, uri );
		startActivity( intent );
	}	

	/**
	 * ( deleteDownloadFile() ) <br>
	 * 　・データ削除ボタン押下時の処理
	 * 　・削除モードの切り替え
	 */
	public void deleteDownloadFile( View v ){

		// Rebinds the downloads adapter to its list view before switching modes, so the notify
		// below redraws the right list.
		adapter = adapterDown;
		houseListView = (AbsListView) findViewById(R.id.listDataBoxView);
		houseListView.setAdapter(adapter);

		// Kept in the static field so cancelCheck can uncheck the same button later.
		deleteToggleButton = (ToggleButton)findViewById( R.id.toggleButtonDelete );

		// The footer switcher shows child 0 for normal use and child 1 for the delete controls.
		ViewSwitcher switcher = (ViewSwitcher)findViewById( R.id.footer );
		// The toggle's checked state becomes the delete mode read outside this class for the
		// downloads rows.
		downloadDataDeleteMode = deleteToggleButton.isChecked();
		if( downloadDataDeleteMode ){

			adapter.notifyDataSetChanged();

			switcher.setDisplayedChild( 1 );

		} else {

			adapter.notifyDataSetChanged();
			switcher.setDisplayedChild( 0 );
		}
	}	

	/**
	 * ( clickDeleteFile() ) <br>
	 * 　・データ削除ボタン押下時の処理
	 * 　・ダウンロードされファイルを削除
	 */
	public void clickDeleteFile( View v ){

		// ダウンロードリストは削除ボタン表示する 
		if( adapter == adapterDown ){

			deleteCheckedItems();
		}
	}

	/**
	 * ( deleteCheckedItems() ) <br>
	 * 　・削除チェックされたアイテムの削除 
	 */
	private void deleteCheckedItems(){

		int itemCount = adapterDown.getCount();

		// Walks from the last row down so removing a row does not shift the rows still to be
		// checked; for rows 1 and 3 checked out of 5, row 3 goes first and row 1 keeps its index.
		for( int i = itemCount - 1; i >= 0; --i ){
			if( adapterDown.isChecked( i ) ){
				DaeEntry entry = adapterDown.getItem( i );
				
				// Each entry's files share one name built from its file ID in the download folder;
				// the .inf, .png and .zip files are each removed if present.
				String fileName =
						MainActivity.DOWNLOAD_FOLDER_PATH + File.separator + entry.getFileID();
				
				File infFile = new File( fileName + ".inf" );
				if( infFile.exists() ) infFile.delete();
				File pngFile = new File( fileName + ".png" );
				if( pngFile.exists() ) pngFile.delete();
				fileName += ".zip";
				File zipFile = new File(fileName);
				if( zipFile.exists() ) zipFile.delete();

				// リストから消す 
				adapterDown.remove(i);
			}
		}
		
		// One notify after all removals redraws the list once.
		adapterDown.notifyDataSetChanged();
	}	

	/**
	 * ( cancelCheck() ) <br>
	 * 　・データ削除のチェック解除ボタン 
	 */
	public void cancelCheck( View v ){

		if( adapter == adapterDown ){
			
			// Clears every check and leaves delete mode before the footer goes back to child 0.
			adapterDown.uncheckedDeleteFlags();
			downloadDataDeleteMode = false;
			adapterDown.notifyDataSetChanged();

			ViewSwitcher switcher = (ViewSwitcher)findViewById( R.id.footer );
			switcher.setDisplayedChild( 0 );
			// Unchecks the toggle so its state matches delete mode being off.
			deleteToggleButton.setChecked( false );
		}
	}	

	/**
	 * ( viewProArea() ) <br>
	 * 　・プロエリアへの切り替え
	 */
	public void viewProArea( View v ){
		
		// メモリリーク対策 
		System.gc();
		
		// From newest or ranking the switch goes through the matching transition id; from any
		// other tab the access area opens directly.
		if( adapter == adapterWord ){

			showDialog( DIALOG_FROM_NEW_TO_PRO_AREA );
		} else if( adapter == adapterRank ){

			showDialog( DIALOG_FROM_RANK_TO_PRO_AREA );
		} else {
			initProArea();
		}
	}

	/**
	 * ( inputAccessCode_() ) <br>
	 * 　・アクセスコード入力方法
	 * 　・アクセスコードボタンを実行
	 */
	public void inputAccessCode_( View v ){

		// Builds an input row by hand: an edit field that takes the spare width and a clear button
		// beside it.
		LinearLayout layout = new LinearLayout( this );
		
		// Viewを配置したレイアウトを作成
        EditText editView = new EditText( this );
        // The email variation gives a keyboard without autocorrect, and the caps flag starts
        // letters in upper case.
        editView.setInputType(
        		InputType.TYPE_CLASS_TEXT |
        		InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
        		InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        
        // The listener below needs an unchanging reference, so the field is copied to this final
        // local.
        final EditText editText = editView;
        
        Button clearButton = new Button( this );
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	editText.getText().clear(); //文字のクリア
            }
        });
        clearButton.setText("クリア");
                
        // Weight 1 lets the field fill the row and weight 0 keeps the button at its own width.
        editView.setLayoutParams( ViewOperationUtil.createParam(
        		wrapContentSize, wrapContentSize, 1 ) );
        clearButton.setLayoutParams( ViewOperationUtil.createParam(
        		wrapContentSize, wrapContentSize, 0 ) );
        
        layout.addView( editView );
        layout.addView( clearButton );
        
		if( accessOKCode != "" ){
			editView.setText( accessOKCode );
			editView.setSelection(accessOKCode.length());
		}

	 	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	 	alertDialog.setIcon(android.R.drawable.ic_dialog_info);
	 	alertDialog.setTitle("アクセスコードの入力");
	 	
 		alertDialog.setView( layout );
 		
 		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

 			//【 PRO AREA表示 】
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The typed code, trimmed of spaces, starts the access-area fetch as in the
				// dropdown dialog.
				rawAccessKeyCode = editView.getText().toString().trim();
				
				// PRO AREAリストを取得 
				accessProArea("", rawAccessKeyCode);
			}
 		});

 		alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
 		
 		// A new dialog is built on each call; nothing keeps it between calls.
 		alertDialog.show();
	}

	/**
	 * ( inputAccessCode() ) <br>
	 * 　・アクセスコードドロップダウンの入力方法
	 * 　・アクセスコードボタンを実行
	 */
	public void inputAccessCode( View v ){
		
		// ドロップダウンリストにアクセスキーを表示 
		if(accessCodeAdapter.isEmpty()){
			// An empty adapter is invalidated and a filled one is notified, so the dropdown
			// reflects the current key list before showing.
			accessCodeAdapter.notifyDataSetInvalidated();
		} else {

			accessCodeAdapter.notifyDataSetChanged();
		}

		// Skips when the dialog is already showing, so a second tap does not reset the widget
		// under the user.
		if(!inputAccessCodeDialog.isShowing()){

			// 初期化
			inputWidget.updateStatus(accessOKCode);
			// The widget is reset to the stored code before every showing.
			inputAccessCodeDialog.show();
		}	
	}
	
	/**
	 * ( accessProArea() ) <br>
	 * 　・プロエリアアクセス
	 */
	public void accessProArea( String searchWord,String inputAccessCode ){
		
		// Always switches to the access-area adapter and empties it, whatever tab was showing, so
		// the new results replace the old rows.
		adapter = adapterProArea;
		adapter.clear();
		
		// アクセスコードをスタティック保持 
		rawAccessKeyCode = inputAccessCode;

		// A null word is sent blank; otherwise the word is URL-encoded, and a failed encode also
		// falls back to blank.
		String encWord = "";
		try {
			if (searchWord != null) {
				encWord = URLEncoder.encode(searchWord, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			// エンコード失敗時はブランクで処理
		}
		
		// 検索ワードを保持 
		searchWordProArea = searchWord;
		
		// The unencoded word is stored for paging and onScroll encodes it again; this request
		// starts at row 0.
		startDownload(0, encWord, rawAccessKeyCode);
	}
	
	/**
	 * ( updateProArea() ) <br>
	 * 　・プロエリアアップデートした全ての情報を再取得  
	 */
	public void updateProArea( View v ){
		
		// 検索ワードを受ける場合、リクエストパラメータとして追加
		accessProArea( searchWordProArea,rawAccessKeyCode );
	}

	/**
	 * ( onClickSearch() ) <br>
	 * 　・検索ダイアログの操作 
	 */
	public void onClickSearch( View v ){
		
	    // Opens the platform search dialog; its result comes back through onNewIntent.
	    this.onSearchRequested();
	}	
	
	/**
	 * 検索インテントを受けとる
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// The activity already exists here, so the search runs on whichever list is current.
		doSearchWithIntent( intent );
	}

	/**
	 * インテントから検索ワードを抽出
	 * @param queryIntent
	 */
	private void doSearchWithIntent(Intent queryIntent) {
		// The query extra is the one the platform search dialog puts in.
		final String queryString =
			queryIntent.getStringExtra(SearchManager.QUERY);
		// An intent without a query, such as a link, searches nothing.
		if (queryString == null) {
			// Without a query nothing is saved or searched, and the current list is left as is.
			return;
		}
		
		// Saves the recent search
	    SearchRecentSuggestions suggestions =
	            new SearchRecentSuggestions(this,
	            "jp.co.brivavia.collada.viewer.suggetions.authority", 1);
	    
	    // The query is stored in the recent-suggestions provider under the given authority; mode 1
	    // must match that provider's configuration.
	    suggestions.saveRecentQuery(queryString, null);
		
		// The current tab decides how the query is applied.
		doSearchWithQuery( queryString );
	}
	
	/**
	 * 検索ワードから検索画面へ
	 * @param query
	 */
	private void doSearchWithQuery( String query ){
		

		// The newest and ranking branches rebind their list views and fetch through showList,
		// which stores the query as searchWord and sends it encoded.
		if( adapter == adapterWord ){

			
			
			adapter = adapterWord;
			adapter.clear();
			houseListView = (AbsListView) findViewById(R.id.listNewView);
			houseListView.setAdapter(adapter);
			showList( query );

		} else if( adapter == adapterRank ){

			adapter = adapterRank;
			adapter.clear();
			houseListView = (AbsListView) findViewById(R.id.listRankView);
			houseListView.setAdapter(adapter);
			
			showList( query );

		} else if( adapter == adapterDown ){

			adapter = adapterDown;
			houseListView = (AbsListView) findViewById(R.id.listDataBoxView);
			houseListView.setAdapter(adapter);
			// The downloads list filters locally: the query is set on the adapter and the list
			// reloads with a blank word.
			adapter.clear();

			// ダウンロードリストにおいては、ＤＢによるフィルタリング処理 
			adapterDown.setQuery(query);
			// No network fetch happens here, since startDownload skips the connectivity check for
			// adapterDown.
			showList("");

		} else if( adapter == adapterProArea ){

			// The access area applies the query twice: it is set on the adapter as a filter and
			// sent as the search word with the stored access code.
			adapterProArea.setQuery(query);

			adapter = adapterProArea;
			adapter.clear();
			houseListView = (AbsListView) findViewById(R.id.listProView1);
			houseListView.setAdapter(adapter);
			
			// 検索ワードを受ける場合,リクエストパラメータとして追加
			accessProArea(query,accessOKCode);
		}
	}
	
	/**
	 * ( onCreateDialog() ) <br>
	 * 　・Dialog作成のためのハンドラー（オーバーライド前提のAPI）
	 */
	@Override
	protected Dialog onCreateDialog( int id ) {
		// With the managed dialog API a built dialog is cached per id, so createDialog runs once
		// per id; a null result is not cached, so the tab-switch ids run again on each showDialog.
		return createDialog( id );
	}
	
	/**
	 * ( createDialog() ) <br>
	 * 　・Dialogの作成関数
	 */
	protected Dialog createDialog( int id ){
		// Starts null and is returned as null for the expiry id and the four tab-switch ids.
		Dialog dialogToShow = null;
		Log.i("Start", "createDialog(・・・)");
		if (id == PROGRESS_DIALOG_CONNECT_SERVER) {

			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable by the back key, so the cancel button is the only way out while the
			// list loads.
			progressDialog.setCancelable(false);
			progressDialog.setTitle("リスト取得中");
			progressDialog.setMessage("サーバーに接続しています。しばらくお待ちください。");
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					"キャンセル",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling interrupts the fetch thread and clears the keep-screen-on
							// flag before closing the dialog.
							downloadTask.cancel(true);
							MainActivity.this.getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							dialog.cancel();

						}
					});

			dialogToShow = progressDialog;

		} else if (id == PROGRESS_DIALOG_RELOADING_LIST) {

			// The paging and download progress dialogs have no buttons but can be closed with the
			// back key.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("リスト取得中");
			progressDialog.setMessage("リストの続きを取得しています。しばらくお待ちください。");

			dialogToShow = progressDialog;

		} else if (id == PROGRESS_DIALOG_DOWNLOAD_MODEL) {

			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("3Dデータの準備中");
			progressDialog.setMessage("3Dデータをダウンロードしています。しばらくお待ちください。");
			dialogToShow = progressDialog;

		} else if (id == PROGRESS_DIALOG_READING_MODEL) {

			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Closable only with its button, which cancels the model load and clears the
			// keep-screen-on flag set in onItemClick.
			progressDialog.setCancelable(false);
			progressDialog.setTitle("3Dデータの準備中");
			StringBuilder b = new StringBuilder();
			b.append("3Dデータを読み込んでいます。\n");
			b.append("しばらくお待ちください。\n");
			progressDialog.setMessage(b.toString());
			progressDialog.setButton(
					DialogInterface.BUTTON_NEGATIVE, "キャンセル",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the task of the latest click, since onItemClick replaces
							// loadModelTask each time.
							loadModelTask.cancel(true);
							MainActivity.this.getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							dialog.cancel();
						}
					});
			dialogToShow = progressDialog;

		} else if (id == PROGRESS_DIALOG_VIEW_MODEL) {

			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("モデル表示準備完了");
			progressDialog.setMessage("モデルを表示します。");

			dialogToShow = progressDialog;


		} else if (id == DIALOG_ACCESS_ERROR) {

			// Alert dialogs are also stored in the dialog field, which ends up holding the last
			// one built.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("通信エラー");

			// TODO リソース切り替え 
			dialogBuilder.setMessage("サーバーに接続できませんでした。\n"
					+ "ネットワークに接続可能かどうか確認してください。");

			dialogBuilder.setPositiveButton("OK", null);
			dialog = dialogBuilder.create();
			dialogToShow = dialog;

		} else if( id == DIALOG_ACCESS_CODE_ERROR ) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("アクセスコードエラー");
			// OK reopens the access-code dialog so another code can be entered; inputAccessCode
			// does not use its view argument.
			dialogBuilder.setMessage( "対象の3Dデータが存在しません。\n"+
					"アクセスコードの誤りか、\n"+
					"データが削除されています。" );
			dialogBuilder.setPositiveButton("OK", 
					new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					inputAccessCode(null);
				}
			});
			
			dialog = dialogBuilder.create();
			dialogToShow = dialog;

		} else if (id == DIALOG_UPDATE_ERROR) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage("更新できません");
			dialogBuilder.setPositiveButton("OK", null);
			dialog = dialogBuilder.create();
			dialogToShow = dialog;

		} else if (id == DIALOG_SEARCH_ERROR) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage("検索できません");
			dialogBuilder.setPositiveButton("OK", null);
			dialog = dialogBuilder.create();
			dialogToShow = dialog;

		} else if (id == DIALOG_LIMIT_DATE_ERROR) {
			// 期限切れエラーではダイアログを生成しない 

		} else if (id == DIALOG_FROM_NEW_TO_PRO_AREA) {
			// These four ids switch tabs directly and return no dialog, so showDialog displays
			// nothing for them.
			initProArea();
			
		} else if (id == DIALOG_FROM_RANK_TO_PRO_AREA) {
			initProArea();
			
		} else if (id == DIALOG_FROM_PRO_AREA_TO_NEW) {
			initNewArrivalList();
			
		} else if (id == DIALOG_FROM_PRO_AREA_TO_RANK) {
			initRankingList();
			
		} else if (id == DIALOG_VERSION_CHECK) {

			// Close just cancels; the other button opens the store page for this app's package.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("3Dプレイスビューアの更新");
			dialogBuilder.setMessage("この3Dデータを表示するためには新バージョンの「3Dプレイスビューア」が必要です｡\n\n[Google Play]をタップして、アプリを更新（無料）してください。" );
			dialogBuilder.setPositiveButton("閉じる", 
					new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			dialogBuilder.setNegativeButton("Google Play", 
					new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					Uri uri = Uri.parse( "market://details?id=" + "jp.co.brivavia.collada.viewer" );
					Intent i = new Intent( Intent.ACTION_VIEW, uri );
					startActivity( i );
				}
			});

			
			dialog = dialogBuilder.create();
			dialogToShow = dialog;
		} else if ( id == DOWNLOAD_BARCODE_SCANNER ){
			// Offered when the scanner intent finds no activity; the download button opens the
			// scanner's store page.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("確認");
			dialogBuilder.setMessage(
				"QRコードを読み取るためのアプリケーションが見つかりません。\n"
				+ "「Google Play」からアプリケーション(無料)をダウンロードしますか？" );

			dialogBuilder.setPositiveButton("ダウンロード", 
					new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	        		Uri uri = Uri.parse("market://details?id=com.google.zxing.client.android");
	        		Intent intent  = new Intent( Intent.ACTION_VIEW, uri );
	        		startActivity( intent );
	              }
	            });

			dialogBuilder.setNegativeButton("キャンセル", 
					new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
                }
            });
			
			dialog = dialogBuilder.create();
			dialogToShow = dialog;
		}	else if ( id == NOTICE_FILE_FORMAT_IS_NOT_LATEST ){
			//--- 「データ作成者向け」ダイアログ
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Shown for entries in an older format; the negative button still opens the loaded
			// model through launch3dModelView.
			dialogBuilder.setTitle("「データ作成者向け」情報");
			StringBuilder b = new StringBuilder();
			b.append("作成ソフトを最新版に\n");
			b.append("更新してからデータを\n");
			b.append("再登録すると、3Dプレイス\n");
			b.append("ビューアの新機能が利用\n");
			b.append("できるようになります。\n");

			dialogBuilder.setMessage( b.toString() );

			dialogBuilder.setPositiveButton("新機能とは？", 
					new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					Uri uri = Uri.parse("http://www.vendor.example/support/3dplace/support.html" );
					Intent intent  = new Intent( Intent.ACTION_VIEW, uri );
					startActivity( intent );
				}
			});

			//--- 親データのモデルを表示
			dialogBuilder.setNegativeButton("データを表示", 
					new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// mTargetModelDaeEntry still holds the entry from the last item click, so the
					// same model opens.
					launch3dModelView();
					
				}
			});
			
			dialog = dialogBuilder.create();
			dialogToShow = dialog;
			
		} else if ( id == DIALOG_NO_SEARCH_FILE ){
		
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("データ検索エラー");
			dialogBuilder.setMessage("該当するデータがありません。" );
			// Closing this dialog also refreshes the current list through onClickUpdate.
			dialogBuilder.setPositiveButton("閉じる", 
					new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// リスト取得 
					onClickUpdate(null);
				}
			});

			dialog = dialogBuilder.create();
			dialogToShow = dialog;

		} else if ( id == DIALOG_DELETE_FILE_ERROR ){
			
			// This dialog only informs; its button closes it and does nothing else.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			dialogBuilder.setTitle("データが見つかりません");
			dialogBuilder.setMessage("登録者によって削除されたか、\n"+
					"保存期間が経過したため削除されました。");
			dialogBuilder.setPositiveButton("閉じる", 
					new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					//ダイアログを閉じる 
					dialog.dismiss();
					
					return;
				}
			});

			dialog = dialogBuilder.create();
			
			dialogToShow = dialog;
		}

		// ダイアログを生成した場合は終了ログを出さずに返す 
		if (dialogToShow != null) {
			// A built dialog returns here, so the end log is written only when the result is null.
			return dialogToShow;
		}

		Log.i("End", "createDialog(・・・)");
		
		return dialogToShow;
	}

	/**
	 * ( isError() ) <br>
	 * 　・3Dデータのダウンロードエラー発生したかどうか
	 */
	protected boolean isError() {
		// Reads the static flag, so every instance and the tasks see one shared value.
		return bError;
	}

	/**
	 * ( setError() ) <br>
	 * 　・3Dデータのダウンロードエラー発生したかどうかの設定
	 * + ＠param 一回のリスト表示中にエラーが発生した場合、その回だけエラーリストのセットを無効とする
	 */
	protected void setError(boolean bError) {
		// Writes the static field named like the parameter; the class qualifier tells them apart.
		MainActivity.bError = bError;
	}

	/**
	 * ( setUpdateList() ) <br>
	 * 　・ダウンロードリストを更新するかかどうかの設定
	 */
	public void setUpdateList(boolean b) {
		// The only way bUpdateList goes back to false, which lets onScroll request the next page.
		bUpdateList = b;
	}


	/**
	 * ( isAccessError() ) <br>
	 * 　・ファイル読み込み失敗時の１回だけ処理かどうか。
	 * 　・一回読み込み失敗したRUNだけ後処理ダウンロード処理をとばす。
	 */
	protected boolean isAccessError() {
		// Shared static flag, read and written only through these two methods in this class.
		return MainActivity.accessError;
	}

	/**
	 * ( setAccessError() ) <br>
	 * 　・ファイル読み込み失敗時の１回だけ処理のフラグを建てる。
	 * 　・一回読み込み失敗したRUNだけ後処理ダウンロード処理をとばす。
	 */
	protected void setAccessError(boolean accessError) {
		MainActivity.accessError = accessError;
	}
	
	/**
	 * Gives access to the stored code that onPause saves and refreshes send.
	 */
	protected String getAccessOKCode(){
		return accessOKCode;
	}

	/**
	 * Static, so it can be set without an instance; the new value is saved in the next onPause.
	 */
	protected static void setAccessOKCode( String accessOKCode_ ) {
		accessOKCode = accessOKCode_;
	}
	
	/***************************************************************
	 * ListView Spinnerイベント定義
	 ***************************************************************
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Position 0 opens the newest list and 1 the ranking list, matching the selections set by
		// the two view builders; other positions do nothing.
		switch (position) {
		case 0:
			viewNewArrivalList(view);
			break;
		case 1:
			viewRankingList(view);
			break;
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// リストが変化しない場合は、初期化時の状態  
		Spinner spinner = (Spinner)parent;
		// Puts the spinner back on the newest entry without animation.
		spinner.setSelection(0,false);
	}

	/**
	 * Lets callers holding an adapter reference tell which list it belongs to; both checks compare
	 * identity, not contents.
	 */
	public boolean isDownloadAdapter( final AbsHouseListAdapter adpt ) {
		return adpt == adapterDown;
	}
	public boolean isProAreaAdapter( final AbsHouseListAdapter adpt ) {
		return adpt == adapterProArea;
	}

	/**
	 * Duplicate detection relies on AccessKeySet's equals; a pair already in the list is neither
	 * added nor pushed to the dropdown.
	 */
	public void setPassedAccessKeySet(String accessCode,String folderName){
		AccessKeySet keySet = new AccessKeySet(accessCode,folderName);
		if( !accessKeyList.contains( keySet) ){
			accessKeyList.add( keySet );
			
			// ドロップダウンリストに反映 
			inputWidget.setData(accessKeyList);		
		}
	}
	
	/**
	 * Besides returning the result, each call passes the tablet flag to the native library.
	 */
	private boolean isTablet(){
		
		boolean isConfigTablet = false;
		
		Configuration config = getResources().getConfiguration();
		
		// The mask keeps only the size bits of screenLayout, so the comparisons below ignore the
		// other layout flags.
		int screenLayoutSize = config.screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		
		// Large and extra-large screens count as tablets; onCreate locks every other size to
		// portrait.
		if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
				|| screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			ColladaViewerNaitiveLibrary.nativeSetTabletFlag(true); 
			isConfigTablet = true;
		} else {
			ColladaViewerNaitiveLibrary.nativeSetTabletFlag(false); 
		}
		
		return isConfigTablet;
	}
}
