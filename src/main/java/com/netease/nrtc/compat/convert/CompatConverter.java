/*
 * Coerces loosely typed compat values into the type that a field's CompatRule declares, returning
 * null rather than a value of the wrong type. convertValue unpacks the rule's value type, element
 * type and allowed values and delegates to convertByType. For scalar types, convertByType coerces
 * with ValueCoercer and checks the result against the allowed list. Include and exclude rules are
 * handed to IncludeRule and ExcludeRule along with the element type's class. CompatRule is
 * retained at runtime, so the annotation can be read from fields by reflection.
 */
package com.netease.nrtc.compat.convert;

import com.netease.nrtc.base.JsonUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Compat内容类型转换器。
 * <p>
 * 由于Compat内容是弱依赖于类型
 * 的。因此，此类会对Compat解析时
 * 返回的值进行强制类型转换。<br>
 * 如果无法转换则返回null。以保证
 * Compat返回值的确定性。只有类型
 * 可以进行转换时，才能保证兼容项
 * 的使用一致性。
 *
 */
public class CompatConverter {

    /**
     * 根据{@link CompatRule}，转换给定
     * 的一个Compat值。
     *
     * @param value 原始Compat值。
     * @param rule 转换规则。
     * @return 转换结果。其值可能为任意值
     *         包括null值。
     */
    public static Object convertValue(Object value, CompatRule rule) {
        Object result = null;
        // A null value or a null rule yields null without reading the rule.
        if (value != null && rule != null) {
            result = convertByType(value, rule.valueType(), rule.elementType(), rule.allowedValues());
        }
        return result;
    }

    /**
     * 根据给定类型，转换给定的Compat值。
     *
     * @param value 原始Compat值。
     * @param vType 转换类型。
     * @param eType 元素转换类型。如果
     *              vType不是IMA或者MA
     *              则此参数不需要指定。
     * @param allowedValues 允许的取值范围，
     *                      空数组代表任意。
     * @return 转换结果。其值可能为任意值
     *         包括null值。
     */
    public static Object convertByType(Object value, ValueType vType,
                                       ValueType eType, String[] allowedValues) {
        Object result = null;
        if (value != null) {
            // vType must be non-null, because switching on a null enum throws
            // NullPointerException.
            switch (vType) {
                case BOOL: {
                    // BOOL has no allowed-value check, so any non-null coerced value is kept.
                    result = ValueCoercer.toBoolean(value);
                } break;
                case INT: {
                    Integer val = ValueCoercer.toInteger(value);
                    if (val != null) {
                        // Each allowed value must parse as an int, or this loop throws
                        // NumberFormatException. Example: with allowed {"1","2"} and value "2.7",
                        // toInteger gives 2, which matches "2", so 2 is returned. A value of "3"
                        // gives null.
                        for (String allowedValue : allowedValues) {
                            if (Integer.parseInt(allowedValue) == val) {
                                result = val;
                                break;
                            }
                        }
                        // An empty allowed list accepts any coerced value, since the loop above
                        // then never runs.
                        if (allowedValues.length == 0) {
                            result = val;
                        }
                    }
                } break;
                case LONG: {
                    Long val = ValueCoercer.toLong(value);
                    if (val != null) {
                        for (String allowedValue : allowedValues) {
                            if (Long.parseLong(allowedValue) == val) {
                                result = val;
                                break;
                            }
                        }
                        if (allowedValues.length == 0) {
                            result = val;
                        }
                    }
                } break;
                case FLOAT: {
                    Float val = ValueCoercer.toFloat(value);
                    if (val != null) {
                        for (String allowedValue : allowedValues) {
                            // Compares exact float values after unboxing, so an allowed entry
                            // matches only a value that coerces to the same float.
                            if (Float.parseFloat(allowedValue) == val) {
                                result = val;
                                break;
                            }
                        }
                        if (allowedValues.length == 0) {
                            result = val;
                        }
                    }
                } break;
                case DOUBLE: {
                    Double val = ValueCoercer.toDouble(value);
                    if (val != null) {
                        for (String allowedValue : allowedValues) {
                            if (Double.parseDouble(allowedValue) == val) {
                                result = val;
                                break;
                            }
                        }
                        if (allowedValues.length == 0) {
                            result = val;
                        }
                    }
                } break;
                case STRING: {
                    String val = ValueCoercer.toStringValue(value);
                    if (val != null) {
                        for (String allowedValue : allowedValues) {
                            // String matching is exact and case-sensitive.
                            if (allowedValue.equals(val)) {
                                result = val;
                                break;
                            }
                        }
                        if (allowedValues.length == 0) {
                            result = val;
                        }
                    }
                } break;
                case IMA: {
                    // The element type's class is passed, not the value type's, so eType must be
                    // non-null here.
                    result = IncludeRule.convert(eType.type, value);
                } break;
                case MA: {
                    result = ExcludeRule.convert(eType.type, value);
                } break;
                case JSON:
                case COLLECTION: {
                    // Any value that is not a JSONObject, including a Map, becomes an immutable
                    // empty map rather than null.
                    if (value instanceof JSONObject) {
                        result = JsonUtils.toMap((JSONObject) value);
                    } else {
                        result = Collections.emptyMap();
                    }
                } break;
                default: {
                    // No constant reaches this branch, because each of the ten ValueType constants
                    // has its own case above.
                    result = null;
                } break;
            }
        }
        return result;
    }

    /**
     * Compat类型定义枚举。
     * <p>
     * 定义了Compat内容的合法类型。
     *
     */
    public enum ValueType {
        INT(Integer.class),
        LONG(Long.class),
        FLOAT(Float.class),
        DOUBLE(Double.class),
        BOOL(Boolean.class),
        STRING(String.class),
        IMA(IncludeRule.class),
        MA(ExcludeRule.class),
        JSON(Map.class),
        COLLECTION(JSONObject.class);

        /**
         * In this file it is read only for IMA and MA, where it supplies the element class to the
         * rule converters.
         */
        final Class<?> type; // 转换类型。

        ValueType(Class<?> type) {
            this.type = type;
        }
    }

    /**
     * Compat字段解析规则定义。
     * <p>
     * 用于对Compat字段进行类型转换
     * 的一些规则定义。这些字段需要
     * 根据情况进行强制类型转换。
     *
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CompatRule {
        /**
         * With every default left in place, a rule converts to String and accepts any value.
         */
        ValueType valueType() default ValueType.STRING;
        ValueType elementType() default ValueType.STRING;
        String[] allowedValues() default { };
    }
}
