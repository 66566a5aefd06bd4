/*
 * Builds the pager page for one timeline ticket and picks one of three layouts by its content
 * type: a plain status, an entity card for connection, company and group tickets, or a link card
 * for every other type. Each builder inflates the shared pager layout and fills the message. It
 * adds an expandable card to the expand frame and sets the story line, hiding any section whose
 * data is null or empty. It then calls setFromHeader and setActionBar. The ticket and position
 * come in through the two-argument constructor, and every builder and click handler reads them.
 * Clicks go either to per-action ActionsClickHandler objects or to this fragment's onClick.
 */
package pager_view;

import ralleria.ActionsClickHandler;
import ralleria.CommonAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import inbrowser.InBrowsing;

import models.timelinenew.Ticket;

import net.midalor.evaristo.R;

import utils.CustomLinkMovementMethod;

/**
 * The lint suppression is needed because the ticket is passed through a constructor rather than
 * through arguments; the no-argument constructor leaves recent and position untouched.
 */
@SuppressLint("ValidFragment")
public class LinkedInPagerFragment extends BasePagerFragment implements View.OnClickListener {

	/**
	 * Stores the ticket and pager position on the inherited fields; onCreateView dereferences
	 * recent without a null check, so pages must be built through this constructor.
	 */
	public LinkedInPagerFragment(Ticket recent, int position) {
		this.recent = recent;
		this.position = position;
	}

	public LinkedInPagerFragment() {
	}

