/*
 * Holds the child views of one card so getView can bind a recycled card without calling
 * findViewById again. Each delegate fills only the fields its own layout uses; the rest stay null
 * for that card.
 */
package ralleria;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import views.LinkifyTextView;

public class ViewHolder {
    TextView fromName;
    TextView story;
    LinkifyTextView message;
    ImageView avatar;
    View divider;
    TextView date;
    RelativeLayout message_content;
    ImageView actionNetwork;
    ImageView actionLink;
    ImageView actionLike;
    ImageView actionFav;
    ImageView actionShare;
    ImageView actionRead;
    ImageView tag;
    ImageView expand;
    /**
     * Lives with the recycled view, so its value carries over to the next row shown in that view
     * unless binding resets it.
     */
    boolean expanded;

    ImageView contentPic;

    TextView linkDescription;
    TextView linkName;

    RelativeLayout linklayout;

    TextView tittle;
    TextView fromDescripion;

    LinearLayout twitterContent;
    TextView toName;
    TextView toDescription;
    ImageView toAvatar;

    ImageView tag1;
    TextView tag2;

    ProgressBar loading;

    FrameLayout content_wrapper;

    FrameLayout entity_wrapper;

    RelativeLayout actions_wrapper;
    LinearLayout tags_wrapper;

}
