/*
 * Robolectric tests of the import screen against the stub web app. `open` signs in with a URL,
 * builds the screen, ticks the given boxes and presses Download. The first test ticks all six
 * boxes, then polls until each local table holds the stub's row count. It then checks the image
 * URL and device setting, the finished toast, and that a downloaded user can log in. The second
 * test covers three cases: nothing ticked, a web app with no records, and an address where no web
 * app answers.
 */
package biz.telvanex.easypos.getData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import biz.telvanex.easypos.App;
import biz.telvanex.easypos.Login;
import biz.telvanex.easypos.R;
import biz.telvanex.easypos.WebAppServer;
import biz.telvanex.easypos.Welcome;
import biz.telvanex.easypos.database.DatabaseHelper;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadDataTest {
    @Before
    public void setUp() {
        App.install();
    }

    private static int count(String table) {
        SQLiteDatabase db = new DatabaseHelper(App.context()).getReadableDatabase();
        // The table name is concatenated into the SQL; callers here pass only literal table names.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    /**
     * With no box ids given, nothing is ticked before Download is pressed.
     */
    private static DownloadData open(String url, int... boxes) {
        App.signIn(url);
        DownloadData screen = Robolectric.buildActivity(DownloadData.class).setup().get();
        for (int box : boxes) {
            ((CheckBox) screen.findViewById(box)).setChecked(true);
        }
        screen.findViewById(R.id.btnDownload).performClick();
        return screen;
    }

    @Test
    public void downloadsEveryTableFromTheWebApp() throws Exception {
        try (WebAppServer web = new WebAppServer()) {
            open(web.url, R.id.cbDownloadSetting, R.id.cbDownloadInventory, R.id.cbDownloadProduct,
                    R.id.cbDownloadPrice, R.id.cbDownloadUser, R.id.cbDownloadCompanyInfo);
            // The download finishes asynchronously, so the test polls until every table reaches
            // its count at once.
            App.waitFor(() -> count("Product") == 4 && count("Inventory") == 5 && count("Price") == 5
                    && count("UserInfo") == 2 && count("CompanyInfo") == 1 && count("DeviceSetting") == 1);
            SQLiteDatabase db = new DatabaseHelper(App.context()).getReadableDatabase();
            Cursor product = db.rawQuery("SELECT product_image FROM Product WHERE product_id='P001'", null);
            product.moveToFirst();
            // The stored image path is the web app's base URL plus productImage/<id>.png, so it
            // changes with the chosen port.
            assertEquals(web.url + "productImage/P001.png", product.getString(0));
            Cursor setting = db.rawQuery("SELECT setting_device_id FROM DeviceSetting", null);
            setting.moveToFirst();
            assertEquals("POS01", setting.getString(0));
            // Moves the main looper's clock 15 s ahead so delayed main-thread work, including the
            // final toast, has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals("Download Data Finished", ShadowToast.getTextOfLatestToast());

            // a downloaded user logs in
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            ((EditText) login.findViewById(R.id.etxtLoginID)).setText("cashier");
            ((EditText) login.findViewById(R.id.etxtLoginPassword)).setText("cashier123");
            // cashier / cashier123 exists only through the download; a successful login starts
            // Welcome.
            login.findViewById(R.id.btnLogin).performClick();
            assertEquals(Welcome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void answersNothingTickedAnEmptyWebAppAndAFailingOne() throws Exception {
        try (WebAppServer web = new WebAppServer(Files.createTempDirectory("empty").toFile())) {
            open(web.url);
            // No wait here: the prompt is expected straight from the click when nothing is ticked.
            assertEquals("Please select a checkbox to import data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            open(web.url, R.id.cbDownloadUser);
            App.waitFor(() -> "Sorry! No record found in Server".equals(
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            // UserInfo holds 2 rows after the full download and 1 after this empty answer.
            assertEquals(1, count("UserInfo"));
        }
        // This runs after the try block, so the stub is already closed; the test expects a toast
        // that starts with "Unexpected Error".
        open("http://127.0.0.1:9/", R.id.cbDownloadProduct);
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Unexpected Error"));
    }
}
