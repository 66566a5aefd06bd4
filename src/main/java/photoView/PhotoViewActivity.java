/*
 * Shows one picture full screen with an optional caption. Callers start it through open, which
 * packs the pictures, message, description and expandable flag into the intent. onCreate reads
 * these back and hands the image load to PicassoPlus. Zoom handling is attached only after a load
 * succeeds with a drawable in place. The caption shows the message, or the description when there
 * is no message, rendered as HTML; tapping the photo toggles the caption and tapping the caption
 * hides it.
 */
package photoView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import images.PicassoPlus;

import models.timelinenew.Pictures;

import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

import utils.CustomLinkMovementMethod;

public class PhotoViewActivity extends Activity {
    private ImageView mImageView;
    /**
     * Stays null until the first successful load that leaves a drawable in the image view.
     */
    PhotoViewAttacher mAttacher;
    private TextView message;

    /**
     * The extra keys written here must match the keys onCreate reads back.
     */
    public static void open(Context context, Pictures pics, String message, String description, boolean expandable) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        Log.d("KIRA", "Expandable: " + expandable);
        intent.putExtra("pictures", pics);
        intent.putExtra("msg", message);
        intent.putExtra("description", description);
        intent.putExtra("expandable", expandable);
        context.startActivity(intent);
    }

    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);
        getActionBar().hide();
        // These defaults apply when the intent carries no extras, in which case a null pics
        // reaches PicassoPlus.
        Pictures pics = null;
        String msg = "";
        String description = "";
        boolean expandable = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pics = (Pictures) extras.getSerializable("pictures");
            msg = extras.getString("msg");
            description = extras.getString("description");
            expandable = extras.getBoolean("expandable");
        }
        mImageView = (ImageView) findViewById(R.id.iv_photo);
        progress = (ProgressBar) findViewById(R.id.progressBar1);
        final PicassoPlus picasso = PicassoPlus.getInstance(this, pics, mImageView, false, true);
        // The caller's expandable flag goes straight into setLoadOriginal.
        picasso.setLoadOriginal(expandable);
        picasso.setCallback(new PicassoPlus.PicassoPlusCallback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                // The attacher needs a drawable already set; without one, neither zoom nor the
                // photo-tap caption toggle is installed.
                if (mImageView.getDrawable() != null) {
                    mAttacher = new PhotoViewAttacher(mImageView);
                    mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mAttacher.setOnPhotoTapListener(new PhotoTapListener());
                }
            }

            @Override
            public void onFailure() {

            }
        });
        picasso.load();
        message = (TextView) findViewById(R.id.tv_message);
        // The message takes priority over the description; when both are empty, the caption keeps
        // the text from the layout.
        if (StringUtils.isNotEmpty(msg))
            message.setText(Html.fromHtml(msg));
        else if (StringUtils.isNotEmpty(description))
            message.setText(Html.fromHtml(description));
        // Links are added after setText so that URLs inside the chosen caption become clickable.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        message.setMovementMethod(new CustomLinkMovementMethod(PhotoViewActivity.this) {
            @Override
            public void onTextViewClick() {
                message.setVisibility(View.GONE);
            }

            @Override
            public void onLinkClick(String url) {
                super.onLinkClick(url);

            }
        });

    }

    // Toggles the caption when the photo is tapped
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // An empty caption is never toggled, so tapping cannot reveal an empty text bar; only
            // the VISIBLE and GONE states switch.
            if (!message.getText().toString().equals("")) {
                switch (message.getVisibility()) {
                    case View.VISIBLE:
                        message.setVisibility(View.GONE);
                        break;
                    case View.GONE:
                        message.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }
}
