package kd.sdk.kingscript.lib;

import java.nio.file.Path;

/**
 * KingScript SDK 脚本库模块的替身：模块名与所在目录
 */
public record LibModule(String name, Path folder) {
}
