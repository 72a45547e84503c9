/*
 * Holds one compat source's values in three concurrent maps. defaults and extras are filled by
 * subclasses through addEntries, and active is what getValue and contains read. Nothing is
 * readable until reload copies defaults, and optionally extras over them, into active. loadSection
 * then flattens a chosen section map from active into the top level. Equality follows the info key
 * and ordering follows its priority, which is what CompatManager relies on when it sorts and
 * replaces items.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Compat兼容项基类。
 * <p>
 * 描述一个兼容项目。
 * <p>
 * 此类的所有接口的实现都是线程安全的。
 *
 */
public abstract class CompatItem implements Comparable {

    private final CompatInfo info; // 兼容项信息。
    private final Map<String, Object> active = new ConcurrentHashMap<>(); // 存储当前使用的原始兼容项。
    private final Map<String, Object> defaults = new ConcurrentHashMap<>(); // 默认兼容项集合。
    private final Map<String, Object> extras = new ConcurrentHashMap<>(); // 扩展兼容项集合。
    
    CompatItem(CompatInfo info) {
        this.info = info;
        // Because this check is in the base constructor, a null info fails construction before any
        // subclass constructor body runs.
        if (this.info == null) {
            throw new NullPointerException("Illegal compat with null compat info");
        }
    }

    /**
     * 获取当前兼容项目描述信息。
     *
     */
    public CompatInfo getInfo() {
        return info;
    }

    /**
     * 获取一个Compat值（原始的）。<br>
     * 如果返回值是null，那么代表根据
     * CompatKey指定的特定兼容项不存在。<br>
     * <b>注意：此方法是线程安全的。</b>
     *
     * @param key 兼容项码值。
     * @return 此兼容项的值。结果可能是
     * 任意类型。
     */
    public synchronized Object getValue(String key) {
        return StringUtils.isNotEmpty(key) ? active.get(key) : null;
    }

    /**
     * 检测是否包含了某个兼容项。
     *
     * @param key 目标兼容项。
     * @return 如果此实例包含了此key值则返回true。
     */
    public synchronized boolean contains(String key) {
        return StringUtils.isNotEmpty(key) && active.containsKey(key);
    }

    /**
     * 刷新当前兼容项目。<br>
     * 刷新将使用默认值集覆盖掉
     * 当前所有的兼容值。此外，
     * 还可以将扩展值集覆盖到里
     * 面去。<br>
     * 注意：此方法是线程安全的。
     *
     * @param extra 是否使用扩展集
     *  覆盖默认集。
     */
    public synchronized void reload(boolean extra) {
        // Clearing also discards any section entries that loadSection merged in, so sections must
        // be loaded again after each reload.
        active.clear();
        active.putAll(defaults);
        StringBuilder log = new StringBuilder();
        log.append("reload ").append(info.key).append(". default has ")
                .append(active.size()).append(" items");
        if (extra) {
            // Extras are applied after defaults, so an extra with the same key wins.
            active.putAll(extras);
            log.append(", extra has ");
            log.append(extras.size()).append(" items.");
        }
        Trace.info("Compat", log.toString());
    }

    /**
     * 加载指定Category兼容项
     *
     * 注意：此方法是线程安全的。
     * @param category Category名字，可能为null。为null
     *时不加载任何内容
     */
    public void loadSection(String category){
        if (StringUtils.isNotEmpty(category)){
            try {
                // Expects the section value to be a Map. Any other type, or any exception from the
                // parser, is caught and ignored, and active is left unchanged.
                Map<String, Object> validValue = (Map<String, Object>)active.get(category);
                if (validValue != null) {
                    // 执行校验
                    validValue = info.parser.filterAll(validValue);
                    if (validValue != null) {
                        // 仅仅添加检验通过的值
                        active.putAll(validValue);
                        Trace.info("Compat", "load " + info.key + "[" + category + "], has " + validValue.size() + " items");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 添加一个兼容项到集合。
     *
     * @param valueMap 等待添加的条目。
     * @param extra 是否扩展。
     */
    void addEntries(Map<String, Object> valueMap, boolean extra) {
        // Null or empty maps are ignored. Otherwise entries are merged, and a later call replaces
        // earlier values for the same key.
        if (valueMap != null && !valueMap.isEmpty()) {
            if (extra) {
                extras.putAll(valueMap);
            } else {
                defaults.putAll(valueMap);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompatItem && info.equals(((CompatItem)o).info);
    }

    @Override
    public int compareTo(Object another) {
        return getInfo().comparePriority(((CompatItem) another).getInfo());
    }
}
