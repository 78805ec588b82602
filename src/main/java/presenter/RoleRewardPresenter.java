package presenter;

public class RoleRewardPresenter {
}
