package utils.css;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects CSS rules and emits them in order inside one <style> block, ready for the page head.
 */
public class CSSDoc {

    private List<String> rules = new ArrayList<String>();

    public void addClassAtributes(String rule) {
        rules.add(rule);
    }

    public String getCSS() {
        StringBuilder sb = new StringBuilder();
        sb.append("<style>");
        for (String r : rules)
            sb.append(r);
        sb.append("</style>");
        return sb.toString();
    }
}
