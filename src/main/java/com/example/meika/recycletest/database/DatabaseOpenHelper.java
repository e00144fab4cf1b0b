package com.example.meika.recycletest.database;

import android.util.Log;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * One DbManager for the whole app; xUtils creates the tables (tclient, tsell) on first use.
 */
public class DatabaseOpenHelper {

    static DbManager db = null;

    public static synchronized DbManager getInstance() {
        if (db == null) {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName("recycletest.db")
                    .setDbVersion(1)
                    .setAllowTransaction(true);
            try {
                db = x.getDb(daoConfig);
            } catch (DbException e) {
                Log.d("xyz", e.toString());
            }
        }
        return db;
    }
}
