package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.util.Pair;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Класс рассчитан на одного пользователя.
 */

public class TaskToSend {
	
	  /**
	   * Shared logger for all instances.
	   */
	  private static Log	log	= LogFactory.getLog(TaskToSend.class);
			  
	  /**
	   * Returned by the DB write methods when the write fails or is rolled back.
	   */
	  public static final int ERR_MSG_ID = -1;
	  
	  /**
	   * Returned when the procedure reports that the same request already exists.
	   */
	  public static final int ERR_DBL_TASK = -2;
		  
	  	  		 
	  /**
	   * Send status meaning that the request was created but not yet sent.
	   */
	  private static final int CREATE_STATE_ID = 0;
	  
	  
			 
	  //экранирование выбранных символов кодами Unicode
	  public static String setUTFText (String text){
		  if (text == null) { 
			  return null;
		  }
		  StringBuffer buffer = new StringBuffer();
		  Integer[] codes = {214, 231, 237, 250, 252, 233, 243, 225, 241, 246, 205, 218, 201, 211, 193, 209, 234, 232, 224, 226, 249, 251, 239, 235, 199, 220};
		  List<Integer> codesList = Arrays.asList(codes);
          // The loop walks by char index, so each position is tested as a single UTF-16 unit. A
          // null input returns null, and an empty string returns an empty string.
          for(int i = 0; i < text.length(); i++) {
              int code = text.codePointAt(i);
              if((code > 255 && (code <= 1023 || code >= 1280)) || codesList.contains(code)){
              	buffer.append("\\u" + String.format("%04x", code));
              }else{
              	buffer.append(text.charAt(i));
              }
          }
          return buffer.toString();
	  }
	    	  
	  // для хранения заявок
	  TreeMap <String, TotalRequestDR> totalDelayedTaskMap;
	  
	  //заявки на ОП и ОС
	  private List<PWSRequestDR> delayedTaskList;  
	  //заявки на заправку
	  private List<PWSRequestOIL> oilTaskList;
	  //заявки на смену ФИО
	  private List<PWSRequestChHolder> changeHolderTaskList;
	  //заявки на блокировку
	  private List<PWSRequestLostCard> blockCardTaskList;
	  //заявки на разблокировку
	  private List<PWSRequestLostCard> unblockCardTaskList;
	  
	  //принадлежит одному пользователю
	  private PWSUser user; 
	  
	  
	  
	  /**
	   * Конструктор
	   * @param user
	   */
	  public TaskToSend (PWSUser user){
		  // All queries and lists in this object are scoped to this user.
		  this.user = user;
	  }
	  
	  /** Добавление в Общий список
	   * @param task
	   */
	  private void putTotalDelayedTask(PWSRequestDR task) throws Exception{
		  // Общий список ещё не построен: он будет рассчитан целиком в getTotalTask
		  if (totalDelayedTaskMap == null) return;
		  // плюс минус
		  int sign = ( task.getTypeOper() == 1 ) ? 1 : -1;
		  // The suffix keeps DR and DD totals for the same service in separate rows. The TreeMap
		  // orders keys as strings, so for service "17" the row "17aDR" sorts before "17zDD".
		  String codeType = (task.getTypeOper() == 1) ? "aDR" : "zDD"; 
		  // ключ для записи в Общий список
		  String keyTotalRow = task.getServiceID() + codeType; 
		  //  строка Общего списка
		  TotalRequestDR totalRow = totalDelayedTaskMap.get(keyTotalRow);
		  // The first task for a key decides which column of the new row the amount opens:
		  // not-sent for CREATE_STATE_ID, sent otherwise. Later tasks for the same key add to a
		  // column chosen by comparing the status to 1.
		  if (totalRow == null){
			  if (task.getSendStatus() == CREATE_STATE_ID){
				  totalRow = new TotalRequestDR(task.getServiceName(), sign * task.getAmount(), 0d, 
						  task.getChangeType(), task.getIsCurrency(), user, task.getServiceID());
			  }else{
				  totalRow = new TotalRequestDR(task.getServiceName(), 0d, sign * task.getAmount(), 
						  task.getChangeType(), task.getIsCurrency(), user, task.getServiceID());				  
			  }			  
			  totalDelayedTaskMap.put(keyTotalRow, totalRow);
		  }else{
			  if (task.getSendStatus() == 1){
				  totalRow.plusTotalSendAmount(sign * task.getAmount());
				  log.info(" plusTotalSendAmount delayedTask.getAmount() = " + task.getAmount());
			  }else{
				  totalRow.plusTotalNotSendAmount(sign * task.getAmount());
				  log.info("plusTotalNotSendAmount delayedTask.getAmount() = " + task.getAmount());
			  }
		  }
	  }
	  
	  // удаление из Общего списка
	  private void removeTaskFromTotal(PWSRequestDR task){
		  if (totalDelayedTaskMap == null) return;
		  // плюс минус 
		  int sign = ( task.getTypeOper() == 1 ) ? 1 : -1;
		  String codeType = (task.getTypeOper() == 1) ? "aDR" : "zDD"; 
		  // ключ для вычитания из Общего списка
		  String keyTotalRow = task.getServiceID() + codeType; 
		  // строка Общего списка
		  TotalRequestDR totalRow = totalDelayedTaskMap.get(keyTotalRow);
		  // A task whose key has no row is ignored. Only the not-sent column is reduced, using the
		  // same sign rule as when adding.
		  if (totalRow != null){
			  totalRow.minusTotalNotSendAmount(sign * task.getAmount());
		  }
	  }	  
	  
