/*
 * List of query parameters with an optional sort order, built from positional values.
 */
package com.utils.common5.dbms;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryParams extends ArrayList<QueryParam>{
  private static Log log=LogFactory.getLog(QueryParams.class);
  private QueryOrder order;

  public QueryParams(){
  }

  /**
   * Each value becomes a parameter with a 1-based position, so the first value gets index 1, as
   * JDBC parameter indices expect; each one is logged at info level.
   */
  public QueryParams(Object... values){
    this();
    for(int i=0;i<values.length;i++){
      log.info("paramind = " + i +" paramValue=" + values[i]);          
      add(new QueryParam(i+1, values[i]));
    }
  }

  public QueryOrder getOrder(){
    return order;
  }
  public void setOrder(QueryOrder order){
    this.order=order;
  }
}
