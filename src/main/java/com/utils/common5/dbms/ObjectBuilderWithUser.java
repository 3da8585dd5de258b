/*
 * Maps the current ResultSet row to an object of type E using the given user as extra context.
 */
package com.utils.common5.dbms;

import com.cyrarex.pws.PWSUser;

import java.sql.ResultSet;

public interface ObjectBuilderWithUser<E>{
  E buildObject(ResultSet rs,PWSUser user) throws Exception;
}
