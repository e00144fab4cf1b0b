package com.example.meika.recycletest;

/**
 * Reply of unlocker.php once the login QR has been scanned: terminal, login code and the user who
 * scanned it.
 */
public class Locker {
    private String zdid;
    private String code;
    private String user;

    public String getZdid() {
        return zdid;
    }

    public String getCode() {
        return code;
    }

    public String getUser() {
        return user;
    }
}
