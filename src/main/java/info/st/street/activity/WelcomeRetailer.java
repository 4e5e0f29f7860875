/*
 * Shows the signed-in retailer's shop profile and lets the retailer add products and deals only
 * while under limits stored on the Parse server. onCreate binds the views and, when a connection
 * is present, shows a progress dialog and calls loadData; onResume also calls loadData. loadData
 * reads the merchant record keyed by the current user's object id and fills the profile text and
 * the two limits. It then calls limitCount, which reads the upload counts, reveals the action
 * buttons and closes the dialog. The fab and the add-deal button compare those counts with the
 * limits before opening the add screens.
 */
package info.st.street.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import info.st.street.R;
import info.st.street.model.ConnectionDetector;

import java.util.List;

public class WelcomeRetailer extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar ;
    TextView nameTxt,shopNameTxt,phoneTxt,addressTxt;
    FloatingActionButton fab;
    /**
     * The values this screen last loaded. Before its load completes they are 0, and 0 < 0 fails,
     * so the fab refuses uploads until data arrives.
     */
    int productLimit,dealLimit;
    /**
     * Upload totals from the limit record, written by limitCount's callback; they stay 0 until it
     * returns.
     */
    int uploadCount,uploadDealCount;
    Button manageProBtn,addDeal,manageDeal,inviteBtn;
    Button instructBtn;
    /**
     * Read once in onCreate and only decides whether the first load and its dialog start there;
     * onResume loads regardless of it.
     */
    Boolean isInternetPresent   = false;
    ConnectionDetector cd;
    /**
     * Shop name from the merchant record, kept for the invite text.
     */
    String tempShopName;
    /**
     * Created only when onCreate finds a connection, so every callback checks it for null before
     * dismissing.
     */
    ProgressDialog dialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_retailer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        nameTxt = (TextView)findViewById(R.id.nameId);
        shopNameTxt = (TextView)findViewById(R.id.shopnameId);
        phoneTxt = (TextView)findViewById(R.id.phoneId);
        addressTxt = (TextView)findViewById(R.id.addressId);
        manageProBtn =(Button)findViewById(R.id.manProId);
        inviteBtn = (Button)findViewById(R.id.inviteId);
        inviteBtn.setOnClickListener(this);
        manageProBtn.setOnClickListener(this);
        addDeal = (Button)findViewById(R.id.addDealId);
        addDeal.setOnClickListener(this);
        instructBtn = (Button)findViewById(R.id.insturctionsId);
        instructBtn.setOnClickListener(this);
        manageDeal = (Button)findViewById(R.id.manDealId);
        manageDeal.setOnClickListener(this);
        // Offline, no dialog is made and no load starts here; onResume still calls loadData.
        if(isInternetPresent){
            dialog = new ProgressDialog(this);
            dialog.setMessage("wait....");
            dialog.show();
        loadData();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with productLimit 5, an uploadCount of 4 opens AddProduct and 5 shows
                // the limit toast.
                if (uploadCount <   productLimit) {
                    Intent intent = new Intent(WelcomeRetailer.this, AddProduct.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(WelcomeRetailer.this, "You limit is over, to upload more contact admin", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_welcome_retailer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // logs out and restarts from the dispatch screen with a fresh task
        ParseUser.logOut();
            Intent i = new Intent(WelcomeRetailer.this, DispatchActivity.class);
            // These flags clear the task, so Back cannot return to this screen after logout.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Fetches the current user's merchant rows newest first and copies each row into the views and
     * limits. With several rows each one overwrites the last, so the oldest row's values remain,
     * and every row starts its own limitCount.
     */
    public  void loadData(){

        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery(getString(R.string.merchant_string));
         query.orderByDescending("updatedAt");
        // Matches merchant rows whose key field holds the user's object id.
        query.whereEqualTo("key", currentUser.getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> posts, ParseException e) {
                // An empty result sets no fields and never reaches limitCount, so the dialog is
                // closed here.
                if (e == null) {
                    if (posts.isEmpty() && dialog != null) {
                        dialog.dismiss();
                    }
                    for(ParseObject post : posts)
                    {
                        nameTxt.setText(post.getString("merchantName"));
                        shopNameTxt.setText(post.getString("shopName"));
                        addressTxt.setText(post.getString("shopAddress"));
                        tempShopName = post.getString("shopName");
                        phoneTxt.setText(post.getString("phoneNo"));
                        productLimit = post.getInt("myLimit");
                        dealLimit = post.getInt("deal");
                        limitCount();
                    }

                }
                else if(e != null){
                    Log.d("score", "Error: " + e.getMessage());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            }
        });

    }
    /**
     * Reads the current user's limit rows, linked by pKey, and copies their counts; several rows
     * overwrite in turn. The dialog is dismissed after success and after error, which ends the
     * load chain started in loadData.
     */
    public  void limitCount(){
        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery(getString(R.string.merchant_limit_string));
       query.whereEqualTo("pKey", currentUser.getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> posts, ParseException e) {
                if (e == null) {
                    for(ParseObject post : posts)
                    {
                  uploadCount = post.getInt("count");
                        uploadDealCount = post.getInt("dealcount");
                        // Buttons are revealed only inside the loop, so an empty result leaves
                        // them as the layout sets them.
                        fab.setVisibility(View.VISIBLE);
                        manageProBtn.setVisibility(View.VISIBLE);
                        instructBtn.setVisibility(View.VISIBLE);
                        addDeal.setVisibility(View.VISIBLE);
                        manageDeal.setVisibility(View.VISIBLE);
                        inviteBtn.setVisibility(View.VISIBLE);

                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                else if(e != null){
                    Log.d("score", "Error: " + e.getMessage());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            }
        });

    }

    /**
     * Routes clicks by comparing the view's id with each button's id.
     */
    @Override
    public void onClick(View view) {
        if(manageProBtn.getId()==view.getId()){
            Intent i = new Intent(WelcomeRetailer.this, ManageProducts.class);
            startActivity(i);
        }else if(instructBtn.getId() == view.getId()){
            Intent i = new Intent(WelcomeRetailer.this, InstructionsActivity.class);
            startActivity(i);
        }
        else if(addDeal.getId() == view.getId()){
            // A dealLimit of 0 shows the contact toast instead of the over-limit one. Example:
            // with dealLimit 3, an uploadDealCount of 2 opens AddDeal and 3 shows the limit toast.
            if(dealLimit == 0)
                Toast.makeText(WelcomeRetailer.this,"To add Deal, contact us @ Ph 5550100000",Toast.LENGTH_SHORT).show();
            else
            if(uploadDealCount < dealLimit) {
                Intent intent = new Intent(WelcomeRetailer.this, AddDeal.class);
                startActivity(intent);
            }else{
                Toast.makeText(WelcomeRetailer.this,"You Limit is over , to upload more contact admin",Toast.LENGTH_SHORT).show();
            }
        }else if(manageDeal.getId() == view.getId()){
            Intent i = new Intent(WelcomeRetailer.this, ManageDeals.class);
            startActivity(i);

        }else if(inviteBtn.getId() == view.getId()){

            // Shares plain text through a chooser so the user picks the app to send it with.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String shareText = "\n Hi ! check out our store ' "+tempShopName.toUpperCase()+" ' @ Street App for  Latest  Products and Offers.\n\n";
            shareText = shareText + "https://play.google.com/store/apps/details?id=info.st.street \n\n";
            i.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(i, "choose one"));
        }

    }

    /**
     * Reloads each time the screen comes back to the foreground, so counts changed on the add
     * screens are read again. Since onResume also follows onCreate, the first start issues two
     * loads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }
}
