/*
 * On any broadcast it receives, schedules a repeating wakeup alarm that broadcasts to
 * LicenseAlarmReceiver, which starts the license check service.
 */
package biz.telvanex.easypos.license;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class LicenseBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(context,LicenseAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context,0,intentAlarm,0);
        Log.e("License","startAlarmManager");
        // First delivery is immediate, then every 10 minutes (10 * 60 * 1000 = 600000 ms) of
        // elapsed time, waking the device if it sleeps.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime(),10*(60*1000),pi);
    }
}
