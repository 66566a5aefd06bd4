/*
 * Builds or reuses the status card, which MeshAdapter also uses for tickets with a null or unknown
 * content type. A fresh view inflates card_status and gets a ViewHolder with the card's child
 * views, including divider and tag; a recycled view gets its holder back from its tag. The ticket
 * is then read from the calling MeshAdapter and bound by a shorter CommonAdapterInflater chain
 * with no picture, title or description steps. The date view and ticket then go to
 * CommonAdapter.shareJsonTicket.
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

public class StatusDelegateAdapter implements DelegateAdapter {
    private Context context;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent, Context context,MeshAdapter adapter) {
         View view = convertView;
        this.context = context;
        ViewHolder viewHolder;
        // Lookups happen only for a new view; recycled views reuse the holder saved below.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.card_status, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fromName = (TextView) view.findViewById(R.id.fromName);
            viewHolder.story = (TextView) view.findViewById(R.id.txt_Story);
            viewHolder.message = (LinkifyTextView) view.findViewById(R.id.txt_message);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.divider = view.findViewById(R.id.divider);
            viewHolder.actionNetwork = (ImageView) view.findViewById(R.id.go2face);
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


            // MeshAdapter only recycles a view for the same view type, so the cast in the else
            // branch always finds a holder filled for this layout.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }

        // Every call rebinds, since a recycled card may have shown another ticket before.
        Ticket item = adapter.getItem(position);
        //single point to inflate things (common ones or not)
        CommonAdapterInflater inflater =   CommonAdapterInflater.getInstance(context,viewHolder,item,position);
        //begin the call train!
        inflater.fromBar().message().story().tags().actions().contentWrapper();
        CommonAdapter.shareJsonTicket(context, viewHolder.date, item);
        return view;
    }


}