	  /**
	   * Запись зпроса в базу PWS
	   * @param cardId - маска номера карты
	   * @param servicePurseId - Идентификатор кошелька WEB сервиса
	   * @param value - Сумма
	   * @param sendStatus - 0 - Создание запроса, 1 - Отправка запроса
	   * @param typeOper - 1 - ОП, 2 - ОС
	   * @return id запроса
	   * @throws RepositoryException 
	   */
	  private int delayedTaskToDB(String cardId, String servicePurseId, Double value, int sendStatus, int typeOper) throws RepositoryException{
		  CallableStatement stat = null;
		  PreparedStatement prepStat = null;
		  Connection con = DBMSUtilities.currentConnection();
		  int newTaskID = 0;

		  try {
			  // Auto-commit is switched off so the call commits or rolls back as one unit. The
			  // finally block turns it back on because the connection comes from DBMSUtilities and
			  // is reused. The connection itself is never closed here; only the statement is.
			  con.setAutoCommit(false);
			  String queryName = "";
			  if ( typeOper == 1){
				  queryName = "createDR";
			  }else if (typeOper == 2 ){
				  queryName = "createDD";
			  }else{
				  throw new RepositoryException();
			  }
			  Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
			  
			  stat = con.prepareCall(proc.getQueryText());
			  stat.registerOutParameter("p_new_id", Types.INTEGER);
			  
			  stat.setString("p_wbc_id", user.getClientId());
			  stat.setString("p_card_number", cardId);
			  stat.setString("p_service_id_web", servicePurseId);
			  stat.setDouble("p_amount", value);
			  stat.setInt("p_send_oc", sendStatus);
			  stat.setString("p_wbl_id", user.getId());

			  stat.execute();				
			  newTaskID = stat.getInt("p_new_id");			
			  con.commit();
		  } catch (Exception e) {
			  log.debug("Error writing to the database: " + e.getMessage());
			  try {
				  con.rollback();
				  newTaskID = ERR_MSG_ID;
			  } catch (SQLException e1) {
				  log.debug(e1.getMessage());
				  newTaskID = ERR_MSG_ID;
			  				  
			  }
		  }finally {
			  try {
				  con.setAutoCommit(true);		
				  if (stat != null) stat.close();		
				  if (prepStat != null) prepStat.close();
			  } catch (SQLException e) {
				  log.debug(e.getMessage());
			  }				
		  }
		  return newTaskID;
	  }
	  
	  /**
	   * Запись заявки на смену ФИО в базу PWS
	   * @param cardNumber - маска номера карты
	   * @param holderName - Новое ФИО
	   * 
	   * @return - id запроса
	   * @throws RepositoryException
	   */
	  private int changeHolderToDB(String cardNumber, String holderName, String oldHolderName,int sendStatus) throws RepositoryException{
		  CallableStatement stat = null;
		  PreparedStatement prepStat = null;
		  Connection con = DBMSUtilities.currentConnection();
		  int newTaskID = 0;

		  try {
			  con.setAutoCommit(false);			  
			  String queryName = "insChCardHolderReq" ;
			  					  
			  Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
			  
			  stat = con.prepareCall(proc.getQueryText());
			  stat.registerOutParameter("p_new_id", Types.INTEGER);
			  
			  stat.setString("p_client_id_web", user.getClientId());
			  stat.setString("p_card_number", cardNumber);
			  // Both names are escaped with setUTFText before they are stored.
			  stat.setString("p_card_holder_name",setUTFText(holderName));
			  stat.setString("p_old_holder_name",setUTFText(oldHolderName));
			  stat.setInt("p_send_oc", sendStatus);
			  stat.setString("p_wbl_id", user.getId());

			  stat.execute();				
			  newTaskID = stat.getInt("p_new_id");			
			  con.commit();
		  } catch (Exception e) {
			  log.debug("Error writing to the database: " + e.getMessage());
			  try {
				  con.rollback();
				  newTaskID = ERR_MSG_ID;
			  } catch (SQLException e1) {
				  log.debug(e1.getMessage());
				  newTaskID = ERR_MSG_ID;
			  				  
			  }
		  }finally {
			  try {
				  con.setAutoCommit(true);		
				  if (stat != null) stat.close();		
				  if (prepStat != null) prepStat.close();
			  } catch (SQLException e) {
				  log.debug(e.getMessage());
			  }				
		  }
		  return newTaskID;
	  }
	  
