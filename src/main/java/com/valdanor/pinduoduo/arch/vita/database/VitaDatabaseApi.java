package com.valdanor.pinduoduo.arch.vita.database;

import com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessDao;
import com.valdanor.pinduoduo.arch.vita.database.uri.UriDao;
import com.valdanor.pinduoduo.arch.vita.database.version.VitaVersionDao;

/**
 * The DAOs, each behind the database's lock.
 */
public interface VitaDatabaseApi {

    /**
     * Each DAO takes the database lock around every call.
     */
    VitaAccessDao safelyAccessDao();

    UriDao safelyUriDao();

    VitaVersionDao safelyVersionDao();
}
