/*
 * Drives a serial port through LockerSerialportUtil: commands go out as hex strings turned into
 * bytes, and each frame that comes back is turned into lowercase hex and sorted by its leading
 * bytes. Frames the code labels as lock or 有人靠近/离开 events are posted to the server log, result
 * frames it logs as chuhuoOk update the current coffee's status and notify the main screen, and
 * other frames not starting with fa00 are appended to a log file and posted too. The port is
 * opened in the constructor, but writes only reach it after the util hands back an output stream
 * through onLockerOutputStream.
 */
package com.example.meika.recycletest;

import com.example.meika.recycletest.serialport_util.LockerPortInterface;
import com.example.meika.recycletest.serialport_util.LockerSerialportUtil;
import com.example.meika.recycletest.serialport_util.PortPrinterBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MySerial implements LockerPortInterface {
    /**
     * Stays null until onLockerOutputStream runs; every send path returns silently while it is
     * null, so commands sent before the port is ready are lost.
     */
    private OutputStream mOutputStream;
    private PortPrinterBase portPrinterBase;
    String mCmd = "";
    private StringBuffer stringBuffer;

    /**
     * Default device path, used by the no-argument constructor.
     */
    String COM = "/dev/ttyS2";

    public MySerial() {
        stringBuffer = new StringBuffer();
        openPort(COM);
    }

    public MySerial(String com) {
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
            COM = com;
            openPort(com);
        }
    }


    /**
     * An empty path skips opening, leaving the object with no stream; otherwise the util opens the
     * port at 38400 baud and reports data and the output stream back to this object.
     */
    private void openPort(String com) {
        if ("".equals(com)) {
            return;
        }

        LockerSerialportUtil.init(MyApplication.PubContent, com, 38400, this);
    }

    /**
     * 关闭串口
     */
    public void closePort() {
        LockerSerialportUtil.getInstance().closeSerialPort();
    }

    /**
     * 发送数据
     */

    public void send(String cmd) {
        // Expects an even-length hex string, e.g. "0a1b" is written as the two bytes 0x0a and
        // 0x1b.
        MyLog.d("PaySerial", cmd);

        mCmd = cmd;

        byte[] bytes = (HexString2Bytes(cmd));

        sendParams(bytes);

    }

    /**
     * 发送数据
     */
    private void sendParams(String params) {
        MyLog.e("serial", params);
        String s = convertStringToHex(params);
        MyLog.e("serial2", s);
        if (mOutputStream == null) return;
        try {
            //不转换
            mOutputStream.write(params.getBytes());

            //转换
            mOutputStream.write(s.getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送数据
     */
    private void sendParams(byte[] params) {
        if (mOutputStream == null) return;
        MyLog.d("SerialPort2", "send" + params);
        try {
            mOutputStream.write(params);


        } catch (IOException e) {
            MyLog.d("searial", "发送失败。。。");
            e.printStackTrace();
        }
    }

    /**
     * 发送数据
     */
    private void sendParams(int... params) {

        if (mOutputStream == null) return;
        try {
            for (int i : params) {
                //发送数据
                stringBuffer.append(i + ",");
                mOutputStream.write((i));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends each character's code in hex with no padding, so "A" gives "41" but a newline gives
     * just "a".
     */
    public String convertStringToHex(String str) {

        char[] chars = str.toCharArray();

        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            hex.append(Integer.toHexString(chars[i]));
        }

        return hex.toString();
    }


    /**
     * 收到串口数据
     */
    @Override
    public void onLockerDataReceived(byte[] buffer, int size,
                                     String ComPort) {
        MyLog.d("Serial", "onLockerDataReceived1====" + buffer);

        String result = bytesToHex(buffer);

        MyLog.d("Serial", "onLockerDataReceived2====" + result);

        NaviDebug.getInstance().saveLog("Received:  "+ result + buffer);

        MyLog.d("Serial", "onLockerDataReceived====" + result);

        // Uses the first 6 bytes (12 hex chars), or the whole of a shorter frame.
        String info = result.toLowerCase().substring(0, Math.min(12, result.length()));

        // Lock-event frames, matched as prefixes of the first 12 hex chars; the label sent depends
        // on the prefix, defaulting to 开锁成功 for 2a19ffb500, and fa000500 is stripped from the code
        // sent to the server.
        if (info.indexOf("2a19ffb500") == 0 || info.indexOf("fa0005002e") == 0 || info.indexOf("fa0005002f") == 0 || info.indexOf("fa0005002d") == 0) {
            //开锁成功
            String hy = "开锁成功";
            if (info.indexOf("fa0005002e") == 0) hy = "开门";
            else if (info.indexOf("fa0005002f") == 0) hy = "开门失败";
            else if (info.indexOf("fa0005002d") == 0) hy = "关门";
            MyApplication.postLogData(MyApplication.OperaterWeb + "unloker.php", info.replace("fa000500", ""), hy);
        } else if (info.indexOf("fa0005003e") == 0 || info.indexOf("fa0005003f") == 0) {
            String hy = "有人靠近/离开";
            if (info.indexOf("fa0005003e") == 0) MyApplication.ParentActivity.mHandler.sendEmptyMessage(10002);
            MyApplication.postLogData(MyApplication.OperaterWeb + "unloker.php", info.replace("fa000500", ""), hy);
        } else if (MyApplication.ParentActivity.mCurrentCoffee == null || MyApplication.ParentActivity.mCurrentCoffee.getShuliang() == 0)
            return;

        else if (
                result.toLowerCase().contains("fa00050025") ||
                        result.toLowerCase().contains("fa00050029") ||
                        result.toLowerCase().contains("81f5ffb500") ||
                        result.toLowerCase().contains("81f5ffad00")
                ) {


            MyLog.d("Serialyyy", "chuhuoOk");

            try {
                // The 29 and ad codes set status 29 and an error count of 1, the other two set
                // status 25; any exception from the coffee object is swallowed and message 1020 is
                // still sent unless comTest is on.
                if (result.toLowerCase().contains("fa00050029") || result.toLowerCase().contains("81f5ffad00")) {
                    MyApplication.ParentActivity.mCurrentCoffee.setErrorCount(1);

                    MyApplication.ParentActivity.mCurrentCoffee.setStatus(29); //取出异常
                } else {
                    MyApplication.ParentActivity.mCurrentCoffee.setStatus(25);
                }

            } catch (Exception e) {
            }

            MyLog.d("pay", "chuhuoOk");

            if (!MyApplication.comTest) MyApplication.ParentActivity.mHandler.sendEmptyMessage(1020);
        } else {
            MyLog.d("Serialxxx", result);

            // Frames not starting with fa00 are recorded as three lines appended to
            // /sdcard/crash/serialwarm.log; frames that do start with fa00 only reach the debug
            // log.
            if (result.toLowerCase().indexOf("fa00") != 0) {
                MyLog.d("pay", "chuhuoOk && Error");
                FileOutputStream fout;

                //务必 要加权限:    <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
                try {
                    File f = new File("/sdcard/crash/");
                    if (!f.exists()) f.mkdirs();
                    fout = new FileOutputStream(new File("/sdcard/crash/serialwarm.log"), true);//true 不覆盖   false 覆盖
                    MyWrite(fout, "订单号：" + MyApplication.ParentActivity.mCurrentCoffee.getDingdanhao() + "    种类：" + MyApplication.ParentActivity.mCurrentCoffee.getPinzhong() + "\r\n");
                    MyWrite(fout, result + "\r\n");
                    MyWrite(fout, "-------------------------------------------------------");

                    fout.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 串口打开后获得输出流
     */
    @Override
    public void onLockerOutputStream(OutputStream outputStream) {
        mOutputStream = outputStream;
        // Sends become possible from here on; the printer helper wraps the same stream.
        portPrinterBase = new PortPrinterBase(outputStream, "1");
    }

    /**
     * Each call both appends the UTF-8 text to the file and posts it to savelogs.php, so one
     * recorded frame makes three posts.
     */
    void MyWrite(FileOutputStream fout, String Log) throws IOException {
        byte[] bytes2 = Log.getBytes("utf-8");
        fout.write(bytes2);
        MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php",
                "dongzuo",
                "799",
                "serial IO 错误：" + Log
        );
    }

    /**
     * Pairs characters into bytes through uniteBytes, e.g. "1f" becomes 0x1f; an odd trailing
     * character is dropped, null or empty input returns null, and a non-hex character makes
     * Byte.decode throw NumberFormatException.
     */
    public byte[] HexString2Bytes(String src) {
        if (src == null || src.length() == 0) return null;
        byte[] ret = new byte[src.length() / 2];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < tmp.length / 2; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    public byte uniteBytes(byte src0, byte src1) {
        // Each hex digit is decoded alone as 0x plus that digit, giving 0 to 15; the high digit is
        // shifted left 4 and XOR joins it with the low one, e.g. 'a','1' gives 0xa0 ^ 0x1 = 0xa1.
        byte _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        _b0 = (byte) (_b0 << 4);
        byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns negative bytes into 0 to 255, so each byte gives exactly two
            // digits, e.g. -6 becomes "fa".
            buf.append(String.format("%02x", b & 0xff));
        }
        return buf.toString();
    }


    /**
     * Unlike bytesToHex, returns null for a null or empty array.
     */
    public String bytes2HexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");

        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single-digit values with a leading 0, giving the same digits as bytesToHex.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

}
