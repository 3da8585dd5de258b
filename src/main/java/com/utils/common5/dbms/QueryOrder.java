/*
 * Sort order of one field and direction, rendered as "field ASC" or "field DESC", which can toggle
 * into the next order when a field is picked.
 */
package com.utils.common5.dbms;

public class QueryOrder{
  private String field;
  private OrderDirection direction;

  public enum OrderDirection{
    ASC("ASC"),DESC("DESC");
    private String value;
    OrderDirection(String value){this.value=value;}
    public String getValue(){return value;}
    public OrderDirection getNext(){
      if (this==ASC) return DESC;
      if (this==DESC) return ASC;
      throw new AssertionError(this);
    }
    public String toString(){return getValue();}
  }

  public QueryOrder(String field,OrderDirection direction){
    this.field=field;
    this.direction=direction;
  }
  public QueryOrder(String field){
    this(field,QueryOrder.OrderDirection.ASC);
  }
  public String getField(){
    return field;
  }
  public OrderDirection getDirection(){
    return direction;
  }
  /**
   * Picking the same field flips the direction, and picking another field starts it ascending:
   * from name ASC, getNext("name") gives name DESC and getNext("date") gives date ASC.
   */
  public QueryOrder getNext(String field){
    if (field.equals(this.field)){
      return new QueryOrder(field,direction.getNext());
    }
    return new QueryOrder(field);
  }
  public String toString(){
    return field+" "+direction;
  }
}
