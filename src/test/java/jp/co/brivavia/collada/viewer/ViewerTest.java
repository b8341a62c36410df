/*
 * Plays the viewer side of the app on the simulated device. Every test relaunches the app, opens a
 * row of the new arrivals list through open(), and then checks the views shown. It also checks the
 * static fields of ShadowColladaViewerNaitiveLibrary, which hold what reached the native renderer.
 * Touches are built as raw MotionEvents, and floor-plan positions are worked out from the
 * ImageView's matrix.
 */
package jp.co.brivavia.collada.viewer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import stub.ShadowColladaViewerNaitiveLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Opening a model, the viewer, viewpoints, floor plans, save, detail, settings. */
public class ViewerTest extends OnDevice {

    /** Opens row n of the new arrivals: 0 and 1 are 300_iphonetemp models, 2 iphonetemp, 3 3dpltemp, 4 broken. */
    private void open(int row) {
        // Relaunching first lets each test start from the app's first screen, whatever the
        // previous test left open, so the tests do not depend on their order.
        device.restart();
        device.tap(R.id.imageFreeArea);
        device.clickRow(row);
    }

    private String title() {
        return ((TextView) device.find(R.id.modelNameView)).getText().toString();
    }

    /**
     * Sends this one event and waits for nothing, so the renderer's fields can be read right after
     * it, and a DOWN without its UP leaves the finger held.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aLatestLayoutModelOpensInTheViewerOverItsBackgroundAndTouchesReachTheRenderer() {
        open(1);

        assertTrue(device.top() instanceof ColladaViewerActivity);
        assertNull("the reading dialog is gone", dialogTitle());
        assertTrue(ShadowColladaViewerNaitiveLibrary.loadedModel.endsWith("files/data/house.dae"));
        BitmapDrawable background = (BitmapDrawable) device.find(R.id.modelViewFrame).getBackground();
        // ORing with 0xFF000000 sets the pixel's alpha to 0xFF, as Color.rgb has, so only the
        // colour channels decide the comparison.
        assertEquals("night.bmp, as property.txt says (3, then a blank line)", Color.rgb(0x1c, 0x25, 0x41),
                background.getBitmap().getPixel(1, 1) | 0xFF000000);

        View view = device.find(R.id.ieViewerView);
        // The renderer gets the finger's displacement: from (300, 20) to (250, 60) gives moveX =
        // 250 - 300 = -50 and moveY = 60 - 20 = 40.
        device.drag(view, 300, 20, 250, 60);
        assertEquals(-50, ShadowColladaViewerNaitiveLibrary.moveX);
        assertEquals(40, ShadowColladaViewerNaitiveLibrary.moveY);

        // the pad sits at the bottom left: 80 px in, 80 px up
        touch(view, MotionEvent.ACTION_DOWN, 80, view.getHeight() - 80 - 40);
        // This DOWN lies 40 px straight above the pad centre at (80, height - 80) and reads as
        // direction 1. Lighting is off while the pad is held, and the UP turns it back on with
        // direction 0.
        assertEquals("forward", 1, ShadowColladaViewerNaitiveLibrary.padDirection);
        assertEquals(false, ShadowColladaViewerNaitiveLibrary.lighting);
        touch(view, MotionEvent.ACTION_UP, 80, view.getHeight() - 80 - 40);
        assertEquals(0, ShadowColladaViewerNaitiveLibrary.padDirection);
        assertEquals(true, ShadowColladaViewerNaitiveLibrary.lighting);
        // This DOWN lies 40 px right of the centre and gives direction 3; no UP follows, so the
        // pad is left pressed.
        touch(view, MotionEvent.ACTION_DOWN, 80 + 40, view.getHeight() - 80);
        assertEquals("right of the pad's centre", 3, ShadowColladaViewerNaitiveLibrary.padDirection);
    }

    @Test
    public void anOlderLayoutShowsTheNoticeWhoseShowDataOpensTheViewer() {
        open(2);

        assertEquals("「データ作成者向け」情報", dialogTitle());
        assertTrue(device.top() instanceof MainActivity);
        device.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(device.top() instanceof ColladaViewerActivity);
        assertEquals("外観", title());
    }

    @Test
    public void aZipWithoutTheModelFolderShowsDataNotFound() {
        open(4);

        assertEquals("データが見つかりません", dialogTitle());
        assertTrue(device.top() instanceof MainActivity);
    }

    @Test
    public void theViewpointListNamesTheModelsCamerasAndAChoiceGoesToTheTitle() {
        open(0);
        assertEquals("camera 1 is set when the model loads", "リビング", title());

        device.tap("視点");
        assertEquals("視点を選択してください", dialogTitle());
        // List items count from 0 and the renderer's cameras from 1, so item 1 is camera 2, and
        // its name becomes the title.
        device.pick(1);

        assertEquals("キッチン", title());
        assertEquals(2, ShadowColladaViewerNaitiveLibrary.currentCamera);
    }

    @Test
    public void aPhoneShowsTheFloorPlanWithItsFloorsAndATappedMarkerSetsThatCamera() {
        open(0);

        // On a phone, the default qualifiers, the plan takes the model's place, and only the 1F
        // and 2F buttons are visible for this row; the others stay INVISIBLE.
        assertEquals(View.GONE, device.find(R.id.modelViewFrame).getVisibility());
        assertEquals(View.VISIBLE, device.find(R.id.floorArrangementFrame).getVisibility());
        assertEquals(View.VISIBLE, device.find(R.id.button_1f).getVisibility());
        assertEquals(View.VISIBLE, device.find(R.id.button_2f).getVisibility());
        assertEquals(View.INVISIBLE, device.find(R.id.button_3f).getVisibility());
        assertEquals(View.INVISIBLE, device.find(R.id.button_b1).getVisibility());
        ImageView plan = (ImageView) device.find(R.id.imageView);
        // The 300 px drawable is the 200 px plan plus 50 px on each side, and corners {50, 40,
        // 250, 200} bound the 200 x 160 plan inside it.
        assertEquals("the 200 px plan with its margins", 300, plan.getDrawable().getIntrinsicWidth());
        float[] corners = {50, 40, 250, 200};
        plan.getImageMatrix().mapPoints(corners);
        // Centred means the mapped left and right edges add up to the view's width, e.g. 140 + 340
        // in a 480 px view, within 1 px.
        assertEquals("the plan is centred across", plan.getWidth(), corners[0] + corners[2], 1);
        assertEquals("and down", plan.getHeight(), corners[1] + corners[3], 1);
        Matrix fit = new Matrix(plan.getImageMatrix());
        device.drag(plan, 100, 100, 130, 120);
        assertTrue("panned", !fit.equals(plan.getImageMatrix()));
        long t = SystemClock.uptimeMillis();
        // Two DOWN-UP pairs 100 ms apart at one point, each UP 30 ms after its DOWN, fall well
        // inside Android's double-tap timeout, so the plan sees a double tap.
        for (int i = 0; i < 2; i++) {
            plan.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 5, 5, 0));
            plan.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 30, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertEquals("a double tap fits the plan again", fit, plan.getImageMatrix());

        // the marker of キッチン (7000, 2500 in a 10000 x 8000 layout), as ScalableImageView places it
        float[] m = new float[9];
        plan.getImageMatrix().getValues(m);
        // Across, 7000 of 10000 is 0.7 of the 200 px plan: 50 + 140 - 12 = 178 drawable px. Down,
        // the layout's y runs upward: 40 + (1 - 2500/8000) * 160 - 24 = 126. Both are then scaled
        // and translated by the image matrix.
        float x = (50 + 0.7f * 200 - 12) * m[Matrix.MSCALE_X] + m[Matrix.MTRANS_X];
        float y = (40 + (1 - 2500f / 8000) * 160 - 24) * m[Matrix.MSCALE_Y] + m[Matrix.MTRANS_Y];
        // The tap lands 5 px inside that point, and tapAt waits out the double-tap time so it
        // counts as a single tap.
        device.tapAt(plan, x + 5, y + 5);

        assertEquals(2, ShadowColladaViewerNaitiveLibrary.currentCamera);
        assertEquals("back to the model", View.VISIBLE, device.find(R.id.modelViewFrame).getVisibility());
        device.tap(R.id.modelViewer);
        assertEquals(View.VISIBLE, device.find(R.id.floorArrangementFrame).getVisibility());
    }

    @Test
    public void aFloorPlanWithoutAFloorButtonLeavesTheButtonsHidden() {
        open(0);
        device.top().onBackPressed();
        device.settle();
        File data = new File(MainActivity.TEMP_MODEL_FOLDER_PATH);
        new File(data, "Madori_2.png").delete();
        // With Madori_2 gone and Madori_1 renamed to Madori_5, no plan file matches a floor
        // button, so even 1F stays hidden.
        assertTrue(new File(data, "Madori_1.png").renameTo(new File(data, "Madori_5.png")));

        ((MainActivity) device.top()).launch3dModelView();
        device.settle();

        assertTrue(device.top() instanceof ColladaViewerActivity);
        assertEquals(View.INVISIBLE, device.find(R.id.button_1f).getVisibility());
    }

    @Test
    public void aTabletShowsModelAndPlanSideBySideAndSwitchesWithItsButtons() {
        // The qualifier is set before open(0) so that the viewer is created with the large layout,
        // where both frames start visible.
        RuntimeEnvironment.setQualifiers("+large");
        open(0);

        assertEquals(View.VISIBLE, device.find(R.id.modelViewFrame).getVisibility());
        assertEquals(View.VISIBLE, device.find(R.id.floorArrangementFrame).getVisibility());
        device.tap(R.id.floorArrangement);
        assertEquals(View.GONE, device.find(R.id.modelViewFrame).getVisibility());
        device.tap(R.id.dualViewer);
        assertEquals(View.VISIBLE, device.find(R.id.modelViewFrame).getVisibility());
        assertEquals(View.VISIBLE, device.find(R.id.floorArrangementFrame).getVisibility());
        device.tap(R.id.modelViewer);
        assertEquals(View.GONE, device.find(R.id.floorArrangementFrame).getVisibility());
    }

    @Test
    public void aSavedModelListsInTheDataBox() {
        open(0);

        // The A001 .inf, .png and .zip files are already written while the save dialog is still
        // up, before its positive button is pressed.
        device.tap(R.id.storeData);
        assertEquals("機器内へ保存", dialogTitle());
        for (String end : new String[] {".inf", ".png", ".zip"}) {
            assertTrue(end, new File(MainActivity.DOWNLOAD_FOLDER_PATH, "A001" + end).length() > 0);
        }
        device.press(DialogInterface.BUTTON_POSITIVE);
        device.top().onBackPressed();
        device.settle();
        device.tap(R.id.imageDataBox);

        assertEquals(Arrays.asList("海の見える家 01"), rows());
    }

    @Test
    public void theDetailScreenShowsTheOpenModel() {
        open(0);

        device.tap(R.id.detailButton);

        assertTrue(device.top() instanceof DetailActivity);
        assertEquals("海の見える家 01", ((TextView) device.find(R.id.detailTitleText)).getText().toString());
        assertEquals("設計室A", ((TextView) device.find(R.id.detailNickText)).getText().toString());
        assertEquals("2026/11/28", ((TextView) device.find(R.id.detailDateText)).getText().toString());
        assertEquals("モデル01の説明です。", ((TextView) device.find(R.id.detailCommentText)).getText().toString());
        assertEquals("http://www.vendor.example/models/A001.html?a=1&b=2",
                ((TextView) device.find(R.id.detailURLText)).getText().toString());
        assertNotNull(((ImageView) device.find(R.id.detailThumbImage)).getDrawable());
        device.tap(R.id.backDetailButton);
        assertTrue(device.top() instanceof ColladaViewerActivity);
    }

    @Test
    public void theWallSettingOfA3dpModelReachesTheRenderer() {
        open(3);
        device.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowColladaViewerNaitiveLibrary.loadedModel.endsWith("house.3dp"));

        device.tap(R.id.config);
        ListPreference wall = (ListPreference) ((PreferenceActivity) device.top()).findPreference("displayWall");
        // Setting the value alone ends the settings screen; after settle the viewer is on top
        // again and has passed the wall mode to the renderer.
        wall.setValue("手前の壁を非表示");
        device.settle();

        assertTrue(device.top() instanceof ColladaViewerActivity);
        assertEquals(ColladaViewerActivity.WALL_MODE_REMOVE_FRONT_WALL, ShadowColladaViewerNaitiveLibrary.wallMode);
    }

    @Test
    public void theControlPadSettingMovesThePadAndADaeModelHasNoWallSetting() {
        open(1);

        device.tap(R.id.config);
        PreferenceActivity settings = (PreferenceActivity) device.top();
        assertNull(settings.findPreference("displayWall"));
        ((ListPreference) settings.findPreference("controlPad")).setValue("右下");
        device.settle();

        View view = device.find(R.id.ieViewerView);
        // After 右下 the pad centre is at (width - 80, height - 80); a DOWN 40 px above it reads as
        // forward, and the UP releases it.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 80, view.getHeight() - 80 - 40);
        assertEquals("the pad is now at the bottom right", 1, ShadowColladaViewerNaitiveLibrary.padDirection);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() - 80, view.getHeight() - 80 - 40);
    }
}
