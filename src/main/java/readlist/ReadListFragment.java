/*
 * Shows one read-list category as a header holding the category's HTML description and cover
 * image, above a list of that category's items, where each row can be opened or marked as a
 * favorite. getInstance stores the category, onCreateView builds the views and attaches an empty
 * adapter, and onViewCreated then refills the list from the cached items or fetches them with
 * getReadLists. A successful fetch fills both the adapter and the items cache and reveals the
 * list, while a failure shows an error layout whose retry button runs the fetch again. The
 * progress bar, the error layout and the list view are switched so that the list and the error
 * layout are never shown together.
 */
package readlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import models.explore.ReadList;
import models.explore.RealistCategories;
import models.timeline.SessionData;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.MainFragmentsAnimations;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import org.apache.commons.lang3.StringUtils;

import utils.Text;

import webServices.Endpoints;
import webServices.FavoriteFormulas;
import webServices.GenericGSON;

public class ReadListFragment extends MainFragmentsAnimations {

    ListView listview;
    ReadListAdapter adapter;
    Context context;
    ProgressBar progressbar;
    LinearLayout errorLayout;
    RealistCategories.ReadListItem mReadList;

    /**
     * The category goes straight into a field, not into fragment arguments, so after recreation it
     * comes back only through the "readlist" entry written by onSaveInstanceState.
     */
    public static ReadListFragment getInstance(RealistCategories.ReadListItem readList){
        ReadListFragment mFragment = new ReadListFragment();
        mFragment.mReadList = readList;
        return mFragment;
    }

    public View header;
    public TextView tv_title;
    public ImageView img_cover;

    /**
     * Holds the last successful response, so a recreated view refills through inflateItems without
     * sending a new request.
     */
    List<ReadList.ReadListItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("FRED", "READLIST ONCREATEVIEW");

        View v = getActivity().getLayoutInflater().inflate(R.layout.readlist_fragment_layout, container, false);
            listview = (ListView) v.findViewById(R.id.listView1);
            progressbar = (ProgressBar) v.findViewById(R.id.progressBar1);
            errorLayout = (LinearLayout) v.findViewById(R.id.errorLayout);

            // The header is inflated without a parent, so the ListView supplies its layout params
            // when it is added as a header.
            header = inflater.inflate(R.layout.readlist_category_header, null);
            tv_title = (TextView) header.findViewById(R.id.title);
            img_cover = (ImageView) header.findViewById(R.id.cover);


        context = getActivity();

        try {
            // On recreation, the category and the session saved under "readlist" and "user_data"
            // replace what getInstance set, so these keys must match onSaveInstanceState.
            if (savedInstanceState != null) {
                mReadList = (RealistCategories.ReadListItem) savedInstanceState.getSerializable("readlist");
                MidalorApplication.getInstance().setSession((SessionData) savedInstanceState.getSerializable("user_data"));
            }


            tv_title.setText(Html.fromHtml(mReadList.getDescription()));

            // The cover is loaded only for a non-empty avatar URL, and resize(800,800) with
            // centerInside scales it to fit inside that box while keeping its aspect ratio.
            if(StringUtils.isNotEmpty(mReadList.getAvatar())){
                Picasso.with(context).load(mReadList.getAvatar())
                        .resize(800,800).centerInside().into(img_cover);
            }

        }catch (Exception e){};


        // The header is added before setAdapter, which older Android versions require, and the
        // final true lets the header row be selected.
        listview.addHeaderView(header,null,true);

        // Resource 0 is enough because getView inflates its own row layout.
        adapter = new ReadListAdapter(context, 0);

        listview.setAdapter(adapter);

        adapter.clear();
        adapter.notifyDataSetChanged();

