/*
 * Turns a ticket's article HTML into a full page: it parses the HTML with jsoup against the
 * article URL, adds the stylesheet and viewport, then adds an entity card, a title and a read-more
 * button. Video iframes, player links and audio tags are replaced by thumbnail links, bare images
 * are wrapped in links to themselves, and brand component markup, styles and scripts are appended.
 * applyStyle is the entry point and fixes the order of these passes. Along the way detectFreeBirds
 * adds the href of each ms-external link to the caller's set.
 */
package pager_view;

import android.content.Context;
import android.util.Log;

import brands.ComponentBuilder;
import brands.ComponentObject;
import brands.html.ComponentHTML;

import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.timelinenew.Ticket;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

import utils.Logger;
import utils.Time;

public class HtmlUtils {
    /**
     * debug is a local constant false, so the transform branch always runs; the result is the
     * whole document, head included, and freeBirdUrls is filled as a side effect.
     */
    public static String applyStyle(String html, String title, String title_link, Context context, Ticket ticket, HashSet<String> freeBirdUrls) {
        boolean debug = false;
        // The href is relative, so under HTML rules it resolves against the base URL the page is
        // later loaded with.
        String styles = "<link rel=\"stylesheet\" type=\"text/css\" href=\"./style.css\"/>";
        if (!debug) {
            // Null or empty input returns the literal placeholder with no styling and adds nothing
            // to the free-bird set.
            if (StringUtils.isEmpty(html)) {
                html = "Empty expand";
            } else {
                // The article's own address is the base its relative links and images resolve against.
                Document doc = Jsoup.parse(html, StringUtils.defaultString(title_link));
                // Prepending puts this stylesheet first in head, so styles that brand components
                // append later win over it at equal specificity.
                doc.head().prepend(styles);

                /********************** NEEDED TO SUPPORT RESPONSIVE DESIGNS *****************************/
                doc.head().append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\" />");

                // The header and footer come before the video, audio and image passes, and brands
                // come after them, so brand markup is never rewritten and its images are not
                // wrapped in links.
                addHeaderAndFooter(doc, title_link, title, ticket);
                detectFreeBirds(doc, freeBirdUrls);

                replaceVideosElement(doc);
                replaceAudioElement(doc);
                setImagesClickable(doc);
                addBrand(doc, ticket);
                html = doc.outerHtml();
            }
        }
        return html;
    }

    /**
     * With null triggers nothing is added; otherwise each trigger's markup goes at the end of
     * body, and its style and script at the end of head.
     */
    private static void addBrand(Document doc, Ticket ticket) {
        if(ticket.getTriggers() != null) {
            for (ComponentObject trigger : ticket.getTriggers()) {
                ComponentHTML componentHTML = ComponentBuilder.getHtmlComponent(trigger);
                doc.body().appendChild(componentHTML.getHTML());
                doc.head().append(componentHTML.getStyle());
                doc.head().append(componentHTML.getJS());
            }
        }
    }

    private static void addHeaderAndFooter(Document doc, String title_link, String title, Ticket ticket) {
        // The chain from getEntities to getAvatars must be non-null; only the final avatar URL may
        // be null.
        String avatar = ticket.getEntities().getFromUnique().getAvatars().getLarge();
        // The avatar sits inside a single-quoted CSS url() within a double-quoted style attribute;
        // escapeHtml4 covers the double quote but not the apostrophe, so ' becomes %27, turning
        // a'b.jpg into a%27b.jpg.
        avatar = avatar == null ? null : StringEscapeUtils.escapeHtml4(avatar).replace("'", "%27");
        String name = StringEscapeUtils.escapeHtml4(ticket.getEntities().getFromUnique().getName().getFull());
        String escapedTitle = StringEscapeUtils.escapeHtml4(title);
        String escapedTitleLink = StringEscapeUtils.escapeHtml4(title_link);
        String date = "";
        // With hours on, the date starts as hour, "h", minutes; with day on, a bold day and month
        // name follow after a space, so both flags give the time and then the date.
        if (ticket.getBuilder().getExpand().getDate().isVisible() && ticket.getBuilder().getExpand().getDate().isHours())
            date = Time.getHour(ticket.getCreated().getUnix()) + "h" + Time.getMinutes(ticket.getCreated().getUnix());

        if (ticket.getBuilder().getExpand().getDate().isVisible() && ticket.getBuilder().getExpand().getDate().isDay())
            date += " <b>" + Time.getDay(ticket.getCreated().getUnix()) + " " + Time.num2month(Integer.parseInt(Time.getMonth(ticket.getCreated().getUnix()))) + "</b>";

        String entityCard = "<header class=\"header_entity\">" +
                "<div class=\"avatar_div\">" +
                "<div class=\"avatar\" style=\"background-image: url('" + avatar + "');  background-color:transparent;\"/></div>" +
                "<div class=\"date\">" +
                "<span class=\"date-text\">" + date + "</span>" +
                "</div>" +
                "<div class=\"name\">" + name + "</div>" +
                "</header>";

        // The title is shown only when it is non-empty and the builder's body enables it; it gets
        // an href only if title_link is non-empty.
        if (StringUtils.isNotEmpty(title) && ticket.getBuilder().getExpand().getBody().isTitle()) {
            String titleHtml = "<br>" +
                    "<a class=\"titlelink\"" + (StringUtils.isNotEmpty(title_link) ? "href=\"" + escapedTitleLink + "\"" : "") + ">" +
                    escapedTitle +
                    "</a>" +
                    "<br><br>";
            doc.body().prepend(titleHtml);
        }
        if (ticket.getBuilder().getExpand().isEntityCard()) {
            // Prepended after the title, so the entity card ends up above it.
            doc.body().prepend(entityCard);
        }
        // Any exception along the builder chain leaves read-more off.
        boolean readMoreEnabled = false;
        try {
            readMoreEnabled = ticket.getBuilder().getExpand().getExpandData().isReadMore();
        } catch (Exception e) {
        }

        // The button goes at the very end of body, and only for non-audio posts that have a link.
        if (StringUtils.isNotEmpty(title_link) && !ticket.getContentType().equals("audio") && readMoreEnabled) {

            String originalbutton = "<a href=\"" + escapedTitleLink + "\" class=\"buttonm\">Ver notícia no site</a>";
            doc.body().append(originalbutton);
        }
    }

    /**
     * Only iframes whose src mentions one of the listed hosts or extensions are replaced; others
     * stay.
     */
    private static void replaceVideosElement(Document doc) {
        Elements elements = doc.select("iframe");
        for (Element element : elements) {
            String videoLink = element.attr("src");
            if (videoLink.contains("youtube") || videoLink.contains("vimeo") || videoLink.contains(".mp4") || videoLink.contains(".mp3") || videoLink.contains("youtu.be")) {
                // Group 4 is the embed id: a youtube.com src with path /embed/abc123?rel=0 gives
                // abc123 and the sddefault.jpg thumbnail for it.
                Pattern embedId = Pattern.compile("^(https?://)(www\\.)?(youtube\\.com|youtu.be)/embed/([\\w-]+).*$");
                Matcher m = embedId.matcher(videoLink);
                m.find();
                String videoThumbnail = "";
                // For Vimeo or file sources find fails, group throws, and the thumbnail stays
                // empty.
                try {
                    Log.d("FRED", m.toString());
                    String id = m.group(4);
                    videoThumbnail = "http://img.youtube.com/vi/" + id + "/sddefault.jpg";
                } catch (Exception e) {
                }
                String playTag = "video.png";
                String newElem = "<div style=\"width: 100%;z-index: 0; position:relative\"><p><a href=\"" + StringEscapeUtils.escapeHtml4(videoLink) + "\" style=\"display:block\"><img src=\"" + StringEscapeUtils.escapeHtml4(videoThumbnail) + "\" class=\"mvideo\"/><img src=\"" + playTag + "\" class = \"mplay\"/></a></p></div>";
                Log.d("FRED", newElem);
                // Inserting before and then removing keeps the replacement at the iframe's
                // position; the Elements list was selected beforehand, so removing does not
                // disturb the loop.
                element.before(newElem);
                element.remove();
            } else {
                continue;
            }
        }

        // Existing player anchors are rebuilt into the same markup, with the thumbnail taken from
        // the first img inside them that has a src.
        Elements youtubeVideos = doc.select("a.ms-video, a.ms-player");
        for (Element e : youtubeVideos) {
            String videoLink = e.attr("href");
            String videoThumbnail = e.select("img").attr("src");
            String newElem = "<div style=\"width: 100%;z-index: 0; position:relative\"><p><a href=\"" + StringEscapeUtils.escapeHtml4(videoLink) + "\" style=\"display:block\"><img src=\"" + StringEscapeUtils.escapeHtml4(videoThumbnail) + "\" class=\"mvideo\"/><img src=\"video.png\" class = \"mplay\"/></a></p></div>";
            Log.d("FRED", newElem);
            e.before(newElem);
            e.remove();
        }

    }

    /**
     * Raw href values are stored as written, not resolved against the base; a repeated link is
     * kept once by the set.
     */
    public static void detectFreeBirds(Document doc, HashSet<String> freeBirds) {
        Elements externalLinks = doc.select("a.ms-external");
        for (Element element : externalLinks) {
            String link = element.attr("href");
            Logger.printDebug("FreeBird detected: " + link);
            freeBirds.add(link);
        }
    }

    /**
     * Only the src attribute is read, so an audio tag that uses source children gets an empty
     * href.
     */
    private static void replaceAudioElement(Document doc) {
        Elements elements = doc.select("audio");
        for (Element element : elements) {
            String audioLink = element.attr("src");
            String playTag = "play_audio.png";
            String newElem = "<a href=\"" + StringEscapeUtils.escapeHtml4(audioLink) + "\"><img style=\"height:35px;\" src=\"" + playTag + "\"/a>";
            element.before(newElem);
            element.remove();
        }
    }

    /**
     * Selects images with a src whose parent is not a link, so images already inside anchors,
     * including the video thumbnails built above, are left alone.
     */
    private static void setImagesClickable(Document doc) {
        Elements imgs = doc.select(":not(a) > img[src]");
        for (Element e : imgs) {
            Element a = new Element(Tag.valueOf("a"), "");
            // absUrl resolves against the title_link base, so img/p.jpg on a page under /a/
            // becomes the absolute path under /a/; if that yields nothing, the raw src is kept.
            String src = StringUtils.defaultIfEmpty(e.absUrl("src"), e.attr("src"));
            a.attr("href", src);
            // The link first takes the image's place in the tree; then the image, with its src set
            // to the absolute form, is moved inside it.
            e.replaceWith(a);
            // The image itself goes into the link, so it keeps its other attributes.
            a.appendChild(e.attr("src", src));
        }
    }

}
