/*
 * Runs the server against a sibling test project using file-based script storage, and registers
 * the current directory as the script library project.
 */
package kd.sdk.bos.launch;

import kd.sdk.kingscript.lib.store.ScriptStoreType;

/**
 * 开发测试入口
 *
 */
public class DevApplication {
    
    /**
     * @param args args
     */
    public static void main(String[] args) {
        System.setProperty("kingscript.store.type", ScriptStoreType.FILE.name());
        String testProject = "../../../sdk-devtest";
        String[] libProject = { "./" };
        Application.start(testProject, libProject);
    }
}