	/**
	   * Запись заявки на блокировку/разблокировку карты в базу PWS
	   * @param numCard - маска номера карты
	   * @param blockComment - комментарий к блокировке карты
	   * @param sendStatus - 0 - Создание запроса, 1 - Отправка запроса
	   * @param lostcards - тип операции с картой (0 - блокировка карты; 1 - разблокировка карты)
	   * @return - id запроса
	   * @throws RepositoryException
	   */
	  private int blockOrUnblockCardToDB(String numCard, String blockComment, int sendStatus, int lostcards) throws RepositoryException{
		  CallableStatement stat = null;
		  PreparedStatement prepStat = null;
		  Connection con = DBMSUtilities.currentConnection();
		  int newTaskID = 0;

		  try {
			  con.setAutoCommit(false);			  
			  String queryName = "insLostCardReq" ;
			  					  
			  Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
			  
			  stat = con.prepareCall(proc.getQueryText());
			  stat.registerOutParameter("p_result", Types.INTEGER);
			  stat.registerOutParameter("p_new_id", Types.INTEGER);
			  
			  stat.setString("p_client_id_web", user.getClientId());
			  stat.setString("p_card_number", numCard);
			  stat.setString("p_lost_comment",setUTFText(blockComment));
			  stat.setInt("p_send_oc", sendStatus);
			  stat.setInt("p_lost_card_req_type", lostcards);
			  stat.setString("p_wbl_id", user.getId());
		
			  stat.execute();				
			  newTaskID = stat.getInt("p_new_id");	
			  int resultInt = stat.getInt("p_result");	
			  
			  // The insert is committed before p_result is checked. A duplicate therefore still
			  // commits whatever the procedure wrote, and the caller receives ERR_DBL_TASK instead
			  // of the id.
			  con.commit();
			  // ненулевой результат - такая заявка уже есть
			  if(resultInt != 0){
				  newTaskID = ERR_DBL_TASK;
			  }
			  
			  
		  } catch (Exception e) {
			  log.debug("Error writing to the database: " + e.getMessage());
			  try {
				  con.rollback();
				  newTaskID = ERR_MSG_ID;
			  } catch (SQLException e1) {
				  log.debug(e1.getMessage());
				  newTaskID = ERR_MSG_ID;
			  				  
			  }
		  }finally {
			  try {
				  con.setAutoCommit(true);		
				  if (stat != null) stat.close();		
				  if (prepStat != null) prepStat.close();
			  } catch (SQLException e) {
				  log.debug(e.getMessage());
			  }				
		  }
		  return newTaskID;
	  }
	  
	  /**
	   * Запись доп-услуги Оплата М-услуг в базу PWS
	   * @param cardId - маска номера карты
	   * @param servicePurseId - Идентификатор кошелька WEB сервиса
	   * @param value - Сумма
	   * @param oil_Date- Срок действия
	   * @param sendStatus - 0 - Создание запроса, 1 - Отправка запроса
	   * @return id запроса
	   */
	  private int oilToDB(String cardId, String servicePurseId, Double value,String  oil_Date, int sendStatus) throws RepositoryException{
		  CallableStatement stat = null;
		  PreparedStatement prepStat = null;
		  Connection con = DBMSUtilities.currentConnection();
		  int newTaskID = 0;		  

		  try {
			  con.setAutoCommit(false);			  
			  String queryName = "createOIL" ;
			  					  
			  Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
			  
			  stat = con.prepareCall(proc.getQueryText());
			  log.info(proc.getQueryText());
			  // Parameters here are positional and must match the order in the "createOIL" text: 1
			  // is the result out-value, 2..8 are inputs, and 9 is the new id.
			  stat.registerOutParameter(9, Types.INTEGER);
			  stat.registerOutParameter(1, Types.INTEGER);
			  
			  stat.setString(2, user.getClientId());
			  stat.setString(3, cardId);
			  stat.setString(4, servicePurseId);
			  stat.setDouble(5, value);
			  stat.setString(6, oil_Date);
			  stat.setInt(7, sendStatus);
			  stat.setString(8, user.getId());
			  
			  
			  stat.execute();				
			  newTaskID = stat.getInt(9);	
			  int resultInt = stat.getInt(1);
			  
			  con.commit();
			  
			  // ненулевой результат - такая заявка уже есть
			  if(resultInt != 0){
				  newTaskID = ERR_DBL_TASK;
			  }
			  
			  
		  } catch (Exception e) {
			  log.debug("Error writing to the database: " + e.getMessage());
			  try {
				  con.rollback();
				  newTaskID = ERR_MSG_ID;
			  } catch (SQLException e1) {
				  log.debug(e1.getMessage());
				  newTaskID = ERR_MSG_ID;
			  				  
			  }
		  }finally {
			  try {
				  con.setAutoCommit(true);		
				  if (stat != null) stat.close();		
				  if (prepStat != null) prepStat.close();
			  } catch (SQLException e) {
				  log.debug(e.getMessage());
			  }				
		  }
		  return newTaskID;
	  }
	  
	  /**
	   * Отправка Заявок в Рефквест/Дис диспатчер
	   * @param typeTask - тип заявки: 0 - ОП/ОС; 1 - Оплата М-услуг; 2 - смена ФИО; 3 - блокировка/разблокировка
	 * @param lostcards - тип операции с картой (0 - блокировка карты; 1 - разблокировка карты)
	 * @throws RepositoryException 
	   */
	  private void sendDelayedTasksToOC(int typeTask, Integer lostcards) throws RepositoryException{
		  Query proc = PWSUtilities.getQueryRepository().getQuery("sendDelayedTasksToOCDispatch");
		  
		  DBMSUtilities.executeUpdate(proc, new QueryParams(user.getClientId(), typeTask, lostcards));  		  
	  }
	  
	  /**
	   * CardHolderId must be a decimal integer string. Integer.parseInt throws
	   * NumberFormatException otherwise, and that exception is not a RepositoryException.
	   */
	  private void sendDelayedTasksToOC(int typeTask, String CardHolderId, Integer lostcards) throws RepositoryException{
		  int holderIDint = Integer.parseInt(CardHolderId);
		  Query proc = PWSUtilities.getQueryRepository().getQuery("sendDelayedTasksToOCDispatchOwn");
		  
		  DBMSUtilities.executeUpdate(proc, new QueryParams(user.getClientId(), holderIDint, typeTask, lostcards));  		  
	  }
	  
