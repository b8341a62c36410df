/*
 * Stand-in for the Android device that hosts the app under Robolectric: it starts the list server
 * stand-in and points the proxy at it, launches activities as the system would (an activity that
 * the app starts is created in turn, and a result goes back to the one that asked for it; an
 * intent for another app is only recorded), plays the GL thread for the viewer (onSurfaceCreated
 * and onSurfaceChanged), gives the camera a picture, switches the network, and draws the screen.
 */
package stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import jp.co.brivavia.collada.viewer.ColladaViewerActivity;
import jp.co.brivavia.collada.viewer.ColladaViewerView;
import jp.co.brivavia.collada.viewer.DaeEntry;
import jp.co.brivavia.collada.viewer.FileOperationUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    /** The app's data folder, MainActivity.DATA_FOLDER_PATH: a real folder on this host. */
    public static final File APP_FOLDER = new File("/data/data/jp.co.brivavia.collada.viewer/files");

    private final ListServer server;
    private NetworkInfo network;
    private final Deque<Screen> screens = new ArrayDeque<>();
    /** Intents for other apps (a browser, the store), as the app sent them. */
    public final List<Intent> external = new ArrayList<>();

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** A device with nothing saved yet, online, whose requests reach the list server stand-in. */
    public Device() throws IOException {
        deleteAppFolder();
        server = new ListServer(new File("stubs/data"));
        server.useAsProxy();
    }

    public static void deleteAppFolder() {
        FileOperationUtil.delete(APP_FOLDER);
    }

    public void shutDown() {
        closeAll();
        server.stop();
        deleteAppFolder();
    }

    public Activity launch(Intent intent) {
        start(intent, -1);
        settle();
        return top();
    }

    /** Ends every activity, as leaving the app does, and starts it again. */
    public Activity restart() {
        Context context = RuntimeEnvironment.getApplication();
        return restart(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Ends every activity and starts the app again with this intent, as a link does. */
    public Activity restart(Intent intent) {
        closeAll();
        return launch(intent);
    }

    private void closeAll() {
        while (!screens.isEmpty()) {
            close(screens.pop());
        }
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (component == null && resolved != null) {
            component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = component == null ? null
                    : Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            type = null;
        }
        if (type == null) {
            external.add(intent);
            return;
        }
        if (!screens.isEmpty()) {
            screens.peek().controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        screens.push(new Screen(controller, requestCode));
        controller.setup();
        if (controller.get() instanceof ColladaViewerActivity) {
            playGlThread();
        }
    }

    private void close(Screen screen) {
        screen.controller.pause().stop().destroy();
    }

    /** What the GL thread does once the viewer's surface exists. */
    private void playGlThread() {
        settle();
        View view = top().findViewById(jp.co.brivavia.collada.viewer.R.id.ieViewerView);
        GLSurfaceView.Renderer renderer = ColladaViewerView.renderer;
        // The renderer's callbacks run once here, on the test thread, with null GL10 and EGLConfig
        // and a size of at least 1 x 1. A real GLSurfaceView calls them on its own GL thread with
        // live objects and then keeps calling onDrawFrame, which is never called here.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
    }

    /**
     * Runs the main looper and the app's background tasks until all is done, then creates the
     * activities the app started and hands results back to the ones that asked for them.
     */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            waitForTasks();
            Activity top = top();
            if (top == null) {
                return;
            }
            if (top.isFinishing()) {
                Screen finished = screens.pop();
                ShadowActivity shadow = shadowOf(top);
                close(finished);
                if (!screens.isEmpty()) {
                    Screen below = screens.peek();
                    below.controller.start();
                    if (finished.requestCode >= 0) {
                        shadowOf(below.controller.get()).receiveResult(finished.controller.getIntent(),
                                shadow.getResultCode(), shadow.getResultIntent());
                    }
                    below.controller.resume();
                }
                continue;
            }
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next == null) {
                return;
            }
            start(next.intent, next.requestCode);
        }
    }

    private static void waitForTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A click on the view with this id, on the screen or in the dialog shown. */
    public void tap(int id) {
        View view = find(id);
        if (view == null) {
            throw new IllegalStateException("no view " + id);
        }
        view.performClick();
        settle();
    }

    /** A click on the view that shows this text, on the screen or in the dialog shown. */
    public void tap(String text) {
        Dialog dialog = dialog();
        View view = dialog == null ? null : findText(dialog.getWindow().getDecorView(), text);
        view = view != null ? view : findText(top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalStateException("no view shows " + text);
        }
        view.performClick();
        settle();
    }

    private static View findText(View view, String text) {
        return findView(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view shown, in this view or below it, that the test accepts. */
    private static View findView(View view, Predicate<View> test) {
        if (test.test(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public View find(int id) {
        Dialog dialog = dialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view != null ? view : top().findViewById(id);
    }

    /** The dialog on top: the one shown last of those still showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Presses a button of the alert dialog shown: DialogInterface.BUTTON_POSITIVE and so on. */
    public void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        settle();
    }

    /** Picks item n of the list in the dialog shown. */
    public void pick(int n) {
        AbsListView list = findList(dialog().getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        settle();
    }

    /** A click on row n of the list shown. */
    public void clickRow(int n) {
        AbsListView list = list();
        list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
        settle();
    }

    /** A click on the delete check box of row n of the list shown. */
    public void checkRow(int n) {
        AbsListView list = list();
        list.getChildAt(n - list.getFirstVisiblePosition())
                .findViewById(jp.co.brivavia.collada.viewer.R.id.deleteCheckBox).performClick();
        settle();
    }

    /** Scrolls the list shown to its last row. */
    public void scrollToEnd() {
        AbsListView list = list();
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
    }

    public AbsListView list() {
        return findList(top().getWindow().getDecorView());
    }

    private static AbsListView findList(View view) {
        return (AbsListView) findView(view, v -> v instanceof AbsListView);
    }

    /** The search the system sends once a query is typed into the search box. */
    public void search(String query) {
        tap(jp.co.brivavia.collada.viewer.R.id.imageViewSearch);
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(android.app.SearchManager.QUERY, query);
        ((ActivityController<?>) screens.peek().controller).newIntent(intent);
        settle();
    }

    public void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online && manager.getActiveNetworkInfo() != null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** Gives the device a back camera that sees a QR code of this text. */
    public void showQrCode(String text) throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File picture = new File("target/camera.png");
        ImageIO.write(image, "png", picture);
        System.setProperty(CaptureActivity.PICTURE_PROPERTY, picture.getAbsolutePath());
    }

    /** Turns the device to this orientation (Configuration.ORIENTATION_*). */
    public void rotate(int orientation) {
        RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        screens.peek().controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        settle();
    }

    /** A finger that goes down at (x1, y1), moves to (x2, y2) and goes up, on this view. */
    public void drag(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        settle();
    }

    /** A single tap at (x, y) on this view, confirmed once the double-tap time has passed. */
    public void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }

    /** The screen as text: the activity, its title or list rows, and the dialog shown. */
    public String describe() {
        StringBuilder text = new StringBuilder("[" + top().getClass().getSimpleName() + "]");
        TextView title = top().findViewById(jp.co.brivavia.collada.viewer.R.id.modelNameView);
        if (title != null) {
            text.append(" title: ").append(title.getText()).append(String.format(
                    "%n  renderer: %s, camera %d, wall mode %d, pad direction %d, moved %d,%d",
                    ShadowColladaViewerNaitiveLibrary.loadedModel, ShadowColladaViewerNaitiveLibrary.currentCamera,
                    ShadowColladaViewerNaitiveLibrary.wallMode, ShadowColladaViewerNaitiveLibrary.padDirection,
                    ShadowColladaViewerNaitiveLibrary.moveX,
                    ShadowColladaViewerNaitiveLibrary.moveY));
        }
        AbsListView list = list();
        if (list != null) {
            Adapter adapter = list.getAdapter();
            text.append(" ").append(adapter.getCount()).append(" rows");
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (!(item instanceof DaeEntry)) {
                    text.append(String.format("%n  %s", item));
                    continue;
                }
                DaeEntry e = (DaeEntry) item;
                TextView rank = adapter.getView(i, null, list).findViewById(jp.co.brivavia.collada.viewer.R.id.rankText);
                text.append(String.format("%n  %s%s | %s | %s | %s | %s%s", rank.getText().length() > 0 ? rank.getText() + ". " : "",
                        e.getName(), e.getNickName(), e.getDataSize(), e.getDateText(), e.getFolderName(),
                        e.hasFloorArrangement() ? " | floor plan" : ""));
            }
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            TextView message = dialog.findViewById(android.R.id.message);
            text.append(String.format("%n  dialog: %s%s", shadowOf(dialog).getTitle(),
                    message != null ? " - " + message.getText().toString().replace('\n', ' ') : ""));
            AbsListView items = findList(dialog.getWindow().getDecorView());
            for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
                text.append(String.format("%n    %s", items.getAdapter().getItem(i)));
            }
        }
        return text.toString();
    }

    /** Draws the screen, and the dialog shown over it, into a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
