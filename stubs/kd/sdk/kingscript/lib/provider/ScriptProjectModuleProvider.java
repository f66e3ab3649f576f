package kd.sdk.kingscript.lib.provider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.sdk.kingscript.lib.LibModule;

/**
 * KingScript SDK 脚本工程模块提供者的替身：script_modules 下每个目录是一个模块，以 @ 开头的目录是作用域，其子目录是模块
 */
public class ScriptProjectModuleProvider implements LibModuleProvider {

    private final String[] projectPaths;

    public ScriptProjectModuleProvider(String... projectPaths) {
        this.projectPaths = projectPaths;
    }

    @Override
    public List<LibModule> getLibModules() {
        List<LibModule> modules = new ArrayList<>();
        for (String projectPath : projectPaths) {
            for (File dir : subFolders(new File(projectPath, "script_modules"))) {
                if (dir.getName().startsWith("@")) {
                    for (File sub : subFolders(dir)) {
                        modules.add(new LibModule(dir.getName() + "/" + sub.getName(), sub.toPath().toAbsolutePath().normalize()));
                    }
                } else {
                    modules.add(new LibModule(dir.getName(), dir.toPath().toAbsolutePath().normalize()));
                }
            }
        }
        return modules;
    }

    private static List<File> subFolders(File folder) {
        File[] dirs = folder.listFiles(File::isDirectory);
        if (dirs == null) {
            return List.of();
        }
        Arrays.sort(dirs);
        return Arrays.asList(dirs);
    }
}
