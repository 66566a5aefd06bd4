/*
 * Renders a voucher request form: a price table built from the first element, name and email
 * inputs prefilled from the application's session data, and a submit button whose click calls a
 * generated voucherRequest function. getStyle colors these parts from the component and element
 * styles, and getJS creates that function with the two input ids, so the getUniqueName keys must
 * match across all three methods. Lists are indexed by position without checks, so the component
 * needs at least one element and a form element with at least three items, one named button.
 */
package brands.html;

import brands.ComponentObject;

import java.util.ArrayList;
import java.util.List;

import models.timeline.SessionData;

import net.midalor.evaristo.MidalorApplication;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

import utils.css.CSSBuilder;
import utils.css.CSSDoc;
import utils.css.CSSProperties;
import utils.js.JSBuilder;

public class VoucherComponentHTML extends ComponentHTML implements CSSProperties {

    public VoucherComponentHTML(ComponentObject object) {
        super(object);
    }

    @Override
    public Element getHTML() {
        Attributes formAtt = new Attributes();
        formAtt.put("class",getUniqueName("form_elem"));
        // Outer container. Children are appended at the end in the order table, name, email,
        // button, which sets their order in the document.
        Element el        = new Element(Tag.valueOf("div"),"",formAtt);

        Attributes attTitle = new Attributes();
        attTitle.put("class",getUniqueName("priceTable"));
        Element title      = new Element(Tag.valueOf("table"),"",attTitle);
        {
            Element titleRow = new Element(Tag.valueOf("tr"), "");
            // priceElement
            Attributes attPriceElement = new Attributes();
            attPriceElement.put("class",getUniqueName("titlePrice"));
            Element titlePrice = new Element(Tag.valueOf("td"),"",attPriceElement);
            // The price cell shows the value of the first element, and the description cell below
            // shows its title.
            titlePrice.appendText(object.getElements().get(0).getValue());
            {
                // priceElementDescription
                Attributes attDescElement = new Attributes();
                attDescElement.put("class",getUniqueName("titleDesc"));
                Element titleDesc = new Element(Tag.valueOf("td"),"",attDescElement);
                titleDesc.appendText(object.getElements().get(0).getTitle());

                // Cells are added only after both exist, price before description, so the price
                // fills the left column.
                titleRow.appendChild(titlePrice);
                titleRow.appendChild(titleDesc);
            }
            title.appendChild(titleRow);
        }


        // Name and email are prefilled from the current session
        SessionData.Session_data session_data = MidalorApplication.getInstance().getSessionData();

        Attributes att = new Attributes();
        att.put("type","text");
        att.put("class",getUniqueName("ev_inputs"));
        att.put("id",getUniqueName("ev_name"));
        // Placeholders come from the form element's items by position: item 0 labels the name
        // input and item 1 labels the email input.
        att.put("placeHolder",object.getElementByName("form").getItem().get(0).getLabel());
        // A space and the last name are added only when StringUtils.isNotEmpty holds, so a null or
        // empty last name leaves just the first name. For first name X and last name Y, the value
        // is "X Y". A null first name would be concatenated as the text null.
        att.put("value",session_data.getFirst_name() + (StringUtils.isNotEmpty(session_data.getLast_name()) ? " " + session_data.getLast_name() : ""));
        Element name      = new Element(Tag.valueOf("input"),"",att);


        Attributes attEmail = new Attributes();
        attEmail.put("type","email");
        attEmail.put("class",getUniqueName("ev_inputs"));
        attEmail.put("id",getUniqueName("ev_email"));
        attEmail.put("placeHolder",object.getElementByName("form").getItem().get(1).getLabel());
        attEmail.put("value",session_data.getEmail());
        Element email      = new Element(Tag.valueOf("input"),"",attEmail);

        Attributes attSubmit = new Attributes();
        attSubmit.put("class",getUniqueName("ev_submit"));
        // This handler name must equal the one getJS creates, since both come from
        // getUniqueName("voucherRequest").
        attSubmit.put("onClick",getUniqueName("voucherRequest") + "()");
        Element submit = new Element(Tag.valueOf("button"),"",attSubmit);
        // Unlike the inputs above, the button label is looked up by the name button rather than by
        // position.
        submit.appendText(object.getElementByName("form").getItemByName("button").getLabel());


        el.appendChild(title);
        el.appendChild(name);
        el.appendChild(email);
        el.appendChild(submit);
        return  el;

    }

