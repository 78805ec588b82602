package r1;

public interface CardExchangeListener {
}
