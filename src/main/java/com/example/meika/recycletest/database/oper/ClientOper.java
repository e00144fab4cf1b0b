/*
 * Wraps xUtils DbManager calls for the TClient table behind one lazily created shared instance:
 * insert a client once, update it by id, and read rows back. Database errors are caught inside
 * each method and logged or printed, so callers never see them.
 */
package com.example.meika.recycletest.database.oper;

import android.util.Log;

import com.example.meika.recycletest.database.DatabaseOpenHelper;
import com.example.meika.recycletest.database.tableclass.TClient;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class ClientOper {

    static ClientOper clientOper=null;

    public static synchronized ClientOper getInstance(){
        if(clientOper==null)
            clientOper=new ClientOper();

        return clientOper;
    }

    /**
     * Fetched from the helper while the instance is built, so the database helper must be ready
     * before the first getInstance call.
     */
    private DbManager db = DatabaseOpenHelper.getInstance();

    public void saveClient(TClient tClient){
        try {
            db.update(tClient);
            Log.d("xyz","save succeed!");
        } catch (DbException e) {
            Log.d("xyz",e.toString());
        }
    }

    public void addClient(TClient tClient){
        try {
            // Any stored row blocks the insert, so this method keeps at most one client: on an
            // empty table the row is written, and a second call returns without writing.
            List<TClient> list= db.selector(TClient.class).findAll();
            if(null!=list&&list.size()>0) return;
            db.saveBindingId(tClient);
            Log.d("xyz","save succeed!");
        } catch (DbException e) {
            Log.d("xyz",e.toString());
        }
    }

    public List<TClient> loadClient(){
        List<TClient> list=null;
        try {
            // Stays null if the query throws, so callers need to check for null.
            list= db.selector(TClient.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
    public  List<TClient> loadClient(TClient tClient){
        List<TClient> list=null;
        try {
            list= db.selector(TClient.class).where("id", ">","0").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

}
