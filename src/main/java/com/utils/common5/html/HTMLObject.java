/*
 * Models an HTML element as a tree: a tag name, its attributes and its child elements. toString
 * renders the start tag, the body and the end tag, and the body is the concatenation of each
 * child's own toString. Tag names and attribute values go into the markup exactly as given.
 */
package com.utils.common5.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTML element: a tag with attributes and child elements. toString() renders the whole element.
 */
public class HTMLObject {

    private String tagName;
    /**
     * LinkedHashMap keeps the order in which names were first set. Setting an existing name again
     * replaces its value but keeps its place.
     */
    private Map<String, String> attributes = new LinkedHashMap<String, String>();
    private List<HTMLObject> children = new ArrayList<HTMLObject>();

    protected HTMLObject() {
    }

    public HTMLObject(String tagName) {
        this.tagName = tagName;
    }

    /**
     * A null value removes the attribute, so it is not rendered.
     */
    public void setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public void setAttribute(String name, int value) {
        // For example, setAttribute("colspan", 3) stores the string "3".
        setAttribute(name, String.valueOf(value));
    }

    public void addChild(HTMLObject child) {
        children.add(child);
    }

    public void addText(String text) {
        // Text is stored as a child, so it renders in sequence among the element children.
        addChild(new HTMLText(text));
    }

    public String renderStartTag() {
        StringBuilder sb = new StringBuilder("<").append(tagName);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            // For example, name class and value x append ` class="x"`.
            sb.append(' ').append(attribute.getKey()).append("=\"").append(attribute.getValue()).append('"');
        }
        return sb.append('>').toString();
    }

    public String renderBody() {
        StringBuilder sb = new StringBuilder();
        for (HTMLObject child : children) {
            sb.append(child.toString());
        }
        return sb.toString();
    }

    public String renderEndTag() {
        return "</" + tagName + ">";
    }

    @Override
    public String toString() {
        // For example, a td with colspan 2 and no children renders as <td colspan="2"></td>.
        return renderStartTag() + renderBody() + renderEndTag();
    }
}
