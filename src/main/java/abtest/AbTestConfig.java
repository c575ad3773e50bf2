/*
 * Compile-time build constants for the A/B test module: debug flag, package name, build type and
 * version values.
 */
package abtest;

public final class AbTestConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.sensorsdata.abtest";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String FALLBACK_VERSION = "0.0.1";
}
