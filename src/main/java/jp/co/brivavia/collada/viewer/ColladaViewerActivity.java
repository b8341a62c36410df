/*
 * Shows one 3D model in a full-screen activity, optionally next to floor-plan images picked with
 * radio buttons, and passes camera and wall choices to the native viewer library. onCreate reads
 * the intent extras, starts the native library on the data folder, and loads floor images and a
 * background picture from that folder. It then builds the screen through onSetupContentView, which
 * setupContentView and setModelViewType finish. currentModelViewType (model, floor arrangement or
 * both) decides which frames are visible and how the floor buttons are laid out, and the layout is
 * rebuilt on orientation changes. Camera and wall choices are kept in fields so the handler can
 * send them to the native side again later.
 */
package jp.co.brivavia.collada.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public class ColladaViewerActivity extends Activity implements View.OnClickListener {

    /**
     * Keys of the intent extras that onCreate reads; runConfigActivity reuses the current-model
     * key to pass the model on.
     */
    public static final String EXTRA_PARAM_KEY_TITLE = "jp.co.brivavia.collada.viewer.Title";
    public static final String EXTRA_PARAM_KEY_DETAIL_INFO = "jp.co.brivavia.collada.viewer.DetailInfo";
    public static final String EXTRA_PARAM_KEY_DATA_FOLDER_PATH = "jp.co.brivavia.collada.viewer.DataFolderPath";
    public static final String EXTRA_PARAM_KEY_FLOOR_ARRANGEMENT = "jp.co.brivavia.collada.viewer.FloorArrangement";
    public static final String EXTRA_PARAM_KEY_CURRENT_TARGET_MODEL = "jp.co.brivavia.collada.viewer.CurrentTargetModel";

    /**
     * Values of currentModelViewType. NONE holds only until onCreate picks a type, and the default
     * branch of setModelViewType treats it like MODEL.
     */
    public static final int MODEL_VIEW_TYPE_NONE = -1;
    public static final int MODEL_VIEW_TYPE_MODEL= 0;
    public static final int MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT = 1;
    public static final int MODEL_VIEW_TYPE_DUAL = 2;

    /** UIハンドラ */
    public  final Handler handler = new ColladaViewHandler(this);
    /**
     * Receives messages on the looper of the thread that created the activity. KEEP_LOAD_STATE and
     * CLEAR_FLAG switch keep-screen-on; APPLY_CAMERA_ID and APPLY_WALL_MODE carry their value in
     * arg1 and call the matching setter. Any other what value is ignored.
     */
    private static class ColladaViewHandler extends Handler {
        private final ColladaViewerActivity mActivity;

        public ColladaViewHandler(ColladaViewerActivity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case KEEP_LOAD_STATE:
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case CLEAR_FLAG:
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case APPLY_CAMERA_ID:
                mActivity.setCameraPosition(msg.arg1);
                break;
            case APPLY_WALL_MODE:
                mActivity.setWallMode(msg.arg1);
                break;
            }
        }
    }

    /** 初期化データ保持ファイルのキー */
    private static final String SHARED_PREFERENCE_CONTROL_PAD = "controlPad";

    /** ModelView Relate Settings*/
    private ScalableImageView m_layoutView;
    private ColladaViewerView mGLView;
    private ViewGroup m_headerBar;
    private ViewGroup m_footerBar;
    private RadioGroup m_radioGroup;
    private ViewGroup mModelViewFlipper;
    private static final int FLOOR_MAX_COUNT = 5;
    /**
     * Orientation the layout was last built for. onCreate and onConfigurationChanged set it, and
     * both floor button layout methods read it instead of asking the configuration again.
     */
    int prevOrientation = Configuration.ORIENTATION_UNDEFINED;
    public int currentModelViewType = MODEL_VIEW_TYPE_NONE;
    /**
     * Starts at 1 because button_1f maps to floor 1; loadFloorArrangementImages may replace it
     * with the first floor that exists.
     */
    private int currentFloorNo = convertRadioButtonIdToFloorNo(R.id.button_1f);
    /**
     * Maps a floor number (-1 for the basement, 1 to 4) to the absolute path of a readable Madori_
     * image. A floor's button is visible and selectable only when the floor has an entry here.
     */
    private SparseArray<String> floorImageList = new SparseArray<String>(FLOOR_MAX_COUNT);
    /**
     * lastOrientation and orientationCheckFlag work as a pair. Leaving the dual view records the
     * orientation it had, and onClickDualViewer rebuilds the content when the orientation differs
     * on return.
     */
    private int lastOrientation;
    private boolean orientationCheckFlag;
    private DaeEntry mCurrentModelData;

    private Random rnd = new Random();

    /**
     * Handler message codes and activity request codes. KEEP_LOAD_STATE and
     * CONFIGURATION_MODEL_DISPLAY share 0xFE01, and SHOW_DETAIL_INFORMATION and APPLY_CAMERA_ID
     * share 0xFE02. Message codes go only to handleMessage and request codes only to
     * onActivityResult, so the shared values are never compared with each other.
     */
    public static final int KEEP_LOAD_STATE = 0xFE01;
    public static final int CLEAR_FLAG = 0xFE00;
    private static final int SHOW_DETAIL_INFORMATION = 0xFE02;
    private static final int CONFIGURATION_MODEL_DISPLAY = 0xFE01;
    public static final int APPLY_CAMERA_ID = 0xFE02;
    public static final int APPLY_WALL_MODE = 0xFE03;
    /**
     * Values passed to nativeSetWallMode. onActivityResult maps the settings entries onto them,
     * and the entry order differs from the constant order.
     */
    public static final int WALL_MODE_ALL_WALL = 0;
    public static final int WALL_MODE_REMOVE_ALL_WALL = 1;
    public static final int WALL_MODE_REMOVE_FRONT_WALL = 2;
    public static final int WALL_MODE_DEFAULT = WALL_MODE_ALL_WALL;
    private int mWallMode = WALL_MODE_DEFAULT;

    private String dataFolderPath;
    private String modelNameText = "";
    private boolean hasDetailInfo;
    private boolean hasFloorArrangement;
    private TextView titleNameView = null;

    /**
     * Dialog ids for showDialog; createDialog builds the matching dialog.
     */
    public static final int PROGRESS_READING = 0;
    public static final int PROGRESS_STORE_LOCAL_TRUE = 1;
    public static final int PROGRESS_STORE_LOCAL_FALSE = 2;
    private ProgressDialog progressDialog = null;
    private Dialog dialog = null;

    private BitmapDrawable backgroundDrawable;

    /**
     * Background picture names, loaded from the assets folder "resource/". The number read from
     * the model's property file picks one: 0 to 3 select images 0 to 3, and any other number
     * selects the default.
     */
    private static final String MODEL_BACKGROUND_IMAGE_0 = "default.png";
    private static final String MODEL_BACKGROUND_IMAGE_1 = "noon.bmp";
    private static final String MODEL_BACKGROUND_IMAGE_2 = "evening.bmp";
    private static final String MODEL_BACKGROUND_IMAGE_3 = "night.bmp";
    private static final String MODEL_BACKGROUND_IMAGE_DEFALUT = MODEL_BACKGROUND_IMAGE_0;

    /** カメラ位置の変更位置を保持*/
    private int cameraId = 1;

    /**
     * True while a floor layout method removes and re-adds the radio buttons, so the check
     * listener ignores the check changes those steps fire.
     */
    private boolean layoutChangeFlag = false;

    @Override
    public void onCreate(Bundle icicle) {
        // The steps run in a fixed order. The window features are set before any content, the
        // native library is set up before the view gets the model, and the floor images are loaded
        // before the view type is chosen.
        super.onCreate(icicle);

        //Activityを使ってる場合は自分のインスタンスをJAR内から参照できるようにしておく
        ColladaViewerView.setActivity(this);

        // Recorded once here, so the first floor button layout already knows the starting
        // orientation.
        this.prevOrientation = getResources().getConfiguration().orientation;

        // Must run before setContentView in onSetupContentView, because Android accepts
        // requestWindowFeature only before content is set.
        setNoTitleBar();

        // Treats the caller's intent flags as a bit mask. When the bit equal to
        // FLAG_KEEP_SCREEN_ON is set, the screen stays on during setup; the flag is cleared again
        // at the end of onCreate.
        switch(getIntent().getFlags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) {
            case WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setupControllerPad();

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            this.modelNameText = extras.getString(EXTRA_PARAM_KEY_TITLE);
            this.hasDetailInfo = extras.getBoolean(EXTRA_PARAM_KEY_DETAIL_INFO, false);
            this.dataFolderPath = extras.getString(EXTRA_PARAM_KEY_DATA_FOLDER_PATH);
            this.hasFloorArrangement = extras.getBoolean(EXTRA_PARAM_KEY_FLOOR_ARRANGEMENT, false);

            mCurrentModelData = extras.getParcelable(EXTRA_PARAM_KEY_CURRENT_TARGET_MODEL);

            // Hands the data folder to the native library first; the chosen model is then given to
            // the view class.
            ColladaViewerNaitiveLibrary.nativeInitCOLLADA(this.dataFolderPath);
            ColladaViewerView.setCurrentModel(mCurrentModelData);

            // May set hasFloorArrangement to false when the data folder holds no floor images, so
            // the checks below see the corrected value.
            if(this.hasFloorArrangement) {
                loadFloorArrangementImages();
            }

            loadBackgroundImageForModelView();

            // Tablets show the model and floor plan side by side; phones start with the model
            // alone and toggle between the two views.
            if(this.hasFloorArrangement) {
                if (isTablet()) {
                    currentModelViewType = MODEL_VIEW_TYPE_DUAL;
                } else {
                    currentModelViewType = MODEL_VIEW_TYPE_MODEL;
                }
            } else {
                currentModelViewType = MODEL_VIEW_TYPE_MODEL;
            }

            onSetupContentView();
        } else {
            // Without extras there is no model to show, so only MainActivity is started.
            launchMainView();
        }

        // Clears keep-screen-on whether or not it was set above; later, only the handler's
        // KEEP_LOAD_STATE message sets it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     *  タブレット判定
     *  @result true(タブレット端末):false(スマートフォン端末)
     */
    private boolean isTablet() {
        // Large and extra-large screen layouts count as tablets. Each call also tells the native
        // library the result, so any caller updates the native tablet flag as a side effect.
        boolean result = false;
        Configuration conf = getResources().getConfiguration();
        int size = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (size == Configuration.SCREENLAYOUT_SIZE_LARGE
                || size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            ColladaViewerNaitiveLibrary.nativeSetTabletFlag(true);
            result = true;
        } else {
            ColladaViewerNaitiveLibrary.nativeSetTabletFlag(false);
        }

        return result;
    }

    private void loadBackgroundImageForModelView() {
        // Looks in <dataFolderPath>/data for a file whose name contains "property.txt". When there
        // is no such directory, backgroundDrawable stays null and setupContentView applies a null
        // background.
        String modelDataRootDirectoryPath = this.dataFolderPath + "/data";

        File modelDataRootDirectory = new File(modelDataRootDirectoryPath);

        if (modelDataRootDirectory.isDirectory()) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return filename.contains("property.txt");
                    }
                };
                File[] files = modelDataRootDirectory.listFiles(filter);
                int typeBackgroundImage = 0;
                String backgroundFileName;

                // The number is read only when exactly one file matches; no match or several
                // matches leave the type at 0, which is the default image.
                if (files.length == 1) {
                    FileReader in;
                    try {
                        in = new FileReader(files[0]);
                        typeBackgroundImage = readProperties(in);
                        in.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }  catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Example: a property file whose last numeric line is "2" selects evening.bmp, and
                // a value of 7 falls to the default branch and selects default.png.
                switch(typeBackgroundImage) {
                    case 0:
                        backgroundFileName = MODEL_BACKGROUND_IMAGE_0;
                        break;
                    case 1:
                        backgroundFileName = MODEL_BACKGROUND_IMAGE_1;
                        break;
                    case 2:
                        backgroundFileName = MODEL_BACKGROUND_IMAGE_2;
                        break;
                    case 3:
                        backgroundFileName = MODEL_BACKGROUND_IMAGE_3;
                        break;
                    default:
                        backgroundFileName = MODEL_BACKGROUND_IMAGE_DEFALUT;
                        break;
                }

                InputStream inputStream;
                try {
                    // When the asset cannot be opened, the exception is printed and
                    // backgroundDrawable keeps its earlier value.
                    inputStream = getResources().getAssets().open("resource/" + backgroundFileName);
                    backgroundDrawable = new BitmapDrawable(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Every line is parsed in turn, and the last number wins. For example, lines "2" then "3" give
     * 3. A line that is not a number, such as a blank last line, is skipped. A file with no
     * number gives 0.
     */
    private int readProperties(FileReader in){
        int typeBackgroundImage = 0;
        String backgroundStr = "0";
        BufferedReader reader = new BufferedReader(in);
        try {
            // ready() turns false when the file has no more characters to read, which ends the
            // loop after the last line.
            while(reader.ready()){
                backgroundStr = reader.readLine();
                try {
                    typeBackgroundImage = Integer.parseInt(backgroundStr);
                } catch (NumberFormatException ex) {
                    // 数値でない行は読み飛ばす
                }
            }
            // Closing the BufferedReader also closes the FileReader it wraps.
            reader.close();
            return typeBackgroundImage;
        } catch (IOException ex) {
            // On a read error, the value parsed up to that point is returned.
            ex.printStackTrace();
        }
        return typeBackgroundImage;
    }

    private void loadFloorArrangementImages() {
        // Collects floor plan images named Madori_<n>.png from <dataFolderPath>/data and chooses
        // the floor shown first.
        String floorArrangementRootDirectoryPath = this.dataFolderPath + "/data";

        File floorArrangementRootDirectory = new File(floorArrangementRootDirectoryPath);
        if (floorArrangementRootDirectory.isDirectory()) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return filename.contains("Madori_");
                }
            };
            File[] files = floorArrangementRootDirectory.listFiles(filter);
            if (files.length > 0) {
                boolean hasGroundFloor = false;
                int minFloorNo = FLOOR_MAX_COUNT;
                // The floor number lies between the prefix and the four-character extension.
                // Example: "Madori_3.png" gives substring(7, 8) = "3", and "Madori_-1.png" gives
                // -1 for the basement.
                int floorNoStart = "Madori_".length();
                int floorNoEnd = ".png".length();
                for (File file : files) {
                    String fileName = file.getName();
                    String floorNoStr = fileName.substring(floorNoStart, fileName.length() - floorNoEnd);
                    int floorNo = Integer.parseInt(floorNoStr);
                    // hasGroundFloor is set before the readability check, so an unreadable floor 1
                    // still makes floor 1 the start floor.
                    if (floorNo == 1) {
                        hasGroundFloor = true;
                    }
                    // Only readable images are stored, and only those count toward the lowest
                    // floor number.
                    if (file.canRead()) {
                        floorImageList.put(floorNo, file.getAbsolutePath());
                        minFloorNo = Math.min(minFloorNo, floorNo);
                    }
                }
                // Floor 1 wins even over a basement. Example: floors -1, 1 and 2 start on 1, while
                // floors -1 and 2 start on -1. If no image is readable, minFloorNo keeps its start
                // value of FLOOR_MAX_COUNT.
                if(hasGroundFloor) {
                    minFloorNo = 1;
                }
                this.currentFloorNo = minFloorNo;
            } else {
                this.hasFloorArrangement = false;
            }
        }
    }

    private void setupControllerPad() {
        // The stored control pad setting is passed to the view as it is; the empty string is used
        // when nothing has been saved.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String list_preference = sharedPreferences.getString(SHARED_PREFERENCE_CONTROL_PAD, "");
        ColladaViewerView.setJoyPadPosition(list_preference);
    }

    private void onSetupContentView() {
        View currentView;
        RelativeLayout.LayoutParams layoutParams;

        // Inflates the whole screen again. onConfigurationChanged and onClickDualViewer also call
        // this method, so every view field is looked up again afterwards.
        setContentView(R.layout.view_3d_model);
        this.titleNameView = (TextView) findViewById(R.id.modelNameView);
        titleNameView.setText(modelNameText);

        // Without floor plans, the three view switch buttons are hidden and the title drops its
        // left and right anchors (an anchor of 0 removes the rule) so it can be centred.
        if(!this.hasFloorArrangement) {
            int ids[] = { R.id.modelViewer, R.id.floorArrangement, R.id.dualViewer };
            for(int id : ids) {
                currentView = findViewById(id);
                if(currentView != null) {
                    currentView.setVisibility(View.GONE);
                }
            }
            currentView = findViewById(R.id.modelNameView);
            layoutParams = (RelativeLayout.LayoutParams)currentView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }

        // Without detail info, the detail button is hidden and the model viewer button loses its
        // LEFT_OF anchor, taking the parent's right edge instead.
        if(!this.hasDetailInfo) {
            Button detailButton = (Button) findViewById(R.id.detailButton);
            detailButton.setVisibility(View.GONE);
            currentView = findViewById(R.id.modelViewer);
            layoutParams = (RelativeLayout.LayoutParams)currentView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            Button detailButton = (Button) findViewById(R.id.detailButton);
            detailButton.setVisibility(View.VISIBLE);
        }

        // These three containers must be set before setupContentView and setModelViewType run,
        // because those methods and the floor button layouts read them.
        this.mModelViewFlipper = (ViewGroup) findViewById(R.id.glLayout_ref);
        this.m_headerBar = (ViewGroup) findViewById(R.id.glHeaderLayout_ref);
        this.m_footerBar = (ViewGroup) findViewById(R.id.glFooterLayout_ref);

        setupContentView();
        setModelViewType(this.currentModelViewType);
        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setupContentView() {
        // Every view is looked up inside mModelViewFlipper. The GL view is told to resize and
        // whether floor plans share the screen.
        View currentRootLayout = this.mModelViewFlipper;
        this.mGLView = (ColladaViewerView)currentRootLayout.findViewById(R.id.ieViewerView);
        if(mGLView != null) {
            Log.d("setUpContentViewForTablet", "Call SetWindowSize");
            mGLView.requestChangeWindowSize();

            mGLView.setLayoutMode(hasFloorArrangement);
        }

        // The background picture goes on the GL view's parent container. mGLView is used here
        // without a null check.
        View parentView = (View)mGLView.getParent();
        if (parentView != null) {
            parentView.setBackgroundDrawable(backgroundDrawable);
        }

        // Drops the bitmap of the image view from the previous inflation before the field is
        // replaced, and asks the runtime to collect garbage.
        if(this.m_layoutView != null) {
            this.m_layoutView.setImageBitmap(null);
            System.gc();
        }

        this.m_layoutView = (ScalableImageView) currentRootLayout.findViewById(R.id.imageView);
        this.m_radioGroup = (RadioGroup) currentRootLayout.findViewById(R.id.floorArrangementRadioGroup);
        if (this.m_radioGroup != null) {
            // Selecting a floor button loads that floor's image. currentFloorNo changes only when
            // the floor has an image and the image view exists.
            this.m_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    // Check changes fired while the floor buttons are being rearranged are
                    // ignored. A floor with no image or no button (an id of 0, as for floor 5) is
                    // also ignored, which leaves currentFloorNo unchanged.
                    if (radioButton != null && radioButton.isChecked() && !layoutChangeFlag) {
                        int selectedId = radioButton.getId();
                        int floorNo = convertRadioButtonIdToFloorNo(selectedId);
                        if (floorImageList.get(floorNo) != null && m_layoutView != null) {
                            currentFloorNo = floorNo;
                            m_layoutView.setLayoutImage(floorImageList.get(currentFloorNo), currentFloorNo);
                        }
                    }
                }
            });

            // Floors without an image keep their button in the layout but make it INVISIBLE.
            // INVISIBLE still takes up space, so the other buttons stay in place.
            int[] buttonIds = { R.id.button_1f, R.id.button_2f, R.id.button_3f, R.id.button_4f, R.id.button_b1 };
            int visibility;
            for(int id : buttonIds) {
                visibility = View.INVISIBLE;
                if(floorImageList.get(convertRadioButtonIdToFloorNo(id)) != null) {
                    visibility = View.VISIBLE;
                }
                View view = this.m_radioGroup.findViewById(id);
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }

            // Checks the button of the start floor. When this changes the selection, the listener
            // above loads that floor's image.
            this.m_radioGroup.check(convertFloorNoToRadioButtonId(currentFloorNo));
        }
    }

    /**
     * Reloads the current floor's image into m_layoutView, which setupContentView must already
     * have set. This is the overload without arguments; the one taking an int moves the camera.
     */
    public void setCameraPosition() {
        if(this.hasFloorArrangement) {
            this.m_layoutView.setLayoutImage(this.floorImageList.get(currentFloorNo), currentFloorNo);
        }
    }

    /**
     * Maps a radio button id to its floor: 1F to 4F give 1 to 4 and B1 gives -1. Any other id
     * gives 0, and floorImageList never holds floor 0.
     */
    private static int convertRadioButtonIdToFloorNo(int id) {
        int floorNo = 0;
        if (id == R.id.button_1f) {
            floorNo = 1;
        } else if (id == R.id.button_2f) {
            floorNo = 2;
        } else if (id == R.id.button_3f) {
            floorNo = 3;
        } else if (id == R.id.button_4f) {
            floorNo = 4;
        } else if (id == R.id.button_b1) {
            floorNo = -1;
        }
        return floorNo;
    }
    /**
     * Inverse of convertRadioButtonIdToFloorNo. Floors without a button, such as 0 or 5, give id
     * 0.
     */
    private static int convertFloorNoToRadioButtonId(int floorNo) {
        int id = 0;
        if (floorNo == 1) {
            id = R.id.button_1f;
        } else if (floorNo == 2) {
            id = R.id.button_2f;
        } else if (floorNo == 3) {
            id = R.id.button_3f;
        } else if (floorNo == 4) {
            id = R.id.button_4f;
        } else if (floorNo == -1) {
            id = R.id.button_b1;
        }
        return id;
    }

    @Override
    protected void onDestroy() {
        // Releases the floor plan bitmap before the activity goes away.
        if(this.m_layoutView != null) {
            this.m_layoutView.setImageBitmap(null);
        }
        System.gc();
        super.onDestroy();
    }

    private void selectCameraList() {

        // Camera 0 is left out of the list. Example: when the native list holds 4 cameras, the
        // dialog shows cameras 1 to 3, and picking item 0 selects camera 1.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        int listNum = ColladaViewerNaitiveLibrary.nativeGetCameraListNum();
        CharSequence[] title = new CharSequence[listNum - 1];

        for(int i = 1;i<listNum;i++){
            title[i-1] = getCameraName(i);
        }

        alertDialogBuilder.setTitle("視点を選択してください");
        alertDialogBuilder.setItems(title,
            new AlertDialog.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     // After a camera is chosen from the floor plan view, the view switches back
                     // to the 3D model so the new viewpoint can be seen.
                     setCameraPosition(which+1);
                     if(currentModelViewType == MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT) {
                         onClick3DModelViewer(null);
                     }
                 }
             });

        // The dialog can be closed only by picking a camera or pressing the close button.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("閉じる", null);
        alertDialogBuilder.create().show();
    }

    private String getCameraName(int id) {
        String name ;
        // For models in 3dp format, the native library returns raw bytes that are decoded as
        // MS932; for other formats, it returns a Java string directly.
        if(mCurrentModelData.is3dpFileFormat()) {
            byte[] name_sjis = ColladaViewerNaitiveLibrary.nativeGetCameraNameByteArray(id);
            try {
                name = new String(name_sjis, "MS932");
            } catch (UnsupportedEncodingException e) {
                name = "Encode-Error";
                e.printStackTrace();
            }
        } else {
            name = ColladaViewerNaitiveLibrary.nativeGetCameraName(id);
        }
        return name;
    }

    public boolean saveLocal() {
        // Saves the model's .inf entry and copies its .png thumbnail and .zip data into the
        // download folder, all named after the file ID. It returns true only when writing and both
        // copies finish without throwing.
        String downloadFileFolder = MainActivity.DOWNLOAD_FOLDER_PATH;
        DaeEntry modelData = mCurrentModelData;
        boolean requiredSaveLocal = false;
        File folder = new File(downloadFileFolder+File.separator);

        if(!folder.exists()){
            folder.mkdirs();
        }

        String fileStr = downloadFileFolder+File.separator+modelData.getFileID()+".inf";
        File saveFile = new File(fileStr);
        // An earlier save is found through its .inf file. The old .inf, .png and .zip with that ID
        // are then deleted before they are written again; saveFile still points to the .inf path.
        if(saveFile.exists()){
            fileStr = downloadFileFolder+File.separator+modelData.getFileID();
            File delFile = new File(fileStr+".inf");
            if(delFile.exists()){
                delFile.delete();
            }

            File delPngFile = new File(fileStr+".png");
            if(delPngFile.exists()){
                delPngFile.delete();
            }

            File delZipFile = new File(fileStr+".zip");
            if(delZipFile.exists()){
                delZipFile.delete();
            }
        }

        // The copies read from the thumbnail and temporary zip folders, so those files must
        // already exist for the save to succeed.
        try {
            ModelEntryFileWriter writer = new ModelEntryFileWriter(saveFile);
            writer.write(modelData);
            writer.close();

            String pngFileName = modelData.getFileID() + ".png";
            String processFileFolder = MainActivity.THUMB_FOLDER_PATH;
            String source = processFileFolder + File.separator + pngFileName;
            String destination = downloadFileFolder + File.separator + pngFileName;
            FileOperationUtil.copyFile(source, destination);

            String zipFileName = modelData.getFileID() + ".zip";
            String processFileFolderName = MainActivity.TEMP_ZIP_FOLDER_PATH;
            source = processFileFolderName + File.separator + zipFileName;
            destination = downloadFileFolder + File.separator + zipFileName;
            FileOperationUtil.copyFile(source, destination);

            requiredSaveLocal = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return requiredSaveLocal;
    }

    public void changeViewPoint(View v) {
        selectCameraList();
    }

    public void storeData(View v) {
        // Shows the success dialog when saveLocal returns true, and the PROGRESS_STORE_LOCAL_FALSE
        // dialog otherwise.
        if(saveLocal()) {
            showDialog(PROGRESS_STORE_LOCAL_TRUE);
        } else {
            showDialog(PROGRESS_STORE_LOCAL_FALSE);
        }
    }

    public void runConfigActivity(View v) {
        // The result comes back in onActivityResult under CONFIGURATION_MODEL_DISPLAY.
        Intent intent = new Intent(this, ConfigActivity.class);
        intent.putExtra(EXTRA_PARAM_KEY_CURRENT_TARGET_MODEL, this.mCurrentModelData);
        startActivityForResult(intent, CONFIGURATION_MODEL_DISPLAY);
    }

    public void runDetailActivity(View v) {
        Intent intent = new Intent(this, DetailActivity.class);
        // Uses the bare key "CurrentTargetModel" rather than EXTRA_PARAM_KEY_CURRENT_TARGET_MODEL,
        // which runConfigActivity uses.
        intent.putExtra("CurrentTargetModel", mCurrentModelData);
        startActivityForResult(intent, SHOW_DETAIL_INFORMATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In both cases, returning to the floor plan view sets detailMode on the GL view, just as
        // onResume does.
        switch(requestCode) {
            case SHOW_DETAIL_INFORMATION:
                if(this.currentModelViewType == MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT) {
                    mGLView.detailMode = true;
                }
                break;
            case CONFIGURATION_MODEL_DISPLAY:
                if(this.currentModelViewType == MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT) {
                    mGLView.detailMode = true;
                }
                if(resultCode == RESULT_OK) {
                    // With RESULT_OK, data and its action are read without null checks. The
                    // control pad action changes nothing here.
                    String actionName = data.getAction();

                    if(actionName.equals("Select.Configuration.ControlPad")){
                        break;
                    } else if(actionName.equals("Select.Configuration.DisplayWall")) {
                        String displayWallStr = data.getStringExtra("jp.co.brivavia.collada.viewer.DisplayWall");

                        // 保存された値は Android Strings から取り出す
                        int checkID = 0;
                        // The returned string is matched against the settings array. Its position
                        // is mapped to a mode: position 0 gives ALL_WALL, 1 gives
                        // REMOVE_FRONT_WALL (constant 2) and 2 gives REMOVE_ALL_WALL (constant 1).
                        String[] valueString = getResources().getStringArray(R.array.displayWallEntryValues);
                        for(checkID = 0; checkID < valueString.length; checkID++) {
                            if(displayWallStr.equals(valueString[checkID]) == true)
                                break;
                        }

                        // A value not in the array falls back to position 0, which shows all
                        // walls. Positions 3 and above leave the wall mode unchanged.
                        if (checkID == valueString.length)
                            checkID = 0;

                        if (checkID == 0) {
                            this.setWallMode(WALL_MODE_ALL_WALL);
                        } else if (checkID == 1) {
                            this.setWallMode(WALL_MODE_REMOVE_FRONT_WALL);
                        } else if (checkID == 2) {
                            this.setWallMode(WALL_MODE_REMOVE_ALL_WALL);
                        }
                    }
                }
                break;
        }
    }

    /* （非 Javadoc）
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click ends the activity.
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real orientation change does anything. prevOrientation is updated first because
        // both floor button layout methods read it.
        if(newConfig.orientation != this.prevOrientation){
            this.prevOrientation = newConfig.orientation;

            // コンテンツ再構築
            if(this.currentModelViewType == MODEL_VIEW_TYPE_DUAL) {
                // The dual view is inflated again and its buttons are laid out for the new
                // orientation. The floor plan view only relays its buttons, and the model view
                // needs nothing.
                onSetupContentView();
                this.floorButtonLayoutForDualView();
            } else if (this.currentModelViewType == MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT) {
                this.floorButtonLayoutForSingleView();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // With showDialog, the framework calls this only the first time an id is used and reuses
        // that dialog afterwards.
        return createDialog(id);
    }

    protected Dialog createDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder dialogBuilder;
        StringBuilder sb;

        // Unknown ids return null.
        switch(id){
        case PROGRESS_READING:
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("3Dデータの準備中");
            sb = new StringBuilder();
            sb.append("3Dデータを読み込んでいます。\n");
            sb.append("しばらくお待ちください。\n");
            progressDialog.setMessage(sb.toString());
            progressDialog.setCancelable(false);
            dialog  = progressDialog;
            break;
        case PROGRESS_STORE_LOCAL_TRUE:
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("機器内へ保存");
            dialogBuilder.setMessage("データを保存しました。\n「データBOX」から表示できます。");
            dialogBuilder.setPositiveButton("OK",null);
            this.dialog = dialogBuilder.create();
            dialog  = this.dialog;
            break;
        case PROGRESS_STORE_LOCAL_FALSE:
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("機器内へ保存");
            dialogBuilder.setMessage("データはすでに保存されています。\n「データBOX」から表示できます。");
            dialogBuilder.setPositiveButton("OK",null);
            this.dialog = dialogBuilder.create();
            dialog  = this.dialog;
            break;
        }

        return dialog;
    }

    private void setNoTitleBar() {
        // Full screen without a title. The title text is also emptied.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle("");
    }

    protected void launchMainView() {
        // This activity is not finished here and stays below MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void setModelViewType(int modelViewType) {
        // Stores the type and shows one frame or both. The floor plan and dual types also lay out
        // the floor buttons; every other value, NONE included, shows only the model frame.
        this.currentModelViewType = modelViewType;
        switch(this.currentModelViewType) {
            case MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT:
                mModelViewFlipper.findViewById(R.id.modelViewFrame).setVisibility(View.GONE);
                mModelViewFlipper.findViewById(R.id.floorArrangementFrame).setVisibility(View.VISIBLE);
                floorButtonLayoutForSingleView();
                break;
            case  MODEL_VIEW_TYPE_DUAL:
                mModelViewFlipper.findViewById(R.id.modelViewFrame).setVisibility(View.VISIBLE);
                mModelViewFlipper.findViewById(R.id.floorArrangementFrame).setVisibility(View.VISIBLE);
                floorButtonLayoutForDualView();
                break;
            default:
                mModelViewFlipper.findViewById(R.id.modelViewFrame).setVisibility(View.VISIBLE);
                mModelViewFlipper.findViewById(R.id.floorArrangementFrame).setVisibility(View.GONE);
                break;
        }
        mModelViewFlipper.requestLayout();
        mModelViewFlipper.invalidate();
    }

    public void onClick3DModelViewer(View v) {
        // Tablets only switch to the model view and record the orientation when leaving the dual
        // view. Phones toggle between the model view and the floor plan view.
        if (isTablet()) {
            if(this.currentModelViewType != MODEL_VIEW_TYPE_MODEL) {
                if(orientationCheckFlag == true) {
                    lastOrientation = getResources().getConfiguration().orientation;
                    orientationCheckFlag = false;
                }
                setModelViewType(MODEL_VIEW_TYPE_MODEL);
            }
        } else {
            // On phones, the header button shows the icon of the view the next click will switch
            // to.
            ImageView imageView = (ImageView)findViewById(R.id.modelViewer);

            if(this.currentModelViewType != MODEL_VIEW_TYPE_MODEL) {
                imageView.setImageResource(R.drawable.floor_arrangement);
                setModelViewType(MODEL_VIEW_TYPE_MODEL);
            } else {
                imageView.setImageResource(R.drawable.model_viewer);
                setModelViewType(MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT);
                floorButtonLayoutForSingleView();
            }
        }
    }

    public void onClickFloorArrangement(View v) {
        // Records the orientation when leaving the dual view, then shows the floor plan alone.
        if(this.currentModelViewType != MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT) {
            if(orientationCheckFlag == true) {
                lastOrientation = getResources().getConfiguration().orientation;
                orientationCheckFlag = false;
            }
            setModelViewType(MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT);
            floorButtonLayoutForSingleView();
        }
    }

    public void onClickDualViewer(View v) {
        if(this.currentModelViewType != MODEL_VIEW_TYPE_DUAL) {
            setModelViewType(MODEL_VIEW_TYPE_DUAL);
            // lastOrientation starts at 0 (ORIENTATION_UNDEFINED), so the first switch to the dual
            // view always rebuilds. The type is set first so that the rebuild restores the dual
            // view.
            if (lastOrientation != getResources().getConfiguration().orientation) {
                onSetupContentView();
            }
            floorButtonLayoutForDualView();
            // Lets the next switch away from the dual view record the orientation.
            orientationCheckFlag = true;
        }
    }

    private void floorButtonLayoutForSingleView() {
        // Places the five floor buttons as a row at the top in portrait or a column at the left in
        // landscape, scaling them to fit a screen that shows only the floor plan.
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.floorArrangementRadioGroup);
        View currentView = findViewById(R.id.floorArrangementRadioGroup);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)currentView.getLayoutParams();

        int[] viewId = {R.id.button_b1, R.id.button_1f, R.id.button_2f, R.id.button_3f, R.id.button_4f };
        // Width and height of the button images for each density type, in the order MDPI, HDPI,
        // XHDPI, XXHDPI.
        int[][] iconSizes = {
                {71, 36},
                {94, 48},
                {142, 72},
                {189, 96}
            };
        int DPI_TYPE_MDPI = 0;
        int DPI_TYPE_HDPI = 1;
        int DPI_TYPE_XHDPI = 2;
        int DPI_TYPE_XXHDPI = 3;

        View[] radioButtons = new View[5];
        int checkID;
        int margine = 5;
        int minimumIconSpace = 20;
        int floorListWidthRate = 80;
        int scaledHeight,scaledWidth;
        int displayWidth,displayHeight;
        int headerSize,footerSize;
        int modelViewerSize;
        int iconSizeType = DPI_TYPE_MDPI;

        for(int buttonCnt = 0;buttonCnt < radioButtons.length;buttonCnt++) {
            radioButtons[buttonCnt] = findViewById(viewId[buttonCnt]);
        }
        //Button Layout Changed,It needs not execute ChangeListener of RadioButton.
        this.layoutChangeFlag = true;

        // Remembers the checked floor, then checks 2F, the only button never removed. No removed
        // button is then the checked one, and checkID restores the choice after the others are
        // added back.
        checkID = radioGroup.getCheckedRadioButtonId();
        radioGroup.check(viewId[2]);

        // Sizes are in pixels. Before the first layout pass these heights are 0.
        headerSize = this.m_headerBar.getHeight();
        footerSize = this.m_footerBar.getHeight();

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        View modelViewerView = m_headerBar.findViewById(R.id.modelViewer);

        // ヘッダーのボタンの高さから画面密度の種類を決める
        modelViewerSize = modelViewerView.getHeight();

        // The header button's pixel height tells the density type. Any other height, 0 included,
        // keeps MDPI.
        switch(modelViewerSize) {
            case 36:
                iconSizeType = DPI_TYPE_MDPI;
                break;
            case 48:
                iconSizeType = DPI_TYPE_HDPI;
                break;
            case 72:
                iconSizeType = DPI_TYPE_XHDPI;
                break;
            case 96:
                iconSizeType = DPI_TYPE_XXHDPI;
                break;
        }

        // Portrait: buttons run left to right as B1, 1F, 2F, 3F, 4F, with 2F staying at index 2.
        if(this.prevOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.setMargins(0,margine,0,0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);

            // Example: display width 720 at XHDPI gives (720 - 20 - 80) / 5 = 124; 124 / 142 is
            // below 1, so the height is (int)(72 * 124 / 142) = 62. A ratio of 1 or more keeps
            // WRAP_CONTENT.
            scaledWidth = (displayWidth - minimumIconSpace - floorListWidthRate) / 5;

            if((double)scaledWidth / (double)iconSizes[iconSizeType][0] >= 1) {
                scaledHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                scaledHeight = (int)((double)iconSizes[iconSizeType][1] * ((double)scaledWidth / (double)iconSizes[iconSizeType][0]));
            }

            for(int buttonCnt = 0;buttonCnt < radioButtons.length;buttonCnt++) {
                ViewGroup.LayoutParams buttonLayout = radioButtons[buttonCnt].getLayoutParams();
                buttonLayout.height = scaledHeight;
                buttonLayout.width = 0;

                if(buttonCnt != 2) {
                    radioGroup.removeView(radioButtons[buttonCnt]);
                }
            }
            // The removed buttons are added back around 2F at fixed indexes, which restores the
            // left-to-right order.
            radioGroup.addView(radioButtons[0],0);
            radioGroup.addView(radioButtons[1],1);
            radioGroup.addView(radioButtons[3],3);
            radioGroup.addView(radioButtons[4],4);
            radioGroup.check(checkID);

            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);

            radioGroup.setLayoutParams(layoutParams);

        } else {
            // Landscape: buttons run top to bottom as 4F, 3F, 2F, 1F, B1, so higher floors appear
            // higher up.
            layoutParams.setMargins(margine,0,0,0);
            radioGroup.setOrientation(RadioGroup.VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            // Example: display height 720 with a header and footer of 72 each gives (720 - 100 -
            // 144) / 5 = 95; 95 / 72 is at least 1, so the width stays WRAP_CONTENT.
            scaledHeight = (displayHeight - minimumIconSpace - floorListWidthRate - headerSize - footerSize) / 5;

            if((double)scaledHeight / (double)iconSizes[iconSizeType][1] >= 1) {
                scaledWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                scaledWidth = (int)((double)iconSizes[iconSizeType][0] * ((double)scaledHeight / (double)iconSizes[iconSizeType][1]));
            }
            for(int buttonCnt = radioButtons.length - 1;buttonCnt >= 0 ;buttonCnt--) {
                ViewGroup.LayoutParams buttonLayout = radioButtons[buttonCnt].getLayoutParams();
                buttonLayout.width = scaledWidth;
                buttonLayout.height = 0;

                if(buttonCnt != 2) {
                    radioGroup.removeView(radioButtons[buttonCnt]);
                }
            }
            radioGroup.addView(radioButtons[4],0);
            radioGroup.addView(radioButtons[3],1);
            radioGroup.addView(radioButtons[1],3);
            radioGroup.addView(radioButtons[0],4);
            radioGroup.check(checkID);

            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

            radioGroup.setLayoutParams(layoutParams);
        }
        // From here on, the check listener reacts to the user again.
        this.layoutChangeFlag = false;
    }

    public void floorButtonLayoutForDualView() {
        // Same method as floorButtonLayoutForSingleView, with two differences: the buttons get
        // half of the available space because the model shares the screen, and the directions are
        // swapped, with a column in portrait and a row in landscape.
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.floorArrangementRadioGroup);
        View currentView = findViewById(R.id.floorArrangementRadioGroup);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)currentView.getLayoutParams();

        int[] viewId = {R.id.button_b1, R.id.button_1f, R.id.button_2f, R.id.button_3f, R.id.button_4f };
        int[][] iconSizes = {
                {71, 36},
                {94, 48},
                {142, 72},
                {189, 96}
            };
        final int DPI_TYPE_MDPI = 0;
        final int DPI_TYPE_HDPI = 1;
        final int DPI_TYPE_XHDPI = 2;
        final int DPI_TYPE_XXHDPI = 3;

        View[] radioButtons = new View[5];
        int checkID;
        int margine = 5;
        int minimumIconSpace = 20;
        int floorListWidthRate = 80;
        int scaledHeight,scaledWidth;
        int displayWidth,displayHeight;
        int headerSize,footerSize;
        int modelViewerSize;
        int iconSizeType = DPI_TYPE_MDPI;

        for(int buttonCnt = 0;buttonCnt < radioButtons.length;buttonCnt++) {
            radioButtons[buttonCnt] = findViewById(viewId[buttonCnt]);
        }
        //Button Layout Changed,It needs not execute ChangeListener of RadioButton.
        this.layoutChangeFlag = true;

        checkID = radioGroup.getCheckedRadioButtonId();
        radioGroup.check(viewId[2]);

        headerSize = this.m_headerBar.getHeight();
        footerSize = this.m_footerBar.getHeight();

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();


        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        View modelViewerView = m_headerBar.findViewById(R.id.modelViewer);

        // ヘッダーのボタンの高さから画面密度の種類を決める（未計測なら72）
        modelViewerSize = modelViewerView.getHeight();
        if(modelViewerSize == 0) {
            modelViewerSize = 72;
        }

        switch(modelViewerSize) {
            case 36:
                iconSizeType = DPI_TYPE_MDPI;
                break;
            case 48:
                iconSizeType = DPI_TYPE_HDPI;
                break;
            case 72:
                iconSizeType = DPI_TYPE_XHDPI;
                break;
            case 96:
                iconSizeType = DPI_TYPE_XXHDPI;
                break;
        }

        // Portrait: a left-hand column ordered 4F to B1 from top to bottom, each button getting a
        // fifth of half the free height.
        if(prevOrientation == Configuration.ORIENTATION_PORTRAIT
                ) {
            layoutParams.setMargins(margine,0,0,0);
            radioGroup.setOrientation(RadioGroup.VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            scaledHeight = ((displayHeight - minimumIconSpace - floorListWidthRate - headerSize - footerSize) / 2) / 5;
            if((double)scaledHeight / (double)iconSizes[iconSizeType][1] >= 1) {
                scaledWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                scaledWidth = (int)((double)iconSizes[iconSizeType][0] * ((double)scaledHeight / (double)iconSizes[iconSizeType][1]));
            }
            for(int buttonCnt = radioButtons.length - 1;buttonCnt >= 0 ;buttonCnt--) {
                ViewGroup.LayoutParams buttonLayout = radioButtons[buttonCnt].getLayoutParams();
                buttonLayout.width = scaledWidth;
                buttonLayout.height = 0;
                if(buttonCnt != 2) {
                    radioGroup.removeView(radioButtons[buttonCnt]);
                }
            }
            radioGroup.addView(radioButtons[4],0);
            radioGroup.addView(radioButtons[3],1);
            radioGroup.addView(radioButtons[1],3);
            radioGroup.addView(radioButtons[0],4);
            radioGroup.check(checkID);

            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

            radioGroup.setLayoutParams(layoutParams);
        } else {
            layoutParams.setMargins(0,margine,0,0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);

            // Example: landscape width 1280 at XHDPI gives ((1280 - 100) / 2) / 5 = 118; 118 / 142
            // is below 1, so the height is (int)(72 * 118 / 142) = 59.
            scaledWidth = ((displayWidth - minimumIconSpace - floorListWidthRate) / 2) / 5;
            if((double)scaledWidth / (double)iconSizes[iconSizeType][0] >= 1) {
                scaledHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                scaledHeight = (int)((double)iconSizes[iconSizeType][1] * ((double)scaledWidth / (double)iconSizes[iconSizeType][0]));
            }
            for(int buttonCnt = 0;buttonCnt < radioButtons.length;buttonCnt++) {
                ViewGroup.LayoutParams buttonLayout = radioButtons[buttonCnt].getLayoutParams();
                buttonLayout.height = scaledHeight;
                buttonLayout.width = 0;

                if(buttonCnt != 2) {
                    radioGroup.removeView(radioButtons[buttonCnt]);
                }
            }
            radioGroup.addView(radioButtons[0],0);
            radioGroup.addView(radioButtons[1],1);
            radioGroup.addView(radioButtons[3],3);
            radioGroup.addView(radioButtons[4],4);
            radioGroup.check(checkID);

            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);

            radioGroup.setLayoutParams(layoutParams);
        }
        // Lets the check listener react to the user again.
        this.layoutChangeFlag = false;
    }

    private void setCameraPosition(int cameraId) {
        // A native result of 0 makes the title show the camera's name; any other result shows the
        // model name. The id is stored in either case, so applyCameraID sends it again.
        int checked = ColladaViewerNaitiveLibrary.nativeSetCamera(cameraId);
        if(0 == checked) {
            titleNameView.setText(getCameraName(cameraId));
        } else {
            titleNameView.setText(modelNameText);
        }
        this.cameraId = cameraId;
    }

    /**
     * Sends the mode to the native library and keeps it for applyWallMode.
     */
    public void setWallMode(int wallMode) {
        ColladaViewerNaitiveLibrary.nativeSetWallMode(wallMode);
        mWallMode = wallMode;
    }

    /**
     * Besides resetting the wall mode, this empties ConfigActivity.m_Model_fileID.
     */
    public void setDefaltWallMode() {
        ConfigActivity.m_Model_fileID = "";
        ColladaViewerNaitiveLibrary.nativeSetWallMode(WALL_MODE_DEFAULT);
        mWallMode = WALL_MODE_DEFAULT;
    }

    public void applyCameraID() {
        // Goes through the handler, so the stored camera is applied on the handler's thread rather
        // than the caller's.
        handler.sendMessage(Message.obtain(handler, APPLY_CAMERA_ID, this.cameraId,0));
    }

    public void applyWallMode() {
        // Sends the stored wall mode again through the handler, which calls setWallMode on the
        // handler's thread.
        handler.sendMessage(Message.obtain(handler, APPLY_WALL_MODE, this.mWallMode,0));
    }

    public void onClickCameraPositionDummy(View v) {
        // Picks a random camera other than 0. Example: 4 cameras give nextInt(3) + 1, which is 1
        // to 3, the same range selectCameraList offers.
        int cameraListNum = ColladaViewerNaitiveLibrary.nativeGetCameraListNum();
        int randCameraPos = rnd.nextInt(cameraListNum-1)+1;
        setCameraPosition(randCameraPos);
    }

    public void changeLayout() {
        // Only phones with floor plans react. onClickFloorArrangement then switches to the floor
        // plan view and lays out its buttons.
        if(!isTablet()) {
            if(hasFloorArrangement) {
                if(this.currentModelViewType != MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT) {
                    onClickFloorArrangement(null);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the floor plan view puts the GL view into detail mode, as
        // onActivityResult also does.
        if(this.currentModelViewType == MODEL_VIEW_TYPE_FLOOR_ARRANGEMENT) {
            mGLView.detailMode = true;
        }
    }
}
