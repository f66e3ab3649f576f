package kd.bos.server;

/**
 * 苍穹平台服务的替身：平台本身不在此重建，只打印启动设置，并留一个非守护线程等待，进程像服务一样持续运行直到被停止
 */
public class CosmicServer {

    private static final String[] SETTINGS = {"appName", "clusterNumber", "tenantNumber", "serverIP", "webPath", "startWithQing"};

    public static void start() {
        for (String key : SETTINGS) {
            System.out.println(key + "=" + System.getProperty(key));
        }
        Thread server = new Thread(() -> {
            try {
                new java.util.concurrent.CountDownLatch(1).await();
            } catch (InterruptedException ignored) {
            }
        }, "CosmicServer");
        server.start();
    }
}
