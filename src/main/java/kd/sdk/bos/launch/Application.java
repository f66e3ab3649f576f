/*
 * Starts a local platform server for a project directory. start makes the path absolute and fills
 * the launcher with fixed defaults and a generated app name. It then overlays
 * conf/application.conf, initializes KingScript project modules when enabled, and finally
 * launches. Configuration is applied after the defaults so its keys win, and script initialization
 * runs before launcher.start.
 */
package kd.sdk.bos.launch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import kd.sdk.kingscript.config.Env;
import kd.sdk.kingscript.engine.ScriptInitializer;
import kd.sdk.kingscript.lib.provider.LibModuleProvider;
import kd.sdk.kingscript.lib.provider.ScriptProjectModuleProvider;
import kd.sdk.kingscript.util.FileUtil;

/**
 * 执行类
 *
 */
public final class Application {

    /**
     * 配置文件
     */
    public static final String conf_file = "conf/application.conf";

    /**
     * 日志配置文件
     */
    public static final String log_file = "conf/log.config.xml";

    /**
     * @param args args
     */
    public static void main(String[] args) {
        // An empty path resolves to the working directory, so main serves the project the JVM was
        // started in.
        String projectPath = new File("").getAbsolutePath();
        start(projectPath);
    }

    /**
     * 启动服务
     *
     * @param projectPath projectPath
     * @param libProjectPaths libProjectPaths
     */
    public static void start(String projectPath, String... libProjectPaths) {
        // Calling this with no library paths passes an empty array, which still creates a
        // provider; only an explicit null array passes a null provider.
        start(projectPath, libProjectPaths == null ? null : new ScriptProjectModuleProvider(libProjectPaths), null);
    }

    /**
     * 启动服务
     *
     * @param projectPath 项目路径 e.g. e:/projects/proj1
     * @param libModuleProvider 脚本库模块提供者
     */
    public static void start(String projectPath, LibModuleProvider libModuleProvider) {

        start(projectPath, libModuleProvider, null);
    }

    public static void start(String projectPath, LibModuleProvider libModuleProvider,
                             ScriptInitializer customInitializer) {

        projectPath = new File(projectPath).getAbsolutePath();
        System.out.println("正在启动苍穹服务@" + projectPath);
        Launcher launcher = new Launcher(projectPath);
        setupDefault(launcher, projectPath);
        loadConfig(launcher, projectPath);
        // Project modules are set up only when both Env.isOldCosmic and Env.isKingScriptEnable are
        // true.
        if (Env.isOldCosmic() && Env.isKingScriptEnable()) {
            ProjectInitializer.initialize(projectPath, libModuleProvider, customInitializer);
        }
        launcher.start();
    }

    private static void setupDefault(Launcher launcher, String projectPath) {

        launcher.setClusterNumber("cosmic");
        launcher.setTenantNumber("sample");
        launcher.setServerIP("localhost");
        // For example, user dev with project e:/projects/proj1 gives cosmic-dev-proj1- followed by
        // the machine id.
        String appName = "cosmic-" + System.getProperty("user.name") + "-" +
                new File(projectPath).getName() + "-" + MachineId.getId();
        String instanceInfo = "appName=" + appName;
        System.out.println(instanceInfo);
        // The app name is also written to runtime/.instance; a failure such as a missing runtime
        // folder is ignored and startup continues.
        try (FileWriter fw = new FileWriter(projectPath + "/runtime/.instance")) {
            fw.write(instanceInfo);
        } catch (IOException ignored) {
        }
        launcher.setAppName(appName);

        // Uses the static-file-service subfolder when it exists, otherwise runtime/webapp.
        String webPath = projectPath + "/runtime/webapp/static-file-service";
        if (!new File(webPath).exists()) {
            webPath = projectPath + "/runtime/webapp";
        }
        launcher.setWebPath(webPath);
        launcher.setStartWithQing(false);
    }

    private static void loadConfig(Launcher launcher, String projectPath) {

        File logConfigFile = new File(projectPath + '/' + log_file);
        if (logConfigFile.exists()) {
            try {
                // The log configuration file's whole content, not its path, goes into the
                // log.config system property.
                System.setProperty("log.config", FileUtil.readString(logConfigFile.toPath()));
            } catch (Exception ignored) {
            }
        }
        // A missing or unreadable config file is skipped silently, leaving the defaults from
        // setupDefault in place.
        try (FileInputStream fis = new FileInputStream(projectPath + '/' + conf_file)) {
            Properties ps = new Properties();
            ps.load(fis);
            String serverIP = ps.getProperty("serverIP");
            if (serverIP != null) {
                // serverIP gets its own setter, and the loop below also passes it, along with
                // every other key, through launcher.set.
                launcher.setServerIP(serverIP);
            }
            for (String key : ps.stringPropertyNames()) {
                launcher.set(key, ps.getProperty(key));
            }
        } catch (Exception ignored) {
        }
    }
}
