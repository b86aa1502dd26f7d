/*
 * Lets the user choose which reference data sets to pull from the server, and replaces the
 * matching local SQLite tables with the rows that come back. Each checked box starts a download
 * method that posts to one export endpoint under serverUrl. Its success callback decodes the body
 * and, unless the body is exactly "[]", passes it to the matching save method. That method parses
 * a JSON array, drops and recreates its table, then inserts one row per element through a
 * DatabaseHelper insert method. All save methods share and reassign the dbHelper, database and
 * rowValues fields, and a 15-second timer started by the click handler closes the one shared
 * progress dialog.
 */
package biz.telvanex.easypos.getData;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import biz.telvanex.easypos.EasyPosPreferences;
import biz.telvanex.easypos.R;
import biz.telvanex.easypos.database.DatabaseHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadData extends AppCompatActivity {
    /**
     * Handle to the local database. Every step reopens it through a fresh DatabaseHelper and
     * closes it again, so it carries no open connection from one step to the next.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    /**
     * Values for the row being inserted, keyed by the names each insert method receives. Every
     * save method replaces it with a new map for each JSON element, so no values leak from one row
     * into the next.
     */
    HashMap<String, String> rowValues;
    /**
     * One dialog serves every download. Each started download calls show() on it, but only the
     * delayed task in the click handler ever dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Base address that endpoint paths and the image prefix are appended to with no separator
     * added. It must end with a path separator, so that a base ending in "/" plus
     * "exportData/getProduct.php" forms a valid path.
     */
    String serverUrl;
    /**
     * Set once in onCreate to serverUrl plus "productImage/", and put in front of each product
     * image name before it is stored.
     */
    String imageUrl;

    Button downloadButton;
    CheckBox productCheckBox, priceCheckBox, userCheckBox, settingCheckBox, companyInfoCheckBox, inventoryCheckBox;
    EasyPosPreferences prefs;
    /**
     * Kept as a named reference because inside the anonymous response handlers and click listeners
     * "this" means the anonymous object. The dialogs need the activity itself as their context.
     */
    Activity activity = this;



    //Download the product list from the server and store it in the local Product table
    public void downloadProducts() {
        // Calling show() on a dialog that is already visible has no further effect, so several
        // checked boxes still produce a single dialog.
        progressDialog.show();

        // A new client is built for each call, with the usual ports 80 and 443. The post below
        // sends no parameters, so the endpoint returns its whole product list unfiltered.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(serverUrl + "exportData/getProduct.php", new AsyncHttpResponseHandler() {

            // A failed request only shows a toast chosen by status code: 404, 500, or a generic
            // message for any other code. The local Product table is left untouched, and the
            // progress dialog stays up until the click handler's timer closes it.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // When Http response code is '404'
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                            Toast.LENGTH_LONG).show();
                }
            }

            // A successful reply is turned into text and then either reported as empty or handed
            // to saveProducts. Nothing here tells the user that the save worked; the only
            // completion message is the timer toast.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String str = null;
                try {
                    // The body is read as UTF-8, which every Java platform supports, so the catch
                    // block is not reached in practice.
                    str = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Only the exact two-character body "[]" counts as empty. A body such as "[ ]" or
                // "[]" followed by a newline goes to saveProducts, which parses zero elements and
                // returns without any message.
                if (str.equals("[]")) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            activity,R.style.MyAlertDialogStyle);
                    alertDialog.setMessage("Sorry! No record found in Server");
                    // Not cancelable, so the dialog closes only through its OK button.
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });

                    alertDialog.show();
                } else {
                    // All parsing and every database write for this data set happen inside this
                    // callback, after the reply has arrived.
                    saveProducts(str);
                }

            }
        });
    }

    /**
     * Replaces the Product table with the rows in jsonString, always in the order drop, create,
     * insert, each step using its own helper that is closed straight after. A string that is not a
     * JSON array throws JSONException, which the outer catch swallows, so the table is left alone.
     * An empty array also leaves the old table in place, because the drop sits inside the length
     * check.
     */
    public void saveProducts(String jsonString) {

        String id,productName,productUOM,productPrice,productQty,productImage,productDiscount,
                productCategory,productSubCategory,productBarcode,productCondition,productTaxCode,productTax;
        try {
            JSONArray productArray = new JSONArray(jsonString);
            // Prints the element count to standard output, for example 3 for a reply listing three
            // products.
            System.out.println(productArray.length());

            // Keeping the drop behind this check means an empty array never wipes the products
            // already stored on the device.
            if(productArray.length()!=0) {
                //Drop Product Table if Already Exists

                try {
                    // An exception in the drop step is only logged, and the method goes on to the
                    // create step below.
                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    String deletePreviousTableQuery = "DROP TABLE IF EXISTS Product";
                    database.execSQL(deletePreviousTableQuery);
                    dbHelper.close();
                    database.close();
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }
                //Create Product Table
                try {

                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // Only product_id, name, uom, price and qty are declared NOT NULL; the other
                    // columns may be left empty. The _id key is generated locally, so the server's
                    // identifier is kept as text in product_id.
                    String createquery = "CREATE TABLE Product "
                            + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "product_id TEXT NOT NULL, "
                            + "product_name TEXT NOT NULL, "
                            + "product_uom TEXT NOT NULL, "
                            + "product_price REAL NOT NULL, "
                            + "product_qty REAL NOT NULL , "
                            + "product_image TEXT, "
                            + "product_tax TEXT, "
                            + "product_discount REAL, "
                            + "product_tax_code TEXT, "
                            + "product_category TEXT, "
                            + "product_sub_category TEXT, "
                            + "product_barcode TEXT, "
                            + "product_condition TEXT"
                            + ");";
                    database.execSQL(createquery);
                    dbHelper.close();
                    database.close();
                    Log.e("DATABASE OPERATION", "Table Created  ");
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }

                // Each element is inserted as soon as it is read. If a later element fails, the
                // rows already inserted stay in the new table, and the table holds only part of
                // the reply.
                for (int i = 0; i < productArray.length(); i++) {
                    // Every element must be a JSON object, otherwise this cast fails.
                    JSONObject productObject = (JSONObject) productArray.get(i);
                    rowValues = new HashMap<String, String>();

                    // JSONObject.get throws JSONException when a key is missing, which ends the
                    // whole loop through the outer catch. A JSON null comes out as the text
                    // "null", and numbers come out as their text form, so 12.5 becomes "12.5".
                    id = productObject.get("product_id").toString();
                    rowValues.put("product_id", id);
                    productName = productObject.get("product_name").toString();
                    rowValues.put("product_name", productName);
                    productUOM = productObject.get("product_uom").toString();
                    rowValues.put("product_uom", productUOM);
                    productPrice = productObject.get("product_price").toString();
                    rowValues.put("product_price", productPrice);
                    productQty = productObject.get("product_qty").toString();
                    rowValues.put("product_qty", productQty);
                    productImage = productObject.get("product_image").toString();
                    // The stored value is the full image location rather than the bare name: an
                    // image "a.png" becomes serverUrl + "productImage/a.png".
                    rowValues.put("product_image", imageUrl+productImage);
                    productTax = productObject.get("product_tax").toString();
                    rowValues.put("product_tax", productTax);
                    productDiscount = productObject.get("product_discount").toString();
                    rowValues.put("product_discount", productDiscount);
                    productTaxCode = productObject.get("product_tax_code").toString();
                    rowValues.put("product_tax_code", productTaxCode);
                    productCategory = productObject.get("product_category").toString();
                    rowValues.put("product_category", productCategory);
                    productSubCategory = productObject.get("product_sub_category").toString();
                    rowValues.put("product_sub_category", productSubCategory);
                    productBarcode = productObject.get("product_barcode").toString();
                    rowValues.put("product_barcode", productBarcode);
                    productCondition = productObject.get("product_condition").toString();
                    rowValues.put("product_condition", productCondition);

                    //insert product
                    dbHelper = new DatabaseHelper(DownloadData.this.getApplicationContext());
                    // A helper is opened and closed for every row, so a reply of 100 products
                    // opens the database 100 times after the drop and create steps.
                    database = dbHelper.getReadableDatabase();
                    // The map keys passed here have exactly the same names as the Product columns
                    // created above.
                    dbHelper.insertProduct(rowValues);
                    dbHelper.close();
                    database.close();
                }

            }
        } catch (JSONException e) {

            // Malformed JSON or a missing field ends up here. Only a stack trace is printed and no
            // message reaches the user.
            e.printStackTrace();
        }
    }

    /**
     * Same request and dispatch flow as downloadProducts, against the inventory export endpoint,
     * ending in saveInventory.
     */
    public void downloadInventory() {
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(serverUrl + "exportData/getInventory.php", new AsyncHttpResponseHandler() {

            // Failure handling matches the product download: a toast only, with the Inventory
            // table left unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // When Http response code is '404'
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String str = null;
                try {
                    str = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // As with products, only the exact body "[]" shows the no-record dialog. Any other
                // text, including an array with only whitespace inside, goes to saveInventory.
                if (str.equals("[]")) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            activity,R.style.MyAlertDialogStyle);
                    alertDialog.setMessage("Sorry! No record found in Server");
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });

                    alertDialog.show();
                } else {
                    saveInventory(str);
                }

            }
        });
    }

    /**
     * Replaces the Inventory table with six fields per element, following the same drop, create
     * and per-row insert order as saveProducts. An empty array or unparsable text leaves the
     * existing table alone.
     */
    public void saveInventory(String jsonString) {

        String inventProductID, inventProductName, inventProductQty, inventProductUOM,
                inventProductLocation , inventProductStatus;
        try {
            JSONArray inventoryArray = new JSONArray(jsonString);
            System.out.println(inventoryArray.length());

            // The drop is guarded by the element count, so a reply with no elements keeps the
            // current stock rows.
            if(inventoryArray.length()!=0) {
                //Drop Inventory Table if Already Exists

                try {
                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    String deletePreviousTableQuery = "DROP TABLE IF EXISTS Inventory";
                    database.execSQL(deletePreviousTableQuery);
                    dbHelper.close();
                    database.close();
                } catch (Exception e) {
                    // Drop errors are only logged; the create step still runs.
                    Log.e("", e.getMessage());
                }
                //Create Inventory Table
                try {

                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // invent_product_id is the one data column allowed to be null. A JSON null
                    // still arrives here as the text "null", so it satisfies the NOT NULL columns
                    // as well.
                    String createquery = "CREATE TABLE Inventory "
                            + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "invent_product_id TEXT, "
                            + "invent_product_name TEXT NOT NULL, "
                            + "invent_product_qty REAL NOT NULL, "
                            + "invent_product_uom TEXT NOT NULL, "
                            + "invent_product_location TEXT NOT NULL, "
                            + "invent_product_status TEXT NOT NULL"
                            + ");";
                    database.execSQL(createquery);
                    dbHelper.close();
                    database.close();
                    Log.e("DATABASE OPERATION", "Table Created  ");
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }

                // One row is inserted per element, in array order. A missing key in element k
                // stops the loop after elements 0 to k-1 have been stored.
                for (int i = 0; i < inventoryArray.length(); i++) {
                    JSONObject inventoryObject = (JSONObject) inventoryArray.get(i);
                    rowValues = new HashMap<String, String>();

                    // The map keys are the same as the JSON keys and the column names, for example
                    // invent_product_qty.
                    inventProductID = inventoryObject.get("invent_product_id").toString();
                    rowValues.put("invent_product_id", inventProductID);
                    inventProductName = inventoryObject.get("invent_product_name").toString();
                    rowValues.put("invent_product_name", inventProductName);
                    inventProductQty = inventoryObject.get("invent_product_qty").toString();
                    rowValues.put("invent_product_qty", inventProductQty);
                    inventProductUOM = inventoryObject.get("invent_product_uom").toString();
                    rowValues.put("invent_product_uom", inventProductUOM);
                    inventProductLocation = inventoryObject.get("invent_product_location").toString();
                    rowValues.put("invent_product_location", inventProductLocation);
                    inventProductStatus = inventoryObject.get("invent_product_status").toString();
                    rowValues.put("invent_product_status", inventProductStatus);

                    //insert inventory row
                    dbHelper = new DatabaseHelper(DownloadData.this.getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // insertInventory receives the six values as strings; the table declares
                    // invent_product_qty as REAL.
                    dbHelper.insertInventory(rowValues);
                    dbHelper.close();
                    database.close();
                }

            }
        } catch (JSONException e) {

            // Only a stack trace is printed, and any rows inserted before the failure stay in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * Posts to the settings export endpoint. A non-empty reply is stored through saveSettings,
     * which replaces the DeviceSetting table.
     */
    public void downloadSettings() {
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(serverUrl + "exportData/getSetting.php", new AsyncHttpResponseHandler() {

            // No retry: after any failure the user sees a toast and can press the download button
            // again.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // When Http response code is '404'
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String str = null;
                try {
                    str = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // An exact "[]" means the server has no settings for this request, and the local
                // DeviceSetting table is kept.
                if (str.equals("[]")) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            activity,R.style.MyAlertDialogStyle);
                    alertDialog.setMessage("Sorry! No record found in Server");
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });

                    alertDialog.show();
                } else {
                    saveSettings(str);
                }

            }
        });
    }

    /**
     * Replaces the DeviceSetting table, reading ten fields from each element and inserting them
     * with insertDeviceSetting. The drop, create and insert order and the empty-array guard are
     * the same as in saveProducts.
     */
    public void saveSettings(String jsonString) {

        String setDeviceID, setSalesIDFormat, setInvoiceIDFormat, setSalesRunNumber, setInvoiceRunNumber,
                setUserID, setUserCommission, setUserSite, setActiveWebApp, setActiveGPSTracker;
        try {
            JSONArray settingArray = new JSONArray(jsonString);
            System.out.println(settingArray.length());

            // Only a reply with at least one element removes the stored settings.
            if(settingArray.length()!=0) {
                //Drop DeviceSetting Table if Already Exists

                try {
                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    String deletePreviousTableQuery = "DROP TABLE IF EXISTS DeviceSetting";
                    database.execSQL(deletePreviousTableQuery);
                    dbHelper.close();
                    database.close();
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }
                //Create DeviceSetting Table
                try {

                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // The two running-number columns are INTEGER and the commission is REAL. The
                    // two ID-format columns are the only data columns declared NOT NULL.
                    String createquery = "CREATE TABLE DeviceSetting "
                            + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "setting_device_id TEXT, "
                            + "setting_sales_id_format TEXT NOT NULL, "
                            + "setting_invoice_id_format TEXT NOT NULL, "
                            + "sales_running_number INTEGER, "
                            + "invoice_running_number INTEGER , "
                            + "setting_web_app TEXT, "
                            + "setting_gps_tracker TEXT, "
                            + "setting_user_site TEXT, "
                            + "setting_user_id TEXT, "
                            + "setting_user_commission REAL "
                            + ");";
                    database.execSQL(createquery);
                    dbHelper.close();
                    database.close();
                    Log.e("DATABASE OPERATION", "Table Created  ");
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }

                // Every element is inserted, so the table ends up with as many rows as the array
                // has elements; a reply with two settings objects gives two rows.
                for (int i = 0; i < settingArray.length(); i++) {
                    JSONObject settingObject = (JSONObject) settingArray.get(i);
                    rowValues = new HashMap<String, String>();

                    setDeviceID = settingObject.get("setting_device_id").toString();
                    rowValues.put("setting_device_id", setDeviceID);
                    setSalesIDFormat = settingObject.get("setting_sales_id_format").toString();
                    rowValues.put("setting_sales_id_format", setSalesIDFormat);
                    setInvoiceIDFormat = settingObject.get("setting_invoice_id_format").toString();
                    rowValues.put("setting_invoice_id_format", setInvoiceIDFormat);
                    // The running numbers are read under keys without the setting_ prefix,
                    // matching their column names above.
                    setSalesRunNumber = settingObject.get("sales_running_number").toString();
                    rowValues.put("sales_running_number", setSalesRunNumber);
                    setInvoiceRunNumber = settingObject.get("invoice_running_number").toString();
                    rowValues.put("invoice_running_number", setInvoiceRunNumber);
                    // The web app and GPS tracker values are copied as received, as text.
                    setActiveWebApp = settingObject.get("setting_web_app").toString();
                    rowValues.put("setting_web_app", setActiveWebApp);
                    setActiveGPSTracker = settingObject.get("setting_gps_tracker").toString();
                    rowValues.put("setting_gps_tracker", setActiveGPSTracker);
                    setUserSite = settingObject.get("setting_user_site").toString();
                    rowValues.put("setting_user_site", setUserSite);
                    setUserID = settingObject.get("setting_user_id").toString();
                    rowValues.put("setting_user_id", setUserID);
                    setUserCommission = settingObject.get("setting_user_commission").toString();
                    rowValues.put("setting_user_commission", setUserCommission);
                    //insert device setting
                    dbHelper = new DatabaseHelper(DownloadData.this.getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // The map carries ten keys in the order read, and insertDeviceSetting receives
                    // them as strings.
                    dbHelper.insertDeviceSetting(rowValues);
                    dbHelper.close();
                    database.close();
                }

            }
        } catch (JSONException e) {

            // A missing key in any element ends the loop here, and earlier rows remain stored.
            e.printStackTrace();
        }
    }

    /**
     * Posts to the price export endpoint and hands any non-empty reply to savePrices.
     */
    public void downloadPrices() {
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(serverUrl + "exportData/getPrice.php", new AsyncHttpResponseHandler() {

            // Only the toast text depends on the status code; the outcome for the local data is
            // the same in every case.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // When Http response code is '404'
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String str = null;
                try {
                    str = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The exact "[]" check comes before parsing, so an empty price list from the
                // server shows the dialog and leaves Price as it was.
                if (str.equals("[]")) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            activity,R.style.MyAlertDialogStyle);
                    alertDialog.setMessage("Sorry! No record found in Server");
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });

                    alertDialog.show();
                } else {
                    savePrices(str);
                }

            }
        });
    }

    /**
     * Replaces the Price table with seven fields per element, using the same guarded drop, create
     * and insert order. The map keys are the JSON names such as product_price, not the
     * price_product_* column names of the table created here.
     */
    public void savePrices(String jsonString) {

        String priceID, priceCostPrice, productSellPrice, productSupplyUOM, productDeliveryQty,
                productCategory, productSubCategory;
        try {
            JSONArray priceArray = new JSONArray(jsonString);
            System.out.println(priceArray.length());

            // An empty array keeps the current prices, because the drop never runs.
            if(priceArray.length()!=0) {
                //Drop Price Table if Already Exists

                try {
                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    String deletePreviousTableQuery = "DROP TABLE IF EXISTS Price";
                    database.execSQL(deletePreviousTableQuery);
                    dbHelper.close();
                    database.close();
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }
                //Create Price Table
                try {

                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // All seven data columns are NOT NULL. Price and cost are stored as TEXT,
                    // while quantity is REAL.
                    String createquery = "CREATE TABLE Price "
                            + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "price_product_id TEXT NOT NULL, "
                            + "price_product_price TEXT NOT NULL, "
                            + "price_product_cost TEXT NOT NULL, "
                            + "price_product_uom TEXT NOT NULL , "
                            + "price_product_qty REAL NOT NULL, "
                            + "price_product_category TEXT NOT NULL , "
                            + "price_product_sub_category TEXT NOT NULL)"
                            + ";";
                    database.execSQL(createquery);
                    dbHelper.close();
                    database.close();
                    Log.e("DATABASE OPERATION", "Table Created  ");
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }

                // Rows are inserted in array order, one helper per row, until the end of the array
                // or the first missing key.
                for (int i = 0; i < priceArray.length(); i++) {
                    JSONObject priceObject = (JSONObject) priceArray.get(i);
                    rowValues = new HashMap<String, String>();

                    // The local variable names differ from the JSON keys they hold; for example,
                    // productSellPrice is read from "product_price" and priceCostPrice from
                    // "product_cost".
                    priceID = priceObject.get("product_id").toString();
                    rowValues.put("product_id", priceID);
                    productSellPrice = priceObject.get("product_price").toString();
                    rowValues.put("product_price", productSellPrice);
                    priceCostPrice = priceObject.get("product_cost").toString();
                    rowValues.put("product_cost", priceCostPrice);
                    productSupplyUOM = priceObject.get("product_uom").toString();
                    rowValues.put("product_uom", productSupplyUOM);
                    productDeliveryQty = priceObject.get("product_qty").toString();
                    rowValues.put("product_qty", productDeliveryQty);
                    productCategory = priceObject.get("product_category").toString();
                    rowValues.put("product_category", productCategory);
                    productSubCategory = priceObject.get("product_sub_category").toString();
                    rowValues.put("product_sub_category", productSubCategory);

                    //insert price
                    dbHelper = new DatabaseHelper(DownloadData.this.getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // insertPrice receives keys prefixed product_ rather than the price_product_
                    // column names.
                    dbHelper.insertPrice(rowValues);
                    dbHelper.close();
                    database.close();
                }

            }
        } catch (JSONException e) {

            // A parse error or missing field stops the import here, with no message shown.
            e.printStackTrace();
        }
    }

    /**
     * Posts to the device user export endpoint and hands any non-empty reply to saveUsers.
     */
    public void downloadUsers() {
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(serverUrl + "exportData/getDeviceUser.php", new AsyncHttpResponseHandler() {

            // On failure the UserInfo table keeps its previous rows.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // When Http response code is '404'
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String str = null;
                try {
                    str = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // An exact "[]" shows the no-record dialog instead of clearing the stored users.
                if (str.equals("[]")) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            activity,R.style.MyAlertDialogStyle);
                    alertDialog.setMessage("Sorry! No record found in Server");
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });

                    alertDialog.show();
                } else {
                    saveUsers(str);
                }

            }
        });
    }

    /**
     * Replaces the UserInfo table with six fields per user, in the same guarded drop, create and
     * insert order as the other save methods. The parameter is the raw reply text.
     */
    public void saveUsers(String userDetails) {

        String posUserID, posPassword, posDeviceID, posAdmin, posSubAdmin, posUser;

        try {
            JSONArray userDetailsArray = new JSONArray(userDetails);
            System.out.println(userDetailsArray.length());

            // A user list with no elements keeps the existing UserInfo rows.
            if (userDetailsArray.length() != 0) {
                //Drop UserInfo Table if Already Exists

                try {
                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    String deletePreviousTableQuery = "DROP TABLE IF EXISTS UserInfo";
                    database.execSQL(deletePreviousTableQuery);
                    dbHelper.close();
                    database.close();
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }
                //Create UserInfo Table
                try {

                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // All six data columns are NOT NULL. The three role values are INTEGER
                    // columns, and the password is a TEXT column.
                    String createquery = "CREATE TABLE UserInfo "
                            + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "pos_userID TEXT NOT NULL, "
                            + "pos_password TEXT NOT NULL, "
                            + "pos_deviceID TEXT NOT NULL, "
                            + "pos_admin INTEGER NOT NULL, "
                            + "pos_sub_admin INTEGER NOT NULL, "
                            + "pos_user INTEGER NOT NULL"
                            + ");";

                    database.execSQL(createquery);
                    dbHelper.close();
                    database.close();
                    Log.e("DATABASE OPERATION", "Table Created  ");
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }

                // One row per user element. A user missing any of the six keys ends the import,
                // and users read before it remain stored.
                for (int i = 0; i < userDetailsArray.length(); i++) {
                    JSONObject userObject = (JSONObject) userDetailsArray.get(i);
                    rowValues = new HashMap<String, String>();

                    // The map keys are the same as the JSON keys and the column names, for example
                    // pos_userID.
                    posUserID = userObject.get("pos_userID").toString();
                    rowValues.put("pos_userID", posUserID);
                    posPassword = userObject.get("pos_password").toString();
                    rowValues.put("pos_password", posPassword);
                    posDeviceID = userObject.get("pos_deviceID").toString();
                    rowValues.put("pos_deviceID", posDeviceID);
                    posAdmin = userObject.get("pos_admin").toString();
                    rowValues.put("pos_admin", posAdmin);
                    posSubAdmin = userObject.get("pos_sub_admin").toString();
                    rowValues.put("pos_sub_admin", posSubAdmin);
                    posUser = userObject.get("pos_user").toString();
                    rowValues.put("pos_user", posUser);
                    //insert user
                    dbHelper = new DatabaseHelper(DownloadData.this.getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // Each user's values are passed as strings, including the three role values
                    // bound for INTEGER columns.
                    dbHelper.insertUser(rowValues);
                    dbHelper.close();
                    database.close();
                }

            }
        } catch (JSONException e) {

            // Only a stack trace is printed; no message reaches the user.
            e.printStackTrace();
        }
    }

    /**
     * Posts to the company information export endpoint and hands any non-empty reply to
     * saveCompanyInfo.
     */
    public void downloadCompanyInfo() {
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(serverUrl + "exportData/getCompanyInfo.php", new AsyncHttpResponseHandler() {

            // A failure leaves the stored company details as they were and shows a toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // When Http response code is '404'
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end", Toast.LENGTH_LONG)
                            .show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String str = null;
                try {
                    str = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // An exact "[]" shows the no-record dialog and keeps the existing CompanyInfo
                // table.
                if (str.equals("[]")) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            activity,R.style.MyAlertDialogStyle);
                    alertDialog.setMessage("Sorry! No record found in Server");
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });

                    alertDialog.show();
                } else {
                    saveCompanyInfo(str);
                }

            }
        });
    }

    /**
     * Replaces the CompanyInfo table with eight text fields per element, using the same guarded
     * drop, create and per-row insert order as the other save methods.
     */
    public void saveCompanyInfo(String jsonString) {

        String name, address, zipcode, state, country, phone, fax, gstNo;

        try {
            JSONArray companyInfoArray = new JSONArray(jsonString);
            System.out.println(companyInfoArray.length());

            // Only a non-empty array clears the existing company details.
            if (companyInfoArray.length() != 0) {
                //Drop CompanyInfo Table if Already Exists

                try {
                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    String deletePreviousTableQuery = "DROP TABLE IF EXISTS CompanyInfo";
                    database.execSQL(deletePreviousTableQuery);
                    dbHelper.close();
                    database.close();
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }
                //Create CompanyInfo Table
                try {

                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // Every data column is TEXT NOT NULL, and the column names start with a
                    // capital letter, matching the JSON keys.
                    String createquery = "CREATE TABLE CompanyInfo "
                            + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "Name TEXT NOT NULL, "
                            + "Address TEXT NOT NULL, "
                            + "Zipcode TEXT NOT NULL, "
                            + "State TEXT NOT NULL, "
                            + "Country TEXT NOT NULL, "
                            + "Phone TEXT NOT NULL, "
                            + "Fax TEXT NOT NULL, "
                            + "GSTNo TEXT NOT NULL" + ");";

                    database.execSQL(createquery);
                    dbHelper.close();
                    database.close();
                    Log.e("DATABASE OPERATION", "Table Created  ");
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }

                // Every element is inserted, so a reply with several companies stores several
                // rows.
                for (int i = 0; i < companyInfoArray.length(); i++) {
                    JSONObject companyInfoObject = (JSONObject) companyInfoArray.get(i);
                    rowValues = new HashMap<String, String>();

                    // The JSON keys are read with a capital letter but stored under lowercase map
                    // keys; for example, the value of "GSTNo" goes under "gstno".
                    name = companyInfoObject.get("Name").toString();
                    rowValues.put("name", name);
                    address = companyInfoObject.get("Address").toString();
                    rowValues.put("address", address);
                    zipcode = companyInfoObject.get("Zipcode").toString();
                    rowValues.put("zipcode", zipcode);
                    state = companyInfoObject.get("State").toString();
                    rowValues.put("state", state);
                    country = companyInfoObject.get("Country").toString();
                    rowValues.put("country", country);
                    phone = companyInfoObject.get("Phone").toString();
                    rowValues.put("phone", phone);
                    fax = companyInfoObject.get("Fax").toString();
                    rowValues.put("fax", fax);
                    gstNo = companyInfoObject.get("GSTNo").toString();
                    rowValues.put("gstno", gstNo);

                    //insert company info
                    dbHelper = new DatabaseHelper(DownloadData.this.getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    // insertCompanyInfo receives the eight lowercase keys built above.
                    dbHelper.insertCompanyInfo(rowValues);
                    dbHelper.close();
                    database.close();
                }

            }
        } catch (JSONException e) {

            // A missing key or malformed JSON ends the import here, and earlier rows stay stored.
            e.printStackTrace();
        }
    }


    /**
     * Builds the screen, works out the server base address, prepares the shared progress dialog
     * and wires the download button. serverUrl and imageUrl are set here, so the download methods
     * work correctly only after this has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_data);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.menu_bar);
        setSupportActionBar(myToolbar);

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // draw the system bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor("#1976d2"));
        }

        //initializing preference classes
        prefs = new EasyPosPreferences();

        //Initialize the server Url
        serverUrl = prefs.getWebAppUrl(activity);
        // A non-empty preference value is used as the base. When it is unset or empty, the base
        // falls back to the web app address stored in the local database, which is read through a
        // helper that is closed straight away.
        if (serverUrl == null || serverUrl.equals("")) {
            dbHelper = new DatabaseHelper(getApplicationContext());
            database = dbHelper.getReadableDatabase();
            serverUrl = dbHelper.getWebApp();
            dbHelper.close();
            database.close();
        }
        // Derived after the fallback, so product images and endpoints share the same base.
        imageUrl = serverUrl + "productImage/";

        // Not cancelable, so the back key cannot close it; only the delayed task below does.
        progressDialog = new ProgressDialog(this,R.style.MyAlertDialogStyle);
        progressDialog.setMessage("synchronizing  Data with Remote  DB. Please wait...");
        progressDialog.setCancelable(false);

        // The created typefaces are not assigned to anything here.
        Typeface.createFromAsset(getAssets(), "fonts/orange_juice.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/SnackerComic.ttf");

        // The six boxes match the six download methods one to one.
        settingCheckBox = (CheckBox) findViewById(R.id.cbDownloadSetting);
        inventoryCheckBox = (CheckBox) findViewById(R.id.cbDownloadInventory);
        productCheckBox = (CheckBox) findViewById(R.id.cbDownloadProduct);
        priceCheckBox = (CheckBox) findViewById(R.id.cbDownloadPrice);
        userCheckBox = (CheckBox) findViewById(R.id.cbDownloadUser);
        companyInfoCheckBox = (CheckBox) findViewById(R.id.cbDownloadCompanyInfo);

        downloadButton = (Button) findViewById(R.id.btnDownload);
        // A single click can start up to six independent requests, one for each checked box.
        downloadButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Stays false only when no box is checked; in that case the user is asked to
                // choose something.
                boolean hasSelected = false;
                //If Settings checkBox is checked
                if(settingCheckBox.isChecked()) {
                    // Requests start in this fixed order but finish asynchronously, so the saves
                    // can run in any order. Each save writes only its own table.
                    downloadSettings();
                    hasSelected = true;
                }
                //If Inventory checkBox is checked
                if(inventoryCheckBox.isChecked()) {
                    downloadInventory();
                    hasSelected = true;
                }
                //If Product checkBox is checked
                if(productCheckBox.isChecked()) {
                    downloadProducts();
                    hasSelected = true;
                }
                //If Price checkBox is checked
                if(priceCheckBox.isChecked()) {
                    downloadPrices();
                    hasSelected = true;

                }
                //If User checkBox is checked
                if(userCheckBox.isChecked()) {
                    downloadUsers();
                    hasSelected = true;
                }
                //If Company-information checkBox is checked
                if(companyInfoCheckBox.isChecked()) {
                    downloadCompanyInfo();
                    hasSelected = true;
                }
                //If not selected
                if(!hasSelected) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            activity,R.style.MyAlertDialogStyle);
                    alertDialog.setMessage("Please select a checkbox to import data");
                    alertDialog.setCancelable(false);


                    // The prompt only closes itself; the user must check a box and press download
                    // again.
                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });


                    alertDialog.show();
                }

                // dismiss the progress dialog after a fixed delay
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created on the UI thread, so the delayed task runs there
                        // and can safely touch the dialog and show a toast.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {


                            public void run() {
                                // The isShowing check skips both the dismiss and the toast when no
                                // download was started. It also covers two quick clicks: with
                                // clicks at 0 and 5 seconds, the task at 15 seconds closes the
                                // dialog, and the task at 20 seconds finds it already closed and
                                // does nothing.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Download Data Finished", Toast.LENGTH_LONG).show();

                                }
                            }

                        }, 15000);
                    }
                });



            }
        });
    }

}
