/*
 * Shows approved products of one category and subcategory, taken from the launching intent, whose
 * location lies within the saved radius of the device, in a grid of two or three columns. onCreate
 * checks connectivity once and creates a GPSTracker; goNext then stores geoPoint and calls
 * loadData, which pulls at most 200 records, newest first. For each record with an image, a card
 * goes into cardarray. Its file URL, shop name, address, cost, title, phone and coordinates go
 * into eight parallel string lists. Tapping a card sends the position and all those lists to
 * DisplayProductActivity.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import info.st.street.R;
import info.st.street.adapter.CardAdapter;
import info.st.street.adapter.GPSTracker;
import info.st.street.adapter.ShowProductsAdapter;
import info.st.street.model.ConnectionDetector;
import info.st.street.model.DataImages;

import java.util.ArrayList;
import java.util.List;

public class ShowProducts extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, ShowProductsAdapter.Clicklistener {
    GridLayoutManager mLayoutManager;

    ConnectionDetector cd;
    ProgressBar dialog;
    Boolean isInternetPresent = false;
    private RecyclerView cardslist;
    private SwipeRefreshLayout mswiperefresh;
    private ShowProductsAdapter cardadapter;
    private CardAdapter singlecardAdapter;
    // Initialise an array to hold cards
    private ArrayList<DataImages> cardarray = new ArrayList<DataImages>();
    /**
     * filearray through lonArray run parallel to cardarray; index i in each belongs to the same
     * product, and itemClicked relies on this.
     */
    private ArrayList<String> filearray = new ArrayList<String>();
    private ArrayList<String> shopnameArray = new ArrayList<String>();
    private ArrayList<String> shopaddressArray = new ArrayList<String>();
    private ArrayList<String> costArray = new ArrayList<String>();
    private ArrayList<String> productnameArray = new ArrayList<String>();
    private ArrayList<String> phoneArray = new ArrayList<String>();
    /**
     * Coordinates are kept as strings because they travel to DisplayProductActivity as string list
     * extras.
     */
    private ArrayList<String> latArray = new ArrayList<String>();
    private ArrayList<String> lonArray = new ArrayList<String>();
    private Toolbar mToolbar;
    GPSTracker gps;
    ImageView noNet;
    Intent intent;

    private Location mLastLocation;

    private Location location;
    SharedPreferences radiprefs;
    int radius;
    /**
     * geoPoint is the device position used as the query centre; tempPoint holds each result's
     * location while loadData reads it.
     */
    ParseGeoPoint geoPoint,tempPoint;
    Boolean connectMe = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_products);
        noNet = (ImageView)findViewById(R.id.nonet);
        intent = getIntent();
        radiprefs = getSharedPreferences("radius", Context.MODE_PRIVATE);
        // Defaults to 5 km when no radius has been saved.
        radius = radiprefs.getInt("radius", 5);
        // Initialise connection check and toolbar
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        // Dividing pixels by density gives the width in dp; for example, 1080 px at density 3.0 is
        // 360 dp.
        float widthDp = widthPixels / scaleFactor;
        // Initialise the swipe container
        cardslist = (RecyclerView) findViewById(R.id.cardsList);
        dialog = (ProgressBar) findViewById(R.id.progressBar1);
        mswiperefresh = (SwipeRefreshLayout) findViewById(R.id.swipeId);
        mswiperefresh.setOnRefreshListener(this);
        mswiperefresh.setColorSchemeColors(
                Color.MAGENTA);
        // With the 360 dp example the grid gets two columns; 1600 px at density 2.0 is 800 dp and
        // gets three.
        if (widthDp < 590) {
            // Narrow screens get two columns, wider ones three
            mLayoutManager = new GridLayoutManager(this, 2);
        } else {
            mLayoutManager = new GridLayoutManager(this, 3);
        }
        cardslist.setLayoutManager(mLayoutManager);
        cardadapter = new ShowProductsAdapter(this);
        // Attach the adapter to the list
        cardslist.setAdapter(cardadapter);
        // Set the various options
        cardadapter.setClicklistener(this);
        // The adapter starts with the empty list, so the grid stays blank until the first query
        // result arrives.
        cardadapter.setCardFile(cardarray);


        if (isInternetPresent) {

            dialog.setVisibility(View.VISIBLE);

            gps = new GPSTracker(ShowProducts.this);

            // check if GPS enabled
            if (gps.canGetLocation()) {
                // Both branches go through goNext, which either queries or hides the progress bar
                // and disables refresh.
                connectMe = true;
                goNext();
            } else {
                connectMe = false;
                goNext();
            }


        } else {
            noNet.setVisibility(View.VISIBLE);
            // Disabling refresh offline means loadData is never reached without a connection.
            mswiperefresh.setEnabled(false);
        }
    }
    @Override
    public void onRefresh() {
        // Reruns the query around the same geoPoint; no new GPS reading is taken.
        loadData();
    }

    public void loadData() {


        ParseQuery<ParseObject> query = ParseQuery.getQuery(getResources().getString(R.string.title_all_products)).orderByDescending("updatedAt");
        // Both filters come from the launching intent's "category" and "subcategory" extras; the
        // extra key is lowercase while the field is subCategory.
        query.whereEqualTo("category", intent.getStringExtra("category"));
        query.whereEqualTo("subCategory", intent.getStringExtra("subcategory"));
        query.whereEqualTo("approved",true);
        // Products store their position under "Location", while deals use shopLocation; with
        // radius 5, only products within 5 km of geoPoint match.
        query.whereWithinKilometers("Location" , geoPoint, radius);
        // At most 200 results are returned, so only the 200 most recently updated matching
        // products can appear.
        query.setLimit(200);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> posts, ParseException e) {
                if (e == null) {
                    // Every list is cleared before refilling so that stale entries from an earlier
                    // load cannot shift the indexes.
                    cardarray.clear();
                    filearray.clear();
                    shopaddressArray.clear();
                    shopnameArray.clear();
                    costArray.clear();
                    productnameArray.clear();
                    phoneArray.clear();
                    latArray.clear();
                    lonArray.clear();

                    if (posts.size() > 0) {
                        for (ParseObject post : posts) {
                            DataImages item = new DataImages();
                            ParseFile pfile = post.getParseFile("productImage");
                            // Records without a productImage are skipped entirely and add nothing
                            // to any list, which keeps the lists aligned; three records with one
                            // missing image yield two cards.
                            if (pfile != null) {
                                String filepath = pfile.getUrl();
                                item.setImagefile(filepath);
                                item.setTitle(post.getString("productTitle"));
                                item.setCost(post.getString("productCost"));
                                // The card's category slot carries the shop name here.
                                item.setCategory(post.getString("shopName"));
                                shopaddressArray.add(post.getString("shopAddress"));
                                shopnameArray.add(post.getString("shopName"));
                                costArray.add(post.getString("productCost"));
                                productnameArray.add(post.getString("productTitle"));
                                phoneArray.add(post.getString("phoneNo"));
                                // The result's own location is read and stored as two decimal
                                // strings; for example, a latitude of 12.97 becomes "12.97".
                                tempPoint =  post.getParseGeoPoint("Location");
                                double lat=tempPoint.getLatitude();
                                double lon=tempPoint.getLongitude();
                                latArray.add(String.valueOf(lat));
                                lonArray.add(String.valueOf(lon));
                                filearray.add(filepath);
                                cardarray.add(item);
                            }
                        }
                        // Hiding the progress bar covers the first load; the branch below also
                        // stops the swipe spinner after a refresh.
                        dialog.setVisibility(View.GONE);
                        cardadapter.setCardFile(cardarray);
                        if (mswiperefresh.isRefreshing()) {
                            mswiperefresh.setRefreshing(false);
                            dialog.setVisibility(View.GONE);
                        }
                    }
                    else{
                        // An empty result still gives the adapter the cleared list, so earlier
                        // cards are removed before the toast explains the radius.
                        dialog.setVisibility(View.GONE);
                        cardadapter.setCardFile(cardarray);
                        mswiperefresh.setRefreshing(false);
                        Toast.makeText(ShowProducts.this, "No products available with in your radius. Change the radius from 'User Settings' to view the products", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // On failure the lists keep the previous load's contents, and both indicators
                    // are stopped.
                    Log.d("score", "Error: " + e.getMessage());
                    dialog.setVisibility(View.GONE);
                    mswiperefresh.setRefreshing(false);
                    Toast.makeText(ShowProducts.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });


    }



    @Override
    public void itemClicked(View view, int position) {

                Intent i=new Intent(ShowProducts.this,DisplayProductActivity.class);
                // The position is sent together with the complete lists, so it is only meaningful
                // against these same aligned lists.
                i.putExtra("position", position);
                i.putStringArrayListExtra("fileArray", filearray);
                i.putStringArrayListExtra("shopname", shopnameArray);
                i.putStringArrayListExtra("address", shopaddressArray);
                i.putStringArrayListExtra("product", productnameArray);
                i.putStringArrayListExtra("cost", costArray);
                i.putStringArrayListExtra("phone", phoneArray);
                i.putStringArrayListExtra("lat", latArray);
                i.putStringArrayListExtra("lon", lonArray);
                startActivity(i);

    }




    public void goNext(){
        if(connectMe){

            double lat=gps.getLatitude();
            double lon=gps.getLongitude();

            // This one reading becomes the query centre for every later refresh.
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

        // gps is null when onCreate found no internet, because the tracker is only created on the
        // online path.
        if(gps!=null)
            gps.stopUsingGPS();
    }
}
