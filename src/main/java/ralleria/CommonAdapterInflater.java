/*
 * Fills one card's ViewHolder from one Ticket, one section at a time, following the preview flags
 * of the ticket's builder. The constructor stores the context, holder, ticket and list position,
 * and each section method reads those shared fields. Each section returns this, so callers chain
 * the sections in whatever order the card needs. Sections that can hide a view also show it again,
 * because a recycled holder may still carry the visibility from an earlier ticket. Click handlers
 * capture the ticket and position, so expansion, filtering and sharing act on the ticket bound by
 * this inflater.
 */
package ralleria;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import images.DrawableRetrieve;
import images.PicassoPlus;

import models.timelinenew.Builder;
import models.timelinenew.Ticket;

import net.midalor.evaristo.ClickHandler;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

import photoView.PhotoViewActivity;

import utils.Analytics;
import utils.CustomLinkMovementMethod;
import utils.Time;
import utils.ViewUtils;

public class CommonAdapterInflater {

    /**
     * Shared binding state, set once per bind. Position is the adapter row that the expand
     * handlers pass to CommonAdapter.expand.
     */
    Context context;
    ViewHolder vh;
    Ticket ticket;
    int position;

    /**
     * Preview flags read once from the ticket's builder. fromBar, actions and tags test these
     * flags, while title and the date formatting read the builder again.
     */
    Builder.Fields previewFlags;



    /**
     * Reads the builder's preview straight away, so the ticket and its builder must be present
     * when the inflater is built.
     */
    public CommonAdapterInflater(Context context, ViewHolder vh, Ticket ticket, int position) {
        this.context = context;
        this.vh = vh;
        this.ticket = ticket;
        this.position = position;
        previewFlags = ticket.getBuilder().getPreview();
    }

    /**
     * Factory that builds a new inflater for each bind; no instance is cached.
     */
    public static CommonAdapterInflater getInstance(Context context, ViewHolder vh, Ticket ticket, int position) {
        return new CommonAdapterInflater(context, vh, ticket, position);
    }

    /**
     * Binds the author bar: name, avatar, tap-to-filter and date. When the preview turns off the
     * entity card, the whole wrapper is hidden and nothing inside it is touched, including the
     * date.
     */
    public CommonAdapterInflater fromBar() {


        if(!previewFlags.isEntityCard())
            ViewUtils.hide(vh.entity_wrapper);

        else{
            ViewUtils.show(vh.entity_wrapper);

            String fromName = ticket.getEntities().getFromUnique().getName().getFull();

            // An empty full name falls back to the first name.
            if (fromName.equals(""))
                fromName = ticket.getEntities().getFromUnique().getName().getFirst();

            vh.fromName.setText(CommonAdapter.getSpannableName(fromName));

            //Inserindo avatar
            String avatarUrl = ticket.getEntities().getFromUnique().getAvatars().getLarge();


            // The placeholder is set first, so a recycled view never shows the previous ticket's
            // avatar while the new one loads or when this ticket has no avatar URL.
            vh.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.no_entity_pic));

            if (avatarUrl != null && avatarUrl.length() != 0) {

                Picasso.with(context).load(avatarUrl)
                        .placeholder(R.drawable.no_entity_pic)
                        .into(vh.avatar, new Callback(){


                            @Override
                            public void onSuccess() {

                            }

                            // If the large avatar fails, the original-size avatar is tried once,
                            // with no further fallback.
                            @Override
                            public void onError() {

                                Picasso.with(context).load(ticket.getEntities().getFromUnique().getAvatars().getOriginal())
                                        .placeholder(R.drawable.no_entity_pic)
                                        .into(vh.avatar);
                            }

                        });
            }


