/*
 * Three one-method callback interfaces for success, error and final steps, plus a process-wide
 * static MainActivity reference.
 */
package com.example.meika.recycletest;

public class HttpHelper {


    public interface DealS{
        public void success(String result);
    }
    public interface DealE{
        public void error(String DebugInfo);
    }
    public interface DealFinal{
        public void d_final();
    }



    public static MainActivity mainActivity;

}
