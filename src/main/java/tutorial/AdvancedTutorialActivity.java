/*
 * Shows a list of tip posts that the user can open one at a time. On create, it first fills the
 * list from a local cache so something shows at once, then parses a bundled asset into a Body,
 * replaces the list contents with it, and writes that result back to the cache. The parsed
 * timeline is kept in a static field that the cache save reads from. Tapping a row opens
 * PagerActivity with the row index. A result code of 10 coming back scrolls the list to the
 * position that activity reports.
 */
package tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import images.ResizeTransformation;

import java.io.IOException;
import java.io.InputStream;

import models.timelinenew.Body;
import models.timelinenew.Ticket;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import pager_view.PagerActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import utils.Parser;
import utils.Storage;
import utils.Time;

import views.MListView;

import webServices.Notify;

public class AdvancedTutorialActivity extends Activity {

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them. It
     * is set by both loadLast and getTutorials; the later call wins.
     */
    static public Body tutorials_timeline;
    private AdvancedTutorialAdapter mAdapter;
    protected MListView list;
    private Context context;

    /**
     * Wraps the base context so the Calligraphy library can apply its fonts to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_advanced);
        this.context = this;

        //**ACTION BAR**
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(getResources().getDrawable(R.drawable.tips_on));
        getActionBar().setTitle("MidaLor Tips");

        // The adapter must exist before loadLast runs, because loadLast writes cached tickets
        // straight into it.
        mAdapter = new AdvancedTutorialAdapter(context, 0);
        list = (MListView) findViewById(R.id.tutorialList);
        list.setAdapter(mAdapter);
        // Fills the list from the cache before the asset load below, so cached rows show first and
        // are then replaced.
        loadLast();

        list.removeAutoLoad();
        // Shows the refresh indicator while getTutorials runs. getTutorials hides it again only
        // when the parse yields a non-null response.
        list.setRefreshing(true);
        getTutorials();

        // Clear notifications
        if (MidalorApplication.getInstance().getSession().getResponse().getSync().size() != 0) {
            // Only the first sync entry's id is reported as read, but the whole sync list is then
            // emptied.
            Notify.setNotifyAsRead(context, MidalorApplication.getInstance().getSession().getResponse().getSync().get(0).getId());
            MidalorApplication.getInstance().getSession().getResponse().getSync().clear();
        }

        list.setOnMListViewListener(new MListView.OnMListViewListener() {
            public void onRefresh() {
                // Pull-to-refresh reloads nothing. It only hides the spinner after 1000 ms so the
                // gesture still ends cleanly.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        list.setRefreshing(false);
                    }
                }, 1000);
                Log.d("APPLOG", "ASDOPSIFUIHDISFIJO PUMBILINOS");
            }

            public void onLoadMore() {
            }
        });

    }

    //**FUNCTIONS**//

    private void getTutorials() {

        Log.d("APPLOG", LoadData("faketips.json"));

        Gson gson = new Gson();
        try {
            // Any parse failure is only logged, and tutorials_timeline keeps whatever loadLast put
            // there.
            tutorials_timeline = gson.fromJson(
                    LoadData("faketips.json"), Body.class);
        } catch (Exception e) {
            Log.e("APPLOG", "PROBLEMS: " + e.toString());
        }
        // The adapter is cleared even when parsing failed, so cached rows vanish if the parsed
        // timeline has no response.
        mAdapter.clear();

        if (tutorials_timeline != null && tutorials_timeline.getResponse() != null) {
            mAdapter.addAll(tutorials_timeline.getResponse());
            mAdapter.notifyDataSetChanged();

            // The cache is written only after a response was shown, so a failed parse never
            // overwrites a good cache.
            save();
            list.setRefreshing(false);
        }

    }

    /**
     * Returns the whole asset as a String, or "" if opening or reading throws IOException.
     */
    public String LoadData(String inFile) {
        String tContents = "";

        try {
            InputStream stream = getAssets().open(inFile);

            // The buffer is sized from available(), and a single read call fills it.
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            // Decodes the bytes with the platform default charset.
            tContents = new String(buffer);
        } catch (IOException e) {
        }

        return tContents;
    }