	  /**
	   * Удаление ОП запроса
	     * @param DRId
	     * @throws RepositoryException 
	     */
	  private void delDRRequest(String DRId) throws RepositoryException{
		    Query proc = PWSUtilities.getQueryRepository().getQuery("delDRRequest");
			  
			DBMSUtilities.executeUpdate(proc, new QueryParams(DRId,user.getId())); 
	  }
	  private void delDDRequest(String DDId) throws RepositoryException{
		  Query proc = PWSUtilities.getQueryRepository().getQuery("delDDRequest");
		  
		  DBMSUtilities.executeUpdate(proc, new QueryParams(DDId,user.getId())); 
	  }
	  
	  
	  /**
	     * Удаление запроса на Оплату М-услуг
	     * @param idOil
	     * @throws RepositoryException 
	     */
	  private void delOILRequest(String idOil) throws RepositoryException{
		    Query proc = PWSUtilities.getQueryRepository().getQuery("delOILRequest");
			  
		    DBMSUtilities.executeUpdate(proc, new QueryParams(idOil,user.getId())); 
	  }
	  
	 
	  /**
	     * Удаление запроса на смену ФИО
	     * @param ChHldId
	     * @throws RepositoryException 
	     */
	  private void delChHolderRequest(String ChHldId) throws RepositoryException{
		    Query proc = PWSUtilities.getQueryRepository().getQuery("delChCardHolderRequest");
			  
		    DBMSUtilities.executeUpdate(proc, new QueryParams(ChHldId,user.getId())); 
	  }
	  
	   /**
	     * Удаление запроса на блокировку/разблокировку
	     * @param LCrdId
	     * @throws RepositoryException 
	     */
	  private void delLostCardRequest(String LCrdId) throws RepositoryException{
		    Query proc = PWSUtilities.getQueryRepository().getQuery("delLostCardRequest");
			  
		    DBMSUtilities.executeUpdate(proc, new QueryParams(LCrdId,user.getId())); 
	  }
	  
	  /**
	   * Вычислить / пересчитать Общие Списки заявок после обновления общих заявок
	   */ 
	  public void calcTotal(){
		  if (totalDelayedTaskMap == null) totalDelayedTaskMap = 
				  new TreeMap<String, TotalRequestDR>();
		  totalDelayedTaskMap.clear();
		  for (PWSRequestDR task : delayedTaskList){
			try {
				putTotalDelayedTask(task);
				
			} catch (Exception e) {
				log.error(e.getMessage());
			}    		    		 
		  }
	  }
	  
	  /**
	     * Добавляем Заявку на Оплату М-услуг
	     * @param cardNumber
	     * @param servicePurseId
	     * @param value
	     * @param oilDate
	     * @return
	     */
	  public int addOIL(String cardNumber, String servicePurseId, double value, Date oilDate, int status){
		  try{
			  // проверка доступности операции
		      if (!user.isallowcreateoil()){
		    	  return -1;
		      }
		      
		      // The date is formatted as 14 digits, from year down to seconds (yyyyMMddHHmmss),
		      // which is the string oilToDB stores.
		      String fmtDateOIL = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", oilDate);
			  
			  Integer newOilId = oilToDB(cardNumber, servicePurseId, value, fmtDateOIL, status);
			  if (newOilId == ERR_MSG_ID) return -1;
			  if (newOilId == ERR_DBL_TASK) return -2;
			  
			  // If the card or purse lookup fails after the row is written, the exception returns
			  // -1 while the database row stays in place.
			  PWSCard card = user.getCard(cardNumber);
			  PWSPurse purse = card.getPurse(servicePurseId);
			  
			  // новое Задание на Оплату М-услуг 
			  PWSRequestOIL oil = new PWSRequestOIL(newOilId.toString(), 
					  cardNumber, purse.getServiceName(), value, Calendar.getInstance().getTime(), 
					  purse.getQuota(), card.getCardholderName(), oilDate, purse.isCurrency(), status );
			  oilTaskList.add(oil);			  
			  return 0;
		  }catch (RepositoryException e) {
			  log.error(e.getMessage());
			  return -1;
		  } catch (Exception e) {
			  log.error(e.getMessage());
			  return -1;
		  }
	  }
	  
	  /**
	     * Добавление Задание на смену ФИО в объект TaskToSend
	     * @param cardNumber
	     * @param holderName
	     * @return
	     */
	  public int addChangeHolderTask(String cardNumber, String holderName, String oldHolderName, int status){
		  try{
			  // проверка доступности операции
		      if (!user.isAllowChangeHolder()){
		    	  return -1;
		      }
			  
			  Integer newId = changeHolderToDB(cardNumber, holderName, oldHolderName, status);
			  if (newId == ERR_MSG_ID) return -1;
			  
			  PWSCard card = user.getCard(cardNumber);
			  
			  // новая заявка на смену имени 
			  PWSRequestChHolder task = new PWSRequestChHolder(newId.toString(), 
					  cardNumber, holderName, card.getCardholderName(), 
					  Calendar.getInstance().getTime(), CREATE_STATE_ID, status);
			  task.setSendStatus(status);
			  changeHolderTaskList.add(task);
			  		  
			  // An immediate send changes the holder name, so the user's cached card lists are
			  // cleared and will be reloaded on the next read.
			  if (status == 1) { // если был статус "Отправка сразу"
				   
				  user.clearFilteredCards();
				  user.clearWorkCards();
				  user.clearBlockedByUserCards();
				  user.clearCards();
				  user.clearWorkCardsWithElectrPurse();
			  } 
		  }catch (RepositoryException e) {
			  log.error(e.getMessage());
		  } catch (Exception e) {
			  log.error(e.getMessage());
		  }
		  return 0 ;
	  }
	  
