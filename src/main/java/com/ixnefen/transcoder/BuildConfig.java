package com.ixnefen.transcoder;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixnefen.transcoder";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "1.9.1.0-20190403-1830R";
  public static final Boolean TEST_ENCODE_DELAY = false;
  public static final Boolean TEST_PERF_AUDIO_CAP_INTERVAL = true;
  public static final Boolean TEST_DUMP_PCM = false;
  public static final Boolean TEST_DUMP_H264 = false;
  public static final Boolean TEST_DUMP_YUV = false;
  public static final Boolean TEST_HARDCODE_HAMPOO = false;
  public static final Boolean TEST_FORCE_RESTART_VE = false;
  public static final Boolean TEST_AUDIO_CAP_STUCK = false;
}
