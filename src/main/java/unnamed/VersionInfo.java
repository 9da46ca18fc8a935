/*
 * Republishes that version as a public constant, set once when this class initializes.
 */
package unnamed;

public final class VersionInfo {

  public static final String version = VersionConstants.getVersion();

  public static final String getVersion() {
    return version;
  }
}
