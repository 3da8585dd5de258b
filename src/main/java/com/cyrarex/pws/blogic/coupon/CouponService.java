/*
 * Serves one user's coupon operations by delegating to a chain of mappers built in the
 * constructor, filling in the user's login and client ids. It also caches the user's current
 * unsent order: findCurrentOrder loads it from the store or creates one through newOrder.
 * addRequestToOrder and deleteRequestForCreate change the store first and then the cached order's
 * request list, and sendOrder clears the cache so the next call starts fresh. String ids from the
 * user are parsed with Integer.valueOf where a mapper needs integers, so non-numeric ids raise
 * NumberFormatException.
 */
package com.cyrarex.pws.blogic.coupon;

import com.cyrarex.pws.NoDataFoundException;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.mappers.CouponMapper;
import com.cyrarex.pws.mappers.GroupCouponsMapper;
import com.cyrarex.pws.mappers.HolderCouponsMapper;
import com.cyrarex.pws.mappers.OrderMapper;
import com.cyrarex.pws.mappers.ProductMapper;
import com.cyrarex.pws.mappers.RequestForCreationMapper;
import com.cyrarex.pws.mappers.SecurityCodeMapper;
import com.utils.common5.dbms.RepositoryException;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"UnusedDeclaration"})
public class CouponService {

    private static Log log = LogFactory.getLog(CouponService.class);

    private PWSUser user;
    // Cached current order, which is null until first needed and again after sendOrder.
    private Order order;

    private GroupCouponsMapper groupCouponsMapper;
    private CouponMapper couponsMapper;
    private OrderMapper orderMapper;
    private SecurityCodeMapper securityCodeMapper;
    private HolderCouponsMapper holderCouponsMapper;
    // Created at field initialization, which runs before the constructor body, so it already
    // exists when the group mapper is built from it.
    private ProductMapper productMapper = new ProductMapper();
    private RequestForCreationMapper requestForCreationMapper;

    // Returns the cached order, else the store's current order for this login, else a newly
    // inserted one. After a normal return the result is never null.
    private Order findCurrentOrder() throws RepositoryException {
        if (order == null)
            order = orderMapper.findCurrent(user.getId());
        if (order == null)
            newOrder();
        return order;
    }

    // The mappers must be built in this order because each takes an earlier one: products feed
    // groups, groups feed coupons and requests, and requests feed orders. They receive the user
    // parameter directly, since the field is assigned only afterwards.
    public CouponService(PWSUser user) {
        //Создаем цепочку мапперов для загрузки заявок, заказов, групп и купонов на основании заявок
        groupCouponsMapper = new GroupCouponsMapper(productMapper); //Мапер групп купонов
        couponsMapper = new CouponMapper(groupCouponsMapper, user); //Мапер купонов базируется на мапере групп купонов
        requestForCreationMapper = new RequestForCreationMapper(groupCouponsMapper, user); //Мапер заявок базируется на мапере групп купонов
        orderMapper = new OrderMapper(requestForCreationMapper); //Мапер заказов базируется на мапере заявок
        securityCodeMapper = new SecurityCodeMapper(); // Маппер защитных кодов
        holderCouponsMapper = new HolderCouponsMapper(); // Маппер держателей купонов

        this.user = user;
    }

    public List<Coupon> findCouponsByState(Set filterStates, String loginId) throws RepositoryException, CloneNotSupportedException {
        return couponsMapper.findByState(filterStates, loginId);
    }

    public List<Coupon> findAllCoupons(String loginId) throws RepositoryException {
        return couponsMapper.findAll(loginId);
    }

    public List<Coupon> findByGroupCoupons(String groupCouponsId, String loginId) throws RepositoryException {
        return couponsMapper.findByGroupCoupons(groupCouponsId, loginId);
    }

