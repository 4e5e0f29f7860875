/*
 * Lists approved deals whose shop lies within a chosen radius of the device, and opens that shop's
 * store room when a card is tapped. onCreate reads the radius from the "radius" preferences (5 if
 * unset) and wires the RecyclerView to a DealsAdapter that shares cardarray. When online, it takes
 * a GPS fix in goNext, which stores geoPoint and calls loadData. loadData runs a background Parse
 * query, newest updated first, and rebuilds cardarray and its parallel key and shop-name lists
 * from the results. Pull-to-refresh reruns loadData with the same stored geoPoint rather than a
 * new fix.
 */
package info.st.street.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import info.st.street.R;
import info.st.street.adapter.CardAdapter;
import info.st.street.adapter.DealsAdapter;
import info.st.street.adapter.GPSTracker;
import info.st.street.model.ConnectionDetector;
import info.st.street.model.DataImages;

import java.util.ArrayList;
import java.util.List;

public class ShowDeals extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DealsAdapter.Clicklistener {
    LinearLayoutManager mLayoutManager;

    ConnectionDetector cd;
    ProgressBar dialog;
    /**
     * Sampled once in onCreate; when false the no-network image is shown and refresh is disabled,
     * so loadData is never reached.
     */
    Boolean isInternetPresent = false;
    private RecyclerView cardslist;
    private SwipeRefreshLayout mswiperefresh;
    private DealsAdapter cardadapter;
    private CardAdapter singlecardAdapter;
    // Initialise an array to hold cards
    private ArrayList<DataImages> cardarray = new ArrayList<DataImages>();
    /**
     * pKeyArray and shopNameArray run parallel to cardarray: index i in each belongs to the same
     * deal, and itemClicked relies on this.
     */
    private ArrayList<String> pKeyArray = new ArrayList<String>();
    private ArrayList<String> shopNameArray = new ArrayList<String>();
    private Toolbar mToolbar;
    GPSTracker gps;
    ImageView noNet;
    Intent intent;

    private Location mLastLocation;

    private Location location;
    SharedPreferences radiprefs;
    /**
     * Kilometres used by whereWithinKilometers in loadData; read once in onCreate, so a changed
     * setting applies only when the screen is created again.
     */
    int radius;
    ParseGeoPoint  geoPoint;
    Boolean connectMe = false;
    String shopName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_deals);
        noNet = (ImageView)findViewById(R.id.nonet);
        intent = getIntent();
        radiprefs = getSharedPreferences("radius", Context.MODE_PRIVATE);
        radius = radiprefs.getInt("radius", 5);
        // Initialise connection check and toolbar
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Initialise the swipe container
        cardslist = (RecyclerView) findViewById(R.id.cardsList);
        dialog = (ProgressBar) findViewById(R.id.progressBar1);
        mswiperefresh = (SwipeRefreshLayout) findViewById(R.id.swipeId);
        mswiperefresh.setOnRefreshListener(this);
        mswiperefresh.setColorSchemeColors(
                Color.MAGENTA);

        mLayoutManager = new LinearLayoutManager(this);
        cardslist.setLayoutManager(mLayoutManager);
        cardadapter = new DealsAdapter(this);
        // Attach the adapter to the list
        cardslist.setAdapter(cardadapter);
        // Set the various options
        cardadapter.setClicklistener(this);
        // The adapter starts with the still-empty list, so nothing is drawn until the first query
        // returns.
        cardadapter.setCardFile(cardarray);


        if (isInternetPresent) {

            // The progress bar is shown only on the online path; goNext hides it again when no
            // location is available.
            dialog.setVisibility(View.VISIBLE);

            gps = new GPSTracker(ShowDeals.this);

            // check if GPS enabled
            if (gps.canGetLocation()) {
                // Both branches call goNext, which decides from connectMe whether to query or to
                // explain that location is off.
                connectMe = true;
                goNext();
            } else {
                connectMe = false;
                goNext();
            }


        } else {
            noNet.setVisibility(View.VISIBLE);
            mswiperefresh.setEnabled(false);
        }
    }
    @Override
    public void onRefresh() {
        // Refreshing reuses the geoPoint set by goNext; it does not ask the tracker for a new
        // position.
        loadData();
    }

    public void loadData() {


        ParseQuery<ParseObject> query = ParseQuery.getQuery(getString(R.string.dealstring)).orderByDescending("updatedAt");
        query.whereEqualTo("approved",true);
        // With the default radius of 5, only deals whose shopLocation is at most 5 km from
        // geoPoint are returned.
        query.whereWithinKilometers("shopLocation" , geoPoint, radius);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> posts, ParseException e) {
                if (e == null) {
                    // All three lists are cleared together before refilling so that index i keeps
                    // pointing at the same deal in each.
                    cardarray.clear();
                    pKeyArray.clear();
                    shopNameArray.clear();

                    if (posts.size() > 0) {
                        for (ParseObject post : posts) {
                            DataImages item = new DataImages();

                            item.setTitle(post.getString("shopName"));
                            item.setCost(post.getString("dealDescription"));
                            // The card's id and the pKeyArray entry hold the same pKey value.
                            item.setId(post.getString("pKey"));
                            pKeyArray.add(post.getString("pKey"));
                            shopNameArray.add(post.getString("shopName"));
                            cardarray.add(item);
                        }
                        // Hiding the progress bar here covers the first load; the refresh branch
                        // below also stops the swipe spinner.
                        dialog.setVisibility(View.GONE);
                        cardadapter.setCardFile(cardarray);
                        if (mswiperefresh.isRefreshing()) {
                            mswiperefresh.setRefreshing(false);
                            dialog.setVisibility(View.GONE);
                        }
                    }
                    else{
                        // An empty result still hands the cleared list to the adapter, so cards
                        // from an earlier load disappear.
                        dialog.setVisibility(View.GONE);
                        cardadapter.setCardFile(cardarray);
                        mswiperefresh.setRefreshing(false);
                        Toast.makeText(ShowDeals.this, "No Discounts available with in your radius. Change the radius from 'User Settings' to view the Offers", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // The error is shown and the loading indicators stop.
                    Log.d("score", "Error: " + e.getMessage());
                    // On failure the lists keep whatever the previous successful load put in them.
                    dialog.setVisibility(View.GONE);
                    mswiperefresh.setRefreshing(false);
                    Toast.makeText(ShowDeals.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });


    }



    @Override
    public void itemClicked(View view, int position) {

                Intent i=new Intent(ShowDeals.this,StoreRoomActivity.class);
                // position indexes the parallel lists directly, so it must come from the current
                // cardarray contents.
                i.putExtra("pKey", pKeyArray.get(position));
                i.putExtra("shopName", shopNameArray.get(position));
                startActivity(i);
    }




    public void goNext(){
        if(connectMe){

            // This single reading from the tracker becomes the centre of every query until the
            // activity is created again.
            double lat=gps.getLatitude();
            double lon=gps.getLongitude();

            geoPoint=new ParseGeoPoint(lat,lon);
            loadData();

        }
        else{
            Toast.makeText(this,"To view the products,Please enable Location", Toast.LENGTH_LONG).show();
            dialog.setVisibility(View.GONE);
            // Without a position there is nothing to query, so pull-to-refresh is turned off.
            mswiperefresh.setEnabled(false);

        }
    }
    @Override
    protected void onStop() {
        super.onStop();

        // gps stays null when onCreate found no internet connection.
        if(gps!=null)
            gps.stopUsingGPS();
    }
}
