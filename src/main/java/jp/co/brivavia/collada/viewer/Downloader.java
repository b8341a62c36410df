/*
 * Builds a list request for the server based on the list mode, reads the whole HTTP response as
 * text, and turns its XML into DaeEntry objects; it also saves a single URL to a file.
 * getDaeEntryList forms the query and hands the text to parseFeed. parseFeed calls readHeader to
 * copy paging data into lastStrTime, lastTotal, folderName and the static limitDate, then calls
 * parseDaeEntry for each entry element. The header is read only for the first page (index 0) in
 * word and pro modes, and later pages send the stored total and time back, so page 0 must be
 * fetched before any later page.
 */
package jp.co.brivavia.collada.viewer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ダウンロード関係を処理するクラス
 */
public class Downloader {
	/**
	 * Set from the header's time element with spaces turned into '+', and sent back as the time
	 * parameter when fetching later pages.
	 */
	public String lastStrTime = "";		// 前回のダウンロードの実施時刻
	/**
	 * Set from the header's all element, or 0 when it is empty; sent back as the all parameter and
	 * read by HouseListAdapter.getTotalDataNum.
	 */
	public int lastTotal = 0;			// 前回のダウンロードのトータル件数
	/**
	 * Static, so a value read by any instance affects every instance; an empty limitdate sets it
	 * to 1, and parseFeed then returns no entries until a later header sets another value.
	 */
	public static int limitDate = 0;	// データの無効フラグ
	/**
	 * Copied into every DaeEntry built by parseDaeEntry; reset to empty when the header's
	 * foldername is empty.
	 */
	public String folderName = "";		// フォルダ名

	public static final int LIST_MODE_WORD = 0;			// リストメニューの読み込みタイプ：通常
	public static final int LIST_MODE_RANK = 1;			// リストメニューの読み込みタイプ：ランキング
	/**
	 * getDaeEntryList has no branch for this mode, so the URL stays empty, the URL constructor
	 * throws, the exception is logged and null is returned; HouseListAdapter creates no Downloader
	 * in this mode.
	 */
	public static final int LIST_MODE_DOWN = 2;			// リストメニューの読み込みタイプ：端末内のダウンロード済みデータ
	public static final int LIST_MODE_PRO = 3;			// リストメニューの読み込みタイプ：プロエリア
	
	public static final String GETLIST_URL = "http://app.vendor.example/cgi-bin/getlist.pl";
	public static final String GETLIST_PRO_URL = "http://app.vendor.example/cgi-bin/getlist3dpl.pl";
	
	/**
	 * Page size for word and pro modes; ranking asks for 48 in a single request with no paging
	 * parameters.
	 */
	public static final int DEFAULT_LIMIT = 24;
	public static final int DEFAULT_RANKING_LIMIT = 48;
	
	/**
	 * Fixed at construction and used to choose the query form and whether the header is read.
	 */
	private int listMode = LIST_MODE_WORD;	// リスト表示モード
	
	/**
	 * コンストラクタ
	 */
	public Downloader() {
	}
	public Downloader(int ilistmode) {
		listMode = ilistmode;
	}
	
