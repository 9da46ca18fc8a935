/*
 * Holds the fixed version string, readable only through its static getter.
 */
package unnamed;

public final class VersionConstants {
  private static final String version = "4.0.1";
  public static final String getVersion() {
    return version;
  }
}
