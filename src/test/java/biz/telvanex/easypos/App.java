package biz.telvanex.easypos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.telvanex.easypos.database.DatabaseHelper;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

// Test helper: the app's first start, its settings, and waiting for what runs in the background
public class App {
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // A new process: the bundled database installed, no order open on the sales screen
    public static void install() {
        new DatabaseHelper(context()).createDatabase();
        Products.currentOrderId = null;
        Products.currentInvoiceId = null;
        Products.filterCategory = "";
        Products.filterSubCategory = "";
    }

    // The default user logged in on a device whose Settings point at the web app
    public static void signIn(String webAppUrl) {
        EasyPosPreferences prefs = new EasyPosPreferences();
        prefs.setDeviceIdAndLocation(context(), "POS01", "LOC1");
        prefs.saveTaxSettings(context(), "RM", "GST", "6", "SR", "ZR", true);
        prefs.setWebAppUrl(context(), webAppUrl);
        prefs.setSalesAgent(context(), "admin");
    }

    // A table row's texts, joined by "|"
    public static String row(TableLayout table, int index) {
        TableRow row = (TableRow) table.getChildAt(index);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            out.append(i == 0 ? "" : "|").append(((TextView) row.getChildAt(i)).getText().toString().trim());
        }
        return out.toString();
    }

    // Runs the main looper until the condition holds (HTTP replies arrive on it) or 10 s pass
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }
}
