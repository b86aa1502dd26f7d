package biz.telvanex.easypos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start in its host: README's start command runs this
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        WebAppServer webApp = new WebAppServer();
        Context context = RuntimeEnvironment.getApplication();
        // the Web App URL setting, as a user would type it in Settings
        new EasyPosPreferences().setWebAppUrl(context, webApp.url);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(Screen.describe(activity));
        webApp.close();
    }
}
