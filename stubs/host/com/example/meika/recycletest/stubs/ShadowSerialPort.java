// Stand-in for the native part of android.serialport.SerialPort (com.licheedev:android-serialport),
// a Robolectric shadow: no libserial_port.so is loaded, no su chmod is run, and the port's streams
// are connected to the Board stand-in instead of a device file.
package com.example.meika.recycletest.stubs;

import android.serialport.SerialPort;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = SerialPort.class, isInAndroidSdk = false)
public class ShadowSerialPort {
    @RealObject
    private SerialPort realPort;
    private InputStream in;
    private OutputStream out;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(File device, int baudrate, int dataBits, int parity, int stopBits, int flags) {
        ReflectionHelpers.setField(realPort, "device", device);
        ReflectionHelpers.setField(realPort, "baudrate", baudrate);
        ReflectionHelpers.setField(realPort, "dataBits", dataBits);
        ReflectionHelpers.setField(realPort, "parity", parity);
        ReflectionHelpers.setField(realPort, "stopBits", stopBits);
        ReflectionHelpers.setField(realPort, "flags", flags);
        in = Board.get().open(device.getPath(), baudrate);
        out = Board.get().input();
    }

    @Implementation
    protected InputStream getInputStream() {
        return in;
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return out;
    }

    @Implementation
    protected void close() {
        Board.get().close(in);
    }

    @Implementation
    protected void tryClose() {
        close();
    }
}
