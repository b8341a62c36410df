/*
 * Holds the metadata for one downloadable model entry through plain getters and setters, and is
 * Parcelable so it can travel between activities in intent extras. The Parcel constructor and
 * writeToParcel must handle the fields in the same order. Setting a thumbnail URL also derives a
 * local thumbnail path and fetches the image when no file is there yet. Identity rests only on the
 * file ID, which both equals and hashCode use. The remaining checks read the extension, the detail
 * text and the floor arrangement flag to decide how an entry is listed and shown.
 */
package jp.co.brivavia.collada.viewer;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DaeEntry implements Parcelable
{

    /* ファイルID */
    private String fileID;

    /* ファイル名 */
    private String name;

    private String nickName;

	private String dataURL;

    private String thumbnailURL;

    private String thumbnailPath;

    /* データサイズ */
    private String dataSize;

    /* 日付 */
    private String dateText;
    
    /* モデルのデータ形式*/
    private String modelDataExtension;
    
    /* フロアレアンジメント */
    private int floorArrangementFlag;

    /* 詳細数値 ここから */

    private String comment;

    private String referenceURL;

    /* 詳細数値 ここまで */

    /** フォルダ名 */
    private String folderName;

    /** 出力先アプリケーション */
    private String m_Export_application;

    /**
     * 初期化処理
     */
    public DaeEntry()
    {
        // Every reference field starts as null and the flag as 0, so isAvailable is false at
        // first, and the format checks need the extension set before they are called.
        fileID = null;
        name = null;
        nickName = null;
        dataURL = null;
        thumbnailURL = null;
        thumbnailPath = null;
        dataSize = null;
        dateText = null;
        modelDataExtension = null;
        floorArrangementFlag = 0;
        comment = null;
        referenceURL = null;
        folderName = null;
        m_Export_application = null;
    }

    /**
     * Reads twelve strings and then the flag int, in exactly the order writeToParcel writes them,
     * which differs from the field declaration order. Changing one side alone shifts every later
     * field.
     */
    private DaeEntry(Parcel in)
    {
        fileID = in.readString();
        name = in.readString();
        nickName = in.readString();
        dataURL = in.readString();
        thumbnailURL = in.readString();
        thumbnailPath = in.readString();
        dataSize = in.readString();
        dateText = in.readString();
        comment = in.readString();
        referenceURL = in.readString();
        folderName = in.readString();
        modelDataExtension = in.readString();
        floorArrangementFlag = in.readInt();
    }

    /**
     * ID 設定
     * 
     * @param id ID
     */
    public void setFileID(String id)
    {
        this.fileID = id;
    }
    
    /**
     * ID 取得
     * 
     * @return ファイルID
     */
    public String getFileID()
    {
        return this.fileID;
    }
    
    /**
     * Name 設定
     * 
     * @param name Name
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Name 取得
     * 
     * @return 名前
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * NickName 設定
     * 
     * @param nickName NickName
     */
    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }
    
    /**
     * NickName 取得
     * 
     * @return 略称
     */
    public String getNickName()
    {
        return this.nickName;
    }

    
    /**
     * dataURL 設定
     * 
     * @param dataURL dataURL
     */
    public void setDataURL(String dataURL)
    {
        this.dataURL = dataURL;
    }
    
    /**
     * dataURL 取得
     * 
     * @return データURL
     */
    public String getDataURL()
    {
        return this.dataURL;
    }
    
    /**
     * サムネイルの保存先パス設定
     * 
     * @param path サムネイルパス(ファイル名込み)
     */
    public void setThumbnailPath(String path)
    {
        this.thumbnailPath = path;
    }
    
    /**
     * サムネイルの保存先パス取得
     * 
     * @return サムネイルパス(ファイル名込み)
     */
    public String getThumbnailPath()
    {
        return this.thumbnailPath;
    }

    /**
     * サムネイルURL設定
     * 
     * @param thumbnailURL サムネイルURL
     */
    public void setThumbnailURL(String thumbnailURL)
    {
        // The path keeps the URL's part from the last separator onward, separator included,
        // appended to MainActivity.THUMB_FOLDER_PATH; for example, x/y/b.png gives
        // THUMB_FOLDER_PATH + /b.png.
        this.thumbnailURL = thumbnailURL;

        int urlIndex = thumbnailURL.lastIndexOf(File.separatorChar);
        this.thumbnailPath = MainActivity.THUMB_FOLDER_PATH + thumbnailURL.substring(urlIndex);

        // Downloader.downloadFile is called only when no file exists at the derived path, so an
        // earlier download is reused. Calling setThumbnailPath afterwards replaces the path
        // without downloading.
        File tempFile = new File(this.thumbnailPath);
        if (tempFile.exists() == false) {
            Downloader.downloadFile(thumbnailURL, this.thumbnailPath);
        }
    }
    
    /**
     * サムネイルURL取得
     * 
     * @return サムネイルURL
     */
    public String getThumbnailURL()
    {
        return this.thumbnailURL;
    }

    /**
     * データサイズ設定
     * 
     * @param dataSize データサイズ文字列
     */
    public void setDataSize(String dataSize)
    {
        this.dataSize = dataSize;
    }
    
    /**
     * データサイズ取得
     * 
     * @return データサイズ
     */
    public String getDataSize()
    {
        return this.dataSize;
    }
    
    /**
     * 日付設定
     * 
     * @param dateText 日時文字列
     */
    public void setDateText(String dateText)
    {
        this.dateText = dateText;
    }
    
    /**
     * 日付取得
     * 
     * @return 日時文字列
     */
    public String getDateText()
    {
        return this.dateText;
    }
    
    /**
     * コメント設定
     * 
     * @param comment コメント
     */
    public void setComment(String comment)
    {
        this.comment = comment;
    }
    
    /**
     * コメント取得
     * 
     * @return コメント
     */
    public String getComment()
    {
        return this.comment;
    }
    
    /**
     * 参照URL設定
     * 
     * @param referenceURL 参照URL
     */
    public void setReferenceURL(String referenceURL)
    {
        this.referenceURL = referenceURL;
    }
    
    /**
     * 参照URL取得
     * 
     * @return 参照URL
     */
    public String getReferenceURL()
    {
        return this.referenceURL;
    }
    
    /**
     * フォルダ名 設定
     * 
     * @param name フォルダ名
     */
    public void setFolderName(String name)
    {
        this.folderName = name;
    }
    
    /**
     * フォルダ名 取得
     * 
     * @return フォルダ名
     */
    public String getFolderName()
    {
        return this.folderName;
    }

    /**
     * アプリケーション名 取得
     * 
     * @return アプリケーション名
     */
    public String getApplicationName()
    {
        return this.m_Export_application;
    }

    /**
     * アプリケーション名設定
     * 
     * @param ApplicationName アプリケーション名
     */
    public void setApplicationName(String ApplicationName)
    {
        this.m_Export_application = ApplicationName;
    }

    /**
     * Modelデータの拡張子 取得
     * 
     * @return Modelデータの拡張子
     */
    public String getModelDataExtension()
    {
        return this.modelDataExtension;
    }

    /**
     * Modelデータの拡張子を設定
     * 
     * @param Extension Modelデータの拡張子
     */
    public void setModelDataExtension(String Extension)
    {
        this.modelDataExtension = Extension;
    }

    /**
     * 一覧表示で必要な情報が揃っているかの確認
     */
    public boolean isAvailable()
    {
        // Checks the four fields the list needs: ID, name, data URL and thumbnail path.
        // setThumbnailURL fills in the last of these as well.
        return ((this.fileID != null) && (this.name != null) && (this.dataURL != null))
                && (this.thumbnailPath != null);
    }

    /**
     * 詳細情報があるかないか
     * 
     * @return ある:true 無い:false
     */
    public boolean hasDetailInfo()
    {
        // Details exist when the comment still has text after newlines are removed, so a comment
        // made only of line breaks counts as empty. They also exist when the reference URL or
        // folder name is non-empty, or when the flag is exactly 1, while hasFloorArrangement
        // accepts any non-zero value. All three strings must be non-null here.
        return this.comment.replaceAll("\n", "").length() != 0 ||
                this.referenceURL.equals("") == false || floorArrangementFlag == 1 || folderName.equals("") == false;
    }
    
    /**
     * フォーマットの形式を確認
     */
    public boolean is3dpFileFormat()
    {
    	// Exact, case-sensitive match on the stored extension including its dot, so .3DP does not
    	// match; the extension must be non-null.
    	return this.modelDataExtension.equals(".3dp");
    }
    
    /**
     * フォーマットの形式を確認
     */
    public boolean isDaeFileFormat()
    {
    	return this.modelDataExtension.equals(".dae");
    }

    /**
     * フロアレアンジメントフラグ設定
     */
    public void setFloorArrangementFlag(int flag)
    {
        floorArrangementFlag = flag;
    }

    /**
     * フロアレアンジメントフラグ取得
     */
    public boolean hasFloorArrangement()
    {
        // Any non-zero flag counts, so a flag of 2 gives true.
        return floorArrangementFlag != 0;
    }

    /**
     * Needed by the Parcelable contract; getParcelable in the activities rebuilds entries through
     * createFromParcel.
     */
    public static final Parcelable.Creator<DaeEntry> CREATOR = new Parcelable.Creator<DaeEntry>() {

        @Override
        public DaeEntry[] newArray(int pSize)
        {
            return new DaeEntry[pSize];
        }

        @Override
        public DaeEntry createFromParcel(Parcel pParcel)
        {
            return new DaeEntry(pParcel);
        }
    };

    /**
     * Returns 0 because the parcel holds only strings and an int, with no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * パーセルへのデータの書き込み処理
     * 
     * @param dest パーセル
     * @param flags フラグ
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.fileID);
        dest.writeString(this.name);
        dest.writeString(this.nickName);
        dest.writeString(this.dataURL);
        dest.writeString(this.thumbnailURL);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.dataSize);
        dest.writeString(this.dateText);
        dest.writeString(this.comment);
        dest.writeString(this.referenceURL);
        dest.writeString(this.folderName);
        dest.writeString(this.modelDataExtension);
        dest.writeInt(this.floorArrangementFlag);
    }
    
    /**
     * 比較処理
     * 
     * @param obj 比較対象
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }

        if (obj instanceof DaeEntry) {
            // Two entries match when they share a non-null file ID, whatever their other fields;
            // an entry with a null ID equals only itself.
            return this.fileID != null && this.fileID.equals(((DaeEntry) obj).fileID);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same single field that equals compares, and needs a non-null file ID.
        return fileID.hashCode();
    }

}
