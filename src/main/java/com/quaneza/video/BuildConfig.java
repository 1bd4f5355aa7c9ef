package com.quaneza.video;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bubo.marssearch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "TestInner";
  public static final int VERSION_CODE = 10008;
  public static final String VERSION_NAME = "1.0.0.0.8";
  // Field from the product flavor: TestInner
  public static final String CHANNEL_ID = "eb73e3404d5496f5af0c980376b03003f52b0f3f";
  public static final String CHANNEL_CODE = "eb73e3405299";
  // Field from the enable verbose debug log
  public static final boolean LOG_ON = true;
  // Field from the enable logger trace to sdcard
  public static final boolean LOG2FILE = true;
}
