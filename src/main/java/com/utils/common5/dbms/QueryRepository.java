/*
 * Looks up a Query by its name.
 */
package com.utils.common5.dbms;

public interface QueryRepository{
  public Query getQuery(String queryName);
}