            vh.entity_wrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Filtering runs 200 ms after the tap, posted to a Handler on the current
                    // thread's looper. The sender's id, name, avatar, description and type, and
                    // the ticket source, are read when the Runnable runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Analytics.logEvent("APP", "master", Analytics.Action.CLICK,
                                    Analytics.Categorie.POSTS);
                            String id = ticket.getEntities().getFromUnique().getId();
                            String name = ticket.getEntities().getFromUnique().getName().getFull();
                            String avatar = ticket.getEntities().getFromUnique().getAvatars().getLarge();
                            String network = ticket.getSource();
                            String description = ticket.getEntities().getFromUnique().getDescription().getText();
                            String type = ticket.getEntities().getFromUnique().getType();
                            CommonAdapter.filterEntity(context, id, name, avatar, network, description, type);
                        }
                    }, 200);

                }
            });


            // The stored flags decide visibility. The day and hour options are read again from the
            // builder and passed with the unix creation time to Time.getTimeString.
            if(!previewFlags.getDate().isVisible())
                ViewUtils.hide(vh.date);
            else{
                ViewUtils.show(vh.date);
                vh.date.setText(Time.getTimeString(ticket.getCreated().getUnix(), ticket.getBuilder().getPreview().getDate().isDay(), ticket.getBuilder().getPreview().getDate().isHours()));
            }
        }

        return this;
    }

    /**
     * Cancels any pending Picasso request for this recycled image view and paints a solid color
     * before deciding. An empty first picture hides the view; otherwise PicassoPlus loads the
     * pictures, told whether the ticket comes from Facebook.
     */
    public CommonAdapterInflater contentPic() {

        Picasso.with(context).cancelRequest(vh.contentPic);
        vh.contentPic.setImageDrawable(context.getResources().getDrawable(R.color.roxo_claro));

        if (StringUtils.isEmpty(ticket.getMedia().getPictures().getOne())) {

            vh.contentPic.setVisibility(View.GONE);

        } else {

            vh.contentPic.setVisibility(View.VISIBLE);
            PicassoPlus.getInstance(context, ticket.getMedia().getPictures(), vh.contentPic, true, ticket.isFacebook()).load();

            // Link tickets open the full-screen photo viewer with the message, the description and
            // the expandable state. Every other content type hands the tap to ClickHandler.
            if (ticket.getContentType().equals("link")) {
                vh.contentPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoViewActivity.open(context, ticket.getMedia().getPictures(), ticket.getMessage(), ticket.getDescription(), ticket.isExpandable());
                    }
                });
            } else {
                vh.contentPic.setOnClickListener(new ClickHandler(ticket, context));
            }

        }

        return this;

    }

    /**
     * Shows the message with web URLs linkified. A tap on plain text expands this row, and a tap
     * on a link keeps the base CustomLinkMovementMethod behavior.
     */
    public CommonAdapterInflater message() {

        if(StringUtils.isNotEmpty(ticket.getMessage())){
            vh.message_content.setVisibility(View.VISIBLE);

            vh.message.setText(ticket.getMessage());
            Linkify.addLinks(vh.message, Linkify.WEB_URLS);
            vh.message.setMovementMethod(new CustomLinkMovementMethod(context) {

                @Override
                public void onTextViewClick() {
                    super.onTextViewClick();
                    CommonAdapter.expand(context, position);

                }

                @Override
                public void onLinkClick(String link) {
                    super.onLinkClick(link);

                }
            });
        }


        else {
            // With no message, the whole message container is hidden, not just the text view.
            if (vh.message != null) {
                vh.message_content.setVisibility(View.GONE);
            }
        }

        return this;
    }

    /**
     * The title shows only when it is non-empty and the body preview enables titles; otherwise the
     * view is gone.
     */
    public CommonAdapterInflater title() {


        if (!StringUtils.isEmpty(ticket.getTitle()) && ticket.getBuilder().getPreview().getBody().isTitle()) {
            vh.linkName.setVisibility(View.VISIBLE);
            vh.linkName.setText(ticket.getTitle());
        } else
            vh.linkName.setVisibility(View.GONE);

        return this;

    }

    /**
     * Clears the text first so a recycled view keeps no old description. A non-empty description
     * is rendered as HTML.
     */
    public CommonAdapterInflater description() {

        vh.linkDescription.setText("");

        if (StringUtils.isNotEmpty(ticket.getDescription())) {

            vh.linkDescription.setVisibility(View.VISIBLE);

            vh.linkDescription.setText(Html.fromHtml(ticket.getDescription()));

        } else {

            // When there is neither a description nor a title, the content picture's layout width
            // is set to MATCH_PARENT. The description view is hidden in both no-description
            // branches.
            if (StringUtils.isEmpty(ticket.getTitle()) ) {
                vh.linkDescription.setVisibility(View.GONE);
                vh.contentPic.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            else
                vh.linkDescription.setVisibility(View.GONE);


        }
        return this;

    }

    /**
     * CommonAdapter.getStory produces the text. Null hides the story view; any other value is
     * rendered as HTML, and a tap on non-link text expands this row.
     */
    public CommonAdapterInflater story() {

        String story = CommonAdapter.getStory(ticket);

        if (story != null) {

            vh.story.setText(Html.fromHtml(story));

            vh.story.setMovementMethod(new CustomLinkMovementMethod(context) {

                @Override
                public void onTextViewClick() {
                    super.onTextViewClick();
                    CommonAdapter.expand(context, position);

                }


            });


            vh.story.setVisibility(View.VISIBLE);

        } else {
            vh.story.setVisibility(View.GONE);

        }

        return this;
    }


    /**
     * When the preview enables actions, binds the action bar: the network icon chosen by source,
     * the like, bookmark and read icons chosen by tag state, and a click handler for each.
     */
    @SuppressWarnings("deprecation")
    public CommonAdapterInflater actions() {

        if(!previewFlags.isActions())
            ViewUtils.hide(vh.actions_wrapper);

        else{

            ViewUtils.show(vh.actions_wrapper);
            vh.actionNetwork.setVisibility(View.VISIBLE);
            // Sources are compared as exact strings. "midalor" hides the network icon, and the
            // four named networks each get their own icon.
            if (ticket.getSource().equals("facebook")) {
                vh.actionNetwork.setImageResource(R.drawable.action_facebook);
            } else if (ticket.getSource().equals("linkedin")) {
                vh.actionNetwork.setImageResource(R.drawable.action_linkedin);
            } else if (ticket.getSource().equals("feedly")) {
                vh.actionNetwork.setImageResource(R.drawable.action_gotofeedly_on);
            } else if (ticket.getSource().equals("twitter")) {
                vh.actionNetwork.setImageResource(R.drawable.action_gototwitter);
            } else if (ticket.getSource().equals("midalor")) {
                vh.actionNetwork.setVisibility(View.GONE);
            }

            // With no origin URL, the network icon is hidden whatever the source, overriding the
            // choice above.
            if (StringUtils.isEmpty(ticket.getOriginUrl())){
                try {
                    vh.actionNetwork.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            // A liked ticket shows the unlike icon, so the icon offers the opposite of the current
            // state.
            if (!ticket.getTags().isLiked())
                vh.actionLike.setImageResource(R.drawable.action_like);
            else
                vh.actionLike.setImageResource(R.drawable.action_unlike);

            if (!ticket.getTags().isBookmarked())
                vh.actionFav.setImageResource(R.drawable.action_favorito);
            else
                vh.actionFav.setImageResource(R.drawable.action_favorito_on);

            vh.actionNetwork.setOnClickListener(new TicketActionsHandler(context, TicketActionsHandler.ActionType.GO2SOURCE, ticket));

            // Like is offered only when the ticket carries a like action; otherwise the button is
            // hidden.
            if (ticket.getActions() != null && ticket.getActions().getLike() != null) {
                vh.actionLike.setOnClickListener(new TicketActionsHandler(context, TicketActionsHandler.ActionType.LIKE, ticket));
                vh.actionLike.setVisibility(View.VISIBLE);
            } else
            {
                vh.actionLike.setVisibility(View.GONE);
            }

            vh.actionFav.setOnClickListener(new TicketActionsHandler(context, TicketActionsHandler.ActionType.BOOKMARK, ticket));
            // Share needs at least one of the two URLs. When both are empty the button is hidden
            // and no new listener is attached.
            if (StringUtils.isEmpty(ticket.getUrl()) && StringUtils.isEmpty(ticket.getOriginUrl())) {
                vh.actionShare.setVisibility(View.GONE);
            } else {
                vh.actionShare.setVisibility(View.VISIBLE);
                View.OnClickListener onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Analytics.logEvent("APP", "share",
                                Analytics.Action.CLICK, Analytics.Categorie.POSTS);

                        CommonAdapter.share(ticket, context);
                    }
                };
                vh.actionShare.setOnClickListener(onClickListener);
            }
            if (!ticket.getTags().isRead())
                vh.actionRead.setImageResource(R.drawable.action_read_off);
            else
                vh.actionRead.setImageResource(R.drawable.action_read_on);
            vh.actionRead.setOnClickListener(new TicketActionsHandler(context, TicketActionsHandler.ActionType.READ, ticket));
            // Logs the analytics event and then expands this row.
            vh.expand.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Analytics.logEvent("APP", "expand - action", Analytics.Action.CLICK, Analytics.Categorie.POSTS);
                    CommonAdapter.expand(context, position);
                }
            });
            // Putting the constant first keeps a null content type from failing. The link button
            // shows only for link tickets that have a URL.
            if ("link".equals(ticket.getContentType()) && StringUtils.isNotEmpty(ticket.getUrl())) {
                vh.actionLink.setVisibility(View.VISIBLE);
                vh.actionLink.setOnClickListener(new ClickHandler(ticket, context));
            } else {
                vh.actionLink.setVisibility(View.GONE);
            }
        }

        return this;
    }

    /**
     * Shows the first format tag as an icon looked up by DrawableRetrieve. The second slot shows,
     * as text, the second format tag if there are at least two, or else the sender's first entity
     * tag if it is marked visible, or else nothing. Index 0 of the format list is read without a
     * check whenever tags are enabled.
     */
    public CommonAdapterInflater tags() {



                if(!previewFlags.isTags())
                    ViewUtils.hide(vh.tags_wrapper);

                else{
                    ViewUtils.show(vh.tags_wrapper);

                    int resID = DrawableRetrieve.getTicketTag(ticket.getTags().getFormat().get(0).getName());

                    vh.tag1.setImageResource(resID);

                    // Made visible first so a view hidden in an earlier bind can show again; only
                    // the last else hides it.
                    vh.tag2.setVisibility(View.VISIBLE);
                    if(ticket.getTags().getFormat().size() >= 2){
                        vh.tag2.setText(ticket.getTags().getFormat().get(1).getName());
                    }

                    else if(ticket.getEntities().getFromUnique().getTags().getEntity().size() != 0 && ticket.getEntities().getFromUnique().getTags().getEntity().get(0).isVisible())
                        vh.tag2.setText(ticket.getEntities().getFromUnique().getTags().getEntity().get(0).getName());
                    else
                        vh.tag2.setVisibility(View.GONE);
                }

                return this;
    }

    /**
     * Makes a tap anywhere on the content area log an analytics event and expand this row.
     */
    public CommonAdapterInflater contentWrapper() {
        vh.content_wrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent("APP", "expand - post", Analytics.Action.CLICK, Analytics.Categorie.POSTS);
                CommonAdapter.expand(context, position);
            }
        });

        return this;
    }


}
