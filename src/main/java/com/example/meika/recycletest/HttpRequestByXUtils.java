package com.example.meika.recycletest;

import org.xutils.http.RequestParams;

public class HttpRequestByXUtils {
    // turns a "name=value&name=value" string into body parameters

    public static RequestParams getParams(String params)
    {
        RequestParams requestParams = new RequestParams("utf-8");
        String[] paras = params.split("&");
        String[] param;
        String name;
        String value;
        for(int i=0;i<paras.length;i++) {
            param = paras[i].split("=", 2);
            name = null;
            value = null;
            // The first '=' ends the name and the rest is the value, so "a=b=c" gives a→"b=c".
            // "a" gives a null value and "a=" an empty one.
            for (int j = 0; j < param.length; j++) {
                if (j == 0) {
                    name = param[j];
                }else{
                    value = param[j];
                }
            }
            requestParams.addBodyParameter(name,value);
        }
        return requestParams;
    }


}
