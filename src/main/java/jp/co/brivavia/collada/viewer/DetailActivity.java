/*
 * Shows a read-only detail page for the DaeEntry passed in the intent: its thumbnail, decoded from
 * the local thumbnail path, and its text fields. The window is made full-screen before the layout
 * is set, and phones are fixed to portrait. The back button only finishes the activity, while
 * runHelpActivity opens HelpActivity.
 */
package jp.co.brivavia.collada.viewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class DetailActivity extends Activity implements View.OnClickListener
{
    /**
     * Extra key for the entry parcel. It differs from ConfigActivity's key, so each caller must
     * use the constant of the activity it starts.
     */
    public static final String EXTRA_PARAM_KEY_CURRENT_TARGET_MODEL = "CurrentTargetModel";

    private Button backButton;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setNoTitleBar calls requestWindowFeature, which has to run before setContentView.
        setNoTitleBar();
        setContentView(R.layout.view_detail);

        ImageView thumbImage = (ImageView) findViewById(R.id.detailThumbImage);

        TextView titleText = (TextView) findViewById(R.id.detailTitleText);
        TextView nickText = (TextView) findViewById(R.id.detailNickText);
        TextView sizeText = (TextView) findViewById(R.id.detailSizeText);
        TextView dateText = (TextView) findViewById(R.id.detailDateText);
        TextView folderText = (TextView) findViewById(R.id.detailFolderText);
        TextView comentText = (TextView) findViewById(R.id.detailCommentText);
        TextView URLText = (TextView) findViewById(R.id.detailURLText);

        // 詳細表示は、選択された先のモデルの情報を表示
        DaeEntry currentModel = this.getIntent().getExtras().getParcelable(EXTRA_PARAM_KEY_CURRENT_TARGET_MODEL);

        // With no entry, the views keep their layout defaults. The bitmap is decoded straight from
        // the file, and decodeFile returns null for a missing or unreadable file, which leaves the
        // image empty.
        if (currentModel != null) {
            Bitmap thumbBitmap = BitmapFactory.decodeFile(currentModel.getThumbnailPath());
            thumbImage.setImageBitmap(thumbBitmap);

            titleText.setText(currentModel.getName());
            nickText.setText(currentModel.getNickName());
            sizeText.setText(currentModel.getDataSize());
            dateText.setText(currentModel.getDateText());
            folderText.setText(currentModel.getFolderName());
            comentText.setText(currentModel.getComment());
            URLText.setText(currentModel.getReferenceURL());

        }

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // Gives the comment area at least one third of the display height; a display 1920 px tall
        // gives 640 px.
        comentText.setMinHeight(disp.getHeight() / 3);

        // 戻るボタン
        backButton = (Button) findViewById(R.id.backDetailButton);
        backButton.setOnClickListener(this);

        // Besides locking phones to portrait, isTablet sets the native tablet flag.
        if (isTablet() == false)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Uses the same test as the settings screen: large or xlarge counts as a tablet, and the
     * result is also handed to the native library.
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
    public void onClick(View v)
    {
        // Only the back button is registered with this listener, so any click here closes the
        // page.
        this.finish();
    }

    /* run HelpActivity */
    public void runHelpActivity(View v)
    {

        // Takes a View so its signature fits a layout click handler, and starts HelpActivity on
        // top of this page.
        Intent intent = new Intent(this, HelpActivity.class);
        this.startActivity(intent);
    }

    /**
     * フルスクリーン化（タイトルバーを隠す）
     */
    private void setNoTitleBar()
    {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTitle("");
    }
}
