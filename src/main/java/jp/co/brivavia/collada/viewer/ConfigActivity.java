/*
 * Shows the viewer's settings as a preference list, picking one of two preference layouts from the
 * model passed in the intent and the native app type. onCreate fills in defaults for the control
 * pad and wall lists. onStart and onResume register the shared-preference listener, and onPause
 * removes it. Any preference change sets a result intent carrying the new value and closes the
 * screen, while the close item closes it with RESULT_CANCELED. A static file ID remembers the last
 * 3dp model shown, so a stored wall setting is kept only for that same model.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.view.WindowManager;

public class ConfigActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{

	/**
	 * Intent extra key under which the caller passes the DaeEntry parcel that onCreate reads.
	 */
	public final static String EXTRA_KEY_CURRENT_TARGET_MODEL = "jp.co.brivavia.collada.viewer.CurrentTargetModel";

	/**
	 * Action and extra key placed on the result intent when the control pad list changes; the
	 * extra holds the list's selected value.
	 */
	public final static String EXTRA_KEY_CONTROL_PAD = "jp.co.brivavia.collada.viewer.ControlPad";
	public final static String ACTION_SELECT_CONTROL_PAD = "Select.Configuration.ControlPad";

	/**
	 * Action and extra key placed on the result intent when the wall list changes; the extra holds
	 * that list's selected value.
	 */
	public final static String EXTRA_KEY_DISPLAY_WALL = "jp.co.brivavia.collada.viewer.DisplayWall";
	public final static String ACTION_SELECT_DISPLAY_WALL = "Select.Configuration.DisplayWall";

	/**
	 * File ID of the last 3dp model this screen was opened for, shared by every instance because
	 * it is static and empty until such a model is seen. onCreate compares it with the incoming
	 * model to decide whether the stored wall value survives.
	 */
	public static String m_Model_fileID = "";

	private DaeEntry mModel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// window style submit.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTitle("");
		
		// requestWindowFeature must run before any content is added, so the window setup comes
		// before super.onCreate and addPreferencesFromResource.
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		mModel = extras.getParcelable(EXTRA_KEY_CURRENT_TARGET_MODEL);
		
		// Becomes true only for a 3dp model when the native app type is 2 or 3; the short layout
		// is then used and the wall list is never touched.
		boolean Office_designer = false;

		if ((mModel != null) && mModel.is3dpFileFormat() )
		{
			if(ColladaViewerNaitiveLibrary.nativeGetAppType() == 2 || ColladaViewerNaitiveLibrary.nativeGetAppType() == 3 )
			{
				Office_designer = true;
			}
		}
		
		// R.xml.preference is loaded only for a non-null 3dp model without Office_designer; every
		// other case, including a null model, gets R.xml.preference_no_detail.
		if (mModel != null)
		{
			if (mModel.is3dpFileFormat())
			{
				// Load the preferences from an XML resource
				if (Office_designer)
				{
					//オフィスデザイナーのときは壁表示も無し
					addPreferencesFromResource(R.xml.preference_no_detail); // display list is no display
				}
				else
				{
					addPreferencesFromResource(R.xml.preference); // display list
				}
			}
			else
			{
				addPreferencesFromResource(R.xml.preference_no_detail); // display list is no display
			}
		}
		else
		{
			addPreferencesFromResource(R.xml.preference_no_detail); // display list is no display
		}

		Preference pref;
		// Both layouts must contain back_key and controlPad, since neither lookup is null-checked;
		// clicks on back_key go to onPreferenceClick.
		pref = findPreference("back_key");
		pref.setOnPreferenceClickListener(this);
		pref.setTitle("閉じる");

		ListPreference list_preference = (ListPreference) getPreferenceScreen().findPreference("controlPad");
		// A null value means nothing was stored yet, so a default is written before the summary
		// copies the value. The listener is not registered during onCreate, so these setValue
		// calls do not close the screen.
		if (list_preference.getValue() == null)
		{
			list_preference.setValue("左下");
		}
		list_preference.setSummary(list_preference.getValue());

		// This entry is dereferenced only below, in exactly the case where R.xml.preference was
		// loaded.
		ListPreference display_wall_preference = (ListPreference) getPreferenceScreen().findPreference("displayWall");

		if ((mModel != null) && mModel.is3dpFileFormat())
		{
			if (Office_designer == false)
			{
				if (display_wall_preference.getValue() == null)
				{
					display_wall_preference.setValue("すべての壁を表示");
				}
				else 	// すでにリストの値が入っていて、現在のモデルと前回表示したモデルが等しい
					if (m_Model_fileID.equals(mModel.getFileID()))
					{
						display_wall_preference.setSummary(display_wall_preference.getValue());
					}
					else	// 違っていた場合は初期化
					{
						display_wall_preference.setSummary("すべての壁を表示");
						display_wall_preference.setValue("すべての壁を表示");
					}
			}

			// Records this model's ID for the next opening: reopening with the same model keeps
			// the chosen wall value, and a different model resets it.
			if (mModel != null)
			{
				m_Model_fileID = mModel.getFileID();
			}
			else
			{
				m_Model_fileID = "";
			}
		}

		// Phones are locked to portrait; calling isTablet also tells the native library which
		// texture set to use.
		if (isTablet() == false)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Treats large or xlarge screen layouts as tablets, so a SCREENLAYOUT_SIZE_NORMAL device
	 * returns false, and passes the same result to the native library as a side effect.
	 */
	private boolean isTablet()
	{
		boolean res = false;
		Configuration conf = getResources().getConfiguration();
		switch (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		{
			res = true;
			break;
		}
		default:
			res = false;
			break;
		}

		if (res == false)
		{
			// タブレットではない。だからスマートフォン用のTextureを使う。
			ColladaViewerNaitiveLibrary.nativeSetTabletFlag(false);
		}
		else
		{
			// タブレットだからタブレット用のTextureを使う。
			ColladaViewerNaitiveLibrary.nativeSetTabletFlag(true);
		}
		return res;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		// Unregistering here pairs with the registration in onStart and onResume, so changes made
		// while paused are not delivered to this activity.
		super.onPause();
		// Unregister the listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Each watched key copies its new value into the summary and sets a RESULT_OK intent with
		// its action and value; a control pad change is also pushed to ColladaViewerView straight
		// away.
		if (key.equals("controlPad"))
		{
			if (sharedPreferences.contains("controlPad"))
			{
				ListPreference list_preference = (ListPreference) getPreferenceScreen().findPreference("controlPad");
				list_preference.setSummary(list_preference.getValue());

				ColladaViewerView.setJoyPadPosition(list_preference.getValue());

				Intent intent = new Intent();
				intent.setAction(ACTION_SELECT_CONTROL_PAD);
				intent.putExtra(EXTRA_KEY_CONTROL_PAD, list_preference.getValue());
				setResult(RESULT_OK, intent);
			}
		}
		if (key.equals("displayWall"))
		{
			if (sharedPreferences.contains("displayWall"))
			{
				ListPreference list_preference = (ListPreference) getPreferenceScreen().findPreference("displayWall");
				list_preference.setSummary(list_preference.getValue());

				Intent intent = new Intent();
				intent.setAction(ACTION_SELECT_DISPLAY_WALL);
				intent.putExtra(EXTRA_KEY_DISPLAY_WALL, list_preference.getValue());
				setResult(RESULT_OK, intent);
			}
		}

		// The screen closes after any key change, watched or not; setResult runs before finish so
		// the caller receives the intent.
		finish();
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// The close item ends the screen without a value, so the caller gets RESULT_CANCELED;
		// returning true marks the click as handled.
		setResult(RESULT_CANCELED);
		finish();

		return true;
	}

}
