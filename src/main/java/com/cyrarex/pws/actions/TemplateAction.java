package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.utils.common5.struts.AAction;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class TemplateAction extends AAction{

	public PWSUser getUser(HttpServletRequest req){
		// Returns null when the request has no authenticated user, as getUserPrincipal does.
		return (PWSUser)req.getUserPrincipal();
	}

    protected String getCardsCaption(String cards) {
        String [] cardsArr = cards.split(",");
        String result = "";
        for (int i = 0; i < Math.min(3, cardsArr.length); i++) {
            if (!result.isEmpty()) {
                result += ",";
            }
            result += cardsArr[i];
        }
        if (cardsArr.length > 3) {
            result += "...";
        }
        return result;
    }


    public  static String setUTFText(String text) {
        if (text == null) return null;
        StringBuffer buffer = new StringBuffer();
        Integer [] codes = new Integer[]{0xd6,0xe7,0xed,0xfa,0xfc,0xe9,0xf3,0xe1,0xf1,0xf6,0xcd,0xda,0xc9,0xd3,0xc1,0xd1,0xea,0xe8,0xe0,0xe2,0xf9,0xfb,0xef,0xeb,0xc7,0xdc};
        List<Integer> codesList = Arrays.asList(codes);
        for (int i = 0; i < text.length(); i++) {
            int code = text.codePointAt(i);
            if ((code > 255 && (code <= 1023 || code >= 1280)) || codesList.contains(code)) {
                buffer.append("\\u"+String.format("%04x", code));
            } else{
                buffer.append(text.charAt(i));
            }

        }
         return buffer.toString();
    }

}
