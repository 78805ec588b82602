package booktitle;

public class BookTitleHelper {
}
