/*
 * Builds a URL for an image proxy that resizes a source image. init creates a fresh shared
 * instance, and the setters then fill it in.
 */
package utils;

import android.net.Uri;

public class ImageResizerService {
    static ImageResizerService instance;
    String url;

    int w;
    int h;
    int ttl;


    /**
     * Must be called before the setters, because each setter writes to the static instance and not
     * to this.
     */
    public static ImageResizerService init(String url) {
        instance = new ImageResizerService();
        instance.url = url;
        return instance;
    }

    public ImageResizerService width(int w) {
        instance.w = w;
        return instance;
    }

    public ImageResizerService heigth(int h) {
        instance.h = h;
        return instance;
    }

    public ImageResizerService ttl(int ttl) {
        instance.ttl = ttl;
        return instance;
    }

    /**
     * Zero values are left out. For example, a url with width(300) only gives
     * "?url=...&resize_w=300&container=focus". The url is encoded, so its own query and fragment
     * stay part of it.
     */
    public String build() {

        String resize_url = "https://images1-focus-opensocial.googleusercontent.com/gadgets/proxy";
        resize_url += "?url=" + Uri.encode(url);
        if (w != 0) resize_url += "&resize_w=" + w;
        if (h != 0) resize_url += "&resize_h=" + h;
        if (ttl != 0) resize_url += "&refresh=" + ttl;
        resize_url += "&container=focus";
        return resize_url;
    }
}
