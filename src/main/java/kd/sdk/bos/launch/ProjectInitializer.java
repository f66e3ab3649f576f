/*
 * Builds the KingScript engine pools for one script project and hands out engines from them. The
 * initialize method creates a one-off engine from the project's lib modules and any extra ones,
 * then runs the environment initialize script through it. That script's exported Config sets the
 * static debuggable and preheat fields. Two daemon threads are then started: one lists module
 * exports for the script editor and closes that engine, the other fills the normal pool and, when
 * debugging is on, the debug pool. A two-count latch lets an optional collector thread log once
 * both have finished.
 */
package kd.sdk.bos.launch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import kd.sdk.bos.config.DebugThreadLocalRestorerImpl;
import kd.sdk.kingscript.config.ConfigurableItem;
import kd.sdk.kingscript.config.Env;
import kd.sdk.kingscript.debug.AutoDebugEngineManager;
import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.engine.KingScriptEngineImpl;
import kd.sdk.kingscript.engine.ScriptInitializer;
import kd.sdk.kingscript.lib.LibModule;
import kd.sdk.kingscript.lib.provider.LibModuleProvider;
import kd.sdk.kingscript.lib.provider.ScriptProjectModuleProvider;
import kd.sdk.kingscript.log.Logs;
import kd.sdk.kingscript.monitor.cost.Collector;
import kd.sdk.kingscript.monitor.cost.Cost;
import kd.sdk.kingscript.monitor.report.ReportService;
import kd.sdk.kingscript.monitor.timeout.service.TimeoutConfigService;
import kd.sdk.kingscript.pool.CommonPoolNames;
import kd.sdk.kingscript.pool.KingScriptEnginePool;
import kd.sdk.kingscript.thread.recycle.ThreadEngineRecycle;
import kd.sdk.kingscript.types.ScriptValue;

import org.slf4j.Logger;

/**
 * 工程初始化器
 * <p>
 * 用于初始化 kingscript 引擎池
 */
public final class ProjectInitializer {

    private static final Logger logger = Logs.getLogger();
    /**
     * One pool name serves both pools; getEngine picks KingScriptEnginePool.get or getDebug for
     * it.
     */
    private static final String project_pool_name = CommonPoolNames.COSMIC_PLUGIN.name();
    // 环境初始化脚本（项目级导出配置）
    @ConfigurableItem(desc = "kingscript.env.project")
    public static final String KINGSCRIPT_CONFIG_ENV_PROJECT = "kingscript.env.project";
    // 环境初始化脚本路径
    @ConfigurableItem(desc = "kingscript.env.initialize")
    public static final String KINGSCRIPT_CONFIG_ENV_INITIALIZE = "kingscript.env.initialize";
    // 是否启用调试
    @ConfigurableItem(desc = "kingscript.debug.enable")
    public static final String KINGSCRIPT_CONFIG_DEBUG = "kingscript.debug.enable";
    // 是否启用收集器工具
    @ConfigurableItem(desc = "kingscript.collector.enable")
    public static final String KINGSCRIPT_COLLECTOR_ENABLE = "kingscript.collector.enable";
    // 默认激活的引擎池大小
    @ConfigurableItem(desc = "pool.activeSize")
    public static final String KINGSCRIPT_CONFIG_POOL_ACTIVE_SIZE = "kingscript.pool.activeSize";
    // 引擎池最大引擎个数上限
    @ConfigurableItem(desc = "pool.maxSize")
    public static final String KINGSCRIPT_CONFIG_POOL_MAX_SIZE = "kingscript.pool.maxSize";
    // debug模式下默认激活的引擎池大小
    @ConfigurableItem(desc = "debug.pool.activeSize")
    public static final String KINGSCRIPT_CONFIG_DEBUG_POOL_ACTIVE_SIZE = "kingscript.debug.pool.activeSize";
    // debug模式下引擎池最大引擎个数上限
    @ConfigurableItem(desc = "debug.pool.maxSize")
    public static final String KINGSCRIPT_CONFIG_DEBUG_POOL_MAX_SIZE = "kingscript.debug.pool.maxSize";
    // 模块提示脚本编辑器预热模块
    @ConfigurableItem(desc = "kingscript.preheat.editor.modules")
    public static final String KINGSCRIPT_CONFIG_PREHEAT_EDITOR_MODULES = "kingscript.preheat.editor.modules";
    // 脚本编辑器默认预热的模块
    @ConfigurableItem(desc = "DEFAULT_PREHEAT_EDITOR_MODULES")
    public static final String DEFAULT_PREHEAT_EDITOR_MODULES =
        "@cosmic/bos-framework,@cosmic/bos-core,@cosmic/bos-util,@cosmic/bos-script";
    // 默认支持脚本调试
    private static boolean debuggable = true;
    // 预热脚本路径
    private static String[] preheat = null;
    // 环境初始化上下文项
    private static final String project_env_init_script_export_config = "Config";
    /**
     * Member names looked up on the Config object exported by the environment initialize script.
     */
    private static final String project_env_init_script_export_config_preheat = "preheat";
    private static final String project_env_init_script_export_config_debug = "debug";
    // 环境初始化脚本
    private static String project_env_initialize_script_path =
        System.getProperty(KINGSCRIPT_CONFIG_ENV_INITIALIZE, "/@cosmic/bos-framework/@env/initialize");
    // 自动根据断点决策是否使用调试线程引擎的管理器
    private static volatile AutoDebugEngineManager autoDebugEngineManager = null;
    // 自动根据断点决策是否使用调试线程引擎的管理器锁
    private static final Object autoDebugEngineManagerLock = new Object();

