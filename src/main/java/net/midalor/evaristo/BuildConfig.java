package net.midalor.evaristo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.midalor.evaristo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "evaristoProd";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "1.1.4.3";
  public static final String FLAVOR_app = "evaristo";
  public static final String FLAVOR_type = "prod";
  public static final boolean IS_HUBIT = false;
  public static final boolean IS_PROD = true;
}