	/**
	 * 検索データリストを取得
	 * @param index 取得開始位置
	 * @param strWord 検索ワード
	 * @param accessCode プロエリア用のアクセスコード
	 * @return DaeEntryのArrayList 通信エラー時はnull
	 */
	public ArrayList<DaeEntry> getDaeEntryList(int index, String strWord, String accessCode) {
		String strURL = "";
		ArrayList<DaeEntry> daeList = null;
		
		try {			
			if (listMode == LIST_MODE_WORD) {
				// On the first page the server's total and time are not yet known, so only mode,
				// limit and word are sent.
				if (index == 0) {
					strURL = String.format("%1$s?mode=&limit=%2$d&word=%3$s",
							GETLIST_URL,
							DEFAULT_LIMIT,
							strWord);
				}
				else {
					// Later pages send back the values stored from the first page's header
					// together with the start index, e.g. a first page reporting all=100 followed
					// by index 24 gives "all=100&...&index=24".
					strURL = String.format("%1$s?mode=&limit=%2$d&word=%3$s&all=%4$d&time=%5$s&index=%6$d",
							GETLIST_URL,
							DEFAULT_LIMIT,
							strWord,
							lastTotal,
							lastStrTime,
							index);
				}
			}
			else if (listMode == LIST_MODE_RANK) {
				// Ranking ignores index and always sends the same request for a given word.
				strURL = String.format("%1$s?mode=ranking&limit=%2$d&word=%3$s",
						GETLIST_URL,
			            DEFAULT_RANKING_LIMIT,
			            strWord);
			}
			else if (listMode == LIST_MODE_PRO) {
				if (index == 0) {
					strURL = String.format("%1$s?mode=proarea&limit=%2$d&word=%3$s&AccessCode=%4$s",
							GETLIST_PRO_URL,
							DEFAULT_LIMIT,
							strWord,
							accessCode);
				}
				else {
					// Same paging scheme as word mode, with the access code added to every
					// request.
					strURL = String.format("%1$s?mode=proarea&limit=%2$d&word=%3$s&all=%4$d&time=%5$s&index=%6$d&AccessCode=%7$s",
							GETLIST_PRO_URL,
							DEFAULT_LIMIT,
							strWord,
							lastTotal,
							lastStrTime,
							index,
							accessCode);
				}
			}
			URL url;
			url = new URL(strURL);
			URLConnection conn = url.openConnection();
			// The stream is read with the platform default charset, and lines are rejoined with
			// '\n'.
			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		
			StringBuffer buf = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				buf.append(line);
				buf.append("\n");
			}
			reader.close();

			// リストを取得する
			String feed = buf.toString();
			// Header values are refreshed only for the first page in word or pro mode; ranking
			// requests and later pages keep the earlier values.
			daeList = parseFeed(feed, (listMode == LIST_MODE_WORD || listMode == LIST_MODE_PRO) && (index == 0));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return daeList;
	}

