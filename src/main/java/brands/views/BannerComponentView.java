package brands.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import brands.ComponentObject;

import com.squareup.picasso.Picasso;

import inbrowser.InBrowsing;

/**
 * Native form of the banner component: the banner image across the full width; a tap opens the
 * component's landing page in the in-app browser.
 */
public class BannerComponentView extends RelativeLayout {

    public BannerComponentView(final Context context, final ComponentObject object) {
        super(context);

        ImageView banner = new ImageView(context);
        banner.setAdjustViewBounds(true);
        banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (object.getImage() != null && object.getImage().length() != 0)
            Picasso.with(context).load(object.getImage()).into(banner);

        if (object.getAction() != null && object.getAction().getUrl() != null) {
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InBrowsing.openInMeshWeb(context, object.getAction().getUrl());
                }
            });
        }
    }
}
