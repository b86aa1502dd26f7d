/*
 * Wraps the app's single SQLite file, which is copied from a bundled asset on first run rather
 * than built in onCreate, and offers one method per read or write against its product, price,
 * inventory, sales, invoice, registration, user, company and device-setting tables. Many methods
 * take their filter keys from static fields of Products (current order, invoice, transaction and
 * sync ids) and from EasyPosPreferences (IMEI, sales agent, device id, tax codes), so those must
 * be set before the call. The `database` field is shared state: several methods assign it,
 * getInventoryQty reads it without opening it, and close() closes it. Methods that take an
 * SQLiteDatabase parameter leave opening and closing to the caller, while several list readers and
 * the JSON builders close the helper's connection before returning. Most lookups wrap their key in
 * '%' on both sides and so match substrings, while the updates, the delete and the user lookups
 * bind keys without wildcards.
 */
package biz.telvanex.easypos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import biz.telvanex.easypos.EasyPosPreferences;
import biz.telvanex.easypos.Products;
import biz.telvanex.easypos.ProductItem;
import biz.telvanex.easypos.spinner.CategoryItem;
import biz.telvanex.easypos.spinner.SubCategoryItem;
import biz.telvanex.easypos.spinner.UomItem;
import biz.telvanex.easypos.print.InvoiceIdItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{

	/**
	 * The asset and the file in the app's databases folder share this name; copyDatabase reads the
	 * first and writes the second.
	 */
	private static final String DATABASE_NAME = "easy_pos.db";
	/**
	 * Folder of the helper's own database file with a trailing slash, set once in the constructor;
	 * checkDatabase and copyDatabase append DATABASE_NAME to it.
	 */
	String databasePath = null;
	/**
	 * Handle that many methods overwrite with getReadableDatabase or getWritableDatabase;
	 * getInventoryQty reads it without reopening it and close() closes it.
	 */
	private SQLiteDatabase database;
	private final Context context;

	/**
	 * Opens at version 1 with no cursor factory; because onUpgrade is empty, raising this number
	 * would run no migration.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		// Taken from the helper's own database path, so the copied file lands exactly where
		// SQLiteOpenHelper later opens it.
		this.databasePath = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
		this.context = context;
	}

	/**
	 * Tells whether a database file can be opened read-only at the expected path. An
	 * SQLiteException, such as the one thrown for a missing file, leaves checkDB null and gives
	 * false. The probe connection is closed at once so it does not keep the file open.
	 */
	private boolean checkDatabase() {
	      SQLiteDatabase checkDB = null;
	        try {
	            String myPath = databasePath + DATABASE_NAME;
	            checkDB = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READONLY);
	        } catch (SQLiteException e) {
	         }
	        if (checkDB != null)
	            checkDB.close();
	      return checkDB != null ? true : false;
	}
	
	/**
	 * Streams the bundled asset into the databases folder, replacing any file already there; an
	 * IOException from any step propagates to createDatabase.
	 */
	private void copyDatabase() throws IOException {
		//Open the bundled db asset as the input stream
		InputStream input = context.getAssets().open(DATABASE_NAME);
		//Open the target db file as the output stream
		String outFileName = databasePath + DATABASE_NAME;
		OutputStream output = new FileOutputStream(outFileName);
		//transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns how many bytes it actually filled, so only that many are written; a
		// 2500-byte asset goes out as 1024, 1024 and 452 bytes.
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		//Close the streams
		output.flush();
		output.close();
		input.close();
	}
	
	// Copies the bundled database from the assets when none exists yet.
	public void createDatabase() {
		// Copies only when checkDatabase finds no openable file, so an existing database and its
		// data survive later starts.
		if (!checkDatabase()) {
			// Opening through the helper first creates the databases folder and an empty file, so
			// the FileOutputStream in copyDatabase has somewhere to write; the copy then
			// overwrites that file.
			this.getReadableDatabase();
			try {
				copyDatabase();
			} catch (IOException e) {
				// Error is unchecked and is not an Exception, so callers that catch Exception will
				// not stop it.
				throw new Error("Error copying database");
			}
		}
	}
	
	/**
	 * Empty because the tables come from the copied asset; a file the helper creates on its own
	 * has no tables until the copy runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * Empty, so any change of version keeps the existing schema unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Closes the field's handle and then the helper's own, so the next get*Database call opens a
	 * new connection.
	 */
	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}
	
	/**
	 * Returns the product id of the first SalesLine row whose order id and product id contain the
	 * given values, or "" when none matches.
	 */
	public String getSalesLineProductId(String productId, String orderId) {
		String id = "";
		database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM SalesLine WHERE salesLine_order_id" + " LIKE ? AND salesLine_product_id LIKE ?";
		// Both keys are substring patterns, so productId "12" also matches "112" or "A120", and
		// the first such row in the cursor wins.
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + orderId + "%", "%" + productId + "%" });
		if (cursor != null || cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				id = cursor.getString(cursor.getColumnIndex("salesLine_product_id"));
			}
		}
		cursor.close();
		return id;
	}
	
	/**
	 * Copies thirteen known keys from the map into a new Product row; any key missing from the map
	 * is stored as NULL.
	 */
	public void insertProduct(HashMap<String, String> queryValues) {
		database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		   values.put("product_id",queryValues.get("product_id"));
		   values.put("product_name",queryValues.get("product_name"));
		   values.put("product_uom",queryValues.get("product_uom"));
		   values.put("product_price", queryValues.get("product_price"));
		   values.put("product_qty", queryValues.get("product_qty"));
		   values.put("product_image", queryValues.get("product_image"));
		   values.put("product_tax", queryValues.get("product_tax"));
		   values.put("product_discount",queryValues.get("product_discount"));
		   values.put("product_tax_code",queryValues.get("product_tax_code"));
		   values.put("product_category",queryValues.get("product_category"));
		   values.put("product_sub_category", queryValues.get("product_sub_category"));
		   values.put("product_barcode",queryValues.get("product_barcode"));
		   values.put("product_condition",queryValues.get("product_condition"));
		   
		database.insert("Product", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To Product Table");
	}
	
	/**
	 * Rebuilds the Registration table from scratch and stores one row, so any earlier registration
	 * is discarded. A failure in the drop or the create step is only logged, and the method still
	 * goes on to the insert.
	 */
	public void replaceRegistration(HashMap<String, String> queryValues) {
		try {
			EasyPosPreferences ds = new EasyPosPreferences();
			ds.getImei(context);
			SQLiteDatabase database = this.getWritableDatabase();
			try {
				database = this.getReadableDatabase();
				database.execSQL("DROP TABLE IF EXISTS Registration");
			} catch (Exception e) {
				Log.e("", e.getMessage());
			}
			try {
				database = this.getReadableDatabase();
				// IMEI and RegKey are UNIQUE and every column is NOT NULL, so a map that lacks any
				// of the nine keys produces a row the insert rejects.
				database.execSQL("CREATE TABLE Registration (IMEI TEXT NOT NULL UNIQUE,RegKey TEXT NOT NULL UNIQUE, Name TEXT NOT NULL, Email TEXT NOT NULL, RegDate TEXT NOT NULL, ExpDate TEXT NOT NULL, Validity INTEGER NOT NULL, LeftDay TEXT NOT NULL, Sync TEXT NOT NULL);");
				Log.e("DATABASE OPERATION", "Table Created  ");
			} catch (Exception e) {
				Log.e("", e.getMessage());
			}
			ContentValues values = new ContentValues();
			values.put("IMEI", queryValues.get("imei"));
			values.put("RegKey", queryValues.get("regKey"));
			values.put("Name", queryValues.get("name"));
			values.put("Email", queryValues.get("email"));
			values.put("RegDate", queryValues.get("regDate"));
			values.put("ExpDate", queryValues.get("expDate"));
			values.put("Validity", queryValues.get("validity"));
			values.put("LeftDay", queryValues.get("leftDay"));
			values.put("Sync", queryValues.get("sync"));

			// insert reports a constraint failure through its return value rather than by
			// throwing, so the outer catch does not see it.
			database.insert("Registration", null, values);
			Log.e("DATABASE OPERATION", "New Row is Inserted To Registration");
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * The registration getters share one pattern: the IMEI from preferences is wrapped in '%', the
	 * first matching row is read, and null comes back when nothing matches.
	 */
	public String getRegisteredName() {
		String reg = null;
		EasyPosPreferences ds = new EasyPosPreferences();
		String imei = ds.getImei(context);
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM Registration WHERE IMEI LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + imei + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Read by column name because this query uses SELECT *, while the sibling getters
			// select a single column and read index 0.
			reg= cursor.getString(cursor.getColumnIndex("Name"));
		}
		cursor.close();
		return reg;
	}
	
	public String getRegisteredEmail() {
		String reg = null;
		EasyPosPreferences ds = new EasyPosPreferences();
		String imei = ds.getImei(context);
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT Email FROM Registration WHERE IMEI LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + imei + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			reg= cursor.getString(0);
		}
		cursor.close();
		return reg;
	}
	
	public String getRegDate() {
		String reg = null;
		EasyPosPreferences ds = new EasyPosPreferences();
		String imei = ds.getImei(context);
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT RegDate FROM Registration WHERE IMEI LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + imei + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			reg= cursor.getString(0);
		}
		cursor.close();
		return reg;
	}
	
	/**
	 * Validity is declared INTEGER but is returned in text form, so 365 comes back as "365".
	 */
	public String getValidity() {
		String reg = null;
		EasyPosPreferences ds = new EasyPosPreferences();
		String imei = ds.getImei(context);
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT Validity FROM Registration WHERE IMEI LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + imei + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			reg= cursor.getString(0);
		}
		cursor.close();
		return reg;
	}
	
	public String getExpDate() {
		String reg = null;
		EasyPosPreferences ds = new EasyPosPreferences();
		String imei = ds.getImei(context);
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT ExpDate FROM Registration WHERE IMEI LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + imei + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			reg= cursor.getString(0);
		}
		cursor.close();
		return reg;
	}
	
	/**
	 * Maps short keys such as "order_id" onto salesData_-prefixed columns; the commission goes to
	 * the unprefixed line_commission column.
	 */
	public void insertSalesData(HashMap<String, String> queryValues) {
		database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("salesData_order_id", queryValues.get("order_id"));
		values.put("salesData_line_id", queryValues.get("line_id"));
		values.put("salesData_product_id", queryValues.get("product_id"));
		values.put("salesData_product_name", queryValues.get("product_name"));
		values.put("salesData_product_qty", queryValues.get("product_qty"));
		values.put("salesData_product_uom", queryValues.get("product_uom"));
		values.put("salesData_product_location", queryValues.get("product_location"));
		values.put("salesData_product_price", queryValues.get("product_price"));
		values.put("salesData_product_discount", queryValues.get("product_discount"));
		values.put("salesData_product_tax", queryValues.get("product_tax"));
		values.put("salesData_product_tax_code", queryValues.get("product_tax_code"));
		values.put("salesData_product_category", queryValues.get("product_category"));
		values.put("salesData_product_sub_category", queryValues.get("product_sub_category"));
		values.put("salesData_promo_code", queryValues.get("promo_code"));
		values.put("salesData_promo_type", queryValues.get("promo_type"));
		values.put("salesData_line_amount", queryValues.get("line_amount"));
		values.put("line_commission", queryValues.get("line_commission"));
		values.put("salesData_status", queryValues.get("status"));
		values.put("salesData_trans_date", queryValues.get("trans_date"));
		values.put("salesData_trans_time", queryValues.get("trans_time"));
		values.put("salesData_DeviceID", queryValues.get("DeviceID"));
		values.put("salesData_DeviceUser", queryValues.get("DeviceUser"));
		// The Sync column gets the fixed text "Sync" instead of a value from the map.
		values.put("Sync", "Sync");

		database.insert("SalesData", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To SalesData Table");
	}
	
	/**
	 * Writes through the caller's db, so the caller decides when that database is opened, closed
	 * or wrapped in a transaction.
	 */
	public void insertRegistration(String imei, String regKey, String name, String email, String regDate, String expDate, String validity, String leftDay, String sync, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		   values.put("IMEI",imei);
		   values.put("RegKey",regKey);
		   values.put("Name",name);
		   values.put("Email", email);
		   values.put("RegDate", regDate);
		   values.put("ExpDate", expDate);
		   values.put("Validity", validity);
		   values.put("LeftDay", leftDay);
		   values.put("Sync", sync);

		db.insert("Registration", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To Registration");
	}
	
	/**
	 * Updates the row whose IMEI matches the one from preferences. The IMEI is bound without '%',
	 * so LIKE compares the whole text and ignores ASCII case. IMEI itself is not one of the
	 * written columns.
	 */
	public void updateRegistration(HashMap<String, String> queryValues) {
		EasyPosPreferences ds = new EasyPosPreferences();
		String imei = ds.getImei(context);
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("RegKey", queryValues.get("regKey"));
		values.put("Name", queryValues.get("name"));
		values.put("Email", queryValues.get("email"));
		values.put("RegDate", queryValues.get("regDate"));
		values.put("ExpDate", queryValues.get("expDate"));
		values.put("Validity", queryValues.get("validity"));
		values.put("LeftDay", queryValues.get("leftDay"));
		values.put("Sync", queryValues.get("sync"));

		database.update("Registration", values, "IMEI LIKE ?", new String[] { imei});
	}
	
	/**
	 * Stores one UserInfo row from six keys; missing keys become NULL.
	 */
	public void insertUser(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pos_userID", queryValues.get("pos_userID"));
		values.put("pos_password", queryValues.get("pos_password"));
		values.put("pos_deviceID", queryValues.get("pos_deviceID"));
		values.put("pos_admin",queryValues.get("pos_admin"));
		values.put("pos_sub_admin",queryValues.get("pos_sub_admin"));
		values.put("pos_user",queryValues.get("pos_user"));

		database.insert("UserInfo", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To User Info");
	}
	
	/**
	 * Appends a CompanyInfo row; the getCompany* readers return values from the last row they see,
	 * so extra rows change what they report.
	 */
	public void insertCompanyInfo(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Name", queryValues.get("name"));
		values.put("Address", queryValues.get("address"));
		values.put("Zipcode", queryValues.get("zipcode"));
		values.put("State", queryValues.get("state"));
		values.put("Country", queryValues.get("country"));
		values.put("Phone",queryValues.get("phone"));
		values.put("Fax",queryValues.get("fax"));
		values.put("GSTNo",queryValues.get("gstno"));

		database.insert("CompanyInfo", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To Company Info");
	}
	
	/**
	 * Adds an Inventory row; updateInventory later finds it by the triple of product id, location
	 * and uom.
	 */
	public void insertInventory(HashMap<String, String> queryValues) {
		database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("invent_product_id", queryValues.get("invent_product_id"));
		values.put("invent_product_name", queryValues.get("invent_product_name"));
		values.put("invent_product_qty", queryValues.get("invent_product_qty"));
		values.put("invent_product_uom", queryValues.get("invent_product_uom"));
		values.put("invent_product_location", queryValues.get("invent_product_location"));
		values.put("invent_product_status", queryValues.get("invent_product_status"));

		database.insert("Inventory", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To Inventory Table");
	}
	
	/**
	 * Rewrites every Inventory row that matches product id, location and uom from the map. These
	 * are bound without '%', so each acts as a whole-value match that ignores ASCII case, though a
	 * '%' or '_' inside a value still acts as a wildcard. When no row matches, nothing is written.
	 */
	public void updateInventory(HashMap<String, String> queryValues) {
		database = this.getWritableDatabase();
		String pid = queryValues.get("invent_product_id");
		String loc = queryValues.get("invent_product_location");
		String uom = queryValues.get("invent_product_uom");

		ContentValues values = new ContentValues();
		values.put("invent_product_id", queryValues.get("invent_product_id"));
		values.put("invent_product_name", queryValues.get("invent_product_name"));
		values.put("invent_product_qty", queryValues.get("invent_product_qty"));
		values.put("invent_product_uom", queryValues.get("invent_product_uom"));
		values.put("invent_product_location", queryValues.get("invent_product_location"));
		values.put("invent_product_status", queryValues.get("invent_product_status"));

		database.update("Inventory", values, "invent_product_id LIKE ?" + " AND invent_product_location LIKE ?" + " AND invent_product_uom LIKE ?", new String[] { pid, loc, uom });
	
		Log.e("DATABASE OPERATION", "New Row is Inserted To Inventory Table");
	}
	
	/**
	 * Map keys without the price_ prefix go to prefixed Price columns; getProductCost and
	 * getProductUoms later read these rows by product id and uom.
	 */
	public void insertPrice(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("price_product_id", queryValues.get("product_id"));
		values.put("price_product_price", queryValues.get("product_price"));
		values.put("price_product_cost", queryValues.get("product_cost"));
		values.put("price_product_uom", queryValues.get("product_uom"));
		values.put("price_product_qty", queryValues.get("product_qty"));
		values.put("price_product_category", queryValues.get("product_category"));
		values.put("price_product_sub_category", queryValues.get("product_sub_category"));

		database.insert("Price", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To Price Table");
	}
	
	/**
	 * Looks up an exact pos_userID through the caller's db and returns the text "NOT EXIST" when
	 * no row matches, so callers compare against that string rather than null. With duplicate ids,
	 * the first row is used.
	 */
	public String getUserPassword(String userId, SQLiteDatabase db) {
		String mPassword;

		Cursor cursor = db.query("UserInfo", null, "pos_userID=?", new String[]{userId}, null, null, null);
		if (cursor.getCount() < 1) 
		{
			cursor.close();
			return "NOT EXIST";
		}
		cursor.moveToFirst();
		mPassword = cursor.getString(cursor.getColumnIndex("pos_password"));
		cursor.close();
		return mPassword;
	}
	
	/**
	 * Same lookup as getUserPassword, returning pos_deviceID or "NOT EXIST".
	 */
	public String getUserDeviceId(String userId, SQLiteDatabase db) {
		String device;

		Cursor cursor = db.query("UserInfo", null, "pos_userID=?", new String[]{userId}, null, null, null);
		if (cursor.getCount() < 1) 
		{
			cursor.close();
			return "NOT EXIST";
		}
		cursor.moveToFirst();
		device = cursor.getString(cursor.getColumnIndex("pos_deviceID"));
		cursor.close();
		return device;
	}
	
	/**
	 * Returns pos_admin as text, while getAdminFlag returns the same column as an int.
	 */
	public String getUserAdminFlag(String userId, SQLiteDatabase db) {
		String adminFlag;

		Cursor cursor = db.query("UserInfo", null, "pos_userID=?", new String[]{userId}, null, null, null);
		if (cursor.getCount() < 1) 
		{
			cursor.close();
			return "NOT EXIST";
		}
		cursor.moveToFirst();
		adminFlag = cursor.getString(cursor.getColumnIndex("pos_admin"));
		cursor.close();
		return adminFlag;
	}
	
	/**
	 * Opens its own database and returns 0 when the user id has no row, so an unknown user reads
	 * the same as a user whose flag is 0.
	 */
	public int getAdminFlag(String userId) {
		int admin = 0;
		database = this.getReadableDatabase();
		String selectQuery = "SELECT pos_admin FROM UserInfo WHERE pos_userID=?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { userId });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// getInt converts the stored value, so text "1" gives 1.
			admin = cursor.getInt(0);
		}
		cursor.close();
		return admin;
	}
	
	/**
	 * Adds one SalesLine row through the caller's db; orderId and lineId together form the key
	 * that updateSalesLine and deleteSalesLine later match on.
	 */
	public void insertSalesLine(String orderId, String lineId, String productId, String productName, String qty, String uom, String location, String price, String discount, String tax, String taxcode, String category, String subcategory, String promoCode, String promoType, String amount, String commission, String status, String date, String time, String deviceId, String deviceUser, String sync, SQLiteDatabase db) {
		ContentValues values = new ContentValues();

		values.put("salesLine_order_id", orderId);
		values.put("salesLine_line_id", lineId);
		values.put("salesLine_product_id", productId);
		values.put("salesLine_product_name", productName);
		values.put("salesLine_product_qty", qty);
		values.put("salesLine_product_uom", uom);
		values.put("salesLine_product_location", location);
		values.put("salesLine_product_price", price);
		values.put("salesLine_product_discount", discount);
		values.put("salesLine_product_tax", tax);
		values.put("salesLine_product_tax_code", taxcode);
		values.put("salesLine_product_category", category);
		values.put("salesLine_product_sub_category", subcategory);
		values.put("salesLine_promo_code",promoCode);
		values.put("salesLine_promo_type",promoType);
		values.put("salesLine_line_amount", amount);
		values.put("line_commission",commission);
		values.put("salesLine_status", status);
		values.put("salesLine_trans_date", date);
		values.put("salesLine_trans_time", time);
		values.put("salesLine_DeviceID", deviceId);
		values.put("salesLine_DeviceUser", deviceUser);
		values.put("Sync",sync);

		db.insert("SalesLine", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To SalesLine");
	}
	
	/**
	 * Rewrites the line found by order id and line id, both bound without '%'; the key columns and
	 * the device id and user columns stay as they were.
	 */
	public void updateSalesLine(String orderId, String lineId, String productId, String productName, String qty, String uom, String location, String price, String discount, String tax, String taxcode, String category, String subcategory, String promoCode, String promoType, String amount, String commission, String status, String date, String time, String sync, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("salesLine_product_id", productId);
		values.put("salesLine_product_name", productName);
		values.put("salesLine_product_qty", qty);
		values.put("salesLine_product_uom", uom);
		values.put("salesLine_product_location", location);
		values.put("salesLine_product_price", price);
		values.put("salesLine_product_discount", discount);
		values.put("salesLine_product_tax", tax);
		values.put("salesLine_product_tax_code", taxcode);
		values.put("salesLine_product_category", category);
		values.put("salesLine_product_sub_category", subcategory);
		values.put("salesLine_promo_code",promoCode);
		values.put("salesLine_promo_type",promoType);
		values.put("salesLine_line_amount", amount);
		values.put("line_commission",commission);
		values.put("salesLine_status", status);
		values.put("salesLine_trans_date", date);
		values.put("salesLine_trans_time", time);
		values.put("Sync",sync);

		db.update("SalesLine", values, "salesLine_order_id LIKE ?" + " AND salesLine_line_id LIKE ?", new String[] { orderId, lineId });
		Log.e("DATABASE OPERATION", "SalesLine updated");
	}
	
	/**
	 * Sets the status on every line of the order at once, since only the order id is matched.
	 */
	public void updateSalesLineStatus(String orderId, String status, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("salesLine_status", status);

		db.update("SalesLine", values, "salesLine_order_id LIKE ? ", new String[] { orderId});
		Log.e("DATABASE OPERATION ", "Column  Status Updated");
	}
	
	public void insertInvoiceJournal(String invoiceId, String salesId, String custId, String custName, String invAmount, String taxAmt, String totalDiscount, String rounding, String commission, String transDate, String salesType, String paymType, String paymAmount, String changeamt, String status, String transDay, String transMonth, String transYear, String deviceId, String deviceUser, String location, String sync, SQLiteDatabase db) {
		ContentValues values = new ContentValues();

		values.put("InvoiceID", invoiceId);
		values.put("SalesID", salesId);
		values.put("CustID", custId);
		values.put("CustNane", custName);
		values.put("InvAmount", invAmount);
		values.put("TaxAmount", taxAmt);
		values.put("TotalDiscount", totalDiscount);
		values.put("Rounding", rounding);
		values.put("Commission", commission);
		values.put("TransDate", transDate);
		values.put("SalesType", salesType);
		values.put("PaymType", paymType);
		values.put("PaymAmt", paymAmount);
		values.put("ChangeAmt",changeamt);
		values.put("Status", status);
		values.put("TransDay", transDay);
		values.put("TransMonth", transMonth);
		values.put("TransYear", transYear);
		values.put("DeviceID", deviceId);
		values.put("DeviceUser", deviceUser);
		values.put("Location",location);
		values.put("Sync", sync);
		
		db.insert("InvJournal", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To Invoice Journal");
	}
	
	/**
	 * Matches against Products.syncedId, so that static field must hold the invoice id before the
	 * call; the value is bound without '%'.
	 */
	public void updateInvoiceSync(String sync, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("Sync", sync);
		
		db.update("InvJournal", values, "InvoiceID LIKE ? ", new String[] { Products.syncedId});
		Log.e("DATABASE OPERATION ", "Column  Status Updated");
	}
	
	/**
	 * Uses the same Products.syncedId as updateInvoiceSync, here compared with salesLine_order_id
	 * instead of InvoiceID.
	 */
	public void updateSalesLineSync(String sync, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("Sync", sync);
		
		db.update("SalesLine", values, "salesLine_order_id LIKE ? ", new String[] { Products.syncedId});
		Log.e("DATABASE OPERATION ", "Column  Status Updated");
	}
	
	/**
	 * Matches InventTrans rows by Products.orderNumber, which must be set before the call.
	 */
	public void updateInventTransType(String transType, String sync, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("inventTrans_trans_type", transType);
		values.put("Sync", sync);

		db.update("InventTrans", values, "inventTrans_trans_id LIKE ? ",new String[] { Products.orderNumber });
		Log.e("DATABASE OPERATION ", "Column  Type Updated");
	}
	
	/**
	 * Matches by Products.transId, a different static field from the one updateInventTransType
	 * uses.
	 */
	public void updateInventTransSync(String sync, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("Sync", sync);

		db.update("InventTrans", values, "inventTrans_trans_id LIKE ? ",new String[] { Products.transId });
		Log.e("DATABASE OPERATION ", "Column  Status Updated");
	}
	
	/**
	 * Filters only by product id and uom, so every location's row for that pair gets the same qty,
	 * unlike updateInventory, which also matches location.
	 */
	public void updateInventoryQty(String productid, String uom, String qty, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("invent_product_qty", qty);

		db.update("Inventory", values, "invent_product_id LIKE ? " + " AND invent_product_uom LIKE ?", new String[] { productid, uom });
		Log.e("DATABASE OPERATION ", "Column  Status Updated");
	}
	
	// Uses the database opened by an earlier call.
	public double getInventoryQty(String productid, String uom) {
		// Returns 0 when no row matches; otherwise returns the first match of the substring
		// patterns, so product "P1" with uom "PC" also matches "P10" with "PCS".
		double qty = 0;
		String selectQuery = "SELECT invent_product_qty FROM Inventory WHERE invent_product_id LIKE ? AND invent_product_uom LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + productid + "%", "%" + uom + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			qty = cursor.getDouble(cursor.getColumnIndex("invent_product_qty"));
		}
		cursor.close();
		return qty;
	}
	
	/**
	 * Runs the same query as getInventoryQty but opens the database itself, so it needs no earlier
	 * call.
	 */
	public double queryInventoryQty(String productid, String uom) {
		double qty = 0;
		database = this.getReadableDatabase();
		String selectQuery = "SELECT invent_product_qty FROM Inventory WHERE invent_product_id LIKE ? AND invent_product_uom LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + productid + "%", "%" + uom + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			qty = cursor.getDouble(0);
		}
		cursor.close();
		return qty;
	}
	
	/**
	 * Returns the cost from the first Price row whose id and uom contain the given values, or 0
	 * when none does.
	 */
	public double getProductCost(String productId, String uom) {
		double amount = 0;
		database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM Price WHERE price_product_id LIKE ? AND price_product_uom LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + productId + "%", "%" + uom + "%" });
		if ((cursor != null && cursor.getCount() > 0)) {
			if (cursor.moveToFirst()) {
				amount = cursor.getDouble(cursor.getColumnIndex("price_product_cost"));
			}
		}
		cursor.close();
		return amount;
	}
	
	/**
	 * Column names equal the map keys except CustName, which is stored in CustNane; unlike
	 * insertSalesData, Sync is taken from the map.
	 */
	public void insertInvoiceReport(HashMap<String, String> queryValues) {
		database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		 values.put("InvoiceID", queryValues.get("InvoiceID"));
		 values.put("SalesID", queryValues.get("SalesID"));
		 values.put("CustID", queryValues.get("CustID"));
		 values.put("CustNane", queryValues.get("CustName"));
		 values.put("InvAmount", queryValues.get("InvAmount"));
		 values.put("TaxAmount", queryValues.get("TaxAmount"));
		 values.put("TotalDiscount", queryValues.get("TotalDiscount"));
		 values.put("Rounding", queryValues.get("Rounding"));
		 values.put("Commission", queryValues.get("Commission"));
		 values.put("TransDate", queryValues.get("TransDate"));
		 values.put("SalesType", queryValues.get("SalesType"));
		 values.put("PaymType", queryValues.get("PaymType"));
		 values.put("PaymAmt", queryValues.get("PaymAmt"));
		 values.put("ChangeAmt", queryValues.get("ChangeAmt"));
		 values.put("Status", queryValues.get("Status"));
		 values.put("TransDay", queryValues.get("TransDay"));
		 values.put("TransMonth", queryValues.get("TransMonth"));
		 values.put("TransYear", queryValues.get("TransYear"));
		 values.put("DeviceID", queryValues.get("DeviceID"));
		 values.put("DeviceUser", queryValues.get("DeviceUser"));
		 values.put("Location", queryValues.get("Location"));
		 values.put("Sync", queryValues.get("Sync"));

		database.insert("InvJourReport", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To Invoice Report Table");
	}
	
	/**
	 * Reads the first InvJournal row whose InvoiceID contains Products.currentInvoiceId and
	 * returns "" when there is none.
	 */
	public String getSalesIdByInvoice() {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT SalesID FROM InvJournal WHERE InvoiceID LIKE ?";
		String salesId= "";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.currentInvoiceId + "%" });
		if (cursor.moveToFirst()) {
			salesId = cursor.getString(cursor.getColumnIndex("SalesID"));
		}
		cursor.close();
		// This closes the helper's shared connection, so any other holder of that handle,
		// including the `database` field, must reopen it through getReadableDatabase.
		db.close();
		return salesId;	
	}
	
	/**
	 * Reads the DeviceSetting row whose user id contains the sales agent and whose device id
	 * contains the device id, both taken from preferences, and returns "" when none matches. The
	 * three getters below use the same filter for other columns.
	 */
	public String getSalesIdFormat() {
		String id = "";
		EasyPosPreferences ds = new EasyPosPreferences();
		String userId = ds.getSalesAgent(context);
		String deviceId = ds.getDeviceId(context);
		database = this.getReadableDatabase();
		database = this.getReadableDatabase();
		String selectQuery = "SELECT setting_sales_id_format FROM DeviceSetting WHERE setting_user_id LIKE ? AND setting_device_id LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + userId + "%", "%" + deviceId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getString(cursor.getColumnIndex("setting_sales_id_format"));
		}
		cursor.close();
		return id;
	}
	
	public String getInvoiceIdFormat() {
		String id = "";
		EasyPosPreferences ds = new EasyPosPreferences();
		String userId = ds.getSalesAgent(context);
		String deviceId = ds.getDeviceId(context);
		database = this.getReadableDatabase();
		String selectQuery = "SELECT setting_invoice_id_format FROM DeviceSetting WHERE setting_user_id LIKE ? AND setting_device_id LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + userId + "%", "%" + deviceId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getString(cursor.getColumnIndex("setting_invoice_id_format"));
		}
		cursor.close();
		return id;
	}
	
	/**
	 * Reads index 0 because only setting_web_app is selected.
	 */
	public String getWebApp() {
		String id = "";
		EasyPosPreferences ds = new EasyPosPreferences();
		String userId = ds.getSalesAgent(context);
		String deviceId = ds.getDeviceId(context);
		database = this.getReadableDatabase();
		String selectQuery = "SELECT setting_web_app FROM DeviceSetting WHERE setting_user_id LIKE ? AND setting_device_id LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + userId + "%", "%" + deviceId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getString(0);
		}
		cursor.close();
		return id;
	}
	
	/**
	 * Returns 0 when no setting row matches.
	 */
	public double getUserCommission() {
		double comm = 0;
		EasyPosPreferences ds = new EasyPosPreferences();
		String userId = ds.getSalesAgent(context);
		String deviceId = ds.getDeviceId(context);
		database = this.getReadableDatabase();
		database = this.getReadableDatabase();
		String selectQuery = "SELECT setting_user_commission FROM DeviceSetting WHERE setting_user_id LIKE ? AND setting_device_id LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + userId + "%", "%" + deviceId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			comm = cursor.getDouble(cursor.getColumnIndex("setting_user_commission"));
		}
		cursor.close();
		return comm;
	}
	
	/**
	 * Inserts the settings row that the four getters above find by setting_user_id and
	 * setting_device_id.
	 */
	public void insertDeviceSetting(HashMap<String, String> queryValues) {
		database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		 values.put("setting_device_id", queryValues.get("setting_device_id"));
		 values.put("setting_sales_id_format", queryValues.get("setting_sales_id_format"));
		 values.put("setting_invoice_id_format", queryValues.get("setting_invoice_id_format"));
		 values.put("sales_running_number", queryValues.get("sales_running_number"));
		 values.put("invoice_running_number", queryValues.get("invoice_running_number"));
		 values.put("setting_web_app", queryValues.get("setting_web_app"));
		 values.put("setting_gps_tracker", queryValues.get("setting_gps_tracker"));
		 values.put("setting_user_site", queryValues.get("setting_user_site"));
		 values.put("setting_user_id", queryValues.get("setting_user_id"));
		 values.put("setting_user_commission", queryValues.get("setting_user_commission"));
		 
		database.insert("DeviceSetting", null, values);
		Log.e("DATABASE OPERATION", "New Row is Inserted To Setting Table");
	}
	
	/**
	 * The invoice getters loop over every row whose InvoiceID contains Products.currentInvoiceId
	 * and keep the last value. With "INV1" matching both INV1 and INV10, the result comes from
	 * whichever row is later in cursor order; with no match, "" is returned.
	 */
	public String getInvoiceAmount() {
		String invAmt = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM InvJournal WHERE InvoiceID LIKE ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.currentInvoiceId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					invAmt = cursor.getString(cursor.getColumnIndex("InvAmount"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return invAmt;
	}
	
	/**
	 * Starts at null, so no match gives null here, rather than the "" that getInvoiceAmount
	 * returns.
	 */
	public String getInvoicePaymentType() {
		String paymentType = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM InvJournal WHERE InvoiceID LIKE ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.currentInvoiceId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					paymentType = cursor.getString(cursor.getColumnIndex("PaymType"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return paymentType;
	}
	
	public String getInvoicePaymentAmount() {
		String paymentAmount = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM InvJournal WHERE InvoiceID LIKE ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.currentInvoiceId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					paymentAmount = cursor.getString(cursor.getColumnIndex("PaymAmt"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return paymentAmount;
	}
	
	public String getInvoiceChangeAmount() {
		String changeAmount = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM InvJournal WHERE InvoiceID LIKE ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.currentInvoiceId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					changeAmount = cursor.getString(cursor.getColumnIndex("ChangeAmt"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return changeAmount;
	}
	
	public String getInvoiceTaxAmount() {
		String taxAmount = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM InvJournal WHERE InvoiceID LIKE ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.currentInvoiceId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					taxAmount = cursor.getString(cursor.getColumnIndex("TaxAmount"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return taxAmount;
	}
	
	/**
	 * Each company getter walks all CompanyInfo rows and keeps the last row's column, returning ""
	 * for an empty table.
	 */
	public String getCompanyName() {
		String companyName = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM CompanyInfo";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					companyName = cursor.getString(cursor.getColumnIndex("Name"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return companyName;
	}
	
	public String getInvoiceRounding() {
		String rounding = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM InvJournal WHERE InvoiceID LIKE ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.currentInvoiceId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					rounding = cursor.getString(cursor.getColumnIndex("Rounding"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return rounding;
	}
	
	public String getCompanyAddress() {
		String address = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM CompanyInfo";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					address = cursor.getString(cursor.getColumnIndex("Address"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return address;
	}
	
	public String getCompanyZipcode() {
		String zipcode = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM CompanyInfo";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					zipcode = cursor.getString(cursor.getColumnIndex("Zipcode"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return zipcode;
	}
	
	public String getCompanyState() {
		String state = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM CompanyInfo";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					state= cursor.getString(cursor.getColumnIndex("State"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return state;
	}
	
	public String getCompanyCountry() {
		String country = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM CompanyInfo";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					country = cursor.getString(cursor.getColumnIndex("Country"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return country;
	}
	
	public String getCompanyPhone() {
		String phone = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM CompanyInfo";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					phone = cursor.getString(cursor.getColumnIndex("Phone"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return phone;
	}
	
	public String getCompanyFax() {
		String fax = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM CompanyInfo";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					fax = cursor.getString(cursor.getColumnIndex("Fax"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return fax;
	}
	
	public String getCompanyGstNo() {
		String gstno = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM CompanyInfo";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					gstno = cursor.getString(cursor.getColumnIndex("GSTNo"));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return gstno;
	}
	
	/**
	 * Sums line amounts of the order in Products.salesOrderNo whose tax code contains the
	 * taxed-item code from preferences, formatted to two decimals; lines of 3.10 and 4.40 give
	 * "7.50".
	 */
	public String getSalesAmountTotal() {
		double amount = 0;
		String taxCode = null;
		String formatted = "";
		EasyPosPreferences ds = new EasyPosPreferences();
		taxCode = ds.getItemWithTax(context);
		ds.getItemWithNoTax(context);
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT sum(salesLine_line_amount) FROM SalesLine WHERE salesLine_order_id LIKE ? AND salesLine_product_tax_code LIKE ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.salesOrderNo + "%", "%" + taxCode + "%" });
		// An aggregate without GROUP BY always returns one row, so this branch runs even when the
		// order has no matching lines, in which case SUM yields NULL.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();	
			amount = cursor.getDouble(0);
			// String.format without a Locale uses the device default, so the decimal separator may
			// be a comma.
			formatted = String.format("%.2f", amount);
		}
		cursor.close();
		return formatted;
	}
	
	/**
	 * Uses the same filter as getSalesAmountTotal but sums the tax column.
	 */
	public String getSalesTaxTotal() {
		double tax = 0;
		String taxCode = null;
		String formatted = "";
		EasyPosPreferences ds = new EasyPosPreferences();
		taxCode = ds.getItemWithTax(context);
		ds.getItemWithNoTax(context);
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT sum(salesLine_product_tax) FROM SalesLine WHERE salesLine_order_id LIKE ? AND salesLine_product_tax_code LIKE ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.salesOrderNo + "%", "%" + taxCode + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();	
			tax = cursor.getDouble(0);
			formatted = String.format("%.2f", tax);
		}
		cursor.close();
		return formatted;
	}
	
	/**
	 * Tax total for lines whose tax code contains the no-tax code from preferences;
	 * getSalesAmountTotalByCode gives the matching amount total.
	 */
	public String getSalesTaxTotalByCode() {
		double tax = 0;
		String formatted = "";
		EasyPosPreferences ds = new EasyPosPreferences();
		ds.getItemWithTax(context);
		String nonTaxCode = ds.getItemWithNoTax(context);
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT sum(salesLine_product_tax) FROM SalesLine WHERE salesLine_order_id LIKE ? AND salesLine_product_tax_code LIKE ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.salesOrderNo + "%", "%" + nonTaxCode + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();	
			tax = cursor.getDouble(0);
			formatted = String.format("%.2f", tax);
		}
		cursor.close();
		return formatted;
	}
	
	public String getSalesAmountTotalByCode() {
		double amount = 0;
		String taxCode = null;
		String formatted = "";
		EasyPosPreferences ds = new EasyPosPreferences();
		ds.getItemWithTax(context);
		taxCode = ds.getItemWithNoTax(context);
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT sum(salesLine_line_amount) FROM SalesLine WHERE salesLine_order_id LIKE ? AND salesLine_product_tax_code LIKE ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.salesOrderNo + "%", "%" + taxCode + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();	
			amount = cursor.getDouble(0);
			formatted = String.format("%.2f", amount);
		}
		cursor.close();
		return formatted;
	}
	
	/**
	 * Counts the current order's lines by fetching all of them; returns 0 when none match.
	 */
	public int getSalesLineCount() {
		int count = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM SalesLine" + " WHERE salesLine_order_id LIKE ?" ;
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.salesOrderNo + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;	
	}
	
	/**
	 * Builds one display string per line of the current order; name "Tea", id "P1", code "SR", qty
	 * "2", price 3.5, discount "0" and amount 7 give "Tea\nP1 [SR] X 2   3.50   0    7.00".
	 */
	public ArrayList<String> getSalesLineFullLines() {
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT  * FROM SalesLine WHERE salesLine_order_id LIKE ?";
		ArrayList<String> objList = new ArrayList<String>();
		

		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.salesOrderNo + "%" });
		if (cursor.moveToFirst()) {
			do {
				String pid = cursor.getString(cursor.getColumnIndex("salesLine_product_id"));
				String name =cursor.getString(cursor.getColumnIndex("salesLine_product_name"));
				String qty = cursor.getString(cursor.getColumnIndex("salesLine_product_qty"));
				double price = cursor.getDouble(cursor.getColumnIndex("salesLine_product_price"));
				String formatedPrice = String.format("%.2f",price);
				String discount = cursor.getString(cursor.getColumnIndex("salesLine_product_discount"));
				double amount = cursor.getDouble(cursor.getColumnIndex("salesLine_line_amount"));
				String formatedAmount = String.format("%.2f", amount);
				String taxCode = cursor.getString(cursor.getColumnIndex("salesLine_product_tax_code"));
				String tax = cursor.getString(cursor.getColumnIndex("salesLine_product_tax"));
				if (tax.equals("0")) {
				}
				
				objList.add(name + "\n" +  pid + " ["+taxCode + "] X "+qty+"   "+formatedPrice+ "   "+ discount+"    "+ formatedAmount);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Closes the helper's shared connection before returning the list.
		db.close();
		return objList;	
	}
	
	/**
	 * Gives one entry per line of the current order, each holding the amount to two decimals after
	 * a newline, so 7 becomes "\n7.00".
	 */
	public ArrayList<String> getSalesLineAmounts() {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  * FROM SalesLine WHERE salesLine_order_id LIKE ?";
		ArrayList<String> objList = new ArrayList<String>();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + Products.salesOrderNo + "%" });
		if (cursor.moveToFirst()) {
			do {
				double amount = cursor.getDouble(cursor.getColumnIndex("salesLine_line_amount"));
				String formatedAmount = String.format("%.2f", amount);
				objList.add( "\n" + formatedAmount);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return objList;	
	}
	
	/**
	 * Turns each Product row whose category and sub category contain Products.filterCategory and
	 * Products.filterSubCategory into a ProductItem, in cursor order, and returns an empty list
	 * when none match. Closes the shared database before returning.
	 */
	public ArrayList<ProductItem> getProductsByCategory() {
		database = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM Product WHERE product_category LIKE ? AND product_sub_category LIKE ?";

		ArrayList<ProductItem> objList = new ArrayList<ProductItem>();
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + Products.filterCategory + "%", "%" + Products.filterSubCategory + "%" });

		if (cursor.moveToFirst()) {
			do {
				ProductItem mProductItem = new ProductItem();

				mProductItem.setId(cursor.getString(cursor.getColumnIndex("product_id")));
				mProductItem.setName(cursor.getString(cursor.getColumnIndex("product_name")));
				mProductItem.setPrice(cursor.getString(cursor.getColumnIndex("product_price")));
				mProductItem.setQuantity(cursor.getString(cursor.getColumnIndex("product_qty")));
				mProductItem.setUnit(cursor.getString(cursor.getColumnIndex("product_uom")));
				mProductItem.setImageUrl(cursor.getString(cursor.getColumnIndex("product_image")));
				mProductItem.setTax(cursor.getString(cursor.getColumnIndex("product_tax")));
				mProductItem.setDiscount(cursor.getString(cursor.getColumnIndex("product_discount")));
				mProductItem.setTaxCode(cursor.getString(cursor.getColumnIndex("product_tax_code")));
				mProductItem.setCategory(cursor.getString(cursor.getColumnIndex("product_category")));
				mProductItem.setSubCategory(cursor.getString(cursor.getColumnIndex("product_sub_category")));
				mProductItem.setBarcode(cursor.getString(cursor.getColumnIndex("product_barcode")));
				mProductItem.setCondition(cursor.getString(cursor.getColumnIndex("product_condition")));

				objList.add(mProductItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return objList;
	}
	
	/**
	 * Returns the whole Inventory table already on its first row. The caller owns the cursor and
	 * must close it, and must read the current row before calling moveToNext, or the first row is
	 * skipped.
	 */
	public Cursor getInventoryCursor() {
		database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM Inventory";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();			
		}
		return cursor;
	}
	
	/**
	 * Columns come back in the listed order, from line id at index 0 to line amount at index 8;
	 * the filter uses Products.currentOrderId, not salesOrderNo.
	 */
	public Cursor getSalesLineCursor() {
		database = this.getReadableDatabase();
		String selectQuery = "SELECT salesLine_line_id,salesLine_product_id,salesLine_product_name,salesLine_product_uom,salesLine_product_qty,salesLine_product_price,salesLine_product_discount,salesLine_product_tax,salesLine_line_amount FROM SalesLine WHERE salesLine_order_id LIKE ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + Products.currentOrderId + "%" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();			
		}
		return cursor;
	}
	
	/**
	 * Returns at most ten products, grouped by product id and ordered by total qty, largest first;
	 * the total is at column index 2, and the name comes from one row of each group.
	 */
	public Cursor getTopSellingProducts() {
		database = this.getReadableDatabase();
		String selectQuery = "SELECT salesLine_product_id,salesLine_product_name, sum(salesLine_product_qty) FROM SalesLine GROUP BY salesLine_product_id ORDER BY sum(salesLine_product_qty) DESC LIMIT 10";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();			
		}
		return cursor;
	}
	
	/**
	 * Same grouping as getTopSellingProducts, with the smallest totals first.
	 */
	public Cursor getLeastSellingProducts() {
		database = this.getReadableDatabase();
		String selectQuery = "SELECT salesLine_product_id,salesLine_product_name, sum(salesLine_product_qty) FROM SalesLine GROUP BY salesLine_product_id ORDER BY sum(salesLine_product_qty) ASC LIMIT 10";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();			
		}
		return cursor;
	}
	
	/**
	 * Same as getTopSellingProducts but reads from SalesData.
	 */
	public Cursor getTopSalesDataProducts() {
		database = this.getReadableDatabase();
		String selectQuery = "SELECT salesData_product_id,salesData_product_name, sum(salesData_product_qty) FROM SalesData GROUP BY salesData_product_id ORDER BY sum(salesData_product_qty) DESC LIMIT 10";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();			
		}
		return cursor;
	}
	
	public Cursor getLeastSalesDataProducts() {
		database = this.getReadableDatabase();
		String selectQuery = "SELECT salesData_product_id,salesData_product_name, sum(salesData_product_qty) FROM SalesData GROUP BY salesData_product_id ORDER BY sum(salesData_product_qty) ASC LIMIT 10";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();			
		}
		return cursor;
	}
	
	/**
	 * Returns one row per DeviceUser with the summed Commission at index 1, in ascending order
	 * because no direction is given.
	 */
	public Cursor getUserCommissionReport() {
		database = this.getReadableDatabase();
		String selectQuery = "SELECT DeviceUser, sum(Commission) FROM InvJourReport GROUP BY DeviceUser ORDER BY sum(Commission)";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();			
		}
		return cursor;
	}
	
	/**
	 * Returns one SubCategoryItem per distinct sub category among products whose category contains
	 * Products.filterCategory; the other columns of each group come from a row that SQLite picks.
	 */
	public ArrayList<SubCategoryItem> getProductSubCategories() {
		database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM Product WHERE product_category LIKE ? GROUP BY product_sub_category ORDER BY product_category ASC";
		ArrayList<SubCategoryItem> objList = new ArrayList<SubCategoryItem>();
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + Products.filterCategory + "%" });

		if (cursor.moveToFirst()) {
			do {
				SubCategoryItem subCategoryItem = new SubCategoryItem();
				subCategoryItem.setSubCategory(cursor.getString(cursor.getColumnIndex("product_sub_category")));
				objList.add(subCategoryItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return objList;
	}
	
	/**
	 * Returns one UomItem per distinct uom of the product; when several Price rows share a uom,
	 * the price comes from one row that SQLite picks within that group.
	 */
	public ArrayList<UomItem> getProductUoms(String productId) {
		database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM Price WHERE price_product_id LIKE ? GROUP BY price_product_uom ORDER BY price_product_uom ASC";
		ArrayList<UomItem> objList = new ArrayList<UomItem>();
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + productId + "%" });
		if (cursor.moveToFirst()) {
			do {
				UomItem uomItem = new UomItem();
				uomItem.setUom(cursor.getString(cursor.getColumnIndex("price_product_uom")));
				uomItem.setPrice(cursor.getString(cursor.getColumnIndex("price_product_price")));
				objList.add(uomItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return objList;
	}
	
	/**
	 * Returns the distinct product categories in ascending order, one CategoryItem each.
	 */
	public ArrayList<CategoryItem> getProductCategories() {
		database = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM Product GROUP BY product_category ORDER BY product_category ASC";
		ArrayList<CategoryItem> objList = new ArrayList<CategoryItem>();
		Cursor cursor = database.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				CategoryItem categoryItem = new CategoryItem();
				categoryItem.setCategory(cursor.getString(cursor.getColumnIndex("product_category")));
				objList.add(categoryItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return objList;
	}
	
	/**
	 * Removes the lines that match order id and line id, both bound without '%'; the caller's db
	 * must be writable.
	 */
	public void deleteSalesLine(String orderId, String lineId, SQLiteDatabase db) {
		db.delete("SalesLine", "salesLine_order_id LIKE ?" + " AND salesLine_line_id LIKE ?", new String[] { orderId, lineId});
		Log.e("DATABASE OPERATION ", "Line Deleted");
	}
	
	/**
	 * Lists invoice ids with the highest _id first and closes the shared database.
	 */
	public List<InvoiceIdItem> getInvoiceIds() {
		SQLiteDatabase db = this.getReadableDatabase();
		List<InvoiceIdItem> objList = new ArrayList<InvoiceIdItem>();
		String selectQuery = "SELECT  InvoiceID FROM InvJournal ORDER BY _id DESC";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				InvoiceIdItem item = new InvoiceIdItem();
				item.setText(cursor.getString(cursor.getColumnIndex("InvoiceID")));
				objList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return objList;
	}
	
	/**
	 * Collects every InventTrans row with Sync=0 as a map and returns them as a JSON array, such
	 * as [{"product_id":"P1",...}], or "[]" when none are pending. Columns are read by position 1
	 * to 10, so the table's column order must stay fixed; position 0 is not sent.
	 */
	public String getUnsyncedInventTransJson() {
		Date dt = new Date();
		SimpleDateFormat mDay = new SimpleDateFormat("dd");
		SimpleDateFormat mMonth = new SimpleDateFormat("MM");
		SimpleDateFormat mYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat mTime = new SimpleDateFormat("hh:mm:ss aa");

		// Day, month and year are today's date on the device, not the row's own date, which is
		// sent separately as trans_date.
		final String mCurDay = mDay.format(dt);
		final String mCurMonth = mMonth.format(dt);
		final String mCurYear = mYear.format(dt);
		mTime.format(dt);

		List<HashMap<String, String>> transList = new ArrayList<HashMap<String, String>>();

		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  * FROM InventTrans WHERE Sync=0";

		Cursor transCursor = db.rawQuery(selectQuery, null);

		if (transCursor.moveToFirst()) {
			do {
				HashMap<String, String> transMap = new HashMap<String, String>();

				transMap.put("product_id", transCursor.getString(1));
				transMap.put("product_name", transCursor.getString(2));
				transMap.put("product_uom", transCursor.getString(3));
				// The quantity goes out with a minus sign in front, so a stored "3" is sent as
				// "-3".
				transMap.put("product_qty", "-"+ transCursor.getString(4));
				transMap.put("trans_type", transCursor.getString(5));
				transMap.put("trans_id", transCursor.getString(6));
				transMap.put("location", transCursor.getString(7));
				transMap.put("trans_date", transCursor.getString(8));
				transMap.put("trans_time", transCursor.getString(9));
				transMap.put("user", transCursor.getString(10));
				transMap.put("day", mCurDay);
				transMap.put("month", mCurMonth);
				transMap.put("year", mCurYear);
				// Sync is "1" only in the outgoing JSON; the row keeps Sync=0 until
				// updateInventTransSync writes the column.
				transMap.put("Sync", "1");

				transList.add(transMap);
			} while (transCursor.moveToNext());
		}
		transCursor.close();
		db.close();
		// Gson's default builder leaves out map entries whose value is null, so a NULL column
		// drops its key from that object.
		Gson transGson = new GsonBuilder().create();
		String json = transGson.toJson(transList);
		return json;
	}
	
	/**
	 * Sends InvJournal rows that are unsynced and whose Status contains INVOICED as a JSON array,
	 * reading them by position 1 to 21.
	 */
	public String getUnsyncedInvoicesJson() {
		Date dt = new Date();
		SimpleDateFormat mDay = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat mLongTime = new SimpleDateFormat("hh:mm:ss aa");
		
		mDay.format(dt);
		mLongTime.format(dt);

		List<HashMap<String, String>> invList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM InvJournal WHERE Sync=0 AND Status LIKE '%INVOICED%'";

		Cursor invCursor = db.rawQuery(selectQuery, null);

		if (invCursor.moveToFirst()) {
			do {
				HashMap<String, String> invMap = new HashMap<String, String>();

				invMap.put("InvoiceID", invCursor.getString(1));
				invMap.put("SalesID", invCursor.getString(2));
				invMap.put("CustID", invCursor.getString(3));
				invMap.put("CustName", invCursor.getString(4));
				invMap.put("InvAmount", invCursor.getString(5));
				invMap.put("TaxAmount", invCursor.getString(6));
				invMap.put("TotalDiscount", invCursor.getString(7));
				invMap.put("Rounding", invCursor.getString(8));
				invMap.put("Commission", invCursor.getString(9));
				invMap.put("TransDate", invCursor.getString(10));
				invMap.put("SalesType",invCursor.getString(11));
				invMap.put("PaymType", invCursor.getString(12));
				invMap.put("PaymAmt", invCursor.getString(13));
				invMap.put("ChangeAmt", invCursor.getString(14));
				invMap.put("Status", invCursor.getString(15));
				invMap.put("TransDay", invCursor.getString(16));
				invMap.put("TransMonth", invCursor.getString(17));
				invMap.put("TransYear", invCursor.getString(18));
				invMap.put("DeviceID", invCursor.getString(19));
				// Position 20 is sent under the key UserID, not under a column name.
				invMap.put("UserID", invCursor.getString(20));
				invMap.put("Location", invCursor.getString(21));
				invMap.put("Sync", "1");

				invList.add(invMap);
			} while (invCursor.moveToNext());
		}
		invCursor.close();
		db.close();
		Gson invGson = new GsonBuilder().create();
		String json = invGson.toJson(invList);
		return json;
	}
	
	/**
	 * Uses the same selection rule for SalesLine but with an explicit column list, so indexes 0 to
	 * 21 follow that list rather than the table layout; no Sync key is added to the maps.
	 */
	public String getUnsyncedSalesLinesJson() {
		Date dt = new Date();
		SimpleDateFormat mDay = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat mLongTime = new SimpleDateFormat("hh:mm:ss aa");
		
		mDay.format(dt);
		mLongTime.format(dt);

		List<HashMap<String, String>> invList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT salesLine_order_id,salesLine_line_id,salesLine_product_id,salesLine_product_name,salesLine_product_qty,salesLine_product_uom,salesLine_product_location,salesLine_product_price,salesLine_product_discount,salesLine_product_tax,salesLine_product_tax_code,salesLine_product_category,salesLine_product_sub_category,salesLine_promo_code,salesLine_promo_type,salesLine_line_amount,line_commission,salesLine_status,salesLine_trans_date,salesLine_trans_time,salesLine_DeviceID,salesLine_DeviceUser FROM SalesLine WHERE Sync=0 AND salesLine_status LIKE '%INVOICED%'";

		Cursor invCursor = db.rawQuery(selectQuery, null);

		if (invCursor.moveToFirst()) {
			do {
				HashMap<String, String> invMap = new HashMap<String, String>();

				// The order id is sent under the key SalesID.
				invMap.put("SalesID", invCursor.getString(0));
				invMap.put("LineID", invCursor.getString(1));
				invMap.put("ProductID", invCursor.getString(2));
				invMap.put("ProductName", invCursor.getString(3));
				invMap.put("Qty", invCursor.getString(4));
				invMap.put("UOM",invCursor.getString(5));
				invMap.put("Location", invCursor.getString(6));
				invMap.put("Price", invCursor.getString(7));
				invMap.put("Discount", invCursor.getString(8));
				invMap.put("Tax", invCursor.getString(9));
				invMap.put("TaxCode", invCursor.getString(10));
				invMap.put("Category", invCursor.getString(11));
				invMap.put("SubCategory", invCursor.getString(12));
				invMap.put("PromoCode",invCursor.getString(13));
				invMap.put("PromoType", invCursor.getString(14));
				invMap.put("LineAmt", invCursor.getString(15));
				invMap.put("Commission", invCursor.getString(16));
				invMap.put("Status", invCursor.getString(17));
				invMap.put("TransDate", invCursor.getString(18));
				invMap.put("TransTime", invCursor.getString(19));
				invMap.put("DeviceID", invCursor.getString(20));
				invMap.put("DeviceUser", invCursor.getString(21));

				invList.add(invMap);
			} while (invCursor.moveToNext());
		}
		invCursor.close();
		db.close();
		Gson invGson = new GsonBuilder().create();
		String json = invGson.toJson(invList);
		return json;
	}
}