    // 通过系统属性 kingscript.env.initialize 设置环境初始化脚本
    public static void setEnvInitialize(String envInitializeScriptPath) {
        // Updates both the system property and the field, but runInitializeScript reads the field
        // only while initialize runs, so a change made after initialize does not affect the pools.
        System.setProperty(KINGSCRIPT_CONFIG_ENV_INITIALIZE, envInitializeScriptPath);
        project_env_initialize_script_path = envInitializeScriptPath;
    }

    /**
     * 获取可自动根据断点决策是否使用调试线程引擎
     *
     * @param scriptPath 获取引擎所需的脚本路径
     * @return kingScript执行引擎
     */
    public static KingScriptEngine getEngineAutoDebug(String scriptPath) {
        // The fallback supplier is used only when debugging is off, and it returns an engine from
        // the normal pool.
        return getEngineAutoDebugWithDefaultNonDebugEngine(scriptPath, () -> getEngine(false));
    }

    /**
     * 获取可自动根据断点决策是否使用调试线程引擎
     * <p>
     * 不支持调试时，使用默认非debug模式引擎获取函数获取引擎
     *
     * @param scriptPath            获取引擎所需的脚本路径
     * @param defaultNonDebugEngine 默认非debug模式引擎获取函数
     * @return kingScript执行引擎
     */
    public static KingScriptEngine getEngineAutoDebugWithDefaultNonDebugEngine(String scriptPath,
                                                                               Supplier<KingScriptEngine> defaultNonDebugEngine) {
        if (debuggable) {
            // The volatile field plus the second null check under the lock means only one manager
            // is ever built, even when threads race here.
            if (autoDebugEngineManager == null) {
                synchronized (autoDebugEngineManagerLock) {
                    if (autoDebugEngineManager == null) {
                        // The manager receives a supplier for each pool and decides per scriptPath
                        // which one to call.
                        autoDebugEngineManager = new AutoDebugEngineManager(project_pool_name,
                            () -> getEngine(false), () -> getEngine(true));
                    }
                }
            }
            return autoDebugEngineManager.getEngine(scriptPath);
        }
        // A null supplier falls back to the normal pool, so callers may pass null.
        return defaultNonDebugEngine == null ? getEngine(false) : defaultNonDebugEngine.get();
    }

