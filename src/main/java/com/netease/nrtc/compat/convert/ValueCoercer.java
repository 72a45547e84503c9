/*
 * Static helpers that coerce a raw compat value to one scalar type, returning null for null or
 * unconvertible input instead of throwing. CompatConverter calls them before it applies
 * allowed-value checks.
 */
package com.netease.nrtc.compat.convert;

/**
 * 内容强制类型转换实现类。
 * <p>
 * 此类提供一些辅助方法，用来完成
 * 常见类型之间的强制转换。<br>
 * <b>此类对任意类型都支持null检查。</b>
 *
 */
class ValueCoercer {

    /**
     * 将一个原始值强制转换为boolean。
     *
     * @param value 原始输入。
     * @return 转换结果。如果转换失败或者
     *         原始值是null。则返回null。
     */
    static Boolean toBoolean(Object value) {
        Boolean result = null;
        // Only a Boolean, or the strings true and false in any case, converts. Numbers such as 1
        // and other strings such as "yes" give null.
        if (value instanceof Boolean) {
            result = (Boolean) value;
        } else if (value instanceof String) {
            String str = (String) value;
            if ("true".equalsIgnoreCase(str)) {
                result = true;
            } else if ("false".equalsIgnoreCase(str)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 将一个原始值强制转换为Double。
     *
     * @param value 原始输入。
     * @return 转换结果。如果转换失败或者
     *         原始值是null。则返回null。
     */
    static Double toDouble(Object value) {
        Double result = null;
        if (value instanceof Double) {
            result = (Double) value;
        } else if (value instanceof Number) {
            Number num = (Number) value;
            result = num.doubleValue();
        } else if (value instanceof String) {
            try {
                result = Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * 将一个原始值强制转换为Float。
     *
     * @param value 原始输入。
     * @return 转换结果。如果转换失败或者
     *         原始值是null。则返回null。
     */
    static Float toFloat(Object value) {
        Float result = null;
        if (value instanceof Float) {
            result = (Float) value;
        } else if (value instanceof Number) {
            Number num = (Number) value;
            // Narrowing to float can lose precision; for example, Double 0.1 becomes the nearest
            // float.
            result = num.floatValue();
        } else if (value instanceof String) {
            try {
                result = Float.valueOf((String) value);
            } catch (NumberFormatException e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * 将一个原始值强制转换为Integer。
     *
     * @param value 原始输入。
     * @return 转换结果。如果转换失败或者
     *         原始值是null。则返回null。
     */
    static Integer toInteger(Object value) {
        Integer result = null;
        if (value instanceof Integer) {
            result = (Integer) value;
        } else if (value instanceof Number) {
            Number num = (Number) value;
            // intValue truncates a Double toward zero and keeps only the low 32 bits of a Long.
            result = num.intValue();
        } else if (value instanceof String) {
            try {
                // Parsing through double accepts decimals and exponents, then truncates toward
                // zero: "2.9" gives 2 and "1e3" gives 1000. Values beyond int range clamp to
                // Integer.MAX_VALUE or Integer.MIN_VALUE.
                result = (int)Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * 将一个原始值强制转换为Long。
     *
     * @param value 原始输入。
     * @return 转换结果。如果转换失败或者
     *         原始值是null。则返回null。
     */
    static Long toLong(Object value) {
        Long result = null;
        if (value instanceof Long) {
            result = (Long) value;
        } else if (value instanceof Number) {
            Number num = (Number) value;
            result = num.longValue();
        } else if (value instanceof String) {
            try {
                // Same approach as toInteger, but the cast is to long. Doubles above 2^53 lose
                // exactness before the cast, so "9007199254740993" gives 9007199254740992.
                result = (long)Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * 将一个原始值强制转换为String。
     *
     * @param value 原始输入。
     * @return 转换结果。如果转换失败或者
     *         原始值是null。则返回null。
     */
    static String toStringValue(Object value) {
        // Any non-String object becomes its String.valueOf text, so non-null input never yields
        // null.
        return value instanceof String ? (String) value
                : value != null ? String.valueOf(value) : null;
    }
}
