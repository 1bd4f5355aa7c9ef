/*
 * Compile-time constants for version identity, distribution channel, and feature and logging
 * switches that other classes read directly.
 */
package com.quaneza.video.util;

public class BuildOption {

    public static final String VERSION_NAME = "1.0.0.0.8";
    public static final int VERSION_CODE = 10008;

    public static final String CHANNEL_CODE = "eb73e3405299";
    public static final String CHANNEL_ID = "eb73e3404d5496f5af0c980376b03003f52b0f3f";

    public static final Boolean LOG2FILE = true;
    public static final Boolean DEBUG_SERVER = false;
    public static final boolean USE_ICS_FEATURE = true;
    public static final boolean TRACE_LOG = false;
    public static final boolean TAB_REPEATABLE = false;

}