    /**
     * 指定debug模式获取KingScript引擎
     *
     * @param debug 是否debug模式
     * @return KingScript引擎
     */
    public static KingScriptEngine getEngine(boolean debug) {
        KingScriptEnginePool pool;
        // An engine from the debug pool is returned only when it is requested and debugging is
        // enabled; getEngine(true) with debugging off still returns a normal-pool engine.
        if (!debug || !debuggable) {
            pool = KingScriptEnginePool.get(project_pool_name);
        } else {
            pool = KingScriptEnginePool.getDebug(project_pool_name);
        }
        KingScriptEngine engine = pool.acquire();
        // The acquired engine is registered with ThreadEngineRecycle before the caller gets it.
        ThreadEngineRecycle.hookRecycle(engine);
        return engine;
    }

    /**
     * 当前是否支持调试
     *
     * @return 是否支持调试
     */
    public static boolean isDebugEnabled() {
        return debuggable;
    }

    /**
     * 初始化 kingscript 引擎池
     * <p>
     * 初始化逻辑不会阻塞调用线程，会启动后台线程进行。
     *
     * @param projectPath     工程路径，代表需要预加载模块列表的工程路径
     * @param libProjectPaths 依赖的其他库工程路径列表
     */
    public static void initialize(String projectPath, String... libProjectPaths) {
        // A null varargs array yields a null provider, and no custom initializer is passed.
        initialize(projectPath, libProjectPaths == null ? null : new ScriptProjectModuleProvider(libProjectPaths), null);
    }


