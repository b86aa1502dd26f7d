/*
 * Runs the sign-in screen, first-run setup and licence check. onCreate prepares the database,
 * fills in the last sales agent and posts an ongoing notification. On the first run it requests
 * permissions, saves an expiry of today and a registration row, and asks for activation. Later
 * runs schedule the licence alarm when licenseChecker reports a connection and then call
 * checkLicense, which onRestart repeats. checkLicense turns the saved expiry into whole days left,
 * reports them when connected and blocks at zero. login checks the typed credentials and device ID
 * against the stored user before opening Welcome. App folders are created only once all four
 * permissions are granted.
 */
package biz.telvanex.easypos;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.telvanex.easypos.network.ConnectionChecker;
import biz.telvanex.easypos.database.DatabaseHelper;
import biz.telvanex.easypos.license.ActivateLicense;
import biz.telvanex.easypos.license.LicenseAlarmReceiver;
import biz.telvanex.easypos.setup.AppSetup;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Login extends AppCompatActivity {
    DatabaseHelper dbHelper;
    Button loginButton;
    SQLiteDatabase database;
    EditText userNameField, passwordField;

    String deviceId;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Static, so the manager obtained in onCreate stays reachable; onDestroy uses it to cancel the
     * ongoing notification.
     */
    public static NotificationManager notificationManager;
    TextView titleView;
    EasyPosPreferences deviceSettings;
    String todayDate;
    /**
     * notificationId tags the ongoing notification posted in onCreate; savedDays holds the
     * validity that checkLicense reads from preferences.
     */
    int notificationId = 102, savedDays;
    boolean firstRun;
    ConnectionChecker licenseChecker;
    Activity activity = this;
    /**
     * 24 × 60 × 60 × 1000 milliseconds, the divisor that turns the gap to expiry into whole days.
     */
    private final long oneDayMillis = 86400000L;
    /**
     * Whole days from now to the saved expiry. checkLicense sets it and sendLicenseUpdate sends
     * it, so checkLicense must run first.
     */
    long daysLeft = 0L;
    Boolean isLicensed = false;
    /**
     * Passed when requesting permissions and matched again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 124;
    /**
     * Static, so the last typed name and password outlive this activity instance.
     */
    private static String userName, password;

    /**
     * Paths are relative to external storage. Each nested path sits under an earlier one, which
     * createAppFolders relies on because it creates one level at a time.
     */
    String appFolder = "EasyPOS", importFolder = "EasyPOS/ImportData", exportFolder = "EasyPOS/Export", invoiceFolder = "EasyPOS/Export/InvJour"
            , collectionFolder = "EasyPOS/Export/Collection", orderDetailFolder = "EasyPOS/Export/OrderDetail", cashSalesFolder = "EasyPOS/Export/CashSales",planType="3";
    static String backupFolder = "EasyPOS/Backup";
    String expiryDate;

    /**
     * Cancel has no listener, so choosing it only closes the dialog and no permission request is
     * made.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Returns false only when the permission is missing and no rationale is due, as on a first
     * request or after the user chose not to be asked again. A missing permission is added to
     * permissionsNeeded whatever the return value.
     */
    private boolean checkPermission(List<String> permissionsNeeded, final String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return false;
        }
        return true;
    }

    private void scheduleLicenseAlarm() {
        Log.d("login", "startAlarmManager");
        Context context = getBaseContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, LicenseAlarmReceiver.class);
        // Request code 0 with the same Intent yields the same PendingIntent on each call, so
        // rescheduling from onCreate and onRestart replaces the existing alarm rather than adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        // Fires at once, then every 600000 ms (ten minutes) of elapsed time, and wakes the device
        // if it is asleep.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 600000L, pendingIntent);
    }

    /**
     * Gathers the missing permissions, plus a label for each one checkPermission flags as needing
     * no rationale. It then explains them in a dialog before asking, asks straight away, or
     * creates the folders at once when nothing is missing.
     */
    private void requestPermissions() {
        List<String> permissionNames = new ArrayList<String>();
        final List<String> permissionsNeeded = new ArrayList<String>();

        if (!checkPermission(permissionsNeeded, ACCESS_FINE_LOCATION))
            permissionNames.add("GPS For Tracking & Driving Direction");
        // A single & runs both checks, so storage is asked for even when location is granted.
        if (!checkPermission(permissionsNeeded, ACCESS_COARSE_LOCATION) & !checkPermission(permissionsNeeded, WRITE_EXTERNAL_STORAGE))
            permissionNames.add("Storage To Save Photo");
        if (!checkPermission(permissionsNeeded, READ_PHONE_STATE))
            permissionNames.add("Phone To Register License");
        if (permissionsNeeded.size() > 0) {
            // Need Rationale
            if (permissionNames.size() > 0) {
                // When all three labels are flagged, this reads "You Need To Grant Access To GPS
                // For Tracking & Driving Direction, Storage To Save Photo, Phone To Register
                // License".
                String title = "You Need To Grant Access To " + permissionNames.get(0);

                for (int i = 1; i < permissionNames.size(); i++)
                    title = title + ", " + permissionNames.get(i);

                showMessageDialog(title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(Login.this,
                                        permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                                        permissionRequestCode);
                            }
                        }
                );
                return;
            } else {
                // Every missing permission still has a rationale due, so the system prompt appears
                // without the extra dialog.
                ActivityCompat.requestPermissions(Login.this,
                        permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        permissionRequestCode);
                return;
            }
        } else {
            createAppFolders();
        }
    }

    /**
     * Reads the saved expiry, reports the days left when connected, and shows a non-cancellable
     * expired dialog at zero or fewer days. It runs on later starts from onCreate and again from
     * onRestart.
     */
    public void checkLicense() {
        Date expiryDateDate = new Date();
        Date todayDateDate = new Date();
        deviceSettings = new EasyPosPreferences();
        savedDays = deviceSettings.getValidity(activity);
        expiryDate = deviceSettings.getExpDate(activity);
        // Today is formatted and parsed back with the same pattern as the stored expiry, which
        // drops milliseconds so both dates are compared at the same precision.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
        todayDate = dateFormat.format(todayDateDate);
        try {
            // With no saved expiry, parsing "0" throws, so both dates keep the current time they
            // were created with above. daysLeft then comes out 0 and the expired dialog appears.
            if (expiryDate == null) {
                expiryDate = "0";
                expiryDateDate = dateFormat.parse(expiryDate);
                todayDateDate = dateFormat.parse(todayDate);
            } else {
                expiryDateDate = dateFormat.parse(expiryDate);
                todayDateDate = dateFormat.parse(todayDate);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Integer division drops the partial day. An expiry 10 days and 3 hours away gives 10;
            // one only 5 hours away gives 0, which counts as expired below.
            daysLeft = (expiryDateDate.getTime() - todayDateDate.getTime()) / oneDayMillis;
            isLicensed = licenseChecker.isConnected();
            if (isLicensed) {
                // Runs after daysLeft is set, because sendLicenseUpdate sends that value.
                sendLicenseUpdate();
            }
            if (daysLeft <= 0) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

                dialogBuilder.setMessage("Sorry! Your App Has Expired!.Please Contact Us If You Would Like To Buy A Full Version Of This App.");
                // Not cancellable, so the user must pick Cancle, which closes this screen, or
                // Activate, which opens ActivateLicense.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton("Cancle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialogBuilder.setNegativeButton("Activate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), ActivateLicense.class);
                        startActivity(intent);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a JSON array holding one object with the stored device ID, daysLeft as text and today
     * as yyyy-MM-dd, sent as the form field DAYS. Both response callbacks are empty, so the
     * outcome is not checked.
     */
    public void sendLicenseUpdate() {
        deviceSettings = new EasyPosPreferences();
        deviceId = deviceSettings.getImei(activity);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        ArrayList<Map<String, String>> mapPaylod = new ArrayList<>();
        Map<String, String> mapre = new HashMap<String, String>();
        Date today = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Overwrites the todayDate field with yyyy-MM-dd text. checkLicense formats it again
        // before each use, so its own comparison is unaffected.
        todayDate = dateFormat.format(today);
        // A local String that hides the int field of the same name.
        String savedDays = String.valueOf(daysLeft);
        mapre.put("imei", deviceId);
        mapre.put("days", savedDays);
        mapre.put("lastSync", todayDate);
        mapPaylod.add(mapre);

        // Gson writes the list as an array of one object, such as
        // [{"imei":"…","days":"10","lastSync":"…"}], in whatever key order the HashMap yields.
        String jsonf = new GsonBuilder()
                .create().toJson(mapPaylod);
        System.out.println(jsonf);
        requestParams.add("DAYS", jsonf);
        httpClient.post("http://license.example/updateDay.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * Looks up the stored password, device ID and admin flag for the typed user name and checks
     * them in a fixed order. Every if branch closes the helper and database opened here.
     */
    public void login() {
        int savedAdminFlag =0;
        try {
            userName = userNameField.getText().toString();
            password = passwordField.getText().toString();
            dbHelper = new DatabaseHelper(getApplicationContext());
            database = dbHelper.getWritableDatabase();
            dbHelper.getUserPassword(userName, database);
            String savedPassword = dbHelper.getUserPassword(userName, database);
            String savedDeviceId = dbHelper.getUserDeviceId(userName, database);
            EasyPosPreferences deviceSettings = new EasyPosPreferences();
            String imei = deviceSettings.getDeviceId(getApplicationContext());
            try{
                // A flag that is missing or not a number leaves savedAdminFlag at 0, so the user
                // is treated as non-admin.
                savedAdminFlag = Integer.parseInt(dbHelper.getUserAdminFlag(userName, database));
            }catch (Exception e){

            }


            // The device check comes before the password check, so a mismatched device ID sends
            // the user to AppSetup whatever password was typed.
            if (!savedDeviceId.equals(imei)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

                dialogBuilder.setMessage("Please check your DeviceID.Your current DeviceID does not match with username");
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), AppSetup.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
                dbHelper.close();
                database.close();
            } else if (password.equals(savedPassword) && savedAdminFlag == 1) {
                deviceSettings.setSalesAgent(activity, userName);
                Toast.makeText(Login.this, "Congrats: login Successfull", Toast.LENGTH_LONG).show();
                Intent i = new Intent(getApplicationContext(), Welcome.class);
                i.putExtra("UserID", userName);
                startActivity(i);
                passwordField.setText("");
                dbHelper.close();
                database.close();
            } else if (password.equals(savedPassword) && savedDeviceId.equals(imei)) {
                deviceSettings.setSalesAgent(activity, userName);
                Toast.makeText(Login.this, "Congrats: login Successfull", Toast.LENGTH_LONG).show();
                Intent i = new Intent(getApplicationContext(), Welcome.class);
                i.putExtra("UserID", userName);
                startActivity(i);
                dbHelper.close();
                database.close();
            } else {
                // Shakes the login layout for three seconds to signal a wrong user name or
                // password.
                YoYo.with(Techniques.Shake)
                        .duration(3000)
                        .playOn(findViewById(R.id.login_layout));
                Toast.makeText(Login.this, "User Name or Password does not match", Toast.LENGTH_LONG).show();
                dbHelper.close();
                database.close();
            }
        } catch (Exception e) {
            dbHelper.close();
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * mkdir creates only one level, so parents must come first: EasyPOS before its subfolders, and
     * EasyPOS/Export before InvJour, Collection, OrderDetail and CashSales. It then stores the
     * device ID and line number from TelephonyManager, which needs READ_PHONE_STATE; both callers
     * reach here only once that is granted.
     */
    public void createAppFolders() {
        File appFolderFile = new File(Environment.getExternalStorageDirectory(), appFolder);
        if (!appFolderFile.exists()) {
            appFolderFile.mkdir();
        }
        File importFolderFile = new File(Environment.getExternalStorageDirectory(), importFolder);
        if (!importFolderFile.exists()) {
            importFolderFile.mkdir();
        }
        File backupFolderFile = new File(Environment.getExternalStorageDirectory(), backupFolder);
        if (!backupFolderFile.exists()) {
            backupFolderFile.mkdir();

        }
        File exportFolderFile = new File(Environment.getExternalStorageDirectory(), exportFolder);
        if (!exportFolderFile.exists()) {
            exportFolderFile.mkdir();

        }
        File invoiceFolderFile = new File(Environment.getExternalStorageDirectory(), invoiceFolder);
        if (!invoiceFolderFile.exists()) {
            invoiceFolderFile.mkdir();

        }
        File collectionFolderFile = new File(Environment.getExternalStorageDirectory(), collectionFolder);
        if (!collectionFolderFile.exists()) {
            collectionFolderFile.mkdir();

        }
        File orderDetailFolderFile = new File(Environment.getExternalStorageDirectory(), orderDetailFolder);
        if (!orderDetailFolderFile.exists()) {
            orderDetailFolderFile.mkdir();

        }
        File cashSalesFolderFile = new File(Environment.getExternalStorageDirectory(), cashSalesFolder);
        if (!cashSalesFolderFile.exists()) {
            cashSalesFolderFile.mkdir();
        }
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tManager.getDeviceId();
        String sim = tManager.getLine1Number();
        // deviceSettings must already be set, which onCreate does before requestPermissions can
        // lead here.
        deviceSettings.setImei(activity, deviceId);
        deviceSettings.setPhone(activity, sim);
    }

    /**
     * Sets up the screen, then splits on the FirstRun preference: the first run does setup and
     * activation, and later runs check the licence.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.menu_bar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#1976d2"));
        }
        licenseChecker = new ConnectionChecker(getApplicationContext());
        try {
            dbHelper = new DatabaseHelper(getApplicationContext());
            // createDatabase runs on every launch and the helper is closed right after; a failure
            // is shown as a toast and setup continues.
            dbHelper.createDatabase();
            dbHelper.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error..." + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        deviceSettings = new EasyPosPreferences();

        Typeface.createFromAsset(getAssets(), "fonts/orange_juice.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/AgentOrange.ttf");
        Typeface headingFont = Typeface.createFromAsset(getAssets(), "fonts/SnackerComic.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/Sans Serif Shaded.ttf");
        deviceSettings = new EasyPosPreferences();
        deviceId = deviceSettings.getImei(activity);
        userNameField = (EditText) findViewById(R.id.etxtLoginID);
        passwordField = (EditText) findViewById(R.id.etxtLoginPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);
        titleView = (TextView) findViewById(R.id.txtLogin);
        titleView.setTypeface(headingFont);
        // The last signed-in sales agent, saved by login, is filled in so focus can go straight to
        // the password; an empty or "0" value leaves the name blank and focused.
        String user = deviceSettings.getSalesAgent(activity);
        if (user.equals("") || user.equals(null) || user.equals(0) || user.equals("0")) {
            userNameField.setText("");
            userNameField.requestFocus();
            userNameField.setSelection(passwordField.length());
        } else {
            userNameField.setText(user);
            passwordField.requestFocus();
            passwordField.setSelection(passwordField.length());
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        YoYo.with(Techniques.ZoomInDown)
                .duration(1500)
                .playOn(findViewById(R.id.login_layout));

        Context context = getBaseContext();
        notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("EasyPOS")
                .setContentText("Tap to open.");
        // Ongoing and not auto-cancelled, so the notification stays until onDestroy cancels it.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(notification);
        // Reuses the Intent that started this screen, with launcher category and MAIN action, so
        // tapping the notification brings the app back; FLAG_UPDATE_CURRENT refreshes the extras
        // of an earlier matching PendingIntent.
        Intent notificationIntent = getIntent();
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pi);
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds an anonymous Notification object from the builder, and
        // passes it to the NotificationManager
        notificationManager.notify(notificationId, notificationBuilder.build());


        // Reads true only until the next line commits false, so this branch runs once unless the
        // preferences are cleared.
        SharedPreferences sharedPref = getSharedPreferences("FirstRun", 0);
        firstRun = sharedPref.getBoolean("isfirstrunEasyPOS", true);
        if (firstRun) {
            getSharedPreferences("FirstRun", 0).edit().putBoolean("isfirstrunEasyPOS", false).commit();
            // The permission prompt is asynchronous, so the steps below and the activation dialog
            // run before the user answers it.
            requestPermissions();
            Date expiryDateDate = new Date();
            Date todayDateDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dateString = sdf.format(todayDateDate);
            try {
                todayDateDate = sdf.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The initial expiry date is today, so the app has to be activated
            Calendar cal = Calendar.getInstance();
            cal.setTime(todayDateDate);
            // Adding 0 days keeps the expiry at midnight today, because the date was parsed back
            // from yyyy-MM-dd; checkLicense therefore yields 0 days on the next start.
            cal.add(Calendar.DAY_OF_MONTH, 0);
            expiryDateDate = cal.getTime();
            expiryDate = sdf.format(expiryDateDate);
            // The expiry is stored in the dd-MM-yyyy hh:mm:ss pattern that checkLicense parses,
            // replacing the yyyy-MM-dd text just made.
            sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US);
            dateString = sdf.format(expiryDateDate);

            expiryDate = dateString;
            deviceSettings.setExpDate(getApplicationContext(), dateString);
            deviceSettings.setValidity(getApplicationContext(), 0);
            deviceSettings.setImei(activity, deviceId);
            try {
                dbHelper = new DatabaseHelper(getApplicationContext());
                database = dbHelper.getReadableDatabase();
                // Registration row for this device, holding the same expiry text; deviceId is the
                // value read from preferences above.
                dbHelper.insertRegistration(deviceId, "0", "easyPOS", "no@email.com", "0", dateString, "0", "0", "0", database);
                dbHelper.close();
                database.close();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Offers the same choices as the expired dialog in checkLicense: Cancle closes the
            // screen and Activate opens ActivateLicense.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
            dialogBuilder.setMessage("Please Activate Your App.");
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("Cancle", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialogBuilder.setNegativeButton("Activate", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), ActivateLicense.class);
                    startActivity(intent);
                }
            });
            dialogBuilder.show();
        } else {
            // On later runs the alarm is scheduled only when licenseChecker reports a connection,
            // but the licence check runs either way.
            isLicensed = licenseChecker.isConnected();
            if (isLicensed) {
                scheduleLicenseAlarm();
            }
            checkLicense();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting_main, menu);
        return true;
    }

    /**
     * Cancels every notification of the app, the ongoing one included, and ends the process unless
     * the activity is only being recreated for a configuration change such as rotation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(true);
        notificationManager.cancelAll();
        if (!isChangingConfigurations()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item opens AppSetup.
        if (id == R.id.action_setting) {
            startActivity(new Intent(getApplicationContext(), AppSetup.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {

            // Every permission starts as granted and only those in this result are overwritten, so
            // a permission not covered by this result counts as granted.
            case permissionRequestCode: {
                // Initialize the map with all requested permissions
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check that all permissions are granted
                if (perms.get(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    createAppFolders();

                } else {
                    // Permission Denied
                    Toast.makeText(Login.this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * Runs when the user returns to this screen, for example from ActivateLicense, so a changed
     * expiry is checked again and the alarm rescheduled.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isLicensed = licenseChecker.isConnected();
        try {
            isLicensed = licenseChecker.isConnected();
            if (isLicensed) {
                scheduleLicenseAlarm();
            }
            checkLicense();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
