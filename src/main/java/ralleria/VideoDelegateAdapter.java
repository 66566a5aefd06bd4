/*
 * Builds or reuses the video card for one ticket row. A fresh view inflates card_video and fills a
 * ViewHolder with both the picture and link fields the photo card uses and the divider and tag
 * fields the status card uses, then stores it as the view's tag; a recycled view hands it back.
 * The ticket comes from the calling MeshAdapter and is bound by a CommonAdapterInflater chain that
 * runs contentPic, then title before description, then message, story, tags, actions and the
 * content wrapper. The date view and ticket then go to CommonAdapter.shareJsonTicket.
 */
package ralleria;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import models.timelinenew.Ticket;

import net.midalor.evaristo.R;

import views.LinkifyTextView;

public class VideoDelegateAdapter implements DelegateAdapter {
    private Context context;

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent, Context context, MeshAdapter adapter) {
        View view = convertView;
        this.context = context;
        ViewHolder viewHolder;
        // Lookups run once per card view; later calls with this view take the holder from its tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.card_video, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fromName = (TextView) view.findViewById(R.id.fromName);
            viewHolder.story = (TextView) view.findViewById(R.id.txt_Story);
            viewHolder.message = (LinkifyTextView) view.findViewById(R.id.txt_message);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.contentPic = (ImageView) view.findViewById(R.id.img_content);
            viewHolder.linkName = (TextView) view.findViewById(R.id.txt_linkName);
            viewHolder.linkDescription = (TextView) view.findViewById(R.id.txt_linkDescription);
            viewHolder.divider = view.findViewById(R.id.divider);
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.actionNetwork = (ImageView) view.findViewById(R.id.go2face);
            viewHolder.actionLink = (ImageView) view.findViewById(R.id.go2link);
            viewHolder.actionLike = (ImageView) view.findViewById(R.id.like);
            viewHolder.actionFav = (ImageView) view.findViewById(R.id.favorite);
            viewHolder.tag = (ImageView) view.findViewById(R.id.tag);
            viewHolder.message_content = (RelativeLayout) view.findViewById(R.id.rl_message_content);
            viewHolder.actionShare = (ImageView) view.findViewById(R.id.share);
            viewHolder.tag1 = (ImageView) view.findViewById(R.id.tag1_img);
            viewHolder.tag2 = (TextView) view.findViewById(R.id.tag2_text);
            viewHolder.expand = (ImageView) view.findViewById(R.id.expand);
            viewHolder.actionRead = (ImageView) view.findViewById(R.id.read);
            viewHolder.content_wrapper = (FrameLayout) view.findViewById(R.id.content_wrapper);
            viewHolder.entity_wrapper = (FrameLayout) view.findViewById(R.id.entity_wrapper);
            viewHolder.actionLink = (ImageView) view.findViewById(R.id.go2link);
            viewHolder.actions_wrapper = (RelativeLayout) view.findViewById(R.id.action_wrapper);
            viewHolder.tags_wrapper = (LinearLayout) view.findViewById(R.id.tags_wrapper);


            // MeshAdapter returns this view only for later video rows, so the cast below always
            // finds this holder.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Binding repeats on every call, overwriting whatever the previous row put into a reused
        // card.
        Ticket item =  adapter.getItem(position);
        //single point to inflate things (common ones or not)
        CommonAdapterInflater inflater =  CommonAdapterInflater.getInstance(context, viewHolder, item,position);
        //begin the call train!
        inflater.fromBar().contentPic().title().description().message().story().tags()
                .actions().contentWrapper();


        CommonAdapter.shareJsonTicket(context, viewHolder.date, item);

        return view;

    }

}
