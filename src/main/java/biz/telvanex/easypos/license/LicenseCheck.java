/*
 * When started, the service reads the stored license key and device id from preferences and, if
 * the connectivity check passes, posts the device id and app id to a license server. A non-empty
 * JSON array reply is parsed record by record. When a record's device id and key match the stored
 * ones and its expiry date is not past, the record is written to the local database, a new expiry
 * and validity are computed and saved to preferences, and a registration summary is posted back to
 * the server. Empty replies, mismatches and expired licenses show a system-overlay alert instead.
 * imei, registrationKey and prefs are set in onStartCommand, and existingRecord in fetchLicense,
 * before processLicense reads them, so that call order must be kept.
 */
package biz.telvanex.easypos.license;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import biz.telvanex.easypos.EasyPosPreferences;
import biz.telvanex.easypos.network.ConnectionChecker;
import biz.telvanex.easypos.database.DatabaseHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseCheck extends Service {
	ConnectionChecker gate;
	/**
	 * Holds the result of the connectivity check in onStartCommand, not the license state;
	 * fetchLicense runs only when it is true.
	 */
	Boolean licensed = false;
	EasyPosPreferences prefs;
	/**
	 * expDate is first the server's date string, then overwritten with a reformatted copy of it
	 * inside processLicense.
	 */
	String expDate,expiryDate,lastSync,registrationKey,imei;
	int syncFlag;
	String existingRecord;
	DatabaseHelper dbHelper;
	HashMap<String, String> licenseData;
	SQLiteDatabase database;
	SimpleDateFormat dateFormat;
	Date expiry;
	/**
	 * Set from the record's validity and then multiplied by monthDays, so a validity of 12 becomes
	 * 360 days.
	 */
	int validityDays;
	/**
	 * Whole days from today to the expiry date, truncated by integer division; it keeps its
	 * previous value if date parsing fails.
	 */
	long daysLeft;
	int monthDays = 30;
	/**
	 * One day in milliseconds (24 * 60 * 60 * 1000), the divisor for daysLeft.
	 */
	private final long dayMillis = 86400000L;
	/**
	 * Sent with the imei in every license request so the server can tell which app is asking.
	 */
	String appId = "3";

	/**
	 * Reads the registered name from the local database before the request, so processLicense can
	 * choose between updating and replacing the stored registration. The reply arrives
	 * asynchronously in the handler below.
	 */
	public void fetchLicense() {
			
			dbHelper = new DatabaseHelper(getApplicationContext());
			database = dbHelper.getReadableDatabase();
			existingRecord = dbHelper.getRegisteredName();
			// A missing name becomes an empty string, so the equals checks in processLicense do
			// not throw.
			if (existingRecord == null) {
				existingRecord = "";
			}
			dbHelper.close();
			database.close();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			ArrayList<HashMap<String,String>> getAction = new ArrayList<HashMap<String, String>>();        
			HashMap<String,String> mapping = new HashMap<String,String>();
			mapping.put("imei",imei);
			mapping.put("appID",appId);
			getAction.add(mapping);
			Gson gson = new GsonBuilder().create();
			// Produces a one-element JSON array holding the imei and appID pair, sent as the form
			// field IMEI.
			String json=gson.toJson(getAction);
			System.out.println(json);
			params.add("IMEI", json);
			
			// Invoke RESTful Web Service with Http parameters

			client.post("http://license.pos-vendor.example/geteasyPOSLicense.php", params ,new AsyncHttpResponseHandler() {
				
			// When the response returned by REST has Http response code
				// '200'
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, byte[] responseBody) {
					String s = null;
					 
					 try {
					  s = new String( responseBody, "UTF-8");
					 } catch (UnsupportedEncodingException e) {
					  e.printStackTrace();
					 }

					// The server reports an unknown device as an empty JSON array, either alone or
					// preceded by two newlines; both forms give the same alert.
					if(s.equals("[]")) {
						
						AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
						alert.setMessage("Sorry! No record found in Server");
						alert.setCancelable(false);
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int i) {
								di.dismiss();
							}
						});					
						AlertDialog d1=alert.create();
						// A service has no activity window, so the dialog is given a system
						// overlay window type in order to be shown at all.
						d1.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
						d1.show();
						} else if(s.equals("\n\n[]")){
							AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
							alert.setMessage("Sorry! No record found in Server");
							alert.setCancelable(false);
							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, int i) {
									di.dismiss();
								}
							});					
							AlertDialog d1=alert.create();
							d1.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
							d1.show();
						}else {
						// Any other body, including text that is not JSON, goes to processLicense,
						// where parse errors are caught and printed.
						processLicense(s);
					}
				
				}

				// When the response returned by REST has Http response code other
				// than '200'
				@Override
				public void onFailure(int statusCode,
						Header[] headers, byte[] errorResponse, Throwable e) {
					// When Http response code is '404'
					if (statusCode == 404) {
						// Failures are only logged; there is no retry and no license state is
						// changed.
						Log.e("License","Requested resource not found");
					}
					// When Http response code is '500'
					else if (statusCode == 500) {
						Log.e("License","Something went wrong at server end");
					}
					// When Http response code other than 404, 500
					else {
						
						Log.e("License","Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]");
					}
				}
			});
		}
	


	/**
	 * Parses the server reply and, for each record, copies its fields into licenseData, derives
	 * validityDays and daysLeft, and then acts only when the record's imei and regKey equal the
	 * stored imei and registrationKey.
	 */
	public void processLicense(String res) {
		ArrayList<HashMap<String, String>> postAction = new ArrayList<HashMap<String, String>>();
		Gson gson2 = new GsonBuilder().create();
		try {
			JSONArray jsonArray = new JSONArray(res);
			System.out.println(jsonArray.length());
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {

					// A missing key makes get throw JSONException, which is caught at the end and
					// stops processing of all remaining records.
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					System.out.println(jsonObject.get("imei"));
					System.out.println(jsonObject.get("name"));
					System.out.println(jsonObject.get("email"));
					System.out.println(jsonObject.get("actiDate"));
					System.out.println(jsonObject.get("expDate"));
					System.out.println(jsonObject.get("validity"));
					System.out.println(jsonObject.get("leftDay"));
					System.out.println(jsonObject.get("lastSync"));
					System.out.println(jsonObject.get("sync"));
					
					licenseData = new HashMap<String, String>();
					licenseData.put("imei",jsonObject.get("imei").toString());
					licenseData.put("regKey", jsonObject.get("regKey").toString());
					licenseData.put("name",jsonObject.get("name").toString());
					licenseData.put("email",jsonObject.get("email").toString());
					licenseData.put("regDate",jsonObject.get("actiDate").toString());
					licenseData.put("expDate",jsonObject.get("expDate").toString());
					licenseData.put("validity",jsonObject.get("validity").toString());
					validityDays = Integer.parseInt(jsonObject.get("validity").toString());
					licenseData.put("leftDay",jsonObject.get("leftDay").toString());
					licenseData.put("lastSync",jsonObject.get("lastSync").toString());
					licenseData.put("sync",jsonObject.get("sync").toString());			
					validityDays = monthDays * validityDays;
					syncFlag = Integer.parseInt(jsonObject.get("sync").toString());
					lastSync = jsonObject.get("lastSync").toString();
				
					String imeiCode=jsonObject.get("imei").toString();
					String key=jsonObject.get("regKey").toString();
					expDate = jsonObject.get("expDate").toString();
					String today2;
				
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:s ");
					Date d = new Date();
					Date today = new Date();
					// Today is formatted with a time part here and parsed back with the date-only
					// pattern, which drops the time, so both ends of daysLeft fall at local
					// midnight.
					today2 = dateFormat.format(today);
					try {
						// The expiry string is parsed, reformatted and parsed again, leaving d at
						// midnight of the expiry day. For an expiry ten days ahead, daysLeft = (10
						// * 86400000) / 86400000 = 10. If a parse fails, d and today stay at the
						// current time.
						d = sdf.parse(expDate);
						expDate = dateFormat.format(d);
					
						d = sdf.parse(expDate);
						today = sdf.parse(today2);
						daysLeft = (d.getTime() - today.getTime()) / dayMillis;
						
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (imeiCode.equals(imei) && key.equals(registrationKey)) {
						
						
							// True only when today is after the expiry day; a license that expires
							// today still passes because both values are midnight.
							boolean lt = today.getTime() > d.getTime();
							if (lt) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										getApplicationContext());
								alert.setMessage("Sorry! Your App Has Expired!.Please Contact Us If You Would Like To Buy A Full Version Of This App.");
								alert.setCancelable(false);
								alert.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface di, int i) {
												di.dismiss();

											}
										});
								AlertDialog d1 = alert.create();
								d1.getWindow().setType(
										WindowManager.LayoutParams.TYPE_TOAST);
								d1.show();
							} else {
								
								// A sync value of 1 or more takes the already-synced path: leftDay
								// is replaced by the validity stored in preferences and the new
								// expiry is today plus daysLeft. Otherwise, on the first sync,
								// activation is reset to today and expiry becomes today plus the
								// full validityDays.
								if(syncFlag >= 1) {
									// The stored validity is turned into a string for licenseData
									// and parsed back into an int for preferences below.
									String validDays = String.valueOf(prefs.getValidity(getApplicationContext()));
									prefs.getExpDate(getApplicationContext());
									
									licenseData.put("leftDay",validDays);
									
									dbHelper = new DatabaseHelper(getApplicationContext());
									database = dbHelper.getReadableDatabase();
									// A non-empty registered name, read in fetchLicense, selects
									// an update of the stored registration; otherwise it is
									// replaced.
									if(!existingRecord.equals("") && existingRecord!=null) {
										dbHelper.updateRegistration(licenseData);
					               }else {
									dbHelper.replaceRegistration(licenseData);
					               }
									//HashMap of Value
									HashMap<String, String> mapping_1 = new HashMap<String, String>();
									
									Date today3 = new Date();
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
									String datetoday = df.format(today3);
									try {
										// The format and parse round trip sets expiry to today at
										// midnight.
										expiry = df.parse(datetoday);
										
									} catch (ParseException e1) {
										e1.printStackTrace();
									}
									Calendar cal = Calendar.getInstance();
									cal.setTime(expiry);
									// The long daysLeft is passed to Calendar.add as an int, so 45
									// days left moves expiry to today plus 45 days.
									cal.add(Calendar.DATE, Integer.parseInt(String.valueOf(daysLeft)));
									expiry = cal.getTime();
									expiryDate = df.format(expiry);
									
									// In this path the summary keeps the server's activation and
									// expiry dates, sets lastSync to today and days to daysLeft.
									mapping_1.put("imei", jsonObject.get("imei").toString());
									mapping_1.put("actiDate",jsonObject.get("actiDate").toString());
									mapping_1.put("expDate",jsonObject.get("expDate").toString());
									mapping_1.put("lastSync",datetoday);
									mapping_1.put("days",String.valueOf(daysLeft));
									mapping_1.put("sync","1");
									
								    // Preferences hold the expiry as dd-MM-yyyy hh:mm:ss, unlike
								    // the yyyy-MM-dd form sent to the server.
								    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss",Locale.US);
								    expiryDate = dateFormat.format(expiry);
									
									prefs.setExpDate(getApplicationContext(), expiryDate);		
									int month = Integer.parseInt(validDays);
									prefs.setValidity(getApplicationContext(), month);
									prefs.setLicense(getApplicationContext(), key);
									postAction.add(mapping_1);								
									String regDetail=gson2.toJson(postAction);
									// One upload is posted for each matching record.
									uploadRegistration(regDetail);
										
								} else {
									
										dbHelper = new DatabaseHelper(getApplicationContext());
										database = dbHelper.getReadableDatabase();
										if((!existingRecord.equals("") && existingRecord!=null)) {
										 dbHelper.updateRegistration(licenseData);
						               } else{
										 dbHelper.replaceRegistration(licenseData);
						                }
						
						
									HashMap<String, String> detail = new HashMap<String, String>();
									Date toDay = new Date();
									DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
									String todayText = simpleDateFormat.format(toDay);
									
									try {
										expiry = simpleDateFormat.parse(todayText);
									} catch (ParseException e) {
					
										e.printStackTrace();
									}
									Calendar cal = Calendar.getInstance();
									cal.setTime(expiry);
									// validityDays is already in days, so a validity of 6 moves
									// expiry 180 days past today.
									cal.add(Calendar.DATE, validityDays);
									expiry = cal.getTime();
									expiryDate = simpleDateFormat.format(expiry);
								
									String damount = String.valueOf(validityDays);
									detail.put("imei", jsonObject.get("imei").toString());
									detail.put("actiDate",todayText);
									detail.put("expDate",expiryDate);
									detail.put("lastSync",todayText);
									detail.put("days",damount);
									detail.put("sync","1");
									

									SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss",Locale.US);
									expiryDate = dateFormat.format(expiry);
									
									prefs.setExpDate(getApplicationContext(), expiryDate);		
									prefs.setLicense(getApplicationContext(), key);
									// In this path the validity saved to preferences is the day
									// count, not the value read back from preferences.
									int month = validityDays;
									prefs.setValidity(getApplicationContext(), month);
									postAction.add(detail);
									String regDetail=gson2.toJson(postAction);
									uploadRegistration(regDetail);
								}
							}					
						} else {
							// Shown when the record's imei or key differs from the values stored
							// on the device.
							AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
							alert.setMessage("Sorry! Your IMEI and License Key does not match.Please check your License Key");
							alert.setCancelable(false);
							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, int i) {
									di.dismiss();
								}
							});					
							AlertDialog d1=alert.create();
							d1.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
							d1.show();
					  	}
					}
				}
			} catch(JSONException jsonException) {
				
				jsonException.printStackTrace();
			}
	}
	
	
	/**
	 * Posts the JSON summary as the form field regDetail; the reply body is decoded, but only a
	 * log line records the outcome.
	 */
	public void uploadRegistration(String m) {
		System.out.println(m);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("regDetail", m);

		client.post("http://license.pos-vendor.example/updateEasyPOSRegistration.php", params, new AsyncHttpResponseHandler() {

					// When the response returned by REST has Http response code
					// '200'
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						String ss = null;

						try {

							ss = new String(responseBody, "UTF-8");

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						Log.e("License","License data has be updated");

					}

					// When the response returned by REST has Http response code
					// other than '200'
					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] errorResponse, Throwable e) {
						Log.e("License","License data Error Occured");
					}
				});
	}

	/**
	 * Binding throws, so the service can only be used by starting it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Loads the connectivity checker, preferences, license key and imei before fetchLicense, which
	 * relies on them. Any exception during this setup is swallowed and the check is skipped.
	 * START_STICKY asks the system to restart the service after it is killed, which runs this
	 * method and the check again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		try {
            gate = new ConnectionChecker(getApplicationContext());
			licensed = gate.isConnected();
			prefs = new EasyPosPreferences();
			registrationKey = prefs.getLicense(getApplicationContext());
			imei = prefs.getImei(getApplicationContext());
		   
		   if(licensed){
			   fetchLicense();
		   	} 
		}catch(Exception e) {
			
		}
		return START_STICKY;

	}

	

}
