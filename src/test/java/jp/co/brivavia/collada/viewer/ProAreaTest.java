/*
 * Covers opening a PRO AREA by access code, whether typed in the dialog, scanned from a QR code or
 * taken from a colladaviewer link's host. It also covers how the dialog's code history changes.
 * Codes that list models are kept and remembered across restarts, while unknown and expired codes
 * are not. enterCode drives the access code dialog and history reads its list.
 */
package jp.co.brivavia.collada.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** PRO AREA by access code, by QR code and from a link. */
public class ProAreaTest extends OnDevice {

    private void enterCode(String code) {
        // Opens the dialog, types the code and confirms, which lists that code's area.
        device.tap(R.id.imageViewKeyCode);
        ((TextView) device.find(R.id.inputKey)).setText(code);
        device.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The codes the access code dialog lists, newest first. */
    private List<String> history() {
        Adapter adapter = ((android.widget.AbsListView) device.find(R.id.accessCodeHistory)).getAdapter();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each history item's toString is taken as its code text.
            codes.add(adapter.getItem(i).toString());
        }
        return codes;
    }

    @Test
    public void codesThatWorkedAreKeptInTheHistoryAcrossARestart() {
        device.restart();
        enterCode("BUNJOUCHIB");
        assertEquals(Arrays.asList("分譲地B 区画1", "分譲地B 区画2"), rows());

        // After the restart, the last good code is read back and listed without opening the
        // dialog.
        device.restart();
        assertEquals("the last good code opens", Arrays.asList("分譲地B 区画1", "分譲地B 区画2"), rows());
        device.tap(R.id.imageViewKeyCode);
        // The newer code comes first, and the default code stays last.
        assertEquals(Arrays.asList("BUNJOUCHIB", "XTCRNEHFIN"), history());
        // The input field opens filled with the newest code.
        assertEquals("BUNJOUCHIB", ((TextView) device.find(R.id.inputKey)).getText().toString());

        // Picking history row 1 copies its code into the field, and confirming lists that area's
        // four rows.
        device.pick(1);
        assertEquals("XTCRNEHFIN", ((TextView) device.find(R.id.inputKey)).getText().toString());
        device.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, rows().size());
    }

    @Test
    public void clearEmptiesTheFieldAndClearingTheHistoryKeepsTheFirstCode() {
        device.restart();
        enterCode("BUNJOUCHIB");
        device.tap(R.id.imageViewKeyCode);

        device.tap(R.id.clearInputAccessCode);
        assertEquals("", ((TextView) device.find(R.id.inputKey)).getText().toString());

        // After clearing and confirming, the first code still remains and fills the field.
        device.tap(R.id.clearAllAccessCodeHistory);
        device.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("XTCRNEHFIN"), history());
        assertEquals("XTCRNEHFIN", ((TextView) device.find(R.id.inputKey)).getText().toString());
    }

    @Test
    public void anUnknownCodeShowsTheAccessCodeErrorWhoseOkReopensTheDialog() {
        device.restart();
        enterCode("NOSUCHCODE");

        assertEquals("アクセスコードエラー", dialogTitle());
        assertEquals(0, rows().size());
        // OK on the error dialog reopens the access code dialog with the last good code.
        device.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("the dialog is open again with the last good code", "XTCRNEHFIN",
                ((TextView) device.find(R.id.inputKey)).getText().toString());
        assertEquals("the unknown code is not kept", Arrays.asList("XTCRNEHFIN"), history());
    }

    @Test
    public void anExpiredCodeListsNothing() {
        device.restart();
        // An expired code lists no rows and, as the history check shows, is not added.
        enterCode("OLDCODE2019");

        assertEquals(0, rows().size());
        device.press(DialogInterface.BUTTON_POSITIVE);
        device.tap(R.id.imageViewKeyCode);
        assertEquals("the expired code is not kept", Arrays.asList("XTCRNEHFIN"), history());
    }

    @Test
    public void aScannedQrCodeOpensItsProArea() throws Exception {
        device.restart();
        // The scanned text has a second line, yet the area named by the first line opens.
        device.showQrCode("BUNJOUCHIB\nsecond line");

        device.tap(R.id.imageViewQrCode);

        assertEquals(Arrays.asList("分譲地B 区画1", "分譲地B 区画2"), rows());
    }

    @Test
    public void withoutABackCameraTheQrButtonShowsTheNotice() {
        device.restart();

        // No QR code is prepared here, so the restriction notice shows and the default area's four
        // rows stay.
        device.tap(R.id.imageViewQrCode);

        assertEquals("QRコード機能使用制限", dialogTitle());
        assertEquals(4, rows().size());
    }

    @Test
    public void aLinkWhoseHostIsTheCodeOpensThatProArea() {
        // as a browser sends it, in a new task
        device.restart(new Intent(Intent.ACTION_VIEW, Uri.parse("colladaviewer://BUNJOUCHIB"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        // The link's host is taken as the code, and the area opens with no error dialog.
        assertEquals(Arrays.asList("分譲地B 区画1", "分譲地B 区画2"), rows());
        assertNull(dialogTitle());
        // The refresh reuses the link's code, not the default code.
        device.tap(R.id.imageViewRefresh);
        assertEquals("refreshed with the link's code", Arrays.asList("分譲地B 区画1", "分譲地B 区画2"), rows());
    }

    @Test
    public void clearingAnEmptyHistoryAfterAFirstStartFromAWrongLinkKeepsItEmpty() {
        // A first start from a link with an unknown code. Pressing the positive button dismisses
        // the error and reopens the access code dialog, whose clear-history button is tapped next.
        device.restart(new Intent(Intent.ACTION_VIEW, Uri.parse("colladaviewer://NOSUCHCODE")));
        device.press(DialogInterface.BUTTON_POSITIVE);

        device.tap(R.id.clearAllAccessCodeHistory);
        device.press(DialogInterface.BUTTON_POSITIVE);

        // Unlike the usual case, where the first code survives clearing, this history stays empty.
        assertEquals(0, history().size());
    }
}
