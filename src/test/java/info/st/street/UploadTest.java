/*
 * Drives the retailer's upload screens against the server: AddProduct, AddDeal, WelcomeRetailer,
 * ManageProducts and ManageDeals. Each test signs in a retailer through signedInRetailer, works
 * the screens by clicks, then reads the rows back with find and the shop's limit row with limit.
 * Server writes are not checked at once but polled with waitFor until they show. home and fromHome
 * share the way in: build WelcomeRetailer, wait for its fab to show, then click. manage holds the
 * list and delete checks common to products and deals.
 */
package info.st.street;

import static info.st.street.RetailerAccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import info.st.street.activity.AddDeal;
import info.st.street.activity.AddProduct;
import info.st.street.activity.ManageDeals;
import info.st.street.activity.ManageProducts;
import info.st.street.activity.WelcomeRetailer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** The retailer adds, lists and deletes products and deals within the limits. */
public class UploadTest extends AppTest {

    @Test
    public void addProductSavesAnUnapprovedProductOfTheShopAndCountsIt() throws Exception {
        // After the one save below the count must reach 2, so the count passed third here starts
        // at 1.
        String id = signedInRetailer(2, 0, 1, 0);
        String subCategory = unique("Jeans");
        // A banner row for Men and this subcategory gives the category spinner an entry to pick.
        create(R.string.cat_name, "banner", uploadImage(), "category", "Men", "subCategory", subCategory);
        final AddProduct add = Robolectric.buildActivity(AddProduct.class, fromHome(R.id.fab)).setup().get();
        final Spinner categories = (Spinner) add.findViewById(R.id.categoryId);
        waitFor("the categories", () -> categories.getCount() > 0);

        // Saving with neither an image nor a title flags the pick button, so the image is checked
        // here before the title.
        add.findViewById(R.id.saveId).performClick();
        assertNotNull(((Button) add.findViewById(R.id.pickId)).getError());
        add.findViewById(R.id.pickId).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        // The pick button starts a chooser whose EXTRA_INTENT wraps the ACTION_GET_CONTENT
        // request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File image = File.createTempFile("picked", ".png");
        Files.write(image.toPath(), PNG);
        // A file Uri of the PNG bytes comes back as though the picker returned it; with an image
        // set, the next save stops at the empty title instead.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        add.findViewById(R.id.saveId).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.titleId)).getError());

        type(add, R.id.titleId, "Slim jeans");
        type(add, R.id.costId, "999");
        // Spinner labels read as category, " / ", subcategory; getPosition returns -1 if the label
        // is absent, so it depends on the banner above having loaded.
        categories.setSelection(((android.widget.ArrayAdapter<String>) categories.getAdapter()).getPosition("Men / " + subCategory));
        add.findViewById(R.id.saveId).performClick();
        waitFor("the save", add::isFinishing);

        // The new product is the first row keyed by this retailer's id.
        JSONObject product = find(R.string.prostring, "pKey", id).getJSONObject(0);
        assertEquals(subCategory, product.getString("subCategory"));
        assertEquals("asha's corner", product.getString("shopName"));
        assertEquals("5550199", product.getString("phoneNo"));
        assertFalse(product.getBoolean("approved"));
        // The location saved with the product must equal the shared latitude lat to within 1e-6.
        assertEquals(lat, product.getJSONObject("Location").getDouble("latitude"), 1e-6);
        // The stored image URL is opened and its bytes compared with the picked PNG, proving the
        // upload carried the file unchanged.
        assertArrayEquals(PNG, readAll(new URL(product.getJSONObject("productImage").getString("url")).openStream()));
        // The count is polled, not read once, since it may be updated after the activity has
        // already finished.
        waitFor("count + 1", () -> limit(id).getInt("count") == 2);
    }

