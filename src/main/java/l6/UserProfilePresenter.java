package l6;

public class UserProfilePresenter {
}
