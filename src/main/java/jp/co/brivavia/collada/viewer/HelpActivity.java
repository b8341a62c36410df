/*
 * Shows a full-screen help screen without a title bar. Its manual, support and license buttons
 * open URIs from string resources through ACTION_VIEW intents, its version and credit buttons show
 * dialogs, and its back button closes the activity. The public handlers that take a View match the
 * signature Android uses for onClick attributes in layouts.
 */
package jp.co.brivavia.collada.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** 使い方Activity */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which comes later in this method.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// タイトルをクリア
		setTitle("");

		setContentView(R.layout.view_help);
	}

	/**
	 * 使い方ボタンクリック
	 * @param view
	 */
	public void onClickManual(View view) {
		Uri uri = Uri.parse(getString(R.string.help_uri_manual));
		// startActivity throws ActivityNotFoundException if no installed app can view this URI.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * バージョン情報ボタンクリック
	 * @param view
	 */
	public void onClickVersion(View view) {
		// The string passed must be exactly one of the two literals that showDialogOfType compares
		// against.
		showDialogOfType("version"); // バージョン情報
	}

	/**
	 * サポートボタンクリック
	 * @param view
	 */
	public void onClickSupport(View view) {
		Uri uri = Uri.parse(getString(R.string.help_uri_support));
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * 著作権情報ボタンクリック
	 * @param view
	 */
	public void onClickCredit(View view) {
		showDialogOfType("Credit"); // 著作権情報
	}
	
	/**
	 * 使用許諾ボタンクリック
	 * @param view
	 */
	public void onClickLicense(View view) {
		Uri uri = Uri.parse(getString(R.string.help_uri_license));
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * 閉じるボタンクリック
	 * @param view
	 */
	public void onClickBack(View view) {
		// Closes this screen and returns to the previous activity.
		finish();
	}
	
	/**
	 * 種別に応じたダイアログを表示する
	 * @param type "version" または "Credit"
	 */
	private void showDialogOfType(String type) {
		// Any other type shows nothing.
		if (type == "version") {
			showVersionDialog();
		} else if (type == "Credit") {
			showCreditDialog();
		}
	}

	/**
	 * バージョンダイアログの表示
	 */
	public void showVersionDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		View layout = getLayoutInflater().inflate(R.layout.help_version_dialog, null);
		// The OK button has no listener, so it only dismisses the dialog; being cancelable lets
		// the back key close it as well.
		alertDialogBuilder.setTitle("バージョン情報").setPositiveButton("OK", null).setCancelable(true).setView(layout).show();
	}
	
	/**
	 * クレジットダイアログの表示
	 */
	public void showCreditDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		View layout = getLayoutInflater().inflate(R.layout.help_credit_dialog, null);
		alertDialogBuilder.setTitle("著作権情報").setPositiveButton("OK", null).setCancelable(true).setView(layout).show();
		
	}
	
}
