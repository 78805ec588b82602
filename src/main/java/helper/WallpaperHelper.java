package helper;

public class WallpaperHelper {
}
