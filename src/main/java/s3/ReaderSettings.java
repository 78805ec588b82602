package s3;

public class ReaderSettings {
}
