/*
 * Lists three ad kinds and exposes one shared AdKindCompanion instance.
 */
package unnamed;

public enum AdKind {
   MOBILE_APP_INSTALL,
   CUSTOM,
   OTHER;

   public static final AdKindCompanion Companion = new AdKindCompanion();
}
