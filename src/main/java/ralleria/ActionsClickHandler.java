/*
 * Handles taps on a timeline card's action buttons, with one listener per button, each fixed at
 * construction to an action kind, a ticket, the row's holder and its list position. The like, read
 * and bookmark toggles change the ticket's tag and icon at once and then send the request. Only
 * the turning-on requests carry a callback, which undoes the change and shows a toast on failure.
 * The two link actions open the in-app browser with the ticket's link and bookmark details
 * instead.
 */
package ralleria;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import inbrowser.InBrowsing;

import models.timelinenew.Ticket;

import net.midalor.evaristo.R;

import pager_view.PagerAdapter;

import services.RequestHandlerService;

import utils.Logger;

import webServices.Actions;

public class ActionsClickHandler implements View.OnClickListener {
    /**
     * Chooses what onClick does; each constant maps to one case of the switch in onClick.
     */
    public enum actionType {
        LIKE,
        GO2LINK,
        GO2FACEBOOK,
        FAVORITE,
        READ
    }

    private actionType type;
    private Context context;
    private Ticket recent;
    /**
     * May be null; every icon update checks for it, so a handler without a holder changes only the
     * ticket's tags and the server state.
     */
    private CommonAdapter.ViewHolder viewHolder;
    /**
     * Passed unchanged to the browser as the "position" extra.
     */
    private int position;

    public ActionsClickHandler(Context context, actionType type, Ticket recent, CommonAdapter.ViewHolder viewHolder, int position) {
        this.type = type;
        this.recent = recent;
        this.context = context;
        this.viewHolder = viewHolder;
        this.position = position;
    }


    @Override
    public void onClick(View v) {
        switch (type) {
            case LIKE: {
                String requestURL;
                // The current liked tag decides the direction. Not liked sends a like and liked
                // sends an unlike; both use the same endpoint-prefixed action URL with a true or
                // false flag.
                if (!recent.getTags().isLiked()) {
                    requestURL = context.getResources().getString(R.string.end_point) + "/" + recent.getActions().getLike().getUrl();
                    // Tag and icon change before the request returns, so the card reacts at once;
                    // onFail below puts both back.
                    recent.getTags().setLiked(true);
                    if (viewHolder != null)
                        viewHolder.actionLike.setImageResource(R.drawable.action_unlike);
                    Actions.like(requestURL, true, recent.getId(), recent.getSource(),new Actions.ActionResponse() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail() {
                            recent.getTags().setLiked(false);
                            if (viewHolder != null)
                                viewHolder.actionLike.setImageResource(R.drawable.action_like);
                            Toast.makeText(context, "Action failed", Toast.LENGTH_SHORT).show();

                        }
                    });
                    // Liking an unread ticket also marks it read, through the same path as the
                    // read button.
                    if (!recent.getTags().isRead())
                        setRead();
                } else {
                    requestURL = context.getResources().getString(R.string.end_point) + "/" + recent.getActions().getLike().getUrl();
                    recent.getTags().setLiked(false);
                    if (viewHolder != null)
                        viewHolder.actionLike.setImageResource(R.drawable.action_like);
                    // The unlike request has no callback, so a failed unlike leaves the ticket
                    // shown as not liked.
                    Actions.like(requestURL, false, recent.getId(), recent.getSource(), null);

                }
                Logger.printDebug(requestURL);
                // Passes the ticket id and the resulting liked state to the shared
                // RequestHandlerService; on a like this is the optimistic true, sent before the
                // server answers.
                RequestHandlerService.getInstance().setLikedStatusOfAllPosts(recent.getId(), recent.getTags().isLiked());


                break;
            }
            case GO2FACEBOOK: {
                String url;
                // Job postings open their own url; every other content type opens originUrl.
                if (!"company-job".equals(recent.getContentType()))
                    url = recent.getOriginUrl();
                else
                    url = recent.getUrl();

                Intent intentGo2Network = new Intent(context, InBrowsing.class);
                intentGo2Network.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentGo2Network.putExtra("url", url);
                intentGo2Network.putExtra("bookmark", recent.getTags().isBookmarked() ? recent.getActions().getBookmark().getUrl() : recent.getActions().getBookmark().getUrl());
                intentGo2Network.putExtra("isBookmarked", recent.getTags().isBookmarked());
                intentGo2Network.putExtra("position",position);
                context.startActivity(intentGo2Network);
                break;

            }
            case GO2LINK: {
                Intent intent = new Intent(context, InBrowsing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("url", recent.getUrl());
                intent.putExtra("bookmark", recent.getTags().isBookmarked() ? recent.getActions().getBookmark().getUrl() : recent.getActions().getBookmark().getUrl());
                intent.putExtra("isBookmarked", recent.getTags().isBookmarked());
                // Unlike GO2FACEBOOK, this always uses url and also passes the ticket's source as
                // "network".
                intent.putExtra("network", recent.getSource());
                intent.putExtra("position",position);
                context.startActivity(intent);
                break;

            }
            case FAVORITE: {
                setFavorite();
                break;
            }
            case READ: {
                setRead();
                break;

            }

        }

    }

