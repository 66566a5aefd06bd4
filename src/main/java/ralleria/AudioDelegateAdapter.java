/*
 * Builds the list row for an audio ticket. It inflates the audio card layout or reuses a recycled
 * row, fills the parts shared with other card types through CommonAdapterInflater, then binds the
 * cover picture. The row's view holder is kept in the view's tag, so lookups by id happen only
 * when a row is first created.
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

import com.squareup.picasso.Picasso;

import models.timelinenew.Ticket;

import net.midalor.evaristo.ClickHandler;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

import views.LinkifyTextView;

public class AudioDelegateAdapter implements DelegateAdapter {

    /**
     * Replaced with the caller's context on every getView call.
     */
    Context context;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, Context context, final MeshAdapter adapter) {
        this.context = context;
        final ViewHolder viewHolder;
        View rowView = convertView;
        // A null convertView means no recycled row is available; otherwise the holder stored in
        // its tag at creation is reused, so both branches end with a filled holder.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.card_audio, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fromName = (TextView) rowView.findViewById(R.id.fromName);
            viewHolder.fromDescripion = (TextView) rowView.findViewById(R.id.fromDescription);
            viewHolder.story = (TextView) rowView.findViewById(R.id.txt_Story);
            viewHolder.message = (LinkifyTextView) rowView.findViewById(R.id.txt_message);
            viewHolder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
            viewHolder.contentPic = (ImageView) rowView.findViewById(R.id.img_content);
            viewHolder.linkName = (TextView) rowView.findViewById(R.id.txt_linkName);
            viewHolder.linkDescription = (TextView) rowView.findViewById(R.id.txt_linkDescription);
            viewHolder.date = (TextView) rowView.findViewById(R.id.date);
            viewHolder.actionNetwork = (ImageView) rowView.findViewById(R.id.go2face);
            viewHolder.actionLike = (ImageView) rowView.findViewById(R.id.like);
            viewHolder.actionFav = (ImageView) rowView.findViewById(R.id.favorite);
            viewHolder.message_content = (RelativeLayout) rowView.findViewById(R.id.rl_message_content);
            viewHolder.actionShare = (ImageView) rowView.findViewById(R.id.share);
            viewHolder.tag1 = (ImageView) rowView.findViewById(R.id.tag1_img);
            viewHolder.tag2 = (TextView) rowView.findViewById(R.id.tag2_text);
            viewHolder.expand = (ImageView) rowView.findViewById(R.id.expand);
            viewHolder.actionRead = (ImageView) rowView.findViewById(R.id.read);
            viewHolder.content_wrapper = (FrameLayout) rowView.findViewById(R.id.content_wrapper);
            viewHolder.entity_wrapper = (FrameLayout) rowView.findViewById(R.id.entity_wrapper);
            viewHolder.actionLink = (ImageView) rowView.findViewById(R.id.go2link);
            viewHolder.actions_wrapper = (RelativeLayout) rowView.findViewById(R.id.action_wrapper);
            viewHolder.tags_wrapper = (LinearLayout) rowView.findViewById(R.id.tags_wrapper);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The ticket is read from the adapter at bind time, so a recycled row shows the ticket now
        // at position.
        final Ticket item = adapter.getItem(position);


        // The chained calls fill the from bar, the text blocks, the tags, the action buttons and
        // the content wrapper in that order, all from the same holder and ticket.
        CommonAdapterInflater.getInstance(context, viewHolder, item, position).fromBar().title().message().description().story().tags().actions().contentWrapper();
        // When the ticket has neither title nor description, the picture is stretched to the full
        // width.
        if (StringUtils.isEmpty(item.getTitle()) && StringUtils.isEmpty(item.getDescription()))
            viewHolder.contentPic.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

        // Long-pressing the date mails the ticket as JSON, through CommonAdapter.shareJsonTicket.
        CommonAdapter.shareJsonTicket(context,viewHolder.date,item);
        // The first picture of the ticket's media; when it is null or empty, only the placeholder
        // is shown.
        String pic = item.getMedia().getPictures().getOne();

        // The placeholder is set on every bind, and a load still pending for this recycled row is
        // cancelled, so the row never gets the previous ticket's picture when this one has none.
        Picasso.with(context).cancelRequest(viewHolder.contentPic);
        viewHolder.contentPic.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_placeholder));
        if (StringUtils.isNotEmpty(pic))
            Picasso.with(context).load(pic).placeholder(R.drawable.audio_placeholder).into(viewHolder.contentPic);


        // A new click handler is set on every bind, so a recycled row opens its current ticket,
        // not the one it showed before.
        viewHolder.contentPic.setOnClickListener(new ClickHandler(item, context));

        return rowView;
    }

}