        return v;

    }

    /**
     * Mirrors the success path of getReadLists for cached items: fill the adapter, hide progress
     * and error, show the list. The "more content" footer is added only when the adapter holds at
     * least one item and the category type is "static". The header is not counted, so 3 cached
     * items of a "static" category add the footer, while 0 items do not.
     */
    public void inflateItems(){
        adapter.addAll(items);
        adapter.notifyDataSetChanged();

        progressbar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);

        if( adapter.getCount() != 0 && mReadList.getType().equals("static")
                ){

            View v = ((Activity)context).getLayoutInflater().inflate(R.layout.readlist_morecontent, null);

            listview.addFooterView(v);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("readlist", mReadList);
        outState.putSerializable("user_data", MidalorApplication.getInstance().getSession());
    }

    /**
     * Runs after onCreateView, so the adapter and views already exist when either branch fills
     * them. The host activity is cast to ComunicatorInterface and given the category title and
     * icon, the hidden tag icon and the READLIST content type.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(items != null){
           inflateItems();
        }else{
            getReadLists();
        }
        ((ComunicatorInterface)context).setTopbarContext(mReadList.getCategory(), mReadList.getIconM());
        ((ComunicatorInterface)context).hideTagIcon();

        ((ComunicatorInterface) context).setContentType(TabsFragmentActivity.TabType.READLIST);
    }

    /**
     * Sends no request when no category is set. The URL is the categories endpoint with the
     * category id appended after a slash, and the response is parsed as ReadList.
     */
    public void getReadLists(){
        if(mReadList != null){
            GenericGSON.getObject(Endpoints.FORMULAS_CATEGORIES +"/"+mReadList.getId(), ReadList.class, new GenericGSON.GsonResponseInterface() {
                @Override
                public void onSuccess(Object response) {

                    // Clearing first keeps a retry or a repeated fetch from doubling the rows.
                    adapter.clear();
                    Log.d("FRED", "aa: " + response);
                    // A null body or a null item list is treated as a failure, and the return
                    // stops the success visibility changes from hiding the error layout again.
                    if(response!= null && ((ReadList)response).getResponse() != null){
                        // items gets its own list, holding the same elements as the adapter.
                        items = new ArrayList<>();
                        items.addAll((((ReadList) response).getResponse()));
                        adapter.addAll(((ReadList) response).getResponse());
                    }else{
                        onFailure(null);
                        return;
                    }

                    progressbar.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);

                    if( adapter.getCount() != 0 && mReadList.getType().equals("static")
                             ){

                        View v = ((Activity)context).getLayoutInflater().inflate(R.layout.readlist_morecontent, null);

                        listview.addFooterView(v);
                    }

                }

                @Override
                public void onFailure(String message) {
                    // Shows the error layout in place of the list. A new retry listener is set on
                    // each failure and replaces the earlier one, and a click shows the progress
                    // bar and repeats the whole fetch.
                    errorLayout.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    listview.setVisibility(View.GONE);


                    ImageButton retry = (ImageButton) errorLayout.findViewById(R.id.btn_tryAgain);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressbar.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);

                            getReadLists();
                        }
                    });

                }
            });
        }
    }

    /**
     * Binds ReadList items to rows. Rows are recycled, so every bind must reset each view it
     * changes.
     */
    public class ReadListAdapter extends ArrayAdapter<ReadList.ReadListItem>{

        public ReadListAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // The ViewHolder is created once per inflated row and kept in its tag, so recycled
            // rows skip the findViewById lookups.
            if( view == null){
                view = LayoutInflater.from(context).inflate(R.layout.readlist_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.avatar = (ImageView)view.findViewById(R.id.avatar);
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.description = (TextView) view.findViewById(R.id.description);
                viewHolder.favorite = (ImageView) view.findViewById(R.id.btn_favorite);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            final ReadList.ReadListItem item = getItem(position);
            viewHolder.name.setText(item.getName());
           // A null description empties the text a recycled row may still have.
           if(item.getDescription() != null)
               viewHolder.description.setText(Text.removeUnderlines(Spannable.Factory.getInstance().newSpannable(Html.fromHtml(item.getDescription()))));
           else
               viewHolder.description.setText("");
            // Resetting to the logo first clears the previous item's image from a recycled row
            // until Picasso delivers the new avatar, or keeps the logo when the URL is null or
            // empty.
            viewHolder.avatar.setImageResource(R.drawable.logo);
            if(item.getAvatar() != null && !item.getAvatar().equals(""))
                Picasso.with(context)
                        .load(item.getAvatar())
                        .fit().centerInside()
                        .into(viewHolder.avatar);

            // The click listener is rebound on every bind so that it opens the feed of the item
            // now shown, not of the row's earlier item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ComunicatorInterface)context).loadReadListFeed(item);
                }
            });

            if(item.isFavorite()){
                viewHolder.favorite.setImageResource(R.drawable.formula_favorita_on);
            }else{
                viewHolder.favorite.setImageResource(R.drawable.formula_favorita_off);
            }
            // A final copy of the holder so the anonymous listeners can reach it.
            final ViewHolder holder = viewHolder;
            // Toggles optimistically by changing the icon and the item flag at once, then sending
            // the request and undoing both if it fails. For example, tapping an unmarked item
            // shows the "on" icon, plays a 600 ms Tada animation and calls markAsFavorite, and a
            // failure sets the icon back to "off", resets the flag and shows a toast.
            viewHolder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                //Not marked yet
                if(!item.isFavorite()){
                    holder.favorite.setImageResource(R.drawable.formula_favorita_on);
                    YoYo.with(Techniques.Tada)
                            .duration(600)
                            .playOn(holder.favorite);
                    item.setFavorite(true);
                    FavoriteFormulas.markAsFavorite(item.getIdReadList(), new FavoriteFormulas.FavoriteInterface() {
                        @Override
                        public void onSuccess() {
                            //Do nothing
                        }

                        // Rolls back the optimistic mark so the icon and the item flag again show
                        // "not favorite".
                        @Override
                        public void onFailute(int httpCode) {
                            holder.favorite.setImageResource(R.drawable.formula_favorita_off);
                            item.setFavorite(false);
                            Toast.makeText(context, "Ocorreu um problema ao marcar favorito, por favor tente mais tarde", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    // The unmark path has no animation but the same optimistic order: icon and
                    // flag first, then markAsUnFavorite, restoring "favorite" on failure.
                    holder.favorite.setImageResource(R.drawable.formula_favorita_off);
                    item.setFavorite(false);

                    FavoriteFormulas.markAsUnFavorite(item.getIdReadList(), new FavoriteFormulas.FavoriteInterface() {
                        @Override
                        public void onSuccess() {
                            //Do nothing
                        }

                        @Override
                        public void onFailute(int httpCode) {
                            holder.favorite.setImageResource(R.drawable.formula_favorita_on);
                            item.setFavorite(true);
                            Toast.makeText(context, "Ocorreu um problema ao desmarcar favorito, por favor tente mais tarde", Toast.LENGTH_SHORT).show();
                        }
                    });


                }
                }
            });
            return view;
        }
    }

    /**
     * Holds the four row views found once when the row layout is inflated, and is stored in the
     * row's tag.
     */
    public static class ViewHolder{

        ImageView avatar;
        TextView name;
        TextView description;
        ImageView favorite;
    }

    /**
     * Callback shape that delivers a whole ReadList on success, or a failure with no detail.
     */
    public interface ReadListCallback{
        public void onResult(ReadList readList);
        public void onFailure();
    }

}
