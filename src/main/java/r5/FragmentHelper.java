package r5;

public class FragmentHelper {
}
