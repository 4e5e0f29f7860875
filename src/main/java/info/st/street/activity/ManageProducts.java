/*
 * Lists the logged-in Parse user's products, most recently updated first, showing image, title,
 * cost, category and approval. Clicking a card deletes that product. loadData refills cardarray
 * and objectIdArray from a query on pKey equal to the user's objectId. itemClicked starts
 * deleteRecord and then opens a progress dialog. deleteRecord finds the product by objectId,
 * deletes it, removes its position from both lists, and calls changeCounter, which lowers "count"
 * on the user's merchant-limit rows. Whichever callback ends this chain dismisses the shared
 * dialogbox.
 */
package info.st.street.activity;

import android.app.ProgressDialog;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import info.st.street.R;
import info.st.street.adapter.CardAdapter;
import info.st.street.adapter.ManageProductAdapter;
import info.st.street.model.ConnectionDetector;
import info.st.street.model.DataImages;

import java.util.ArrayList;
import java.util.List;

public class ManageProducts extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, ManageProductAdapter.Clicklistener {
	private Location location;
	ProgressBar dialog;

	LinearLayoutManager mLayoutManager;

	/**
	 * cardarray and objectIdArray are parallel: the same index is the same product, and
	 * objectIdArray holds its objectId. Add and remove from both together.
	 */
	private ArrayList<DataImages> cardarray = new ArrayList<DataImages>();

	private ArrayList<String> objectIdArray = new ArrayList<String>();
	private ManageProductAdapter cardadapter;

	private RecyclerView cardslist;
	private CardAdapter singlecardAdapter;

	private SwipeRefreshLayout mswiperefresh;

	Intent intent;
	private Toolbar mToolbar;
	ParseGeoPoint geoPoint;

	Boolean isInternetPresent = false;
	ProgressDialog dialogbox;
	// get internet connection
	ConnectionDetector cd;
	ImageView noNet;

	SharedPreferences radiprefs;

	int radius;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_products);

		noNet = (ImageView) findViewById(R.id.nonet);
		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		cardslist = (RecyclerView) findViewById(R.id.cardsList);

		dialog = (ProgressBar) findViewById(R.id.progressBar1);

		mswiperefresh = (SwipeRefreshLayout) findViewById(R.id.swipeId);
		mswiperefresh.setOnRefreshListener(this);
		mswiperefresh.setColorSchemeColors(Color.MAGENTA);
		// The swipe gesture starts disabled and is never enabled in this class. onRefresh only
		// calls loadData.
		mswiperefresh.setEnabled(false);

		mLayoutManager = new LinearLayoutManager(this);
		cardslist.setLayoutManager(mLayoutManager);

		cardadapter = new ManageProductAdapter(this);
		cardslist.setAdapter(cardadapter);
		cardadapter.setClicklistener(this);
		// The adapter receives the same list object that loadData later clears and refills.
		cardadapter.setCardFile(cardarray);
		if (isInternetPresent) {
			dialog.setVisibility(View.VISIBLE);
			loadData();
		} else {
			// Without a connection, only the noNet image is shown and no query is sent.
			noNet.setVisibility(View.VISIBLE);
			mswiperefresh.setEnabled(false);
		}

	}

	/**
	 * Queries the class named by R.string.title_all_products for rows whose pKey equals the
	 * current user's objectId. A logged-in user is required, because getCurrentUser returns null
	 * otherwise. On a query error nothing is updated and the progress bar stays visible.
	 */
	public void loadData() {
		ParseUser currentUser = ParseUser.getCurrentUser();

		String pkey = currentUser.getObjectId();

		ParseQuery<ParseObject> query = ParseQuery.getQuery(getResources().getString(R.string.title_all_products)).orderByDescending("updatedAt");
		query.whereEqualTo("pKey", pkey);

		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> posts, ParseException e) {
				if (e == null) {
					cardarray.clear();

					objectIdArray.clear();
					for (ParseObject post : posts) {
						DataImages item = new DataImages();
						ParseFile pfile = post.getParseFile("productImage");
						String objId = post.getObjectId();
						String category = post.getString("category");
						String subCategory = post.getString("subCategory");
						String cost = post.getString("productCost");
						String title = post.getString("productTitle");
						// getBoolean yields false when "approved" is missing.
						Boolean status = post.getBoolean("approved");
						// A product without a "productImage" file is skipped in both lists, which
						// keeps their indexes aligned. Missing text fields are stored as null.
						if (pfile != null) {
							// getUrl gives the file's server URL, which the adapter uses as the
							// card's image source.
							String filepath = pfile.getUrl();
							item.setImagefile(filepath);
							item.setCategory(category);
							item.setCost(cost);
							item.setSubCategory(subCategory);
							item.setId(objId);
							item.setTitle(title);
							item.setStatus(status);
							objectIdArray.add(objId);
							cardarray.add(item);
						}
					}
					dialog.setVisibility(View.GONE);
					cardadapter.setCardFile(cardarray);
					// The swipe spinner is stopped only when a refresh started this load.
					if (mswiperefresh.isRefreshing()) {
						mswiperefresh.setRefreshing(false);
						dialog.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void itemClicked(View view, int position) {
		// The adapter position indexes the parallel lists. Clicking the first card passes
		// objectIdArray.get(0) and pos 0.
		deleteRecord(objectIdArray.get(position), position);
		// deleteRecord returns at once because its query runs in the background. Its callbacks
		// dismiss this dialog.
		dialogbox = new ProgressDialog(this);
		dialogbox.setMessage("wait....");
		dialogbox.show();
	}

	public void deleteRecord(String objectId, int pos) {

		// The delete query uses the class named by R.string.prostring, which is a different
		// resource from the one loadData reads.
		ParseQuery<ParseObject> query = ParseQuery.getQuery(getString(R.string.prostring));
		query.whereEqualTo("objectId", objectId);

		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> products, ParseException e) {
				if (e == null) {
					// The row may already be gone; then nothing is deleted and the dialog closes.
					if (products.isEmpty()) {
						dialogbox.dismiss();
					}
					// objectId is unique in Parse, so at most one product matches and at most one
					// delete runs.
					for (ParseObject product : products) {
						product.deleteInBackground(new DeleteCallback() {
							public void done(ParseException e) {
								if (e == null) {

									// pos is removed from both lists so they stay parallel with
									// each other and with the adapter.
									cardarray.remove(pos);
									cardadapter.notifyDataSetChanged();
									objectIdArray.remove(pos);
									// The dialog stays open until changeCounter's query returns.
									changeCounter();
								} else {
									dialogbox.dismiss();
									Toast.makeText(ManageProducts.this, e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				} else {
					dialogbox.dismiss();
					Toast.makeText(ManageProducts.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Decrements "count" by one on each merchant-limit row whose pKey is the current user, for
	 * example from 3 to 2. The dialog is dismissed inside the loop, so it closes only when at
	 * least one row matches.
	 */
	private void changeCounter() {
		ParseUser currentUser = ParseUser.getCurrentUser();
		String pkey = currentUser.getObjectId();

		ParseQuery<ParseObject> query = ParseQuery.getQuery(getString(R.string.merchant_limit_string));
		query.whereEqualTo("pKey", pkey);

		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {
				if (e == null) {
					for (ParseObject post : objects) {
						// Parse applies increment on the server, so the decrement holds even if
						// another client changes the count at the same time.
						post.increment("count", -1);
						dialogbox.dismiss();
						// The save runs in the background, and its outcome is not checked.
						post.saveInBackground();
					}

				} else {
					dialogbox.dismiss();
					Toast.makeText(ManageProducts.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

	}
}
