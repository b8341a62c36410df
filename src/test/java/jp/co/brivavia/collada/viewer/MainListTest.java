/*
 * Checks the main screen's lists. These are the PRO AREA on a first start, the free area's
 * new-arrivals and ranking lists with paging, row fields and thumbnails, and server search with
 * saved suggestions. It also checks refresh, the error dialogs, and the saved tab coming back
 * after a restart and a rotation. Results are read through rows() and dialogTitle() from OnDevice,
 * and device.settle() follows actions before the list is checked.
 */
package jp.co.brivavia.collada.viewer;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start, the free-area lists, search, refresh and tabs. */
public class MainListTest extends OnDevice {

    /** The free area, switched to the ranking with the sort spinner. */
    private void openRanking() {
        // Restarts first, so the spinner selection below is what gets saved as the last tab.
        device.restart();
        device.tap(R.id.imageFreeArea);
        ((Spinner) device.find(R.id.sortTypeSpinner)).setSelection(1);
        device.settle();
    }

    @Test
    public void startWithNothingSavedListsTheDefaultCodesProArea() {
        // No tab has been saved, so getTabPosition's default 3 opens the PRO AREA, listing the
        // four sections of the default code's folder with no dialog.
        device.restart();

        assertNotNull(device.find(R.id.listProView1));
        assertEquals(Arrays.asList("サンプル住宅展示場 区画1", "サンプル住宅展示場 区画2",
                "サンプル住宅展示場 区画3", "サンプル住宅展示場 区画4"), rows());
        DaeEntry first = (DaeEntry) device.list().getAdapter().getItem(0);
        assertEquals("サンプル住宅展示場", first.getFolderName());
        assertNull(dialogTitle());
    }

    @Test
    public void newArrivalsShowRowFieldsAndLoadTheNextPageAtTheLastRow() {
        device.restart();
        device.tap(R.id.imageFreeArea);

        // The first page holds 24 rows, and the server has 30 in all.
        assertEquals(24, rows().size());
        assertEquals("海の見える家 01", rows().get(0));
        View row = device.list().getAdapter().getView(0, null, device.list());
        assertEquals("設計室A", ((TextView) row.findViewById(R.id.nickText)).getText().toString());
        assertEquals("2026/11/28", ((TextView) row.findViewById(R.id.dateText)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.sizeText)).getText().toString().endsWith("KB"));
        // The indicator shows only for a model with a floor plan: visible on row 0, gone on row 1.
        assertEquals(View.VISIBLE, row.findViewById(R.id.floorArrangementIndicator).getVisibility());
        assertEquals(View.GONE, device.list().getAdapter().getView(1, null, device.list())
                .findViewById(R.id.floorArrangementIndicator).getVisibility());

        // a row rebound to a cached model before its first thumbnail arrives keeps the newer one
        View reused = device.list().getAdapter().getView(23, null, device.list());
        // Passing the view built for row 23 as convertView for row 0 makes one ImageView the
        // target of two loads. One pixel compared after settle shows that row 0's image is the one
        // kept.
        device.list().getAdapter().getView(0, reused, device.list());
        device.settle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) reused.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeFile(((DaeEntry) device.list().getAdapter().getItem(0)).getThumbnailPath())
                .getPixel(1, 1), shown.getPixel(1, 1));

        // Reaching the last row fetches the next page, so 24 + 6 = 30 rows.
        device.scrollToEnd();
        assertEquals(30, rows().size());
        assertEquals("和モダンの家 30", rows().get(29));

        device.scrollToEnd();
        assertEquals("all 30 rows are loaded: no further page", 30, rows().size());
    }

    @Test
    public void theSortSpinnerSwitchesToTheNumberedRankingAndBack() {
        openRanking();

        assertNotNull(device.find(R.id.listRankView));
        assertEquals(30, rows().size());
        // The ranking orders by download count, and its numbers start at 1, so index 1 shows "2".
        assertEquals("the most downloaded first", "和モダンの家 20", rows().get(0));
        View second = device.list().getAdapter().getView(1, null, device.list());
        assertEquals("2", ((TextView) second.findViewById(R.id.rankText)).getText().toString());

        ((Spinner) device.find(R.id.sortTypeSpinner)).setSelection(0);
        device.settle();
        assertNotNull(device.find(R.id.listNewView));
        assertEquals("海の見える家 01", rows().get(0));
    }

    @Test
    public void aScrollCallbackBeforeTheListViewIsToldOfTheRowsStartsNoFetch() {
        MainActivity activity = (MainActivity) device.restart();
        assertEquals(4, rows().size());

        // the fetch has filled the adapter, the list view still counts no row
        activity.onScroll(device.list(), 0, 0, 0);
        // A total of 0 with 0 visible rows must not count as reaching the last row. Otherwise the
        // next page would be fetched and the four rows added again.
        device.settle();

        assertEquals("each row once", 4, rows().size());
    }

    @Test
    public void aSearchAsksTheServerForTheCurrentTabAndKeepsTheQuery() throws Exception {
        device.restart();
        device.tap(R.id.imageFreeArea);

        device.search("家 06");

        // The search goes to the server for the free-area tab, and only one model matches.
        assertEquals(Arrays.asList("木の家 06"), rows());
        // the query is saved on a thread of its own
        String saved = null;
        // Polls the suggestions provider up to 50 times, 100 ms apart, which is about five
        // seconds, before the assertion fails.
        for (int i = 0; i < 50 && saved == null; i++) {
            Thread.sleep(100);
            // With the selection argument 家, the provider must return the saved query as its first
            // suggestion.
            Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                    Uri.parse("content://jp.co.brivavia.collada.viewer.suggetions.authority/search_suggest_query"),
                    null, null, new String[] {"家"}, null);
            saved = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("suggest_text_1")) : null;
            cursor.close();
        }
        assertEquals("家 06", saved);
    }

    @Test
    public void aSearchWithoutHitsShowsTheNoDataDialog() {
        device.restart();

        device.search("存在しない");

        assertEquals(0, rows().size());
        // Zero hits leave the list empty and show the data search error dialog.
        assertEquals("データ検索エラー", dialogTitle());
    }

    @Test
    public void refreshReloadsTheListAndShowsTheCommunicationErrorOffline() {
        device.restart();
        device.tap(R.id.imageFreeArea);
        // Loading page two first lets the refresh be seen dropping back to the first page's 24
        // rows.
        device.scrollToEnd();

        device.tap(R.id.imageViewRefresh);
        assertEquals("the first page again", 24, rows().size());

        // Refreshing while offline shows the communication error dialog.
        device.setOnline(false);
        device.tap(R.id.imageViewRefresh);
        assertEquals("通信エラー", dialogTitle());
    }

    @Test
    public void theLastTabComesBackAtTheNextStartAndARotationRebuildsIt() {
        openRanking();

        // The restart reads the tab saved by openRanking, so the ranking list returns with all 30
        // rows.
        device.restart();
        assertNotNull(device.find(R.id.listRankView));
        assertEquals(30, rows().size());

        View before = device.find(R.id.listRankView);
        // Rotation rebuilds the layout: the same id now finds a different view object, and the
        // list is filled again.
        device.rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertNotNull(device.find(R.id.listRankView));
        assertTrue("the layout is built anew", before != device.find(R.id.listRankView));
        assertEquals(30, rows().size());
    }
}
