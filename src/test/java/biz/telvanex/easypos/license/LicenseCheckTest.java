/*
 * Follows the background licence check from boot to server call. The boot broadcast schedules a
 * repeating alarm, firing the alarm starts the LicenseCheck service, and each start command asks
 * the licence server only when a network is active. The server cannot be reached, so the refusal
 * is only logged under the License tag, and the stored licence and registration stay as set up.
 * The service keeps running and returns START_STICKY each time.
 */
package biz.telvanex.easypos.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import biz.telvanex.easypos.App;
import biz.telvanex.easypos.EasyPosPreferences;
import biz.telvanex.easypos.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
    /**
     * The exact message the check logs when the request fails; refusals() counts how many times it
     * appears in the License log.
     */
    static final String REFUSED = "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]";

    private static long refusals() {
        return ShadowLog.getLogsForTag("License").stream().filter(l -> REFUSED.equals(l.msg)).count();
    }

    @Test
    public void bootSchedulesTheAlarmWhoseCheckAsksTheServerOnlyWhenConnectedAndKeepsRunning() throws Exception {
        App.install();
        Context context = App.context();
        EasyPosPreferences prefs = new EasyPosPreferences();
        prefs.setImei(context, "356938035643809");
        DatabaseHelper helper = new DatabaseHelper(context);
        // The same Registration row Login writes on first start, with the IMEI also kept in the
        // preferences.
        helper.insertRegistration("356938035643809", "0", "easyPOS", "no@email.com", "0", "01-06-2025 12:00:00", "0", "0", "0",
                helper.getReadableDatabase());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver runs only when the main looper idles, so the alarm exists only after
        // this.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Wakes the device on elapsed time every 600000 ms, which is ten minutes.
        assertEquals(600000L, alarm.getIntervalMs());

        // the alarm goes off: its receiver starts the check
        alarm.operation.send();
        // Sending the pending intent delivers the alarm broadcast; idling lets its receiver start
        // the service, whose intent is then reused to build it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(LicenseCheck.class.getName(), started.getComponent().getClassName());

        // without a connection the check asks nothing
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before it is cleared, so it can be restored for the
        // connected case.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LicenseCheck check = Robolectric.buildService(LicenseCheck.class, started).create().get();
        // Offline, the command still returns START_STICKY and makes no request; the later count of
        // exactly one refusal confirms this.
        assertEquals(Service.START_STICKY, check.onStartCommand(started, 0, 1));

        // connected, it asks the licence server, which cannot be reached: only logged, nothing stored
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(Service.START_STICKY, check.onStartCommand(started, 0, 2));
        App.waitFor(() -> refusals() > 0);
        // The extra sleep and idle give any second request time to log, so the count of one also
        // rules out duplicates.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refusals());
        // The service has not stopped itself after the failure.
        assertFalse(shadowOf(check).isStoppedBySelf());
        assertEquals("", prefs.getLicense(context));
        assertEquals("easyPOS", new DatabaseHelper(context).getRegisteredName());
    }
}
