package info.st.street.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import info.st.street.R;
import info.st.street.fragments.Kids;
import info.st.street.fragments.Men;
import info.st.street.fragments.Women;

/**
 * Home screen: tabs Men, Women and Kids of banners, and a menu to deals, user settings, shop
 * registration and the retailer sign-in.
 */
public class MainActivity extends AppCompatActivity {

    private static final int[] TAB_TITLES = {R.string.men, R.string.women, R.string.kids};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new Men();
                    case 1:
                        return new Women();
                    default:
                        return new Kids();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.action_deals:
                screen = ShowDeals.class;
                break;
            case R.id.action_user_settings:
                screen = UserSetting.class;
                break;
            case R.id.action_register:
                screen = RetailerRegister.class;
                break;
            case R.id.action_retailer:
                screen = DispatchActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }
}
