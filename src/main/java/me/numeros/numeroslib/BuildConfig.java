package me.numeros.numeroslib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "me.numeros.numeroslib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2014;
  public static final String VERSION_NAME = "2.0.14";
}
