package viewfactory;

import android.content.Context;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;

/**
 * Creates the app's text and image views for layouts built in code.
 */
public class TextViewFactory {

    public static BKNTextView createTextView(Context context) {
        return new BKNTextView(context);
    }

    public static BKNImageView createImageView(Context context) {
        return new BKNImageView(context);
    }
}