    public List<RequestForCreation> findRequestForCreation() throws RepositoryException {
        // Integer.valueOf parses the user's string id, because the request mapper is keyed by an
        // integer login.
        return requestForCreationMapper.findByLogin(Integer.valueOf(user.getId()));
    }

    public RequestForCreation findRequestForCreationById(Integer id) throws RepositoryException {
        return requestForCreationMapper.findById(id);
    }

    public List<RequestForCreation> findUnconfirmedRequest() throws RepositoryException {
        Order order = findCurrentOrder();
        // Returns the cached order's own list, not a copy, so later adds and deletes through this
        // service show up in it.
        return order.getRequestForCreationList();
    }

    // Sends the current order, loading it first if needed, and drops the cached copy once sent.
    public void sendOrder(SecurityCode securityCode) throws RepositoryException {
        orderMapper.send(findCurrentOrder(), securityCode);
        // After this, the next findCurrentOrder asks the store again and creates a new order if
        // none is current.
        order = null;
    }

    // Adopts the store's current order if there is one. Only otherwise does it insert a new unsent
    // order built from the user's login and client ids, both parsed as integers.
    public void newOrder() throws RepositoryException {
        this.order = orderMapper.findCurrent(user.getId());
        if (order != null)
            return;

        order = new Order();
        order.setLoginId(Integer.valueOf(user.getId()));
        order.setClientWebId(Integer.valueOf(user.getClientId()));
        order.setOrdered(false);
        orderMapper.insert(order);
    }

    public SecurityCode reserveSecurityCodeNumber(Integer clientWebId) throws RepositoryException {
        // The mapper reserves the number for the given client, and the service only wraps it in a
        // SecurityCode.
        int codeNumber = securityCodeMapper.reserveSecurityCodeNumber(clientWebId);
        SecurityCode securityCode = new SecurityCode(codeNumber);
        return securityCode;
    }

    public boolean checkFreeSecurityCodeNumber(String clientWebId) throws RepositoryException {
        return securityCodeMapper.checkFreeSecurityCodeNumber(Integer.valueOf(clientWebId));
    }

    public void blockCoupon(String couponId) throws RepositoryException {
        log.info("couponId = " + couponId);
        Coupon coupon = couponsMapper.findById(couponId);
        // State 1 is the blocked state in Coupon.getStateName. It is set before the mapper call,
        // so the object passed to block already carries it.
        coupon.setStateId(1);
        log.info("coupon = " + coupon);
        couponsMapper.block(user.getClientId(), user.getId(), coupon);
    }

    public void blockGroupCoupons(String groupId) throws RepositoryException,
            NoDataFoundException {
        log.info("groupId = " + groupId);
        GroupCoupons groupCoupons = groupCouponsMapper.findById(groupId);
        log.info("groupCoupons = " + groupCoupons);
        groupCouponsMapper.block(user.getClientId(), user.getId(), groupCoupons);

        //Обновить данные по купонам
        Set filterStates = new HashSet();
        filterStates.add("InWork");
        // Loads this user's coupons matching the InWork state key, then sets each loaded object to
        // state 1, the blocked state.
        List<Coupon> couponList = couponsMapper.findByState(filterStates, user.getId());
        for (Coupon coupon : couponList) {
            coupon.setStateId(1);
        }
    }

    public void resendsCoupon(String couponId, SecurityCode securityCode) throws RepositoryException {
        log.info("couponId = " + couponId);
        Coupon coupon = couponsMapper.findById(couponId);
        log.info("coupon = " + coupon);
        couponsMapper.resends(user.getClientId(), user.getId(), coupon, securityCode);
    }

    public void resendsGroupCoupons(String groupId, SecurityCode securityCode) throws RepositoryException {
        log.info("groupId = " + groupId);
        GroupCoupons groupCoupons = groupCouponsMapper.findById(groupId);
        log.info("groupCoupons = " + groupCoupons);
        groupCouponsMapper.resends(user.getClientId(), user.getId(), groupCoupons, securityCode);
    }

