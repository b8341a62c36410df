/*
 * Drives the app through the Data BOX of saved models, the information tab and the help screen.
 * Each test restarts the app and checks the listed rows, the top activity, the top dialog, and the
 * intents recorded in device.external. save() is the shared setup that stores one free-area model
 * locally, and the deletion test then checks which zip files remain in the download folder.
 */
package jp.co.brivavia.collada.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ViewSwitcher;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Data BOX, the app-info tab and the help screen. */
public class DataBoxHelpTest extends OnDevice {

    /**
     * Opens the free area, opens the model in the given row, taps store and confirms, then goes
     * back and settles so the next step starts from the main screen.
     */
    private void save(int row) {
        device.tap(R.id.imageFreeArea);
        device.clickRow(row);
        device.tap(R.id.storeData);
        device.press(DialogInterface.BUTTON_POSITIVE);
        device.top().onBackPressed();
        device.settle();
    }

    @Test
    public void checkedModelsAreDeletedAndASavedOneOpensOffline() {
        device.restart();
        save(0);
        save(1);
        device.tap(R.id.imageDataBox);
        // Row 0 was saved first and row 1 second, so the later save lists first.
        assertEquals("newest first", Arrays.asList("平屋の家 02", "海の見える家 01"), rows());

        // The search only narrows the saved list on the device, and the refresh below brings both
        // rows back.
        device.search("平屋");
        assertEquals("filtered on the device", Arrays.asList("平屋の家 02"), rows());
        device.tap(R.id.imageViewRefresh);
        assertEquals(2, rows().size());

        device.tap(R.id.toggleButtonDelete);
        // The delete toggle shows the footer's child 1, and the cancel button returns it to child
        // 0.
        ViewSwitcher footer = (ViewSwitcher) device.find(R.id.footer);
        assertEquals(1, footer.getDisplayedChild());
        View checkBox = device.list().getChildAt(1).findViewById(R.id.deleteCheckBox);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
        // Row 1 is the older save, so only its A001.zip leaves the download folder.
        device.checkRow(1);
        device.tap(R.id.deleteButton);

        assertEquals(Arrays.asList("平屋の家 02"), rows());
        assertFalse(new File(MainActivity.DOWNLOAD_FOLDER_PATH, "A001.zip").exists());
        assertTrue(new File(MainActivity.DOWNLOAD_FOLDER_PATH, "A002.zip").exists());
        device.tap(R.id.cancelButton);
        assertEquals(0, footer.getDisplayedChild());

        // With the network off, the remaining saved model still opens in the viewer with its model
        // name.
        device.setOnline(false);
        device.clickRow(0);
        assertTrue(device.top() instanceof ColladaViewerActivity);
        assertEquals("玄関", ((android.widget.TextView) device.find(R.id.modelNameView)).getText().toString());
    }

    @Test
    public void moreThanAHundredSavedModelsListAndDelete() throws Exception {
        device.restart();
        File folder = new File(MainActivity.DOWNLOAD_FOLDER_PATH);
        folder.mkdirs();
        // The <= bound writes one more entry than LOCAL_FILE_MAX_COUNT, and the 101 rows asserted
        // below show the list is not cut at that count.
        for (int i = 0; i <= LocalFileHouseAdapter.LOCAL_FILE_MAX_COUNT; i++) {
            DaeEntry entry = new DaeEntry();
            entry.setFileID(String.format("M%03d", i));
            entry.setName("保存モデル " + i);
            // Only .inf entry files are written, with no zips, and the Data BOX lists these
            // entries.
            ModelEntryFileWriter writer = new ModelEntryFileWriter(new File(folder, entry.getFileID() + ".inf"));
            writer.write(entry);
            writer.close();
        }
        device.tap(R.id.imageDataBox);
        assertEquals(101, rows().size());

        device.tap(R.id.toggleButtonDelete);
        // getView builds row 100 directly, so its checkbox can be clicked without scrolling to it.
        View last = device.list().getAdapter().getView(100, null, device.list());
        last.findViewById(R.id.deleteCheckBox).performClick();
        device.tap(R.id.deleteButton);

        assertEquals(100, rows().size());
    }

    @Test
    public void theInfoTabOpensTheLinksAndShowsVersionAndCredit() {
        device.restart();
        device.tap(R.id.imageViewInfo);

        device.tap(R.id.button1);
        device.tap(R.id.button3);
        device.tap(R.id.button5);
        // Each link button records one ACTION_VIEW intent in device.external, in the order the
        // buttons were tapped.
        assertEquals(3, device.external.size());
        assertEquals(Intent.ACTION_VIEW, device.external.get(0).getAction());
        assertEquals("http://www.vendor.example/support/3dplace/manual.html", device.external.get(0).getDataString());
        assertEquals("http://www.vendor.example/support/3dplace/support.html", device.external.get(1).getDataString());
        assertEquals("http://www.vendor.example/support/3dplace/license.html", device.external.get(2).getDataString());

        device.tap(R.id.button2);
        assertEquals("バージョン情報", dialogTitle());
        device.press(DialogInterface.BUTTON_POSITIVE);
        device.tap(R.id.button4);
        assertEquals("著作権情報", dialogTitle());
    }

    @Test
    public void theHelpScreenOpensFromTheHeaderAndClosesWithBack() {
        device.restart();
        // Taps the header item by its text label.
        device.tap("ヘルプ");
        assertTrue(device.top() instanceof HelpActivity);

        device.tap(R.id.button1);
        assertEquals("http://www.vendor.example/support/3dplace/manual.html", device.external.get(0).getDataString());
        device.tap(R.id.button4);
        assertEquals("著作権情報", dialogTitle());
        device.press(DialogInterface.BUTTON_POSITIVE);

        // The back button ends the help screen and returns to MainActivity.
        device.tap(R.id.backbutton);
        assertTrue(device.top() instanceof MainActivity);
    }
}
