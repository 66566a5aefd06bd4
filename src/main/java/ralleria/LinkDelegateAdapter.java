/*
 * Renders a link card. It inflates card_linkv3 for a new row, or reuses the holder cached in the
 * view's tag, and binds the ticket through the CommonAdapterInflater chain, including
 * contentPic(). It then adjusts the link area. When the ticket has neither a title nor a
 * description, the content picture is widened to its parent, and when the first picture is also
 * empty, the whole link layout is hidden. CommonAdapter.shareJsonTicket receives the date view and
 * the ticket last.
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

import org.apache.commons.lang3.StringUtils;

import utils.ViewUtils;

import views.LinkifyTextView;

public class LinkDelegateAdapter implements DelegateAdapter {

    Context context;

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context context,
                        MeshAdapter adapter) {

        this.context = context;
        View view = convertView;
        ViewHolder viewHolder;
        // A new row looks up every widget the shared inflater uses, plus linklayout, which this
        // class shows or hides below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.card_linkv3, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fromName = (TextView) view.findViewById(R.id.fromName);
            viewHolder.fromDescripion = (TextView) view.findViewById(R.id.fromDescription);
            viewHolder.story = (TextView) view.findViewById(R.id.txt_Story);
            viewHolder.message = (LinkifyTextView) view.findViewById(R.id.txt_message);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.contentPic = (ImageView) view.findViewById(R.id.img_content);
            viewHolder.linkName = (TextView) view.findViewById(R.id.txt_linkName);
            viewHolder.linkDescription = (TextView) view.findViewById(R.id.txt_linkDescription);

            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.actionNetwork = (ImageView) view.findViewById(R.id.go2face);
            viewHolder.actionLike = (ImageView) view.findViewById(R.id.like);
            viewHolder.actionFav = (ImageView) view.findViewById(R.id.favorite);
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
            viewHolder.linklayout = (RelativeLayout) view.findViewById(R.id.linklayout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Ticket item = adapter.getItem(position);

        CommonAdapterInflater common = CommonAdapterInflater.getInstance(context, viewHolder, item,
                position);
        // contentPic() runs before description(), so any width change that description() makes to
        // the picture comes after the image load has started.
        common.fromBar().contentPic().title().message().description().message().story().tags()
                .actions().contentWrapper();

        // Applies the same widening that description() applies to a ticket with no title and no
        // description.
        if (StringUtils.isEmpty(item.getTitle()) && StringUtils.isEmpty(item.getDescription())) {
            viewHolder.contentPic.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Example: an empty title, an empty description and no first picture leave nothing to
        // show, so linklayout is hidden; if any one of the three is present, it is shown.
        if (StringUtils.isEmpty(item.getTitle()) && StringUtils.isEmpty(item.getDescription())
                && StringUtils.isEmpty(item.getMedia().getPictures().getOne())) {
            ViewUtils.hide(viewHolder.linklayout);
        } else {
            ViewUtils.show(viewHolder.linklayout);
        }

        CommonAdapter.shareJsonTicket(context, viewHolder.date, item);
        return view;
    }

}