	/**
	 * XMLをDaeEntryListに変換するユーティリティメソッド
	 * @param feed XMLデータ
	 * @param requestUpdate ヘッダーの検索データの更新を行うか
	 * @return DaeEntryのArrayList
	 */
	private ArrayList<DaeEntry> parseFeed(String feed, boolean requestUpdate) {
		// This list is returned even when parsing fails, so errors here yield an empty list, not
		// null.
		ArrayList<DaeEntry> list = new ArrayList<DaeEntry>();
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		try {
			factory = DocumentBuilderFactory.newInstance();
			// DOCTYPE宣言（外部エンティティ）を受け付けない
			try {
				// If the parser does not support this feature, the exception is only logged and
				// parsing goes on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			builder = factory.newDocumentBuilder();
			ByteArrayInputStream byteArray = new ByteArrayInputStream(feed.getBytes());

			Document dom = builder.parse(byteArray);
			Element root = dom.getDocumentElement();
			if (requestUpdate) {
				// The header element is looked up by the tag name "heder"; a header under any
				// other name leaves the stored fields unchanged.
				NodeList header = root.getElementsByTagName("heder");
				readHeader(header);
			}
			// Checked after the header is read, so a first page whose limitdate is empty already
			// returns an empty list.
			if (limitDate != 1) {
				NodeList items = root.getElementsByTagName("entry");
				if (items.getLength() != 0) {
					int nEntries = items.getLength();
					for (int index = 0; index < nEntries; index++) {
						Node node = items.item(index);
						DaeEntry entry = parseDaeEntry(node);
						// Entries that fail isAvailable are dropped.
						if (entry.isAvailable()) {
							list.add(entry);
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * DaeEntryの内容を設定する
	 * @param entryNode XMLのentryのNode情報
	 * @return 設定したDaeEntry
	 */
	private DaeEntry parseDaeEntry(Node entryNode) {
		// Only direct children are examined; unknown names are ignored, and a repeated name
		// overwrites the earlier value.
		NodeList childs = entryNode.getChildNodes();
		DaeEntry entry = new DaeEntry();
		entry.setFolderName(folderName);
		for (int i = 0; i < childs.getLength(); i++) {
			Node child = childs.item(i);
			String nodeName = child.getNodeName();
			String value = child.getTextContent();
			if (nodeName.equals("id")) {
				entry.setFileID(value);
			} else if (nodeName.equals("name")) {
				entry.setName(value);
			} else if (nodeName.equals("nick")) {
				entry.setNickName(value);
			} else if (nodeName.equals("url")) {
				entry.setDataURL(value);
			} else if (nodeName.equals("thumb")) {
				entry.setThumbnailURL(value);
			} else if (nodeName.equals("size")) {
				entry.setDataSize(value);
			} else if (nodeName.equals("date")) {
				entry.setDateText(value);
			} else if (nodeName.equals("comment")) {
				entry.setComment(value);
			} else if (nodeName.equals("referenceURL")) {
				// referenceURLは一部文字列変換を行う
				value = value.replaceAll("&amp;", "&")
						.replaceAll("&lt;", "<")
						.replaceAll("&gt;", ">")
						.replaceAll("&quot;", "\"")
						.replaceAll("&apos;", "'");
				// The replacements run in order, so text "&amp;lt;" first becomes "&lt;" and then
				// "<".
				entry.setReferenceURL(value);
			} else if (nodeName.equals("madori")) {
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
				// neither this method nor parseFeed catches it, so it leaves getDaeEntryList.
				entry.setFloorArrangementFlag(Integer.parseInt(value));
			}
		}
		return entry;
	}

	/**
	 * XMLデータのヘッダー情報を読み取る
	 * @param header XMLのheaderNode
	 */
	private void readHeader(NodeList header) {
		// Every header element is processed in document order, so a later one overwrites values
		// set by an earlier one.
		int nEntries = header.getLength();
		for (int index = 0; index < nEntries; index++) {
			Node node = header.item(index);
			NodeList childs = node.getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				Node child = childs.item(i);
				String nodeName = child.getNodeName();
				String value = child.getTextContent();
				// 内容によって変数に値を設定
				if (nodeName.equals("time")) {
					// e.g. "a b" becomes "a+b", which a query string decodes back to a space when
					// it is resent.
					lastStrTime = value.replace(' ', '+');
				} else if (nodeName.equals("all")) {
					// Integer.valueOf throws on non-numeric text, and nothing here catches it.
					if (!isNullOrEmpty(value)) lastTotal = Integer.valueOf(value);
					else lastTotal = 0;
				} else if (nodeName.equals("foldername")) {
					if (!isNullOrEmpty(value)) folderName = value.toString();
					else folderName = "";
				} else if (nodeName.equals("limitdate")) {
					// An empty limitdate counts as 1, which blocks entry parsing.
					if (!isNullOrEmpty(value)) limitDate = Integer.valueOf(value);
					else limitDate = 1;
				}
			}
		}
	}

	/**
	 * String型データがNullか"" (Blank)か判別する
	 * @param value 判別したい値
	 * @return 判別結果
	 */
	public static boolean isNullOrEmpty(String value) {
		// No trimming is done, so " " is not treated as empty.
		if (value == null || value.equals("")) return true;
		return false;
	}
	
	/**
	 * urlからデータをダウンロードして渡されたパス（ファイル名）に書き込む
	 * @param targetUrl ダウンロードしたいURL
	 * @param destFilePath 書き込むパス (ファイル名も含む)
	 * @return 最後まで書き込めたか（転送中のエラーでは書きかけのファイルを消してfalse）
	 */
	public static boolean downloadFile(String targetUrl, String destFilePath) {
		// Stays false unless the copy loop finishes, which the final cleanup relies on.
		boolean result = false;
		URL url = null;
		try {
			url = new URL(targetUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return result;
		}
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(url.openStream());
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}
		FileOutputStream out = null;
		try {
			// false means an existing file at this path is overwritten.
			out = new FileOutputStream(new File(destFilePath), false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try {
				// No output file was opened, so only the input stream needs closing before
				// returning.
				bis.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return result;
		}
		byte[] fbytes = new byte[5000];
		int nBytes;
		try {
			// Copies in 5000-byte chunks until read returns -1 at end of stream.
			while ((nBytes = bis.read(fbytes)) > 0) {
				out.write(fbytes, 0, nBytes);
			}
			result = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Removes the partly written file, so a failed transfer leaves no file behind.
		if (!result) {
			new File(destFilePath).delete();
		}
		return result;
	}
}
