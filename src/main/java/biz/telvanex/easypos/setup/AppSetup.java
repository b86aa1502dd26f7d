/*
 * Settings screen that fills a form with values read from EasyPosPreferences and writes them back
 * when a floating submit button is tapped. onCreate reads every stored value, falls back to a
 * default web app URL when none is stored, binds the inputs and builds the button. The button's
 * click handler runs saveDeviceLocation, saveSettings and saveWebAppUrl in that order. Each of
 * these checks its own fields and either shows a modal "OK" dialog or saves, so one failing group
 * does not stop the others from saving. The fields share the inputs and the last loaded or entered
 * values between onCreate and the save methods.
 */
package biz.telvanex.easypos.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import biz.telvanex.easypos.EasyPosPreferences;
import biz.telvanex.easypos.R;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;

/**
 * Settings screen. It loads the stored device, tax and web app values into the form, and saves
 * them through EasyPosPreferences when the floating button is tapped.
 */
public class AppSetup extends AppCompatActivity {

    EditText deviceIdInput;
    EditText orderRunningInput;
    EditText invRunningInput;
    EditText locationInput;
    EditText currencyInput;
    EditText itemWithTaxInput;
    EditText itemWithNoTaxInput;
    EditText taxPercentInput;
    EditText taxCodeInput;
    EditText invTransRunningInput;
    EditText webAppUrlInput;

    CheckBox commissionCheckBox;

    /**
     * Created in onCreate; every load and save goes through it, with this activity passed as the
     * context.
     */
    EasyPosPreferences settingsStore;

    /**
     * Filled from the store in onCreate; saveSettings overwrites the tax and item values with the
     * form text before checking them.
     */
    String currencyCode;
    String itemWithTaxCode;
    String itemWithNoTaxCode;
    String taxPercent;
    String taxCode;
    String webAppUrl;

    boolean calculateCommission;

    /**
     * Kept so the anonymous listeners can pass this activity as the dialog and preferences
     * context.
     */
    Activity activity = this;

    /**
     * Saves device ID and location in one call, and only when both are non-empty. For example, an
     * empty ID with "Shop A" as location shows the ID dialog and saves nothing, while both empty
     * shows two dialogs.
     */
    private void saveDeviceLocation(){
        String deviceId = deviceIdInput.getText().toString();
        String location = locationInput.getText().toString();

        if(deviceId.equals(""))
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

            dialogBuilder.setMessage("DeviceID cannot be empty! ");
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }

        if(location.equals(""))
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

