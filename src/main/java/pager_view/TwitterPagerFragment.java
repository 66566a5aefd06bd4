/*
 * Builds one pager page for a timeline ticket: it inflates the layout, shows the ticket's HTML
 * message with clickable web links, and wires the favorite, share, read and external-link buttons.
 * generateExpand then fills expandFrame with a preview. If the ticket has an expand action, it
 * fetches that URL and parses a Solr-shaped reply, then either draws the first document with
 * constructSolrData or falls back to constructMetaData. constructMetaData posts the fallback link
 * to a configured endpoint and sends a usable reply back through constructSolrData. If there is no
 * expand action, a photo ticket gets its picture directly. Both network paths finish in callbacks
 * that replace whatever expandFrame holds.
 */
package pager_view;

import ralleria.ActionsClickHandler;
import ralleria.CommonAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import animations.ActionBarAnimations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import models.timeline.TwitterMetaDataSolr;
import models.timeline.TwitterMetaDataSolr.Response.Docs;
import models.timelinenew.Ticket;

import net.midalor.evaristo.ClickHandler;
import net.midalor.evaristo.R;

import org.apache.http.Header;

import photoView.PhotoViewActivity;

import utils.CustomLinkMovementMethod;

/**
 * The lint suppression allows the argument constructor; the platform re-creates fragments through
 * the no-argument one, which leaves recent and position unset.
 */
@SuppressLint("ValidFragment")
public class TwitterPagerFragment extends BasePagerFragment{

	private ImageView go2twitter,favorite,share,read ,tag;
	private FrameLayout expandFrame;
	/**
	 * Holds the last Solr reply parsed by generateExpand; it stays null until that request
	 * succeeds and parses.
	 */
	TwitterMetaDataSolr tm=null;
	
	
	public TwitterPagerFragment(){
	}
	
	/**
	 * Stores the ticket to render and its pager index; the index is passed on to each
	 * ActionsClickHandler.
	 */
	public TwitterPagerFragment(Ticket recent,int position){
		this.recent=recent;
		this.position=position;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with the activity's inflater rather than the one passed in.
		return createTwitterView(getActivity().getLayoutInflater(), container, savedInstanceState);
	}
	
	private View createTwitterView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
		View v= inflater.inflate(R.layout.twitter_pager_fragement,container, false);
		FrameLayout actionsFrame= (FrameLayout) v.findViewById(R.id.include_actionbar);
		View actionView=inflater.inflate(R.layout.common_actionbar_twitter, container, false);
		actionsFrame.addView(actionView);
		
		TextView message= (TextView)v.findViewById(R.id.message);
		message.setVisibility(View.VISIBLE);
		
		// The HTML is rendered first and Linkify then adds web URLs; the custom movement method
		// makes those links respond to taps.
		message.setText(Html.fromHtml(recent.getMessage()));
		message.setMovementMethod(CustomLinkMovementMethod.getInstance(context));
		Linkify.addLinks(message, Linkify.WEB_URLS);
		
		expandFrame=(FrameLayout) v.findViewById(R.id.expandFrame);
		setFromHeader(v);
		
		go2twitter=(ImageView)v.findViewById(R.id.go2twitter);
		favorite=(ImageView)v.findViewById(R.id.favorite);
		tag=(ImageView)v.findViewById(R.id.tag);
		share=(ImageView)v.findViewById(R.id.share);
		read=(ImageView)v.findViewById(R.id.read);	
		
		tag.setImageResource(CommonAdapter.getTagImg(recent.getContentType(), false));

		// The favorite icon reflects the bookmark flag as it is when the view is created.
		if (!recent.getTags().isBookmarked()) {
			favorite.setImageResource(R.drawable.action_favorito);
		} else {
			favorite.setImageResource(R.drawable.action_favorito_on);
		}	
		
		favorite.setOnClickListener(new ActionsClickHandler(context, ActionsClickHandler.actionType.FAVORITE, recent, null, position) {
			@Override
			public void setFavorite() {
				Log.d("DEV_LOG","setFavorite:"+TwitterPagerFragment.this.recent.getTags().isBookmarked());
					// The icon is chosen from the flag read before super.setFavorite() runs, so an
					// unbookmarked ticket switches to the "on" icon.
					if (!TwitterPagerFragment.this.recent.getTags().isBookmarked()) {
						TwitterPagerFragment.this.favorite.setImageResource(R.drawable.action_favorito_on);
					} else {
						TwitterPagerFragment.this.favorite.setImageResource(R.drawable.action_favorito);
					}
				super.setFavorite();
			}
		});

