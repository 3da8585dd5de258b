/*
 * Lazy List view over a scrollable ResultSet that builds each element on demand with an
 * ObjectBuilder. get moves the cursor with absolute, so reads can come in any order, and size
 * follows the list type: cached row count or a growing estimate. Only the two FETCH_BYONE types
 * are handled; any other type makes size throw AssertionError.
 */
package com.utils.common5.dbms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractList;

public class ResultSetList<E> extends AbstractList<E>{
  private ResultSet rs;
  private ObjectBuilder<E> builder;
  private ResultSetListType type;
  private int size = -1;

  protected ResultSetList(ResultSet rs, ObjectBuilder<E> builder,ResultSetListType type){
    this.rs=rs;
    this.builder=builder;
    this.type=type;
  }
  protected ResultSetList(ResultSet rs, ObjectBuilder<E> builder){
    this(rs,builder,ResultSetListType.FETCH_BYONE_CALCSIZE);
  }
  /**
   * Moves to row index+1 because ResultSet rows are 1-based; an SQLException while moving becomes
   * IndexOutOfBoundsException, one while building becomes RuntimeException, and a
   * RepositoryException is printed and null is returned.
   */
  public E get(int index){
    try{
      rs.absolute(index+1);
    }catch (SQLException e) {
      throw new IndexOutOfBoundsException("Illegal index:"+index);      
    }
    try{
      return builder.buildObject(rs);
    }catch (SQLException e) {
      throw new RuntimeException(e.getMessage(),e);      
    } catch (RepositoryException e) {
      e.printStackTrace();
    }
    return null;
  }

  public int size(){
    try{
      switch(type){
        // Reports the current row plus one until the cursor is on the last row, so an iterator
        // keeps asking for one more element until get reaches the end; after reading rows 1 to 3
        // of 5 the size is 4.
        case FETCH_BYONE_NOCALCSIZE:
          if (!rs.isLast()){
            return rs.getRow()+1;
          }else{
            return rs.getRow();
          }
        // Computes the size once by jumping to the last row and caching its number; moving the
        // cursor is harmless since get repositions it every time.
        case FETCH_BYONE_CALCSIZE:
          if (size==-1){
            rs.getRow();
            rs.last();
            size=rs.getRow();
          }
          return size;
        default:
          throw new AssertionError(type);
      }
    }catch (SQLException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
}
