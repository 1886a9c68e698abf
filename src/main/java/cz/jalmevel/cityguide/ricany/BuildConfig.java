package cz.jalmevel.cityguide.ricany;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
  public final static String APPLICATION_ID = "cz.jalmevel.cityguide.ricany.debug";
  public final static String BUILD_TYPE = "debug";
  public final static String FLAVOR = "";
  public final static int VERSION_CODE = 30;
  public final static String VERSION_NAME = "2.0-DEBUG";
}
