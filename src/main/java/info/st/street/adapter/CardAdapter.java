/*
 * Builds one ViewPager page per product card from parallel string lists passed to the constructor.
 * Each page is inflated fresh, filled from the lists at its position and added to the container.
 * The page is then returned as its own key, which isViewFromObject and destroyItem rely on.
 */
package info.st.street.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import info.st.street.R;

import java.util.ArrayList;

public class CardAdapter extends PagerAdapter {
    Context ctx;
    LayoutInflater layoutInflater;
    ImageView imgView;
    TextView title,cost,shopName,address,rupeeText;
    ArrayList<String> cardarray = new ArrayList<>();
    ArrayList<String> snamearray= new ArrayList<>();
    ArrayList<String> saddarray= new ArrayList<>();
    ArrayList<String> proarray= new ArrayList<>();
    ArrayList<String> procostarray= new ArrayList<>();
    ArrayList<String> phonearray= new ArrayList<>();
    ArrayList<String> latarray= new ArrayList<>();
    ArrayList<String> lonarray= new ArrayList<>();


    /**
     * The lists are kept as given, not copied. getCount uses only the file path list, so every
     * other list read in instantiateItem must be at least that long or get throws
     * IndexOutOfBoundsException.
     */
    public CardAdapter(Context ctx, ArrayList<String> filepath, ArrayList<String> shopname, ArrayList<String> shopaddress,
                       ArrayList<String> proname,ArrayList<String> procost,ArrayList<String> phone,ArrayList<String> lat,ArrayList<String> lon) {
        this.ctx = ctx;
        this.cardarray = filepath;
        this.snamearray = shopname;
        this.saddarray = shopaddress;
        this.proarray = proname;
        this.procostarray= procost;
        this.phonearray = phone;
        this.latarray = lat;
        this.lonarray = lon;

    }

    @Override
    public int getCount() {
        return cardarray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Assumes each page root is a LinearLayout, since the key is cast before comparing.
        return view == ((LinearLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching, because the page is added to the container explicitly
        // further down.
        View item_view = layoutInflater.inflate(R.layout.card_fragment, container, false);

        // These fields are reassigned on every call, so they refer to the most recently built
        // page, not to the page at a given position.
        imgView = (ImageView) item_view.findViewById(R.id.imageView);
        title = (TextView) item_view.findViewById(R.id.titleId);
        cost = (TextView) item_view.findViewById(R.id.costId);
        shopName = (TextView) item_view.findViewById(R.id.shopnameId);
        address = (TextView) item_view.findViewById(R.id.addressId);

        rupeeText = (TextView) item_view.findViewById(R.id.rupeeId);

        Picasso.with(ctx).load(cardarray.get(position)).placeholder(R.drawable.backimage)
                .error(R.drawable.backimage).into(imgView);
        shopName.setText(snamearray.get(position));
        address.setText(saddarray.get(position));
        title.setText(proarray.get(position));
        // no cost given: hide the currency symbol
       if(procostarray.get(position).length() ==0) {
           rupeeText.setText("");
       }
        // Example: an empty cost string blanks the symbol above and leaves cost empty; no other
        // page inherits that blank symbol, since each page is inflated fresh.
        cost.setText(procostarray.get(position));


        container.addView(item_view);
        return item_view;

    }

    public void share(){

    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
