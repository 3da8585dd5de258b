/*
 * Caches translations of texts into one language for the life of the object. getTranslation
 * answers from the cache when it can; otherwise getTransText runs the TRANS_TEXT query with the
 * text and language id, getUTFText turns escaped character codes into characters and optionally
 * escapes apostrophes, and the result is cached. Language 25 skips every lookup and returns the
 * text as given.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StoreTranslations {
	
	public StoreTranslations(int langID) { 
		this.langID = langID;
		translationsList = new HashMap<String, String>();
	}

	/**
	 * isDblAPos set to 1 escapes every apostrophe with a backslash. The cache key includes this
	 * flag, so each form of a text is stored separately.
	 */
	public String getTranslation(String source, int isDblAPos) {
		if (source==null) return ""; 
		if ( langID==25 ) return source;
		
		String key = isDblAPos + ":" + source;
		if ( translationsList.containsKey(key) ) {
			return translationsList.get(key);
		}
		try {
			String translate = getTransText(source, isDblAPos);
			translationsList.put(key, translate);
			return translate;
		} catch (RepositoryException e) {
			log.error(e.getMessage());
			return source;
		}
	}

	private static Log log = LogFactory
			.getLog(StoreTranslations.class);
	
	private int langID;
	private HashMap<String, String> translationsList;
	
	public int getLangID() {
		return langID;
	}

	// Обработка текста
	private String getUTFText(String AText, Integer isDblAPos) throws RepositoryException {
		StringBuilder buffer = new StringBuilder();
		
		if (AText == null) {
			return null;
		}
		for (int i = 0; i < AText.length(); i++) {
			char ch = AText.charAt(i);
			// A backslash followed by the letter u and four hex digits becomes the single
			// character with that code, for example hex 0041 gives A; adding 5 to i plus the
			// loop's own step moves past all six characters.
			if (ch == '\\'  && (AText.length()>i+1) && (AText.charAt(i+1)=='u')) {
				ch = (char) Integer.parseInt( ((String)AText.subSequence((i+2),(i+ 6))), 16 );
				i+=5;
			}
			if ( isDblAPos.intValue() == 1 && ch=='\'' ) {
				buffer.append('\\');
			}
			buffer.append(ch);
		}
		return buffer.toString();
	}
	
	// Получение текста по ключу 
	private String getTransText(String AText, Integer isDblAPos) throws RepositoryException {
		String result = "";
		if ( AText!=null && langID!=25 ) {
			ResultSet rs = DBMSUtilities.executeQuery (
					PWSUtilities.getQueryRepository().getQuery("TRANS_TEXT"), 
					new QueryParams (
							AText, 
							Integer.valueOf(langID) ));
		    try { 
			    // Only the first row's lang_txt is used; any SQLException is rethrown as
			    // RepositoryException, and closing the statement in finally also releases its
			    // result set.
			    rs.next();
			    result = getUTFText(rs.getString("lang_txt"), isDblAPos);
		    } catch (SQLException e) {
		    	throw new RepositoryException(e);
		    } finally {
		    	try { rs.getStatement().close(); } catch (SQLException e) {}
		    }
		}
		return result;
	}	
}
