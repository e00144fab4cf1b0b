/*
 * Save serializes the order, then posts it asynchronously through xUtils; run only calls Save, so
 * starting the thread moves serialization and the request off the caller's thread. A failed
 * request is written to the local sell table through SellOper.
 */
package com.example.meika.recycletest;

import com.example.meika.recycletest.database.oper.SellOper;
import com.example.meika.recycletest.database.tableclass.TSell;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Thread that posts a sale record as JSON to OperaterWeb plus the page name.
 * A coffeeData passed in (one order line) is sent; without one, ParentActivity.coffeeJsonClass.
 */
public class SaveChuhuo extends Thread {

	String url = "" ;
	public String json = "" ;
	public CoffeeData coffeeData = null ;

	public SaveChuhuo(String url) {
		this.url = url;
	}

	public SaveChuhuo(String url, CoffeeData coffeeData) {
		this.url = url;
		this.coffeeData = coffeeData ;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void Save() {
		Gson gs = new Gson();
		try {
			// If neither object is set, Gson serializes null to the string "null", which is still
			// posted. A serialization exception ends Save with no request.
			if ( coffeeData == null && MyApplication.ParentActivity.coffeeJsonClass != null ) {
				json = gs.toJson(MyApplication.ParentActivity.coffeeJsonClass);
			}
			else {
				json = gs.toJson(coffeeData);
			}
		}
		catch (Exception e) {
			return;
		}
		// This local url shadows the field, so the callback reads SaveChuhuo.this.url to get the
		// bare page name.
		String url = MyApplication.OperaterWeb + this.url ;
		RequestParams requestParams = new RequestParams(url);
		requestParams.setAsJsonContent(true);
		requestParams.setBodyContent(json);

		x.http().post(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					httpEx.getCode();
					httpEx.getMessage();
					httpEx.getResult();
				}

				// keep the unsent record locally; kind is taken from the page name
				SellOper sellOper = new SellOper();
				TSell tSell = new TSell();
				tSell.zdid = MyApplication.Zdid;
				tSell.json = json;
				// Any page other than these two leaves kind at the default of TSell.
				if ( "savemain.php".equals(SaveChuhuo.this.url) ) {
					tSell.kind = 1;
				}
				else if ( "savedetail.php".equals(SaveChuhuo.this.url) ) {
					tSell.kind = 2;
				}
				sellOper.addSell(tSell);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Runs after both success and failure, so a second Save on this object falls back
				// to coffeeJsonClass.
				coffeeData = null ;
			}
		});
	}

	@Override
	public void run() {
		super.run();
		Save();
	}
}
