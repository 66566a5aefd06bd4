/*
 * Click listener that opens a timeline ticket according to its content type. Videos and audio go
 * to an external app through ACTION_VIEW, photos and events go to PhotoViewActivity, and every
 * other type opens in the InBrowsing activity with the ticket's URL and bookmark state.
 */
package net.midalor.evaristo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import fragments.BaseNetworkFragment;

import inbrowser.InBrowsing;

import models.timelinenew.Ticket;

import photoView.PhotoViewActivity;

import services.RequestHandlerService;

public class ClickHandler implements View.OnClickListener{

	private Ticket ticket;
	private Context context;

	public ClickHandler (Ticket ticket, Context context){
		this.ticket = ticket;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		String type = ticket.getContentType();
		// Matching is exact and case-sensitive, so any type not listed below falls through to the
		// in-app browser.
		if (type.equals("video")){		
			String link = ticket.getMedia().getEmbeddable();
			// An empty or missing embeddable link falls back to the ticket URL. The link is used
			// only when the intent's data is replaced further down.
			if (link == null || link.equals("")){
				link = ticket.getUrl();
				
			}
			     Intent tostart   = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket.getUrl()));
			
			 // With no embeddable link nothing is launched and the user only sees a toast.
			 if (ticket.getMedia().getEmbeddable() == null){
				 Toast.makeText(context, "Video inválido...", Toast.LENGTH_LONG).show();
				 
			 }else{			     
				     if (ticket.getMedia().getEmbeddable().contains(".mp4") || ticket.getMedia().getEmbeddable().contains(".3gp")) {
				    	 tostart.setDataAndType(Uri.parse(link),"video/*");
				     }
				     context.startActivity(tostart);
				 }
		}else if (type.equals("photo") || type.equals("event")){
			PhotoViewActivity.open(context, ticket.getMedia().getPictures(), ticket.getMessage(), ticket.getDescription(), ticket.isExpandable());
		}else if (type.equals("audio")){
			try{
			     Intent tostart   = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket.getUrl()));
			     if (!ticket.getUrl().contains("open.spotify.com"))
			     	tostart.setDataAndType(Uri.parse(ticket.getUrl()),"audio/*");
			     context.startActivity(tostart);
			}catch(Exception e){				
				Toast.makeText(context, "Não é possivel reproduzir este ficheiro", Toast.LENGTH_LONG).show();
			}
		}else{
		    Intent intent = new Intent(context, InBrowsing.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    intent.putExtra("url", ticket.getUrl());
		    intent.putExtra("bookmark", ticket.getTags().isBookmarked() ? ticket.getActions().getBookmark().getUrl() : ticket.getActions().getBookmark().getUrl());
		    intent.putExtra("isBookmarked", ticket.getTags().isBookmarked()); 
		    // Where the browser's bookmark button finds this ticket: its row in the shown timeline's list.
		    intent.putExtra("position", RequestHandlerService.getInstance().getNetworByTag(BaseNetworkFragment.TAB).getNetw().indexOf(ticket));
		    context.startActivity(intent);
		}
		
	}

}
