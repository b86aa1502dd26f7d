/*
 * Shows a sales report screen that pulls invoice and order rows from a web server, stores them in
 * the local SQLite database, and then draws day, month and year invoice totals plus a commission
 * table and two product tables from that database. onCreate binds the views, resolves the server
 * base URL and starts two independent POST requests, syncInvoices and syncSales, which the refresh
 * menu item also reruns. Each non-empty response is parsed row by row: every row is inserted
 * locally, acknowledged to the server with a second POST, and followed by a full redraw of the
 * related views. An empty response instead shows a modal dialog whose OK button redraws the same
 * views from data already stored. The dbHelper, database and values fields are shared scratch
 * state that each method reassigns, so none of them stays valid across methods.
 */
package biz.telvanex.easypos.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import biz.telvanex.easypos.R;
import biz.telvanex.easypos.EasyPosPreferences;
import biz.telvanex.easypos.database.DatabaseHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The load methods query the database synchronously on whichever thread calls them; here that is
 * the UI thread, through dialog clicks and HTTP response callbacks whose handlers were created on
 * it.
 */
public class SalesReport extends AppCompatActivity {

    /**
     * Value views that receive the formatted sums; the load*Total methods write to them, so they
     * must be bound in onCreate before any response arrives.
     */
    TextView dailySalesAmount;
    TextView monthlySalesAmount;
    TextView yearlySalesAmount;

    /**
     * Caption views that only receive the custom typeface in onCreate; nothing else in the class
     * reads them.
     */
    TextView top10Label;
    TextView low10Label;
    TextView dailySalesLabel;
    TextView monthlySalesLabel;
    TextView yearlySalesLabel;
    TextView totalDailySalesLabel;
    TextView totalMonthSalesLabel;
    TextView totalYearlySalesLabel;
    TextView commissionLabel;
    TextView headerLabel;

    /**
     * Preferences accessor used in onCreate to read the server base URL.
     */
    EasyPosPreferences serverConfig;

    /**
     * Last sums read by the three load*Total methods; each call overwrites its own field before
     * setting the matching view.
     */
    double dailyTotal, monthlyTotal, yearlyTotal;

    /**
     * Tables rebuilt from scratch by loadTop10Table, loadLow10Table and loadCommissionTable.
     */
    TableLayout top10Table, low10Table, commissionTable;

    /**
     * Base URL that every request appends an endpoint path to without adding a separator, so it
     * has to end with a slash.
     */
    String serverUrl;

    /**
     * One dialog shared by both sync methods: each shows it and each hides it in its own
     * callbacks, so it disappears as soon as the first of the two responses arrives.
     */
    ProgressDialog progressDialog;

    /**
     * Kept so anonymous handler and listener classes can pass the Activity to AlertDialog.Builder,
     * where a plain this would mean the inner object.
     */
    Activity activity = this;

    /**
     * Row buffer rebuilt for each JSON element in saveInvoices and saveOrders and handed to the
     * helper's insert method.
     */
    HashMap<String, String> values;

