package com.example.meika.recycletest.serialport_util;

import android.content.Context;
import android.serialport.SerialPort;

import com.example.meika.recycletest.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/********
 * 锁板串口：打开串口，把输出流交给调用者，读线程把收到的每一帧交给 onLockerDataReceived
 ********/
public class LockerSerialportUtil {
    private static final String TAG = "LockerSerialportUtil";
    private static LockerSerialportUtil mInstance;

    private SerialPort mSerialPort;
    private InputStream mInputStream;
    private ReadThread mReadThread;
    private String mPath;
    private LockerPortInterface mLockerPortInterface;

    /**
     * Opens the port; a port opened before is closed first. If the port cannot be opened the
     * error is logged and no output stream is handed on, so sends are dropped.
     */
    public static void init(Context context, String path, int baudrate, LockerPortInterface lockerPortInterface) {
        if (mInstance != null) {
            mInstance.closeSerialPort();
        }
        mInstance = new LockerSerialportUtil(path, baudrate, lockerPortInterface);
    }

    public static LockerSerialportUtil getInstance() {
        return mInstance;
    }

    private LockerSerialportUtil(String path, int baudrate, LockerPortInterface lockerPortInterface) {
        mPath = path;
        mLockerPortInterface = lockerPortInterface;
        try {
            mSerialPort = new SerialPort(new File(path), baudrate);
            mInputStream = mSerialPort.getInputStream();
            mLockerPortInterface.onLockerOutputStream(mSerialPort.getOutputStream());
            mReadThread = new ReadThread();
            mReadThread.start();
            MyLog.d(TAG, "串口已打开：" + path + " " + baudrate);
        } catch (IOException | SecurityException e) {
            MyLog.e(TAG, "串口打开失败：" + path + " " + e);
        }
    }

    /**
     * 关闭串口
     */
    public void closeSerialPort() {
        if (mReadThread != null) {
            mReadThread.interrupt();
            mReadThread = null;
        }
        if (mSerialPort != null) {
            mSerialPort.tryClose();
            mSerialPort = null;
        }
    }

    /**
     * A frame is what arrives together: after the first bytes the thread waits 20 ms and takes
     * what has followed, so a frame split over several reads is handed on whole. The buffer handed
     * on holds exactly the frame, because MySerial converts the whole buffer to hex.
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            byte[] buffer = new byte[64];
            while (!isInterrupted()) {
                try {
                    int size = mInputStream.read(buffer);
                    if (size <= 0) {
                        // 没有数据（流已到末尾）时稍等再读
                        Thread.sleep(20);
                        continue;
                    }
                    Thread.sleep(20);
                    while (size < buffer.length && mInputStream.available() > 0) {
                        size += mInputStream.read(buffer, size, buffer.length - size);
                    }
                    byte[] frame = Arrays.copyOf(buffer, size);
                    mLockerPortInterface.onLockerDataReceived(frame, size, mPath);
                } catch (IOException e) {
                    MyLog.e(TAG, "串口读取结束：" + e);
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
