/*
 * Renders cells for a displaytag table of coupon creation requests: each getter reads the current
 * row as a RequestForCreation and returns an HTML fragment for its column. Link labels are
 * translated through the PWSUser stored in the session under "userPrinipal".
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.coupon.RequestForCreation;

import org.apache.commons.lang.StringEscapeUtils;
import org.displaytag.decorator.TableDecorator;

public class CouponRequestDecorator extends TableDecorator {

    /**
     * Wraps the request id in a div carrying the group id and state id as attributes, e.g. group
     * 7, state 2, id 15 gives <div groupId=7 stateId=2>15</div>.
     */
    public String getId() {
        RequestForCreation couponReq = (RequestForCreation) getCurrentRowObject();

        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");

        return  "<div groupId="+ couponReq.getGroupCoupons().getId() +" stateId=" + couponReq.getStateId() +">" + couponReq.getId() + "</div>";
    }


    /**
     * Escapes the holder name, then appends the escaped phone and email on separate lines only
     * when their send flags are set.
     */
    public String getNameHolder () {
        RequestForCreation couponReq = (RequestForCreation) getCurrentRowObject();

        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        String holderInfo = StringEscapeUtils.escapeHtml(couponReq.getGroupCoupons().getNameHolder());

        if ( couponReq.getGroupCoupons().getSendToPhone())
         holderInfo += "<br>" + StringEscapeUtils.escapeHtml(couponReq.getGroupCoupons().getPhoneHolder()) ;

        if (  couponReq.getGroupCoupons().getSendToEmail())
            holderInfo += "<br>" + StringEscapeUtils.escapeHtml(couponReq.getGroupCoupons().getEmailHolder());

        return holderInfo;
    }


    /**
     * Rows with state id 4 get an empty cell; any other state gets lock and resend links back to
     * the current page, keyed by request id.
     */
    public String getRowAction() {
        RequestForCreation couponReq = (RequestForCreation) getCurrentRowObject();

        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        if (couponReq.getStateId() != 4){
            String actionList="";
            actionList = "<a href=\"?lockId=" + couponReq.getId() + "\">" + user.getTransText("Заблокировать") + "</a>";
            actionList += "<br><a href=\"?resendId="+ couponReq.getId() + "\">"+ user.getTransText("Отправить повторно") +"</a>";

            return actionList;
        }
        else return "";
    }

    /**
     * Targets createCoupons.do with oper=del and the row id.
     */
    public String getDeleteAction() {
        PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
        RequestForCreation task = (RequestForCreation) getCurrentRowObject();
        Integer id = task.getId();
            return "<a href=\"createCoupons.do?oper=del&id="+ id + "\">" + user.getTransText("отменить") + "</a>";
    }


}