    public List<HolderCoupons> findHolderCouponsByName(String substrName) throws RepositoryException {
        return holderCouponsMapper.findByName(user.getId(), substrName);
    }

    public HolderCoupons findHolderCouponsById(Integer holderId) throws RepositoryException {
        return holderCouponsMapper.findById(holderId);
    }

    public int findIdHolderCoupons(String substrName, String phoneHolder, String emailHolder) throws RepositoryException {
        return holderCouponsMapper.findIdHolderByName(user.getId(), substrName, phoneHolder, emailHolder);
    }

    public void saveHolderCoupons(HolderCoupons holderCoupons) throws RepositoryException {
        // An id of -1 marks a holder not yet stored, so it is inserted. Any other id is updated in
        // place.
        if (holderCoupons.getId() == -1)
            holderCouponsMapper.insert(holderCoupons);
        else
            holderCouponsMapper.update(holderCoupons);
    }

    public void updateHolderCoupons(HolderCoupons holderCoupons) throws RepositoryException {
    }

    public Product findProductById(Integer productId) throws RepositoryException {
        return productMapper.findById(productId);
    }

    public List<Product> findProductByClientId() throws RepositoryException {
        return productMapper.findByClientId(user.getClientId());
    }

    public BigDecimal getClientPrice(Product product) throws RepositoryException {
        return productMapper.getClientPrice(product, user.getClientId());
    }

    // Builds a Product holding only the id so the same price lookup as the other overload can be
    // used. For example, serviceId 7 gives a product with id 7 and no other fields set.
    public BigDecimal getClientPrice(int serviceId) throws RepositoryException {
        Product product = new Product();
        product.setId(serviceId);
        return productMapper.getClientPrice(product, user.getClientId());
    }

    public int checkSumLimits(BigDecimal currentSum) throws RepositoryException {
        // Both limit checks use the user's getOnlClientId, while the over-size check below parses
        // getClientId as an integer.
        return couponsMapper.checkSumLimits(user.getOnlClientId(), currentSum);
    }

    public int checkCountLimits(long currentCnt) throws RepositoryException {
        return couponsMapper.checkCountLimits(user.getOnlClientId(), currentCnt);
    }

    public boolean checkOverAccSizeForVC(BigDecimal currentSum) throws RepositoryException {
        return couponsMapper.checkOverAccSizeForVC(Integer.valueOf(user.getClientId()), currentSum);
    }

    private Integer insertRequestForCreate(RequestForCreation requestForCreation) throws RepositoryException {
        return requestForCreationMapper.insert(requestForCreation);
    }

    // The new request takes its client, login and order ids from the order returned by
    // findCurrentOrder, not from the user, and its state starts at 0.
    public void addRequestToOrder(GroupCoupons groupCoupons) throws RepositoryException {
        Order order = findCurrentOrder();

        log.info(order.toString());

        // Создать новую заявку и положить ее в список заявок
        RequestForCreation requestForCreation = new RequestForCreation(groupCoupons,
                order.getClientWebId(),
                order.getLoginId(),
                order.getId());

        //Сохранить заявку в базе
        insertRequestForCreate(requestForCreation);
        // Added to the cached list only after the insert has returned, so an insert that throws
        // leaves the list unchanged.
        order.addRequest(requestForCreation);
    }

    public void deleteRequestForCreate(RequestForCreation requestForCreation) throws RepositoryException {
        // Loaded first so the removal below acts on the cached current order. The store row is
        // deleted before the list entry, so a delete that throws leaves the list unchanged.
        Order order = findCurrentOrder();

        //Удалить заявку из базы
        requestForCreationMapper.delete(requestForCreation);
        order.removeRequest(requestForCreation);
    }

    public GroupCoupons findGroupCouponsById(String groupId) throws RepositoryException {
        return  groupCouponsMapper.findById(groupId);
    }
}
