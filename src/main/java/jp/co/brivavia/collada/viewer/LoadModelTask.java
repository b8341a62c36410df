/*
 * Downloads a compressed model on a background thread and unpacks it into fixed temp folders. It
 * then picks the model subfolder and checks that it holds exactly one house.3dp or house.dae file.
 * After setting the floor-arrangement flag, it moves that folder to the temp model path. Each
 * failing step returns false, and a missing model subfolder also sets isDelete. On the UI thread,
 * onPostExecute reads isDelete and VersionCheckFolder, both set in the background, to choose
 * between the delete-error dialog, the viewer and the not-latest notice.
 */
package jp.co.brivavia.collada.viewer;

import android.os.AsyncTask;
import android.view.WindowManager;

import java.io.File;
import java.io.FilenameFilter;

public class LoadModelTask extends AsyncTask<DaeEntry, Void, Boolean> {

    private MainActivity activity;
    /**
     * 進捗ダイアログのID
     */
    private int progressID;
    /**
     * バージョンチェック対象ファイルパス
     */
    private File VersionCheckFolder;
    /**
     * Set only when none of the expected model subfolders exists after unzipping; onPostExecute
     * resets it once its dialog is shown.
     */
    private boolean isDelete = false;

    /**
     *　コンストラクタ
     */
    public LoadModelTask(MainActivity mainActivity, int progressID) {
        this.activity = mainActivity;
        this.progressID = progressID;
    }
    /**
     * アクション実行前に表示するダイアログ表示
     */
    @Override
    protected void onPreExecute() {
        activity.showDialog(progressID);
    }