	  /**
	     * Добавление Заявку на блокировку карты в объект TaskToSend
	     * type_operation = 0 (Для блокировки)
	     * @param cardNumber
	     * @param blockComment
	     * @param status
	     * @return
	     */
	  public int addBlockCardTask(String cardNumber,  String blockComment, int status){
		  try{
			  // проверка доступности операции
		      if (!user.isAllowLostCard()){
		    	  return -1;
		      }
		        
			  Integer newId = blockOrUnblockCardToDB(cardNumber, blockComment, status, 0);//0-блокировка;1-разблокировка    	  
			  if (newId == ERR_MSG_ID) return -1;
			  if (newId == ERR_DBL_TASK) return -2;

			  // новая заявка на блокировку карты
			  PWSRequestLostCard task = new PWSRequestLostCard(newId.toString(),
					  cardNumber, Calendar.getInstance().getTime(), blockComment, 
					  CREATE_STATE_ID, status); 
			  blockCardTaskList.add(task);
		  }catch (RepositoryException e) {
			  log.error(e.getMessage());
		  } catch (Exception e) {
			  log.error(e.getMessage());
		  }
		  return 0;
	  }

	  /**
	   * Добавление Заявку на разблокировку карты в объект TaskToSend 
	   * type_operation = 1 (Для разблокировки)
	   * @param cardNumber
	   * @param unblockComment
	   * @param status
	   * @return
	   */
	  public int addUnblockCardTask(String cardNumber, String unblockComment, int status){
		  try{
			  // проверка доступности операции
		      if (!user.isAllowUnblockCard()){
		    	  return -1;
		      }		        

			  Integer newId = blockOrUnblockCardToDB(cardNumber, unblockComment, status, 1);//0-блокировка;1-разблокировка    	  
			  if (newId == ERR_MSG_ID) return -1;
			  if (newId == ERR_DBL_TASK) return -2;

			  PWSRequestLostCard task = new PWSRequestLostCard(newId.toString(),
					  cardNumber, Calendar.getInstance().getTime(), unblockComment, 
					  CREATE_STATE_ID, status); 
			  unblockCardTaskList.add(task);
		  }catch (RepositoryException e) {
			  log.error(e.getMessage());
		  } catch (Exception e) {
			  log.error(e.getMessage());
		  }

		  return 0;
	  }
	  
	  
	  // пакетное добавление
	  public Map<String, Integer> addTasks (List<Pair<String, BigDecimal>> requests, String servicePurseId, int status, String typeOperStr){
		  Map<String, Integer> result = new HashMap<String, Integer>();
		  for (Pair<String, BigDecimal> request : requests){
			  result.put(request.getKey(), addTask(request.getKey(), servicePurseId, request.getValue().doubleValue(), 
					  status, typeOperStr));    	
		  }
		  return result;
	  }
	  
	  
	  /**
	   * Добавляем Заявку на перечисление или списание в объект TaskToSend 
	   * @param cardNumber
	   * @param servicePurseId
	   * @param value
	   */
	  public int addTask(String cardNumber, String servicePurseId, Double value, int status, String typeOperStr){
		  try {
			    
			    log.info("typeOperStr = " + typeOperStr);
			    int typeOper = Integer.parseInt(typeOperStr);

			    // проверка доступности операции
			    if (typeOper == 1 && !user.isallowcreatedr()){
			    	return -1;
			    }
			    if (typeOper == 2 && !user.isAllowCreateDD()){
			    	return -1;
			    }
			    
			    Integer newTaskId = delayedTaskToDB(cardNumber, 
			    		servicePurseId, value, status, typeOper);
			    if (newTaskId == ERR_MSG_ID) return -1; 
			    
			    PWSCard card = user.getCard(cardNumber);
			    PWSPurse purse = card.getPurse(servicePurseId);
			    

			    String nameOper = "";
			    if (typeOper == 1){
			      nameOper = user.getTransText("ОП");
			    }else{
			      nameOper = user.getTransText("ОС");
			    }

			    // новая заявка на ОП или ОС
			    PWSRequestDR delayedTask = new PWSRequestDR(newTaskId.toString(), 
			    		cardNumber, purse.getServiceName(), value, 
			            Calendar.getInstance().getTime(), nameOper, typeOper, card.getCardholderName(), 
			            purse.isCurrency(), purse.getId(), status);
			    
			    // добавляем заявку к остальным
			    delayedTaskList.add(delayedTask);
			    // добавить в Общий список
			    putTotalDelayedTask(delayedTask);
			    
			    return 0;
			  } catch (RepositoryException e) {
				  log.error(e.getMessage());
				  return -1;
			  } catch (Exception e) {
				  log.error(e.getMessage());
				  return -1;	  
			  }    	
	  }
	  
