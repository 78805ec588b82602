package netrequest;

public interface JsonCallback {
}
