package paganim;

public class SimplePagViewListener {
}
