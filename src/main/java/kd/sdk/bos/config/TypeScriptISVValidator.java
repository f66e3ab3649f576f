/*
 * Decides whether a script path may run. The path must end in .ts, and the plugin-script record
 * stored under that class name must have an isv value outside a fixed blocklist. The record is
 * read through the business-data cache. A bad path, a missing record or any exception gives false
 * rather than an error.
 */
package kd.sdk.bos.config;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.kingscript.log.Logs;
import kd.sdk.kingscript.security.GenericValidator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * 基于ISV的TypeScript脚本验证器
 *
 * 该类用于验证TypeScript脚本路径是否属于允许的ISV，禁止kingdee和kdtest等内部ISV，只允许第三方ISV。
 *
 * @see GenericValidator
 */
public class TypeScriptISVValidator implements GenericValidator<String> {
    private static final Logger logger = Logs.getLogger();
    /**
     * Membership is an exact, case-sensitive string match against the record's isv field.
     */
    private static final Set<String> NON_ISV_KEYWORDS = new HashSet<>(4);

    static {
        NON_ISV_KEYWORDS.add("kingdee");
        NON_ISV_KEYWORDS.add("kdtest");
    }

    /**
     * 验证TypeScript脚本路径是否属于允许的ISV
     *
     * @param scriptPath 待验证的TypeScript脚本路径
     * @return 如果脚本路径属于允许的ISV则返回true，否则返回false
     */
    @Override
    public boolean validate(String scriptPath) {
        if (StringUtils.isEmpty(scriptPath) || !scriptPath.endsWith(".ts")) {
            logger.warn("Invalid TypeScript path: {}", scriptPath);
            return false;
        }
        try {
            QFilter qFilter = new QFilter("classname", "=", scriptPath);
            Map<Object, DynamicObject> result = BusinessDataReader.loadFromCache("ide_pluginscript", "isv", qFilter.toArray());
            // Only the first returned record is checked, and no record means false; a null isv
            // passes, since the set does not contain null.
            return result.values().stream()
                    .findFirst()
                    .map(dynamicObject -> !NON_ISV_KEYWORDS.contains(dynamicObject.getString("isv")))
                    .orElse(false);
        } catch (Exception e) {
            logger.error("Error validating ISV script path: {}", scriptPath, e);
            return false;
        }
    }

}
