/*
 * Registers the device's license. The screen reads the device IMEI, after asking for the
 * phone-state permission, and takes a license key. It posts the IMEI to the license server and
 * checks each returned record against both inputs. A matching, unexpired record is written to the
 * local registration table through DatabaseHelper, and its expiry, validity and key are saved in
 * EasyPosPreferences. The computed activation details are then posted back with
 * sendRegistrationData. The server's sync value chooses between a first activation, which starts
 * the validity period today, and a resync, which keeps the days still left; onCreate must run
 * first because it creates progressDialog and loads registeredName.
 */
package biz.telvanex.easypos.license;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.telvanex.easypos.R;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateLicense extends AppCompatActivity {

    Activity activity = this;
    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    ConnectionChecker connectionChecker;

   EasyPosPreferences licensePreferences;

    /**
     * Filled only by loadDeviceImei when READ_PHONE_STATE is granted; the request sends imei read
     * from the input field instead, so a user edit of that field is what the server sees.
     */
    String deviceImei;
    /**
     * Rebuilt for each record in the server response and handed to DatabaseHelper to replace or
     * update the local registration row.
     */
    HashMap<String, String> licenseData;
    /**
     * Loaded from the database in onCreate and set to "" when absent; an empty value selects
     * replaceRegistration, any other value updateRegistration.
     */
    String registeredName;
    TextView nameView;
    TextView emailView;
    TextView activationDateView;
    TextView expiryDateView;
    TextView validityView;
    /**
     * The server's validity counts months; handleLicenseResponse multiplies it by this, so a
     * validity of 12 becomes 360 days.
     */
    int daysPerMonth = 30;
    int validityDays;
    /**
     * Whole days from today's midnight to the expiry date's midnight, set in handleLicenseResponse
     * and reused by the resync branch to place the new expiry.
     */
    long daysLeft;
    EditText imeiInput;
    EditText licenseKeyInput;
    String imei;
    String licenseKey;
    String lastSyncText;
    String expDateText;
    String expiryDateText;
    Button registerButton;
    ProgressDialog progressDialog;
    /**
     * Server sync value: 1 or more takes the resync branch, anything lower takes the
     * first-activation branch.
     */
    int syncFlag;
    SimpleDateFormat dateFormat;

    /**
     * 24 * 60 * 60 * 1000 ms; dividing a millisecond difference by it and truncating gives whole
     * days.
     */
    private final long MILLIS_PER_DAY = 86400000L;

    /**
     * New expiry computed in handleLicenseResponse, which declares a local of the same name, so
     * the branches reach this field through this.expiryDate.
     */
    Date expiryDate;
    final int defaultValidity = 0;
    Boolean connected = false;
    Activity dialogActivity = this;

    /**
     * Sent as appID in the license lookup and in the first-activation report.
     */
    String appId = "3";

    /**
     * Posts the IMEI to the lookup endpoint and routes the reply: an empty array shows a no-record
     * alert, any other body goes to handleLicenseResponse, and HTTP failures show a toast. The
     * progress dialog is shown before the call and hidden in both callbacks.
     */
    public void requestLicense(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        progressDialog.show();
        // Gson turns this one-element list into a JSON array holding one object with imei and
        // appID, which is sent as the form field IMEI.
        List<Map<String ,String>> myliceReg = new ArrayList<Map<String, String>>();
        Map<String,String> info = new HashMap<String,String>();
        info.put("imei",imei);
        info.put("appID",appId);
         myliceReg.add(info);
        Gson gson = new GsonBuilder().create();
        String JSONReadyINE = gson.toJson(myliceReg);
        System.out.println(JSONReadyINE);
        params.add("IMEI", JSONReadyINE);
        client.post("http://license.vendor.example/geteasyPOSLicense.php", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String licenseResponse = null;
                progressDialog.hide();
                try {
                    licenseResponse = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only the exact text "[]" or "\n\n[]" counts as no record; any other empty-array
                // form reaches handleLicenseResponse, whose length check then skips all work.
                if (licenseResponse.equals("[]")) {
                    AlertDialog.Builder recordAlert = new AlertDialog.Builder(dialogActivity,R.style.MyAlertDialogStyle);
                    recordAlert.setMessage("Sorry! No record found in Server");
                    recordAlert.setCancelable(false);
                    recordAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    recordAlert.show();
                } else if (licenseResponse.equals("\n\n[]")) {
                    AlertDialog.Builder recordAlert = new AlertDialog.Builder(dialogActivity,R.style.MyAlertDialogStyle);
                    recordAlert.setMessage("Sorry! No record found in Server");
                    recordAlert.setCancelable(false);
                    recordAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    recordAlert.show();
                } else {
                    handleLicenseResponse(licenseResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.hide();
                // 404 and 500 get their own messages; every other status gets the generic message
                // that points at connectivity.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Parses the lookup reply as a JSON array and, for each record, copies its fields, computes
     * daysLeft and compares the server IMEI and key with the current inputs. A mismatch or a past
     * expiry shows an alert; otherwise the record is stored locally, preferences are updated and a
     * report is sent. A missing field makes get throw JSONException, which prints the trace and
     * stops the loop.
     */
    public void handleLicenseResponse(String licenseResponse) {
        // Report rows gathered across the loop; each matching record appends one, and the whole
        // list so far is posted each time.
        List<Map<String, String>> sendBack = new ArrayList<Map<String, String>>();
        Gson gson = new GsonBuilder().create();

        try {
            JSONArray json = new JSONArray(licenseResponse);
            System.out.println(json.length());

            if (json.length() != 0) {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonObject = (JSONObject) json.get(i);
                    System.out.println(jsonObject.get("imei"));
                    System.out.println(jsonObject.get("name"));
                    System.out.println(jsonObject.get("email"));
                    System.out.println(jsonObject.get("actiDate"));
                    System.out.println(jsonObject.get("expDate"));
                    System.out.println(jsonObject.get("validity"));
                    System.out.println(jsonObject.get("leftDay"));
                    System.out.println(jsonObject.get("lastSync"));
                    System.out.println(jsonObject.get("sync"));

                    // Key names differ from the server's: actiDate is stored under regDate.
                    licenseData = new HashMap<String, String>();
                    licenseData.put("imei", jsonObject.get("imei").toString());
                    licenseData.put("regKey", jsonObject.get("regKey").toString());
                    licenseData.put("name", jsonObject.get("name").toString());
                    licenseData.put("email", jsonObject.get("email").toString());
                    licenseData.put("regDate", jsonObject.get("actiDate").toString());
                    licenseData.put("expDate", jsonObject.get("expDate").toString());
                    licenseData.put("validity", jsonObject.get("validity").toString());
                    // A non-numeric validity throws NumberFormatException, which the JSONException
                    // catch below does not handle.
                    validityDays = Integer.parseInt(jsonObject.get("validity").toString());
                    licenseData.put("leftDay", jsonObject.get("leftDay").toString());
                    licenseData.put("lastSync", jsonObject.get("lastSync").toString());
                    licenseData.put("sync", jsonObject.get("sync").toString());

                    // Months to days, e.g. a validity of 6 becomes 180.
                    validityDays = (daysPerMonth * validityDays);
                    syncFlag = Integer.parseInt(jsonObject.get("sync").toString());

                    // Re-read so the match below uses what is on screen now rather than what was
                    // sent.
                    imei = imeiInput.getText().toString();
                    licenseKey = licenseKeyInput.getText().toString();

                    lastSyncText = jsonObject.get("lastSync").toString();
                    String imeiText = jsonObject.get("imei").toString();
                    String regKeyText = jsonObject.get("regKey").toString();
                    expDateText = jsonObject.get("expDate").toString();

                    // formatter keeps only the date; dateFormat adds a time part.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:s ");

                    Date expiryDate = new Date();
                    Date today = new Date();
                    String currentDate = dateFormat.format(today);

                    // parse(String) reads from the start of the text and ignores what follows, so
                    // re-parsing the formatted strings with formatter drops the time and both
                    // dates land on midnight. Example: an expiry 10 calendar days after today
                    // gives a difference of 10 * MILLIS_PER_DAY and daysLeft 10.
                    try {
                        expiryDate = formatter.parse(expDateText);
                        expDateText = dateFormat.format(expiryDate);
                        expiryDate=formatter.parse(expDateText);
                        today=formatter.parse(currentDate);
                        daysLeft=(expiryDate.getTime() - today.getTime()) / MILLIS_PER_DAY;

                    } catch (ParseException e) {
                        // On a parse failure daysLeft keeps its previous value and the local dates
                        // keep the current time.
                        e.printStackTrace();
                    }

                    // Both the server's IMEI and key must equal the inputs exactly, case included.
                    if (imeiText.equals(imei) && regKeyText.equals(licenseKey)) {

                        // Strictly later: on the expiry day itself both dates are the same
                        // midnight, so the license still passes.
                        if (today.getTime() > expiryDate.getTime()) {
                            AlertDialog.Builder expiryAlert = new AlertDialog.Builder(dialogActivity,R.style.MyAlertDialogStyle);
                            expiryAlert.setMessage("Sorry! Your App Has Expired!.Please Contact Us If You Would Like To Buy A Full Version Of This App.");
                            expiryAlert.setCancelable(false);
                            expiryAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            expiryAlert.show();
                        } else if (syncFlag >= 1) {
                            // Validity comes from the value saved in preferences rather than from
                            // the server, and it replaces leftDay in the stored row.
                            String zeroValidity = String.valueOf(licensePreferences.getValidity(activity));
                            licensePreferences.getExpDate(activity);
                            licenseData.put("leftDay", zeroValidity);
                            databaseHelper = new DatabaseHelper(getApplicationContext());
                            database = databaseHelper.getReadableDatabase();
                            // registeredName was defaulted to "" in onCreate, so equals runs on a
                            // non-null value; empty takes replaceRegistration, otherwise
                            // updateRegistration.
                            if (registeredName.equals("") || registeredName == null)
                                databaseHelper.replaceRegistration(licenseData);
                            else
                                databaseHelper.updateRegistration(licenseData);

                            Map<String, String> data = new HashMap<String, String>();
                            Date currentDate1 = new Date();
                            DateFormat databaseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            String dbDate = databaseFormat.format(currentDate1);

                            // Round-tripping the current date through yyyy-MM-dd strips the time,
                            // giving today at midnight as the base for the new expiry.
                            try {
                                this.expiryDate = databaseFormat.parse(dbDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // New expiry = today + daysLeft, e.g. 25 days left gives midnight 25
                            // days from today; parseInt of the long's text needs daysLeft to fit
                            // in an int.
                            Calendar c = Calendar.getInstance();
                            c.setTime(this.expiryDate);
                            c.add(Calendar.DATE, Integer.parseInt(String.valueOf(daysLeft)));
                            this.expiryDate = c.getTime();
                            expiryDateText = databaseFormat.format(this.expiryDate);

                            // This report keeps the server's own actiDate and expDate and sends
                            // daysLeft as days.
                            data.put("imei", jsonObject.get("imei").toString());
                            data.put("actiDate", jsonObject.get("actiDate").toString());
                            data.put("expDate", jsonObject.get("expDate").toString());
                            data.put("lastSync", dbDate);
                            data.put("days", String.valueOf(daysLeft));
                            data.put("sync", "1");
                            // Preferences get the expiry as dd-MM-yyyy with a 12-hour time, a
                            // different layout from the yyyy-MM-dd text used for the database and
                            // report.
                            formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US);
                            expiryDateText = formatter.format(this.expiryDate);
                            licensePreferences.setExpDate(activity, expiryDateText);
                            int validityInt = Integer.parseInt(zeroValidity);
                            licensePreferences.setValidity(getApplicationContext(), validityInt);
                            licensePreferences.setLicense(getApplicationContext(), regKeyText);
                            sendBack.add(data);
                            String postData = gson.toJson(sendBack);
                            sendRegistrationData(postData);
                        } else if (syncFlag < 1) {
                            databaseHelper = new DatabaseHelper(getApplicationContext());
                            database = databaseHelper.getReadableDatabase();

                            if (registeredName.equals("") || registeredName == null) {
                                databaseHelper.replaceRegistration(licenseData);
                            } else {
                                databaseHelper.updateRegistration(licenseData);
                            }

                            Map<String, String> data = new HashMap<String, String>();
                            Date currentDate1 = new Date();

                            DateFormat databaseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            String dbDate = databaseFormat.format(currentDate1);

                            try {
                                this.expiryDate = databaseFormat.parse(dbDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            Calendar c = Calendar.getInstance();
                            c.setTime(this.expiryDate);
                            c.add(Calendar.DATE, validityDays);
                            this.expiryDate = c.getTime();
                            expiryDateText = databaseFormat.format(this.expiryDate);
                            String activeDateText = dbDate;
                            String valDate = String.valueOf(validityDays);

                            // Unlike the resync report, this one sends the locally computed
                            // activation and expiry dates, the full validity in days and the
                            // appID.
                            data.put("imei", jsonObject.get("imei").toString());
                            data.put("actiDate", activeDateText);
                            data.put("expDate", expiryDateText);
                            data.put("lastSync", dbDate);
                            data.put("days", valDate);
                            data.put("appID", appId);
                            data.put("sync", "1");
                            formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US);
                            expiryDateText = formatter.format(this.expiryDate);
                            licensePreferences.setExpDate(activity, expiryDateText);
                            licensePreferences.setLicense(getApplicationContext(), regKeyText);
                            licensePreferences.setValidity(getApplicationContext(), validityDays);
                            sendBack.add(data);
                            String postData = gson.toJson(sendBack);
                            sendRegistrationData(postData);
                        }
                    } else {
                        AlertDialog.Builder matchAlert = new AlertDialog.Builder(dialogActivity,R.style.MyAlertDialogStyle);
                        matchAlert.setMessage("Sorry! Your IMEI and License Key does not match.Please check your License Key");
                        matchAlert.setCancelable(false);
                        matchAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        matchAlert.show();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 0 ties this request to the case handled in onRequestPermissionsResult; when
     * permission is already granted the IMEI field is filled at once.
     */
    public void checkPhoneStatePermission(){
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String [] {Manifest.permission.READ_PHONE_STATE},0);
        }else{
            loadDeviceImei();
        }
    }

    /**
     * Posts the JSON report rows as form field regDetail; the reply body is decoded but not
     * inspected, so every successful reply shows the same toast.
     */
    public void sendRegistrationData(String toSend) {
        System.out.println(toSend);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("regDetail", toSend);
        client.post("http://license.vendor.example/updateEasyPOSRegistration.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = null;
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "License data has be updated", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Checks the permission again because it is also reached from onRequestPermissionsResult;
     * without the permission the IMEI field is left unchanged.
     */
    public void loadDeviceImei(){
        TelephonyManager tManager =(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED) {
            deviceImei = tManager.getDeviceId().toString();
            imeiInput.setText(deviceImei);
        }
    }

    /**
     * Binds the views, offers an email request for a key when none is saved, fills the inputs,
     * shows the stored registration and wires the register button. progressDialog and
     * registeredName are set here, and requestLicense and handleLicenseResponse depend on both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate_license);
        setTitle("App Registration");
        setSupportActionBar((Toolbar) findViewById(R.id.menu_bar));

        nameView = (TextView)findViewById(R.id.txtName);
        emailView = (TextView)findViewById(R.id.txtEmail);
        activationDateView = (TextView)findViewById(R.id.txtActivationDate);
        validityView = (TextView)findViewById(R.id.txtValidity);
        expiryDateView = (TextView)findViewById(R.id.txtExpiryDate);
        imeiInput = (EditText)findViewById(R.id.etxtIMEI);
        licenseKeyInput = (EditText)findViewById(R.id.edtxtLicenseKey);

        licensePreferences = new EasyPosPreferences();
        String savedLiceseKey = licensePreferences.getLicense(dialogActivity);

        // The Email button reads the IMEI field only when clicked, so it picks up the value that
        // loadDeviceImei sets later in this method or after the permission reply.
        if(savedLiceseKey == null || savedLiceseKey.equals("")) {
            AlertDialog.Builder recordAlert = new AlertDialog.Builder(dialogActivity, R.style.MyAlertDialogStyle);
            recordAlert.setMessage("Oops! look like you don't have license key.Please email use your Machine id ,we will send your license key as soon as possible. If you have not purchased a license key we will send you a trail license key.Please mention your Name and MachineID.");
            recordAlert.setCancelable(false);
            recordAlert.setPositiveButton("Email", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String machineId = imeiInput.getText().toString();
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"licensing@vendor.example" });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "EasyPOS New Registration");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "MachineID: "+machineId+"\nCompany Name: \nName: \nEmail: \n\nApp VersionCode: 6\n App VersionName: 1.6\n\nNote: We do not provide trail license for personal or individual use.You need to own a business in order to apply for trail license");
                    startActivity(Intent.createChooser(emailIntent, ""));
                    dialogInterface.dismiss();
                }
            });
            recordAlert.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            recordAlert.show();
        }
        // Runs whether or not the dialog appeared, so with no saved key the field shows that empty
        // value.
        licenseKeyInput.setText(savedLiceseKey);
        checkPhoneStatePermission();
        // Created once here and reused by every requestLicense call; replies only hide it, and
        // onStop dismisses it.
        progressDialog = new ProgressDialog(this,R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Registering License Key. Please wait...");
        progressDialog.setCancelable(false);

        databaseHelper = new DatabaseHelper(getApplicationContext());
        database = databaseHelper.getReadableDatabase();
        // Defaulted to "" below so the checks in handleLicenseResponse can call equals on it.
        registeredName = databaseHelper.getRegisteredName();
        if (registeredName == null) {
            registeredName = "";
        }
        nameView.setText(registeredName);
        String email = databaseHelper.getRegisteredEmail();
        emailView.setText(email);
        String activationDate = databaseHelper.getRegDate();
        activationDateView.setText(activationDate);
        String validity = databaseHelper.getValidity();
        validityView.setText(validity);
        String expiryDate = databaseHelper.getExpDate();
        expiryDateView.setText(expiryDate);

        // Closed after these reads; handleLicenseResponse opens its own helper when it writes.
        databaseHelper.close();
        database.close();

        connectionChecker = new ConnectionChecker(getApplicationContext());

        registerButton = (Button)findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, then the IMEI, then the key, each failure showing
                // its own alert; only when all pass is the server queried.
                connected = connectionChecker.isConnected();
                imei = imeiInput.getText().toString();
                licenseKey = licenseKeyInput.getText().toString();
                if (connected) {
                    if (imei.equals("") || imei == null) {
                        AlertDialog.Builder emptyAlert = new AlertDialog.Builder(dialogActivity,R.style.MyAlertDialogStyle);
                        emptyAlert.setMessage("Sorry! Your Device IMEI Number is missing");
                        emptyAlert.setCancelable(false);
                        emptyAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        emptyAlert.show();
                    } else if (licenseKey.equals("") || licenseKey == null) {
                        AlertDialog.Builder emptyAlert = new AlertDialog.Builder(dialogActivity,R.style.MyAlertDialogStyle);
                        emptyAlert.setMessage("Sorry! Your Device License Key is empty");
                        emptyAlert.setCancelable(false);
                        emptyAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        emptyAlert.show();
                    } else {
                        requestLicense();
                    }
                } else {
                    AlertDialog.Builder connectionAlert = new AlertDialog.Builder(dialogActivity,R.style.MyAlertDialogStyle);
                    connectionAlert.setMessage("Sorry! There is no Internet connection.Please connect to Internet before connection to Licensing Server");
                    connectionAlert.setCancelable(false);
                    connectionAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    connectionAlert.show();
                }

            }
        });
    }

    /**
     * Handles only request code 0 from checkPhoneStatePermission, loading the IMEI on a grant;
     * other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String pern[],int[] results){
        switch (requestCode){
            case 0:
                if (results[0]==PackageManager.PERMISSION_GRANTED){
                    loadDeviceImei();
                }else{
                    Toast.makeText(this,"READ_PHONE Denied",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,pern,results);
        }
    }

    /**
     * Dismisses the dialog so it is not left attached to the window of an activity that is no
     * longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
