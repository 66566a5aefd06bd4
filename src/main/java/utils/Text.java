/*
 * Text helpers: capitalizing, finding URLs in a text, and link spans without underline.
 */
package utils;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Patterns;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class Text {

    /**
     * Upper-cases the first character and leaves the rest as it is ("uUID" gives "UUID").
     */
    public static String capitalize(String text) {
        return StringUtils.capitalize(text);
    }

    /**
     * The web URLs found in the text, in order.
     */
    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<String>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    /**
     * Replaces every URLSpan of the text by one drawn without underline.
     */
    public static Spannable removeUnderlines(Spannable text) {
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        return text;
    }

    private static class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
