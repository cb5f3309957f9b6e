/*
 * Holds shared application values as public static, non-final fields that any code can reassign:
 * display names, a system description read from JVM properties, the update server address, a list
 * of local ports and library jar download addresses.
 */
package com.lorromex.common;

import java.util.List;

public class Constants {
  public static String defaultName = "Default";
  /**
   * Built once when the class initializes; a system property that is missing appears in the text
   * as null.
   */
  public static String systemInfo = "OS: "+System.getProperty("os.name")+", Version: "+System.getProperty("os.version")+", Arch: "+System.getProperty("os.arch")+", Java: "+System.getProperty("java.version");
  public static String appName = "LorroMex";
  public static String screenShotName = "LorroMexScreenShot";
  /**
   * The update web server.
   */
  public static String baseUrl = "http://www.vendor.example";
  
  /**
   * Looks up files under the application directory matching any of these three names, returned as
   * a List.
   */
  public static List<String> getEditorSkinNames() {
    return AppDirHolder.getDir().findJars(new String[]{"LorroMexEditor", "SOMEditorSkin", "SOMSkin"});
  }
  
  /**
   * The CommandServer port-list constructor tries ports in array order and binds the first one
   * that opens.
   */
  public static int[] ports = new int[]{64321, 62345, 52345, 58765, 53456};
  
  public static String[] jarUrls = new String[] { 
    "http://cdn.example/jars/gdata-docs-3.0.jar",
    "http://cdn.example/jars/google-collect-1.0-rc1-2012.jar",
    "http://cdn.example/jars/gdata-core-1.0-1.42-aj9-2012.jar",
    "http://cdn.example/jars/gdata-client-1.0-1.42-aj2-2012.jar",
    "http://cdn.example/jars/gdata-media-1.0-1.42-aj3-2012.jar",
    "http://cdn.example/jars/gdata-youtube-2.0-1.42-aj2-2012.jar",
    "http://cdn.example/jars/javamail-1.3.2-2012.jar",
    "http://cdn.example/jars/activation-1.0.2-2012.jar"
  };
}
