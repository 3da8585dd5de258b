/*
 * Maps the current row of a ResultSet to an object of type E.
 */
package com.utils.common5.dbms;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ObjectBuilder<E>{
  E buildObject(ResultSet rs) throws SQLException, RepositoryException;
}
