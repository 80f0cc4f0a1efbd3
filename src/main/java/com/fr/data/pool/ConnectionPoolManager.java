package com.fr.data.pool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 连接池管理器类
 *
 */

public class ConnectionPoolManager {

    /**
     * Maps the list of driver, url, user and password to one BasicDataSource. Entries are kept for
     * the life of the manager.
     */
    private Map m_poolTable = null;

    private static ConnectionPoolManager connectionPoolManager;

    public static synchronized ConnectionPoolManager getConnectionPoolManager() {
        // The single instance is created on first use.
        if (connectionPoolManager == null) {
            connectionPoolManager = new ConnectionPoolManager();
        }

        return connectionPoolManager;
    }

    /**
     * 构造连接池管理器
     */
    private ConnectionPoolManager() {
        m_poolTable = new HashMap();
    }

    /**
     * 获取或注册一个连接池对象
     *
     * @param driver   数据库驱动
     * @param url      连接URL
     * @param user     用户名
     * @param password 密码
     * @return BasicDataSource
     */
    public synchronized DataSource getDataSource(String driver,
                                                 String url,
                                                 String user,
                                                 String password) {
        DataSource pool = null;

        // The four parts stay apart in the key, so no two settings share a pool.
        List poolKey = Arrays.asList(new String[] {driver, url, user, password});
        pool = (DataSource) m_poolTable.get(poolKey);

        // Settings apply only when the pool is created. A later call with the same key returns the
        // existing pool unchanged.
        if (pool == null) {
            pool = new BasicDataSource();
            ((BasicDataSource)pool).setDriverClassName(driver);
            ((BasicDataSource)pool).setUrl(url);
            ((BasicDataSource)pool).setUsername(user);
            ((BasicDataSource)pool).setPassword(password);
            ((BasicDataSource)pool).setMaxActive(50);
            ((BasicDataSource)pool).setMaxIdle(10);
            ((BasicDataSource)pool).setMaxWait(10000L);
            m_poolTable.put(poolKey, pool);

        }
        return pool;
    }
}
