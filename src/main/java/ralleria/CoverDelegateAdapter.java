/*
 * Renders a cover-style card. It inflates card_cover only for a new row and caches the widgets in
 * a ViewHolder kept in the view's tag. It then binds the ticket at the given position through the
 * shared CommonAdapterInflater chain, leaving out contentPic(), and loads the cover image itself
 * at screen width. CommonAdapter.shareJsonTicket receives the date view and the ticket last.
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropTransformation;

import models.timelinenew.Ticket;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

import views.LinkifyTextView;

public class CoverDelegateAdapter implements DelegateAdapter {

    private Context context;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, final Context context, final MeshAdapter adapter) {

        View view = convertView;
        this.context = context;

        final ViewHolder viewHolder;

        // Inflation and the view lookups happen only for a new row; a recycled row reuses the
        // holder from its tag.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.card_cover, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fromName = (TextView) view.findViewById(R.id.fromName);
            viewHolder.story = (TextView) view.findViewById(R.id.txt_Story);
            viewHolder.message = (LinkifyTextView) view.findViewById(R.id.txt_message);
            viewHolder.avatar = (ImageView)  view.findViewById(R.id.avatar);
            viewHolder.contentPic = (ImageView) view.findViewById(R.id.img_content);
            viewHolder.linkDescription = (TextView)  view.findViewById(R.id.txt_linkDescription);
            viewHolder.linkName = (TextView) view.findViewById(R.id.txt_linkName);
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.actionNetwork = (ImageView) view.findViewById(R.id.go2face);
            viewHolder.actionLike = (ImageView) view.findViewById(R.id.like);
            viewHolder.actionFav = (ImageView) view.findViewById(R.id.favorite);
            viewHolder.actionLink = (ImageView) view.findViewById(R.id.go2link);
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

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        final Ticket item = adapter.getItem(position);

        final CommonAdapterInflater common = CommonAdapterInflater.getInstance(context, viewHolder, item, position);
        // contentPic() is not in this chain because the cover image is loaded below with its own
        // sizing and crop.
        common
                .fromBar()
                .description()
                .message()
                .title()
                .story()
                .tags()
                .actions()
                .contentWrapper();

        // A color placeholder is set first, so a recycled row does not show the previous cover
        // while this one loads.
        viewHolder.contentPic.setImageDrawable(context.getResources().getDrawable(R.color.roxo_claro));
        if(StringUtils.isNotEmpty(item.getMedia().getPictures().getOne())){
            // Resizing to screen width with a height of 0 keeps the aspect ratio.
            // CropTransformation then keeps a window of screen width by the photo_heigth
            // dimension, anchored at the top. On error, the same sizing is tried once with the
            // original picture URL.
            Picasso.with(context).load(item.getMedia().getPictures().getOne())
                    .resize(MidalorApplication.getInstance().getScreen_width(), 0)
                    .transform(new CropTransformation(MidalorApplication.getInstance().getScreen_width(), context.getResources().getDimensionPixelSize(R.dimen.photo_heigth), CropTransformation.CropType.TOP))
                    .into(viewHolder.contentPic, new Callback(){


                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                            Picasso.with(context).load(item.getMedia().getPictures().getOriginal())
                                    .resize(MidalorApplication.getInstance().getScreen_width(), 0)
                                    .transform(new CropTransformation(MidalorApplication.getInstance().getScreen_width(), context.getResources().getDimensionPixelSize(R.dimen.photo_heigth), CropTransformation.CropType.TOP))
                                    .into(viewHolder.contentPic);
                        }

                    });
        }

        // Replaces the listener set by contentWrapper(), so on this card a content tap expands the
        // row without logging analytics.
        viewHolder.content_wrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonAdapter.expand(context, position);
            }
        });


        CommonAdapter.shareJsonTicket(context, viewHolder.date, item);
        return view;
    }

}