    /**
     * Handles reassigned by nearly every method; each method opens them, uses them and closes them
     * again, so they hold no useful state between calls.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;

    /**
     * Fetches invoice rows and either stores them through saveInvoices or, for an empty reply,
     * asks the user to acknowledge and then redraws the totals and commission table from local
     * data. The request carries no parameters, so the server alone decides which rows come back.
     */
    public void syncInvoices() {

        // Shown before the request so the non-cancelable dialog covers the screen until a callback
        // hides it.
        progressDialog.show();

        // Uses the standard ports 80 and 443 for http and https URLs.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(serverUrl + "exportData/getInvData.php", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {

                progressDialog.hide();

                // Only 404 and 500 get their own messages; every other status, including failures
                // with no HTTP response at all, falls through to the generic connectivity message.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                progressDialog.hide();

                // UTF-8 is a charset every Java platform must support, so the catch is not
                // expected to run; the decoded body is then compared as a whole string.
                String response = null;
                try {
                    response = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // An exact "[]" means the server returned no invoice rows. The dialog can only be
                // closed through OK, and OK is what triggers the redraw, so the views keep their
                // old values until the user answers.
                if (response.equals("[]")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                    builder.setMessage("Sorry! No record found in Server");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            loadDailyTotal();
                            loadMonthlyTotal();
                            loadYearlyTotal();

                            loadCommissionTable();

                        }
                    });
                    builder.show();

                } else if (response.equals("\n\n[]")) {

                    // The same empty array preceded by two newlines gets a different message; the
                    // redraw on OK is identical to the branch above.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                    builder.setMessage("Sorry! There is no new data");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            loadDailyTotal();
                            loadMonthlyTotal();
                            loadYearlyTotal();

                            loadCommissionTable();

                        }
                    });
                    builder.show();

                } else {

                    // Any other body is treated as a JSON array; text that is not valid JSON makes
                    // saveInvoices log the parse error and redraw nothing.
                    saveInvoices(response);
                }

            }
        });
    }

    /**
     * Parses the invoice array and, for each element in order, copies the listed fields as strings
     * into values, inserts that row into the local report table, reports the row's new sync state
     * to the server and redraws the totals and commission table. Work is done per element, so
     * three elements give three inserts, three status posts and three full redraws.
     */
    public void saveInvoices(final String jsonString) {
        JSONArray allInvJsonArray;
        try {
            //create Gson instance
            Gson gson = new GsonBuilder().create();

            // Throws JSONException for malformed text, which the outer catch logs, leaving the
            // database untouched.
            allInvJsonArray = new JSONArray(jsonString);
            System.out.println(allInvJsonArray.length());

            // An empty array skips the loop entirely, so nothing is inserted or redrawn in that
            // case.
            if (allInvJsonArray.length() != 0) {

                for (int i = 0; i < allInvJsonArray.length(); i++) {
                    // Each element must be a JSON object; otherwise the cast throws
                    // ClassCastException, which is not a JSONException and so is not caught here.
                    JSONObject obj = (JSONObject) allInvJsonArray.get(i);

                    values = new HashMap<String, String>();

                    // obj.get throws JSONException when a key is absent, ending the whole loop
                    // through the outer catch; rows inserted for earlier elements stay in the
                    // database. A JSON null is stored as the text "null", since get returns
                    // JSONObject.NULL whose toString gives that word.
                    values.put("InvoiceID", obj.get("InvoiceID").toString());
                    values.put("SalesID", obj.get("SalesID").toString());
                    values.put("CustID", obj.get("CustID").toString());
                    values.put("CustName", obj.get("CustName").toString());
                    values.put("InvAmount", obj.get("InvAmount").toString());
                    values.put("TaxAmount", obj.get("TaxAmount").toString());
                    values.put("TotalDiscount", obj.get("TotalDiscount").toString());
                    values.put("Rounding", obj.get("Rounding").toString());
                    values.put("Commission", obj.get("Commission").toString());
                    values.put("TransDate", obj.get("TransDate").toString());
                    values.put("SalesType", obj.get("SalesType").toString());
                    values.put("PaymType", obj.get("PaymType").toString());
                    values.put("PaymAmt", obj.get("PaymAmt").toString());
                    values.put("ChangeAmt", obj.get("ChangeAmt").toString());
                    values.put("Status", obj.get("Status").toString());
                    values.put("TransDay", obj.get("TransDay").toString());
                    values.put("TransMonth", obj.get("TransMonth").toString());
                    values.put("TransYear", obj.get("TransYear").toString());
                    values.put("DeviceID", obj.get("DeviceID").toString());
                    values.put("DeviceUser", obj.get("DeviceUser").toString());
                    values.put("Location", obj.get("Location").toString());
                    values.put("Sync", obj.get("Sync").toString());

                    // A fresh helper is opened and closed around each single insert, so no
                    // database connection is held while the status post below is in flight.
                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();

                    dbHelper.insertInvoiceReport(values);

                    dbHelper.close();
                    database.close();

                    HashMap<String, String> syncStatusMap = new HashMap<String, String>();
                    ArrayList<HashMap<String, String>> syncStatusMapList = new ArrayList<HashMap<String, String>>();

                    // Wrapping the map in a one-element list makes Gson write a JSON array holding
                    // one object with the keys invoiceID and Sync; for an invoice whose ID is 17
                    // that object carries "17" and "2".
                    syncStatusMap.put("invoiceID", obj.get("InvoiceID").toString());
                    syncStatusMap.put("Sync", "2");
                    syncStatusMapList.add(syncStatusMap);
                    String syncStatusJSON = gson.toJson(syncStatusMapList);

                    // The post is asynchronous, so the loop goes on and redraws before the server
                    // replies; a failed post only shows a toast and the local row stays inserted.
                    reportInvSyncStatus(syncStatusJSON);

                    // Recomputed after every element rather than once after the loop, so n
                    // invoices cost n rounds of the three sum queries and the commission rebuild.
                    loadDailyTotal();
                    loadMonthlyTotal();
                    loadYearlyTotal();

                    loadCommissionTable();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and reply handling as syncInvoices, but for order lines: the endpoint differs,
     * rows go to saveOrders, and the empty-reply dialogs redraw the top and low product tables
     * instead of the totals.
     */
    public void syncSales() {

        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(serverUrl + "exportData/getSalesData.php", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {

                // Hides the shared dialog even if the invoice request is still pending.
                progressDialog.hide();

                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                progressDialog.hide();

                String response = null;
                try {
                    response = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Exact-match checks as in syncInvoices; only these two strings count as empty,
                // anything else goes to saveOrders.
                if (response.equals("[]")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                    builder.setMessage("Sorry! No record found in Server");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            loadTop10Table();
                            loadLow10Table();
                        }
                    });
                    builder.show();

                } else if (response.equals("\n\n[]")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                    builder.setMessage("Sorry! There is no new data");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            loadTop10Table();
                            loadLow10Table();
                        }
                    });
                    builder.show();

                } else {

                    saveOrders(response);
                }

            }


        });
    }


    /**
     * Posts one acknowledgement JSON string as the form field syncStatusJSON. The reply is decoded
     * but not used further, so success has no visible effect, while any failure shows a brief
     * generic toast without retrying.
     */
    public void reportInvSyncStatus(String syncStatusJSON) {
        System.out.println(syncStatusJSON);

        // Unlike the sync methods this shows no progress dialog, so several of these posts can be
        // in flight at once, one per saved row.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("syncStatusJSON", syncStatusJSON);

        client.post(serverUrl + "exportData/geInvSyncStatus.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {

                // Every failure, whatever its status code, gives the same message.
                Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                String response = null;
                try {
                    response = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Sums InvAmount over today's rows of InvJourReport and writes the result to dailySalesAmount
     * with two decimals.
     */
    public void loadDailyTotal() {

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getWritableDatabase();

        // Day, month and year come from the device clock in its default time zone.
        Date currentDate = new Date();
        // Each date part is formatted and parsed back to an int, which drops leading zeros: on the
        // 5th of March dd is 5 and mm is 3, so the bound arguments are "5" and "3" rather than
        // "05" and "03".
        int dd = Integer.parseInt(new SimpleDateFormat("dd").format(currentDate));
        int mm = Integer.parseInt(new SimpleDateFormat("MM").format(currentDate));
        int yyyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(currentDate));

        try {
            // Only today's invoices count: day, month and year must all match.
            String sql = "SELECT sum(InvAmount) FROM InvJourReport WHERE TransDay=? AND TransMonth=? AND TransYear=?";
            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(dd), String.valueOf(mm), String.valueOf(yyyy) });

            if (cursor != null || cursor.getCount() > 0) {

                // An aggregate query without GROUP BY returns exactly one row, so moveToFirst
                // succeeds even when no invoice matches; the sum in that row is then NULL rather
                // than a number.
                if (cursor.moveToFirst()) {

                    dailyTotal = cursor.getDouble(0);

                } else {

                    dailyTotal = 0.00;

                }
                // %.2f rounds to two decimals using the default locale, so 1234.5 becomes
                // "1234.50", or "1234,50" where the locale uses a decimal comma.
                dailySalesAmount.setText(String.format("%.2f", dailyTotal));
            }
            cursor.close();
            dbHelper.close();
            database.close();
        } catch (Exception ex) {
            // Any failure in the query, such as a missing table, is reported as a toast with the
            // exception message instead of ending the activity.
            Toast.makeText(getApplicationContext(), "Error ....." + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Counterpart of saveInvoices for order lines: each element's listed fields go through
     * insertSalesData, the acknowledgement is posted through reportOrderSyncStatus, and both
     * product tables are rebuilt after every element.
     */
    public void saveOrders(final String jsonString) {

        JSONArray allOrderJsonArray;

        try {
            //create Gson instance
            Gson gson = new GsonBuilder().create();

            allOrderJsonArray = new JSONArray(jsonString);
            System.out.println(allOrderJsonArray.length());

            if (allOrderJsonArray.length() != 0) {
                for (int i = 0; i < allOrderJsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) allOrderJsonArray.get(i);

                    values = new HashMap<String, String>();
                    // Missing keys end the loop through the outer catch as in saveInvoices; every
                    // value is copied as text, so quantities and prices reach the helper as
                    // strings.
                    values.put("order_id", obj.get("order_id").toString());
                    values.put("line_id", obj.get("line_id").toString());
                    values.put("product_id", obj.get("product_id").toString());
                    values.put("product_name", obj.get("product_name").toString());
                    values.put("product_qty", obj.get("product_qty").toString());
                    values.put("product_uom", obj.get("product_uom").toString());
                    values.put("product_location", obj.get("product_location").toString());
                    values.put("product_price", obj.get("product_price").toString());
                    values.put("product_discount", obj.get("product_discount").toString());
                    values.put("product_tax", obj.get("product_tax").toString());
                    values.put("product_tax_code", obj.get("product_tax_code").toString());
                    values.put("product_category", obj.get("product_category").toString());
                    values.put("product_sub_category", obj.get("product_sub_category").toString());
                    values.put("promo_code", obj.get("promo_code").toString());
                    values.put("promo_type", obj.get("promo_type").toString());
                    values.put("line_amount", obj.get("line_amount").toString());
                    values.put("line_commission", obj.get("line_commission").toString());
                    values.put("status", obj.get("status").toString());
                    values.put("trans_date", obj.get("trans_date").toString());
                    values.put("trans_time", obj.get("trans_time").toString());
                    values.put("DeviceID", obj.get("DeviceID").toString());
                    values.put("DeviceUser", obj.get("DeviceUser").toString());
                    values.put("Sync", obj.get("Sync").toString());

                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();

                    dbHelper.insertSalesData(values);

                    dbHelper.close();
                    database.close();

                    HashMap<String, String> syncStatusMap = new HashMap<String, String>();
                    ArrayList<HashMap<String, String>> syncStatusMapList = new ArrayList<HashMap<String, String>>();

                    // Acknowledged by order_id rather than line_id, so an order with several lines
                    // sends the same acknowledgement once per line.
                    syncStatusMap.put("order_id", obj.get("order_id").toString());
                    syncStatusMap.put("Sync", "2");
                    syncStatusMapList.add(syncStatusMap);
                    String syncStatusJSON = gson.toJson(syncStatusMapList);

                    reportOrderSyncStatus(syncStatusJSON);

                    // Both tables are cleared and refilled per element, so n elements cause 2n
                    // full table rebuilds.
                    loadTop10Table();
                    loadLow10Table();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as loadDailyTotal, but matching only month and year, so the sum covers every
     * stored day of the current month.
     */
    public void loadMonthlyTotal() {

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getWritableDatabase();

        Date currentDate = new Date();
        int mm = Integer.parseInt(new SimpleDateFormat("MM").format(currentDate));
        int yyyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(currentDate));

        try {
            // The month is matched within this year, e.g. TransMonth=3 for "03" and TransYear=2024.
            String sql = "SELECT sum(InvAmount) FROM InvJourReport WHERE TransMonth=? AND TransYear=?";
            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(mm), String.valueOf(yyyy) });

            if (cursor != null || cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    monthlyTotal = cursor.getDouble(0);
                } else {
                    monthlyTotal = 0.00;

                }
                // Formatting follows the same locale rule as the daily total.
                monthlySalesAmount.setText(String.format("%.2f", monthlyTotal));
            }
            cursor.close();
            dbHelper.close();
            database.close();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error ....." + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same one-shot post as reportInvSyncStatus, sent to the order acknowledgement endpoint.
     */
    public void reportOrderSyncStatus(String syncStatusJSON) {
        System.out.println(syncStatusJSON);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("syncStatusJSON", syncStatusJSON);

        client.post(serverUrl + "exportData/getOrderSyncStatus.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {

                Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                String response = null;
                try {
                    response = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Sums InvAmount over every row whose TransYear equals the current year.
     */
    public void loadYearlyTotal() {

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getWritableDatabase();

        Date currentDate = new Date();
        int yyyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(currentDate));

        try {

            // The year is placed directly into the SQL text; it is an int parsed from the
            // formatted date, so only digits are added, and rawQuery gets no bound arguments.
            String sql = "SELECT sum(InvAmount) FROM InvJourReport WHERE TransYear=" + yyyy;
            Cursor cursor = database.rawQuery(sql, null);

            if (cursor != null || cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    yearlyTotal = cursor.getDouble(0);
                } else {
                    yearlyTotal = 0.00;

                }
                yearlySalesAmount.setText(String.format("%.2f", yearlyTotal));
            }
            cursor.close();
            dbHelper.close();
            database.close();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error ....." + ex.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Rebuilds the commission table from the helper's commission report cursor, one TableRow per
     * result row and one TextView per column, showing each value as text in cursor order.
     */
    public void loadCommissionTable() {

        // Cleared first so repeated calls, one per saved invoice, replace the rows instead of
        // appending to them.
        commissionTable.removeAllViews();

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();

        // Column count and order come from the helper's query, so the table shape follows whatever
        // columns it selects.
        Cursor cursor = dbHelper.getUserCommissionReport();

        int rows = cursor.getCount();
        int cols = cursor.getColumnCount();

        // Positions on the first row; with zero rows the loop below never reads the cursor, so an
        // empty report leaves an empty table.
        cursor.moveToFirst();

        // outer for loop
        for (int i = 0; i < rows; i++) {

            TableRow row = new TableRow(this);
            TableRow.LayoutParams parms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

            row.setLayoutParams(parms);

            // inner for loop
            for (int j = 0; j < cols; j++) {

                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.LEFT);
                tv.setTextSize(15);
                tv.setTextColor(Color.BLACK);
                tv.setPadding(10, 10, 10, 10);

                // getString renders numeric columns as plain text, so amounts here are not passed
                // through the %.2f formatting used for the totals.
                tv.setText(cursor.getString(j));

                row.addView(tv);

            }
            // Advanced only after all columns of the current row are read, so the next iteration
            // sees the next result row.
            cursor.moveToNext();
            commissionTable.addView(row);

            // Column indexes start at zero, so this lets the second through fifth columns expand
            // into spare width while the first keeps its natural size; repeating it on later
            // iterations changes nothing.
            commissionTable.setColumnStretchable(1, true);
            commissionTable.setColumnStretchable(2, true);
            commissionTable.setColumnStretchable(3, true);
            commissionTable.setColumnStretchable(4, true);
        }

        cursor.close();
        dbHelper.close();
        database.close();

    }

    /**
     * Same row-and-column rendering as loadCommissionTable, fed by getTopSalesDataProducts; how
     * many rows appear and in what order depends entirely on that query.
     */
    public void loadTop10Table() {

        // Cleared first so each call, one per saved order line, replaces the previous contents.
        top10Table.removeAllViews();

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();

        Cursor cursor = dbHelper.getTopSalesDataProducts();

        int rows = cursor.getCount();
        int cols = cursor.getColumnCount();

        cursor.moveToFirst();

        // outer for loop
        for (int i = 0; i < rows; i++) {

            TableRow row = new TableRow(this);
            TableRow.LayoutParams parms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

            row.setLayoutParams(parms);

            // inner for loop
            for (int j = 0; j < cols; j++) {

                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.LEFT);
                tv.setTextSize(15);
                tv.setTextColor(Color.BLACK);
                tv.setPadding(10, 10, 10, 10);

                tv.setText(cursor.getString(j));

                row.addView(tv);

            }
            cursor.moveToNext();
            top10Table.addView(row);

            top10Table.setColumnStretchable(1, true);
            top10Table.setColumnStretchable(2, true);
            top10Table.setColumnStretchable(3, true);
            top10Table.setColumnStretchable(4, true);
        }

        cursor.close();
        dbHelper.close();
        database.close();

    }

    /**
     * Mirror of loadTop10Table, with getLeastSalesDataProducts supplying the rows.
     */
    public void loadLow10Table() {

        low10Table.removeAllViews();

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();

        Cursor cursor = dbHelper.getLeastSalesDataProducts();

        int rows = cursor.getCount();
        int cols = cursor.getColumnCount();

        cursor.moveToFirst();

        // outer for loop
        for (int i = 0; i < rows; i++) {

            TableRow row = new TableRow(this);
            TableRow.LayoutParams parms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

            row.setLayoutParams(parms);

            // inner for loop
            for (int j = 0; j < cols; j++) {

                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.LEFT);
                tv.setTextSize(15);
                tv.setTextColor(Color.BLACK);
                tv.setPadding(10, 10, 10, 10);

                tv.setText(cursor.getString(j));

                row.addView(tv);

            }
            cursor.moveToNext();
            low10Table.addView(row);

            low10Table.setColumnStretchable(1, true);
            low10Table.setColumnStretchable(2, true);
            low10Table.setColumnStretchable(3, true);
            low10Table.setColumnStretchable(4, true);
        }

        cursor.close();
        dbHelper.close();
        database.close();

    }


    /**
     * Builds the screen and then starts both syncs; that order matters because the callbacks write
     * to the views and the progress dialog set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_report);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.menu_bar);
        setSupportActionBar(myToolbar);

        // setStatusBarColor exists from API 21; the window must draw system bar backgrounds and
        // must not be translucent for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#1976d2"));
        }

        Typeface orangeJuice = Typeface.createFromAsset(this.getAssets(), "fonts/orange_juice.ttf");
        Typeface agentOrange = Typeface.createFromAsset(this.getAssets(), "fonts/AgentOrange.ttf");
        Typeface snackerComicTypeFace = Typeface.createFromAsset(this.getAssets(), "fonts/SnackerComic.ttf");
        Typeface pinball = Typeface.createFromAsset(this.getAssets(), "fonts/Sans Serif Shaded.ttf");

        serverConfig = new EasyPosPreferences();
        serverConfig.getSalesAgent(activity);

        // The URL saved in preferences wins; only when it is null or empty does the one stored in
        // the local database take its place.
        serverUrl = serverConfig.getWebAppUrl(activity);
        if (serverUrl == null || serverUrl.equals("")) {
            dbHelper = new DatabaseHelper(getApplicationContext());
            database = dbHelper.getReadableDatabase();

            serverUrl = dbHelper.getWebApp();

            dbHelper.close();
            database.close();
        }

        // Must exist before syncInvoices runs, since both sync methods call show on it straight
        // away; being non-cancelable, only a response callback removes it.
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setMessage("synchronizing  Data. Please wait...");
        progressDialog.setCancelable(false);

        commissionLabel = (TextView) findViewById(R.id.lbCommission);
        commissionLabel.setTypeface(snackerComicTypeFace);

        headerLabel = (TextView) findViewById(R.id.txtHeader);
        headerLabel.setTypeface(snackerComicTypeFace);

        dailySalesAmount = (TextView) findViewById(R.id.lbTotalSalesDailyAmount);

        monthlySalesAmount = (TextView) findViewById(R.id.lbTotalSalesMonthlyAmount);

        yearlySalesAmount = (TextView) findViewById(R.id.lbTotalSalesYearlyAmount);

        totalDailySalesLabel = (TextView) findViewById(R.id.lbTotalDailySales);
        totalDailySalesLabel.setTypeface(snackerComicTypeFace);

        totalMonthSalesLabel = (TextView) findViewById(R.id.lbTotalMonthSales);
        totalMonthSalesLabel.setTypeface(snackerComicTypeFace);

        totalYearlySalesLabel = (TextView) findViewById(R.id.lbTotalYearlySales);
        totalYearlySalesLabel.setTypeface(snackerComicTypeFace);

        top10Label = (TextView) findViewById(R.id.lbtop10Product);
        top10Label.setTypeface(snackerComicTypeFace);

        low10Label = (TextView) findViewById(R.id.lblow10Product);
        low10Label.setTypeface(snackerComicTypeFace);

        dailySalesLabel = (TextView) findViewById(R.id.lbDailySales);
        dailySalesLabel.setTypeface(snackerComicTypeFace);

        monthlySalesLabel = (TextView) findViewById(R.id.lbMonthlySales);
        monthlySalesLabel.setTypeface(snackerComicTypeFace);

        yearlySalesLabel = (TextView) findViewById(R.id.lbYearlySales);
        yearlySalesLabel.setTypeface(snackerComicTypeFace);

        // Bound here, before the requests start, because the empty-reply dialogs and the save
        // methods rebuild these tables.
        top10Table = (TableLayout) findViewById(R.id.Table_Top10_view);
        low10Table = (TableLayout) findViewById(R.id.Table_TopLow_view);
        commissionTable = (TableLayout) findViewById(R.id.Table_commission_view);

        // The two requests run in parallel, so their callbacks can arrive in either order.
        syncInvoices();

        syncSales();
    }

    /**
     * Inflates the report menu, which holds the refresh action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The refresh action repeats the startup syncs; the views change only once the new
        // responses arrive, and other items are left to the superclass.
        if (id == R.id.action_refresh) {

            syncInvoices();

            syncSales();
        }

        return super.onOptionsItemSelected(item);
    }

}
