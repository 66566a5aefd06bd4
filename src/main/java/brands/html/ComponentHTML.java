package brands.html;

import brands.ComponentObject;

import org.jsoup.nodes.Element;

/**
 * Base of a brand component rendered into the expanded page: its markup, a <style> block and a
 * <script> block. Class, id and function names get the component's trigger id as suffix, so
 * several components can share one page.
 */
public abstract class ComponentHTML {

    protected ComponentObject object;

    public ComponentHTML(ComponentObject object) {
        this.object = object;
    }

    /**
     * "banner" gives "banner_<idTrigger>" and ".banner" gives ".banner_<idTrigger>", so the CSS
     * selector and the HTML class match. Characters not allowed in a JS name become "_".
     */
    protected String getUniqueName(String name) {
        return name + "_" + String.valueOf(object.getIdTrigger()).replaceAll("[^A-Za-z0-9_]", "_");
    }

    public abstract Element getHTML();

    public abstract String getStyle();

    public abstract String getJS();
}
