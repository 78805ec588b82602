package presenter;

public class BrowsePresenter {
}
