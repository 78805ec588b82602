package presenter;

public class RolePresenter {
}
