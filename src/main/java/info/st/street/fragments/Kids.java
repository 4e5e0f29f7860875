/*
 * Shows a two-column staggered grid of banner images for records whose category is Kids. The
 * records come from the Parse class named by the cat_name string resource, most recently updated
 * first. onCreateView wires the list, the adapter and pull-to-refresh, and starts loadData only if
 * the connection check passes; otherwise it shows the no-network image and disables swiping.
 * loadData's callback rebuilds four parallel lists, and itemClicked reads them by the tapped
 * position to open ShowProducts. The current Parse installation is saved in the background each
 * time the view is created.
 */
package info.st.street.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import info.st.street.R;
import info.st.street.activity.ShowProducts;
import info.st.street.adapter.AdapterHome;
import info.st.street.adapter.CardAdapter;
import info.st.street.model.ConnectionDetector;
import info.st.street.model.DataImages;

import java.util.ArrayList;
import java.util.List;

public class Kids extends Fragment implements SwipeRefreshLayout.OnRefreshListener,AdapterHome.Clicklistener{
    private RecyclerView cardslist;
    private CardAdapter singlecardAdapter;
    /**
     * cardarray, filearray, categoryArray and subCatArray are filled together in loadData, so
     * index i in each refers to the same post. itemClicked relies on that alignment.
     */
    private ArrayList<DataImages> cardarray = new ArrayList<>();
    private ArrayList<String> filearray = new ArrayList<>();
    private ArrayList<String> categoryArray = new ArrayList<>();
    private ArrayList<String> subCatArray = new ArrayList<>();
    private AdapterHome cardadapter;
    ProgressBar dialog;
    private SwipeRefreshLayout mswiperefresh;
    ImageView noNet;
    ConnectionDetector cd;
    /**
     * Set once in onCreateView and not checked again before pull-to-refresh loads.
     */
    Boolean isInternetPresent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same fragment_men layout that the Men and Women screens use.
        View rootView = inflater.inflate(R.layout.fragment_men, container, false);

        noNet = (ImageView) rootView.findViewById(R.id.nonet);

        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();

        cardslist = (RecyclerView) rootView.findViewById(R.id.cardsList);
        dialog = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        mswiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeId);

        mswiperefresh.setOnRefreshListener(this);

        mswiperefresh.setColorSchemeColors(Color.MAGENTA);

        cardslist.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        cardadapter = new AdapterHome(getActivity());
        cardslist.setAdapter(cardadapter);
        cardadapter.setClicklistener(this);
        // The adapter gets the still-empty list first, so the grid has valid data before the query
        // returns.
        cardadapter.setCardFile(cardarray);

        if (isInternetPresent) {

            dialog.setVisibility(View.VISIBLE);
            loadData();

        } else {
            noNet.setVisibility(View.VISIBLE);
            // A disabled SwipeRefreshLayout never calls onRefresh, so loadData does not run again
            // from this view while offline.
            mswiperefresh.setEnabled(false);
        }

        ParseInstallation.getCurrentInstallation().saveInBackground();

        return rootView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {

        // Runs the same query again. Both branches of the callback stop the refresh indicator.
        loadData();
    }

    public void loadData(){
        // getActivity() is dereferenced here, so loadData needs the fragment to be attached when
        // it is called.
        final ParseQuery<ParseObject> query = ParseQuery.getQuery(getActivity().getResources().getString(R.string.cat_name))
                .orderByDescending("updatedAt");
        query.whereEqualTo("category", "Kids");
        // The callback updates views directly; the Parse SDK delivers findInBackground results on
        // the main thread.
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> posts, ParseException e) {
                if (e == null) {

                    // Clearing first keeps a refresh from appending duplicates of posts already
                    // shown.
                    cardarray.clear();
                    filearray.clear();
                    categoryArray.clear();
                    subCatArray.clear();

                    for (ParseObject post : posts) {

                        DataImages item = new DataImages();

                        ParseFile pfile = post.getParseFile("banner");
                        // only posts with a banner become cards, so the lists stay index-aligned
                        if (pfile != null) {

                            // Example: from three posts where the second has no banner, each list
                            // ends with two entries, and card 1 maps to the third post's category
                            // and subCategory.
                            categoryArray.add(post.getString("category"));
                            subCatArray.add(post.getString("subCategory"));

                            String filepath = pfile.getUrl();

                            // Only the image URL is set on the card item; no title or cost is
                            // copied from the post.
                            item.setImagefile(filepath);
                            filearray.add(filepath);
                            cardarray.add(item);

                        }
                    }
                    dialog.setVisibility(View.GONE);
                    // Hands the refilled list back to the adapter so the grid reflects the new
                    // contents.
                    cardadapter.setCardFile(cardarray);
                    if (mswiperefresh.isRefreshing()) {
                        mswiperefresh.setRefreshing(false);
                        dialog.setVisibility(View.GONE);
                    }
                } else {
                    // On error the lists keep their previous contents; the error is shown and the
                    // progress bar and refresh indicator stop.
                    Log.d("score", "Error: " + e.getMessage());
                    dialog.setVisibility(View.GONE);
                    mswiperefresh.setRefreshing(false);
                    Toast.makeText(mswiperefresh.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    public void itemClicked(View view, int position) {

        Intent i = new Intent(getActivity(), ShowProducts.class);

        // position is used directly as an index into these lists, so it must lie between 0 and
        // their size minus one.
        i.putExtra("category", categoryArray.get(position));
        i.putExtra("subcategory", subCatArray.get(position));
        // The whole filearray is sent, not just the tapped entry, so ShowProducts receives every
        // banner URL in grid order.
        i.putStringArrayListExtra("fileArray", filearray);
        startActivity(i);
    }
}
