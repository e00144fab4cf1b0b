package com.example.meika.recycletest;

import com.example.meika.recycletest.database.oper.SellOper;
import com.example.meika.recycletest.database.tableclass.TSell;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Resends one stored sale record (TSell) to OperaterWeb plus the page name and removes it once the
 * server took it. Every outcome sets MyApplication.buxieOk, which CheckTime waits for.
 */
public class SaveChuhuoBuxie {

	String url = "" ;
	TSell tSell = null ;

	public SaveChuhuoBuxie(String url, TSell tSell) {
		this.url = url;
		this.tSell = tSell ;
	}

	public void Save() {
		String url = MyApplication.OperaterWeb + this.url ;
		RequestParams requestParams = new RequestParams(url);
		requestParams.setAsJsonContent(true);
		requestParams.setBodyContent(tSell.json);

		x.http().post(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// 补写成功，删除本地记录
				try {
					new SellOper().deleteSellInfo(tSell);
				}
				catch (DbException e) {
					MyLog.e("buxie", e.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The record stays stored for the next round.
				MyLog.e("buxie", SaveChuhuoBuxie.this.url + " " + ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Runs after success, error and cancel alike.
				MyApplication.buxieOk = true ;
			}
		});
	}
}
