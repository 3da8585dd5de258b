/*
 * Base for business objects identified by a string id, with a linear lookup by id over a list and
 * a helper that decodes backslash-u escapes in text.
 */
package com.utils.common5.dbms;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BLObject{
	
  protected static Log log=LogFactory.getLog(BLObject.class);
  private String id;

  protected BLObject(){
  }
  protected BLObject(String id){
    this.id=id;
  }
  public String getId(){
    return id;
  }
  public void setId(String id){
    this.id=id;
  }
  /**
   * Returns the first element whose id equals the given one, or null when none does; id must be
   * non-null, and elements with a null id never match.
   */
  public static <E extends BLObject> E findById(List<E> list,String id){
    for (E obj:list){
      if (id.equals(obj.getId())) return obj;
    }
    return null;
  }

  public static String getUTFText(String AText,Integer isDblAPos ) 
     throws RepositoryException {
     if(AText == null) return null;
     StringBuffer vBuffer 
                 = new StringBuffer();
     for (int i=0; i<AText.length();i++){
        char ch = AText.charAt(i);
        if ((ch == '\\') && (AText.length()>i+1) && (AText.charAt(i+1) == 'u'))
        {
          ch = (char)Integer.parseInt((String)
           AText.substring(i+2,i+6),16);
          // Skips the u and four hex digits; the loop increment moves past the last one.
          i+=5;
        } 
        if (isDblAPos == 1) {
          if (ch == '\'') {
             vBuffer.append('\\');
          }
        }
        vBuffer.append(ch);
     }
     return vBuffer.toString();
  }
}
