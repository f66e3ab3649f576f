package kd.bos.instance;

import java.lang.management.ManagementFactory;

/**
 * 苍穹平台 Instance 的替身：实例ID取本JVM的名称
 */
public class Instance {

    public static String getInstanceId() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }
}
