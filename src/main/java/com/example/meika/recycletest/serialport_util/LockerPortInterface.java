package com.example.meika.recycletest.serialport_util;

import java.io.OutputStream;

/********
 * 适用于锁板通信，由锁板端主动发起
 ********/
public interface LockerPortInterface {

    /*****接收*****/
    void onLockerDataReceived(final byte[] buffer, final int size, String ComPort);

    /*****发送流*****/
    void onLockerOutputStream(final OutputStream outstream);
}