    @Test
    public void addDealSavesAnUnapprovedDealOfTheShopAndCountsIt() throws Exception {
        // The dealcount starts at 1 and must reach 2 after this one save.
        String id = signedInRetailer(0, 2, 0, 1);
        final AddDeal add = Robolectric.buildActivity(AddDeal.class, fromHome(R.id.addDealId)).setup().get();

        // An empty description is refused with an error on the deal field, and nothing is saved.
        add.findViewById(R.id.saveId).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.dealId)).getError());
        type(add, R.id.dealId, "Buy one get one");
        add.findViewById(R.id.saveId).performClick();
        waitFor("the save", add::isFinishing);

        JSONObject deal = find(R.string.dealstring, "pKey", id).getJSONObject(0);
        assertEquals("Buy one get one", deal.getString("dealDescription"));
        assertEquals("asha's corner", deal.getString("shopName"));
        assertFalse(deal.getBoolean("approved"));
        // The deal's shopLocation longitude must equal the shared lon to within 1e-6.
        assertEquals(lon, deal.getJSONObject("shopLocation").getDouble("longitude"), 1e-6);
        waitFor("dealcount + 1", () -> limit(id).getInt("dealcount") == 2);
    }

    @Test
    public void theHomeRefusesUploadsAtTheLimitsAndDealsWithoutALimit() throws Exception {
        // Product count equals its limit, and the deal limit is 0.
        signedInRetailer(1, 0, 1, 0);
        WelcomeRetailer home = home();
        home.findViewById(R.id.fab).performClick();
        // At the product limit the fab only shows a toast.
        assertEquals("You limit is over, to upload more contact admin", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.addDealId).performClick();
        // A deal limit of 0 gives a different toast, asking the retailer to contact the shop.
        assertEquals("To add Deal, contact us @ Ph 5550100000", ShadowToast.getTextOfLatestToast());
        // Neither refused click may start an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second sign-in within the same test sets a deal count of 3 equal to its limit of 3, so
        // the refusal now comes from the limit.
        signedInRetailer(1, 3, 0, 3);
        home().findViewById(R.id.addDealId).performClick();
        assertEquals("You Limit is over , to upload more contact admin", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void manageProductsListsTheStatusAndDeleteRemovesOneAndUncountsIt() throws Exception {
        String id = signedInRetailer(5, 0, 2, 0);
        // Two rows, one approved and one not, match the starting count of 2 passed above.
        createProduct("Men", "Any", 0, 0, true, id, "Approved one");
        createProduct("Men", "Any", 0, 0, false, id, "Pending one");
        manage(ManageProducts.class, R.string.prostring, "count", id);
    }

    @Test
    public void manageDealsListsTheStatusAndDeleteRemovesOneAndUncountsIt() throws Exception {
        String id = signedInRetailer(0, 5, 0, 2);
        create(R.string.dealstring, "dealDescription", "Approved one", "pKey", id, "approved", true);
        create(R.string.dealstring, "dealDescription", "Pending one", "pKey", id, "approved", false);
        manage(ManageDeals.class, R.string.dealstring, "dealcount", id);
    }

    /** The newest row is listed first as Pending; its delete removes it on the server and uncounts it. */
    private void manage(Class<? extends Activity> screen, int className, String counter, String id) throws Exception {
        final Activity manage = Robolectric.buildActivity(screen).setup().get();
        final RecyclerView list = (RecyclerView) manage.findViewById(R.id.cardsList);
        // The wait also needs a view holder at position 1, because status reads both rows from
        // laid-out views.
        waitFor("the list", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Pending", status(list, 0));
        assertEquals("Approved", status(list, 1));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteId).performClick();
        // Both the server row count and the counter must drop from 2 to 1 before the test goes on.
        waitFor("the delete", () -> find(className, "pKey", id).length() == 1 && limit(id).getInt(counter) == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        // What remains is the approved row, so the delete hit exactly the pending one at position
        // 0.
        assertEquals(true, find(className, "pKey", id).getJSONObject(0).getBoolean("approved"));
    }

    /**
     * The holder at the position must already be laid out, or the lookup returns null.
     */
    private static String status(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.statusId)).getText().toString();
    }

    private WelcomeRetailer home() throws Exception {
        final WelcomeRetailer home = Robolectric.buildActivity(WelcomeRetailer.class).setup().get();
        // Clicks are made only once the fab shows, which the wait treats as the limits having
        // loaded.
        waitFor("the limits", () -> home.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Presses the button on the retailer home and returns the screen it opens. */
    private Intent fromHome(int button) throws Exception {
        home().findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The shop's limit row is the first row of the merchant limit class keyed by the retailer's
     * id; it holds count and dealcount.
     */
    private JSONObject limit(String id) throws Exception {
        return find(R.string.merchant_limit_string, "pKey", id).getJSONObject(0);
    }
}
