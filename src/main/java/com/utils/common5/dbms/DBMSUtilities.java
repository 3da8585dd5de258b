/*
 * Keeps one JDBC connection per thread and runs queries on it through static helpers that bind
 * parameters, execute, and turn rows into objects through builder callbacks. A thread must call
 * setUpConnection before any helper, because every helper fetches the connection through
 * currentConnection, and it calls closeConnection when done. Query helpers may append an ORDER BY
 * clause from the parameters. Callable queries read their output from parameter 1, so user
 * parameters shift by one position. FETCH_ALL results are read fully and their statement closed,
 * while the lazy list types are handed the still-open result set.
 */
package com.utils.common5.dbms;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBMSUtilities{

  private static Log log = LogFactory.getLog(DBMSUtilities.class);

  /**
   * Used by the overloads that take no type, so their lists are fully built and the statement is
   * closed before they return.
   */
  private static final ResultSetListType DEFAULT_RSLIST_TYPE=ResultSetListType.FETCH_ALL;
  
  /**
   * Only a value equal to this String is bound as NULL. An Integer -1000 is not equal to it and is
   * bound as a number.
   */
  public static final String NULL_INT = "-1000";

  /**
   * The connection stays bound to the thread until closeConnection clears it. A pooled thread that
   * skips that call keeps the reference.
   */
  public final static ThreadLocal<Connection> session = new ThreadLocal<Connection>();

  /**
   * Looks up resourceName under java:comp/env, then runs ALTER SESSION so that unqualified table
   * names resolve in schema. The schema text is joined into the SQL as given. Any failure is
   * logged and rethrown unchecked.
   */
  public static void setUpConnection(String resourceName, String schema){
    try{
      Context env=(Context)new InitialContext().lookup("java:comp/env");
      DataSource pool=(DataSource)env.lookup(resourceName);
      Connection connection = pool.getConnection();
      CallableStatement cst = connection.prepareCall("ALTER SESSION SET CURRENT_SCHEMA = "+schema);
      cst.execute();
      session.set(connection);
      log.debug("Connection opened");
    } catch (Exception e) {
      log.fatal("Error while connecting with DBMS!",e);
      throw new RuntimeException("Нет соединения с базой!",e);
    }
  }

  /**
   * Fails when this thread never called setUpConnection or has already called closeConnection.
   */
  public static Connection currentConnection(){
    Connection connection=session.get();
    if (connection==null){
      throw new RuntimeException("Connection error!");
    }
    return connection;
  }

  public static void closeConnection(){
    try{
      Connection connection=session.get();
      // The thread-local is cleared before close, so the thread drops the reference even if close
      // throws. Close errors are only logged.
      session.set(null);
      if (connection!=null){
        log.debug("Connection closed");
        connection.close();
      }
    }catch (SQLException e) {
      log.info("Error while closing connection!", e);
    }
  }
  
  public static void cleanUp(PreparedStatement pst) throws RepositoryException{
    try{
      if (pst!=null) pst.close();
    } catch (SQLException e){
      throw new RepositoryException(e.getMessage(),e);
    }
  }
  /**
   * The statement is closed before the result set. An SQLException from either becomes a
   * RepositoryException.
   */
  public static void cleanUp(PreparedStatement pst, ResultSet rs) throws RepositoryException{
    try{
      if (pst!=null) pst.close();
      if (rs!=null) rs.close();
    } catch (SQLException e) {
      throw new RepositoryException(e.getMessage(),e);
    }
  }
  
  public static <E> List<E> buildList(ResultSet rs, ObjectBuilder<E> builder) throws RepositoryException{
    return buildList(rs, builder, DEFAULT_RSLIST_TYPE);
  }    
  
  /**
   * FETCH_ALL reads every row now. Both FETCH_BYONE types wrap rs and the builder in a
   * ResultSetList, so rs must stay open while that list is used.
   */
  public static <E> List<E> buildList(ResultSet rs, ObjectBuilder<E> builder,ResultSetListType type) throws RepositoryException{
    switch(type){
      case FETCH_ALL:
        List<E> list = new ArrayList<E>();
        try{
          while (rs.next()) {
            list.add(builder.buildObject(rs));
          }
          return list;
        } catch (SQLException e) {
          throw new RepositoryException(e.getMessage(),e);
        }
      case FETCH_BYONE_NOCALCSIZE:
      case FETCH_BYONE_CALCSIZE:
        ResultSetList<E> rsList = new ResultSetList<E>(rs, builder);
        return rsList;
      default:
        // Reached only by an enum constant that has no case above.
        throw new AssertionError(type);
    }
  }

  public static <E> List<E> buildList(Query query,QueryParams params,ObjectBuilder<E> builder,ResultSetListType type)
      throws RepositoryException{
    ResultSet rs=null;
    PreparedStatement pst=null;
    try{
      Connection connection=currentConnection();
      String queryText=query.getQueryText();
      // The regex must match the whole text, and with DOTALL and CASE_INSENSITIVE it finds "order
      // by" anywhere, even across lines. Example with order "b DESC": "SELECT a FROM t ORDER BY a"
      // becomes "... ORDER BY a, b DESC", and "SELECT a FROM t" becomes "SELECT a FROM t ORDER BY
      // b DESC".
      if (params.getOrder()!=null){
        Pattern pattern=Pattern.compile(".*ORDER BY.*",Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        Matcher matcher=pattern.matcher(queryText);
        if (matcher.matches()){
          queryText+=", "+params.getOrder();
        }else{
          queryText+=" ORDER BY "+params.getOrder();
        }
      }
      log.info("QUERY ("+query.getName()+"): "+queryText);
      
      switch(query.getType()){
        // Parameter 1 is registered as an Oracle cursor, so user parameters start at position 2,
        // and the rows come from that cursor, not from the statement.
        case CALLABLE:
          pst=connection.prepareCall(queryText,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
          CallableStatement cst=(CallableStatement)pst;
          cst.registerOutParameter(1,oracle.jdbc.OracleTypes.CURSOR);
          setParameters(pst, params, 1);
          pst.execute();
          rs=(ResultSet)cst.getObject(1);
          break;
        default:
          log.debug("connection.prepareStatement");
          pst=connection.prepareStatement(queryText,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
          log.debug("queryText = " + queryText);
          log.debug("setParameters");
          setParameters(pst, params, 0);
          log.debug("pst.executeQuery();");
          rs=pst.executeQuery();
          break;
      }
      // Runs only after execution succeeds. An exception skips it.
      query.clear();
      return buildList(rs, builder, type);
    }catch (SQLException e) {
      throw new RepositoryException(e.getMessage()+" "+e.getSQLState(),e);
    }finally{
      // Lazy list types keep pst and rs open because ResultSetList reads from them after this
      // method returns.
      if (type==ResultSetListType.FETCH_ALL) cleanUp(pst,rs);
    }
  }



	/**
	 * Position is the parameter index plus startIndex. Example: index 1 with startIndex 1 binds
	 * position 2, behind the out parameter. Null and NULL_INT become an INTEGER NULL, any
	 * java.util.Date becomes a Timestamp with the same milliseconds, and anything else goes to
	 * setObject.
	 */
	private static void setParameters(PreparedStatement pst, QueryParams params, int startIndex) throws SQLException{
		for (QueryParam param : params)
    {
			int index = param.getIndex() + startIndex;
		  if (param.getValue()==null){
        pst.setNull(index, Types.INTEGER);
      }else if (param.getValue().equals(NULL_INT)){
        pst.setNull(index, Types.INTEGER);
      }else if (param.getValue() instanceof Date) {
        pst.setTimestamp(index, new Timestamp(((Date)param.getValue()).getTime()));
      }else{ 
        pst.setObject(index,param.getValue());
      }
    }
	}  
	
  /**
   * Builds the query text as buildList does but always reads every row and passes user to each
   * builder call. Only the statement is closed in finally. SQLException is wrapped, and other
   * exceptions from the builder pass through unchanged.
   */
  public static <E> List<E> buildListWithUser(Query query,QueryParams params,ObjectBuilderWithUser<E> builder,PWSUser user)
      throws Exception{
    ResultSet rs=null;
    PreparedStatement pst=null;
    try{
      Connection connection=currentConnection();
      try{
        String queryText=query.getQueryText();
        if (params.getOrder()!=null){
          Pattern pattern=Pattern.compile(".*ORDER BY.*",Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
          Matcher matcher=pattern.matcher(queryText);
          if (matcher.matches()){
            queryText+=", "+params.getOrder();
          }else{
            queryText+=" ORDER BY "+params.getOrder();
          }
        }
        log.info("query name = " + query.getName() + " text = " + queryText);
        switch(query.getType()){
          case CALLABLE:
            pst=connection.prepareCall(queryText,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            CallableStatement cst=(CallableStatement)pst;
            cst.registerOutParameter(1,oracle.jdbc.OracleTypes.CURSOR);
            setParameters(pst, params, 1);
            pst.execute();
            rs=(ResultSet)cst.getObject(1);
            break;
          default:
            pst=connection.prepareStatement(queryText,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            setParameters(pst, params, 0);
            rs=pst.executeQuery();
            break;  
        }
        query.clear();  
        List<E> list = new ArrayList<E>();
        while (rs.next()) {
         					list.add(builder.buildObject(rs,user));
        }
        return list;
      }finally{
        if (pst!=null) pst.close();		
      }
    }catch (SQLException e) {
      throw new RepositoryException(e.getMessage(),e);
    }
  }  
  
  public static <E> List<E> buildList(Query query, QueryParams params, ObjectBuilder<E> builder)
      throws RepositoryException{
    return buildList(query, params, builder, DEFAULT_RSLIST_TYPE);
  }

  public static <E> List<E> buildList(Query query, ObjectBuilder<E> builder, ResultSetListType type)
      throws RepositoryException{
    return buildList(query, new QueryParams(), builder, type);
  }

  public static <E> List<E> buildList(Query query, ObjectBuilder<E> builder)
      throws RepositoryException{
    return buildList(query, new QueryParams(), builder, DEFAULT_RSLIST_TYPE);
  }

  /**
   * Runs with FETCH_ALL and returns the first row's object, or null when there are no rows. Any
   * further rows are built and then dropped.
   */
  public static <E> E buildObject(Query query, QueryParams params,ObjectBuilder<E> builder)
      throws RepositoryException{
    List<E> list=buildList(query, params, builder);
    if (list.size()==0){
      return null;
    }else{
      return list.get(0);
    }
  }
  public static <E> E buildObject(Query query, ObjectBuilder<E> builder)
      throws RepositoryException{
    List<E> list=buildList(query, builder);
    if (list.size()==0){
      return null;
    }else{
      return list.get(0);
    }
  }
  	/**
  	 * The query is always prepared as a call. Its integer result comes from out parameter 1, and
  	 * the user parameters start at position 2.
  	 */
  	public static int buildUpdateResult(Query query, QueryParams params)
			throws RepositoryException{
		// This value is never returned: either getInt assigns the result or an exception leaves
		// the method.
		int outResult = 999;
		PreparedStatement pst = null;
		try {
			Connection connection = currentConnection();
			String queryText = query.getQueryText();
			log.debug("QUERY ("+query.getName()+"): "+queryText);
			for (QueryParam param : params) {
				log.debug("PARAM ("+query.getName()+"): "+param.getIndex() + "=" + param.getValue()+ ";");
			}
			pst = connection.prepareCall(queryText,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			CallableStatement cst = (CallableStatement) pst;
			cst.registerOutParameter(1, Types.INTEGER);
			setParameters(pst, params, 1);
			pst.execute();
			outResult = cst.getInt(1);
			query.clear();
			return outResult;
		} catch (SQLException e) {
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			cleanUp(pst);
		}
	}
  /**
   * Binds each value with setObject at its own index, with no shift. The null, NULL_INT and Date
   * handling of setParameters does not apply here.
   */
  public static void executeUpdate(Query query, QueryParams params)
      throws RepositoryException{
    PreparedStatement pst=null;
    try{
      Connection connection=currentConnection();
      pst=connection.prepareStatement(query.getQueryText(),ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      for (QueryParam param:params){
        pst.setObject(param.getIndex(),param.getValue());
      }
      pst.executeUpdate();
      query.clear();
    }catch (SQLException e) {
      throw new RepositoryException(e.getMessage(),e);
    }finally{
      cleanUp(pst);
    }
  }

  public static void executeUpdate(Query query) throws RepositoryException{
    executeUpdate(query,new QueryParams());
  }

  /**
   * Returns a live result set and closes nothing. The caller owns the result set and its
   * statement.
   */
  public static ResultSet executeQuery(Query query, QueryParams params)
      throws RepositoryException{
    try{
      Connection connection=currentConnection();
      PreparedStatement pst=connection.prepareStatement(query.getQueryText());
      setParameters(pst, params, 0);
      log.info(query.getQueryText());
      query.clear();
      return pst.executeQuery();
    }catch (SQLException e) {
      log.error(e);
      throw new RepositoryException(e.getMessage(),e);
    }
  }
  
  public static ResultSet executeQuery(Query query) 
    throws RepositoryException
  {
    return executeQuery(query,new QueryParams());
  }
  
  /**
   * Call this right after a getter on rs, since wasNull reports on the last column read. Example:
   * getInt returns 0 for SQL NULL, so checkForNull(rs.getInt("x"), rs) yields null.
   */
  public	static <T> T checkForNull(T value, ResultSet rs) throws SQLException{
		return rs.wasNull()?null:value;
	}
       
  /**
   * Runs the repository query "check_password_security" with the password at position 2 and
   * returns the VARCHAR from out parameter 1.
   */
  public static String checkPasswordSecurity(String password)
      throws SQLException{
    Connection connection=currentConnection();
    CallableStatement cst=connection.prepareCall(
      PWSUtilities.getQueryRepository().getQuery("check_password_security").getQueryText(),
      ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    cst.registerOutParameter(1,Types.VARCHAR);
    cst.setString(2,password);
    cst.execute();
    return cst.getString(1);
  }
             
  /**
   * Runs "generate_new_password", which takes no inputs, and returns the VARCHAR from out
   * parameter 1.
   */
  public static String generateNewPassword()
      throws SQLException{
    Connection connection=currentConnection();
    CallableStatement cst=connection.prepareCall(
      PWSUtilities.getQueryRepository().getQuery("generate_new_password").getQueryText(),
      ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    cst.registerOutParameter(1,Types.VARCHAR);
    cst.execute();
    return cst.getString(1);
  } 
   
  /**
   * Same pattern as generateNewPassword, using the repository query
   * "get_password_security_params".
   */
  public static String getPasswordSecurityParams()
      throws SQLException{
    Connection connection=currentConnection();
    CallableStatement cst=connection.prepareCall(
      PWSUtilities.getQueryRepository().getQuery("get_password_security_params").getQueryText(),
      ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    cst.registerOutParameter(1,Types.VARCHAR);
    cst.execute();
    return cst.getString(1);
  }

    
}
