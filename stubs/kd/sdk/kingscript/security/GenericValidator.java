package kd.sdk.kingscript.security;

/**
 * KingScript SDK 通用验证器接口的替身
 */
public interface GenericValidator<T> {

    boolean validate(T target);
}
