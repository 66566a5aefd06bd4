/*
 * Holds one brand component: its numeric id, texts, image, action, analytics, trigger id, style
 * and a list of named elements that can nest child items. Renderers read it through getters and
 * look elements up by name. The outer class has no setters, while ComponentElement offers a few.
 * All types are Serializable, and the helpers are non-static inner classes, so each helper
 * instance is tied to an enclosing ComponentObject, and serializing a helper also serializes that
 * outer object.
 */
package brands;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComponentObject implements Serializable {
    
    String          description;
    String          image;
    ComponentAction action;
    String          title;
    String          type;
    ComponentAnalytics analytics;

    String          idTrigger;
    /**
     * May be null, and getElementByName treats null as an empty list. Renderers also index into
     * this list by position, so its order matters.
     */
    ArrayList<ComponentElement> elements;
    Style           style;


    /**
     * ComponentBuilder matches this value against its BANNER, VOUCHER and CLICK2CALL constants to
     * choose a renderer.
     */
    int id;

    public ComponentObject() {

    }



    public ComponentAnalytics getAnalytics(){return this.analytics;}
    public String getIdTrigger(){return this.idTrigger;}
    public String getImage(){
        return image;
    }
    public String getDescription(){
        return description;
    }
    public ArrayList<ComponentElement> getElements(){return this.elements;}
    /**
     * Scans the elements in order and returns the first whose element name equals the argument. It
     * returns null when nothing matches or the list is null. Every element scanned must have a
     * non-null name, since equals is called on that name; a null argument simply matches nothing.
     */
    public ComponentElement getElementByName(String name){
        if(elements != null){
            for(ComponentElement el : elements){
                if(el.getElementName().equals(name))
                    return el;
            }
        }
        return null;
    }
    public ComponentAction getAction(){ return this.action;}
    public Style getStyle(){
        return this.style;
    }
    public int getId(){
        return this.id;
    }
    public String getType(){
        return this.type;
    }
    public String getTitle() {
        return title;
    }


    /* Classes specific for subtypes objects */

    // The data is generic but could be different for different elements types
    public class ComponentElement implements Serializable {
        /**
         * This is the name that getElementByName and getItemByName compare against.
         */
        String element;
        String type;
        String value;
        String title;
        String label;
        int id;
        String fiels;
        Style style;
        ComponentAction action;
        /**
         * Child elements. getItemByName searches them the same way getElementByName searches the
         * outer list, returning the first match or null.
         */
        List<ComponentElement> items;
        List<String> validation;

        public List<ComponentElement> getItem(){
            return this.items;
        }

        public ComponentElement getItemByName(String name){

            if(items != null){
                for(ComponentElement el : items){
                    if(el.getElementName().equals(name))
                        return el;
                }
            }
            return null;
        }
        public String getElementName(){
            return this.element;
        }
        public String getValue(){
            return this.value;
        }
        public String getTitle(){
            return this.title;
        }
        public int getId(){
            return this.id;
        }
        public Style getStyle(){
            return this.style;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }


        public List<String> getValidation() {
            return validation;
        }

        public void setValidation(List<String> validation) {
            this.validation = validation;
        }

        public String getFiels() {
            return fiels;
        }

        public void setFiels(String fiels) {
            this.fiels = fiels;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ComponentAction getAction(){return this.action;}
    }

    /**
     * Colors and images are plain strings that the voucher renderer copies unchanged into CSS
     * property values.
     */
    public class Style implements Serializable {
        String cover;
        String backgroundColor;
        String backgroundImage;
        String borderColor;
        String textColor;


        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getBackgroundImage() {
            return backgroundImage;
        }

        public String getCover() {
            return cover;
        }


        public String getTextColor() {
            return textColor;
        }

        public String getBorderColor() {
            return borderColor;
        }
    }
    public class ComponentAction implements Serializable {
        int id;
        ArrayList<String> postValues;
        String url;
        String request;
        String type;


        public int getId(){
            return this.id;
        }
        public String getType(){
            return this.type;
        }
        public String getUrl(){
            return this.url;
        }
        public String getRequest(){
            return this.request;
        }
        public ArrayList<String> getPostValues() {return this.postValues;}
    }
    public class ComponentAnalytics implements Serializable {
        String type;
        String url;
        String request;

        public String getType(){
            return this.type;
        }
        public String getUrl(){
            return this.url;
        }
        public String getRequest(){
            return this.request;
        }

    }

}
