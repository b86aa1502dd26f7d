/*
 * Robolectric tests of the GPS screen, driven by ShadowLocationManager. `shown` joins latitude,
 * longitude and status with "|", so "||text" means no coordinates and only a status. The first
 * test grants fine location and enables the GPS provider. It expects a waiting status, then each
 * simulated fix replaces the coordinates and clears the status. While the screen is paused a fix
 * is not shown, and on resume the last fix appears. The second test opens the screen without the
 * permission.
 */
package biz.telvanex.easypos.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import biz.telvanex.easypos.App;
import biz.telvanex.easypos.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GPSTest {
    private static String shown(GPS screen) {
        return ((TextView) screen.findViewById(R.id.txtLatitude)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.txtLongitude)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.txtGpsStatus)).getText();
    }

    // a new fix some seconds later (the screen asks for one a second at most)
    private static void move(LocationManager gps, double latitude, double longitude) {
        // Each fix comes 2 s of looper time after the last, more than the one-second spacing, so
        // no fix is held back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Both wall-clock and elapsed-realtime stamps are set, so the fix is current on either
        // time base.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(location);
        // Runs the listener callbacks posted to the main looper before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waitsForAFixThenFollowsThePositionWhileOpen() {
        shadowOf((Application) App.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<GPS> controller = Robolectric.buildActivity(GPS.class, new Intent(App.context(), GPS.class)).setup();
        GPS screen = controller.get();
        assertEquals("Manage GPS", screen.getSupportActionBar().getTitle());
        assertEquals("||Waiting for a GPS fix...", shown(screen));

        move(gps, 3.139, 101.6869);
        assertEquals("3.139|101.6869|", shown(screen));
        move(gps, 1.3521, 103.8198);
        assertEquals("1.3521|103.8198|", shown(screen));

        // closed, it stops following; opened again, it starts from the last fix
        controller.pause();
        move(gps, 5.4141, 100.3288);
        assertEquals("1.3521|103.8198|", shown(screen));
        controller.resume();
        assertEquals("5.4141|100.3288|", shown(screen));
    }

    @Test
    public void saysSoWithoutThePermission() {
        GPS screen = Robolectric.buildActivity(GPS.class, new Intent(App.context(), GPS.class)).setup().get();
        // No permission is granted in this test, so the status text shows and the coordinates stay
        // empty.
        assertEquals("||No permission to use the GPS", shown(screen));
    }
}