    @Override
    public String getStyle() {
        CSSDoc cssDoc = new CSSDoc();

        CSSBuilder titleTableBuilder = new CSSBuilder();
            // The price table, as getHTML names it, takes the full width.
            titleTableBuilder.addClass(getUniqueName(".priceTable"))
                .addAttribute("width","100%");

        CSSBuilder titlePriceBuilder = new CSSBuilder();
            titlePriceBuilder.addClass(getUniqueName(".titlePrice"))
                    .addAttribute("text-align","right")
                    .addAttribute("vertical-align","middle")
                    .addAttribute("width","25%")
                    .addAttribute("padding-right","10px")
                    .addAttribute("color",object.getElements().get(0).getStyle().getTextColor())
                    .addAttribute("font-size","47px");

        CSSBuilder titleDescBuilder = new CSSBuilder();
        titleDescBuilder.addClass(getUniqueName(".titleDesc"))
                .addAttribute("text-align","left")
                .addAttribute("vertical-align","middle")
                .addAttribute("width","75%")
                .addAttribute("padding-right","10px")
                .addAttribute("color",object.getElements().get(0).getStyle().getTextColor())
                .addAttribute("font-size","17px").addAttribute("line-height","106%");


        CSSBuilder formCSS = new CSSBuilder();
            formCSS
                    .addClass(getUniqueName(".form_elem"))
                    .addAttribute("background-color",object.getStyle().getBackgroundColor())
                    .addAttribute("padding","10px 20px 17px 20px");

        CSSBuilder inputCSS = new CSSBuilder();
            inputCSS.addClass(getUniqueName("input.ev_inputs"))
                    .addAttribute("height","50px")
                    .addAttribute("width","100%")
                    .addAttribute("margin-bottom","7px")
                    .addAttribute("background-color",object.getElementByName("form").getItem().get(0).getStyle().getBackgroundColor())
                    .addAttribute("border","2px solid "+object.getElementByName("form").getItem().get(0).getStyle().getBorderColor())
                    .addAttribute("color",object.getElementByName("form").getItem().get(0).getStyle().getTextColor())
                    .addAttribute("text-align","center")
                    .addAttribute("outline","0")
                    .addAttribute("font-size","16px");

        CSSBuilder submitCSS = new CSSBuilder();
           submitCSS.addClass(getUniqueName(".ev_submit"))
                    .addAttribute("height","50px")
                    .addAttribute("width","100%")
                    .addAttribute("background-color",object.getElementByName("form").getItem().get(2).getStyle().getBackgroundColor())
                    .addAttribute("border","2px solid "+object.getElementByName("form").getItem().get(2).getStyle().getBorderColor())
                    .addAttribute("font-size","16px")
                    .addAttribute("color",object.getElementByName("form").getItem().get(2).getStyle().getTextColor())
                    .addAttribute("outline","0");

        cssDoc.addClassAtributes(titleTableBuilder.build());
        cssDoc.addClassAtributes(titlePriceBuilder.build());
        cssDoc.addClassAtributes(titleDescBuilder.build());
        cssDoc.addClassAtributes(formCSS.build());
        cssDoc.addClassAtributes(inputCSS.build());
        cssDoc.addClassAtributes(submitCSS.build());

        return  cssDoc.getCSS();
    }

    @Override
    public String getJS() {
        JSBuilder jsb = new JSBuilder();
        List<String> args = new ArrayList<>();
            // These are the ids set on the inputs in getHTML, email first and name second, and
            // createJavaFunction receives them in that order.
            args.add(getUniqueName("ev_email"));
            args.add(getUniqueName("ev_name"));

        jsb.createJavaFunction(getUniqueName("voucherRequest"),"voucherRequest",object.getIdTrigger(),args);

        return jsb.build();
    }


}
