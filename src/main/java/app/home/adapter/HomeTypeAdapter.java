/*
 * Shows HomeTypeItem entries, each a title and an icon, and maps a tap to a fixed destination page
 * chosen by position. Binding reads only the item's title and iconRes. The click path ignores the
 * item and picks a title and address from a switch on the adapter position, so the items list must
 * be ordered to match the cases. The listener is cast to the home fragment's handler, whose
 * fragment supplies the strings, the bulterState flag and openPage.
 */
package app.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.HomeTypeItem;

import com.evlador.app.R;
import com.evlador.app.fragment.HomeFragment;

import java.util.List;

public class HomeTypeAdapter extends RecyclerView.Adapter<HomeTypeAdapter.HomeTypeHolder> {

    @Override
    public void onBindViewHolder(HomeTypeHolder holder, int position) {
        String title = items.get(position).title;
        holder.titleView.setText(title);
        // iconRes is used as a drawable resource id for the icon view.
        int resId = items.get(position).iconRes;
        // Boxing and unboxing the same int leaves resInt equal to resId.
        int resInt = Integer.valueOf(resId);
        holder.iconView.setImageResource(resInt);
    }

    @Override
    public HomeTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching them, since RecyclerView adds each row to the parent
        // itself.
        View v = LayoutInflater.from(context).inflate(R.layout.home_type_item, parent, false);
        return new HomeTypeHolder(v);
    }

    public Context context;
    public List<HomeTypeItem> items;
    public HomeTypeAdapter(Context context, List<HomeTypeItem> items) {
        this.context = context;
        // The list is held by reference; changes made by the caller show only after a notify call.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null until set from outside; while null, taps do nothing.
     */
    public HomeTypeClickListener listener;
    public interface HomeTypeClickListener { } // empty interface

    public class HomeTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView iconView;
        public HomeTypeHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            titleView = v.findViewById(R.id.tv_home_type_title);
            iconView = v.findViewById(R.id.img_home_type_icon);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Position selects the destination in the switch below; it is not used to index
                // items.
                int position = getAdapterPosition();
                // the listener is always the home fragment's handler
                HomeFragment.HomeTypeClickHandler handler = (HomeFragment.HomeTypeClickHandler) listener;
                String title;
                String url;
                // Positions 0 to 2 open the mall category page with no t, t=1 and t=2; 3 and 6 to
                // 8 open info pages titled title_bso, with 6 and 7 adding type=0 and type=1; 4
                // opens the bulter index and 5 the cms page. Any other position, including the -1
                // that getAdapterPosition gives for an unbound row, returns without opening
                // anything.
                switch (position) {
                    case 0:
                        title = handler.fragment.getString(R.string.title_mall);
                        url = "http://shop.example/#/pages/shop/category/index";
                        break;
                    case 1:
                        title = handler.fragment.getString(R.string.title_mall);
                        url = "http://shop.example/#/pages/shop/category/index?t=1";
                        break;
                    case 2:
                        title = handler.fragment.getString(R.string.title_mall);
                        url = "http://shop.example/#/pages/shop/category/index?t=2";
                        break;
                    case 3:
                        title = handler.fragment.getString(R.string.title_bso);
                        url = "http://shop.example/#/pages/info/opportunity/index";
                        break;
                    case 4:
                        title = handler.fragment.getString(R.string.title_lifting_home);
                        url = "http://shop.example/#/pages/bulter/index";
                        break;
                    case 5:
                        title = handler.fragment.getString(R.string.load_url_tt);
                        url = "http://shop.example/#/pages/cms/index";
                        break;
                    case 6:
                        title = handler.fragment.getString(R.string.title_bso);
                        url = "http://shop.example/#/pages/info/index?type=0";
                        break;
                    case 7:
                        title = handler.fragment.getString(R.string.title_bso);
                        url = "http://shop.example/#/pages/info/index?type=1";
                        break;
                    case 8:
                        title = handler.fragment.getString(R.string.title_bso);
                        url = "http://shop.example/#/pages/info/index";
                        break;
                    case 9:
                        // bulterState is read at tap time: true opens the staging page titled
                        // home_type_11, false opens the join-work page titled title_lifting_home.
                        if (handler.fragment.bulterState) {
                            title = handler.fragment.getString(R.string.home_type_11);
                            url = "http://shop.example/#/pages/bulter/staging";
                        } else {
                            title = handler.fragment.getString(R.string.title_lifting_home);
                            url = "http://shop.example/#/pages/bulter/join-work";
                        }
                        break;
                    default:
                        return;
                }
                // Reached only after a case set both title and url; the default branch returns
                // first, which also satisfies Java's definite-assignment rule for the two locals.
                handler.fragment.openPage(url, title);
            }
        }
    }
}
