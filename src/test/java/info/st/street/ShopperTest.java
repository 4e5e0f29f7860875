/*
 * Exercises the shopper's screens and the shop registration with Robolectric against the server.
 * Rows are seeded through create, createProduct and rest, and are placed in kilometres from the
 * test position lat and lon through KM. loaded starts a screen and waits for its spinner to hide,
 * and refreshFindsNoneThenFails runs one delete, refresh and failure sequence over the product
 * grid, the deals list and a shop's room. pages builds the parallel list extras that
 * DisplayProductActivity reads. Gallery records what a download inserts into the media store, and
 * a local HttpServer gated by a semaphore lets a test press buttons before an image arrives.
 */
package info.st.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import info.st.street.activity.DisplayProductActivity;
import info.st.street.activity.MainActivity;
import info.st.street.activity.RegistrationCompleted;
import info.st.street.activity.RetailerRegister;
import info.st.street.activity.ShowDeals;
import info.st.street.activity.ShowProducts;
import info.st.street.activity.StoreRoomActivity;
import info.st.street.activity.UserSetting;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

/** The shopper's screens and the shop registration, against the server. */
public class ShopperTest extends AppTest {

    /**
     * Degrees per kilometre, taking one degree of latitude as about 111.2 km: lat + 8 * KM lies
     * about 8 km north. A degree of longitude is shorter away from the equator, so lon + KM is at
     * most about 1 km east.
     */
    private static final double KM = 1 / 111.2;

