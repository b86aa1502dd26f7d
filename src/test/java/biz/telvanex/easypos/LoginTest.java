/*
 * Robolectric tests of the Login screen, started from the package's launcher intent. The first
 * start shows the permission rationale, the system request and the activation prompt. Granting the
 * permissions stores the IMEI and phone number, makes the app folders and posts an ongoing
 * notification. Login then leads to Welcome, and a later start meets an expired licence. Other
 * tests cover a denied permission, a phone with no IMEI, a device id mismatch and a wrong
 * password. Preferences persist between starts within a test, so a second start() sees what the
 * first stored.
 */
package biz.telvanex.easypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import biz.telvanex.easypos.license.ActivateLicense;
import biz.telvanex.easypos.setup.AppSetup;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Given to the telephony shadow so the test can check it is copied into preferences.
     */
    private static final String IMEI = "356938035643809";
    private final Context context = App.context();
    private final EasyPosPreferences prefs = new EasyPosPreferences();

    /**
     * Kept so a test can recreate or destroy the same activity instance.
     */
    private ActivityController<Login> controller;

    // The app's start: the manifest's launcher intent
    private Login start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(Login.class, launch).setup();
        // Runs the work the screen posts during setup, such as showing its dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so the click's handlers, and anything they post, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logIn(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.etxtLoginID)).setText(user);
        ((EditText) login.findViewById(R.id.etxtLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static String started(Login login) {
        // Takes the next queued started intent, so each call consumes one launch.
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    // The first start asks for the phone's permissions (the rationale dialog, then the system's
    // request) and shows the activation prompt over it; returns the permissions asked for
    private static String[] askedPermissions(Login login) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("You Need To Grant Access To GPS For Tracking & Driving Direction, Storage To Save Photo, Phone To Register License",
                shadowOf(ask).getMessage());
        assertEquals("Please Activate Your App.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        tap(ask, AlertDialog.BUTTON_POSITIVE);
        // Returns the exact array the screen requested, so the tests answer with the same order
        // and length.
        return shadowOf(login).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void newUserActivatesThenTheDefaultUserLogsInAndIsRememberedOnTheNextStart() {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without these the shadow reports no device id, the case covered by
        // aPhoneWithoutAnImeiStillGetsTheAppFolders.
        shadowOf(phone).setDeviceId(IMEI);
        shadowOf(phone).setLine1Number("0123456789");
        Login login = start();

        String[] asked = askedPermissions(login);
        shadowOf(login.getApplication()).grantPermissions(asked);
        // 124 is the request code the tests answer with; a new int array is all zeros, which
        // equals PERMISSION_GRANTED, so every permission counts as granted.
        login.onRequestPermissionsResult(124, asked, new int[asked.length]);
        assertEquals(IMEI, prefs.getImei(context));
        assertEquals("0123456789", prefs.getPhone(context));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EasyPOS/Export/CashSales").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EasyPOS/Backup").isDirectory());

        // The activation prompt's negative button opens ActivateLicense.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ActivateLicense.class.getName(), started(login));

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("EasyPOS", notification.extras.getString(Notification.EXTRA_TITLE));
        // Ongoing means the notification stays until the app clears it.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // behind the prompt: the bundled database's user, on the device id set in Settings
        prefs.setDeviceIdAndLocation(context, "POS01", "LOC1");
        logIn(login, "admin", "admin123");
        Intent welcome = shadowOf(login).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
        assertEquals("admin", welcome.getStringExtra("UserID"));
        // The Welcome screen built from the started intent shows the user id on a line of its own.
        assertTrue(Screen.describe(Robolectric.buildActivity(Welcome.class, welcome).setup().get()).contains("\nadmin\n"));

        // the next start: the stored expiry date has passed, the user id is filled in
        Login next = start();
        assertEquals("admin", ((EditText) next.findViewById(R.id.etxtLoginID)).getText().toString());
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        // The same "admin" login is filled in, and the expiry message comes before any new login.
        assertTrue(shadowOf(expired).getMessage().toString().startsWith("Sorry! Your App Has Expired!"));
        tap(expired, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ActivateLicense.class.getName(), started(next));
    }

    @Test
    public void deniedPermissionStoresNoImeiAndCancelClosesTheApp() {
        Login login = start();
        String[] asked = askedPermissions(login);
        int[] results = new int[asked.length];
        // Only the last permission is denied; that one is enough for the toast, and no IMEI is
        // stored.
        results[asked.length - 1] = PackageManager.PERMISSION_DENIED;
        login.onRequestPermissionsResult(124, asked, results);
        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getImei(context));

        // turning the phone makes the screen anew and keeps the app running
        controller.recreate();
        // A configuration change must not end the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The positive button on the recreated screen's latest dialog closes the app: the activity
        // finishes, and the process is killed only once it is destroyed.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aPhoneWithoutAnImeiStillGetsTheAppFolders() {
        Login login = start();
        String[] asked = askedPermissions(login);
        shadowOf(login.getApplication()).grantPermissions(asked);
        login.onRequestPermissionsResult(124, asked, new int[asked.length]);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EasyPOS/Export/CashSales").isDirectory());
        // No device id was set on the telephony shadow, so the stored IMEI stays empty while the
        // folders are still made.
        assertEquals("", prefs.getImei(context));
    }

    @Test
    public void anotherDeviceIdLeadsToSettingsAndAWrongPasswordShakesTheForm() {
        App.install();
        // The bundled user belongs to POS01, so POS02 fails the device check before the password
        // is judged.
        prefs.setDeviceIdAndLocation(context, "POS02", "LOC1");
        Login login = start();

        shadowOf(login).clickMenuItem(R.id.action_setting);
        assertEquals(AppSetup.class.getName(), started(login));

        logIn(login, "admin", "admin123");
        AlertDialog device = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your DeviceID.Your current DeviceID does not match with username", shadowOf(device).getMessage());
        tap(device, AlertDialog.BUTTON_POSITIVE);
        // Confirming the mismatch dialog opens AppSetup, the same screen the settings menu opens.
        assertEquals(AppSetup.class.getName(), started(login));

        prefs.setDeviceIdAndLocation(context, "POS01", "LOC1");
        ShadowChoreographer.setPaused(true); // animation frames follow the clock
        logIn(login, "admin", "admin321");
        assertEquals("User Name or Password does not match", ShadowToast.getTextOfLatestToast());
        // Twenty 20 ms steps advance 400 ms of clock, enough for the paused choreographer to run
        // the shake frames.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A non-zero horizontal offset shows the form moved mid-shake.
        assertNotEquals(0f, login.findViewById(R.id.login_layout).getTranslationX(), 0f);
        // A wrong password starts no activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
