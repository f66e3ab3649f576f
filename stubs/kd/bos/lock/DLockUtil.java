package kd.bos.lock;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 苍穹平台 DLockUtil 的替身：本机IP地址
 */
public class DLockUtil {

    public static String getIpAddress() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostAddress();
    }
}