    @Test
    public void productsNearbyListsOnlyApprovedOnesWithinTheRadiusAndOpensTheTappedOne() throws Exception {
        String subCategory = unique("Shoes");
        // Of these four, only Near should be listed: the others are unapproved, about 8 km away,
        // or in Women.
        createProduct("Men", subCategory, lat + KM, lon, true, "p", "Near");
        createProduct("Men", subCategory, lat + KM, lon, false, "p", "Unapproved");
        createProduct("Men", subCategory, lat + 8 * KM, lon, true, "p", "Far");
        createProduct("Women", subCategory, lat, lon, true, "p", "Other category");

        ShowProducts products = loaded(ShowProducts.class, products("Men", subCategory));
        RecyclerView list = (RecyclerView) products.findViewById(R.id.cardsList);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Near", ((TextView) card.findViewById(R.id.titleId)).getText().toString());
        assertEquals("120", ((TextView) card.findViewById(R.id.costId)).getText().toString());

        card.findViewById(R.id.cardId).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayProductActivity.class.getName(), next.getComponent().getClassName());
        // The extras carry the listed titles, here just the one shown, and the index of the tapped
        // card.
        assertEquals(Arrays.asList("Near"), next.getStringArrayListExtra("product"));
        assertEquals(0, next.getIntExtra("position", -1));
    }

    @Test
    public void productsNearbyWithLocationOffToastsAndQueriesNothing() {
        locationOff();
        ShowProducts products = Robolectric.buildActivity(ShowProducts.class, products("Men", "Any")).setup().get();
        // With location off, the screen toasts, hides its spinner and disables pull to refresh,
        // and no rows are loaded.
        assertEquals("To view the products,Please enable Location", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, products.findViewById(R.id.progressBar1).getVisibility());
        assertFalse(products.findViewById(R.id.swipeId).isEnabled());
    }

    @Test
    public void productsNearbyRefreshEmptiesTheGridAndAServerFailureStopsLoading() throws Exception {
        String subCategory = unique("Bags");
        String id = createProduct("Men", subCategory, lat, lon, true, "p", "Sold out");
        refreshFindsNoneThenFails(ShowProducts.class, products("Men", subCategory), R.string.title_all_products, id);
    }

    @Test
    public void productPageShowsTheProductAndCallsSharesAndDownloadsIt() throws Exception {
        DisplayProductActivity page = Robolectric.buildActivity(DisplayProductActivity.class,
                pages(uploadImage().getString("url"))).setup().get();

        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        View current = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset;
            // the intent opens at position 1, so this is the Kurta page.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                current = pager.getChildAt(i);
            }
        }
        final View shown = current;
        assertEquals("Kurta", ((TextView) shown.findViewById(R.id.titleId)).getText().toString());
        assertEquals("lal's store", ((TextView) shown.findViewById(R.id.shopnameId)).getText().toString());
        assertEquals("2 Market Road", ((TextView) shown.findViewById(R.id.addressId)).getText().toString());
        // The second page's cost in pages is empty, and the rupee field shows it empty.
        assertEquals("", ((TextView) shown.findViewById(R.id.rupeeId)).getText().toString());

        page.findViewById(R.id.callId).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550002"), dial.getData());

        // Sharing uses the image, so the test first waits for the page to show it; the uploaded
        // image is expected to be 1 pixel wide.
        waitFor("the page's image", () -> ((ImageView) shown.findViewById(R.id.imageView)).getDrawable()
                .getIntrinsicWidth() == 1);
        page.findViewById(R.id.shareid).performClick();
        // The share is wrapped in EXTRA_INTENT of the started intent; its stream carries the image
        // and its text the upper-cased shop name.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("LAL'S STORE"));

        final ContentValues[] gallery = new ContentValues[1];
        // Registered before the click so that the download's insert lands in gallery[0].
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(gallery));
        page.findViewById(R.id.downloadId).performClick();
        // The download writes exactly one file into a Street folder under the public Pictures
        // directory, and the gallery entry records that file's path.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Street").listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getAbsolutePath(), gallery[0].getAsString(MediaStore.Images.Media.DATA));
        assertEquals("Downloaded to Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndDownloadBeforeTheImageHasLoadedUseItAndAFailedSaveIsShown() throws Exception {
        // Starts with no permits, so each image request blocks until a release; each release lets
        // one waiting request answer.
        final Semaphore slowNetwork = new Semaphore(0);
        // Port 0 lets the system pick a free port, which is read back below to build the image
        // URLs.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            slowNetwork.acquireUninterruptibly();
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        images.start();
        String server = "http://127.0.0.1:" + images.getAddress().getPort();
        // Share is pressed while the image request is still held, so the share has to wait for the
        // image instead of sending without it.
        Robolectric.buildActivity(DisplayProductActivity.class, pages(server + "/shared.png")).setup().get()
                .findViewById(R.id.shareid).performClick();
        slowNetwork.release();
        waitFor("the share", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared file decodes to the 1-pixel-wide image, so the share used the image that
        // arrived after the click.
        assertEquals(1, BitmapFactory.decodeFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getWidth());

        final ContentValues[] gallery = new ContentValues[1];
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(gallery));
        DisplayProductActivity page = Robolectric.buildActivity(DisplayProductActivity.class, pages(server + "/saved.png"))
                .setup().get();
        // The same order for download: press first, then release the image, then wait for the
        // gallery insert.
        page.findViewById(R.id.downloadId).performClick();
        slowNetwork.release();
        waitFor("the download", () -> gallery[0] != null);
        File saved = new File(gallery[0].getAsString(MediaStore.Images.Media.DATA));
        assertEquals(1, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        images.stop(0);

        File street = saved.getParentFile();
        // Replacing the Street folder with a plain file of the same name leaves no folder to write
        // into, so the next download has to fail.
        assertTrue(saved.delete() && street.delete() && street.createNewFile());
        gallery[0] = null;
        page.findViewById(R.id.downloadId).performClick();
        // No insert reaches the gallery, and the error toast names the blocked folder's path.
        assertNull(gallery[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(street.getPath()));
    }

    @Test
    public void dealsNearbyListsApprovedOnesWithinTheRadiusAndShowOpensTheShop() throws Exception {
        // Only this deal should be listed: the next is unapproved and the last lies about 9 km
        // north.
        create(R.string.dealstring, "dealDescription", "20% off", "shopName", "Near shop", "pKey", "near",
                "shopLocation", geo(lat, lon + KM), "approved", true);
        create(R.string.dealstring, "dealDescription", "Unapproved", "shopName", "Pending shop", "pKey", "pending",
                "shopLocation", geo(lat, lon), "approved", false);
        create(R.string.dealstring, "dealDescription", "Far", "shopName", "Far shop", "pKey", "far",
                "shopLocation", geo(lat + 9 * KM, lon), "approved", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_deals);

        // The deals screen is opened from the intent the menu item started, so the menu wiring is
        // checked as well.
        ShowDeals deals = loaded(ShowDeals.class, shadowOf(app).getNextStartedActivity());
        RecyclerView list = (RecyclerView) deals.findViewById(R.id.cardsList);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("20% off", ((TextView) row.findViewById(R.id.dealId)).getText().toString());

        row.findViewById(R.id.showId).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreRoomActivity.class.getName(), next.getComponent().getClassName());
        // The tapped deal's pKey and shopName are passed on to the shop's room.
        assertEquals("near", next.getStringExtra("pKey"));
        assertEquals("Near shop", next.getStringExtra("shopName"));
    }

    @Test
    public void dealsNearbyRefreshEmptiesTheListAServerFailureStopsLoadingAndNoLocationStopsRefresh() throws Exception {
        String id = create(R.string.dealstring, "dealDescription", "Last day", "shopName", "Closing shop", "pKey", "closing",
                "shopLocation", geo(lat, lon), "approved", true);
        refreshFindsNoneThenFails(ShowDeals.class, new Intent(app, ShowDeals.class), R.string.dealstring, id);

        // After location is turned off, a new deals screen disables pull to refresh.
        locationOff();
        ShowDeals deals = Robolectric.buildActivity(ShowDeals.class).setup().get();
        assertFalse(deals.findViewById(R.id.swipeId).isEnabled());
    }

    @Test
    public void aShopsRoomListsOnlyItsApprovedProductsAndToastsWhenEmpty() throws Exception {
        String pKey = unique("shop");
        // The same shop at 0,0 and at 50,50: the room lists the shop's approved products wherever
        // they are.
        createProduct("Men", "Any", 0, 0, true, pKey, "Mine");
        createProduct("Men", "Any", 50, 50, true, pKey, "Mine far away");
        createProduct("Men", "Any", 0, 0, false, pKey, "Unapproved");
        createProduct("Men", "Any", 0, 0, true, unique("other"), "Other's");
        // A row of this shop with no position or category; the expected count of 2 leaves it out,
        // along with the unapproved row and the other shop's.
        create(R.string.title_all_products, "productImage", uploadImage(), "productTitle", "Nowhere", "pKey", pKey,
                "approved", true);

        StoreRoomActivity room = loaded(StoreRoomActivity.class, new Intent(app, StoreRoomActivity.class)
                .putExtra("pKey", pKey).putExtra("shopName", "Mine"));
        assertEquals(2, ((RecyclerView) room.findViewById(R.id.cardsList)).getAdapter().getItemCount());
        // The Up item is handled, and the room's parent screen is ShowDeals.
        assertTrue(shadowOf(room).clickMenuItem(android.R.id.home));
        assertEquals(ShowDeals.class.getName(), room.getSupportParentActivityIntent().getComponent().getClassName());

        // A pKey that no product has, so the room toasts that the store has no products.
        loaded(StoreRoomActivity.class, new Intent(app, StoreRoomActivity.class).putExtra("pKey", unique("none")));
        assertEquals("No products are uploaded by the store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShopsRoomRefreshEmptiesTheGridAndAServerFailureStopsLoading() throws Exception {
        String pKey = unique("shop");
        String id = createProduct("Men", "Any", 0, 0, true, pKey, "Last one");
        refreshFindsNoneThenFails(StoreRoomActivity.class, new Intent(app, StoreRoomActivity.class).putExtra("pKey", pKey),
                R.string.title_all_products, id);
    }

    @Test
    public void userSettingsRefreshesTheLocalityChannelAndTheRadiusWidensProductsNearby() throws Exception {
        UserSetting settings = Robolectric.buildActivity(UserSetting.class).setup().get();
        final TextView city = (TextView) settings.findViewById(R.id.cityNameId);
        assertEquals("notlocated", city.getText().toString());

        // The refresh shows LocalityGeocoder.locality as the city, and the channel it waits for is
        // that name without its space.
        LocalityGeocoder.locality = "New Delhi";
        settings.findViewById(R.id.refresId).performClick();
        assertEquals("New Delhi", city.getText().toString());
        waitForChannel("NewDelhi");
        // With the lookup failing, the city reads Notfound, and the same word becomes the channel.
        LocalityGeocoder.failing = true;
        settings.findViewById(R.id.refresId).performClick();
        assertEquals("Notfound", city.getText().toString());
        waitForChannel("Notfound");

        String subCategory = unique("Toys");
        createProduct("Kids", subCategory, lat + 8 * KM, lon, true, "p", "Eight km away");
        // Pressing tenId widens the radius enough to include the product about 8 km away, which
        // the default radius left out in the first test.
        settings.findViewById(R.id.tenId).performClick();
        RecyclerView list = (RecyclerView) loaded(ShowProducts.class, products("Kids", subCategory)).findViewById(R.id.cardsList);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void registrationChecksEachFieldThenSavesTheShopWithItsPosition() throws Exception {
        RetailerRegister form = Robolectric.buildActivity(RetailerRegister.class).setup().get();
        String shop = unique("Shop");
        int[] fields = {R.id.userNameId, R.id.businessnameId, R.id.emailId, R.id.phoneId, R.id.addressId};
        String[] values = {"Ravi", shop, "ravi@example.com", "5550123", "3 Lake Road"};
        // Each field is tried blank and must get an error, then filled and must get none; the
        // email is also tried first with no dot after the @. Values go in form order, so only the
        // press that fills the last field sees every field valid.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == R.id.emailId) {
                assertNotNull(save(form, fields[i], "ravi@example"));
            }
            assertNotNull(save(form, fields[i], ""));
            assertNull(save(form, fields[i], values[i]));
        }

        // That last valid press saves asynchronously and then starts RegistrationCompleted.
        waitFor("the completed screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(RegistrationCompleted.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        JSONObject saved = find(R.string.merchant_register_string, "shopName", shop).getJSONObject(0);
        assertEquals("ravi@example.com", saved.getString("emailId"));
        // The shop is saved at the test position, compared to within 1e-6 degrees.
        assertEquals(lat, saved.getJSONObject("shopLocation").getDouble("latitude"), 1e-6);
    }

    /** Types the value into the field, presses Save and returns the field's error. */
    private static CharSequence save(Activity form, int field, String value) {
        EditText edit = (EditText) form.findViewById(field);
        // Clearing the old error makes the returned error, or null, reflect this press alone.
        edit.setError(null);
        edit.setText(value);
        form.findViewById(R.id.saveId).performClick();
        return edit.getError();
    }

    /**
     * Opens the screen on its one row, deletes the row and pulls to refresh, then loses the server
     * and pulls again and reopens the screen: each load ends with its spinner and bar stopped.
     */
    private void refreshFindsNoneThenFails(Class<? extends Activity> type, Intent intent, int className, String id)
            throws Exception {
        Activity screen = loaded(type, intent);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.cardsList);
        // Counts laid-out rows rather than adapter items, so it checks what the list actually
        // shows.
        assertEquals(1, list.getChildCount());
        // className is the string resource that names the server class, for example the deals
        // class for ShowDeals.
        rest("DELETE", "classes/" + app.getString(className) + "/" + id, null);
        // The screen itself is the refresh listener; after the refresh the deleted row must be
        // gone.
        pullToRefresh(screen.getWindow().getDecorView(), (SwipeRefreshLayout.OnRefreshListener) screen);
        assertEquals(0, list.getChildCount());

        serverUnreachable();
        pullToRefresh(screen.getWindow().getDecorView(), (SwipeRefreshLayout.OnRefreshListener) screen);
        // Clearing toasts here makes the failure toast checked below come from the reopened
        // screen's load.
        ShadowToast.reset();
        // loaded waits for the spinner to hide, so a failed load must still stop it.
        loaded(type, intent);
        assertEquals("i/o failure", ShadowToast.getTextOfLatestToast());
    }

    /** Two product pages that show the same image, opened on the second. */
    private Intent pages(String image) {
        // Each list holds the two pages' values by index; position 1 opens on the second page,
        // whose cost is empty.
        Intent intent = new Intent(app, DisplayProductActivity.class).putExtra("position", 1);
        intent.putStringArrayListExtra("fileArray", list(image, image));
        intent.putStringArrayListExtra("shopname", list("first shop", "lal's store"));
        intent.putStringArrayListExtra("address", list("1 Road", "2 Market Road"));
        intent.putStringArrayListExtra("product", list("Cap", "Kurta"));
        intent.putStringArrayListExtra("cost", list("10", ""));
        intent.putStringArrayListExtra("phone", list("5550001", "5550002"));
        intent.putStringArrayListExtra("lat", list("1.0", "2.0"));
        intent.putStringArrayListExtra("lon", list("1.0", "2.0"));
        return intent;
    }

    private Intent products(String category, String subCategory) {
        return new Intent(app, ShowProducts.class).putExtra("category", category).putExtra("subcategory", subCategory);
    }

    /** Starts the screen and waits until its query has come back. */
    private static <T extends Activity> T loaded(Class<T> screen, Intent intent) throws Exception {
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // For these screens, a hidden spinner marks that the query has come back.
        waitFor("the list", () -> activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        // Runs main-thread work posted within the next 50 ms, so the list has laid out its rows
        // before the caller reads them.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return activity;
    }

    /**
     * The device's media store as it is for this app, which targets an SDK before scoped storage:
     * it takes an image's file path (Robolectric's own refuses it at every target).
     */
    private static class Gallery extends ContentProvider {
        private final ContentValues[] inserted;

        Gallery(ContentValues[] inserted) {
            this.inserted = inserted;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps only the latest insert; a test clears slot 0 to check that no insert happened.
            inserted[0] = values;
            return uri;
        }

        @Override
        public boolean onCreate() {
            // Returning true makes the provider usable once it is registered.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No query is answered; the tests look only at inserts.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ArrayList<String> list(String... values) {
        // Returns a mutable copy, because putStringArrayListExtra takes an ArrayList.
        return new ArrayList<>(Arrays.asList(values));
    }
}