            dialogBuilder.setMessage("Location cannot be empty! ");
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }
        else if(!deviceId.equals("")) {
            settingsStore.setDeviceIdAndLocation(activity, deviceId, location);
        }
    }

    /**
     * Requires all five tax and item fields to be non-empty; the commission flag is taken from the
     * checkbox and saved together with them.
     */
    private void saveSettings(){
        currencyCode = currencyInput.getText().toString();
        itemWithTaxCode = itemWithTaxInput.getText().toString();
        itemWithNoTaxCode = itemWithNoTaxInput.getText().toString();
        taxPercent = taxPercentInput.getText().toString();
        taxCode = taxCodeInput.getText().toString();

        if(commissionCheckBox.isChecked()){
            calculateCommission = true;
        }
        else{
            calculateCommission = false;
        }

        // A single empty field rejects the whole group, so nothing from it is written and no toast
        // appears.
        if(currencyCode.equals("") || itemWithTaxCode.equals("") || itemWithNoTaxCode.equals("") || taxPercent.equals("") || taxCode.equals("")){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

            dialogBuilder.setMessage("Empty field is not allowed! Please fill in all the field's ");
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }
        else {
            settingsStore.saveTaxSettings(activity, currencyCode, taxCode, taxPercent, itemWithTaxCode, itemWithNoTaxCode, calculateCommission);
            Toast.makeText(getApplicationContext(),"Setting Saved",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * This local variable shadows the webAppUrl field, so the field keeps the value loaded in
     * onCreate.
     */
    private void saveWebAppUrl(){
        String webAppUrl = webAppUrlInput.getText().toString();

        if(webAppUrl.equals(""))
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

            dialogBuilder.setMessage("Web App URL cannot be empty! ");
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }
        else {
            settingsStore.setWebAppUrl(activity, webAppUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.menu_bar);
        setSupportActionBar(toolbar);

        // Setting the status bar colour needs API 21; the flags make the window draw the bar
        // background itself instead of a translucent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#1976d2"));
        }

        // Pan mode shifts the window so the focused field stays above the keyboard, instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Typeface fontButton, editTextFont;
        fontButton = Typeface.createFromAsset(getAssets(), "fonts/orange_juice.ttf");
        editTextFont = Typeface.createFromAsset(getAssets(), "fonts/SnackerComic.ttf");

        settingsStore = new EasyPosPreferences();

        int soRunningNumber = 0, invRunningNumber = 0, invTransRunningNumber = 0;
        String deviceId = "", location = "";

        soRunningNumber = settingsStore.getSoRunningNumber(activity);
        invRunningNumber = settingsStore.getInvRunningNumber(activity);
        invTransRunningNumber = settingsStore.getInvTransRunningNumber(activity);
        deviceId = settingsStore.getDeviceId(activity);
        location = settingsStore.getLocation(activity);
        currencyCode = settingsStore.getCurrencyCode(activity);
        itemWithTaxCode = settingsStore.getItemWithTax(activity);
        itemWithNoTaxCode = settingsStore.getItemWithNoTax(activity);
        taxPercent = settingsStore.getTaxPercent(activity);
        taxCode = settingsStore.getTaxCode(activity);
        webAppUrl = settingsStore.getWebAppUrl(activity);

        // A missing or empty stored URL is replaced by the default for display only; it is stored
        // only when the user submits the form.
        if(webAppUrl == null || webAppUrl.equals("")){
            webAppUrl = "http://webapp.example/";
        }

        deviceIdInput = (EditText) findViewById(R.id.etxtDeviceID);
        orderRunningInput = (EditText) findViewById(R.id.etxtOrderRunningNumber);
        invRunningInput = (EditText) findViewById(R.id.etxtInvRunningNumber);
        locationInput = (EditText) findViewById(R.id.etxtLocation);
        currencyInput = (EditText) findViewById(R.id.etxtCurrencyCode);
        itemWithTaxInput = (EditText) findViewById(R.id.etxtItemWithTaxCode);
        itemWithNoTaxInput = (EditText) findViewById(R.id.etxtItemWithNoTaxCode);
        taxPercentInput = (EditText) findViewById(R.id.etxtTaxPercent);
        taxCodeInput = (EditText) findViewById(R.id.etxtTaxCode);
        invTransRunningInput = (EditText) findViewById(R.id.etxtInvTransRunningNumber);
        webAppUrlInput = (EditText) findViewById(R.id.edtxtWebAppUrl);

        commissionCheckBox = (CheckBox) findViewById(R.id.cbCalculateCommission);
        // The checkbox starts out matching the stored flag, so saveSettings writes the same value
        // back unless the user toggles it.
        calculateCommission = settingsStore.isCalculateCommission(activity);
        if(calculateCommission){
            commissionCheckBox.setChecked(true);
        }
        else{
            commissionCheckBox.setChecked(false);

        }

        deviceIdInput.setText(deviceId);
        locationInput.setText(location);
        // The running numbers are ints and are converted to text for display.
        orderRunningInput.setText(String.valueOf(soRunningNumber));
        invRunningInput.setText(String.valueOf(invRunningNumber));
        invTransRunningInput.setText(String.valueOf(invTransRunningNumber));
        currencyInput.setText(currencyCode);
        itemWithTaxInput.setText(itemWithTaxCode);
        itemWithNoTaxInput.setText(itemWithNoTaxCode);
        taxPercentInput.setText(taxPercent);
        taxCodeInput.setText(taxCode);
        webAppUrlInput.setText(webAppUrl);

        // The same pixel size is used for width and height, giving a square button pinned to the
        // right centre of the screen.
        int size = getResources().getDimensionPixelSize(R.dimen.menu_button_size);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);

        ImageView fabIconNew = new ImageView(this);
        fabIconNew.setImageResource(R.drawable.submit);

        FloatingActionButton actionButton = new FloatingActionButton.Builder(this)
                .setContentView(fabIconNew)
                .setBackgroundDrawable(R.drawable.floating_menu_background)
                .build();

        actionButton.setPosition(FloatingActionButton.POSITION_RIGHT_CENTER, params);

        // The three saves run one after another and independently, so several dialogs may stack if
        // more than one group has empty fields.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDeviceLocation();
                saveSettings();
                saveWebAppUrl();
            }
        });

    }
}
