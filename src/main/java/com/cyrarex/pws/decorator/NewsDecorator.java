/*
 * Renders the headline column of a news table as a div that carries the news id, with the headline
 * HTML-escaped so any markup in it shows as text.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.News;

import org.displaytag.decorator.TableDecorator;

public class NewsDecorator extends TableDecorator {
    public String getHeadline(){
        News news=(News)getCurrentRowObject();
        String headline = news.getHeadline();
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        headline="<div class=\"headlne-news\" name=\"newsHeadline\" newsId="+news.getId()+">"+escapeHtml(headline)+"</div>";
        return headline;
    }

    /**
     * Replaces the five HTML-special characters with entities, so "A<B" becomes "A&lt;B"; a null
     * input is returned as null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
