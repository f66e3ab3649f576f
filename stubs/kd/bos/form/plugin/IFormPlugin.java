package kd.bos.form.plugin;

/**
 * 苍穹平台表单插件接口 IFormPlugin 的替身：只含表单在此调用的生命周期方法
 */
public interface IFormPlugin {

    void initialize();
}
