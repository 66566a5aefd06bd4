/*
 * Click listener for one action button on a ticket card, the action fixed by ActionType when it is
 * built. GO2LINK and GO2SOURCE open the in-app browser activity with the ticket's URL or origin
 * URL. LIKE, BOOKMARK and READ toggle a flag on ticket.getTags(), swap the button icon at once and
 * then send the request, so the screen changes before the server answers. When a flag is turned
 * on, the failure callback puts the flag and icon back and shows a toast. Like and read also pass
 * the new state to RequestHandlerService for every post with the same id.
 */
package ralleria;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import inbrowser.InBrowsing;

import models.timelinenew.Ticket;

import net.midalor.evaristo.R;

import services.RequestHandlerService;

import utils.Logger;

import webServices.Actions;

public class TicketActionsHandler implements View.OnClickListener {
    /**
     * The ticket's flags are changed in place on this object, so any view that binds the same
     * instance later shows the new state.
     */
    public ActionType type;
    public Ticket ticket;
    private Context context;


    public TicketActionsHandler(Context context,ActionType type, Ticket ticket) {
        this.type = type;
        this.ticket = ticket;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // LIKE, BOOKMARK and READ cast the clicked view to ImageView, so for those types this
        // listener must be set on an ImageView; the link types accept any view.
        switch (type) {
            case LIKE:
                like((ImageView) v);
                break;
            case GO2LINK:
                go2Url(ticket.getUrl());
                break;
            case BOOKMARK:
                bookmark((ImageView) v);
                break;
            case READ:
                read((ImageView) v);
                break;
            case GO2SOURCE:
                go2Url(ticket.getOriginUrl());
                break;

        }

    }

    private void go2Url(String url) {
        Intent i = new Intent(context, InBrowsing.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("url", url);
        context.startActivity(i);
    }

    private void like(final ImageView actionView) {
        String requestURL;
        // The flag is read before it is flipped, so one click turns it on and the next off. Both
        // branches build the same URL: the end_point string resource, a slash, then the ticket's
        // like action URL.
        if (!ticket.getTags().isLiked()) {
            requestURL = context.getResources().getString(R.string.end_point) + "/" + ticket.getActions().getLike().getUrl();
            // Set before the request so the icon follows the tap at once; onFail below reverts
            // both flag and icon.
            ticket.getTags().setLiked(true);
            if (actionView != null)
                actionView.setImageResource(R.drawable.action_unlike);
            Actions.like(requestURL, true, ticket.getId(), ticket.getSource(),
                    new Actions.ActionResponse() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail() {
                            ticket.getTags().setLiked(false);
                            if (actionView != null)
                                actionView.setImageResource(R.drawable.action_like);
                            Toast.makeText(context, "Action failed", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            requestURL = context.getResources().getString(R.string.end_point) + "/" + ticket.getActions().getLike().getUrl();
            ticket.getTags().setLiked(false);
            if (actionView != null)
                actionView.setImageResource(R.drawable.action_like);
            // Unliking passes null as callback, so no rollback or toast follows this request.
            Actions.like(requestURL, false, ticket.getId(), ticket.getSource(), null);

        }
        // The state passed on is the flag as just set, before the server has answered.
        Logger.printDebug(requestURL);
        //Update the changes on all lists
        RequestHandlerService.getInstance().setLikedStatusOfAllPosts(ticket.getId(), ticket.getTags().isLiked());
    }

    private void bookmark(final ImageView actionView) {
        String fav_requestURL;
        if (!ticket.getTags().isBookmarked()) {
            fav_requestURL = context.getResources().getString(R.string.end_point) + "/" + ticket.getActions().getBookmark().getUrl();
            ticket.getTags().setBookmarked(true);
            if (actionView != null) {
                actionView.setImageResource(R.drawable.action_favorito_on);
                YoYo.with(Techniques.Tada).duration(600).playOn(actionView);
            }
            Actions.bookmark(fav_requestURL, ticket,
                    new Actions.ActionResponse() {
                        @Override
                        public void onSuccess() {
                            // Only a confirmed bookmark is added to the bookmark list held by
                            // RequestHandlerService, with 0 passed alongside the ticket.
                            RequestHandlerService.getInstance().getBookMarkObject().addItem(ticket,0);
                        }

                        @Override
                        public void onFail() {
                            ticket.getTags().setBookmarked(false);
                            if (actionView != null)
                                actionView.setImageResource(R.drawable.action_favorito);
                            Toast.makeText(context, "Action failed", Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            //In case it is already bookmarked --> remove bookmark
            fav_requestURL = context.getResources().getString(R.string.end_point) + "/" + ticket.getActions().getBookmark().getUrl();
            ticket.getTags().setBookmarked(false);
            if (actionView != null)
                actionView.setImageResource(R.drawable.action_favorito);
            // Removal sends only the URL with no callback, so the local flag stays off whatever
            // the server replies.
            Actions.unBookmark(fav_requestURL);

        }
    }

    private void read(final ImageView actionView) {
        String requestReadURL;
        if (!ticket.getTags().isRead()) {
            requestReadURL = context.getResources().getString(R.string.end_point) + "/" + ticket.getActions().getRead().getUrl();
            ticket.getTags().setRead(true);
            if (actionView != null) {
                actionView.setImageResource(R.drawable.action_read_on);
                YoYo.with(Techniques.Tada).duration(600).playOn(actionView);
            }
            // The read toggle goes through Actions.like with the read action's URL; the boolean
            // carries the new read state.
            Actions.like(requestReadURL, true, ticket.getId(), ticket.getSource(),
                    new Actions.ActionResponse() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail() {
                            ticket.getTags().setRead(false);
                            if (actionView != null)
                                actionView.setImageResource(R.drawable.action_read_off);
                            Toast.makeText(context, "Action failed", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            requestReadURL = context.getResources().getString(R.string.end_point) + "/" + ticket.getActions().getRead().getUrl();
            ticket.getTags().setRead(false);
            if (actionView != null)
                actionView.setImageResource(R.drawable.action_read_off);
            Actions.like(requestReadURL, false, ticket.getId(), ticket.getSource(), null);

        }
        Logger.printDebug(requestReadURL);
        //Update the changes on all lists
        RequestHandlerService.getInstance().setReadStatusOfAllPosts(ticket.getId(), ticket.getTags().isRead());
    }

    /**
     * Fixed per handler at construction; onClick has a branch for each of the five values.
     */
    public static enum ActionType {LIKE, GO2LINK, GO2SOURCE, BOOKMARK, READ}


}
