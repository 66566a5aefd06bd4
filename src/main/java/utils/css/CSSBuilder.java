package utils.css;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one CSS rule: a selector and its declarations, as "selector{prop:value;...}".
 * Declarations whose value is null are left out.
 */
public class CSSBuilder {

    private String selector;
    private List<String> attributes = new ArrayList<String>();

    public CSSBuilder addClass(String selector) {
        this.selector = selector;
        return this;
    }

    public CSSBuilder addAttribute(String property, String value) {
        if (value != null)
            attributes.add(property + ":" + value + ";");
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        sb.append(selector).append("{");
        for (String a : attributes)
            sb.append(a);
        sb.append("}");
        return sb.toString();
    }
}
