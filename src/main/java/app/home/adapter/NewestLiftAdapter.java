/*
 * Binds NewestLiftItem rows (title, image and price) into a RecyclerView and forwards row taps to
 * a pluggable NewestLiftClickListener. A tap passes the tapped view and its adapter position to
 * the listener. No destination logic lives here. Implementations such as the home and mall goods
 * listeners decide what a position means by indexing their own fragment lists.
 */
package app.home.adapter;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.NewestLiftItem;

import com.evlador.app.R;

import java.util.List;

public class NewestLiftAdapter extends RecyclerView.Adapter<NewestLiftAdapter.NewestLiftHolder> {

    @Override
    public void onBindViewHolder(NewestLiftHolder holder, int position) {
        String title = items.get(position).title;
        holder.titleView.setText(title);
        // loads the item's image into the holder's image view
        String imageUrl = items.get(position).imageUrl;
        // Glide loads the image address into the view; calling into again on a recycled view
        // replaces any earlier load for that view.
        Glide.with(context).load(imageUrl).into(holder.imageView);
        String price = items.get(position).price;
        // The price string is prefixed with the ¥ sign, so "12.5" shows as "¥12.5".
        String priceText = "¥" + price;
        holder.priceView.setText(priceText);
    }

    @Override
    public NewestLiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.newest_lift_item, parent, false);
        // The row is inflated unattached so RecyclerView can add it itself.
        return new NewestLiftHolder(v);
    }

    public Context context;
    public List<NewestLiftItem> items;
    public NewestLiftAdapter(Context context, List<NewestLiftItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * While null, taps on rows are ignored.
     */
    public NewestLiftClickListener listener;
    public interface NewestLiftClickListener {
        void onItemClick(View v, int position);
    }

    public class NewestLiftHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView imageView;
        public TextView priceView;
        public NewestLiftHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            titleView = v.findViewById(R.id.tv_newest_lift);
            priceView = v.findViewById(R.id.tv_newest_price);
            imageView = v.findViewById(R.id.img_newest_lift);
        }

        @Override
        public void onClick(View v) {
            // The position is the adapter position at tap time; listeners use it to index their
            // own lists.
            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }
    }
}
