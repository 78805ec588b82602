package dialog;

public class LoadingDialogManager {
}
