package com.utils.common5.dbms;

/**
 * A named statement of the query repository. The text read from the repository stays as it is;
 * text added at run time is kept apart, so that clear() gives the statement back unchanged.
 */
public class Query implements Cloneable{
  private String name;
  private String text;
  private QueryType type;
  private StringBuilder added = new StringBuilder();

  public Query(String name, String text, QueryType type){
    this.name=name;
    this.text=text;
    this.type=type;
  }
  public String getName(){
    return name;
  }
  public QueryType getType(){
    return type;
  }
  public String getText(){
    return text;
  }
  public void setText(String text){
    this.text=text;
  }
  public void addText(String text){
    // Each piece gets a leading space, so it never runs into the repository text or into the piece
    // added before it.
    added.append(' ').append(text);
  }
  public String getQueryText(){
    // The repository text comes first, then every added piece in the order added.
    return text+added;
  }
  public void clear(){
    added.setLength(0);
  }
  @Override
  public Query clone() throws CloneNotSupportedException{
    Query query=(Query)super.clone();
    // The added text gets its own builder, so addText or clear on the clone leaves this query
    // unchanged. Name, text and type stay shared.
    query.added=new StringBuilder(added);
    return query;
  }
}
