/*
 * Builds an order string by joining a prefix, the current epoch milliseconds and the caller's
 * suffix.
 */
package com.example.meika.recycletest;

import java.util.Calendar;
import java.util.Random;

public class DingdanHao {

    public static String Make(String kwsl, boolean isZip) {
        String Zdh = MyApplication.Zdid;
        if ("".equals(Zdh)) {
            long mm = Calendar.getInstance().get(Calendar.MILLISECOND);
            Random rand = new Random();
            // Gives 100000000 to 999999999 before adding the 0 to 999 millisecond field, so at
            // most 1000000998, inside int range.
            int ii = rand.nextInt(999999999) % (999999999 - 100000000 + 1) + 100000000 + (int) mm;
            Zdh = String.valueOf(ii);
        }
        return Zdh + System.currentTimeMillis() + kwsl;
    }
}
