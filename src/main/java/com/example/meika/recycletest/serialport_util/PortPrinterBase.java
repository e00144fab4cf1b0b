/*
 * Keeps the output stream and the printer name given at construction in private fields; subclasses
 * cannot reach them directly.
 */
package com.example.meika.recycletest.serialport_util;

import java.io.OutputStream;

/********
 * 串口打印的基础类：保存串口输出流和打印机编号
 ********/
public class PortPrinterBase {
    private OutputStream mOutputStream;
    private String mName;

    public PortPrinterBase(OutputStream outputStream, String name) {
        mOutputStream = outputStream;
        mName = name;
    }
}
