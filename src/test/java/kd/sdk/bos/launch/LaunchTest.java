/*
 * Starts the launcher classes against throwaway projects in a temp folder and checks the system
 * properties they set, the instance file they write and the engines that appear in the
 * background-filled engine pools. Each test snapshots System properties and restores them
 * afterwards, and resets the env-initialize script path, because setEnvInitialize and system
 * properties are global. Projects are built on disk with write; initializeWith points
 * ProjectInitializer at a generated /app/init script exporting a Config object; awaitEngine polls
 * getEngine until an engine built with the expected modules appears. The plugin test registers a
 * script plugin for a form and checks how addKingScriptPlugin merges it into an existing list.
 */
package kd.sdk.bos.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.form.plugin.IFormPlugin;
import kd.sdk.bos.config.DebugThreadLocalRestorerImpl;
import kd.sdk.kingscript.debug.DebugThreadLocalRestorer;
import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.engine.KingScriptEngineImpl;
import kd.sdk.kingscript.lib.LibModule;
import kd.sdk.kingscript.lib.provider.ScriptProjectModuleProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LaunchTest {

    /**
     * Module path restored after every test so a test that swaps the init script leaves later
     * tests on the default.
     */
    private static final String DEFAULT_ENV_INITIALIZE = "/@cosmic/bos-framework/@env/initialize";

    @TempDir
    Path project;

    private Properties saved;

    @BeforeEach
    void saveProperties() {
        // clone gives an independent table, so properties set during the test do not reach this
        // snapshot.
        saved = (Properties) System.getProperties().clone();
    }

    @AfterEach
    void restoreProperties() {
        // Both are reset because setEnvInitialize is static and tests set properties such as
        // kingscript.pool.activeSize that later tests would inherit.
        ProjectInitializer.setEnvInitialize(DEFAULT_ENV_INITIALIZE);
        System.setProperties(saved);
    }

    @Test
    void applicationStartsProjectWithItsConfig() throws Exception {
        // A runtime folder containing static-file-service makes webPath point there; the next test
        // has only runtime/.keep and gets runtime/webapp instead.
        write("runtime/webapp/static-file-service/index.html", "");
        // Every key in application.conf becomes a system property, as the serverIP and sample.key
        // checks show.
        write("conf/application.conf", "serverIP=127.0.0.1\nkingscript.pool.activeSize=1\nsample.key=v1\n");
        // log.config receives the file's content, not its path.
        write("conf/log.config.xml", "<configuration/>");
        write("script_modules/app/index.js", "export const ok = true;");

        // The second argument is a lib project path; "." is this repository.
        Application.start(project.toString(), ".");

        // The instance file and the appName property carry the same generated name, which starts
        // with cosmic-.
        String instance = Files.readString(project.resolve("runtime/.instance"));
        assertTrue(instance.startsWith("appName=cosmic-"), instance);
        assertEquals(instance, "appName=" + System.getProperty("appName"));
        assertEquals(project.resolve("runtime/webapp/static-file-service").toString(), System.getProperty("webPath"));
        assertEquals("<configuration/>", System.getProperty("log.config"));
        assertEquals("127.0.0.1", System.getProperty("serverIP"));
        assertEquals("v1", System.getProperty("sample.key"));
        // 工程与本仓库（默认环境初始化脚本所在的库工程）的模块都进入引擎
        awaitEngine(false, project.toString(), ".").close();
    }

    @Test
    void applicationSkipsKingScriptWhenDisabled() throws Exception {
        write("runtime/.keep", "");
        write("conf/application.conf", "kingscript.enable=false\n");
        // The script sets test.init.ran if it is ever evaluated, which makes its run observable.
        write("script_modules/off/init.js",
            "Java.type('java.lang.System').setProperty('test.init.ran', 'yes'); export const Config = { preheat: [] };");
        ProjectInitializer.setEnvInitialize("/off/init");

        Application.start(project.toString());

        // With kingscript.enable=false the init script never runs, yet webPath is still derived
        // from the runtime folder.
        assertNull(System.getProperty("test.init.ran"));
        assertEquals(project.resolve("runtime/webapp").toString(), System.getProperty("webPath"));
    }

    @Test
    void devApplicationStartsDevTestProjectWithThisRepoAsLib() throws Exception {
        // With no arguments, main uses fixed paths: the sdk-devtest project three folders up, FILE
        // script storage, and this repository as lib.
        DevApplication.main(new String[0]);

        assertEquals("FILE", System.getProperty("kingscript.store.type"));
        assertEquals(new File("../../../sdk-devtest").getAbsolutePath(), System.getProperty("projectPath"));
        awaitEngine(false, "../../../sdk-devtest", "./").close();
    }

    @Test
    void initializeFillsDebugPoolWithPreheatedEngines() throws Exception {
        // pre.js sets a global and probe.js reads it back, so a warm value of yes proves preheat
        // ran inside the same engine before it was handed out.
        write("script_modules/app/pre.js", "globalThis.warm = 'yes';");
        write("script_modules/app/probe.js", "export const warm = globalThis.warm;");
        // The debug pool has its own size property; 1 matches the one engine per pool that
        // initializeWith sets.
        System.setProperty("kingscript.debug.pool.activeSize", "1");

        initializeWith("{ debug: true, preheat: ['/app/pre'] }");

        // With no property overriding it, isDebugEnabled follows the Config's debug flag.
        assertTrue(ProjectInitializer.isDebugEnabled());
        try (KingScriptEngine engine = awaitEngine(true, project.toString())) {
            // A debug engine carries this project's restorer implementation.
            assertInstanceOf(DebugThreadLocalRestorerImpl.class, restorer(engine));
            engine.evalPath("/app/probe");
            assertEquals("yes", engine.getBindings().getExport().getMember("warm").as(String.class));
        }
        // getEngineAutoDebug with this path gives an engine with no restorer even though debug is
        // enabled.
        try (KingScriptEngine engine = ProjectInitializer.getEngineAutoDebug("/app/probe")) {
            assertNull(restorer(engine));
        }
    }

    @Test
    void debugEnableFalseHasTheLastWord() throws Exception {
        // This property overrides the Config's debug: true below.
        System.setProperty("kingscript.debug.enable", "false");

        initializeWith("{ debug: true, preheat: [] }");

        assertFalse(ProjectInitializer.isDebugEnabled());
        // Even getEngine(true) then yields an engine without a restorer.
        try (KingScriptEngine engine = awaitEngine(true, project.toString())) {
            assertNull(restorer(engine));
        }
        AtomicBoolean supplied = new AtomicBoolean();
        // With debug off, the supplier must provide the engine; the flag records that it was
        // called, and the returned engine is closed at once.
        ProjectInitializer.getEngineAutoDebugWithDefaultNonDebugEngine("/app/init", () -> {
            supplied.set(true);
            return ProjectInitializer.getEngine(false);
        }).close();
        assertTrue(supplied.get());
    }

    @Test
    void scriptPluginReplacesNamedPluginAndAppendsOthers() throws Exception {
        // Each initialize call appends one 'i' to test.calls, so the property counts the calls.
        write("script_modules/forms/plugin.js",
            "const S = Java.type('java.lang.System');\n"
                + "export function initialize() { S.setProperty('test.calls', (S.getProperty('test.calls') || '') + 'i'); }");
        initializeWith("{ debug: true, preheat: [] }");
        // Waits until the pool holds an engine built for this project, so the plugin module can
        // load.
        awaitEngine(false, project.toString()).close();

        // Registers the script as replacement for the Replaced class on test_form, then separately
        // as an extra plugin.
        KingScriptPluginRegister.replaceScriptPlugin("test_form", "/forms/plugin", Replaced.class);
        KingScriptPluginRegister.addScriptPlugin("test_form", "/forms/plugin");
        IFormPlugin kept = () -> {
        };
        List<IFormPlugin> plugins = KingScriptPluginRegister.addKingScriptPlugin(
            new ArrayList<>(List.of(new Replaced(), kept)), "test_form");

        // Expected order: a script plugin in place of the Replaced instance, kept unchanged
        // second, the appended script plugin third.
        assertEquals(3, plugins.size());
        assertFalse(plugins.get(0) instanceof Replaced);
        assertSame(kept, plugins.get(1));
        // Both script plugins run initialize once each, giving "ii".
        plugins.get(0).initialize();
        plugins.get(2).initialize();
        assertEquals("ii", System.getProperty("test.calls"));
        // A form with nothing registered gets back a list holding only kept.
        assertEquals(List.of(kept), KingScriptPluginRegister.addKingScriptPlugin(new ArrayList<>(List.of(kept)), "other_form"));
    }

    /**
     * Replacement target; its empty initialize would leave test.calls untouched.
     */
    static class Replaced implements IFormPlugin {
        @Override
        public void initialize() {
        }
    }

    /**
     * 以工程中导出该 Config 的环境初始化脚本 /app/init 初始化引擎池（每池一个引擎）
     */
    private void initializeWith(String config) throws IOException {
        write("script_modules/app/init.js", "export const Config = " + config + ";");
        System.setProperty("kingscript.pool.activeSize", "1");
        ProjectInitializer.setEnvInitialize("/app/init");
        // Pools are filled in the background, so tests wait with awaitEngine before using an
        // engine.
        ProjectInitializer.initialize(project.toString());
    }

    /**
     * Creates missing parent folders and overwrites any existing file.
     */
    private void write(String relative, String content) throws IOException {
        Path file = project.resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /**
     * A null result means the engine was built without a thread-local restorer.
     */
    private static DebugThreadLocalRestorer restorer(KingScriptEngine engine) {
        return ((KingScriptEngineImpl) engine).getOptions().getDebugOptions().getThreadLocalRestorer();
    }

    /**
     * 轮询引擎池（后台填充），直到拿到按该工程与库工程初始化的引擎；之前初始化留下的引擎丢弃
     */
    private static KingScriptEngine awaitEngine(boolean debug, String projectPath, String... libProjectPaths)
        throws InterruptedException {
        // Project modules come first, then the lib projects'; List.equals is order-sensitive, so
        // this order must match the engine's.
        List<LibModule> expected = new ArrayList<>(new ScriptProjectModuleProvider(projectPath).getLibModules());
        expected.addAll(new ScriptProjectModuleProvider(libProjectPaths).getLibModules());
        // Polls every 20 ms for at most 30 seconds.
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            try {
                // An engine whose modules differ, such as one left from an earlier initialize, is
                // skipped and polling continues.
                KingScriptEngine engine = ProjectInitializer.getEngine(debug);
                if (((KingScriptEngineImpl) engine).getOptions().getModules().equals(expected)) {
                    return engine;
                }
            } catch (IllegalStateException notYetInitialized) {
                // 引擎池尚未初始化
            }
            Thread.sleep(20);
        }
        // Thrown as AssertionError so the test fails rather than erroring out.
        throw new AssertionError("engine pool was not filled in time");
    }
}
