package com.netease.nrtc.compat;

import com.netease.nrtc.parser.ConfigParser;

/**
 * Compat信息项目。
 * <p>
 * 描述有关一个兼容选项的所有元数据信息，
 * 这些内容包含了：<br>
 * 1)CompatKey。
 * 2)优先级。
 * 3)ConfigParser。
 * <p>
 * <b>注意：</b>此类是实现了{@link Comparable}
 * 的。但是，{@link #equals(Object)}并
 * 不等于{@code compareTo(this) == 0}。
 * 事实上，{@link #equals(Object)}只关
 * 注标签，而{@link #compareTo(Object)}
 * 只关注优先级。
 *
 */
public class CompatInfo implements Comparable {

    public final int priority; // 兼容项目优先级。
    public final String key; // 兼容项Key值。
    public final ConfigParser parser; // 兼容项解析器。

    public CompatInfo( String key, int priority, ConfigParser parser) {
        if (key == null) {
            throw new IllegalArgumentException("null key is invalid");
        }
        this.key = key;
        this.priority = priority;
        this.parser = parser;
    }

    /**
     * 比较兼容项的优先级。<br>
     * 注：此方法只比较优先级：也就是
     * 数字值。与{@link #equals(Object)}无
     * 关。即：某两个对象返回0可能仍然不相
     * 等。
     *
     * @param info 另外一个兼容项信息。
     * @return 两者优先级之差，同一对象返回0。
     */
    public int comparePriority(CompatInfo info) {
        return this == info ? 0 : priority - info.priority;
    }

    /**
     * 判断兼容信息是否相等。<br>
     * 标签相同，表示是相等的。
     *
     * @param obj 要比较的对象。
     * @return 如果标签相等则返回true。
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof CompatInfo && key.equals(((CompatInfo)obj).key);
    }

    @Override
    public int compareTo(Object another) {
        return comparePriority((CompatInfo) another);
    }
}
