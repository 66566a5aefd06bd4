/*
 * Maps a component's numeric id to one of two renderers: an HTML, CSS and JavaScript generator for
 * web display, or an Android RelativeLayout view for native display. Both factories read only
 * ComponentObject.getId() and share the id constants below.
 */
package brands;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import brands.html.BannerComponentHTML;
import brands.html.ComponentHTML;
import brands.html.VoucherComponentHTML;
import brands.views.BannerComponentView;
import brands.views.VoucherComponentView;

public class ComponentBuilder {
    /**
     * Only BANNER and VOUCHER have cases in the two factories below, so CLICK2CALL or any other id
     * makes them return null, which callers must check.
     */
    public static final int CLICK2CALL= 0;
    public static final int BANNER    = 1;
    public static final int VOUCHER   = 2;

    public static ComponentHTML getHtmlComponent(ComponentObject object){
        ComponentHTML html = null;
        switch (object.getId()) {
            case BANNER:
                html = new BannerComponentHTML(object);
                break;

            case VOUCHER:
                html = new VoucherComponentHTML(object);
                break;
        }
        return  html;
    }

    public static View getNativeComponent(Context context, ComponentObject object){
        RelativeLayout  view = null;
        switch (object.getId()) {
            case BANNER:
                view = new BannerComponentView(context,object);
                break;

            case VOUCHER:
                view = new VoucherComponentView(context,object);
                break;

        }
        return  view;
    }
}