		go2twitter.setOnClickListener(new ActionsClickHandler(context,ActionsClickHandler.actionType.GO2FACEBOOK, recent, null, position));
		share.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
                CommonAdapter.share(recent,context);
			}
		});
		
		// The read icon always starts in its "on" image, whatever isRead holds.
		read.setImageResource(R.drawable.action_read_on);
		read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					int readImgRes;
					// Uses the state before toggling: with isRead false, the icon becomes
					// action_read_on and setReadState(true) is called.
					if (!isRead)
						readImgRes = R.drawable.action_read_on;
					else
						readImgRes = R.drawable.action_read_off;
					read.setImageResource(readImgRes);
					setReadState(!isRead);

			}
		});
		generateExpand();
		return v;
	}
	
	private void generateExpand(){
		if(recent.getActions().getExpand()!=null){
			final AsyncHttpClient client = new AsyncHttpClient();
			// Timeout is 40000 ms.
			client.setTimeout(40000);
			client.setUserAgent("Android");
			String url=recent.getActions().getExpand().getUrl();
			if(url!=null)
			client.get(url.contains("http")?url:"http://"+url, new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			    	
			    	String response=new String(responseBody);
			    	Gson gson = new GsonBuilder().create();
			    	try{
			    		tm=gson.fromJson(response,TwitterMetaDataSolr.class);
			    	}catch(JsonParseException e){
						return;
					}
			    	// With no response object, the frame is emptied and collapsed through
			    	// expandTest with false.
			    	if(tm.getResponse()==null){
			    		expandFrame.removeAllViewsInLayout();
			    		ActionBarAnimations.expandTest(expandFrame,false);
			    	}
			    	else
			    	if(tm.getResponse().getNumFound()==0){
			    		Log.d("DEV_LOG","0 DOCS");
			    		constructMetaData();
			    	}else{
			    		// Only the first document is used; its hasInfo flag decides whether it is
			    		// drawn or the fallback is tried.
			    		Docs d=tm.getResponse().getDocs().get(0);
				    	if(d.getHasInfo()){
				    		Log.d("DEV_LOG", "tWITTER sOLR");
				    		constructSolrData(d);
				    	}else{
				    		constructMetaData();
				    	}
			    	}   	
			    }
			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			    	Log.d("DEV_LOG", "ExpandSOlr error: "+statusCode+" - "+error.getMessage());
			    	// A failed or timed-out request also goes to the fallback.
			    	constructMetaData();
			    }
			});
		}else{
			expandFrame.removeAllViewsInLayout();
			// Without an expand action, only "photo" tickets get content; other types leave the
			// frame empty.
			if(recent.getContentType().equals("photo")){
				ImageView img=new ImageView(context);
				img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				img.setAdjustViewBounds(true);
				String imgUrl=recent.getMedia().getPictures().getLarge();
				String imgUrlMediium=recent.getMedia().getPictures().getMedium();
			
				// Prefers the large picture and falls back to the medium one; if both are null or
				// empty, the ImageView is still added but nothing is loaded.
				if(imgUrl!=null  && !imgUrl.equals("")){
					Picasso.with(context).load(imgUrl).into(img);
				}else
					if(imgUrlMediium!=null && !imgUrlMediium.equals("")){
						Picasso.with(context).load(imgUrlMediium).into(img);
				}
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A tap opens the full picture set with an empty message.
						Intent intent = new Intent(context,PhotoViewActivity.class);
						intent.putExtra("pictures", recent.getMedia().getPictures());
						intent.putExtra("msg", "");
						context.startActivity(intent);
					}
				});
				expandFrame.addView(img);
			}
		}
	}

	/**
	 * Picks one of three layouts from the document type: photo, gallery and pictures share one,
	 * player and video share one, and everything else, including a null type, is treated as a
	 * link. Every branch swaps the layout into expandFrame and fades it in.
	 */
	private void constructSolrData(Docs d){
		
		TextView tittle;
		TextView description;
		ImageView image;
			
		String type=d.getType();
		if(type==null){
			type="link";
		}
		if(type.equals("photo") || type.equals("gallery") || type.equals("pictures")){
			final String imgURL=d.getImage();
			final String desc=d.getDescription();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.twitter_expand_photo,null);
						
			tittle=(TextView)view.findViewById(R.id.title);
			description= (TextView)view.findViewById(R.id.description);
			image=(ImageView)view.findViewById(R.id.image);
			
			// The title is shown only when it is non-null and non-empty; otherwise it is hidden
			// and gets no click handler.
			if(d.getTitle()!=null && !d.getTitle().equals("")){
				tittle.setText(d.getTitle());
				tittle.setVisibility(View.VISIBLE);
				tittle.setOnClickListener(new ClickHandler(recent, context));
			}else
			tittle.setVisibility(View.GONE);
			
			description.setText(desc);
			
			// Only an exactly empty image string skips loading; a null image passes this check.
			if(!"".equals(d.getImage())){
				Picasso.with(context).load(imgURL).into(image);
			}
			
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PhotoViewActivity.class);
					// The single Solr image URL is sent as the large picture.
					models.timelinenew.Pictures pics = new models.timelinenew.Pictures();
					pics.setLarge(imgURL);
					intent.putExtra("pictures", pics);
					intent.putExtra("msg", desc);
					context.startActivity(intent);
				}
			});
			expandFrame.removeAllViewsInLayout();
			expandFrame.addView(view);
			Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			view.startAnimation(fadeInAnimation);
		}else
		if(type.equals("player") || type.equals("video")){
			String videoURL=d.getVideo_player();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.twitter_expand_video,null);
						
			tittle=(TextView)view.findViewById(R.id.title);
			description= (TextView)view.findViewById(R.id.description);
			image=(ImageView)view.findViewById(R.id.image);
			
			if(d.getTitle()!=null && !d.getTitle().equals("")){
				tittle.setText(d.getTitle());
				tittle.setVisibility(View.VISIBLE);
				tittle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonAdapter.openInMeshWeb(context, recent.getUrl());
					}
				});
			}else
			tittle.setVisibility(View.GONE);
			description.setText(d.getDescription());
			if(!"".equals(d.getImage())){
				Picasso.with(context).load(d.getImage()).into(image);
			}
			
			final String finalVideoURL=videoURL;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_VIEW lets the system choose which app opens the player URL.
					Intent tostart = new Intent(Intent.ACTION_VIEW, Uri.parse(finalVideoURL));
					context.startActivity(tostart);
				}
			});
			expandFrame.removeAllViewsInLayout();
			expandFrame.addView(view);
			Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			view.startAnimation(fadeInAnimation);
		}else{		
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.twitter_expand_link,null);
			tittle=(TextView)view.findViewById(R.id.title);
			description= (TextView)view.findViewById(R.id.description);
			image=(ImageView)view.findViewById(R.id.image);
			
			if(d.getTitle()!=null && !d.getTitle().equals("")){
				tittle.setText(d.getTitle());
				tittle.setVisibility(View.VISIBLE);
				tittle.setOnClickListener(new ClickHandler(recent, context));
			}else
				tittle.setVisibility(View.GONE);
			
			// The description is hidden only when it is non-null and empty; the image then gets
			// full-width, wrap-content layout params. A null description goes to the else branch.
			if(d.getDescription()!=null && d.getDescription().equals("")){
				description.setVisibility(View.GONE);
				LinearLayout.LayoutParams lparms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				image.setLayoutParams(lparms);
			}else{
				description.setText(d.getDescription());
				description.setVisibility(View.VISIBLE);
			}
			
			// When the image string is empty, the image is hidden and the description is widened
			// to full width.
			if(!"".equals(d.getImage())){
				Picasso.with(context).load(d.getImage()).into(image);
				image.setVisibility(View.VISIBLE);
			}else{
				image.setVisibility(View.GONE);
				LinearLayout.LayoutParams lparms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				description.setLayoutParams(lparms);
			}
			
			expandFrame.removeAllViewsInLayout();
			expandFrame.addView(view);
			Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			view.startAnimation(fadeInAnimation);
		}
	}
	
	/**
	 * Posts the expand-fallback link to the configured endpoint and hands any document with info
	 * to constructSolrData. The isAdded guard matters because getString needs the fragment to be
	 * attached to an activity.
	 */
	private void constructMetaData(){
		
		if(isAdded()){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(40000);
		client.setUserAgent("Android");
		RequestParams params = new RequestParams();
		// The fallback URL holds the endpoint path before "/?url=" and the link to expand after it
		String urll=recent.getActions().getExpandFallback().getUrl();
		String finalLink = urll.substring(urll.indexOf("/?url=") + 6);
		String endpoint = urll.substring(0, urll.indexOf("/?url="));
		
		params.add("url", finalLink);
		Log.d("DEV_LOG", getString(R.string.end_point)+"/"+ endpoint);
		// The request goes to the end_point string resource plus "/" plus the path, with the link
		// sent as the "url" form parameter.
		client.post(getString(R.string.end_point)+"/"+ endpoint, params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    	
		    	
		    	String response=new String(responseBody);
		    	
		    	Gson gson = new Gson();
				Docs d;
				try{
					d=gson.fromJson(response,Docs.class);
				}catch(JsonParseException e){
					Log.e("DEV_LOG","ExpandMetaData: "+e.getMessage());
					return;
				}
				// With no info, the frame is emptied and set to GONE outright, unlike the animated
				// collapse used for a null Solr response.
				if(d.getHasInfo()){
						Log.d("DEV_LOG", "Expand Arcaidco");
			    		constructSolrData(d);
				}else{
					expandFrame.removeAllViewsInLayout();
					expandFrame.setVisibility(View.GONE);
				}
		    	
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		    	// A failure is only logged, so expandFrame keeps whatever it already showed.
		    	Log.e("DEV_LOG","ExpandMetaData error: "+error.getMessage());
		    }
		});
		
		}
	}
}
