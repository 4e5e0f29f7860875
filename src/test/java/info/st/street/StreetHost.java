package info.st.street;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import info.st.street.activity.MainActivity;
import info.st.street.activity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's host here: launches Splash, as the launcher would, against the running server and
 * prints the screens it reaches; a category with no banner on the server first gets one, as the
 * shop's administrators would add it. Not part of the test run; the README's start command runs it.
 */
public class StreetHost extends AppTest {

    @Test
    public void launch() throws Exception {
        for (String category : new String[]{"Men", "Women", "Kids"}) {
            if (find(R.string.cat_name, "category", category).length() == 0) {
                create(R.string.cat_name, "banner", uploadImage(), "category", category, "subCategory", "New");
            }
        }
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab);
            waitFor("the tab", () -> main.getSupportFragmentManager().getFragments().size() > 0);
            Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
            final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.cardsList);
            final View progress = fragment.getView().findViewById(R.id.progressBar1);
            waitFor("the banners", () -> progress.getVisibility() == View.GONE);
            System.out.println("Tab " + pager.getAdapter().getPageTitle(tab) + ": "
                    + list.getAdapter().getItemCount() + " banners");
        }
    }
}
