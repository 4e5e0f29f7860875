package info.st.street.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import info.st.street.R;
import info.st.street.adapter.GPSTracker;
import info.st.street.model.ConnectionDetector;

import java.util.List;

/**
 * Saves a new deal of the signed-in retailer's shop, unapproved, at the current position, and
 * raises the retailer's dealcount by one.
 */
public class AddDeal extends AppCompatActivity {

    EditText dealEdt;
    ProgressDialog dialog;
    GPSTracker gps;
    Boolean isInternetPresent = false, connectMe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_deal);
        dealEdt = (EditText) findViewById(R.id.dealId);
        isInternetPresent = new ConnectionDetector(this).isConnectingToInternet();
        if (isInternetPresent) {
            gps = new GPSTracker(this);
            connectMe = gps.canGetLocation();
        }
        findViewById(R.id.saveId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dealEdt.getText().toString().trim().length() == 0) {
                    dealEdt.setError("Please enter the deal!!!");
                } else if (checkConnection(AddDeal.this, isInternetPresent, connectMe)) {
                    dialog = showProgress(AddDeal.this);
                    saveDeal();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // gps stays null when there was no internet at start.
        if (gps != null) {
            gps.stopUsingGPS();
        }
    }

    private void saveDeal() {
        final ParseGeoPoint geoPoint = new ParseGeoPoint(gps.getLatitude(), gps.getLongitude());
        findMerchant(this, dialog, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject merchant, ParseException e) {
                ParseObject deal = new ParseObject(getString(R.string.dealstring));
                deal.put("dealDescription", dealEdt.getText().toString().trim());
                deal.put("shopName", merchant.getString("shopName"));
                deal.put("shopLocation", geoPoint);
                deal.put("pKey", ParseUser.getCurrentUser().getObjectId());
                deal.put("approved", false);
                saveAndCount(AddDeal.this, dialog, deal, "dealcount");
            }
        });
    }

    /**
     * As RetailerRegister refuses a save without internet or location, with the same toasts.
     */
    static boolean checkConnection(Activity activity, boolean isInternetPresent, boolean connectMe) {
        if (!isInternetPresent) {
            Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show();
        } else if (!connectMe) {
            Toast.makeText(activity, "Enable Location services", Toast.LENGTH_LONG).show();
        }
        return isInternetPresent && connectMe;
    }

    static ProgressDialog showProgress(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("wait....");
        dialog.show();
        return dialog;
    }

    /**
     * Finds the signed-in user's merchant_string row (key = user objectId) and hands it on; on a
     * failure the dialog closes with the server's message.
     */
    static void findMerchant(final Activity activity, final ProgressDialog dialog, final GetCallback<ParseObject> then) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(activity.getString(R.string.merchant_string));
        query.whereEqualTo("key", ParseUser.getCurrentUser().getObjectId());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject merchant, ParseException e) {
                if (e == null) {
                    then.done(merchant, null);
                } else {
                    fail(activity, dialog, e);
                }
            }
        });
    }

    /**
     * Saves the row, then raises the counter on the user's merchant_limit_string row by one (the
     * decrement of ManageProducts and ManageDeals undoes it) and closes the screen.
     */
    static void saveAndCount(final Activity activity, final ProgressDialog dialog, ParseObject row, final String counter) {
        row.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    fail(activity, dialog, e);
                    return;
                }
                ParseQuery<ParseObject> query = ParseQuery.getQuery(activity.getString(R.string.merchant_limit_string));
                query.whereEqualTo("pKey", ParseUser.getCurrentUser().getObjectId());
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> limits, ParseException e) {
                        if (e != null) {
                            fail(activity, dialog, e);
                            return;
                        }
                        for (ParseObject limit : limits) {
                            limit.increment(counter);
                            limit.saveInBackground();
                        }
                        dialog.dismiss();
                        activity.finish();
                    }
                });
            }
        });
    }

    static void fail(Activity activity, ProgressDialog dialog, Exception e) {
        dialog.dismiss();
        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
