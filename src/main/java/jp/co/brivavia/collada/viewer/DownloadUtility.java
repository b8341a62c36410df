package jp.co.brivavia.collada.viewer;

import java.io.File;

public class DownloadUtility {
	/**
	 * サムネイルのダウンロード
	 * 
	 * @param dataUrl サムネイルダウンロード先URL(ダウンロード先)
	 * @param outFolderPath ダウンロードサムネイルパス(ダウンロード先)
	 * @param fileId ファイルID(ダウンロード先)
	 * @return ダウンロード先パスURL
	 */
	public static String downloadThumb(final String dataUrl, final String outFolderPath,
			final String fileId) {
		// A fileId containing '/', '\\' or the platform separator is refused, so the file cannot
		// land outside outFolderPath.
		if (!isPlainFileName(fileId)) {
			return null;
		}

		// For example, folder "thumbs" and fileId "123" give "thumbs/123.png".
		final String outPath = String.format("%s" + File.separator + "%s.png",
				outFolderPath, fileId);

		Downloader.downloadFile(dataUrl, outPath);

		return outPath;
	}
	
	/**
	 * 圧縮ファイル(Model)のダウンロード
	 * 
	 * @param dataUrl ダウンロード先URL
	 * @param outFolderPath ダウンロードパス
	 * @param fileId ファイルID
	 * @return ダウンロード先パスURL 失敗時はnull
	 */
	public static String downloadCompressedModel(final String dataUrl, final String outFolderPath, final String fileId)
	{
		if (!isPlainFileName(fileId)) {
			return null;
		}

		String outPath = String.format("%s" + File.separator + "%s.zip", outFolderPath, fileId);

		// A failed download returns null instead of the path.
		boolean isDownload = Downloader.downloadFile(dataUrl, outPath);
		if (!isDownload) { // ダウンロード失敗
			outPath = null;
		}
		
		return outPath;
	}

	private static boolean isPlainFileName(final String name) {
		return name == null
				|| (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0);
	}
}
