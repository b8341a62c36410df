/*
 * Extracts every entry of a zip file under a destination folder, recreating each entry's path, and
 * reports the outcome as a boolean instead of throwing.
 */
package jp.co.brivavia.collada.viewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 圧縮ファイル(Model)の解凍
 */
public class ZipUtil {

	/**
	 * ( unzip() )<br>
	 * 　・zipファイルを解凍先フォルダへ展開する
	 *
	 * @return 展開できた場合はtrue
	 */
	public static boolean unzip(String zipPath, String destFolder) {
		File destination = new File(destFolder);
		try {
			ZipInputStream input = new ZipInputStream(new FileInputStream(zipPath));
			try {
				ZipEntry entry;
				while ((entry = input.getNextEntry()) != null) {
					File file = new File(destination, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
					} else {
						// A zip may list a file without a separate directory entry, as in
						// A001/300_iphonetemp/Madori_1.png, so the parent folders are made here.
						file.getParentFile().mkdirs();
						// copy reads only to the end of the current entry and closes just the
						// FileOutputStream.
						FileOperationUtil.copy(input, new FileOutputStream(file));
					}
				}
			} finally {
				input.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// An absent zip path fails when the FileInputStream opens, so the method ends here
			// with false.
			return false;
		}
	}
}
