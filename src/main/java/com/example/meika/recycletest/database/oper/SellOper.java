/*
 * Gives one shared access point to the tsell table through xUtils DbManager. The object is created
 * lazily under a lock and reads its DbManager from the helper when it is built. Inserts and
 * updates log any failure, loads print it and return null, and only deletion passes errors on to
 * the caller.
 */
package com.example.meika.recycletest.database.oper;

import android.util.Log;

import com.example.meika.recycletest.database.DatabaseOpenHelper;
import com.example.meika.recycletest.database.tableclass.TSell;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class SellOper {

    static SellOper sellOper=null;

    public static synchronized SellOper getInstance(){
        if(sellOper==null)
            sellOper=new SellOper();

        return sellOper;
    }

    private DbManager db = DatabaseOpenHelper.getInstance();

    public void saveSell(TSell tSell){
        try {
            // update overwrites the row whose id matches tSell.id, so the object should carry an
            // id from an earlier load or insert.
            db.update(tSell);
            Log.d("xyz","save succeed!");
        } catch (DbException e) {
            Log.d("xyz",e.toString());
        }
    }

    public void addSell(TSell tSell){
        try {
            // Inserts on every call, so two calls store two rows. saveBindingId also writes the
            // generated key back into tSell.id.
            db.saveBindingId(tSell);
            Log.d("xyz","save succeed!");
        } catch (DbException e) {
            Log.d("xyz",e.toString());
        }
    }

    public List<TSell> loadSellInfo(){
        List<TSell> list=null;
        try {
            list= db.selector(TSell.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
    public  List<TSell> loadSellInfo(TSell tSell){
        List<TSell> list=null;
        try {
            list= db.selector(TSell.class).where("id", ">","0").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike the other methods, a DbException propagates here, so callers must handle it.
     */
    public void deleteSellInfo(TSell tSell) throws DbException {
        db.delete(tSell);
    }
}