	/**
	 * Marks the ticket read when the page becomes visible to the user, not when it is created,
	 * because a pager creates neighbouring pages before they are shown.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
			setReadState(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		String type = recent.getContentType();

		// "status" gets only a message; "connection", "connection-company" and "group" get the
		// entity card; every other type, including "video" and "link", gets the link card. The
		// inflater parameter is ignored and the activity's inflater is used.
		if (type.equals("status"))
			return createStatusView(getActivity().getLayoutInflater(), container);
		else if (type.equals("connection") || type.equals("connection-company") || type.equals("group"))
			return createConnectionView(getActivity().getLayoutInflater(), container);
		else
			return createLinkView(getActivity().getLayoutInflater(), container);

	}

	private View createLinkView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.facebook_pager_fragment, container, false);

		TextView message = (TextView) v.findViewById(R.id.message);

		// A null or empty message hides the whole message container, not just the text view.
		if (recent.getMessage() != null && !recent.getMessage().equals(""))
			message.setText(recent.getMessage());
		else {
			RelativeLayout msg_content = (RelativeLayout) v.findViewById(R.id.rl_message_content);
			msg_content.setVisibility(View.GONE);
		}
		// Setting expand
		View linkContent;

		// Video tickets use their own card layout, which keeps its image area even without a
		// picture URL (see the image step below).
		if (recent.getContentType().equals("video"))
			linkContent = inflater.inflate(R.layout.facebook_pager_video, container, false);
		else
			linkContent = inflater.inflate(R.layout.facebook_pager_link, container, false);

		TextView title_txtView = (TextView) linkContent.findViewById(R.id.txt_linkName);
		TextView description_txtView = (TextView) linkContent.findViewById(R.id.txt_linkDescription);
		ImageView img = (ImageView) linkContent.findViewById(R.id.img_content);

		String title = recent.getTitle();
		String description = recent.getDescription();
		String picture_url;

		// Prefers the large picture and falls back to medium only when large is null; an empty
		// large string is still chosen and then counts as no picture below. getMedia() and
		// getPictures() must be non-null here.
		if (recent.getMedia().getPictures().getLarge() == null)
			picture_url = recent.getMedia().getPictures().getMedium();
		else
			picture_url = recent.getMedia().getPictures().getLarge();

		// Setting name
		if (title == null || title.equals(""))
			title_txtView.setVisibility(View.GONE);
		else {
			title_txtView.setText(title);
			// Tapping the title opens the ticket URL in the in-app web view through the shared
			// adapter helper.
			title_txtView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonAdapter.openInMeshWeb(context, recent.getUrl());

				}
			});
		}
		// Setting desc
		if (description == null || description.equals(""))
			description_txtView.setVisibility(View.GONE);
		else
			description_txtView.setText(description);

		// Setting img

		if (picture_url == null || picture_url.equals("")) {
			// For non-video cards both the image container and the image view are hidden; video
			// cards keep them.
			if (!recent.getContentType().equals("video")) {
				linkContent.findViewById(R.id.imgContent_layout).setVisibility(View.GONE);
				img.setVisibility(View.GONE);
			}
		} else
			Picasso.with(context).load(picture_url).into(img);

		// The card is attached to the expand frame only after all its fields are filled.
		FrameLayout fl = (FrameLayout) v.findViewById(R.id.expandFrame);
		fl.addView(linkContent);

		// Story
		TextView story_txtView = (TextView) v.findViewById(R.id.txt_Story);
		// The story is shown only when the post type is set, the story is non-empty and the
		// adapter helper returns text; it is rendered as HTML with a custom link movement so links
		// inside it respond to taps.
		if (recent.getPostType() == null || recent.getPostType().equals(""))
			story_txtView.setVisibility(View.GONE);
		else if (recent.getStory() == null || recent.getStory().equals(""))
			story_txtView.setVisibility(View.GONE);
		else {
			String story = CommonAdapter.getStory(recent);
			if (story != null) {
				story_txtView.setText(Html.fromHtml(story));
				story_txtView.setMovementMethod(CustomLinkMovementMethod.getInstance(context));
			} else
				story_txtView.setVisibility(View.GONE);
		}

		setFromHeader(v);

		setActionBar(v);

		return v;
	}

	/**
	 * Status tickets set the message without checking it and never show a story line or an expand
	 * card.
	 */
	private View createStatusView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.facebook_pager_fragment, container, false);

		TextView message = (TextView) v.findViewById(R.id.message);
		message.setText(recent.getMessage());

		TextView story_txtView = (TextView) v.findViewById(R.id.txt_Story);
		story_txtView.setVisibility(View.GONE);

		setFromHeader(v);
		setActionBar(v);

		return v;
	}

	/**
	 * Connection-style tickets show the first recipient entity: its name, description and avatar.
	 */
	private View createConnectionView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.facebook_pager_fragment, container, false);

		TextView message = (TextView) v.findViewById(R.id.message);

		if (recent.getMessage() != null && !recent.getMessage().equals(""))
			message.setText(recent.getMessage());
		else {
			v.findViewById(R.id.rl_message_content).setVisibility(View.GONE);
		}

		// Setting expand
		View linkContent;

		linkContent = inflater.inflate(R.layout.linkedin_pager_connections, container, false);

		TextView name_txtView = (TextView) linkContent.findViewById(R.id.nameTo);
		TextView description_txtView = (TextView) linkContent.findViewById(R.id.txt_descriptionTo);

		ImageView avatar = (ImageView) linkContent.findViewById(R.id.avatarTo);

		// Setting name
		if (!recent.getContentType().equals("group")) {
			// With an empty recipient list both fields get the literal placeholder text; otherwise
			// only index 0 is used and further recipients are not shown. Group tickets skip the
			// entity lookup and clear only the description.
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
		// The name is clickable for every type; onClick handles it under R.id.nameTo.
		name_txtView.setOnClickListener(this);

		// Setting image
		if (recent.getContentType().equals("connection"))
			avatar.setImageDrawable(this.context.getResources().getDrawable(R.drawable.no_entity_pic));
		else if (recent.getContentType().equals("connection-company"))
			avatar.setImageDrawable(this.context.getResources().getDrawable(R.drawable.company));
		else if (recent.getContentType().equals("group"))
			avatar.setImageDrawable(this.context.getResources().getDrawable(R.drawable.followgroup));

		// A default drawable is chosen per type above; the remote avatar replaces it only for
		// non-group tickets that have a recipient with a non-empty large avatar URL, with
		// no_entity_pic shown while loading.
		if (!recent.getContentType().equals("group"))
			if (recent.getEntities().getTo().size() != 0)
				if (recent.getEntities().getTo().get(0).getAvatars().getLarge() != null)
					if (recent.getEntities().getTo().get(0).getAvatars().getLarge().length() != 0) {
						Picasso.with(context).load(recent.getEntities().getTo().get(0).getAvatars().getLarge())
								.placeholder(R.drawable.no_entity_pic).into(avatar);

					}

		FrameLayout fl = (FrameLayout) v.findViewById(R.id.expandFrame);
		fl.addView(linkContent);

		// Story
		TextView story_txtView = (TextView) v.findViewById(R.id.txt_Story);
		// Here the story text comes straight from the story object rather than from the adapter
		// helper, and the post type is not checked.
		if (recent.getStory() == null || recent.getStory().equals(""))
			story_txtView.setVisibility(View.GONE);
		else {
			String story = recent.getStory().getText();
			if (story != null) {
				story_txtView.setText(Html.fromHtml(story));
				story_txtView.setMovementMethod(CustomLinkMovementMethod.getInstance(context));
			} else
				story_txtView.setVisibility(View.GONE);
		}

		setFromHeader(v);

		setActionBar(v);

		return v;
	}

	/**
	 * Configures the shared action bar. The first button gets this source's icon, like is hidden,
	 * and the link button is shown only for "link" tickets. Each action gets its own
	 * ActionsClickHandler carrying the ticket and position.
	 */
	private void setActionBar(View v) {

		// actionbar
		ImageView go2face = (ImageView) v.findViewById(R.id.go2facebook);
		ImageView go2link = (ImageView) v.findViewById(R.id.go2link);
		ImageView share = (ImageView) v.findViewById(R.id.share);
		ImageView read = (ImageView) v.findViewById(R.id.read);
		ImageView like = (ImageView) v.findViewById(R.id.like);
		final ImageView bookmark = (ImageView) v.findViewById(R.id.favorite);
		ImageView tag = (ImageView) v.findViewById(R.id.tag);

		// LinkedIn has no like action
		go2face.setImageResource(R.drawable.action_linkedin);
		like.setVisibility(View.GONE);
		if (!recent.getContentType().equals("link"))
			go2link.setVisibility(View.GONE);

		go2face.setOnClickListener(new ActionsClickHandler(context, ActionsClickHandler.actionType.GO2FACEBOOK, recent,
				null, position));
		go2link.setOnClickListener(new ActionsClickHandler(context, ActionsClickHandler.actionType.GO2LINK, recent,
				null, position));
		like.setOnClickListener(new ActionsClickHandler(context, ActionsClickHandler.actionType.LIKE, recent, null,
				position));

		// The starting bookmark icon reflects the current bookmark tag.
		if (!recent.getTags().isBookmarked())
			bookmark.setImageResource(R.drawable.action_favorito);
		else
			bookmark.setImageResource(R.drawable.action_favorito_on);

		bookmark.setOnClickListener(new ActionsClickHandler(context, ActionsClickHandler.actionType.FAVORITE, recent,
				null, position) {
			// The icon is flipped from the state held before super.setFavorite() runs, so it shows
			// the new state at once. Example: not bookmarked, so the icon becomes
			// action_favorito_on and then the base handler runs.
			@Override
			public void setFavorite() {
				Log.d("FRED", "setFavorite:" + recent.getTags().isBookmarked());
				if (!recent.getTags().isBookmarked())
					bookmark.setImageResource(R.drawable.action_favorito_on);
				else
					bookmark.setImageResource(R.drawable.action_favorito);
				super.setFavorite();
			}
		});

		tag.setImageResource(CommonAdapter.getTagImg(recent.getContentType(), false));
		// The read icon starts as on because the page marks the ticket read once it is visible.
		read.setImageResource(R.drawable.action_read_on);
		read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView read = (ImageView) v;
				// Reads isRead before toggling: an unread ticket gets the read-on icon and is then
				// set read; a read ticket gets read-off and is set unread.
				int readImgRes = !isRead ? R.drawable.action_read_on : R.drawable.action_read_off;
				read.setImageResource(readImgRes);
				setReadState(!isRead);

			}
		});
		share.setOnClickListener(this);

	}

	/**
	 * Handles share and the recipient name; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			CommonAdapter.share(recent, context);
			break;
		case R.id.nameTo:
			// Group tickets send an empty URL and other types send the ticket's origin URL to the
			// in-app browser, which also receives isBookmarked false and the pager position.
			String url = "";
			if (recent.getContentType().equals("group"))
				url = "";
			else
				url = recent.getOriginUrl();

			Intent intent = new Intent(context, InBrowsing.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("url", url);
			intent.putExtra("isBookmarked", false);
			intent.putExtra("position", position);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

}
