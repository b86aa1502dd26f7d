/*
 * Runs the sales report against a local WebAppServer. The report pulls invoice journals and sales
 * lines from the web app, stores them in the InvJourReport and SalesData tables, and reports each
 * one back so the server stops exporting it. It then shows day, month and year totals plus
 * commission, best-seller and worst-seller tables. Sales rows are written through DatabaseHelper
 * and uploaded with plain form POSTs, and a second opening checks that rows already taken are not
 * pulled or stored again.
 */
package biz.telvanex.easypos.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.telvanex.easypos.App;
import biz.telvanex.easypos.R;
import biz.telvanex.easypos.WebAppServer;
import biz.telvanex.easypos.database.DatabaseHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SalesReportTest {
    /**
     * Formats the current date, so the inserted rows fall on today whatever day the test runs.
     */
    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // A POST with form fields, as loopj's RequestParams sends them; answers the body
    private static String post(String url, String field, String value) throws Exception {
        // A null field sends an empty body, still as a POST because doOutput is set; otherwise the
        // body is one URL-encoded field=value pair.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(field == null ? new byte[0] : (field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole body as one token; an empty body gives
        // the empty string.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /**
     * Returns each row as its columns joined by | and ended by ;, so a count query gives for
     * example 4; and a multi-row select gives every row in one string.
     */
    private static String query(String sql) {
        Cursor cursor = new DatabaseHelper(App.context()).getReadableDatabase().rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                out.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            out.append(';');
        }
        cursor.close();
        return out.toString();
    }

    private static SalesReport open() {
        return Robolectric.buildActivity(SalesReport.class).setup().get();
    }

    // Waits for both syncs' dialogs, taps OK on each, answers their messages
    private static List<String> answerDialogs() throws Exception {
        // Polls until exactly two alert dialogs are showing, one per sync, leaving out progress
        // dialogs. The list is rebuilt on each poll, so dialogs dismissed meanwhile drop out.
        List<AlertDialog> dialogs = new ArrayList<>();
        App.waitFor(() -> {
            dialogs.clear();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                    dialogs.add((AlertDialog) dialog);
                }
            }
            return dialogs.size() == 2;
        });
        List<String> messages = new ArrayList<>();
        for (AlertDialog dialog : dialogs) {
            messages.add(shadowOf(dialog).getMessage().toString());
            // Each dialog is dismissed with OK; the idle then runs what those taps posted.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return messages;
    }

    // Day, month and year totals, then the commission, top and least tables
    private static String shown(SalesReport report) {
        StringBuilder out = new StringBuilder();
        // Each total is followed by a space, each table starts on a new line and each row ends in
        // ;, so three empty tables give only three line breaks after 0.00 0.00 0.00.
        for (int id : new int[] { R.id.lbTotalSalesDailyAmount, R.id.lbTotalSalesMonthlyAmount, R.id.lbTotalSalesYearlyAmount }) {
            out.append(((TextView) report.findViewById(id)).getText()).append(' ');
        }
        for (int id : new int[] { R.id.Table_commission_view, R.id.Table_Top10_view, R.id.Table_TopLow_view }) {
            TableLayout table = report.findViewById(id);
            out.append('\n');
            for (int r = 0; r < table.getChildCount(); r++) {
                TableRow row = (TableRow) table.getChildAt(r);
                for (int c = 0; c < row.getChildCount(); c++) {
                    out.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
                }
                out.append(';');
            }
        }
        return out.toString();
    }

    @Test
    public void pullsStoresAndShowsWhatTheSalesScreenUploaded() throws Exception {
        App.install();
        try (WebAppServer web = new WebAppServer()) {
            App.signIn(web.url);
            // The fresh server has no rows to export, so both endpoints answer an empty JSON
            // array.
            assertEquals("[]", post(web.url + "exportData/getInvData.php", null, null));
            assertEquals("[]", post(web.url + "exportData/getSalesData.php", null, null));
            SalesReport report = open();
            // Opening the report starts both pulls; with nothing on the server, each gives its own
            // no-record dialog and every total is 0.00.
            assertEquals(List.of("Sorry! No record found in Server", "Sorry! No record found in Server"), answerDialogs());
            assertEquals("0.00 0.00 0.00 \n\n\n", shown(report));

            // The sales screen's invoiced rows, uploaded as Products uploads them
            String day = today("dd"), month = today("MM"), year = today("yyyy");
            // A day in this month other than today: 01, or 02 when today is the 1st.
            String otherDay = day.equals("01") ? "02" : "01";
            DatabaseHelper helper = new DatabaseHelper(App.context());
            SQLiteDatabase db = helper.getWritableDatabase();
            // The ninth amount feeds the commission table per device user: admin gets 1.50 + 0 + 0
            // = 1.5 from INV1, INV3 and INV4, and cashier gets 0.5 from INV2.
            helper.insertInvoiceJournal("INV1", "S1", "C1", "Walk-in", "30.00", "1.70", "0", "0", "1.50", year + "-" + month + "-" + day,
                    "CASH", "Cash", "50", "20", "INVOICED", day, month, year, "POS01", "admin", "LOC1", "0", db);
            helper.insertInvoiceJournal("INV2", "S2", "C1", "Walk-in", "12.50", "0.70", "0", "0", "0.50", year + "-" + month + "-" + otherDay,
                    "CASH", "Cash", "12.50", "0", "INVOICED", otherDay, month, year, "POS01", "cashier", "LOC1", "0", db);
            // today's day number in another month of this year, and this month a year ago
            String otherMonth = String.format("%02d", Integer.parseInt(month) % 12 + 1), lastYear = String.valueOf(Integer.parseInt(year) - 1);
            // otherMonth wraps December to 01 (12 % 12 + 1 = 1), and month 03 gives 04. So INV3
            // counts toward the year only and INV4 toward no total, giving day 30.00, month 30 +
            // 12.5 = 42.50 and year 42.50 + 200 = 242.50.
            helper.insertInvoiceJournal("INV3", "S3", "C1", "Walk-in", "200", "0", "0", "0", "0", year + "-" + otherMonth + "-" + day,
                    "CASH", "Cash", "200", "0", "INVOICED", day, otherMonth, year, "POS01", "admin", "LOC1", "0", db);
            helper.insertInvoiceJournal("INV4", "S4", "C1", "Walk-in", "100", "0", "0", "0", "0", lastYear + "-" + month + "-" + day,
                    "CASH", "Cash", "100", "0", "INVOICED", day, month, lastYear, "POS01", "admin", "LOC1", "0", db);
            // Quantities per product: P001 3 + 1 = 4, P003 2, P002 1. The top table lists them
            // from most to least and the least table in reverse.
            String[][] lines = { { "S1", "1", "P001", "Green Tea", "3" }, { "S1", "2", "P002", "Black Coffee", "1" },
                    { "S2", "1", "P001", "Green Tea", "1" }, { "S2", "2", "P003", "Kaya Toast", "2" } };
            for (String[] l : lines) {
                helper.insertSalesLine(l[0], l[1], l[2], l[3], l[4], "EA", "LOC1", "3.50", "0", "6", "SR", "Food", "Misc", "", "", "10",
                        "0.1", "INVOICED", year + "-" + month + "-" + day, "10:00:00 AM", "POS01", "admin", "0", db);
            }
            // The helper's unsynced JSON goes up under the form field names the web app reads.
            post(web.url + "syncData/syncInvJournal.php", "invJournalJSON", helper.getUnsyncedInvoicesJson());
            post(web.url + "syncData/syncOrder.php", "OrderJSON", helper.getUnsyncedSalesLinesJson());

            // Refresh pulls them, stores them and reports each one back
            Toolbar toolbar = report.findViewById(R.id.menu_bar);
            // The toolbar's refresh item starts both pulls again.
            toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
            // Waits until both tables hold four rows and both export endpoints are empty, which
            // means every row was reported back; the two leading line breaks are part of the
            // server's answer.
            App.waitFor(() -> query("SELECT count(*) FROM InvJourReport").equals("4;") && query("SELECT count(*) FROM SalesData").equals("4;")
                    && post(web.url + "exportData/getInvData.php", null, null).equals("\n\n[]")
                    && post(web.url + "exportData/getSalesData.php", null, null).equals("\n\n[]"));
            // Stored amounts drop trailing zeros (30.00 becomes 30, 12.50 becomes 12.5), and the
            // day is stored as a plain number, so 05 becomes 5.
            assertEquals("INV1|admin|30|" + Integer.parseInt(day) + ";INV2|cashier|12.5|" + Integer.parseInt(otherDay) + ";INV3|admin|200|"
                    + Integer.parseInt(day) + ";INV4|admin|100|" + Integer.parseInt(day) + ";",
                    query("SELECT InvoiceID, DeviceUser, InvAmount, TransDay FROM InvJourReport ORDER BY InvoiceID"));
            String figures = "30.00 42.50 242.50 \ncashier|0.5;admin|1.5;"
                    + "\nP001|Green Tea|4;P003|Kaya Toast|2;P002|Black Coffee|1;"
                    + "\nP002|Black Coffee|1;P003|Kaya Toast|2;P001|Green Tea|4;";
            assertEquals(figures, shown(report));

            // Opening it again: nothing new, nothing stored twice, the same figures
            report = open();
            // The second opening pulls nothing. Each sync gives a no-new-data message, which
            // differs from the empty-server message, and the counts stay at four.
            assertEquals(List.of("Sorry! There is no new data", "Sorry! There is no new data"), answerDialogs());
            assertEquals(figures, shown(report));
            assertEquals("4;4;", query("SELECT count(*) FROM InvJourReport") + query("SELECT count(*) FROM SalesData"));
        }
    }
}
