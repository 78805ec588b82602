package common;

public class PermissionUtil {
}