	  /**
	     * Удаление Задания по кошельку на ОП или ОС
	     * @param idRequesDR - идентификатор задания в базе PWS
	     * @param typeOperStr - тип операции (1 - ОП, 2 - ОС)
	     * @return
	     */
	  public boolean deleteTask(String idRequesDR, String typeOperStr){
		  
		  log.info("idRequesDR = " + idRequesDR);
		  
		  try{
			    int typeOper = Integer.parseInt(typeOperStr);
			    //Удаление ОП/ОС запроса из базы
			    if(typeOper==1){
			    	delDRRequest(idRequesDR);
			    }else if (typeOper==2){
			    	delDDRequest(idRequesDR);
			    }
			    // ищем задание в списке заявок
			    for (PWSRequestDR task : delayedTaskList){
			      if (task.getId().equals(idRequesDR) 
			              && task.getTypeOper() == typeOper){
			        // убираем строчку из Общего Списка
			    	removeTaskFromTotal(task);
			        // убираем Заявку из Списка
			        return delayedTaskList.remove(task);
			      }
			    }
			    return false;		    
		  } catch (RepositoryException e) {
			  log.error(e.getMessage());
			  return false;
		  }
	  }
	    
	  /**
	     * Удаление Задания по Оплате в сеттлмент 
	     * @param idOil - идентификатор задания в базе PWS
	     * @return boolean true-успешное удаление
	     */
	  public boolean deleteOil(String idOil){
		  try{            
          	delOILRequest(idOil);
              // ищем задание в списке заявок
              for (PWSRequestOIL oil : oilTaskList){
                  if (oil.getId().equals(idOil)){
                      // убираем Заявку из Списка
                      return oilTaskList.remove(oil);
                  }
              }
              return false;           
          } catch (RepositoryException e) {
        	  log.error(e.getMessage());
              return false;
          }
	  }
	  
	  /**
	     * Удаление заявки на смену ФИО
	     * @param id - идентификатор заявки в базе PWS
	     * @return boolean true-успешное удаление
	     */
	  public boolean deleteChangeHolder(String id){
	        try{            
	        	delChHolderRequest(id);
	            // ищем задание в списке заявок
	            for (PWSRequestChHolder task : changeHolderTaskList){
	                if (task.getId().equals(id)){
	                    // убираем Заявку из Списка
	                    return changeHolderTaskList.remove(task);
	                }
	            }
	            return false;
	        } catch (RepositoryException e) {
	        	log.error(e.getMessage());
	        	return false;
	        }
	    }
	  
	  /**
	     * Удаление заявки на блокировку карты
	     * @param id - идентификатор заявки в базе PWS
	     * @return
	     */
	  public boolean deleteBlockCard(String id){
	        try{            
	        	delLostCardRequest(id);
	            // ищем задание в списке заявок
	            for (PWSRequestLostCard task : blockCardTaskList){
	                if (task.getId().equals(id)){
	                    // убираем Заявку из Списка
	                    return blockCardTaskList.remove(task);
	                }
	            }

	            return false;
	        } catch (RepositoryException e) {
	        	log.error(e.getMessage());
	        	return false;
	        }
	    }
		 
	  // удалить все блокировки
	  public void deleteAllBlockCards(){
		  // The loop iterates over a copy because deleteBlockCard removes entries from
		  // blockCardTaskList.
		  List<PWSRequestLostCard> cloneBlockTaskList 
		  	= new ArrayList<PWSRequestLostCard>(blockCardTaskList);

		  for (PWSRequestLostCard oneBlockTask : cloneBlockTaskList){
			  deleteBlockCard(oneBlockTask.getId());
		  }
	  }
	  
	  /**
	   * Удаление заявки на разблокировку карты
	   * @param id - идентификатор заявки в базе PWS
	   * @return
	   */
	  public boolean deleteUnblockCard(String id){
		  try{            
			     
			  delLostCardRequest(id);
			  // ищем задание в списке заявок
	          for (PWSRequestLostCard task : unblockCardTaskList){
	              if (task.getId().equals(id)){
	                  // убираем Заявку из Списка
	                  return unblockCardTaskList.remove(task);
	              }
	          }
	          return false;
	      } catch (RepositoryException e) {
	    	  log.error(e.getMessage());
	          return false;
	      }       
	  }
	  
	  // удалить все заявки на разблокировку
	  public void deleteAllUnblockCards(){
		  // The loop iterates over a copy because deleteUnblockCard removes entries from
		  // unblockCardTaskList.
		  List<PWSRequestLostCard> cloneUnblockTaskList 
		  	= new ArrayList<PWSRequestLostCard>(unblockCardTaskList);

		  for (PWSRequestLostCard oneBlockTask : cloneUnblockTaskList){
			  deleteUnblockCard(oneBlockTask.getId());
		  }
	  }
	  
	  	  
	  /**
	   * Отправка всех Заданий (ОП и ОС) в базу сразу без глобальной отправки.
	   */
	  public void sendAllTask(){
		  try{
			  // Users limited to their own cards send only their cardholder's requests, using the
			  // "Own" query.
			  if (user.accessOwnCardsOnly()){
				  sendDelayedTasksToOC(0, user.getCardholderId(), null);
			  }else{
				  sendDelayedTasksToOC(0, null);
			  }
			  // Only the in-memory status is updated here. The totals are then rebuilt, so every
			  // amount moves to the sent column.
			  for (PWSRequestDR task : delayedTaskList){
				  task.setSendStatus(1);
			  }
			  // переделать весь список
			  calcTotal();
		  } catch (RepositoryException e) {
			  log.error(e.getMessage());
		  }
	  }
	  
