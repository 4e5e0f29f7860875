/*
 * Shows the stored locality and chosen search radius, lets the user refresh the push channel from
 * the current GPS position, and lets them pick a new radius. onCreate restores the radius radio
 * button from the "radius" preferences, displays the saved locality, and decides from connectivity
 * and GPSTracker whether a refresh can read a position. The refresh button calls subscribe, which
 * clears the installation's push channels and, when a position is available, subscribes to its
 * locality's channel, stores that locality and redisplays it. Each radio selection writes its
 * value straight to the "radius" preferences.
 */
package info.st.street.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import info.st.street.R;
import info.st.street.adapter.GPSTracker;
import info.st.street.model.ConnectionDetector;

import java.util.List;
import java.util.Locale;

public class UserSetting extends AppCompatActivity {

    private Toolbar mToolbar;
    TextView cityName;
    Boolean isInternetPresent = false,connectMe = false;
    ConnectionDetector cd;
    GPSTracker gps;
    private Location mLastLocation;
    private Location location;
    LocationManager manager;
    ParseGeoPoint geoPoint;
    /**
     * prefs and locationPre open the same "myLocation" file: subscribe writes through locationPre
     * and setNewLocation reads through prefs.
     */
    SharedPreferences prefs,locationPre,radiusPre;
    SharedPreferences.Editor editor,radiusEditor;
    String currentlocation,templocation;
    List<String> subscribedChannels;
    ImageButton refreshBtn;
    private RadioGroup radiusGroup;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        // This is the same "myLocation" file that Splash and subscribe write the locality into.
        prefs = getSharedPreferences("myLocation", Context.MODE_PRIVATE);
        radiusPre = getApplicationContext().getSharedPreferences("radius", Context.MODE_PRIVATE);
        radiusEditor = radiusPre.edit();

        // Runs before the change listener is registered further down, so checking the saved button
        // here does not write the radius back.
        setRadius();
        cd = new ConnectionDetector(UserSetting.this);
        isInternetPresent = cd.isConnectingToInternet();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        cityName = (TextView) findViewById(R.id.cityNameId);
        radiusGroup = (RadioGroup) findViewById(R.id.radId);
        // Needs cityName, found just above; shows the locality stored by an earlier run before any
        // refresh.
        setNewLocation();
        refreshBtn = (ImageButton) findViewById(R.id.refresId);

        // Without internet or location, connectMe stays false, and subscribe then only removes
        // existing channels.
        if (isInternetPresent){

                    gps = new GPSTracker(UserSetting.this);
                if(gps.canGetLocation()){
                    connectMe = true;}
                else {
                    connectMe = false;
                }


        }

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe();
            }
        });


        // checkedId is the id of the newly checked button. Each case stores its value with commit,
        // which writes synchronously, so the choice persists even if the screen closes at once; an
        // id outside the six cases writes nothing.
        radiusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                switch (checkedId) {
                    case R.id.fiveId:

                        radiusEditor.putInt("radius", 5);
                        radiusEditor.commit();

                        break;
                    case R.id.tenId:
                        radiusEditor.putInt("radius", 10);
                        radiusEditor.commit();
                        break;

                    case R.id.onefiveId:
                        radiusEditor.putInt("radius", 15);
                        radiusEditor.commit();
                        break;

                    case R.id.twozeroId:
                        radiusEditor.putInt("radius", 20);
                        radiusEditor.commit();
                        break;

                    case R.id.threezeroId:
                        radiusEditor.putInt("radius", 30);
                        radiusEditor.commit();
                        break;
                    case R.id.fourzeroId:

                        radiusEditor.putInt("radius", 40);
                        radiusEditor.commit();
                        break;

                }
            }

        });



    }// end of on create



    /**
     * Always drops every current channel first; when connectMe is false the installation is left
     * with none and the stored locality is unchanged. With a position, the locality with spaces
     * removed becomes the channel, for example "San Jose" subscribes to "SanJose" and stores "San
     * Jose", while a missing address or locality gives "Notfound". Unlike Splash's setChannel, no
     * radius is written here.
     */
    public void subscribe(){
        subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");
        if((subscribedChannels != null) && (subscribedChannels.size()>0)){
            for(int i =0 ; i<subscribedChannels.size();i++){
              ParsePush.unsubscribeInBackground(subscribedChannels.get(i));
            }
        }

        if(connectMe) {

            double lat = gps.getLatitude();
            double lon = gps.getLongitude();
            geoPoint = new ParseGeoPoint(lat, lon);
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                locationPre = getApplicationContext().getSharedPreferences("myLocation", Context.MODE_PRIVATE);
                editor = locationPre.edit();
                if (addresses.size() > 0) {
                    // The toast shows the raw locality, which reads "null" when the address has
                    // none.
                    Toast.makeText(UserSetting.this, "" + addresses.get(0).getLocality(), Toast.LENGTH_SHORT).show();
                    templocation = addresses.get(0).getLocality();

                    if (templocation != null) {
                        String finallocation = templocation.replaceAll(" ", "");
                        ParsePush.subscribeInBackground(finallocation);
                        editor.putString("location", templocation);
                        editor.commit();
                        // Every branch ends with setNewLocation so the label shows the value just
                        // committed.
                        setNewLocation();
                    } else {
                        ParsePush.subscribeInBackground("Notfound");
                        editor.putString("location", "Notfound");
                        editor.commit();
                        setNewLocation();
                    }
                }

            else{
                    ParsePush.subscribeInBackground("Notfound");
                    editor.putString("location", "Notfound");
                    editor.commit();
                    setNewLocation();

            }
            } catch (Exception e) {
                // The geocoder failed (no network or service) after the old channels were dropped
                // above, so the device takes the "Notfound" channel as for an unknown locality.
                locationPre = getApplicationContext().getSharedPreferences("myLocation", Context.MODE_PRIVATE);
                editor = locationPre.edit();
                ParsePush.subscribeInBackground("Notfound");
                editor.putString("location", "Notfound");
                editor.commit();
                setNewLocation();
            }
        }
    }


    private void setNewLocation(){

        // Falls back to "notlocated" when no location has been stored yet.
        currentlocation = prefs.getString("location","notlocated");
        cityName.setText(currentlocation);


    }

    /**
     * Checks the button matching the saved radius. The first read defaults to 0 and the rest to 5,
     * so with no saved radius none of the tests matches and no button is checked. A saved 15 fails
     * the 5 and 10 tests and checks the third button; values outside the six options leave all
     * buttons unchecked.
     */
    private void setRadius(){


        if(radiusPre.getInt("radius",0) == 5){
            RadioButton five = (RadioButton)findViewById(R.id.fiveId);
                five.setChecked(true);
        }
        else if(radiusPre.getInt("radius",5) == 10){
            RadioButton ten = (RadioButton)findViewById(R.id.tenId);
            ten.setChecked(true);
        }
        else if(radiusPre.getInt("radius",5) == 15){
            RadioButton onefive = (RadioButton)findViewById(R.id.onefiveId);
            onefive.setChecked(true);
        }
        else if(radiusPre.getInt("radius",5) == 20){
            RadioButton twozero = (RadioButton)findViewById(R.id.twozeroId);
            twozero.setChecked(true);
        }
        else if(radiusPre.getInt("radius",5) == 30){
            RadioButton threezero = (RadioButton)findViewById(R.id.threezeroId);
            threezero.setChecked(true);
        }
        else if(radiusPre.getInt("radius",5) == 40){
            RadioButton fourzero = (RadioButton)findViewById(R.id.fourzeroId);
            fourzero.setChecked(true);
        }

    }




}// end  of class
