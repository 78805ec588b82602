/*
 * Holds immutable file-provider settings: an on/off switch, the authority string and an optional
 * permission, which the two-argument constructor leaves null.
 */
package app.picker;

public class FileProviderConfig {
    public final boolean enabled;
    public final String authority;
    public final String permission;

    public FileProviderConfig(boolean enabled, String authority) {
        this(enabled, authority, null);
    }

    public FileProviderConfig(boolean enabled, String authority, String permission) {
        this.enabled = enabled;
        this.authority = authority;
        this.permission = permission;
    }
}
