/*
 * Renders BsoItem rows in a RecyclerView and turns a tap on a row into an in-app page open on the
 * home fragment. onCreateViewHolder inflates the row layout. BsoHolder looks up its four text
 * views once and registers itself as the row's click handler, and onBindViewHolder copies one
 * item's fields into them. The click path does not read this adapter's items list: it reads the
 * tapped position from the fragment's popularItems, so both lists need the same order for a tap to
 * match the row shown.
 */
package app.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.BsoItem;

import com.evlador.app.R;
import com.evlador.app.fragment.HomeFragment;

import java.util.List;

public class BsoAdapter extends RecyclerView.Adapter<BsoAdapter.BsoHolder> {

    /**
     * Suppresses the lint warning caused by building the type label through string concatenation
     * in setText.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(BsoHolder holder, int position) {
        // Every field is read from items at position; RecyclerView only binds positions below
        // getItemCount, so the index stays within the list.
        String name = items.get(position).name;
        holder.nameView.setText(name);
        String area = items.get(position).area;
        holder.areaView.setText(area);
        String time = items.get(position).time;
        holder.timeView.setText(time);
        String type = items.get(position).type;
        String notice = context.getString(R.string.home_notice);
        // The label is the type text followed directly by the home_notice string, with no
        // separator between them.
        holder.typeView.setText(type + notice);
        // the colour of the type label depends on the item's status; other values leave it unchanged
        int status = items.get(position).status;
        // Holders are reused, so a status outside 0 to 4 keeps whatever colour the recycled view
        // last had.
        switch (status) {
            case 0:
                holder.typeView.setTextColor(context.getResources().getColor(R.color.home_zbgg));
                break;
            case 1:
                holder.typeView.setTextColor(context.getResources().getColor(R.color.home_zbgg1));
                break;
            case 2:
                holder.typeView.setTextColor(context.getResources().getColor(R.color.home_tdgg));
                break;
            case 3:
                holder.typeView.setTextColor(context.getResources().getColor(R.color.home_hpgg));
                break;
            case 4:
                holder.typeView.setTextColor(context.getResources().getColor(R.color.home_lxgg));
                break;
        }
    }

    @Override
    public BsoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
        // the layout's params resolve against it.
        View v = LayoutInflater.from(context).inflate(R.layout.bso_item, parent, false);
        return new BsoHolder(v);
    }

    /**
     * context is used both to inflate rows and to resolve string and colour resources while
     * binding.
     */
    public Context context;
    public List<BsoItem> items;
    public BsoAdapter(Context context, List<BsoItem> items) {
        this.context = context;
        // The list is kept by reference, so later changes by the caller appear only after a notify
        // call on this adapter.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stays null until assigned from outside, and while null, taps are ignored; its type has no
     * methods, so onClick casts it to reach the fragment.
     */
    public BsoClickListener listener;
    public interface BsoClickListener { }  // 空接口

    public class BsoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView areaView;
        public TextView typeView;
        public TextView timeView;
        public BsoHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            nameView = v.findViewById(R.id.tv_bso_name);
            areaView = v.findViewById(R.id.tv_bso_area);
            typeView = v.findViewById(R.id.tv_bso_type);
            timeView = v.findViewById(R.id.tv_bso_time);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The current adapter position is used as the index into the fragment's
                // popularItems, not into this adapter's items.
                int position = getAdapterPosition();
                // the listener is always the home fragment's handler
                HomeFragment.HomeBsoClickHandler handler = (HomeFragment.HomeBsoClickHandler) listener;
                String id = handler.fragment.popularItems.get(position).id;
                int status = handler.fragment.popularItems.get(position).status;
                String type = handler.fragment.popularItems.get(position).type;
                // The detail address carries the item's id, its status as index and its type as
                // oppoType, appended as-is.
                String url = "http://shop.example/#/pages/info/opportunity/oppo-detail?id="
                        + id + "&index=" + status + "&oppoType=" + type;
                // The fragment opens the page with the title_bso string as its title.
                handler.fragment.openPage(url, handler.fragment.getString(R.string.title_bso));
            }
        }
    }
}
