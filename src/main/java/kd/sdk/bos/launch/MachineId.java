/*
 * Hashes the local host name into a hex id, using "localhost" when the lookup fails.
 */
package kd.sdk.bos.launch;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 机器标识
 * <p>
 * 取主机名的哈希值（小写十六进制），同一台机器每次相同。
 */
public final class MachineId {

    /**
     * @return 机器标识
     */
    public static String getId() {
        String hostName;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            hostName = "localhost";
        }
        // toHexString reads the hash as unsigned, so a negative hash such as -1 gives "ffffffff".
        return Integer.toHexString(hostName.hashCode());
    }
}
