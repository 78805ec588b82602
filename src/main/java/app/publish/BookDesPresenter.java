/*
 * Reads the description text from the fragment's arguments under "BUNDLE_DES" when the presenter
 * is created; description stays null if there are no arguments.
 */
package app.publish;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.read.ui.fragment.BookDesFragment;

public class BookDesPresenter extends FragmentPresenter<BookDesFragment> {
    public String description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            description = bundle.getString("BUNDLE_DES");
        }
    }
}
