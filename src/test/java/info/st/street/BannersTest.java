/*
 * Checks, on a MainActivity built by Robolectric against the server, that the Men tab lists
 * banners of its own category and that tapping a card starts ShowProducts with that banner's
 * category and subcategory. It also checks the offline state, where there is no active network,
 * and that a server failure stops each tab's spinner, with a pull to refresh on each tab ending in
 * an "i/o failure" toast. menTab returns the Men fragment's view for the first two tests.
 */
package info.st.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import info.st.street.activity.MainActivity;
import info.st.street.activity.ShowProducts;
import info.st.street.fragments.Men;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The banners of a category in its tab. */
public class BannersTest extends AppTest {

    @Test
    public void aBannerShowsInTheMenTabAndATapOpensItsProducts() throws Exception {
        String subCategory = unique("Shirts");
        create(R.string.cat_name, "banner", uploadImage(), "category", "Men", "subCategory", subCategory);
        // A Women banner under another unique subcategory; the first Men card must still carry the
        // Men subcategory, so this banner must not show there.
        create(R.string.cat_name, "banner", uploadImage(), "category", "Women", "subCategory", unique("Sarees"));

        View men = menTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        final RecyclerView list = (RecyclerView) men.findViewById(R.id.cardsList);
        // An item count alone is not enough: the card at position 0 is clicked below, so its view
        // holder must already be bound and laid out.
        waitFor("the banners", () -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.GONE, men.findViewById(R.id.progressBar1).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardId).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowProducts.class.getName(), next.getComponent().getClassName());
        assertEquals("Men", next.getStringExtra("category"));
        assertEquals(subCategory, next.getStringExtra("subcategory"));
    }

    @Test
    public void withoutInternetTheTabShowsTheOfflineImage() {
        // A null active network is how the device reports being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View men = menTab(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertEquals(View.VISIBLE, men.findViewById(R.id.nonet).getVisibility());
        assertFalse(men.findViewById(R.id.swipeId).isEnabled());
    }

    @Test
    public void aServerFailureStopsTheMenAndWomenTabsLoading() throws Exception {
        serverUnreachable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both tabs, Men and Women, are expected as fragments, and each must stop loading on its
        // own.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            final View progress = fragment.getView().findViewById(R.id.progressBar1);
            waitFor("the tab", () -> progress.getVisibility() == View.GONE);
            // Each tab is refreshed after its first load stops, so the refresh path also meets the
            // unreachable server.
            pullToRefresh(fragment.getView(), (SwipeRefreshLayout.OnRefreshListener) fragment);
        }
        assertEquals("i/o failure", ShadowToast.getTextOfLatestToast());
    }

    private static View menTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Men) {
                return fragment.getView();
            }
        }
        // Reached when no fragment is a Men, so the test fails here instead of going on with a
        // null view.
        throw new AssertionError("no Men tab");
    }
}
