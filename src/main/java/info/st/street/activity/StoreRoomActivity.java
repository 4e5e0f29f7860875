/*
 * Lists the approved products of one shop in a grid and opens a detail screen when a card is
 * tapped. onCreate reads the shop name and "pKey" from the launching intent, sizes the grid to the
 * screen width and calls loadData when there is a connection; swipe-to-refresh calls loadData
 * again. loadData queries Parse in the background and, in its callback, rebuilds the adapter's
 * card list together with eight parallel string lists. itemClicked hands the tapped position and
 * those lists to DisplayProductActivity, which depends on all of them sharing the card list's
 * order.
 */
package info.st.street.activity;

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
import info.st.street.adapter.ShowProductsAdapter;
import info.st.street.model.ConnectionDetector;
import info.st.street.model.DataImages;

import java.util.ArrayList;
import java.util.List;

public class StoreRoomActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, ShowProductsAdapter.Clicklistener {


    private ShowProductsAdapter cardadapter;
    private CardAdapter singlecardAdapter;
    private RecyclerView cardslist;
    /**
     * Card list given to the adapter; each string list below holds one entry per card at the same
     * index, all filled together in loadData's callback.
     */
    private ArrayList<DataImages> cardarray = new ArrayList<>();
    ProgressBar dialog;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    ParseGeoPoint geoPoint,tempPoint;
    private Location location;
    private SwipeRefreshLayout mswiperefresh;
    SharedPreferences radiprefs;
    int radius;
    GridLayoutManager mLayoutManager;
    Intent intent;
    ImageView noNet;
    private Toolbar mToolbar;
    private ArrayList<String> filearray = new ArrayList<>();
    private ArrayList<String> shopnameArray = new ArrayList<>();
    private ArrayList<String> shopaddressArray = new ArrayList<>();
    private ArrayList<String> costArray = new ArrayList<>();
    private ArrayList<String> productnameArray = new ArrayList<>();
    private ArrayList<String> phoneArray = new ArrayList<>();
    private ArrayList<String> latArray = new ArrayList<>();
    private ArrayList<String> lonArray = new ArrayList<>();
    String shopName;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_products);
        noNet = (ImageView) findViewById(R.id.nonet);
        // Kept as a field because loadData reads the "pKey" extra from it again on every refresh.
        intent=getIntent();
        shopName=intent.getStringExtra("shopName");
        cd = new ConnectionDetector(StoreRoomActivity.this);
        isInternetPresent = cd.isConnectingToInternet();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float density = metrics.density;
        // Width in density-independent pixels, used only to choose the column count below.
        float widthDp = width / density;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(shopName);

        cardslist = (RecyclerView) findViewById(R.id.cardsList);
        dialog = (ProgressBar) findViewById(R.id.progressBar1);
        mswiperefresh = (SwipeRefreshLayout) findViewById(R.id.swipeId);
        mswiperefresh.setOnRefreshListener(this);
        mswiperefresh.setColorSchemeColors(Color.MAGENTA);

        // Example: 1080 px at density 3.0 is 360 dp and gives 2 columns; 1600 px at density 2.0 is
        // 800 dp and gives 3.
        if(widthDp<590){

            mLayoutManager = new GridLayoutManager(StoreRoomActivity.this, 2);

        }
        else{
            mLayoutManager = new GridLayoutManager(StoreRoomActivity.this,3);
        }

        cardslist.setLayoutManager(mLayoutManager);

        cardadapter = new ShowProductsAdapter(StoreRoomActivity.this);
        cardslist.setAdapter(cardadapter);
        cardadapter.setClicklistener(this);
        // The adapter starts with the still-empty card list; loadData's callback passes the same
        // list again after filling it.
        cardadapter.setCardFile(cardarray);


        if (isInternetPresent) {
            dialog.setVisibility(View.VISIBLE);
            loadData();
        } else {

            noNet.setVisibility(View.VISIBLE);
            // Without a connection no query runs and swiping is disabled, so neither onCreate nor
            // the swipe gesture reaches loadData.
            mswiperefresh.setEnabled(false);

        }









    }


    @Override
    public void onRefresh() {

        loadData();

    }

    /**
     * Builds a fresh query on each call: rows of the table named by the title_all_products string,
     * newest update first, whose pKey equals the intent extra and whose approved flag is true.
     * Parse delivers the callback on the main thread, which is why it updates views directly.
     */
    public void loadData() {

        ParseQuery<ParseObject> query = ParseQuery.getQuery(getResources().getString(R.string.title_all_products))
                .orderByDescending("updatedAt");
        query.whereEqualTo("pKey", intent.getStringExtra("pKey"));
        query.whereEqualTo("approved", true);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> posts, ParseException e) {
                if (e == null) {
                    // All lists are cleared before the size check, so a refresh that returns no
                    // rows also empties the grid rather than keeping the old cards.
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

                            // Products without an image or a position are skipped entirely, so they
                            // are added to none of the lists, which keeps the indexes aligned.
                            if (pfile != null && post.getParseGeoPoint("Location") != null) {
                                String filepath = pfile.getUrl();

                                item.setImagefile(filepath);
                                item.setTitle(post.getString("productTitle"));
                                item.setCost(post.getString("productCost"));
                                // The card's category field carries the shop name, not a product
                                // category.
                                item.setCategory(post.getString("shopName"));

                                shopaddressArray.add(post.getString("shopAddress"));
                                shopnameArray.add(post.getString("shopName"));
                                costArray.add(post.getString("productCost"));
                                productnameArray.add(post.getString("productTitle"));
                                phoneArray.add(post.getString("phoneNo"));
                                tempPoint = post.getParseGeoPoint("Location");
                                double lat = tempPoint.getLatitude();
                                double lon = tempPoint.getLongitude();
                                // Coordinates travel as strings, for example latitude 12.5 is
                                // stored as "12.5", since they go into string list extras.
                                latArray.add(String.valueOf(lat));
                                lonArray.add(String.valueOf(lon));
                                filearray.add(filepath);
                                cardarray.add(item);

                            }
                        }

                        dialog.setVisibility(View.GONE);

                        // The same list object is handed back, so the adapter shows the rebuilt
                        // contents.
                        cardadapter.setCardFile(cardarray);

                        // Only a swipe refresh sets the refreshing state; the first load is shown
                        // by the progress bar alone.
                        if(mswiperefresh.isRefreshing()) {
                            mswiperefresh.setRefreshing(false);
                            dialog.setVisibility(View.GONE);

                        }

                    }


                    else{

                        // no results found in db

                        dialog.setVisibility(View.GONE);
                        cardadapter.setCardFile(cardarray);
                        mswiperefresh.setRefreshing(false);
                        Toast.makeText(StoreRoomActivity.this,"No products are uploaded by the store",Toast.LENGTH_LONG).show();
                    }


                } else {
                    // On a query error nothing was cleared, so the previous cards and lists stay
                    // on screen and in step.
                    dialog.setVisibility(View.GONE);
                    mswiperefresh.setRefreshing(false);
                    Toast.makeText(StoreRoomActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });


    }


    @Override
    public void itemClicked(View view, int position) {

        Intent i = new Intent(StoreRoomActivity.this,DisplayProductActivity.class);
        i.putExtra("position",position);
        i.putStringArrayListExtra("fileArray",filearray);
        i.putStringArrayListExtra("shopname",shopnameArray);
        i.putStringArrayListExtra("address",shopaddressArray);
        i.putStringArrayListExtra("product",productnameArray);
        i.putStringArrayListExtra("cost",costArray);
        i.putStringArrayListExtra("phone",phoneArray);
        i.putStringArrayListExtra("lat",latArray);
        i.putStringArrayListExtra("lon",lonArray);

        startActivity(i);

    }
}