    static void initialize(String projectPath, LibModuleProvider libModuleProvider, ScriptInitializer customInitializer) {
        // This start time is passed to the background tasks, so their logged durations count from
        // the start of this call rather than from thread start.
        long ts = System.currentTimeMillis();
        ReportService.start();
        TimeoutConfigService.preheat();
        // The system property wins; when it is absent, the collector's current state is kept.
        Collector.setEnabled(Boolean.parseBoolean(
            System.getProperty(KINGSCRIPT_COLLECTOR_ENABLE, String.valueOf(Collector.isEnabled()))
        ));
        Env.autoSetupEnv();
        ScriptProjectModuleProvider projectLibProvider = new ScriptProjectModuleProvider(new String[]{projectPath});
        // Copied into a new list so extra modules can be appended; the same list later feeds both
        // pool initializers.
        List<LibModule> projectLibModules = new ArrayList<>(projectLibProvider.getLibModules());
        if (libModuleProvider != null) {
            // 添加自定义 lib 扩展模块
            projectLibModules.addAll(libModuleProvider.getLibModules());
        }
        // This engine gets the modules and custom initializer but no preheat paths or debug
        // restorer, because those are known only after the initialize script has run in it.
        KingScriptEngine initEngine = KingScriptEngine.create((scriptOptions) -> {
            for(LibModule libModule : projectLibModules) {
                scriptOptions.addModule(libModule);
            }
            if (customInitializer != null) {
                customInitializer.initialize(scriptOptions);
            }

        });
        // Must run before the pools are filled, because it sets debuggable and preheat, which the
        // pool task and createScriptInitializer read.
        runInitializeScript(initEngine);
        // These are the preheat paths the init engine was built with; they are used only to log
        // whether the script changed them.
        String[] preheatScriptPaths = ((KingScriptEngineImpl) initEngine).getOptions().getPreheatScriptPaths();
        // Counts two tasks: the module-export listing and the pool initialization. Each counts
        // down in a finally block, so the latch opens even if a task fails.
        final CountDownLatch cdInitialized = new CountDownLatch(2);
        /*
          预加载脚本编辑器模块导出
         */
        preListModuleExports(initEngine, cdInitialized, ts);
        String newPaths = preheat == null ? "[]" : Arrays.asList(preheat).toString();
        // deepEquals compares the arrays element by element and treats two nulls as equal. A null
        // on one side and an empty array on the other logs a change of "[] -> []".
        if (!Objects.deepEquals(preheat, preheatScriptPaths)) {
            String oldPaths = preheatScriptPaths == null ? "[]" : Arrays.asList(preheatScriptPaths).toString();
            logger.info("引擎预热脚本配置变化: " + oldPaths + " -> " + newPaths);
        } else {
            logger.info("引擎预热脚本配置: " + newPaths);
        }
        Runnable target = () -> {
            logger.info("Initialize kingscript engine pool...");
            try (Cost cost = Collector.cost(
                "ProjectInitializer.initializeEnginePool",
                debuggable ? "with debug" : "without debug"
            ).logOnClose()) {
                // 加载非调试引擎池
                ScriptInitializer normalInit = createScriptInitializer(customInitializer, projectLibModules, false);
                // The defaults are 64 active and 400 maximum engines. A non-numeric property makes
                // parseInt throw; the catch below logs the error and the debug pool is then
                // skipped.
                KingScriptEnginePool.get(project_pool_name).initialize(
                    Integer.parseInt(System.getProperty(KINGSCRIPT_CONFIG_POOL_ACTIVE_SIZE, "64")),
                    Integer.parseInt(System.getProperty(KINGSCRIPT_CONFIG_POOL_MAX_SIZE, "400")),
                    normalInit
                );
                // Read on the background thread, after runInitializeScript and the system property
                // have settled its value.
                if (debuggable) {
                    // 加载调试引擎池
                    ScriptInitializer debugInit = createScriptInitializer(customInitializer, projectLibModules, true);
                    // The debug pool defaults to 16 active and 100 maximum engines.
                    KingScriptEnginePool.getDebug(project_pool_name).initialize(
                        Integer.parseInt(System.getProperty(KINGSCRIPT_CONFIG_DEBUG_POOL_ACTIVE_SIZE, "16")),
                        Integer.parseInt(System.getProperty(KINGSCRIPT_CONFIG_DEBUG_POOL_MAX_SIZE, "100")),
                        debugInit
                    );
                }
                long used = System.currentTimeMillis() - ts;
                logger.info("Initialize kingscript engine pool completed, used " + used + "ms");
            } catch (Throwable e) {
                logger.error("Initialize kingscript engine pool error: " + e.getMessage(), e);
            } finally {
                // Without this countdown, the collector thread would wait forever after a failure.
                cdInitialized.countDown();
            }
        };
        // Returns at once; pool filling continues in the background.
        runAsync("KingScript-ProjectInitializer-initializeEnginePool", target);
        if (Collector.isEnabled()) {
            runAsync("KingScript-Collector-log", () -> {
                try {
                    // Waits for both the pool and export-listing tasks; if interrupted, the thread
                    // ends without logging.
                    cdInitialized.await();
                    long used = System.currentTimeMillis() - ts;
                    logger.info("Initialize kingscript engine pool & listModuleExports completed, used " + used + "ms");
                    Collector.log();
                } catch (InterruptedException ignore) {
                }
            });
        }
        // Covers only the synchronous part: the initialize script and starting the threads.
        long used = System.currentTimeMillis() - ts;
        logger.info("Call ProjectInitializer.initialize used " + used + "ms");
    }