    /**
     * Toggles the read tag the same way LIKE toggles liked: change tag and icon, send to the read
     * action URL, and undo with a toast only when a mark-read request fails. The result then goes
     * to RequestHandlerService by id.
     */
    public void setRead() {
        String requestReadURL;
        if (!recent.getTags().isRead()) {
            requestReadURL = context.getResources().getString(R.string.end_point) + "/" + recent.getActions().getRead().getUrl();
            recent.getTags().setRead(true);
            if (viewHolder != null)
                viewHolder.actionRead.setImageResource(R.drawable.action_read_on);
            Actions.like(requestReadURL, true, recent.getId(), recent.getSource(), new Actions.ActionResponse() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail() {
                    recent.getTags().setRead(false);
                    if (viewHolder != null)
                        viewHolder.actionRead.setImageResource(R.drawable.action_read_off);
                    Toast.makeText(context, "Action failed", Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            requestReadURL = context.getResources().getString(R.string.end_point) + "/" + recent.getActions().getRead().getUrl();
            recent.getTags().setRead(false);
            if (viewHolder != null)
                viewHolder.actionRead.setImageResource(R.drawable.action_read_off);
            Actions.like(requestReadURL, false, recent.getId(), recent.getSource(), null);

        }
        Logger.printDebug(requestReadURL);
        RequestHandlerService.getInstance().setReadStatusOfAllPosts(recent.getId(), recent.getTags().isRead());
    }

    /**
     * Toggles the bookmark tag before the request returns. A successful bookmark also inserts the
     * ticket at index 0 of the shared bookmark list; unbookmarking sends no callback, so its
     * failure is not undone.
     */
    public void setFavorite() {
        String fav_requestURL;
        if (!recent.getTags().isBookmarked()) {
            fav_requestURL = context.getResources().getString(R.string.end_point) + "/" + recent.getActions().getBookmark().getUrl();
            recent.getTags().setBookmarked(true);
            if (viewHolder != null)
                viewHolder.actionFav.setImageResource(R.drawable.action_favorito_on);
            Actions.bookmark(fav_requestURL, recent, new Actions.ActionResponse() {
                @Override
                public void onSuccess() {
                    RequestHandlerService.getInstance().getBookMarkObject().addItem(recent, 0);
                    // An open pager may page over that same list, so it must be told.
                    try {
                        // An IllegalStateException from this call is swallowed; the bookmark list
                        // was already updated above, so the success stands.
                        PagerAdapter.notifyDataChangedSet();
                    } catch (IllegalStateException e) {
                    }
                }

                @Override
                public void onFail() {
                    recent.getTags().setBookmarked(false);
                    if (viewHolder != null)
                        viewHolder.actionFav.setImageResource(R.drawable.action_favorito);
                    Toast.makeText(context, "Action failed", Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            fav_requestURL = context.getResources().getString(R.string.end_point) + "/" + recent.getActions().getBookmark().getUrl();
            recent.getTags().setBookmarked(false);
            if (viewHolder != null)
                viewHolder.actionFav.setImageResource(R.drawable.action_favorito);
            Actions.unBookmark(fav_requestURL);
        }
    }
}
