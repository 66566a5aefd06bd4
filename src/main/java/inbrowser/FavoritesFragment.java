/*
 * Shows a filterable list of favorites, each a name used as a web address plus an icon, and hands
 * the chosen address or the typed search text to the host activity. The adapter keeps a copy of
 * the entries it started with, so filter() can rebuild the shown list from that copy on every
 * query. The host activity feeds each query into filter() and setGoogleSearch(). The adapter is
 * built in onCreate and the views in onCreateView, and onStart joins them and adds the listeners,
 * so that order must hold. Clicks, search-row taps and scrolling reach the host only through
 * FavoritesListener, bound in onAttach.
 */
package inbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

public class FavoritesFragment extends Fragment {
    private ListView favoriteListView;
    private favoritesAdapter adapter;
    private LinearLayout searchLayout;
    private TextView googleSearchText;
    /**
     * Backing list given to the adapter; clear() and addAll() in filter() change this same list
     * object.
     */
    private List<FavoritesFragment.Favorite> dummyFavoriteList = new ArrayList<>();
    /**
     * Host activity, set in onAttach; every listener added in onStart calls it, so it must be set
     * before onStart.
     */
    private FavoritesListener mCallback;

    public class Favorite {
        /**
         * Doubles as the address opened when the row is clicked.
         */
        String name;
        /**
         * Drawable resource id, passed straight to setImageResource.
         */
        int icon;

        public String getName() {
            return name;
        }

        public int getIcon() {
            return icon;
        }

        public Favorite(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }
    }


    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    public class ViewHolder {
        TextView  favoriteName;
        ImageView favoriteImage;
    }

    @SuppressLint("NewApi")
    public class favoritesAdapter extends ArrayAdapter<Favorite> {
        /**
         * Snapshot of the entries present at construction; filter() always searches this snapshot
         * and never the shown list, so entries hidden by one query return on the next.
         */
        List<Favorite> backup;
        private int viewResourceId;
        private Context context;

        public favoritesAdapter(Context context,
                                int resource, int textViewResourceId, List<Favorite> objects) {
            super(context, resource, textViewResourceId, objects);
            this.context = context;
            this.viewResourceId = resource;

            //Save copy of original list
            backup = new ArrayList<>();
            // getCount() and getItem() read the list given to super, so this copies the entries
            // before any filtering.
            for (int i = 0; i < this.getCount(); i++) {
                backup.add(this.getItem(i));
            }
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A new row is inflated from the resource given to the constructor, which must contain
            // favoriteName and favoriteImage; a recycled row brings its holder in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(viewResourceId, parent, false);
                holder.favoriteName = (TextView) view.findViewById(R.id.favoriteName);
                holder.favoriteImage = (ImageView) view.findViewById(R.id.favoriteImage);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Favorite favorite = this.getItem(position);

            holder.favoriteName.setText(favorite.getName());
            holder.favoriteImage.setImageResource(favorite.getIcon());
            return view;
        }

        public void filter(String text) {
            List<Favorite> filter = new ArrayList<>();
            for (Favorite p : backup) {
                // Case-insensitive substring match, so the query "GOO" keeps "google.pt"; a null
                // name or null text matches nothing.
                if (StringUtils.containsIgnoreCase(p.getName(), text)) filter.add(p);
            }

            // Replaces the shown entries in place; backup is left untouched.
            this.clear();
            this.addAll(filter);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any view exists, so the host can call filter() on it even before
        // onCreateView; a retained fragment runs onCreate once, and the adapter outlives view
        // recreation.
        adapter = new favoritesAdapter(getActivity(), R.layout.web_favorite_item, 0, dummyFavoriteList);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.web_favourite, container, false);

        favoriteListView = (ListView) v.findViewById(R.id.listView1);
        googleSearchText = (TextView) v.findViewById(R.id.searchText);
        searchLayout = (LinearLayout) v.findViewById(R.id.searchLayout);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reattached on each start, so the same adapter is bound to the new ListView after the
        // views are recreated.
        favoriteListView.setAdapter(adapter);
        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                // The URL is read from the favorites list by row position. The adapter holds that
                // same list, and filter() refills it with the shown rows, so the positions match.
                final String url = dummyFavoriteList.get(position).getName();

                mCallback.goToUrl(url);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the raw typed text; goToUrl decides whether to load it as an address
                // or search for it.
                mCallback.goToUrl(googleSearchText.getText().toString());
            }
        });
        favoriteListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state takes focus from the search field and hides the
                // keyboard.
                favoriteListView.requestFocus();
                mCallback.closeKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement FavoritesListener.
        mCallback = (FavoritesListener) activity;
    }

    public favoritesAdapter getAdapter() {
        return adapter;
    }

    public void setGoogleSearch(String text) {
        // Uses views from onCreateView. A non-empty query shows the search row with that text; an
        // empty one hides the row.
        searchLayout.setVisibility(View.VISIBLE);
        googleSearchText.setText(text);
        if (text.equals("")) {
            searchLayout.setVisibility(View.GONE);
        }
    }

    public interface FavoritesListener {
        void goToUrl(String url);
        void googleSearch(String search);
        void closeKeyboard();
    }
}