    //**ACTION BAR BUTTONS**//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow closes this screen. Every other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /*WHEN RETURNING FROM PAGERACTIVITY*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10 is the result code this screen expects from the pager. Any other code leaves the
        // scroll position as it is.
        if (resultCode == 10) {
            // A missing "position" extra falls back to 0, which is the top row.
            list.getListView().setSelection(data.getIntExtra("position", 0));
        }

    }

    /***************VIEW*HOLDER*FOR*TIMELINE_ADAPTER**********************/
    public class ViewHolder {
        TextView title;
        TextView description;
        ImageView img_content;
        TextView userName;
        TextView userDescription;
        TextView userDate;
        ImageView avatar;
        LinearLayout clicable_content;
    }

    /**
     * Turns each Ticket into a post row and starts the pager for the tapped one.
     */
    public class AdvancedTutorialAdapter extends ArrayAdapter<Ticket> {
        private Context context;


        public AdvancedTutorialAdapter(Context context, int id) {
            super(context, id);
            this.context = context;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;

            final ViewHolder holder;
            // A new row is inflated only when there is no view to reuse. Its holder is stored as
            // the tag, and the else branch reads it back.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);

                row = inflater.inflate(R.layout.tutorial_advanced_post, parent, false);

                // **POST**
                holder = new ViewHolder();
                holder.title = (TextView) row.findViewById(R.id.txt_linkName);
                holder.description = (TextView) row.findViewById(R.id.txt_linkDescription);
                holder.img_content = (ImageView) row.findViewById(R.id.img_content);//itemImageView
                holder.clicable_content = (LinearLayout) row.findViewById(R.id.layoutClickable);
                //USER POST DATA
                holder.userName = (TextView) row.findViewById(R.id.fromName);
                holder.userDescription = (TextView) row.findViewById(R.id.fromDescription);
                holder.userDate = (TextView) row.findViewById(R.id.date);//date
                holder.avatar = (ImageView) row.findViewById(R.id.avatar);//avatar
                row.setTag(holder);

            } else {
                holder = (ViewHolder) row.getTag();
            }


            Ticket item = this.getItem(position);

            holder.title.setText(item.getTitle());
            //**DESCRIPTION**
            holder.description.setText(getItem(position).getMessage());

            //**USER INFO**
            holder.userName.setText(item.getEntities().getFromUnique().getName().getFull());
            // Assumes every ticket has entities, a sender, a description and a created time. A
            // null anywhere in these chains throws while the row is bound.
            holder.userDescription.setText(item.getEntities().getFromUnique().getDescription().getText());
            holder.userDate.setText(Time.getTimeString(item.getCreated().getUnix(), true, true));

            //**AVATAR**
            // Without an avatar URL the row shows the default picture, not a recycled row's avatar.
            if (item.getEntities().getFromUnique().getAvatars().getLarge() != null && !item.getEntities().getFromUnique().getAvatars().getLarge().equals(""))
                Picasso.with(context).load(item.getEntities().getFromUnique().getAvatars().getLarge()).into(holder.avatar);
            else
                Picasso.with(context).load(R.drawable.no_entity_pic).into(holder.avatar);

            //**POST IMAGE**//
            if (item.getMedia().getPictures().getOriginal() != null) {
                // Only an original picture URL is used. With no original, the row gets a plain
                // gray drawable instead.
                String img = item.getMedia().getPictures().getOriginal();

                // URLs from this one host get an extra query parameter added before loading.
                if (img.startsWith("https://img.photos.example"))
                    img = img + "&mobile=bananas";

                // The image is scaled by ResizeTransformation to the screen width that the
                // application object reports.
                int w = MidalorApplication.getInstance().getScreen_width();
                Picasso.with(context).load(img).transform(new ResizeTransformation(w)).into(holder.img_content);
            } else {
                holder.img_content.setImageDrawable(new ColorDrawable(Color.GRAY));
            }


            //**LISTENERS**//

            //**INTENT INFO**
            holder.clicable_content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent i = new Intent(AdvancedTutorialAdapter.this.context, PagerActivity.class);
                    // The adapter index is sent as "item" with request code 1. onActivityResult
                    // handles only the result code, not the request code.
                    i.putExtra("item", position);
                    AdvancedTutorialActivity.this.startActivityForResult(i, 1);
                }
            });

            return (row);
        }
    }


    //**CACHE (FULL JSON SAVE)**//
    private void save() {
        Gson gson = new Gson();
        // Serializes only the response list and wraps it as {"response": [...]}, so it matches the
        // Body shape that loadLast parses.
        String json = gson.toJson(tutorials_timeline.getResponse());
        try {
            // A store failure that throws IllegalStateException is only logged, and the screen
            // goes on.
            Storage.store(context, "advanced_tutorials_cache", "{\"response\":" + json + "}");
        } catch (IllegalStateException e) {
            Log.d("ERROR", "AdvancedTutorials: saveFirstPage: " + e.getMessage());
        }
    }

    public void loadLast() {
        String json_tmp = Storage.read(context, "advanced_tutorials_cache");

        // A null or empty cache means nothing was saved yet, so the list is left empty.
        if (json_tmp != null && !json_tmp.equals("")) {

            //FULL RESPONSE
            tutorials_timeline = Parser.getTimelineObject(context, json_tmp);

            // Returns early on an unparsable or response-less cache, but tutorials_timeline has
            // still been set to that result.
            if (tutorials_timeline == null || tutorials_timeline.getResponse() == null)
                return;

            mAdapter.clear();
            mAdapter.addAll(tutorials_timeline.getResponse());

        }


    }

}