    private static void preListModuleExports(KingScriptEngine initEngine, CountDownLatch cdInitialized, long ts) {
        Runnable target = () -> {
            // Example: " @a/x, ,@a/x,@b/y" gives the set {@a/x, @b/y}. Blanks are dropped,
            // duplicates collapse, and order is not kept.
            String[] modules = System.getProperty(KINGSCRIPT_CONFIG_PREHEAT_EDITOR_MODULES, DEFAULT_PREHEAT_EDITOR_MODULES).split(",");
            Set<String> list = new HashSet<>();
            for (int i = 0; i < modules.length; i++) {
                String module = modules[i].trim();
                if (!module.isEmpty()) {
                    list.add(module);
                }
            }
            logger.info("listModuleExports for ScriptEditor: " + list);
            // 为当前线程绑定引擎
            initEngine.enter();
            try (Cost cost = Collector.cost(
                "ProjectInitializer.preListModuleExports",
                "listModuleExports"
            ).logOnClose()) {
                initEngine.listModuleExports(list.toArray(new String[list.size()]));
                long used = System.currentTimeMillis() - ts;
                logger.info("listModuleExports completed, used " + used + "ms");
            } catch (Throwable e) {
                logger.error("listModuleExports error: " + e.getMessage(), e);
            } finally {
                // 关闭引擎
                initEngine.leave();
                // The one-off engine is closed here, after leave and before counting down, so
                // nothing else must hold it.
                initEngine.close();
                cdInitialized.countDown();
            }
        };
        runAsync("KingScript-ProjectInitializer-preListModuleExports", target);
    }

    private static void runAsync(String name, Runnable target) {
        logger.info("run async: " + name);
        Thread th = new Thread(target);
        th.setName(name);
        // kingscript 线程设置为守护线程
        th.setDaemon(true);
        th.start();
    }

    private static ScriptInitializer createScriptInitializer(ScriptInitializer customInitializer,
                                                             List<LibModule> projectLibModules,
                                                             boolean debug) {
        // The preheat field is read when a pool runs this initializer, not when the initializer is
        // created. The steps run in this order: preheat paths, then modules, then the custom
        // initializer (which can override them), then the debug-only thread-local restorer.
        return (scriptOptions) -> {
            // When preheat is null, the options keep whatever preheat paths they already had.
            if (preheat != null) {
                scriptOptions.setPreheatScriptPaths(preheat);
            }
            for(LibModule libModule : projectLibModules) {
                scriptOptions.addModule(libModule);
            }
            if (customInitializer != null) {
                customInitializer.initialize(scriptOptions);
            }
            if (debug) {
                scriptOptions.getDebugOptions().setThreadLocalRestorer(new DebugThreadLocalRestorerImpl());
            }
        };
    }


    // 执行初始化脚本，并读取 Config 导出项
    private static void runInitializeScript(KingScriptEngine engine) {
        try (Cost cost = Collector.cost(
            "ProjectInitializer.runInitializeScript",
            project_env_initialize_script_path
        ).logOnClose()) {
            // Any exception from evaluating the script propagates out of initialize before any
            // background thread starts.
            engine.evalPath(project_env_initialize_script_path);
            ScriptValue scriptConfig = engine.getBindings().getExport().getMember(project_env_init_script_export_config);
            // Config is ignored unless it is an object with members.
            if (scriptConfig != null && scriptConfig.hasMembers()) {
                ScriptValue debugValue = scriptConfig.getMember(project_env_init_script_export_config_debug);
                // Only a boolean true is applied; false, a missing value or any other type leaves
                // debuggable unchanged.
                if (debugValue != null && debugValue.isBoolean() && debugValue.asBoolean()) {
                    debuggable = true;
                }

                ScriptValue preheatValue = scriptConfig.getMember(project_env_init_script_export_config_preheat);
                if (preheatValue != null) {
                    // Each element is cast to String, so a non-string entry throws
                    // ClassCastException. A new array replaces any earlier preheat value.
                    List list = preheatValue.as(List.class);
                    preheat = new String[list.size()];

                    for(int i = 0; i < preheat.length; ++i) {
                        preheat[i] = (String)list.get(i);
                    }
                }
            }
        }
        // The system property overrides the script. For example, Config.debug true with
        // kingscript.debug.enable=false gives false, and any value other than a case-insensitive
        // "true" also gives false.
        debuggable = Boolean.parseBoolean(System.getProperty(KINGSCRIPT_CONFIG_DEBUG, String.valueOf(debuggable)));
    }

}
