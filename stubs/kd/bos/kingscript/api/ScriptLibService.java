package kd.bos.kingscript.api;

/**
 * 苍穹平台 ScriptLibService 服务接口的替身：上传脚本库声明文件
 */
public interface ScriptLibService {

    String uploadLib();
}
