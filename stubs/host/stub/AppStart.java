/*
 * The start: runs the app on the device stand-in (Robolectric) as a device would. It starts the
 * list server stand-in, launches the manifest's launcher activity, waits for its list, prints what
 * the screen shows, then plays the steps given in -Dsteps (separated by ';'), printing the screen
 * after each, and writes a PNG of the last screen to target/screen.png. Not part of the test suite:
 *
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="tap:imageFreeArea;row:0"
 *
 * Steps: tap:<view id or the text it shows> | row:<n> (list row) | select:<n> (sort spinner) | scroll (to the last row)
 *   | check:<n> (the row's delete check box)
 *   | search:<words> | type:<view id>=<text> | ok | cancel (dialog buttons) | pick:<n> (dialog list)
 *   | pref:<key>=<value> (settings) | qr:<text> (camera shows that QR code) | link:<access code>
 *   | drag:<x1>,<y1>,<x2>,<y2> (on the 3D view) | tapat:<view id>,<x>,<y> | offline | online
 *   | rotate | back | restart
 */
package stub;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private Device device;

    @Test
    public void start() throws Exception {
        device = new Device();
        try {
            device.restart();
            System.out.println(device.describe());
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    play(step.trim());
                    System.out.println("> " + step.trim() + "\n" + device.describe());
                    for (Intent intent : device.external) {
                        System.out.println("  opened in another app: " + intent.getAction() + " " + intent.getData());
                    }
                    device.external.clear();
                }
            }
            device.screenshot(new File("target/screen.png"));
            System.out.println("screen: target/screen.png");
        } finally {
            device.shutDown();
        }
    }

    private void play(String step) throws Exception {
        String name = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String value = step.substring(name.length()).replaceFirst("^:", "");
        String[] parts = value.split(",");
        switch (name) {
            case "tap":
                if (id(value) != 0) {
                    device.tap(id(value));
                } else {
                    device.tap(value);
                }
                break;
            case "row": device.clickRow(Integer.parseInt(value)); break;
            case "select":
                ((Spinner) device.find(id("sortTypeSpinner"))).setSelection(Integer.parseInt(value));
                device.settle();
                break;
            case "scroll": device.scrollToEnd(); break;
            case "check": device.checkRow(Integer.parseInt(value)); break;
            case "search": device.search(value); break;
            case "type":
                ((TextView) device.find(id(value.substring(0, value.indexOf('='))))).setText(value.substring(value.indexOf('=') + 1));
                break;
            case "ok": device.press(DialogInterface.BUTTON_POSITIVE); break;
            case "cancel": device.press(DialogInterface.BUTTON_NEGATIVE); break;
            case "pick": device.pick(Integer.parseInt(value)); break;
            case "pref":
                ListPreference preference = (ListPreference) ((PreferenceActivity) device.top())
                        .findPreference(value.substring(0, value.indexOf('=')));
                preference.setValue(value.substring(value.indexOf('=') + 1));
                device.settle();
                break;
            case "qr":
                device.showQrCode(value);
                device.tap(id("imageViewQrCode"));
                break;
            case "link": device.restart(new Intent(Intent.ACTION_VIEW, Uri.parse("colladaviewer://" + value))); break;
            case "drag":
                device.drag(device.find(id("ieViewerView")), Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
                        Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
                break;
            case "tapat":
                device.tapAt(device.find(id(parts[0])), Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
                break;
            case "offline": device.setOnline(false); break;
            case "online": device.setOnline(true); break;
            case "rotate":
                boolean portrait = device.top().getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT;
                device.rotate(portrait ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
                break;
            case "back":
                device.top().onBackPressed();
                device.settle();
                break;
            case "restart": device.restart(); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}
