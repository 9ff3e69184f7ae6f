package co.dorvalin.rwb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.dorvalin.rwb";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 210;
  public static final String VERSION_NAME = "2.1.0";
  public static final String OAK = "YOUR_OAK_KEY";
  public static final String UTSVersion = "43353144393244";
}
