/*
 * Static helpers shared by the timeline's card adapters. constructActionBar and
 * addTagRepresentation read a ticket from a MeshAdapter by position and set the icons, visibility
 * and listeners of a ViewHolder, with ActionsClickHandler behind the like, read, bookmark and link
 * buttons. The other methods start activities or intents for a ticket: the in-app browser, the
 * share chooser, the pager for a full view, a clipboard copy and a mailed JSON dump on long press.
 * filterEntity and expand cast the given Context to ComunicatorInterface, so they need an activity
 * that implements it.
 */
package ralleria;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fragments.BaseNetworkFragment;
import fragments.EntityFragment;
import fragments.FragmentCommunicator;

import images.DrawableRetrieve;

import inbrowser.InBrowsing;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import models.timelinenew.Tag;
import models.timelinenew.Ticket;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

import pager_view.PagerActivity;

import utils.Logger;

public class CommonAdapter {

    /**
     * Holds the widgets of one card row; a field not filled for a layout is null, which is why
     * constructActionBar checks actionLink at the url test and expand before use.
     */
    public static class ViewHolder {
        TextView fromName;
        TextView fromDescripion;
        TextView message;
        ImageView avatar;
        ImageView toAvatar;
        ImageView tag;
        ImageView contentPic;
        TextView linkName;
        TextView linkDescription;
        TextView date;
        TextView story;
        ImageView actionNetwork;
        ImageView actionLike;
        ImageView actionFav;
        ImageView actionShare;
        RelativeLayout message_content;
        ImageView expand;
        LinearLayout twitterContent;
        LinearLayout photo_content;
        LinearLayout layout_rss_click;
        View divider;
        LinearLayout tagbar;
        ImageView tag1;
        TextView tag2;
        TextView tittle;
        TextView toName;
        TextView toDescription;
        ImageView actionLink;
        ImageView actionRead;
        ProgressBar loading;
        LinearLayout action;
        boolean expanded;

    }

