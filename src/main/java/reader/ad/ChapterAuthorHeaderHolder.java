/*
 * Holds a single ChapterAuthorHeaderLayout built from the context and exposes it as a View. It
 * forwards the night-mode flag to the layout's applyTheme, and measures and lays the layout out at
 * the parent width and its own header height.
 */
package reader.ad;

import android.content.Context;
import android.view.View;

import com.dralaro.reader.read.ui.view.ChapterAuthorHeaderLayout;

/**
 * 章节作家信息头部视图持有者
 */
public class ChapterAuthorHeaderHolder {
    public final ChapterAuthorHeaderLayout headerLayout;

    public ChapterAuthorHeaderHolder(Context context) {
        this.headerLayout = new ChapterAuthorHeaderLayout(context);
    }

    public View getView() {
        return headerLayout;
    }

    public void setHeaderState(boolean isNightMode) {
        headerLayout.applyTheme(isNightMode);
    }

    public void applyTheme(int parentWidth) {
        ChapterAuthorHeaderLayout header = headerLayout;
        final int headerWidth = parentWidth;
        final int headerHeight = header.getHeaderHeight();
        ReadingUtil.measureAndLayout(header, headerWidth, headerHeight);
    }
}
