// Stand-in for the cabinet's controller board on the serial line (not the real board): it reads the
// frames the app writes (FA <cabinet> <length> 00 <command> <data>), records them, and answers in the
// form MySerial parses: dispense 0x24 -> fa 00 05 00 25 <channel> (0x29 while pickupErrors > 0),
// door 0x2E -> fa 00 05 00 2e <cabinet>. Tests may push other frames (proximity, unknown ones).
package com.example.meika.recycletest.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Board {
    private static final Board BOARD = new Board();

    /** Frames received from the app, as upper-case hex, e.g. "FA0006002403". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** While above 0, each dispense answers 0x29 (pickup error) and counts it down. */
    public volatile int pickupErrors;
    /** Device path and baud rate of the last opened port; null while closed. */
    public volatile String device;
    public volatile int baudrate;

    private Line toApp = new Line();
    private byte[] pending = new byte[0];

    public static Board get() {
        return BOARD;
    }

    /** Called by ShadowSerialPort: a new connection to the app. */
    synchronized InputStream open(String path, int baud) {
        toApp.close();
        toApp = new Line();
        pending = new byte[0];
        device = path;
        baudrate = baud;
        return toApp;
    }

    synchronized void close(InputStream line) {
        ((Line) line).close();
        if (line == toApp) {
            device = null;
        }
    }

    /** The stream the app writes its commands into. */
    OutputStream input() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                take(Arrays.copyOfRange(b, off, off + len));
            }
        };
    }

    /** Sends a frame (hex text) to the app, e.g. "fa0005003e01". */
    public void push(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        toApp.put(b);
    }

    /** Someone stands in front of the cabinet. */
    public void proximity() {
        push("fa0005003e01");
    }

    /** A frame the app does not know (not starting with fa00). */
    public void unknown() {
        push("5a0105009901");
    }

    private synchronized void take(byte[] b) {
        byte[] all = Arrays.copyOf(pending, pending.length + b.length);
        System.arraycopy(b, 0, all, pending.length, b.length);
        int i = 0;
        while (i < all.length) {
            if ((all[i] & 0xff) != 0xfa) {
                i++;
                continue;
            }
            int len = i + 3 > all.length ? 5 : Math.max(all[i + 2] & 0xff, 5);
            if (i + len > all.length) {
                break;
            }
            answer(Arrays.copyOfRange(all, i, i + len));
            i += len;
        }
        pending = Arrays.copyOfRange(all, i, all.length);
    }

    private void answer(byte[] f) {
        StringBuilder hex = new StringBuilder();
        for (byte x : f) {
            hex.append(String.format("%02X", x & 0xff));
        }
        received.add(hex.toString());
        int cmd = f[4] & 0xff;
        int arg = f.length > 5 ? f[5] & 0xff : 0;
        if (cmd == 0x24) {
            boolean err = pickupErrors > 0;
            if (err) {
                pickupErrors--;
            }
            push(String.format("fa000500%02x%02x", err ? 0x29 : 0x25, arg));
        } else if (cmd == 0x2e) {
            push(String.format("fa0005002e%02x", f[1] & 0xff));
        }
    }

    /** A byte queue read by the app: read() blocks until bytes come; available() is exact. */
    static final class Line extends InputStream {
        private byte[] buf = new byte[0];
        private boolean closed;

        synchronized void put(byte[] b) {
            byte[] n = Arrays.copyOf(buf, buf.length + b.length);
            System.arraycopy(b, 0, n, buf.length, b.length);
            buf = n;
            notifyAll();
        }

        @Override
        public synchronized int available() {
            return buf.length;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            while (buf.length == 0 && !closed && len > 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            if (buf.length == 0) {
                return closed ? -1 : 0;
            }
            int n = Math.min(len, buf.length);
            System.arraycopy(buf, 0, b, off, n);
            buf = Arrays.copyOfRange(buf, n, buf.length);
            return n;
        }

        @Override
        public synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
