package com.utils.common5.dbms;

/** A bind parameter of a query: its 1-based position and its value. */
public class QueryParam{
  private int index;
  private Object value;

  /**
   * The index is kept as given. Nothing here checks that it is 1 or more.
   */
  public QueryParam(int index, Object value){
    this.index=index;
    this.value=value;
  }
  public int getIndex(){
    return index;
  }
  public Object getValue(){
    return value;
  }
}
