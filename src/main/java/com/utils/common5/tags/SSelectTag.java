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
    private String onkeyup = " event.cancelBubble=true; event.returnValue=false; selectKeyEventsHandler(this,event);";

    /**
     * Prepends the given script to the onkeyup event script.
     */
    public void setOnkeyup(String on) {
        // The page's script is prepended rather than replacing the default, so the built-in
        // handling still runs after it. Each call adds another prefix.
        onkeyup = on + onkeyup;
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
    private String onkeypress = " event.cancelBubble=true; event.returnValue=false;";

    /**
     * Prepends the given script to the onkeypress event script.
     */
    public void setOnkeypress(String on) {
        onkeypress = on + onkeypress;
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
    private String onblur = " selectHideString(this);";

    /**
     * Prepends the given script to the onblur event script.
     */
    public void setOnblur(String onBlur) {
        onblur = onBlur + onblur;
    }

    /**
     * Gets the onblur event script.
     */
    public String getOnblur() {
        return onblur;
    }
}
