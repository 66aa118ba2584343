package kd.tsc.tsrbs.common.utils;

/**
 * Builds the select lists of entity queries
 */
public class TSCBaseUtils {

    public static String getSelectPropertiesString(String... properties) {
        return String.join(",", properties);
    }

    public static String getSelPropDot(String entity, String property) {
        return entity + "." + property;
    }
}