	  /**
	   * Отправка всех Заданий на Оплату М-услуг в базу сразу без глобальной отправки.
	   */
	  public void sendAllOil(){
		 try{
			 if (user.accessOwnCardsOnly()){
				 sendDelayedTasksToOC(1, user.getCardholderId(), null);
			 }else{
				 sendDelayedTasksToOC(1, null);
			 }
			 for (PWSRequestOIL oil : oilTaskList){
			    	 oil.setSendStatus(1);
			 }
		 }catch (RepositoryException e) {
			 log.error(e.getMessage());
		  } 
	  }
	  
	  
	  /**
	     * Отправка всех Заявок на смену ФИО в базу сразу без глобальной отправки.
	     */
	  public void sendAllChangeHolder(){
	        try{
	        	 
	        	if (user.accessOwnCardsOnly()){
	        		sendDelayedTasksToOC(2, user.getCardholderId(), null);
	        	}else{
	        		sendDelayedTasksToOC(2, null);
	        	} 
	        	
	            for (PWSRequestChHolder task : changeHolderTaskList){
	                   task.setSendStatus(1);
	            }
	            // After a holder change is sent, the cached card lists are cleared so the new
	            // names are reloaded.
	            user.clearFilteredCards();
	            user.clearWorkCards();
	            user.clearBlockedByUserCards();
	            user.clearCards();
	            user.clearWorkCardsWithElectrPurse();
	        }catch (RepositoryException e) {
	        	log.error(e.getMessage());
	        } 
	    }
	  
	  /**
	     * Отправка всех Заданий на блокировку карты в базу сразу без глобальной отправки.
	     */
	  public void sendAllBlockCard(){
	        try{ 
	        	if (user.accessOwnCardsOnly()){
	        		// Block and unblock share type 3 and are told apart by the last argument: 0
	        		// for block, 1 for unblock.
	        		sendDelayedTasksToOC(3, user.getCardholderId(),0);
	            }else{
	            	sendDelayedTasksToOC(3, 0);
	            }
	            for (PWSRequestLostCard task : blockCardTaskList){
	                task.setSendStatus(1);
	            }
	        }catch (RepositoryException e) {
	        	log.error(e.getMessage());
	        } 
	  }
	  
	  /**
	   * Отправка всех Заданий по запросу на разблокировку карт
	   */
	  public void sendAllUnblockCard(){
	        try{ 
	        	if (user.accessOwnCardsOnly()){
	        		sendDelayedTasksToOC(3, user.getCardholderId(),1);
	            }else{
	            	sendDelayedTasksToOC(3, 1);
	            }
	            for (PWSRequestLostCard task : unblockCardTaskList){
	                    task.setSendStatus(1);
	            }
	        }catch (RepositoryException e) {
	        	log.error(e.getMessage());
	        } 
	  }
	  
	  /**
	     * Отправка всех Заданий на ОП, ОС, Оплату М-услуг, смену ФИО, блокировку/разблокировку карт.
	     */
	  public void sendAll(){
    	sendAllTask();
    	sendAllOil();
    	// Holder-change requests are never sent in bulk for users limited to their own cards.
    	if (!user.accessOwnCardsOnly()){ //смена ФИО
	        sendAllChangeHolder();
	    }
    	sendAllBlockCard();
    	sendAllUnblockCard();
    }
		  
	  
	  /**
	   * Возвращение списка задач: перечисления/списания
	   */	  
	  public List<PWSRequestDR> getTaskList() throws Exception{
		  if (delayedTaskList == null){
			  if (user.accessOwnCardsOnly()){
				  delayedTaskList = PWSRequestDR.getRequestsDRtoSendOwn(user);
			  }else{
				  delayedTaskList = PWSRequestDR.getRequestsDRtoSend(user);
			  }    		  
		  }
		  return delayedTaskList;
	  }
	  
	  /**
	   * Возвращение списка заявок на оплату в сеттлмент
	   */
	  public List<PWSRequestOIL> getOilTaskList() throws Exception{
	  		if (oilTaskList == null){
	  			if (user.accessOwnCardsOnly()){
	  				oilTaskList = PWSRequestOIL.getRequestsOILtoSendOwn(user);	
	  			}else{
	  				oilTaskList = PWSRequestOIL.getRequestsOILtoSend(user);		  			
	  			}
	  		}
	  		return oilTaskList;
	  }
	  
	  
	  /**
	     * Возвращение всех заяок на смену ФИО
	     */
	    public List<PWSRequestChHolder> getChangeHolderTaskList() throws Exception{
	        if (changeHolderTaskList == null){
	        	if (user.accessOwnCardsOnly()){
	        		changeHolderTaskList = PWSRequestChHolder.getRequestsChHolderOwn(user);
	            }else{
	            	changeHolderTaskList = PWSRequestChHolder.getRequestsChHolder(user);
	            }            
	        }
	        return changeHolderTaskList;
	    }
	  
	  /**
	     * Возвращение всех задач на блокировку карт
	     */
	    public List<PWSRequestLostCard> getBlockCardList() throws Exception{
	        if (blockCardTaskList == null){
	        	if (user.accessOwnCardsOnly()){
	        		blockCardTaskList = PWSRequestLostCard.getRequestsLostCardOwn(user,0);//0-блокировка;1-разблокировка
	            }else{
	            	blockCardTaskList = PWSRequestLostCard.getRequestsLostCard(user,0);//0-блокировка;1-разблокировка
	            }
	        }
	        return blockCardTaskList;
	    }
	  
