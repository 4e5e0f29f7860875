/*
 * Registers a shop with the Parse backend by validating a five-field form, reading the device's
 * GPS position and saving a record with both in the background. Connectivity is sampled once in
 * onCreate, and the GPS tracker is created only when it was present, so connectMe stays false
 * offline and onStop must null-check gps. goNext must run before registerUser, because
 * registerUser stores the geoPoint that goNext fills in. A progress dialog covers the time between
 * the request and its callback, which opens RegistrationCompleted on success.
 */
package info.st.street.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import info.st.street.R;
import info.st.street.adapter.GPSTracker;
import info.st.street.model.ConnectionDetector;

public class RetailerRegister extends AppCompatActivity {

    EditText unameEdt,bnameEdt,emailIdEdt,phoneNoEdt,addressEdt;
    ImageButton close;
    Button saveBtn;
    ProgressDialog dialog;
    ConnectionDetector cd;
    /**
     * Read once in onCreate; a connection gained or lost later is not seen by the save button.
     */
    Boolean isInternetPresent=false;

    /**
     * True only when the internet was present and GPSTracker reported it can get a location; it
     * gates both saving and goNext.
     */
    Boolean connectMe=false;
    ParseGeoPoint geoPoint;
    GPSTracker gps;
    private Location mLastLocation;
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_register);
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        close=(ImageButton)findViewById(R.id.closeId);
        unameEdt=(EditText)findViewById(R.id.userNameId);
        bnameEdt=(EditText)findViewById(R.id.businessnameId);
        emailIdEdt=(EditText)findViewById(R.id.emailId);
        phoneNoEdt=(EditText)findViewById(R.id.phoneId);
        addressEdt=(EditText)findViewById(R.id.addressId);
        saveBtn=(Button)findViewById(R.id.saveId);
        if(isInternetPresent){
            gps = new GPSTracker(RetailerRegister.this);
            // check if GPS enabled
            if(gps.canGetLocation()){
                connectMe=true;
            }
            else{
                connectMe=false;
            }
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in form order and only the first empty or invalid one gets an
                // error, so fixing it may reveal the next one on the following tap.
                final CharSequence email = emailIdEdt.getText().toString();
                if (unameEdt.getText().toString().length() == 0) {
                    unameEdt.setError("Please enter your name!!!");
                } else if (bnameEdt.getText().toString().length() == 0) {
                    bnameEdt.setError("Please enter your shop name!!!");
                } else if (!isValidEmail(email)) {
                    emailIdEdt.setError("Please enter valid email id!!!");
                } else if (phoneNoEdt.getText().toString().length() == 0) {
                    phoneNoEdt.setError("Please enter valid phone no!!!");
                } else if (addressEdt.getText().toString().length() == 0) {
                    addressEdt.setError("Please enter some thing!!!");
                }
                else{
                    if(isInternetPresent){

                        if(connectMe){
                            goNext();
                            // The dialog is kept in a field because the save callback must dismiss
                            // it in both its success and failure branches.
                            dialog=new ProgressDialog(RetailerRegister.this);
                            dialog.setMessage(getString(R.string.app_name));
                            dialog.show();
                            registerUser();
                        }
                        else{
                            Toast.makeText(RetailerRegister.this,"Enable Location services", Toast.LENGTH_LONG).show();
                        }

                    }
                    else{
                        Toast.makeText(RetailerRegister.this,"No internet connection", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });


    }
    /**
     * Returns false for null; otherwise the whole sequence must match Patterns.EMAIL_ADDRESS, so
     * leading or trailing spaces in the untrimmed text the caller passes make it fail.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches();
        }
    }
    private void registerUser(){
        // The class name comes from a string resource; every value except the location is trimmed
        // before it is stored.
        ParseObject registration = new ParseObject(getString(R.string.merchant_register_string));
        registration.put("merchantName",unameEdt.getText().toString().trim());
        registration.put("shopName",bnameEdt.getText().toString().trim());
        registration.put("shopAddress",addressEdt.getText().toString().trim());
        registration.put("phoneNo",phoneNoEdt.getText().toString().trim());
        registration.put("emailId",emailIdEdt.getText().toString().trim());
        // geoPoint was set by goNext just before the save button called this method.
        registration.put("shopLocation", geoPoint);
        registration.saveInBackground(
                new SaveCallback() {
                    public void done(ParseException e) {
                        if (e == null) {
                            // Saved successfully.
                            dialog.dismiss();
                            Intent intent = new Intent(RetailerRegister.this, RegistrationCompleted.class);
                            startActivity(intent);
                            // Finishing after starting RegistrationCompleted means Back does not
                            // return to the filled-in form.
                            finish();

                        } else {
                            // The save failed.
                            dialog.dismiss();

                            // The form stays open with its entries so the user can retry.
                            Toast.makeText(RetailerRegister.this, "Error saving: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    public void goNext(){
        if(connectMe){
            double lat=gps.getLatitude();
            double lon=gps.getLongitude();
            // The coordinates are read from the tracker at this moment, so the saved location is
            // wherever the device was when save was tapped.
            geoPoint=new ParseGeoPoint(lat,lon);

        }
        else{
            Toast.makeText(this , "Please enable Location" , Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();

        // gps is null when onCreate found no internet, since the tracker is only created in that
        // case.
        if(gps!=null)
        gps.stopUsingGPS();
    }
}
