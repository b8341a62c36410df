/*
 * Part of the device stand-in: Robolectric's ShadowActivity forgets a managed dialog on
 * removeDialog without dismissing it; a device dismisses it first.
 */
package stub;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {
    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
