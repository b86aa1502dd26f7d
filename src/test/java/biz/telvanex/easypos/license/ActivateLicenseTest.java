/*
 * Drives the licence activation screen from the state Login leaves on first start: a device id
 * known to the telephony shadow and the preferences, an expiry date, and a Registration row with
 * the default name and e-mail. The first test reads the registration fields, follows the no-key
 * dialog into an e-mail chooser, then submits a typed key to a licence server that cannot be
 * reached and checks that nothing stored changed. The second checks the permission request and the
 * separate dialog that a missing IMEI, key or network each gives before any server call.
 */
package biz.telvanex.easypos.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import biz.telvanex.easypos.App;
import biz.telvanex.easypos.EasyPosPreferences;
import biz.telvanex.easypos.R;
import biz.telvanex.easypos.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivateLicenseTest {
    /**
     * One fixed IMEI feeds the telephony shadow, the preferences, the Registration row and the
     * expected e-mail text, so all of them can be compared.
     */
    static final String IMEI = "356938035643809";
    EasyPosPreferences prefs = new EasyPosPreferences();

    // The phone and the Registration row as Login leaves them on the app's first start
    @Before
    public void setUp() {
        App.install();
        Context context = App.context();
        // The id is set on the shadow, but the screen fills its IMEI field only once
        // READ_PHONE_STATE is granted, as the second test shows.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        prefs.setImei(context, IMEI);
        prefs.setExpDate(context, "01-06-2025 12:00:00");
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The screen shows 0 for both activation date and validity from this row, and its name,
        // e-mail and expiry date as written here.
        helper.insertRegistration(IMEI, "0", "easyPOS", "no@email.com", "0", "01-06-2025 12:00:00", "0", "0", "0", db);
    }

    private static ActivateLicense open() {
        // setup() runs the whole start of the lifecycle, so the dialog or permission request
        // raised on start is already there when this returns.
        return Robolectric.buildActivity(ActivateLicense.class, new Intent(App.context(), ActivateLicense.class)).setup().get();
    }

    private static String text(ActivateLicense screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Taps Register, reads the message of the alert it raised and dismisses it with OK, so the
     * next tap's dialog becomes the latest one.
     */
    private static String tapRegister(ActivateLicense screen) {
        screen.findViewById(R.id.btnRegister).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    @Test
    public void showsTheRegistrationOffersTheEmailAndTheRefusedServerLeavesItUnlicensed() throws Exception {
        // Granting the permission before the screen opens lets it fill the IMEI field at once.
        shadowOf((Application) App.context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivateLicense screen = open();
        assertEquals("easyPOS|no@email.com|0|0|01-06-2025 12:00:00|" + IMEI, text(screen, R.id.txtName) + "|" + text(screen, R.id.txtEmail)
                + "|" + text(screen, R.id.txtActivationDate) + "|" + text(screen, R.id.txtValidity)
                + "|" + text(screen, R.id.txtExpiryDate) + "|" + text(screen, R.id.etxtIMEI));

        // no stored key: the screen offers to e-mail the machine id
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // With no stored licence, the latest alert after opening is the offer to e-mail the
        // machine id.
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("Oops! look like you don't have license key"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the OK tap posted, so the chooser has started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; the intent's text begins with
        // the machine id line.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("MachineID: " + IMEI + "\n"));

        // a typed key goes to the licence server, which cannot be reached: the failure toast, nothing stored
        ((EditText) screen.findViewById(R.id.edtxtLicenseKey)).setText("typed-key");
        screen.findViewById(R.id.btnRegister).performClick();
        // With a key present, Register shows a progress dialog while the request runs.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The toast appears only after the failed request returns, so the test polls for it
        // instead of idling once.
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                ShadowToast.getTextOfLatestToast());
        // The failure closes the progress dialog. The licence stays empty, expiry and validity
        // keep their set-up values, and the registered name is unchanged.
        assertFalse(progress.isShowing());
        assertEquals("", prefs.getLicense(screen));
        assertEquals("01-06-2025 12:00:00", prefs.getExpDate(screen));
        assertEquals(0, prefs.getValidity(screen));
        assertEquals("easyPOS", new DatabaseHelper(screen).getRegisteredName());
    }

    @Test
    public void asksForThePhonePermissionAndAnswersEachMissingPieceWithItsOwnDialog() {
        ActivateLicense screen = open();
        // The latest dialog after opening is dismissed with its negative button; by then
        // READ_PHONE_STATE has been requested.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", text(screen, R.id.etxtIMEI));
        // With no IMEI, the Register check stops there and never looks at the key.
        assertEquals("Sorry! Your Device IMEI Number is missing", tapRegister(screen));

        // the user grants the permission: the IMEI comes into its field
        shadowOf((Application) App.context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Calling the result handler directly, after granting on the shadow, makes the screen read
        // the IMEI again.
        screen.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(IMEI, text(screen, R.id.etxtIMEI));
        assertEquals("Sorry! Your Device License Key is empty", tapRegister(screen));

        ((EditText) screen.findViewById(R.id.edtxtLicenseKey)).setText("typed-key");
        // A null active network makes the screen treat the device as offline, so the third check
        // fires.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Sorry! There is no Internet connection.Please connect to Internet before connection to Licensing Server",
                tapRegister(screen));
        // No progress dialog was shown for any of the three refusals, so no server request was
        // started.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
    }
}