    /**
     * ダウンロードよりコンテンツ取得
     */
    @Override
    protected Boolean doInBackground(DaeEntry... modelData) {
        FileOperationUtil.delete(new File(MainActivity.TEMP_MODEL_FOLDER_PATH));
        File zipFolder = new File(MainActivity.TEMP_ZIP_FOLDER_PATH + File.separator);
        if (!zipFolder.exists()) {
            zipFolder.mkdirs();
        }
        File unMeltFolder = new File(MainActivity.TEMP_MELT_FOLDER_PATH + File.separator);
        if (!unMeltFolder.exists()) {
            unMeltFolder.mkdirs();
        }

        // Only the first entry is loaded; any further arguments are ignored.
        DaeEntry currentModelData = modelData[0];
        String fileID = currentModelData.getFileID();
        String compressedFilePath = DownloadUtility.downloadCompressedModel(currentModelData.getDataURL(),
                MainActivity.TEMP_ZIP_FOLDER_PATH, fileID);
        // A null path from the download ends the task as a load error.
        if (compressedFilePath == null) {
            return false;
        }

        ZipUtil.unzip(compressedFilePath, MainActivity.TEMP_MELT_FOLDER_PATH);
        File modeldataFolder = evaluateModelDataIncludedDirectory(fileID);
        // isDelete makes onPostExecute show DIALOG_DELETE_FILE_ERROR in place of the viewer.
        if (!modeldataFolder.exists()) {
            isDelete = true;
            return false;
        }

        // This check also records the model's extension on the entry, which the viewer later uses
        // to choose between the 3dp and DAE paths.
        boolean hasLoadableFileExtenstion = evaluateFileFormatExtention(modeldataFolder, currentModelData);
        if (!hasLoadableFileExtenstion){
           //読み込みエラー
            return false;
        }

        evaluateFloorArrangementFlag(modeldataFolder, currentModelData);
        //モデルデータのフォルダをTEMP_MODEL_FOLDER_PATHへ移動する
        try {
            // A failed move leaves no model to show, so it is a load error.
            FileOperationUtil.fileMove(modeldataFolder.getAbsolutePath(),
                    MainActivity.TEMP_MODEL_FOLDER_PATH);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Only the unpack folder is deleted here; the downloaded zip folder is left in place.
        FileOperationUtil.delete(new File(MainActivity.TEMP_MELT_FOLDER_PATH));

        // Keeps the pre-move path under the unpack folder; onPostExecute only tests how the path
        // ends.
        VersionCheckFolder = modeldataFolder;
        return true;
    }

    /**
     * 俯瞰の表示要否評価
     * @param modeldataFolder
     * @param currentModelData
     */
    private void evaluateFloorArrangementFlag(File modeldataFolder,
                                              DaeEntry currentModelData) {
        FilenameFilter boFilter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return filename.contains("Madori_");
            }
        };
        String[] houseFileList = modeldataFolder.list(boFilter);
        // Any file name containing "Madori_" sets the flag to 1; otherwise it is 0.
        if (houseFileList.length > 0) {
            currentModelData.setFloorArrangementFlag(1);
        } else {
            currentModelData.setFloorArrangementFlag(0);
        }
    }

    /**
     * @param modeldataFolder
     * @param currentModelData
     * @return 対応のファイルフォーマットがあればtrue、なければfalse
     */
    private boolean evaluateFileFormatExtention(File modeldataFolder,
            DaeEntry currentModelData) {
        FilenameFilter boFilter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                //3dpファイルとdaeファイルどちらかを対象とする
                return filename.contains("house.3dp") ||
                        filename.contains("house.dae");
            }
        };
        String[] houseFileList = modeldataFolder.list(boFilter);
        boolean isModelFileExist = false;
        // Exactly one match is accepted, so zero matches, or both a 3dp and a dae file, reject the
        // model. The last four characters of the match become the extension, e.g. "house.3dp"
        // gives ".3dp".
        if (houseFileList.length == 1) {
            //3dp、daeどちらのファイルをロードすべきかを判別するフラグセット
            String houseFileName = houseFileList[0];
            String modelExtension = houseFileName.substring(houseFileName.length() - 4);
            currentModelData.setModelDataExtension(modelExtension);
            isModelFileExist = true;
        }
        return isModelFileExist;
    }

    /**
     * モデルデータを含んでいるディレクトリ
     * @return　モデルデータを含むディレクトリのパス
     */
    private static File evaluateModelDataIncludedDirectory(String fileName) {
        File modeldataFolder;
        String folderNameOLD = MainActivity.TEMP_MELT_FOLDER_PATH
                + File.separator
                + fileName
                + File.separator
                + "iphonetemp";
        String folderNameNEW = MainActivity.TEMP_MELT_FOLDER_PATH
                + File.separator
                + fileName
                + File.separator
                + "3dpltemp";
        String folderNameVersionCheck = MainActivity.TEMP_MELT_FOLDER_PATH
                + File.separator
                + fileName
                + File.separator
                + "300_iphonetemp";

        // Folders are tried in the order 300_iphonetemp, iphonetemp, 3dpltemp. If none exists, the
        // 3dpltemp path is returned, so the caller's exists check fails.
        modeldataFolder = new File(folderNameVersionCheck);
        if (!modeldataFolder.exists()) {
            //iphonetemp
            modeldataFolder = new File(folderNameOLD);
        }
        if (!modeldataFolder.exists()) {
            //3dpltemp
            modeldataFolder = new File(folderNameNEW);
        }
        return modeldataFolder;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    /**
     * iphonetempの解凍先は以下のような命名規則のついたフォルダです。
     * 300_iphonetemp　-> 最新版
     *
     * @param folderPath
     * @return true -> 最新版ファイル仕様
     */
    private static final boolean isLatestFileFormat(String folderPath) {
        String latestVersionDirectoryName = "300_iphonetemp";
        return folderPath.endsWith(latestVersionDirectoryName);
    }

    @Override
    protected void onPostExecute(Boolean isloadModelDone) {
        // Any false result sets the activity's error flag, including the isDelete case.
        if (isloadModelDone == true) {
            System.out.println("Native:true");
            System.out.println("Native通った");
        } else {
            activity.setError(true); /* エラーありフラグON */
        }
        activity.removeDialog(progressID);
        if(isDelete){
        	activity.showDialog(MainActivity.DIALOG_DELETE_FILE_ERROR);
        	isDelete=false;
        } else if (isloadModelDone && VersionCheckFolder != null) {
            // Only the 300_iphonetemp layout opens the viewer; older layouts show
            // NOTICE_FILE_FORMAT_IS_NOT_LATEST.
            if (LoadModelTask.isLatestFileFormat(VersionCheckFolder.getAbsolutePath()) == true) {
                activity.launch3dModelView();
            } else {
                activity.showDialog(MainActivity.NOTICE_FILE_FORMAT_IS_NOT_LATEST);
            }
        }
        // Cleared on every outcome, whether the load succeeded or failed.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

}
