/*
 * Base of the screen tests. It runs them under Robolectric, creates a new Device before each test
 * and shuts it down after, and offers two readers the tests assert on.
 */
package jp.co.brivavia.collada.viewer;

import android.app.Dialog;
import android.widget.Adapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.Device;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh device stand-in with the list server stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnDevice {
    protected Device device;

    @Before
    public void startDevice() throws Exception {
        device = new Device();
    }

    @After
    public void stopDevice() {
        device.shutDown();
    }

    /** The names of the models the list on the screen holds. */
    protected List<String> rows() {
        Adapter adapter = device.list().getAdapter();
        List<String> names = new ArrayList<>();
        // Reads every item the adapter holds, not only the rows on screen, and casts each one to
        // DaeEntry.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((DaeEntry) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** The title of the dialog on top, or null when none shows. */
    protected String dialogTitle() {
        Dialog dialog = device.dialog();
        // Reads the title through Robolectric's shadow. String.valueOf turns a null title into the
        // text "null", not null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }
}
