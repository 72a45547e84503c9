package com.netease.nrtc.engine.impl;

/**
 * The engine's settings.
 */
public class EngineConfig {
    /**
     * Trades audio quality for less CPU on weak devices.
     */
    public static boolean lowEndMode;
}
