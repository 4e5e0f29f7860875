package info.st.street.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import info.st.street.R;
import info.st.street.adapter.GPSTracker;
import info.st.street.model.ConnectionDetector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a new product of the signed-in retailer's shop, unapproved, at the current position, with
 * a picked image and a category and subcategory taken from the banner rows, and raises the
 * retailer's count by one.
 */
public class AddProduct extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;
    private static final String SEPARATOR = " / ";

    ImageView preview;
    Button pickBtn;
    EditText titleEdt, costEdt;
    Spinner categorySpinner;
    ArrayAdapter<String> categories;
    Uri imageUri;
    ProgressDialog dialog;
    GPSTracker gps;
    Boolean isInternetPresent = false, connectMe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        preview = (ImageView) findViewById(R.id.previewId);
        pickBtn = (Button) findViewById(R.id.pickId);
        titleEdt = (EditText) findViewById(R.id.titleId);
        costEdt = (EditText) findViewById(R.id.costId);
        categorySpinner = (Spinner) findViewById(R.id.categoryId);
        categories = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>());
        categorySpinner.setAdapter(categories);
        isInternetPresent = new ConnectionDetector(this).isConnectingToInternet();
        if (isInternetPresent) {
            gps = new GPSTracker(this);
            connectMe = gps.canGetLocation();
            loadCategories();
        }
        pickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_image)), PICK_IMAGE);
            }
        });
        findViewById(R.id.saveId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUri == null) {
                    pickBtn.setError("Please pick an image!!!");
                } else if (titleEdt.getText().toString().trim().length() == 0) {
                    titleEdt.setError("Please enter the title!!!");
                } else if (categorySpinner.getSelectedItem() == null) {
                    Toast.makeText(AddProduct.this, "No category to choose", Toast.LENGTH_LONG).show();
                } else if (AddDeal.checkConnection(AddProduct.this, isInternetPresent, connectMe)) {
                    dialog = AddDeal.showProgress(AddProduct.this);
                    saveProduct();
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

    /**
     * Each distinct category and subcategory pair of the banner rows, as "category / subCategory".
     */
    private void loadCategories() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(getString(R.string.cat_name));
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> banners, ParseException e) {
                if (e != null) {
                    Toast.makeText(AddProduct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                for (ParseObject banner : banners) {
                    String pair = banner.getString("category") + SEPARATOR + banner.getString("subCategory");
                    if (categories.getPosition(pair) < 0) {
                        categories.add(pair);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            Picasso.with(this).load(imageUri).placeholder(R.drawable.backimage).error(R.drawable.backimage).into(preview);
            pickBtn.setError(null);
        }
    }

    private void saveProduct() {
        final ParseFile image;
        try {
            image = new ParseFile("product.jpg", readImage());
        } catch (IOException e) {
            AddDeal.fail(this, dialog, e);
            return;
        }
        final String[] category = ((String) categorySpinner.getSelectedItem()).split(SEPARATOR, 2);
        final ParseGeoPoint geoPoint = new ParseGeoPoint(gps.getLatitude(), gps.getLongitude());
        AddDeal.findMerchant(this, dialog, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject merchant, ParseException e) {
                ParseObject product = new ParseObject(getString(R.string.prostring));
                product.put("productImage", image);
                product.put("productTitle", titleEdt.getText().toString().trim());
                product.put("productCost", costEdt.getText().toString().trim());
                product.put("category", category[0]);
                product.put("subCategory", category[1]);
                product.put("shopName", merchant.getString("shopName"));
                product.put("shopAddress", merchant.getString("shopAddress"));
                product.put("phoneNo", merchant.getString("phoneNo"));
                product.put("Location", geoPoint);
                product.put("pKey", ParseUser.getCurrentUser().getObjectId());
                product.put("approved", false);
                AddDeal.saveAndCount(AddProduct.this, dialog, product, "count");
            }
        });
    }

    private byte[] readImage() throws IOException {
        InputStream in = getContentResolver().openInputStream(imageUri);
        if (in == null) {
            throw new IOException("Cannot read the image");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
