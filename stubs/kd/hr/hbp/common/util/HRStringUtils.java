/*
 * Stand-in for the platform's string utilities, handed on to commons-lang3.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils {

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean equals(String one, String other) {
        return StringUtils.equals(one, other);
    }
}
