/*
 * Starts the LicenseCheck service and logs it each time the repeating alarm set by
 * LicenseBootReceiver delivers its broadcast.
 */
package biz.telvanex.easypos.license;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class LicenseAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LicenseCheck.class));
        Log.e("License", "started");
    }
}
