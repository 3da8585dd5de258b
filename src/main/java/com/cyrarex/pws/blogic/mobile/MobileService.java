/*
 * Forwards mobile-user lookups and changes for one PWSUser to a MobileUserMapper built from that
 * user. The calls that are scoped to a client, listing users and adding one, take the client id
 * from the stored user. Lookups by user name or card, password changes and deletes pass their
 * arguments straight through. Mapper failures reach the caller as RepositoryException.
 */
package com.cyrarex.pws.blogic.mobile;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.mappers.MobileUserMapper;
import com.utils.common5.dbms.RepositoryException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MobileService {

    private static Log log = LogFactory.getLog(MobileService.class);
    private PWSUser user;
    private MobileUser mobileUser = new MobileUser();
    private MobileUserMapper mobileUserMapper;

    public MobileService(PWSUser user){
        // The mapper is built from the same user as the service, so both act for one session user.
        mobileUserMapper = new MobileUserMapper(user);
        this.user = user;
    }

    public List<MobileUser> findMobileUserByClient() throws RepositoryException{
        return mobileUserMapper.findByClient(user.getClientId());
    }

    public MobileUser findMobileUserByUserName(String userName) throws RepositoryException{
        return mobileUserMapper.findByUserName(userName);
    }

    public MobileUser findMobileUserByCard(String cardNumber) throws RepositoryException{
        return mobileUserMapper.findByCard(cardNumber);
    }

    public void changePassword(MobileUser mobileUser, String password) throws RepositoryException{
        mobileUserMapper.changePassword(mobileUser, password);
    }

    public void addMobileUser(MobileUser mobileUser, String password) throws RepositoryException{
        // The new mobile user is tied to the session user's client, not to any client held in the
        // passed object.
        mobileUserMapper.addMobileUser(mobileUser, password, this.user.getClientId());
    }

    public void delMobileUser(MobileUser mobileUser) throws RepositoryException{
        mobileUserMapper.delMobileUser(mobileUser);
    }
}
