/*
 * Serves the notification settings of the session user's client by forwarding to three mappers:
 * NoticeMapper for notice types, NoticeHolderMapper for card holders' phones and
 * FleetManagerMapper for managers who receive notices. Every mapper is built from the same
 * PWSUser, and the client lookups add that user's client id so results stay within the client.
 * Inserts, updates and deletes of single holders or managers pass the object through unchanged.
 * Subscribing writes a client property to the database and then mirrors it in the user's in-memory
 * property map.
 */
package com.cyrarex.pws.blogic.notice;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.mappers.FleetManagerMapper;
import com.cyrarex.pws.mappers.NoticeHolderMapper;
import com.cyrarex.pws.mappers.NoticeMapper;
import com.utils.common5.dbms.RepositoryException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NoticeService {

    private static Log log = LogFactory.getLog(NoticeService.class);

    /**
     * Property name and value that subscribe_for_notice stores for the client to mark notice
     * sending as switched on.
     */
    public static final String CLIENT_PROPERTY = "CONFIRM_SEND_NOTICE";
    public static final String CLIENT_PROPERTY_VALUE = "1";

    private PWSUser user;
    private NoticeHolderMapper noticeHolderMapper;
    private NoticeMapper noticeMapper;
    private FleetManagerMapper fleetManagerMapper;

    public NoticeService(PWSUser user){
        noticeHolderMapper = new NoticeHolderMapper(user);
        noticeMapper = new NoticeMapper(user);
        fleetManagerMapper = new FleetManagerMapper(user);
        this.user = user;
    }

    public List<Notice> findNoticeByType(int typeRecieverId) throws RepositoryException {
        // Notice types are filtered by client, by the user's emt id and by the receiver type
        // passed in.
        return noticeMapper.findByTypeId(user.getClientId(), user.getEmtId(), typeRecieverId);
    }

    public List<NoticeHolder> findCardsForNoticeByClient() throws RepositoryException{
        return noticeHolderMapper.findByClient(Integer.valueOf(user.getClientId()));
    }
    
    public void deleteHolderPhone(NoticeHolder noticeHolder)throws RepositoryException{
        noticeHolderMapper.deleteHolderPhone(noticeHolder);
    }
    
    public NoticeHolder findNoticeHolderByCardNumber(String cardNumber) throws RepositoryException{
        return noticeHolderMapper.findByCardNumber(cardNumber, user.getClientId());
    }

    public List<FleetManager> findManagersForNoticeByClient() throws RepositoryException{
        return fleetManagerMapper.findByClient(Integer.valueOf(user.getClientId()));
    }

    public FleetManager findFleetManagerById(int id) throws RepositoryException{
        return fleetManagerMapper.findById(id, user.getClientId());
    }

    public Integer insertFleetManager(FleetManager fleetManager) throws RepositoryException{
        // Returns whatever Integer the mapper's insert yields for the new manager.
        return fleetManagerMapper.insert(fleetManager);
    }

    public void updateFleetManager(FleetManager fleetManager) throws RepositoryException{
        fleetManagerMapper.update(fleetManager);
    }

    public void updateNotices(List<Notice> noticeList) throws RepositoryException{
        noticeMapper.update(user.getClientId(), noticeList);
    }

    public NoticeHolder findPhoneHolderByCard(String cardNumber) throws RepositoryException {
        return noticeHolderMapper.findHolderByCard(Integer.valueOf(user.getClientId()), cardNumber);
    }

    public void updatePhoneHolder(NoticeHolder holderDetails) throws RepositoryException{
        noticeHolderMapper.update(holderDetails);
    }

    public void deleteFleetManager(FleetManager fleetManager)throws RepositoryException{
        fleetManagerMapper.deleteFleetManager(fleetManager);
    }

    /**Метод подключения рассылки оповещений (записывает в БД свойство клиента о том что отправка оповещений подключена)*/
    public void subscribe_for_notice() throws RepositoryException {
        // The database write goes first; if it throws, the next line is skipped and the user's
        // property map keeps its old value.
        noticeMapper.subscribeForNotice(user.getClientId(), CLIENT_PROPERTY, CLIENT_PROPERTY_VALUE);
        user.updateClientPropertyMap(CLIENT_PROPERTY, CLIENT_PROPERTY_VALUE);
    }
}
