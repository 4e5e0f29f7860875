/*
 * Shows a list of image cards in a RecyclerView and reports taps on a card's image to an outside
 * listener. The caller supplies the items through setCardFile and the listener through
 * setClicklistener. Binding loads each item's image with Picasso, falling back to a placeholder
 * drawable.
 */
package info.st.street.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import info.st.street.R;
import info.st.street.model.DataImages;

import java.util.ArrayList;

public class AdapterHome extends RecyclerView.Adapter<AdapterHome.ViewHolderHome> {

    /**
     * Starts empty so getItemCount returns 0 before setCardFile is called.
     */
    private ArrayList<DataImages> cardarray = new ArrayList<DataImages>() ;
    private LayoutInflater layoutInflater;
    private Clicklistener clicklistener;
    public Context context;
    public AdapterHome(Context context){
        layoutInflater = LayoutInflater.from(context) ;
        this.context = context;
    }
    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list reach the
     * view only after another notify call.
     */
    public  void setCardFile(ArrayList<DataImages> cardarray){
        this.cardarray= cardarray;
        notifyDataSetChanged();
        notifyItemRangeChanged(0,cardarray.size());

    }


    @Override
    public ViewHolderHome onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.single_card,viewGroup,false);
        ViewHolderHome viewHolderHome = new ViewHolderHome(view);
        return viewHolderHome;
    }

    @Override
    public void onBindViewHolder(ViewHolderHome viewHolderHome, int i) {
        DataImages currentFile = cardarray.get(i);
        // Items without an image file show the placeholder, and a recycled card's pending load is
        // cancelled. Otherwise the placeholder shows while loading and also on a failed load.
        if(currentFile.getImagefile()!=null){
        Picasso.with(context)
                .load(currentFile.getImagefile())
                .placeholder(R.drawable.backimage)
                .error(R.drawable.backimage)
                .into(viewHolderHome.card);
        } else {
            Picasso.with(context).cancelRequest(viewHolderHome.card);
            viewHolderHome.card.setImageResource(R.drawable.backimage);
        }
    }


    public void setClicklistener(Clicklistener clicklistener){
        this.clicklistener = clicklistener;
    }
    @Override
    public int getItemCount() {
        return cardarray.size();
    }

    /**
     * Receives the tapped view and the item's adapter position.
     */
    public interface Clicklistener{

        public void itemClicked(View view ,int position) ;
    }

    /**
     * Only the image view listens for clicks, not the whole card.
     */
    class ViewHolderHome extends  RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView card;
        CardView cv;
        public ViewHolderHome(View itemView) {
            super(itemView);
            card = (ImageView)itemView.findViewById(R.id.cardId);
            cv = (CardView)itemView.findViewById(R.id.cv);
            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if(clicklistener!=null){
                // The position can be RecyclerView.NO_POSITION while a layout is pending, and taps
                // are dropped when no listener is set.
                clicklistener.itemClicked(view , getAdapterPosition());
            }
        }
    }
}
