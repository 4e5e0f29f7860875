/*
 * Lists deals with their approval state and forwards taps on each row's delete button to an
 * outside listener. Items come in through setCardFile. Binding writes the title and turns the
 * status flag into a label.
 */
package info.st.street.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import info.st.street.R;
import info.st.street.model.DataImages;

import java.util.ArrayList;

public class ManageDealAdapter extends RecyclerView.Adapter<ManageDealAdapter.ViewHolderHome> {

    private ArrayList<DataImages> cardarray = new ArrayList<DataImages>() ;
    private LayoutInflater layoutInflater;
    private Clicklistener clicklistener;
    public Context context;
    public ManageDealAdapter(Context context){
        layoutInflater = LayoutInflater.from(context) ;
        this.context = context;
    }
    /**
     * Keeps the caller's list itself, not a copy, and refreshes the whole range.
     */
    public  void setCardFile(ArrayList<DataImages> cardarray){
        this.cardarray= cardarray;
        notifyDataSetChanged();
        notifyItemRangeChanged(0,cardarray.size());

    }


    @Override
    public ViewHolderHome onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.manage_deal_style,viewGroup,false);
        ViewHolderHome viewHolderHome = new ViewHolderHome(view);
        return viewHolderHome;
    }

    @Override
    public void onBindViewHolder(ViewHolderHome viewHolderHome, int i) {
        DataImages currentFile = cardarray.get(i);

        viewHolderHome.title.setText(currentFile.getTitle());
        // Example: a deal whose getStatus returns false shows Pending until the flag becomes true.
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

    /**
     * Receives the tapped delete button and the row's adapter position.
     */
    public interface Clicklistener{

        public void itemClicked(View view , int position) ;
    }

    class ViewHolderHome extends  RecyclerView.ViewHolder implements View.OnClickListener{
        TextView cost,category,subCat,title,status;
        ImageButton delbtn;
        public ViewHolderHome(View itemView) {
            super(itemView);


            delbtn = (ImageButton) itemView.findViewById(R.id.deleteId);
            // The title goes into the view with id dealId; only the title, the status and the
            // delete button are looked up here.
            title = (TextView) itemView.findViewById(R.id.dealId);
            status = (TextView) itemView.findViewById(R.id.statusId);
            delbtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Without a listener taps are ignored; the position passed can be
            // RecyclerView.NO_POSITION while a layout is pending.
            if(clicklistener!=null){
                clicklistener.itemClicked(view , getAdapterPosition());
            }
        }
    }
}
