/*
 * Stores and reads the app's settings in one private SharedPreferences file named easyPOS_PREFS.
 * The settings cover device and location values, licence, validity and expiry values, tax and
 * currency options, a web address, agent and phone, and the SO, Inv and InvTrans running numbers.
 * Every method opens the file through the Context it is given, so the class holds no state of its
 * own and any instance sees the same values. Setters write through an editor and apply. Getters
 * fall back to 0, an empty string or false when a key has never been stored.
 */
package biz.telvanex.easypos;

import android.content.Context;
import android.content.SharedPreferences;

public class EasyPosPreferences {
    /**
     * Returns 0 until setSoRunningNumber has stored a value, so on a fresh install a caller gets 0
     * rather than an error.
     */
    public int getSoRunningNumber(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getInt("SORunningNumber", 0);
    }

    public void setSoRunningNumber(Context c, int iSoRunningNumber)
    {
        // Each method reopens the file by the same name. Within a process the platform hands back
        // one shared instance per name, so an edit made here is seen by every getter in this
        // class.
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("SORunningNumber", iSoRunningNumber);
        // apply updates the in-memory copy at once and writes to disk in the background. A
        // getSoRunningNumber call right after this one therefore returns the new value, even if
        // the disk write has not finished.
        editor.apply();
    }

    public void setExpDate(Context c, String expDate)
    {
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("ExpDate", expDate);
        editor.apply();
    }

    /**
     * DeviceID and Location go through one editor and one apply, so they are published together.
     * Each has its own getter, and each returns an empty string while unset.
     */
    public void setDeviceIdAndLocation(Context c, String deviceId, String location)
    {
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("DeviceID", deviceId);
        editor.putString("Location", location);
        editor.apply();
    }

    /**
     * Writes all six tax and currency keys through one editor, so the single apply publishes them
     * as a set to readers in this process. taxPercent stays text and is not parsed here: a value
     * such as "7.5" is stored and later returned exactly as "7.5".
     */
    public void saveTaxSettings(Context c, String currencyCode, String taxCode, String taxPercent, String itemWithTax, String itemWithNoTax, boolean bCommission)
    {
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("CurrencyCode", currencyCode);
        editor.putString("TaxCode", taxCode);
        editor.putString("TaxPercent", taxPercent);
        editor.putString("ItemWithTax", itemWithTax);
        editor.putString("ItemWithNoTax", itemWithNoTax);
        editor.putBoolean("CalculateCommission", bCommission);
        editor.apply();
    }

    /**
     * Defaults to 0 when nothing is stored. getInt throws ClassCastException if the key holds a
     * non-int value, so this key has to be written with putInt, as setInvRunningNumber does.
     */
    public int getInvRunningNumber(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getInt("InvRunningNumber", 0);
    }

    public void setInvRunningNumber(Context c, int iInvRunningNumber)
    {
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("InvRunningNumber", iInvRunningNumber);
        editor.apply();
    }

    public void setLicense(Context c, String license)
    {
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("License", license);
        editor.apply();
    }

    /**
     * InvTransRunningNumber is a different key from InvRunningNumber, so changing one never
     * changes the other.
     */
    public int getInvTransRunningNumber(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getInt("InvTransRunningNumber", 0);
    }

    /**
     * Validity is stored as an int, while ExpDate is kept as free text by setExpDate. The two are
     * written by separate calls, and nothing here keeps them consistent.
     */
    public void setValidity(Context c, int iValidity)
    {
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("Validity", iValidity);
        editor.apply();
    }

    public void setWebAppUrl(Context c, String webAppUrl)
    {
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("WebAppURL", webAppUrl);
        editor.apply();
    }

    public int getValidity(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getInt("Validity", 0);
    }

    public void setImei(Context c, String imei)
    {
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("IMEI", imei);
        editor.apply();
    }

    /**
     * Returns the string exactly as setExpDate stored it. No date parsing or checking happens
     * here.
     */
    public String getExpDate(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("ExpDate", "");
    }

    /**
     * The key is spelled PHONE in capitals. Keys are case-sensitive, so setPhone and getPhone must
     * keep the same spelling.
     */
    public void setPhone(Context c, String phone)
    {
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("PHONE", phone);
        editor.apply();
    }

    public String getLicense(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("License", "");
    }

    public void setSalesAgent(Context c, String salesAgent)
    {
        SharedPreferences settings = c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("SalesAgent", salesAgent);
        editor.apply();
    }

    public String getImei(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("IMEI", "");
    }

    public String getDeviceId(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("DeviceID", "");
    }

    public String getLocation(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("Location", "");
    }

    public String getCurrencyCode(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("CurrencyCode", "");
    }

    public String getTaxCode(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("TaxCode", "");
    }

    public String getTaxPercent(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("TaxPercent", "");
    }

    public String getItemWithTax(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("ItemWithTax", "");
    }

    public String getItemWithNoTax(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("ItemWithNoTax", "");
    }

    /**
     * Defaults to false, so this returns false until saveTaxSettings has stored true.
     */
    public boolean isCalculateCommission(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getBoolean("CalculateCommission", false);
    }

    public String getCompanyCode(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("CompanyCode", "");
    }

    public String getWebAppUrl(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("WebAppURL", "");
    }

    public String getPhone(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("PHONE", "");
    }

    public String getSalesAgent(Context c) {
        return c.getSharedPreferences("easyPOS_PREFS", Context.MODE_PRIVATE).getString("SalesAgent", "");
    }
}
