/*
 * Robolectric tests of the Welcome home screen, run against the local database only. The first
 * test seeds company info, invoices and sales lines. It then checks the sales totals, the top and
 * lowest product tables, the drawer header, the title, icon and target screen of each drawer
 * entry, the back action, the refresh when the screen is reopened, and exit. The second test makes
 * a non-admin user the sales agent and expects refusal dialogs for Report and GPS. The helpers
 * build rows through DatabaseHelper and drive the drawer by real touch events.
 */
package biz.telvanex.easypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.telvanex.easypos.database.DatabaseHelper;
import biz.telvanex.easypos.getData.DownloadData;
import biz.telvanex.easypos.gps.GPS;
import biz.telvanex.easypos.inventory.OnHand;
import biz.telvanex.easypos.license.ActivateLicense;
import biz.telvanex.easypos.report.SalesReport;
import biz.telvanex.easypos.setup.AppSetup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Before
    public void setUp() {
        App.install();
        // No WebAppServer is started here; these tests only read data they insert themselves.
        App.signIn("http://127.0.0.1:9/");
    }

    // An invoice paid today, written as the sales screen writes it
    private static void invoice(String id, String amount) {
        // One Date feeds the full date and its separate day, month and year parts, so each invoice
        // counts for today until a test rewrites those columns.
        Date now = new Date();
        DatabaseHelper dbHelper = new DatabaseHelper(App.context());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        dbHelper.insertInvoiceJournal(id, "SO-" + id, "1001", "Cash Customer", amount, "0", "0", "0", "0",
                new SimpleDateFormat("yyyy-MM-dd").format(now), "CASH", "Cash", amount, "0.00", "INVOICED",
                new SimpleDateFormat("dd").format(now), new SimpleDateFormat("MM").format(now),
                new SimpleDateFormat("yyyy").format(now), "POS01", "admin", "LOC1", "0", db);
    }

    /**
     * Every line belongs to SO-1 and passes qty in two positions; the tests rank products by
     * summed quantity, e.g. Cola 5 + 2 = 7.
     */
    private static void line(String lineId, String productId, String name, String qty) {
        DatabaseHelper dbHelper = new DatabaseHelper(App.context());
        dbHelper.insertSalesLine("SO-1", lineId, productId, name, qty, "PCS", "LOC1", "1.00", "0", "0", "SR",
                "FOOD", "SNACK", "NON", "NON", qty, "0", "ACTIVE", "2024-01-01", "10:00", "POS01", "admin", "0",
                dbHelper.getReadableDatabase());
    }

    // A finger tapping the drawer row at this layout position
    private static void tap(RecyclerView menu, int position) {
        // Idling lets the RecyclerView lay out the scrolled row; findViewByPosition returns null
        // for a row that is not laid out.
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = menu.getLayoutManager().findViewByPosition(position);
        // getX and getY are relative to the parent, so this is the row's centre in the
        // RecyclerView's own coordinates, where the events are dispatched.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down then an up 50 ms later at the same point acts as a tap through the touch path,
        // not through performClick.
        menu.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String opened(Welcome home) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity; it returns null when none is left.
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String firstRow(Welcome home, int table) {
        TableRow row = (TableRow) ((TableLayout) home.findViewById(table)).getChildAt(0);
        // Joins columns 0 and 2 of the first row, e.g. "P001 7".
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(2)).getText();
    }

    @Test
    public void showsTodaysSalesAndOpensEveryDrawerEntry() {
        HashMap<String, String> company = new HashMap<>();
        for (String field : new String[] { "address", "zipcode", "state", "country", "phone", "fax", "gstno" }) {
            company.put(field, "-");
        }
        company.put("name", "Telvanex Mart");
        new DatabaseHelper(App.context()).insertCompanyInfo(company);
        // 12.35 + 7.65 = 20.00, the expected daily and monthly totals.
        invoice("INV-01", "12.35");
        invoice("INV-02", "7.65");
        // today's day number in another month of this year, and this month a year ago
        invoice("INV-OLD1", "100.00");
        invoice("INV-OLD2", "200.00");
        Calendar today = Calendar.getInstance();
        SQLiteDatabase db = new DatabaseHelper(App.context()).getWritableDatabase();
        // Calendar.MONTH counts from 0, so this is next month counted from 1. In June, 5 gives (6
        // % 12) + 1 = 7, July. In December, 11 gives 0 + 1 = 1, January. It is never the current
        // month, so INV-OLD1 counts for the year only, even though its day still matches.
        db.execSQL("UPDATE InvJournal SET TransMonth=? WHERE InvoiceID='INV-OLD1'", new Object[] { (today.get(Calendar.MONTH) + 1) % 12 + 1 });
        // A year back, INV-OLD2 falls outside every total, so the yearly total is 20.00 + 100.00 =
        // 120.00.
        db.execSQL("UPDATE InvJournal SET TransYear=? WHERE InvoiceID='INV-OLD2'", new Object[] { today.get(Calendar.YEAR) - 1 });
        line("1", "P001", "Cola", "5");
        line("2", "P002", "Chips", "1");
        line("3", "P001", "Cola", "2");

        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
        Welcome home = controller.get();
        // Runs work posted to the main thread during setup before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int amount : new int[] { R.id.lbTotalSalesDailyAmount, R.id.lbTotalSalesMonthlyAmount }) {
            assertEquals("20.00", ((TextView) home.findViewById(amount)).getText().toString());
        }
        assertEquals("120.00", ((TextView) home.findViewById(R.id.lbTotalSalesYearlyAmount)).getText().toString());
        // P001 sums to 7 and leads the top table; P002, with 1, heads the lowest table.
        assertEquals("P001 7", firstRow(home, R.id.Table_Top10_view));
        assertEquals("P002 1", firstRow(home, R.id.Table_TopLow_view));
        assertEquals("admin", ((TextView) home.findViewById(R.id.txtUserID)).getText().toString());

        RecyclerView menu = home.findViewById(R.id.RecyclerView);
        View header = menu.getLayoutManager().findViewByPosition(0);
        assertEquals("admin", ((TextView) header.findViewById(R.id.txtCustID)).getText().toString());
        assertEquals("Telvanex Mart", ((TextView) header.findViewById(R.id.description)).getText().toString());
        // Position 0 is the header; tapping it is expected to start nothing.
        tap(menu, 0);
        assertNull(opened(home));

        // Entry n sits at position n, so arrays are read at position - 1. Exit has no screen, so
        // `screens` has 7 items and the loop taps only positions below 8.
        String[] titles = { "Products", "Settings", "Import data", "Stock on hand", "Report", "GPS", "Licence", "Exit" };
        int[] icons = { R.drawable.sales, R.drawable.setting, R.drawable.imp, R.drawable.inventory, R.drawable.report,
                R.drawable.location, R.drawable.key, R.drawable.exit };
        Class<?>[] screens = { Products.class, AppSetup.class, DownloadData.class, OnHand.class, SalesReport.class,
                GPS.class, ActivateLicense.class };
        // 9 rows are the header plus 8 entries.
        assertEquals(9, menu.getAdapter().getItemCount());
        for (int position = 1; position <= 8; position++) {
            menu.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View row = menu.getLayoutManager().findViewByPosition(position);
            assertEquals(titles[position - 1], ((TextView) row.findViewById(R.id.rowText)).getText().toString());
            assertEquals(icons[position - 1],
                    shadowOf(((ImageView) row.findViewById(R.id.rowIcon)).getDrawable()).getCreatedFromResId());
            if (position < 8) {
                tap(menu, position);
                // opened consumed this intent, so the next pass sees only its own.
                assertEquals(screens[position - 1].getName(), opened(home));
            }
        }

        // Back is expected to start the home launcher (ACTION_MAIN with CATEGORY_HOME).
        home.onBackPressed();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, back.getAction());
        assertTrue(back.hasCategory(Intent.CATEGORY_HOME));

        // a sale made on another screen shows on return
        invoice("INV-03", "5.00");
        line("4", "P003", "Gum", "9");
        // A full lifecycle round trip; the screen is expected to recompute its figures on the way
        // back.
        controller.pause().stop().restart().start().resume();
        // 120.00 + 5.00 = 125.00.
        assertEquals("125.00", ((TextView) home.findViewById(R.id.lbTotalSalesYearlyAmount)).getText().toString());
        // Gum's 9 now beats Cola's 7.
        assertEquals("P003 9", firstRow(home, R.id.Table_Top10_view));

        // Position 8 is Exit, which is expected to finish the activity.
        tap(menu, 8);
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusesReportAndGpsToAUserWhoIsNotAdmin() {
        HashMap<String, String> user = new HashMap<>();
        user.put("pos_userID", "cashier");
        user.put("pos_password", "cashier123");
        user.put("pos_deviceID", "POS01");
        user.put("pos_admin", "0");
        user.put("pos_sub_admin", "0");
        user.put("pos_user", "1");
        // All admin flags are "0" and only pos_user is "1"; the next line makes this cashier the
        // current sales agent.
        new DatabaseHelper(App.context()).insertUser(user);
        new EasyPosPreferences().setSalesAgent(App.context(), "cashier");

        Welcome home = Robolectric.buildActivity(Welcome.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.RecyclerView);
        // Positions 5 and 6 are Report and GPS, as in the titles of the first test.
        tap(menu, 5);
        assertEquals("Sorry You Don't Have Permission To View Report",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The first refusal is closed before the GPS tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        tap(menu, 6);
        assertEquals("Sorry You Don't Have Permission To Manage GPS",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Since opened takes the first started intent, null means neither refused entry opened a
        // screen.
        assertNull(opened(home));
    }
}
