package media;

public class ImageSaver {
}
