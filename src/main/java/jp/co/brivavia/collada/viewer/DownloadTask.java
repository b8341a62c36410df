/*
 * Loads a model list into an adapter on a background thread, then updates MainActivity's dialogs
 * and list. Execution takes three parameters: an Integer, a String and an optional access code
 * String, all passed on to the adapter's loadList. The returned size decides the result: -1 is a
 * failure, 0 is an empty result, and any other value refreshes the list when it differs from the
 * previous count.
 */
package jp.co.brivavia.collada.viewer;

import android.os.AsyncTask;

public class DownloadTask extends AsyncTask<Object, Void, Integer>
{
    
    private MainActivity activity;
    
    private int progressID;
    
    private AbsHouseListAdapter adapter;
    
    private int lastListSize = 0;
    
    private int listsize = 0;
    
    private String accessCode;
    
    public DownloadTask(final MainActivity activity, AbsHouseListAdapter adapter, int progressID)
    {
        this.activity = activity;
        this.adapter = adapter;
        this.progressID = progressID;
    }
    
    @Override
    protected void onPreExecute()
    {
        // The progress dialog is shown and removed only for adapters other than the download
        // adapter.
        if (activity.isDownloadAdapter(adapter) == false) {
            activity.showDialog(progressID);
        }
    }
    
    @Override
    protected Integer doInBackground(Object... params) // 可変長引数
    {
        if (params[2] != null)
        {
            accessCode = (String) params[2] ;
        }

        // The old count is read before loading so onPostExecute can tell whether the list changed;
        // 10 before and 10 after skips notifyDataSetChanged.
        lastListSize = adapter.getCount();
        listsize = adapter.loadList((Integer) params[0], (String) params[1], (String) params[2]);
        
        return listsize;
    }
    
    @Override
    protected void onProgressUpdate(Void... objs)
    {
        
    }
    
    @Override
    protected void onPostExecute(Integer listSize)
    {
        if (listSize == -1) {
            if (activity.isDownloadAdapter(adapter) == false) {
                
                // プロエリア選択時に通信エラーが発生したら再入力を促す
                if (activity.isProAreaAdapter(adapter))
                {
                    activity.showDialog(MainActivity.DIALOG_ACCESS_CODE_ERROR);
                }
                
                activity.removeDialog(progressID);
            }
        }

        // プロエリアへのログインに成功したら、ユーザで定義したアクセスキーを保持しておく
        // さらに、パスワードの有効期限のチェックをする
        if (listSize != -1)
        {
            // On success with an adapter for which isProAreaAdapter is true, the access code is
            // stored unless Downloader.limitDate equals 1.
            if (activity.isProAreaAdapter(adapter))
            {
            	if (Downloader.limitDate != 1)
            	{
            		MainActivity.setAccessOKCode(accessCode);
                    activity.setPassedAccessKeySet(accessCode, adapter.getFolderName());
            	}
            	//パスワードの有効期限が切れていたら、その旨メッセージを出す
            	else
            	{
            		activity.showDialog(MainActivity.DIALOG_LIMIT_DATE_ERROR);
            	}
            }
        }

        if (listSize == 0)
        {
            adapter.notifyDataSetInvalidated();

            // モデルデータが無い旨のダイアログを出す
            activity.showDialog(MainActivity.DIALOG_NO_SEARCH_FILE);
        }
        else if (lastListSize != listSize)
        {
            // A result of -1 also differs from the earlier count, so the failure case reaches this
            // notify as well.
            adapter.notifyDataSetChanged();
        }
        
        if (activity.isDownloadAdapter(adapter) == false) {
            activity.removeDialog(progressID);
        }

        // Cleared in every outcome, success or failure.
        activity.setUpdateList(false);
    }
    
}
