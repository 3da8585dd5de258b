/*
 * Kind of query: NORMAL or CALLABLE.
 */
package com.utils.common5.dbms;

public enum QueryType{
  NORMAL,CALLABLE
}
