package kd.bos.context;

/**
 * 苍穹平台 RequestContextThreadBinder 的替身：把上下文绑定到当前线程
 */
public class RequestContextThreadBinder {

    public static void bind(RequestContext ctx) {
        RequestContext.CURRENT.set(ctx);
    }
}
