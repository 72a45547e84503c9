/*
 * Keeps a list of compat items sorted by priority and answers lookups across them under one lock.
 * addItem replaces any item with an equal key, re-sorts, and records the latest LocalCompat as
 * primary. reload and loadSection fan out to every item, so callers reload first and load sections
 * afterwards. find returns the first non-null value in ascending priority order, while findAll
 * walks the list in reverse and merges include and exclude rules into one list.
 */
package com.netease.nrtc.compat.convert;

import com.netease.nrtc.compatcore.CompatKeys;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.compat.CompatItem;
import com.netease.nrtc.compat.LocalCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Compat兼容项管理器。
 * <p>
 * 管理一系列兼容项，并提供统一的读取
 * 访问接口。
 * <p>
 * 注：此类接口是完全线程安全的。
 *
 */
public class CompatManager {

    private final Object lock = new Object(); // 线程安全锁
    private final List<CompatItem> items = new ArrayList<>(5); // 兼容项目
    /**
     * volatile so that getPrimary can read it without taking the lock.
     */
    private volatile LocalCompat primary; // 主兼容项

    public CompatManager(CompatItem... initItems) {
        if (initItems != null) {
            for (CompatItem item : initItems) {
                addItem(item);
            }
        }
    }

    /**
     * 添加一个兼容项。<br>
     * 此方法可能会更新主兼容项字段。因此
     * 调用此方法以后需要及时获取新的主兼容
     * 项。
     * <p>
     * 注：此方法是线程安全的。
     *
     * @param item 要添加的兼容项。
     */
    public void addItem(CompatItem item) {
        if (item != null) {
            synchronized (lock) {
                // remove uses CompatItem.equals, which compares info keys. A new item whose key is
                // already present therefore replaces the old one instead of being added as a
                // duplicate.
                items.remove(item);
                items.add(item);
                // Sorts by ascending priority. Collections.sort is stable, so items with equal
                // priority keep their insertion order.
                Collections.sort(items);

                // 更新主兼容项字段。
                if (item instanceof LocalCompat) {
                    // Primary is whichever LocalCompat was added last, even if another one sorts
                    // earlier.
                    primary = (LocalCompat) item;
                }
            }
        }
    }

    /**
     * 清除所有兼容项。<br>
     * 此方法调用也会重置主兼容项为null。因此
     * 使用此方法需要谨慎。
     * <p>
     * 注：此方法是线程安全的。
     *
     */
    public void clear() {
        synchronized (lock) {
            items.clear();
            primary = null;
        }
    }

    /**
     *
     * @param req 指明了要加载兼容项的channel category
     */

    public void loadSection(CompatKeys.CompatEvent req){
        synchronized (lock){
            for (CompatItem item : items){
                // req must be non-null. Its category goes to every item, and items ignore an empty
                // one.
                item.loadSection(req.category);
            }
        }
    }



    /**
     * 翻新所有兼容项。<br>
     * 此方法重新加载所有的兼容项。执行此方法
     * 并不会引起兼容项的创建或者销毁。只会重
     * 新加载兼容项内容。如果参数设置成上一次
     * 是一样的。则兼容项内容始终是一样的。
     *
     * @param includeExtra 是否包含extra兼容项。
     */
    public void reload(boolean includeExtra) {
        synchronized (lock) {
            for (CompatItem item : items) {
                item.reload(includeExtra);
            }
        }
    }

    /**
     * 获取主兼容项，可能为null。
     */
    public LocalCompat getPrimary() {
        return primary;
    }

    /**
     * 查找一个兼容项值。<br>
     * 此方法会按照当前存储的兼容项进
     * 行查找。直到找到第一个非null兼
     * 容项为止。如果所有的兼容项都是
     * null。则最终寻找的值也是null。
     * <p>
     * 注：此方法是线程安全的。
     *
     * @param key 要查找的key值。
     * @return 找到的兼容项内容。
     */
    @SuppressWarnings("unchecked")
    public <T> T find(String key) {
        Object result = null;
        if (key != null && key.length() > 0) {
            synchronized (lock) {
                // Lower priority numbers are searched first, so the smallest-priority item with a
                // non-null value wins. For example, if the items at priorities 1 and 5 both hold
                // the key, the value from 1 is returned.
                for (CompatItem item : items) {
                    try {
                        result = item.getValue(key);
                    } catch (ClassCastException e) {
                        Trace.error("Compat", e.getMessage());
                        result = null;
                    }
                    if (result != null) {
                        break;
                    }
                }
            }
        }
        Trace.debug("Compat", "find: " + key + " -> " + result);
        return (T) result;
    }

    /**
     * 判断某一项兼容项是否包含指定兼容项。
     * <p>
     * 注：此方法是线程安全的。
     *
     * @param key 某一项的key值。
     * @return 如果包含返回true。
     */
    public boolean contains(String key) {
        boolean result = false;
        if (key != null && key.length() > 0) {
            synchronized (lock) {
                for (CompatItem item : items) {
                    if (item.contains(key)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 查找一个兼容项值。<br>
     * 此方法会按照当前存储的兼容项进
     * 行查找。并返回所有找到的结果。
     * 最终结果会叠加。IncludeRule会将
     * 所有找到的Include叠加。ExcludeRule
     * 会将找到的其他的Exclude再排除。
     * <p>
     * 注：此方法是线程安全的。
     *
     * @param key 要查找的key值。
     * @return 找到的兼容项内容。
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(String key) {
        synchronized (lock) {
            List<T> result = new ArrayList<>();
            // Walks from the highest priority number down, so the smallest-priority item is
            // applied last. Its excludes therefore remove entries added by any item before it.
            for (int i = items.size() - 1; i >= 0; --i) {
                Object value = items.get(i).getValue(key);
                if (value != null) {
                    try {
                        if (value instanceof IncludeRule) {
                            // Values that are not IncludeRule are skipped, and exclude removal
                            // runs only for values that are also IncludeRule. Example: an item at
                            // priority 5 includes a and b, and an item at priority 1 includes c
                            // and excludes b. The list grows to [a, b, c] and ends as [a, c].
                            Collections.addAll(result, ((IncludeRule<T>)value).mIncludes);
                            if (value instanceof ExcludeRule) {
                                result.removeAll(Arrays.asList(((ExcludeRule<T>)value).mExcludes));
                            }
                        }
                    } catch (ClassCastException e) {
                        Trace.error("Compat", e.getMessage());
                        result = Collections.emptyList();
                    }
                }
            }
            Trace.debug("Compat", "find: " + key + " -> " + result);
            return result;
        }
    }
}
