/*
 * Lists the downloaded models in the download folder and filters them by keywords. loadList reads
 * each .inf file through ModelEntryFileReader, newest file first, and points each entry's
 * thumbnail and data at the .png and .zip files that share its file ID. subList splits the search
 * word on half-width and full-width spaces and keeps the entries whose name or nickname contains
 * every keyword.
 */
package jp.co.brivavia.collada.viewer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * ファイルからアプリ内ライブラリをリストにするクラス
 */
public class FileLeader {
	/**
	 * 全角スペース（検索ワードの区切りとして半角スペースに置換する）
	 */
	private static char[] MultiByteWhiteSpaceChar = new char[] { '　' };
	
	/**
	 * ダウンロード済みデータのリストを取得
	 * @return DaeEntryのArrayList ファイルが無い場合はnull
	 */
	public static ArrayList<DaeEntry> loadList() {
		// null is returned when the folder is missing or empty; a folder with files but no usable
		// .inf gives an empty list instead.
		ArrayList<DaeEntry> daeList = null;
		String downloadPath = MainActivity.DOWNLOAD_FOLDER_PATH;
		File dir = new File(downloadPath);
		// listFiles returns null when the path is not a directory or cannot be read.
		File[] files = dir.listFiles();
		if (files != null && files.length != 0) {
			// 取得したファイルリストを日付降順に並び替える
			Arrays.sort(files, new FileSort());
			
			daeList = new ArrayList<DaeEntry>();
			for (File file : files) {
				if (file.getName().endsWith(".inf")) {
					DaeEntry entry = null;
					try {
						// A read failure is logged and the file is skipped, because entry stays
						// null.
						ModelEntryFileReader input = new ModelEntryFileReader(file);
						entry = input.readEntry();
						// サムネイルのパスを設定
						String targetEntityId = entry.getFileID();
						String thumbnailFileName = String.format("%s.png", targetEntityId);
						entry.setThumbnailPath(downloadPath + File.separator + thumbnailFileName);
						String protocol = "file:" + File.separator + File.separator; // "file://"
						String composedFileName = String.format("%s.zip", targetEntityId);
						entry.setDataURL(protocol + downloadPath + File.separator + composedFileName);
						input.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (entry != null && entry.isAvailable()) daeList.add(entry);
				}
			}
		}
		return daeList;
	}
	
	/**
	 * ソートのための比較クラス
	 */
	static class FileSort implements Comparator<File> {
		public int compare(File src, File target) {
			long srcModified = src.lastModified();
			long targetModified = target.lastModified();
			// Returns 1 when target is newer, which puts src after it, so the sorted array runs
			// newest first.
			return (targetModified > srcModified) ? 1 : ((targetModified < srcModified) ? -1 : 0);
		}
	}
	
	/**
	 * 検索ワードで絞り込んだダウンロード済みデータのリストを取得
	 * @param searchWord 検索ワード
	 * @return DaeEntryのArrayList 未取得時はサイズ0のリスト
	 */
	public static ArrayList<DaeEntry> loadList(String searchWord) {
		// An empty word gives an empty list, not the full list.
		if (searchWord == null || searchWord.length() == 0) return new ArrayList<DaeEntry>();
		return subList(loadList(), searchWord);
	}

	/**
	 * ここで対象リストからの抽出を行う
	 * @param daeList 抽出元のリスト
	 * @param searchWord 検索ワード（スペース区切りで複数指定）
	 * @return 全てのキーワードを含むエントリのリスト
	 */
	public static ArrayList<DaeEntry> subList(ArrayList<DaeEntry> daeList, String searchWord) {
		ArrayList<DaeEntry> filtered;
		if (searchWord == null || searchWord.length() == 0) {
			return new ArrayList<DaeEntry>();
		} else {
			// A null list from loadList is turned into an empty result.
			if (daeList == null || daeList.isEmpty()) {
				filtered = new ArrayList<DaeEntry>();
			} else {
				filtered = new ArrayList<DaeEntry>(daeList.size());
				String wspace = new String(MultiByteWhiteSpaceChar);
				String[] separateSearchWord = searchWord.replaceAll(wspace, " ").split(" ");
				for (DaeEntry entry: daeList) {
					if (findKeywords(separateSearchWord, entry.getName(), entry.getNickName())) filtered.add(entry);
				}
			}
		}
		return filtered;
	}
	
	/**
	 * 全てのキーワードがモデル名か作成者名に含まれているか調べる
	 * @param separateSearchWord キーワードの配列
	 * @param modelName モデル名
	 * @param creatorName 作成者名
	 * @return 全てのキーワードが含まれていればtrue
	 */
	private static boolean findKeywords(String[] separateSearchWord, String modelName, String creatorName) {
		boolean found = false;
		for (String keyword: separateSearchWord) {
			// One keyword missing from both names rejects the entry; different keywords may match
			// different names.
			if (!modelName.contains(keyword) && !creatorName.contains(keyword)) return found;
		}
		found = true;
		return found;
	}
}
