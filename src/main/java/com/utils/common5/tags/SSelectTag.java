package com.utils.common5.tags;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.TagUtils;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.SelectTag;

/**
 * Select tag that also writes an empty span just before itself, with id beanName_property, and
 * that always carries its own key and blur handlers.
 */
public class SSelectTag extends SelectTag {

    /**
     * Processes the start tag.
     *
     * @exception JspException if a JSP exception has occurred
     */
    @Override
    public int doStartTag() throws JspException {
        // Must sit directly inside a Struts form tag; any other parent fails the cast.
        FormTag form = (FormTag) getParent();
        TagUtils.getInstance().write(pageContext,
                "<span style=\"padding: 1px; font-family: Tahoma; font-size: 10px;\" id=" +
                form.getBeanName() + "_" + getProperty() + "></span>");
        return super.doStartTag();
    }

    /**
     * The default keyup script stops bubbling and the default action and hands the key to
     * selectKeyEventsHandler.
     */
    private static final String DEFAULT_ONKEYUP = " event.cancelBubble=true; event.returnValue=false; selectKeyEventsHandler(this,event);";
    private String onkeyup = DEFAULT_ONKEYUP;

    /**
     * Prepends the given script to the onkeyup event script.
     */
    public void setOnkeyup(String on) {
        // The page's script is prepended rather than replacing the default, so the built-in
        // handling still runs after it. Each call replaces the previous prefix.
        onkeyup = on + DEFAULT_ONKEYUP;
    }

    /**
     * Gets the onkeyup event script.
     */
    public String getOnkeyup() {
        return onkeyup;
    }

    /**
     * The default keypress script only stops bubbling and the default action.
     */
    private static final String DEFAULT_ONKEYPRESS = " event.cancelBubble=true; event.returnValue=false;";
    private String onkeypress = DEFAULT_ONKEYPRESS;

    /**
     * Prepends the given script to the onkeypress event script.
     */
    public void setOnkeypress(String on) {
        onkeypress = on + DEFAULT_ONKEYPRESS;
    }

    /**
     * Gets the onkeypress event script.
     */
    public String getOnkeypress() {
        return onkeypress;
    }

    /**
     * selectHideString runs on every blur, after any script the page prepends.
     */
    private static final String DEFAULT_ONBLUR = " selectHideString(this);";
    private String onblur = DEFAULT_ONBLUR;

    /**
     * Prepends the given script to the onblur event script.
     */
    public void setOnblur(String onBlur) {
        onblur = onBlur + DEFAULT_ONBLUR;
    }

    /**
     * Gets the onblur event script.
     */
    public String getOnblur() {
        return onblur;
    }
}
