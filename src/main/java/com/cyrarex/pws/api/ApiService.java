/*
 * Manages API keys for a logged-in user and answers API requests identified by a token hash,
 * passing every database call to ApiMapper. The key methods take the client id and user id from
 * the stored PWSUser. The hash-based methods need no user. New keys come from generateKey and are
 * returned to the caller as plain text.
 */
package com.cyrarex.pws.api;

import com.cyrarex.pws.ClientConfig;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSApi;
import com.cyrarex.pws.mappers.ApiMapper;
import com.utils.common5.dbms.RepositoryException;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApiService {

    private static Log log = LogFactory.getLog(ApiService.class);
    /**
     * Alphabet for generated keys: the 26 upper-case and 26 lower-case Latin letters, 52 symbols
     * in all, with no digits.
     */
    private static final char[] tokenGenerationCharArray = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm".toCharArray();

    private PWSUser user;
    private ApiMapper apiMapper;

    /**
     * Leaves user null, so only the hash-based methods can be called on such an instance, because
     * the key methods dereference user.
     */
    public ApiService() {
        apiMapper = new ApiMapper();
    }

    public ApiService(PWSUser user) {
        apiMapper = new ApiMapper(user);
        this.user = user;
    }

    public PWSApi getApiKey() throws RepositoryException {
        return apiMapper.getApiKey(user.getClientId());
    }

    public void deleteApiKey(String idKey, String ip) throws RepositoryException {
        apiMapper.deleteApiKey(user.getClientId(), user.getId(), idKey, ip);
    }

    /**
     * The key is generated before the insert and returned as plain text. If the mapper throws, the
     * caller never receives it.
     */
    public String createApiKey(String ip) throws RepositoryException {
        String key = generateKey();
        apiMapper.createApiKey(user.getClientId(), user.getId(), key, ip);
        return key;
    }

    /**
     * Replaces the key of the existing record idKey with a freshly generated one and returns the
     * new text.
     */
    public String reuseApiKey(String idKey, String ip) throws RepositoryException {
        String key = generateKey();
        apiMapper.reuseApiKey(user.getClientId(), user.getId(), idKey, key, ip);
        return key;
    }

    /**
     * Используется при обработке API запросов
     */
    public List<TransactionApi> getTransactionsByApi(String hash, Date dateFrom, Date dateTo, ClientConfig config) throws RepositoryException {
        return apiMapper.getTransactionsByApi(hash, dateFrom, dateTo, config);
    }

    /**
     * Проверка возможности использования API
     */
    public boolean checkAllowUseApi(String hash) throws RepositoryException {
        return apiMapper.checkAllowUseApi(hash);
    }

    /**
     * Проверка токена API
     */
    public boolean checkApiToken(String hash, String ip) throws RepositoryException {
        return apiMapper.checkApiToken(hash, ip);
    }

    /**
     * получение настройки кол-во знаков после запятой
     */
    public ClientConfig getApiDecimalCountConfig(String hash) throws RepositoryException {
        return apiMapper.getApiDecimalCountConfig(hash);
    }

    private static String generateKey() {
        // Each of the 32 positions picks one of the 52 letters uniformly, which gives 52^32, about
        // 8×10^54, possible keys.
        SecureRandom random = new SecureRandom();
        char[] pass = new char[32];
        for (int i = 0; i < 32; i++) {
            pass[i] = tokenGenerationCharArray[random.nextInt(tokenGenerationCharArray.length)];
        }
        return new String(pass);
    }


}
