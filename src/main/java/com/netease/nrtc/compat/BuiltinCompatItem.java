/*
 * Builds the SDK's fixed compat defaults for the current device from Build.MANUFACTURER,
 * Build.MODEL and Build.BOARD. The constructor runs populate, and populate has each static apply
 * method write its keys into one shared map. It nests the device mode and option values in a
 * separate section map, then drops every entry that CompatKeys.verify rejects. The entries that
 * remain go to addEntries as defaults, so none of them can be read through getValue until the base
 * class reload copies defaults into the active set.
 */
package com.netease.nrtc.compat;

import android.os.Build;

import com.netease.nrtc.compatcore.CompatKeys;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.compat.convert.ExcludeRule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 内建兼容项实现。
 * <p>
 * 此类实现了SDK内部兼容项功能。但是，
 * 所有的兼容项不一定都存在可信的Key。
 * 因此，需要在本地增加校验以避免一些
 * 明显错误的兼容项内容出现。
 *
 */
public class BuiltinCompatItem extends CompatItem {

    public BuiltinCompatItem(CompatInfo info) {
        super(info);
        // Runs after super(info), so the base maps already exist when populate writes into them.
        // populate is public, so a second call merges the same values over the existing defaults.
        populate();
    }

    /**
     * 生成指定的Key。<br>
     * 此方法会初始化默认的Compat内容并且还会
     * 执行一定的内容校验操作。所有未通过的内
     * 容都会被剔除。
     *
     */
    public void populate() {
        // Sixteen is only the initial capacity. This map ends up with at most eight top-level
        // keys: one per apply method plus the device section.
        Map<String, Object> collection = new HashMap<>(16);
        applyH264Encoder(collection);
        applyH264Decoder(collection);
        applyDisabledOption(collection);
        applyModelWorkaround(collection);
        applyHtcWorkaround(collection);
        applyReservedOption(collection);
        applyAudioMimeBlacklist(collection);

        // Device mode and option go into their own map under the section key, not at the top
        // level. For most devices neither is set, so an empty map is stored and verify decides
        // whether it is kept.
        Map<String, Object> info = new HashMap<>();
        applyDeviceMode(info);
        applyDeviceOption(info);
        collection.put(CompatKeys.DEVICE_SECTION.key, info);

        // 校验是否合法。
        Iterator<Map.Entry<String, Object>> it = collection.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            // A null from verify means the value is rejected. Removing through the iterator avoids
            // the ConcurrentModificationException that calling collection.remove inside the loop
            // would raise.
            if (CompatKeys.verify(entry.getKey(), entry.getValue()) == null) {
                Trace.warn("BuiltinCompatItem", "verify fails, discard by key -> " + entry.getKey());
                it.remove();
            }
        }
        // Passing false stores the entries as defaults, not extras.
        addEntries(collection, false);
    }

    /**
     * 除samsung外默认开启，部分机型强制开启。
     *
     * @param collection 待设置值的Map。
     */
    private static void applyH264Encoder(Map<String, Object> collection) {
        boolean isH264 = false;
        // The manufacturer match is exact and case-sensitive: a device reporting "samsung" gets
        // false, while "Samsung" falls to the default and gets true.
        switch (Build.MANUFACTURER) {
            case "samsung":
                collection.put(CompatKeys.H264_ENCODER.key, false);
                break;

            default:
                collection.put(CompatKeys.H264_ENCODER.key, true);
                break;
        }

        // The model list runs after the manufacturer rule and overrides it. A samsung device with
        // one of these models ends with true. The list can only raise the value to true, never
        // lower it to false.
        switch (Build.MODEL) {
            case "ONE A2005":
            case "Lenovo S860e":
            case "D6503":
            case "MotoG3":
                isH264 = true;
                break;
        }

        if (isH264) {
            collection.put(CompatKeys.H264_ENCODER.key, true);
        }
    }

    private static void applyH264Decoder(Map<String, Object> collection) {
        boolean isH264 = false;
        // Same two-step rule as the encoder, with a different model list. Here the Nexus tablets
        // are forced on.
        switch (Build.MANUFACTURER) {
            case "samsung":
                collection.put(CompatKeys.H264_DECODER.key, false);
                break;

            default:
                collection.put(CompatKeys.H264_DECODER.key, true);
                break;
        }

        switch (Build.MODEL) {
            case "ONE A2005":
            case "Lenovo S860e":
            case "Nexus 9":
            case "Nexus 10":
                isH264 = true;
                break;
        }

        if (isH264) {
            collection.put(CompatKeys.H264_DECODER.key, true);
        }
    }

    private static void applyDisabledOption(Map<String, Object> collection) {
        collection.put(CompatKeys.DISABLED_OPTION.key, false);
    }

    private static void applyDeviceOption(Map<String, Object> collection) {
        // Only two models set the option, and both set it to 0. For every other device the key is
        // absent from the section map.
        if (Build.MODEL.equals("ROB6_QW")) {
            collection.put(CompatKeys.DEVICE_OPTION.key, 0);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("HTC") && Build.MODEL.equalsIgnoreCase("HTC_D820u")) {
            collection.put(CompatKeys.DEVICE_OPTION.key, 0);
        }
    }

    private static void applyModelWorkaround(Map<String, Object> collection) {
        boolean value = false;
        // This first put is always overwritten below. The final value is true only for the four
        // listed models.
        collection.put(CompatKeys.MODEL_WORKAROUND.key, value);

        switch (Build.MODEL) {
            case "Nexus 7":
            case "Nexus 4":
            case "MI 2S":
            case "SAMSUNG-SGH-I337":
                value = true;
                break;
        }

        collection.put(CompatKeys.MODEL_WORKAROUND.key, value);
    }

    private static void applyHtcWorkaround(Map<String, Object> collection) {
        boolean value = false;
        // Final value is true only for the single listed model and false for every other device.
        collection.put(CompatKeys.HTC_WORKAROUND.key, value);

        switch (Build.MODEL) {
            case "HTC 802t":
                value = true;
                break;
        }

        collection.put(CompatKeys.HTC_WORKAROUND.key, value);
    }

    private static void applyReservedOption(Map<String, Object> collection) {
        collection.put(CompatKeys.RESERVED_OPTION.key, false);
    }

    private static void applyAudioMimeBlacklist(Map<String, Object> collection) {
        // The blacklist key is written only when a device matches. For all other devices it is
        // absent from the defaults, not stored as an empty rule.
        String[] blacklist = {};

        switch (Build.MODEL) {
            case "vivo X5V": {
                blacklist = new String[] {"audio/x-ms-wma"};
                collection.put(CompatKeys.AUDIO_MIME_BLACKLIST.key, ExcludeRule.create(blacklist, null, String.class));
            } break;
        }

        // deviceKey joins manufacturer, board and model with '#', so this case needs all three to
        // match. A device matching both switches would have the first rule replaced by this one.
        switch (deviceKey) {
            case "HUAWEI#EVA-AL00#EVA-AL00": {
                blacklist = new String[] {"audio/flac"};
                collection.put(CompatKeys.AUDIO_MIME_BLACKLIST.key, ExcludeRule.create(blacklist, null, String.class));
            } break;
        }
    }

    private static void applyDeviceMode(Map<String, Object> collection){
        // Checks run in order and return on the first match. Every match sets mode 2, and a device
        // matching none leaves the key unset. Manufacturer tests ignore case, but the "9070" and
        // "SM701" model tests use equals and are case-sensitive.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if (Build.MODEL.equalsIgnoreCase("MI 3C")) {
                collection.put(CompatKeys.DEVICE_MODE.key, 2);
                return;
            } else if (Build.MODEL.equalsIgnoreCase("MI 5")) {
                collection.put(CompatKeys.DEVICE_MODE.key, 2);
                return;
            }
        }

        if(Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")){
            if (Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010")) {
                collection.put(CompatKeys.DEVICE_MODE.key, 2);
                return;
            } else if (Build.MODEL.equalsIgnoreCase("HUAWEI A199")) {
                collection.put(CompatKeys.DEVICE_MODE.key, 2);
                return;
            }
        }

        if(Build.MANUFACTURER.equalsIgnoreCase("LENOVO")){
            if (Build.MODEL.equalsIgnoreCase("Lenovo K910e")) {
                collection.put(CompatKeys.DEVICE_MODE.key, 2);
                return;
            } else if (Build.MODEL.equalsIgnoreCase("Lenovo S860e")) {
                collection.put(CompatKeys.DEVICE_MODE.key, 2);
                return;
            } else if (Build.MODEL.equalsIgnoreCase("Lenovo A750e")) {
                collection.put(CompatKeys.DEVICE_MODE.key, 2);
                return;
            }
        }

        if(Build.MANUFACTURER.equalsIgnoreCase("YuLong") && Build.MODEL.equals("9070")){
            collection.put(CompatKeys.DEVICE_MODE.key, 2);
            return;
        }

        if(Build.MODEL.equals("SM701")){
            collection.put(CompatKeys.DEVICE_MODE.key, 2);
            return;
        }

        if(Build.MODEL.equalsIgnoreCase("A0001")){
            collection.put(CompatKeys.DEVICE_MODE.key, 2);
            return;
        }

        if(Build.MODEL.equalsIgnoreCase("XT1058") || Build.MODEL.equalsIgnoreCase("XT1053") || Build.MODEL.equalsIgnoreCase("XT1060")){
            collection.put(CompatKeys.DEVICE_MODE.key, 2);
            return;
        }

        if(Build.MANUFACTURER.equalsIgnoreCase("Sony") && Build.MODEL.equalsIgnoreCase("L39h")){
            collection.put(CompatKeys.DEVICE_MODE.key, 2);
            return;
        }

        if(Build.MANUFACTURER.equalsIgnoreCase("Meizu") && Build.MODEL.equalsIgnoreCase("MX4 Pro")){
            collection.put(CompatKeys.DEVICE_MODE.key, 2);
            return;
        }
    }

    /**
     * Initialised once when the class is initialised, before any constructor or static method
     * reads it.
     */
    private static final String deviceKey = Build.MANUFACTURER + "#" + Build.BOARD + "#" + Build.MODEL;
}
