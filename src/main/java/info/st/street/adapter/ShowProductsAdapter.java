/*
 * Binds a list of DataImages records to RecyclerView cards inflated from show_product_style. Each
 * card shows an image loaded by Picasso, plus the title, cost and category text. setCardFile swaps
 * in the backing list and asks for a redraw. onCreateViewHolder builds holders that find their
 * views once and apply Roboto fonts from assets, and onBindViewHolder fills those views by
 * position. Taps on a card's image reach the optional Clicklistener with that holder's adapter
 * position.
 */
package info.st.street.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import info.st.street.R;
import info.st.street.model.DataImages;

import java.util.ArrayList;

public class ShowProductsAdapter extends RecyclerView.Adapter<ShowProductsAdapter.ViewHolderHome>{
    /**
     * Starts empty so getItemCount is 0 before setCardFile runs. setCardFile stores the caller's
     * list itself, not a copy, so later edits to that list appear on the next bind.
     */
    private ArrayList<DataImages> cardarray = new ArrayList<>();
    private Clicklistener clicklistener;
    private LayoutInflater layoutInflater;
    /**
     * Both asset paths must exist, or Typeface.createFromAsset fails when a holder is built.
     */
    String regularFontPath = "fonts/Roboto-Regular.ttf";
    String boldFontPath = "fonts/Roboto-Bold.ttf";

    public Context context;

    public ShowProductsAdapter(Context context){
        layoutInflater = LayoutInflater.from(context);
        this.context=context;
    }

    public void setCardFile(ArrayList<DataImages> cardarray) {
        // The argument must not be null, because its size is read on the next line.
        this.cardarray = cardarray;
        notifyDataSetChanged();
        notifyItemRangeChanged(0, cardarray.size());
    }

    @Override
    public ViewHolderHome onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the view itself, while passing
        // parent still applies the XML layout params.
        View view = layoutInflater.inflate(R.layout.show_product_style, parent, false);
        ViewHolderHome viewHolderHome = new ViewHolderHome(view);
        return viewHolderHome;
    }

    /**
     * Caches the card's views so binding does no tree lookups. Only the image view gets the click
     * listener, so taps on the title or cost text do nothing.
     */
    class ViewHolderHome extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView card;
        CardView cv;
        TextView title,cost,rsText;

        public ViewHolderHome(View itemView) {
            super(itemView);
            card = (ImageView) itemView.findViewById(R.id.cardId);
            cv = (CardView) itemView.findViewById(R.id.cv);
            title = (TextView) itemView.findViewById(R.id.titleId);
            cost = (TextView) itemView.findViewById(R.id.costId);
            rsText = (TextView) itemView.findViewById(R.id.rsId);
            card.setOnClickListener(this);

            // Fonts are loaded once for each holder created, not on each bind.
            Typeface regular = Typeface.createFromAsset(context.getAssets(),regularFontPath);
            Typeface bold = Typeface.createFromAsset(context.getAssets(),boldFontPath);
            cost.setTypeface(regular);
            title.setTypeface(bold);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored. getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) if the item was removed or the data is being rebound,
            // and that value is passed on as is.
            if (clicklistener != null) {
                clicklistener.itemClicked(view, getAdapterPosition());
            }
        }
    }
    @Override
    public void onBindViewHolder(ViewHolderHome holder, int position) {
        DataImages currentFile = cardarray.get(position);
        if (currentFile.getImagefile() != null) {
            Picasso.with(context).load(currentFile.getImagefile()).placeholder(R.drawable.backimage).error(R.drawable.backimage).into(holder.card);
        } else {
            // A recycled holder may still have a Picasso load pending for its previous item.
            // Cancelling it first keeps that load from finishing later and replacing the fallback
            // drawable.
            Picasso.with(context).cancelRequest(holder.card);
            holder.card.setImageResource(R.drawable.backimage);
        }
        holder.title.setText(currentFile.getTitle());
        holder.cost.setText(currentFile.getCost());
        // The screens put the shop name in the category field, so rsId shows the shop name.
        holder.rsText.setText(currentFile.getCategory());
    }

    public void setClicklistener(Clicklistener clickInterface) {
        this.clicklistener = clickInterface;
    }

    public interface Clicklistener {
        /**
         * position indexes the list last passed to setCardFile.
         */
        public void itemClicked(View view, int position);
    }

    @Override
    public int getItemCount() {
        return cardarray.size();
    }
}
