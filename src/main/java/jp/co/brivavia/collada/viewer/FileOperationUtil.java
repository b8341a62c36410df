/*
 * Keeps the app's small on-disk state and moves model files around: one-line settings files, a
 * tab-separated history of access keys, and recursive delete, rename-move and copy. Readers build
 * their path from a package name under the app's files folder, while writers take the folder path
 * from the caller, so a value is only read back when both name the same folder. The settings and
 * history readers and writers catch IOException and print it, so a failed read falls back to an
 * empty list, "" or the default tab. fileMove and copyFile throw instead. copy is shared with
 * ZipUtil and always closes the output it is given.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 設定ファイル、アクセスキーリスト、作業フォルダのファイル操作をまとめたクラス
 */
public class FileOperationUtil {

	/**
	 * Tab read when nothing has been saved: MainActivity's LIST_PRO_AREA.
	 */
	private static final int DEFAULT_TAB_POSITION = 3;

	/**
	 * Separates the access key from its folder name on one line of the access key list.
	 */
	private static final String ACCESS_KEY_SEPARATOR = "\t";

	/**
	 * The readers get the package name, the writers MainActivity.DATA_FOLDER_PATH; both name the
	 * application's files folder.
	 */
	private static String getDataFolderPath(String packageName) {
		// For package "a.b" this gives "/data/data/a.b/files" when the separator is "/".
		return File.separator + "data" + File.separator + "data" + File.separator
				+ packageName + File.separator + "files";
	}

	/**
	 * ( getTabPosition() )<br>
	 * 　・前回選択したタブ位置を読み込む
	 */
	public static int getTabPosition(Context context, String fileName) {
		// An unsaved file yields "", which fails the parse just as non-numeric text does, so both
		// end at the default.
		String value = readConfigFile(context, context.getPackageName(), fileName);
		try {
			// A saved "1" gives tab 1, while a saved "x" gives 3.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return DEFAULT_TAB_POSITION;
		}
	}

	/**
	 * ( readConfigFile() )<br>
	 * 　・設定ファイルの1行目を読み込む
	 *
	 * @return 保存値。未保存の場合はリテラル ""（呼び元が == "" で判定する）
	 */
	public static String readConfigFile(Context context, String packageName, String fileName) {
		File file = new File(getDataFolderPath(packageName), fileName);
		// Stays null when the file is absent or the read fails, and the check below turns that
		// null into "".
		String value = null;
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				// Only the first line is read, and anything after it is ignored.
				value = reader.readLine();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A file whose first line is empty counts the same as no file at all.
		if (value == null || value.length() == 0) {
			return "";
		}
		return value;
	}

	/**
	 * ( writeConfigFile() )<br>
	 * 　・設定値を1行で保存する
	 */
	public static void writeConfigFile(Context context, String folderPath, String fileName,
			String value) {
		try {
			// Creates the folder on the first save. Its result is not checked, so a failure only
			// shows as the FileWriter's IOException.
			new File(folderPath).mkdirs();
			// FileWriter without append truncates the file, so each save replaces the previous
			// value.
			FileWriter writer = new FileWriter(new File(folderPath, fileName));
			// The trailing newline ends the line that readConfigFile reads back with readLine.
			writer.write(value + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ( readAccessKeyList() )<br>
	 * 　・認証に成功したアクセスキーの履歴を読み込み、リストに追加する
	 */
	public static void readAccessKeyList(Context context, String packageName, String fileName,
			ArrayList<AccessKeySet> accessKeyList) {
		File file = new File(getDataFolderPath(packageName), fileName);
		if (!file.exists()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			// Each non-empty line becomes one entry, appended after whatever the caller's list
			// already holds.
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				// The limit of 2 keeps any further tabs inside the folder name. A line without a
				// tab gets an empty folder name.
				String[] values = line.split(ACCESS_KEY_SEPARATOR, 2);
				AccessKeySet keySet = new AccessKeySet(values[0], values.length > 1 ? values[1] : "");
				// contains uses AccessKeySet's equals. A list holding ("BUNJOUCHIB", "") that
				// reads lines for XTCRNEHFIN and BUNJOUCHIB ends with two entries, the new key
				// appended second.
				if (!accessKeyList.contains(keySet)) {
					accessKeyList.add(keySet);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ( writeAccessKeyList() )<br>
	 * 　・アクセスキーの履歴を1行1件（キー、タブ、フォルダ名）で保存する
	 */
	public static void writeAccessKeyList(Context context, String folderPath, String fileName,
			ArrayList<AccessKeySet> accessKeyList) {
		try {
			new File(folderPath).mkdirs();
			// The file is rewritten from scratch in list order, which is the order
			// readAccessKeyList restores.
			FileWriter writer = new FileWriter(new File(folderPath, fileName));
			for (AccessKeySet keySet : accessKeyList) {
				// One line per entry: the key, a tab, then the folder name. This is the format
				// readAccessKeyList splits.
				writer.write(keySet.accessKey + ACCESS_KEY_SEPARATOR + keySet.folderName + "\n");
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ( delete() )<br>
	 * 　・ファイル、またはフォルダを中身ごと削除する
	 */
	public static void delete(File file) {
		// listFiles gives null for a plain file, so the recursion stops there and only the file
		// itself is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Runs after the children are gone, because a folder can only be deleted once it is empty.
		// The result is not checked.
		file.delete();
	}

	/**
	 * ( fileMove() )<br>
	 * 　・フォルダ（ファイル）を移動先のパスへ名前変更で移動する
	 */
	public static void fileMove(String sourcePath, String destinationPath) throws IOException {
		File destination = new File(destinationPath);
		// Parent folders are created first, because renameTo does not create them.
		destination.getParentFile().mkdirs();
		// This is a rename, not a copy, so the contents of a folder move with it. A false result,
		// for example from an absent source, becomes an IOException.
		if (!new File(sourcePath).renameTo(destination)) {
			throw new IOException("cannot move " + sourcePath + " to " + destinationPath);
		}
	}

	/**
	 * ( copyFile() )<br>
	 * 　・ファイルをコピーする
	 */
	public static void copyFile(String sourcePath, String destinationPath) throws IOException {
		// Opened before the output, so an absent source throws FileNotFoundException before the
		// destination is created.
		InputStream input = new FileInputStream(sourcePath);
		try {
			// copy closes the output stream, and the finally block closes the input even when
			// copying fails.
			copy(input, new FileOutputStream(destinationPath));
		} finally {
			input.close();
		}
	}

	/**
	 * Copies the stream to its end and closes the output.
	 */
	static void copy(InputStream input, OutputStream output) throws IOException {
		// The 4 KB buffer takes up to that many bytes per read, and only the n bytes actually read
		// are written.
		byte[] buffer = new byte[1024 * 4];
		int n;
		try {
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
		} finally {
			// The caller hands over the output but keeps the input. ZipUtil relies on this to
			// leave its ZipInputStream open for the next entry.
			output.close();
		}
	}
}
