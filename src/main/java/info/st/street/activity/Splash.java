/*
 * Shows a splash screen, checks connectivity and location, then either moves to MainActivity after
 * a short delay or opens DialogActivity to report what is missing. onCreate chooses the path from
 * ConnectionDetector and GPSTracker, goNext posts the delayed move on the shared handler, and
 * onActivityResult closes the splash once a dialog returns. On the first-login path the delayed
 * task also calls setChannel, which replaces the Parse installation's push channels with one named
 * after the current locality. onDestroy cancels a pending move and onStop releases the GPS
 * tracker.
 */
package info.st.street.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import info.st.street.R;
import info.st.street.adapter.GPSTracker;
import info.st.street.model.ConnectionDetector;

import java.util.List;
import java.util.Locale;

public class Splash extends AppCompatActivity {

    /**
     * Delay in milliseconds before the task posted in goNext starts MainActivity.
     */
    private static int SPLASH_TIME_OUT = 1000;
    ConnectionDetector cd;
    /**
     * connectMe is true only when the internet check passed and GPSTracker reports it can get a
     * location; goNext branches on it.
     */
    Boolean isInternetPresent = false, connectMe = false;
    GPSTracker gps;
    SharedPreferences prefs;
    /**
     * Read once in onCreate from the "myvalue" preferences with default 0; the delayed task treats
     * 0 as first login and 1 as a returning user.
     */
    int firstLogin;
    ParseGeoPoint geoPoint;
    private Location mLastLocation;
    private boolean mRequestingLocationUpdates = false;
    private Location location;
    LocationManager manager;
    String templocation;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    SharedPreferences locationPre;
    SharedPreferences.Editor editor;
    public static int TIME = 0;
    List<String> subscribedChannels;
    /**
     * Built while the activity is constructed on the main thread, so the delayed task in goNext
     * also runs there and may start activities.
     */
    Handler handler = new Handler();



    private static int UPDATE_INTERVAL = 10000;
    private static int FASTEST_INTERVAL = 5000;
    private static int DISPLACEMENT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        cd = new ConnectionDetector(Splash.this);
        isInternetPresent = cd.isConnectingToInternet();
        prefs =this.getSharedPreferences("myvalue", Context.MODE_PRIVATE);
        firstLogin = prefs.getInt("firstlogin", 0);





        if (isInternetPresent) {


            // The tracker exists only on the internet path, so gps stays null otherwise; onStop
            // checks for that.
            gps = new GPSTracker(Splash.this);

            // check if GPS enabled
            if(gps.canGetLocation()){
              connectMe = true;
                goNext();
            }else{
              connectMe = false;
                goNext();
            }



        }



        else {

            // Request code 1 marks the no-internet dialog; onActivityResult finishes the splash
            // for either result.
            Intent i = new Intent(this, DialogActivity.class);

            startActivityForResult(i, 1);

        }




    }//end of on create


    /**
     * Both request codes end by finishing the splash, so the app only goes on to MainActivity
     * through goNext's delayed task. For code 2 an OK result first opens the system location
     * settings screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1: no internet dialog, 2: location disabled dialog
        if(requestCode==1)
        {
            if (resultCode == RESULT_OK) {
                finish();

            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }

        if(requestCode==2)
        {
            if (resultCode == RESULT_OK) {
                Intent callGPSSettingIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(callGPSSettingIntent);
                finish();


            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }






    /**
     * Drops every current channel, then subscribes to the GPS position's locality with spaces
     * removed: "New York" becomes channel "NewYork" while "New York" is stored as the location. A
     * missing address or null locality gives "Notfound" instead. Every branch also stores radius 5
     * in "myLocation".
     */
    private void setChannel(){

        subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");
        // A null list, for an installation with no channels yet, skips the loop.
        if((subscribedChannels != null) && (subscribedChannels.size()>0)){
            for(int i =0 ; i<subscribedChannels.size();i++){
                    ParsePush.unsubscribeInBackground(subscribedChannels.get(i));
            }
        }

        double lat = gps.getLatitude();
        double lon = gps.getLongitude();
       geoPoint = new ParseGeoPoint(lat,lon);

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // When the geocoder fails (no network or service), the old channels are already dropped
        // above, so the device takes the "Notfound" channel as for an unknown locality.
        try {
            List<Address> addresses = geocoder.getFromLocation(lat,lon, 1);
            locationPre = getApplicationContext().getSharedPreferences("myLocation", Context.MODE_PRIVATE);
            editor = locationPre.edit();
            if (addresses.size() > 0) {

                templocation = addresses.get(0).getLocality();
                if(templocation != null) {
                    String finallocation = templocation.replaceAll(" ", "");
                    ParsePush.subscribeInBackground(finallocation);
                    editor.putString("location", templocation);
                    editor.putInt("radius",5);
                    editor.commit();
                }
                else{
                    ParsePush.subscribeInBackground("Notfound");
                    editor.putString("location", "Notfound");
                    editor.putInt("radius",5);
                    editor.commit();

                }
            }

            else{
                ParsePush.subscribeInBackground("Notfound");
                editor.putString("location", "Notfound");
                editor.putInt("radius",5);
                editor.commit();

            }
        } catch (Exception e) {
            locationPre = getApplicationContext().getSharedPreferences("myLocation", Context.MODE_PRIVATE);
            editor = locationPre.edit();
            ParsePush.subscribeInBackground("Notfound");
            editor.putString("location", "Notfound");
            editor.putInt("radius",5);
            editor.commit();
        }

    }






    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash within the delay cancels the pending move to MainActivity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (gps != null) {
            gps.stopUsingGPS();
        }
    }


    /**
     * Called only from onCreate on the internet path; without a location it opens the dialog with
     * request code 2 and a "loc" extra, which onActivityResult handles.
     */
    public void goNext(){

        if (connectMe){



                // The task starts MainActivity for firstLogin 0 or 1, and only 0 also resets the
                // push channel; any other value leaves the splash showing.
                handler.postDelayed(new Runnable() {


                    @Override
                    public void run() {
                        // This method will be executed once the timer is over
                        // Start your app main activity

                        if(firstLogin == 0) {
                            // setChannel runs after startActivity but before finish, while gps is
                            // still active, since onStop only follows once this task has returned.
                            Intent i = new Intent(Splash.this, MainActivity.class);
                            startActivity(i);
                            setChannel();
                            finish();
                        }
                        else   if (firstLogin == 1){
                            Intent i = new Intent(Splash.this, MainActivity.class);
                            startActivity(i);
                            finish();

                        }



                    }
                }, SPLASH_TIME_OUT);


        }


        else{

            Intent i = new Intent(this, DialogActivity.class);
            i.putExtra("loc","location");

            startActivityForResult(i, 2);



        }
    }//end of gonext()




}//end of main class
