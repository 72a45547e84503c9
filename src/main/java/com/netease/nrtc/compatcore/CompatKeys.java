package com.netease.nrtc.compatcore;

import com.netease.nrtc.compat.convert.CompatConverter;
import com.netease.nrtc.compat.convert.CompatConverter.CompatRule;
import com.netease.nrtc.compat.convert.CompatConverter.ValueType;

import org.json.JSONObject;

import java.util.Map;

/**
 * The compat keys, each with its key string and, on its field, the rule its value follows.
 */
public enum CompatKeys {
    @CompatRule(valueType = ValueType.JSON)
    DEVICE_SECTION("device"),
    @CompatRule(valueType = ValueType.INT)
    DEVICE_MODE("device_mode"),
    @CompatRule(valueType = ValueType.INT)
    DEVICE_OPTION("device_option"),
    @CompatRule(valueType = ValueType.BOOL)
    H264_ENCODER("h264_encoder"),
    @CompatRule(valueType = ValueType.BOOL)
    H264_DECODER("h264_decoder"),
    @CompatRule(valueType = ValueType.BOOL)
    DISABLED_OPTION("disabled_option"),
    @CompatRule(valueType = ValueType.BOOL)
    MODEL_WORKAROUND("model_workaround"),
    @CompatRule(valueType = ValueType.BOOL)
    HTC_WORKAROUND("htc_workaround"),
    @CompatRule(valueType = ValueType.BOOL)
    RESERVED_OPTION("reserved_option"),
    @CompatRule(valueType = ValueType.MA, elementType = ValueType.STRING)
    AUDIO_MIME_BLACKLIST("audio_mime_blacklist"),
    @CompatRule(valueType = ValueType.FLOAT)
    GRAY_FLOAT_PRIMARY("gray_float_primary"),
    @CompatRule(valueType = ValueType.FLOAT)
    GRAY_FLOAT_SECONDARY("gray_float_secondary"),
    @CompatRule(valueType = ValueType.STRING)
    ENCODER_CODEC("encoder_codec"),
    @CompatRule(valueType = ValueType.BOOL)
    ENCODER_HW("encoder_hw"),
    @CompatRule(valueType = ValueType.STRING)
    DECODER_CODEC("decoder_codec"),
    @CompatRule(valueType = ValueType.BOOL)
    DECODER_HW("decoder_hw"),
    @CompatRule(valueType = ValueType.STRING)
    AUDIO_MODE("audio_mode");

    public final String key;

    CompatKeys(String key) {
        this.key = key;
    }

    /**
     * The value converted by its key's rule, or null for an unknown key or a value that does not
     * convert. A map is read as the JSON object it stands for.
     */
    public static Object verify(String key, Object value) {
        for (CompatKeys compatKey : values()) {
            if (compatKey.key.equals(key)) {
                try {
                    CompatRule rule = CompatKeys.class.getField(compatKey.name()).getAnnotation(CompatRule.class);
                    return CompatConverter.convertValue(value instanceof Map ? new JSONObject((Map<?, ?>) value) : value, rule);
                } catch (NoSuchFieldException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Asks the compat items to load the section named by its category (a section key).
     */
    public static class CompatEvent {
        public final String category;

        public CompatEvent(String category) {
            this.category = category;
        }
    }
}
