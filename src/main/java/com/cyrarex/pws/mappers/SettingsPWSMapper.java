/*
 * Loads the pws_config name/value pairs from the database once, at construction, and afterwards
 * serves them by name.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SettingsPWSMapper {

    /**
     * Instance logger taken from getClass, so a subclass logs under its own class name.
     */
    private Log log = LogFactory.getLog(getClass());

    
    /**
     * Настройки
     */
    private Map<String, String> settings = new HashMap<String, String>();

    /**
     * Returns null for any name the config query did not return, which means every name when
     * loading failed.
     */
    public String getProperty(String key) {
        return settings.get(key);
    }

    public SettingsPWSMapper() {
        try {
            // An SQLException is only logged, so the mapper is still constructed with whatever
            // rows were read before the failure, possibly none.
            initParams();
        } catch (SQLException e) {
            log.error("Failed to initialize the settings: " + e.getMessage());
        }
    }

    private void initParams() throws SQLException {
        PreparedStatement prepStat = null;
        ResultSet rs = null;
        Connection con = DBMSUtilities.currentConnection();

        try {
            Query qrConfigs = PWSUtilities.getQueryRepository().getQuery("pws_config");
            prepStat = con.prepareStatement(qrConfigs.getQueryText());
            rs = prepStat.executeQuery();
            while (rs.next()) {
                // A duplicate param_name overwrites the earlier value, so the last row returned
                // wins.
                settings.put(rs.getString("param_name"), rs.getString("param_val"));
            }

        } finally {
            if (prepStat != null) {
                prepStat.close();
            }
            if (rs != null) {
                rs.close();
            }
        }
    }

}
