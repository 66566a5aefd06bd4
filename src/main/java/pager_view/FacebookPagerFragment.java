/*
 * Builds the view for one pager page showing a single Ticket held in the inherited recent field,
 * and picks one of three builders by the ticket's content type: "status", "connection", or the
 * link/media builder for anything else. Each builder inflates the shared facebook_pager_fragment
 * layout, fills the message, optionally adds a content block into expandFrame, decides whether the
 * story line shows, and finally calls the inherited setFromHeader. Title, image and share clicks
 * all come back through this fragment's onClick, which switches on the view id. showBars and
 * hideBars reset the inherited startY and animate the actionBar field, and setScrollView wires
 * showBars to the scroll view reaching its top.
 */
package pager_view;

import ralleria.CommonAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import animations.ActionBarAnimations;

import com.squareup.picasso.Picasso;

import images.PicassoPlus;

import models.timelinenew.Ticket;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

import photoView.PhotoViewActivity;

import utils.CustomLinkMovementMethod;
import utils.Pixel;

import views.MyScrollView;

/**
 * The fragment has a constructor with arguments, which lint flags because the framework recreates
 * fragments through the no-argument one; this annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class FacebookPagerFragment extends BasePagerFragment implements View.OnClickListener {
    /**
     * Bound by setScrollView to the scrollView1 view of the layout passed to it.
     */
    MyScrollView scrollView;
    RelativeLayout actionBar;
    /**
     * Set to true by any up or down scroll reported by the scroll view; nothing in this class sets
     * it back to false.
     */
    private boolean isScrollable = false;


    /**
     * Used by the framework on recreation; recent and position are not set here, and onCreateView
     * returns null while recent is null.
     */
    public FacebookPagerFragment(){
        super();
    }


    /**
     * Stores the ticket to render and its index in the pager into the inherited fields.
     */
    public FacebookPagerFragment(Ticket recent, int position) {
        super();
        this.recent = recent;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = null;
        // With no ticket the fragment gets no view at all.
        if (recent == null) return frame;

        Log.d("FRED", recent.getContentType());

        // getContentType must not be null: equals is called on it directly.
        String type = recent.getContentType();
        // Only "status" and "connection" get their own builders; every other type, for example
        // "video", "link" or "cover", goes to createLinkView. The activity's inflater is used
        // rather than the inflater argument.
        if (type.equals("status"))
            frame = createStatusView(this.getActivity().getLayoutInflater(), container);
        else if (type.equals("connection"))
            frame = createConnectionView(this.getActivity().getLayoutInflater(), container);
        else
            frame = createLinkView(this.getActivity().getLayoutInflater(), container);

        return frame;
    }

    /**
     * Fills the message, then an attached link or video block with title, description and picture,
     * then the story line and the go-to-link button.
     */
    private View createLinkView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.facebook_pager_fragment, container, false);
        TextView message = (TextView) v.findViewById(R.id.message);

        // A null or empty message hides the whole message container (GONE), so no blank block is
        // left.
        if (recent.getMessage() != null && !recent.getMessage().equals("")) {
            message.setText(recent.getMessage());

            // Linkify msg urls.
            Linkify.addLinks(message, Linkify.WEB_URLS);
            // Makes the linkified URLs clickable; a tap on plain text does nothing, and a link tap
            // keeps the base class behaviour.
            message.setMovementMethod(new CustomLinkMovementMethod(context) {
                @Override
                public void onTextViewClick() {
                }

                @Override
                public void onLinkClick(String link) {
                    super.onLinkClick(link);
                }
            });


        } else {
            RelativeLayout msg_content = (RelativeLayout) v.findViewById(R.id.rl_message_content);
            msg_content.setVisibility(View.GONE);
        }

        //Link Part
        View linkContent;
        // Both layouts must define txt_linkName, txt_linkDescription, img_content and
        // imgContent_layout, since these ids are looked up whichever layout is used.
        if (recent.getContentType().equals("video")) {
            linkContent = inflater.inflate(R.layout.facebook_pager_video, container, false);
        } else {
            linkContent = inflater.inflate(R.layout.facebook_pager_link, container, false);
        }
        TextView title_txtView = (TextView) linkContent.findViewById(R.id.txt_linkName);
        TextView description_txtView = (TextView) linkContent.findViewById(R.id.txt_linkDescription);
        final ImageView img = (ImageView) linkContent.findViewById(R.id.img_content);
        // Link previews are capped at 300dp, converted to pixels for the screen density, and
        // cropped to fill.
        if (recent.getContentType().equals("link")) {
            img.setMaxHeight(Pixel.convertDpToPixel(300, context));
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        String title = recent.getTitle();
        String description = recent.getDescription();
        // getMedia().getPictures() is dereferenced unconditionally, so every ticket reaching this
        // builder needs both objects.
        String picture_url = recent.getMedia().getPictures().getLarge();


        // A non-empty title also becomes a tap target that opens the ticket URL through the
        // txt_linkName case of onClick.
        if (!StringUtils.isEmpty(title)) {
            title_txtView.setText(title);
            title_txtView.setOnClickListener(this);

        } else
            title_txtView.setVisibility(View.GONE);

        if (!StringUtils.isEmpty(description))
            description_txtView.setText(description);
        else
            description_txtView.setVisibility(View.GONE);

        // Whether a picture is shown depends on the large size, but cover posts load the "one"
        // size first.
        if (!StringUtils.isEmpty(picture_url)) {
            if (recent.getContentType().equals("cover")) {
                Picasso.with(context).load(recent.getMedia().getPictures().getOne()).into(img, new com.squareup.picasso.Callback() {

                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onError() {
                        // Fallback to the original image; resize with height 0 lets Picasso derive
                        // the height from the aspect ratio at full screen width.
                        Picasso.with(context).load(recent.getMedia().getPictures().getOriginal()).resize(MidalorApplication.getInstance().getScreen_width(), 0).into(img);

                    }
                });

            } else
                PicassoPlus.getInstance(context, recent.getMedia().getPictures(), img, false, true).load();

            // Image taps go to onClick: videos open in an external player, everything else in the
            // photo viewer.
            img.setOnClickListener(this);
        } else
            linkContent.findViewById(R.id.imgContent_layout).setVisibility(View.GONE);


        //Add Link Part
        FrameLayout fl = (FrameLayout) v.findViewById(R.id.expandFrame);
        // The link block goes into the expandFrame placeholder of the page layout.
        fl.addView(linkContent);

        //Story
        TextView story_txtView = (TextView) v.findViewById(R.id.txt_Story);
        // The story shows only when post type and story are both non-empty and
        // CommonAdapter.getStory returns text; that text is HTML, rendered with Html.fromHtml.
        // Every other case hides the line.
        if (recent.getPostType() != null && !recent.getPostType().equals("")) {
            if (recent.getStory() != null && !recent.getStory().equals("")) {
                String story = CommonAdapter.getStory(recent);
                if (story != null) {
                    story_txtView.setText(Html.fromHtml(story));
                    story_txtView.setMovementMethod(CustomLinkMovementMethod.getInstance(context));
                } else {
                    story_txtView.setVisibility(View.GONE);
                }
            } else {
                story_txtView.setVisibility(View.GONE);
            }
        } else {
            story_txtView.setVisibility(View.GONE);
        }


        // Only "link" posts force the button visible; for other types it keeps the layout's own
        // visibility, though the listener is attached either way.
        TextView go2link = (TextView) v.findViewById(R.id.btn_go2link);
        if (recent.getContentType().equals("link"))
            go2link.setVisibility(View.VISIBLE);
        go2link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAdapter.openInMeshWeb(context, recent.getUrl());
            }
        });
        // Header setup runs after the content is filled, on the same inflated root.
        setFromHeader(v);
        return v;
    }

    /**
     * Status posts have no attached block: only message, story and header.
     */
    private View createStatusView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.facebook_pager_fragment, container, false);
        TextView message = (TextView) v.findViewById(R.id.message);
        // The message is set before the empty check, which only hides its container afterwards.
        message.setText(recent.getMessage());

        // Linkify msg urls.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        message.setMovementMethod(new CustomLinkMovementMethod(context) {
            @Override
            public void onTextViewClick() {
            }

            @Override
            public void onLinkClick(String link) {
                super.onLinkClick(link);
            }
        });

        // INVISIBLE, unlike GONE in the other builders, keeps the message area's space in the
        // layout.
        if (recent.getMessage() == null || recent.getMessage().equals(""))
            v.findViewById(R.id.rl_message_content).setVisibility(View.INVISIBLE);


        TextView story_txtView = (TextView) v.findViewById(R.id.txt_Story);
        // This gate tests the content type, which onCreateView has already matched to "status";
        // the story then needs to be non-empty and CommonAdapter.getStory must return non-null.
        if (recent.getContentType() != null && !recent.getContentType().equals("")) {
            if (recent.getStory() != null && !recent.getStory().equals("")) {
                String story = CommonAdapter.getStory(recent);
                if (story != null) {
                    story_txtView.setText(Html.fromHtml(story));
                    story_txtView.setMovementMethod(CustomLinkMovementMethod.getInstance(context));
                } else {
                    story_txtView.setVisibility(View.GONE);
                }
            } else {
                story_txtView.setVisibility(View.GONE);
            }
        } else {
            story_txtView.setVisibility(View.GONE);
        }
        setFromHeader(v);
        return v;
    }

    /**
     * Connection posts show a card for the first "to" entity instead of a link preview.
     */
    private View createConnectionView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.facebook_pager_fragment, container, false);
        TextView message = (TextView) v.findViewById(R.id.message);
        if (recent.getMessage() != null && !recent.getMessage().equals(""))
            message.setText(recent.getMessage());
        else
            v.findViewById(R.id.rl_message_content).setVisibility(View.GONE);

        View linkContent = inflater.inflate(R.layout.linkedin_pager_connections, container, false);

        TextView name_txtView = (TextView) linkContent.findViewById(R.id.nameTo);
        TextView description_txtView = (TextView) linkContent.findViewById(R.id.txt_descriptionTo);
        ImageView avatar = (ImageView) linkContent.findViewById(R.id.avatarTo);


        // getEntities().getTo() must be non-null. With an empty list both fields read the literal
        // "Null"; for "group" only the description is cleared.
        if (!recent.getContentType().equals("group")) {
            if (recent.getEntities().getTo().size() == 0) {
                name_txtView.setText("Null");
                description_txtView.setText("Null");
            } else {
                name_txtView.setText(recent.getEntities().getTo().get(0).getName().getFull());
                description_txtView.setText(recent.getEntities().getTo().get(0).getDescription().getText());
            }
        } else {
            description_txtView.setText("");
        }

        name_txtView.setOnClickListener(this);
        // Picks a local avatar by type; the remote avatar loaded below, if any, replaces it.
        if (recent.getContentType().equals("connection"))
            avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.no_entity_pic));
        else if (recent.getContentType().equals("connection-company"))
            avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.company));
        else if (recent.getContentType().equals("group"))
            avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.followgroup));
        // The remote avatar is fetched only for non-group posts that have a first "to" entity with
        // a non-empty large avatar URL; no_entity_pic shows while it loads.
        if (!recent.getContentType().equals("group") && recent.getEntities().getTo().size() != 0 && recent.getEntities().getTo().get(0).getAvatars().getLarge() != null && recent.getEntities().getTo().get(0).getAvatars().getLarge().length() != 0)
            Picasso.with(context).load(recent.getEntities().getTo().get(0).getAvatars().getLarge()).placeholder(R.drawable.no_entity_pic).into(avatar);

        FrameLayout fl = (FrameLayout) v.findViewById(R.id.expandFrame);
        fl.addView(linkContent);


        //Story

        TextView story_txtView = (TextView) v.findViewById(R.id.txt_Story);
        // Here the story object's own text is used directly, with no post-type check and no call
        // to CommonAdapter.getStory.
        if (recent.getStory() != null && !recent.getStory().equals("")) {
            String story = recent.getStory().getText();
            if (story != null) {
                story_txtView.setText(Html.fromHtml(story));
                story_txtView.setMovementMethod(CustomLinkMovementMethod.getInstance(context));
            } else {
                story_txtView.setVisibility(View.GONE);
            }
        } else {
            story_txtView.setVisibility(View.GONE);
        }
        setFromHeader(v);
        return v;

    }

    /**
     * Binds scrollView1 inside v and reacts to its events: up or down scroll sets isScrollable,
     * reaching the top shows the bars, reaching the bottom does nothing.
     */
    private void setScrollView(View v) {
        scrollView = (MyScrollView) v.findViewById(R.id.scrollView1);
        scrollView.setInterface((new MyScrollView.IScrollView() {

            @Override
            public void onUpScroll() {
                isScrollable = true;
            }

            @Override
            public void onTopReached() {
                showBars();
            }

            @Override
            public void onDownScroll() {
                isScrollable = true;
            }

            @Override
            public void onBottomReached() {

            }
        }));
    }

    /**
     * The visibility check stops repeated top-reached events from restarting the show animation;
     * actionBar must be set before this runs.
     */
    public void showBars() {
        startY = 0;
        if (actionBar.getVisibility() != View.VISIBLE) {
            ActionBarAnimations.show(actionBar, ActionBarAnimations.AnimationType.DOWN);
        }
    }

    /**
     * Mirror of showBars: it only animates when the bar is not already GONE.
     */
    public void hideBars() {
        startY = 0;
        if (actionBar.getVisibility() != View.GONE) {
            ActionBarAnimations.hide(actionBar, ActionBarAnimations.AnimationType.DOWN);
        }
    }

    /**
     * View ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_linkName:
                CommonAdapter.openInMeshWeb(context, recent.getUrl());
                break;
            case R.id.img_content:
                if (recent.getContentType().equals("video")) {
                    Intent tostart = new Intent(Intent.ACTION_VIEW, Uri.parse(recent.getMedia().getEmbeddable()));
                    if (recent.getMedia().getEmbeddable().contains(".mp4") || recent.getMedia().getEmbeddable().contains(".3gp"))
                        tostart.setDataAndType(Uri.parse(recent.getMedia().getEmbeddable()), "video/*");
                    context.startActivity(tostart);
                } else {
                    // Non-video images open the photo viewer with the picture set, message,
                    // description and the expandable flag.
                    PhotoViewActivity.open(context, recent.getMedia().getPictures(), recent.getMessage(), recent.getDescription(), recent.isExpandable());
                }
                break;
            case R.id.share:
                CommonAdapter.share(recent, context);
                break;
        }


    }

}