    /**
     * Binds the action buttons of one row to the ticket at position. Icons mirror the ticket's
     * liked, read and bookmarked tags, and every button gets a fresh listener, so a recycled row
     * acts on its new ticket. The visibility rules come after the icons: no like action hides the
     * like button, an empty originUrl hides the network button, and an empty url hides the link
     * button.
     */
    public static void constructActionBar(final ViewHolder viewHolder, final Context context, final MeshAdapter adapter, final int position) {

        // For job postings the network button shows the go-to-link icon. For other content types
        // only linkedin, facebook and midalor sources set it up here.
        if (!"company-job".equals(adapter.getItem(position).getContentType())) {
            if (adapter.getItem(position).getSource().equals("linkedin")) {
                viewHolder.actionNetwork.setImageResource(R.drawable.action_linkedin);
                viewHolder.actionNetwork.setVisibility(View.VISIBLE);
            } else if (adapter.getItem(position).getSource().equals("facebook")) {
                viewHolder.actionNetwork.setImageResource(R.drawable.action_facebook);
                viewHolder.actionNetwork.setVisibility(View.VISIBLE);
            } else if (adapter.getItem(position).getSource().equals("midalor")) {
                viewHolder.actionNetwork.setVisibility(View.GONE);
                viewHolder.actionLink.setVisibility(View.VISIBLE);
                viewHolder.actionLink.setImageResource(R.drawable.action_gotolink);
                viewHolder.actionLink.setOnClickListener(new ActionsClickHandler(context, ActionsClickHandler.actionType.GO2LINK, adapter.getItem(position), viewHolder, position));
            }
        } else {
            // The network button still gets the GO2FACEBOOK handler below, which for job postings
            // opens the ticket url rather than originUrl.
            viewHolder.actionNetwork.setImageResource(R.drawable.action_gotolink);


        }
        if (!adapter.getItem(position).getTags().isLiked())
            viewHolder.actionLike.setImageResource(R.drawable.action_like);
        else
            viewHolder.actionLike.setImageResource(R.drawable.action_unlike);

        if (!adapter.getItem(position).getTags().isRead())
            viewHolder.actionRead.setImageResource(R.drawable.action_read_off);
        else
            viewHolder.actionRead.setImageResource(R.drawable.action_read_on);
        viewHolder.actionRead.setOnClickListener(new ActionsClickHandler(context, ActionsClickHandler.actionType.READ, adapter.getItem(position), viewHolder, position));


        if (!adapter.getItem(position).getTags().isBookmarked())
            viewHolder.actionFav.setImageResource(R.drawable.action_favorito);
        else
            viewHolder.actionFav.setImageResource(R.drawable.action_favorito_on);

        // Set for every source, including midalor, where the button was just hidden.
        viewHolder.actionNetwork.setOnClickListener(new ActionsClickHandler(context, ActionsClickHandler.actionType.GO2FACEBOOK, adapter.getItem(position), viewHolder, position));

        if (adapter.getItem(position).getActions().getLike() != null) {
            viewHolder.actionLike.setOnClickListener(new ActionsClickHandler(context, ActionsClickHandler.actionType.LIKE, adapter.getItem(position), viewHolder, position));
            viewHolder.actionLike.setVisibility(View.VISIBLE);
        } else {
            viewHolder.actionLike.setVisibility(View.GONE);

        }

        viewHolder.actionFav.setOnClickListener(new ActionsClickHandler(context, ActionsClickHandler.actionType.FAVORITE, adapter.getItem(position), viewHolder, position));
        // These checks come last, so they override the visibility set by the source branch above;
        // for example, a linkedin post with an empty originUrl ends up without the network button.
        if (StringUtils.isEmpty(adapter.get(position).getOriginUrl()))
            viewHolder.actionNetwork.setVisibility(View.GONE);
        if (StringUtils.isEmpty(adapter.get(position).getUrl()) && viewHolder.actionLink != null)
            viewHolder.actionLink.setVisibility(View.GONE);


        viewHolder.actionShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket is fetched from the adapter by the stored position at tap time.
                CommonAdapter.share(adapter.getItem(position), context);

            }
        });
        if (viewHolder.expand != null) {
            viewHolder.expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAdapter.expand(context, position);

                }
            });
        }
    }

    /**
     * Shows the first format tag as an icon. The text tag takes the second format tag name if
     * there is one, otherwise the from-entity's first entity tag when that tag is visible; with
     * neither, the text tag is hidden. The format list must hold at least one entry, since get(0)
     * is called without a check.
     */
    public static void addTagRepresentation(ViewHolder viewHolder, MeshAdapter adapter, int position) {
        int resID = DrawableRetrieve.getTicketTag(adapter.getItem(position).getTags().getFormat().get(0).getName());
        viewHolder.tag1.setImageResource(resID);
        // Made visible first because a recycled row may have hidden it; the else branch below
        // hides it again.
        viewHolder.tag2.setVisibility(View.VISIBLE);

        if (adapter.getItem(position).getTags().getFormat().size() >= 2)
            viewHolder.tag2.setText(adapter.getItem(position).getTags().getFormat().get(1).getName());
        else if (adapter.getItem(position).getEntities().getFromUnique().getTags().getEntity().size() != 0 && adapter.getItem(position).getEntities().getFromUnique().getTags().getEntity().get(0).isVisible()) {
            viewHolder.tag2.setText(adapter.getItem(position).getEntities().getFromUnique().getTags().getEntity().get(0).getName());
        } else {
            viewHolder.tag2.setVisibility(View.GONE);

        }
    }

    /**
     * Opens the in-app browser with only a url, without the bookmark or position extras that
     * ActionsClickHandler adds.
     */
    public static void openInMeshWeb(Context context, String url) {
        Intent i = new Intent(context, InBrowsing.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("url", url);
        context.startActivity(i);
    }

    /**
     * Only registers a long-click listener; the copy happens when the user long-presses img.
     */
    public static void copyIdToCLipboard(final Context context, ImageView img, final Ticket ticket) {

        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("PostId", ticket.getId());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "post ID copied to clipboard", Toast.LENGTH_LONG).show();


                return true;
            }
        });

    }

    /**
     * Registers a long press on view that turns the whole ticket into JSON with a default Gson and
     * hands it to Logger.sendMail; an IOException is only printed. Returning true consumes the
     * long press, so no regular click follows it.
     */
    public static void shareJsonTicket(final Context context, TextView view, final Ticket ticket) {

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                String ticketJson = gson.toJson(ticket);
                try {
                    Logger.sendMail(context, ticketJson, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                return true;
            }
        });

    }


    /**
     * Maps a tag name to a drawable: red picks the white variant, otherwise the blue one. For
     * example, ("tweet", false) gives blue_tag_status_off and ("audio", true) gives
     * filter_audio_on. Names outside the list give filter_default_off whatever red is, and a null
     * tag throws at tag.equals.
     */
    public static int getTagImg(String tag, boolean red) {
        int resource = R.drawable.white_tag_link_off;
        if (tag.equals("link") || tag.equals("company-share")) {
            if (red)
                resource = R.drawable.white_tag_link_off;
            else
                resource = R.drawable.blue_tag_link_off;
        } else if (tag.equals("photo")) {
            if (red)
                resource = R.drawable.white_tag_photo_off;
            else
                resource = R.drawable.blue_tag_photo_off;

        } else if (tag.equals("video")) {
            if (red)
                resource = R.drawable.white_tag_video_off;
            else
                resource = R.drawable.blue_tag_video_off;

        } else if (tag.equals("simple") || tag.equals("status") || tag.equals("tweet")) {
            if (red)
                resource = R.drawable.white_tag_status_off;
            else
                resource = R.drawable.blue_tag_status_off;

        } else if (tag.equals("retweet")) {
            if (red)
                resource = R.drawable.white_tag_twitter_retweeted_off;
            else
                resource = R.drawable.blue_tag_twitter_retweeted_off;

        } else if (tag.equals("connection")) {
            if (red)
                resource = R.drawable.white_tag_connection_off;
            else
                resource = R.drawable.blue_tag_connection_off;

        } else if (tag.equals("profile")) {
            if (red)
                resource = R.drawable.white_tag_profile;
            else
                resource = R.drawable.blue_tag_profile;
        } else if (tag.equals("company-job")) {
            if (red)
                resource = R.drawable.white_tag_joboffer;
            else
                resource = R.drawable.blue_tag_joboffer;

        } else if (tag.equals("connection-company")) {
            if (red)
                resource = R.drawable.white_companyconnection_off;
            else
                resource = R.drawable.blue_companyconnection_off;

        } else if (tag.equals("group")) {
            if (red)
                resource = R.drawable.white_tag_connections_off;
            else
                resource = R.drawable.blue_followingroup_off;

        } else if (tag.equals("recomendation")) {
            if (red)
                resource = R.drawable.white_tag_recomendation;
            else
                resource = R.drawable.blue_tag_recomendation;
        } else if (tag.equals("checkin")) {
            if (red)
                resource = R.drawable.white_tag_checkin_off;
            else
                resource = R.drawable.blue_checkin_off;

        } else if (tag.equals("feed")) {
            if (red)
                resource = R.drawable.white_tag_link_off;
            else
                resource = R.drawable.blue_tag_link_off;
        } else if (tag.equals("audio")) {
            if (red)
                resource = R.drawable.filter_audio_on;
            else
                resource = R.drawable.filter_audio_off;
        } else {
            resource = R.drawable.filter_default_off;

        }

        return resource;
    }

    /**
     * Passes the entity to the hosting activity's setMaster. For a linkedin company the id gets a
     * type suffix, so id 123 becomes 123&type=company; other network and type pairs pass the id as
     * it is. network and type must not be null.
     */
    public static void filterEntity(Context context, String id, String name, String picture, String network, String description, String type) {
        String networkid = id;
        if (network.equals("linkedin") && type.equals("company"))
            networkid += "&type=company";


        ((ComunicatorInterface) context).setMaster(network, networkid, picture, name);
    }

    public static String getSpannableName(String name) {


        return name;


    }

    /**
     * Returns the story text only for the share and story post types, with its first character
     * upper-cased in the English locale, so "shared a link" becomes "Shared a link". Every other
     * post type, including a null one, gives null.
     */
    public static String getStory(Ticket item) {

        String story = null;
        String postType = "";
        if (item.getPostType() != null)
            postType = item.getPostType();

        if (postType.equals("share") || postType.equals("story")) {
            if (item.getStory() != null && !item.getStory().equals(""))
                story = item.getStory().getText();

            if (StringUtils.isNotEmpty(story)) {
                // Guarded by isNotEmpty, so charAt(0) cannot fail on an empty story.
                story = String.valueOf(story.charAt(0)).toUpperCase(Locale.ENGLISH) + story.subSequence(1, story.length());

            }
        }

        return story;

    }

    /**
     * Offers the ticket through the system share chooser. The text is url, or originUrl when url
     * is null or empty, and the subject is the title, or an empty string when the title is null.
     */
    public static void share(Ticket item, Context context) {

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        final String url;
        if (item.getUrl() != null && !item.getUrl().equals(""))
            url = item.getUrl();
        else
            url = item.getOriginUrl();

        String subject = item.getTitle();
        if (subject == null)
            subject = "";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));

    }

    public static void shareLink(String url, Context context) {

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));

    }

    /**
     * Opens PagerActivity at position, passing the current tag filter, the unselected tags and, on
     * the Entity tab, the entity network and uid read from the static current fragment cast to
     * EntityFragment. The activity is started from that fragment for a result with request code 1,
     * and only while the fragment is added. Any RuntimeException on the way, such as a failed
     * cast, is caught and logged with its stack trace.
     */
    public static void expand(final Context context, final int position) {
        try {

            Intent i = new Intent(context, PagerActivity.class);
            i.putExtra("item", position);

            final FragmentCommunicator frag = ((ComunicatorInterface) context).getComunnicator();

            if (frag.isTagSelected()) {
                i.putExtra("isFiltered", true);
                i.putExtra("tag", frag.getSelectedTag());
            } else
                i.putExtra("isFiltered", false);

            i.putExtra("unSelectedTags", frag.getUnSelectedTags());
            if (frag.getCurrentTab().equals("Entity")) {
                i.putExtra("entityNetwork", ((EntityFragment)BaseNetworkFragment.contextBaseNetworkFragament).getEntityNetwork());
                i.putExtra("entityUid", ((EntityFragment)BaseNetworkFragment.contextBaseNetworkFragament).getEntityUid());
            }
            if (BaseNetworkFragment.contextBaseNetworkFragament.isAdded())
                BaseNetworkFragment.contextBaseNetworkFragament.startActivityForResult(i, 1);
        }
        catch (RuntimeException e) {
            // Log.e rejects a null message, so guard against exceptions without one
            Log.e("FRED", String.valueOf(e.getMessage()));
            // Writes the full stack trace into a string so it can go to Logger.print under the
            // same tag.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Logger.print(sw.toString(),"FRED");
        }
    }
}
