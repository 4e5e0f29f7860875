/*
 * Lists deals in a RecyclerView, showing each item's title and deal text, and forwards taps on a
 * row's show button to an outside listener. Items arrive through setCardFile, which replaces the
 * list and refreshes the view.
 */
package info.st.street.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import info.st.street.R;
import info.st.street.model.DataImages;

import java.util.ArrayList;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.ViewHolderHome> {

    /**
     * Empty at start, so the list shows no rows until setCardFile runs.
     */
    private ArrayList<DataImages> cardarray = new ArrayList<DataImages>() ;
    private LayoutInflater layoutInflater;
    private Clicklistener clicklistener;
    public Context context;
    public DealsAdapter(Context context){
        layoutInflater = LayoutInflater.from(context) ;
        this.context = context;
    }
    /**
     * Keeps the caller's list itself; the view reflects later changes to it only after another
     * notify call.
     */
    public  void setCardFile(ArrayList<DataImages> cardarray){
        this.cardarray= cardarray;
        notifyDataSetChanged();
        notifyItemRangeChanged(0,cardarray.size());

    }


    @Override
    public ViewHolderHome onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.show_deal_style,viewGroup,false);
        ViewHolderHome viewHolderHome = new ViewHolderHome(view);
        return viewHolderHome;
    }

    @Override
    public void onBindViewHolder(ViewHolderHome viewHolderHome, int i) {
        DataImages currentFile = cardarray.get(i);
                viewHolderHome.title.setText(currentFile.getTitle());
                // The deal text comes from the item's cost field.
                viewHolderHome.deal.setText(currentFile.getCost());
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
     * Only the show button is clickable; the row itself has no listener.
     */
    class ViewHolderHome extends  RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title,deal;
        Button showBtn;
        public ViewHolderHome(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.titleId);
            deal = (TextView)itemView.findViewById(R.id.dealId);
            showBtn = (Button)itemView.findViewById(R.id.showId);
            showBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // With no listener set, taps are ignored; the position can be RecyclerView.NO_POSITION
            // while a layout is pending.
            if(clicklistener!=null){
                clicklistener.itemClicked(view , getAdapterPosition());
            }
        }
    }
}
