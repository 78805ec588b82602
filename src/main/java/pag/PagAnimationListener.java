package pag;

public class PagAnimationListener {
}
