package com.utils.common5.html;

/**
 * Plain text in HTML page, rendered as is without tags.
 */
class HTMLText extends HTMLObject {

    private String text;


    /**
     * Create new text to be put into the page.
     *
     * @param text value to be rendered.
     */
    public HTMLText(String text) {
        this.text = text;
    }

    /**
     * Start and end tags are empty, so only the stored text appears in the page, unchanged.
     */
    public String renderStartTag() {
        return "";
    }


    public String renderBody() {
        return text;
    }


    public String renderEndTag() {
        return "";
    }


}
