/*
 * Shows the GPS provider's latitude and longitude on the gps layout. Updates arrive only between
 * onResume and onPause. Both the first fix and each later update pass through showLocation, so the
 * null case and the real case are drawn in one place.
 */
package biz.telvanex.easypos.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import biz.telvanex.easypos.R;

/**
 * Manage GPS: shows the phone's current GPS position and follows it while the screen is open.
 */
public class GPS extends AppCompatActivity implements LocationListener {
    TextView latitudeText, longitudeText, statusText;
    LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps);
        setTitle("Manage GPS");
        setSupportActionBar((Toolbar) findViewById(R.id.menu_bar));

        latitudeText = (TextView) findViewById(R.id.txtLatitude);
        longitudeText = (TextView) findViewById(R.id.txtLongitude);
        statusText = (TextView) findViewById(R.id.txtGpsStatus);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so a permission granted later takes effect the next time
        // the screen comes back; until then no updates are requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            statusText.setText("No permission to use the GPS");
            return;
        }
        // Before the device has any fix this is null, and showLocation turns that into the waiting
        // message.
        showLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        // Asks for a fix every 1000 ms with a minimum distance of 0 m, so a phone that isn't
        // moving still refreshes the fields.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the subscription made in onResume so the GPS isn't kept running while the screen
        // is hidden.
        locationManager.removeUpdates(this);
    }

    private void showLocation(Location location) {
        // A null fix leaves the old coordinates on screen and only changes the status line.
        if (location == null) {
            statusText.setText("Waiting for a GPS fix...");
        } else {
            latitudeText.setText(String.valueOf(location.getLatitude()));
            longitudeText.setText(String.valueOf(location.getLongitude()));
            statusText.setText("");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        showLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
