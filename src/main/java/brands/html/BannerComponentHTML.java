/*
 * Renders a banner as a single img element whose click calls two generated JavaScript functions,
 * and supplies the matching stylesheet and script. getHTML names those functions with
 * getUniqueName, and getJS creates functions under the same getUniqueName keys, each bound to the
 * component's trigger id. The keys in the two methods must therefore stay in step.
 */
package brands.html;

import brands.ComponentObject;

import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

import utils.css.CSSBuilder;
import utils.css.CSSDoc;
import utils.css.CSSProperties;
import utils.js.JSBuilder;

public class BannerComponentHTML extends ComponentHTML implements CSSProperties {


    public BannerComponentHTML(ComponentObject object){
        super(object);
    }


    @Override
    public Element getHTML() {
        Attributes att = new Attributes();
        att.put("src",object.getImage());
        att.put("class", getUniqueName("banner"));
        // A click runs the go2landingSpot function first and then the justPing function.
        att.put("onClick",getUniqueName("go2landingSpot") + "(); " + getUniqueName("justPing")+"();");
        return new Element(Tag.valueOf("img"),"",att);
    }

    @Override
    public String getStyle() {


        CSSDoc cssDoc = new CSSDoc();

        CSSBuilder bannerCSS = new CSSBuilder();
        bannerCSS.addClass(getUniqueName(".banner"))
                .addAttribute("height","auto")
                .addAttribute("width","100%");
        cssDoc.addClassAtributes(bannerCSS.build());

        return cssDoc.getCSS();
    }

    @Override
    public String getJS() {
        JSBuilder jsb = new JSBuilder();
        jsb.createJavaFunction(getUniqueName("justPing"),"justPing",object.getIdTrigger(),null);
        jsb.createJavaFunction(getUniqueName("go2landingSpot"),"go2landingSpot",object.getIdTrigger(),null);

        return jsb.build();
    }


}