	  /**
	   * Возвращение всех задач на разблокировку карт
	   */
	    public List<PWSRequestLostCard> getUnblockCardList() throws Exception{
	        if (unblockCardTaskList == null){
	        	if (user.accessOwnCardsOnly()){
	        		unblockCardTaskList = PWSRequestLostCard.getRequestsLostCardOwn(user, 1);//0-блокировка;1-разблокировка
	            }else{
	            	unblockCardTaskList = PWSRequestLostCard.getRequestsLostCard(user,1);//0-блокировка;1-разблокировка
	            }
	        }
	        return unblockCardTaskList;
	    }
         
	  
	  /**
	   * Возвращение Общего списка заявок: перечисления/списания
	   */
	  public List<TotalRequestDR> getTotalTask(){

		  // The map is created lazily here. An empty map triggers a rebuild, so a map with no rows
		  // is recalculated on every call.
		  if (totalDelayedTaskMap == null) totalDelayedTaskMap = 
				  new TreeMap<String, TotalRequestDR>();
		  if (totalDelayedTaskMap.isEmpty()) calcTotal(); 
		  
		  Collection<TotalRequestDR> totalCollect = totalDelayedTaskMap.values();
		    
		  // A copy is returned, so changes made by the caller do not reach the map.
		  List<TotalRequestDR> totalList = new LinkedList<TotalRequestDR>(totalCollect);
		  log.info("List<TotalRequestDR> totalList = " + totalList.size());

		  return totalList;
	  }
	    
	  
	  /**
	     * Возвращение заявок на ОП/ОС которые не отправили в OC сразу
	     * @throws Exception 
	     */
	  public List<PWSRequestDR> getNotSendTaskList() throws Exception{
	      List<PWSRequestDR> notSendTaskDRList = new ArrayList<PWSRequestDR>();

	      List<PWSRequestDR> taskList = getTaskList();

	      for (PWSRequestDR task : taskList){
	         if (task.getSendStatus() == CREATE_STATE_ID){
	        	 notSendTaskDRList.add(task);
	          }
	      }
	      return notSendTaskDRList;
	  }
	  
	  /**
	     * Получаем список Оплат в сэттлмент из базы (которые не отправили сразу)
	     * @throws Exception 
	     */
	    public List<PWSRequestOIL> getNotOilTaskList() throws Exception {
	        List<PWSRequestOIL> notSendTaskList = new ArrayList<PWSRequestOIL>();
	        List<PWSRequestOIL> taskList = getOilTaskList();
	        for (PWSRequestOIL task : taskList){
	           if (task.getSendStatus() == 0){
	               notSendTaskList.add(task);
	           }
	        }
	        return notSendTaskList;
	    }
	    
	    /**
	     * Получаем список заявок на Смену ФИО из базы (которые не отправили сразу)
	     * @throws Exception 
	     */
	    public List<PWSRequestChHolder> getNotChangeHolderTaskList() throws Exception {
	        List<PWSRequestChHolder> notSendTaskList = new ArrayList<PWSRequestChHolder>();
	        List<PWSRequestChHolder> taskList = getChangeHolderTaskList();
	        for (PWSRequestChHolder task : taskList){
	            if (task.getSendStatus() == 0){
	                notSendTaskList.add(task);
	            }
	        }
	        return notSendTaskList;
	    }
	    /**
	     * Получаем список заявок на блокировку карт  
	     * @throws Exception 
	     */
	    public List<PWSRequestLostCard> getNotSendBlockCardTaskList() throws Exception {
	        List<PWSRequestLostCard> notSendTaskList = new ArrayList<PWSRequestLostCard>();
	        List<PWSRequestLostCard> taskList = getBlockCardList();
	        for (PWSRequestLostCard task : taskList){
	            if (task.getSendStatus() == 0){
	                notSendTaskList.add(task);
	            }
	        }
	        return notSendTaskList;
	    }
	    
	    /**
	     * Получаем список заявок на разблокировку карт 
	     * @throws Exception 
	     */
	    public List<PWSRequestLostCard> getNotSendUnblockCardTaskList() throws Exception {
	        List<PWSRequestLostCard> notSendTaskList = new ArrayList<PWSRequestLostCard>();
	        List<PWSRequestLostCard> taskList = getUnblockCardList();
	        for (PWSRequestLostCard task : taskList){
	        	if (task.getSendStatus() == 0){
	                notSendTaskList.add(task);
	            }
	        }
	        return notSendTaskList;
	    }
	    
	    /**
	     * Проверка, что в сессии нет неотправленных заданий
	     */
	    public boolean isAllEmpty(){
	        try{
	            return getNotSendTaskList().size() == 0        // ОП/ОС
	            && getNotOilTaskList().size() == 0               // оплата в сэттлмент
	            && getNotChangeHolderTaskList().size() == 0    // смена ФИО
	            && getNotSendBlockCardTaskList().size()==0     // блокировка карт
	            && user.getRequestListOnlLimitCard().getNotSendRequestList().size() == 0 //смена лимита
	            && getNotSendUnblockCardTaskList().size()==0;  // разблокировка
	        }catch(Exception e){
	            return true;
	        }
	    }
}
