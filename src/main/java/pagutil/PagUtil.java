package pagutil;

public class PagUtil {
}
