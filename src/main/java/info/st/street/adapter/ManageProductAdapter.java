/*
 * Lists products for management, one row per item, and sends taps on a row's delete button to an
 * outside listener. Each row shows an image, category, subcategory, cost, title and an approval
 * label. setCardFile supplies the items and triggers a refresh. onBindViewHolder fills a recycled
 * row from the item at its position, loading the image through Picasso with a placeholder
 * drawable.
 */
package info.st.street.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import info.st.street.R;
import info.st.street.model.DataImages;

import java.util.ArrayList;

public class ManageProductAdapter extends RecyclerView.Adapter<ManageProductAdapter.ViewHolderHome> {

    private ArrayList<DataImages> cardarray = new ArrayList<DataImages>() ;
    private LayoutInflater layoutInflater;
    private Clicklistener clicklistener;
    public Context context;
    public ManageProductAdapter(Context context){
        layoutInflater = LayoutInflater.from(context) ;
        this.context = context;
    }
    /**
     * Keeps the caller's list itself, not a copy, and notifies the view of the whole range.
     */
    public  void setCardFile(ArrayList<DataImages> cardarray){
        this.cardarray= cardarray;
        notifyDataSetChanged();
        notifyItemRangeChanged(0,cardarray.size());

    }


    @Override
    public ViewHolderHome onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.mproduct_style,viewGroup,false);
        ViewHolderHome viewHolderHome = new ViewHolderHome(view);
        return viewHolderHome;
    }

    @Override
    public void onBindViewHolder(ViewHolderHome viewHolderHome, int i) {
        DataImages currentFile = cardarray.get(i);
        // When an item has no image file, no load starts and the image view is left as it was.
        if(currentFile.getImagefile()!=null){
            // While loading, and after a failed load, the placeholder drawable is shown.
            Picasso.with(context)
                    .load(currentFile.getImagefile())
                    .placeholder(R.drawable.backimage)
                    .error(R.drawable.backimage)
                    .into(viewHolderHome.card);
        }
        viewHolderHome.category.setText(currentFile.getCategory());
        viewHolderHome.subCat.setText(currentFile.getSubCategory());
        viewHolderHome.cost.setText(currentFile.getCost());
        viewHolderHome.title.setText(currentFile.getTitle());
        // Example: an item whose getStatus is false shows Pending; once it is true the label reads
        // Approved.
        if(currentFile.getStatus() == false) {
            viewHolderHome.status.setText("Pending");
        }else{
            viewHolderHome.status.setText("Approved");
        }
    }


    public void setClicklistener(Clicklistener clicklistener){
        this.clicklistener = clicklistener;
    }
    @Override
    public int getItemCount() {
        return cardarray.size();
    }

    public interface Clicklistener{

        public void itemClicked(View view , int position) ;
    }

    /**
     * Holds the row's views, found once when the row is inflated; only the delete button gets a
     * click listener.
     */
    class ViewHolderHome extends  RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView card;
        TextView cost,category,subCat,title,status;
        ImageButton delbtn;
        public ViewHolderHome(View itemView) {
            super(itemView);
            card = (ImageView)itemView.findViewById(R.id.cardId);
            delbtn = (ImageButton) itemView.findViewById(R.id.deleteId);
            category = (TextView) itemView.findViewById(R.id.catId);
            subCat = (TextView) itemView.findViewById(R.id.subcatId);
            cost = (TextView) itemView.findViewById(R.id.costId);
            title = (TextView) itemView.findViewById(R.id.titleId);
            status = (TextView) itemView.findViewById(R.id.statusId);
            delbtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Taps are ignored when no listener is set; the position can be
            // RecyclerView.NO_POSITION while a layout is pending.
            if(clicklistener!=null){
                clicklistener.itemClicked(view , getAdapterPosition());
            }
        }
    }
}
