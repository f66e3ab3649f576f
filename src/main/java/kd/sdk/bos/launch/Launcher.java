/*
 * Turns each launch setting into a JVM system property under a fixed key, then start hands control
 * to CosmicServer, so only settings made before start are in place when it runs.
 */
package kd.sdk.bos.launch;

import kd.bos.server.CosmicServer;

/**
 * 苍穹服务启动器
 * <p>
 * 每项设置立即写入系统属性，平台启动时读取。
 */
public class Launcher {

    /**
     * @param projectPath 项目路径
     */
    public Launcher(String projectPath) {
        set("projectPath", projectPath);
    }

    public void setClusterNumber(String clusterNumber) {
        set("clusterNumber", clusterNumber);
    }

    public void setTenantNumber(String tenantNumber) {
        set("tenantNumber", tenantNumber);
    }

    public void setServerIP(String serverIP) {
        set("serverIP", serverIP);
    }

    public void setAppName(String appName) {
        set("appName", appName);
    }

    public void setWebPath(String webPath) {
        set("webPath", webPath);
    }

    /**
     * System properties hold only strings, so the flag is stored as "true" or "false".
     */
    public void setStartWithQing(boolean startWithQing) {
        set("startWithQing", String.valueOf(startWithQing));
    }

    /**
     * 设置任意配置项
     *
     * @param key 配置项
     * @param value 值
     */
    public void set(String key, String value) {
        // A later call with the same key overwrites the earlier value; a null key or value throws
        // NullPointerException.
        System.setProperty(key, value);
    }

    /**
     * 启动苍穹平台
     */
    public void start() {
        CosmicServer.start();
    }
}
