/*
 * Hosts the reader menu panel that switches between a chapter catalogue and a bookmark list under
 * a shared header. The constructors inflate the layout and wire the header tabs. Callers then bind
 * data with showCatalogue or showBookmark, load it with loadData and release it with
 * refreshContent. A tab click changes which child is visible, and updateTabs restyles both titles
 * from that visibility. It also toggles download on the optional bottom tab bar, which only
 * showBookmark stores. applyTheme paints the header and both child headers one background color.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.publish.ReadCatalogPresenter;
import app.publish.ReadPresenter;

import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import reader.ad.ReadConfig;
import reader.ad.SkinLoader;

import reader.ReadEngine;

public class MenuCatalogueSetLayout extends ThemeFrameLayout {
    public MenuCatalogueLayout catalogueLayout;
    public MenuBookMarkLayout bookmarkLayout;
    /**
     * Set false by showCatalogue and true by showBookmark, so it records which show method last
     * bound this panel.
     */
    public boolean isFromMark;

    /**
     * Pixel sizes read from dimension resources in initView; setTabStyle switches the tab titles
     * between them.
     */
    public int normalTextSize, selectedTextSize;
    public int textColor, nightTextColor;
    public int selectedTextColor, nightSelectedTextColor;

    /**
     * Optional: it stays null unless showBookmark supplies it, and every use checks for null
     * first.
     */
    public MenuBottomTabLayout bottomTabLayout;

    /**
     * Kept by showCatalogue so the close button can fall back to it when there is no bottom tab
     * bar.
     */
    public ReadCatalogPresenter catalogPresenter;
    public ReadEngine readEngine;
    //tab
    public ThemeTextView titleCatalogueView;
    public ThemeTextView titleBookmarkView;

    public MenuCatalogueSetLayout(Context context) {
        super(context);
        initView(context);
    }

    public MenuCatalogueSetLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuCatalogueSetLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MenuCatalogueSetLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        normalTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal1);
        selectedTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Header4);
        textColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        nightTextColor = ResourceUtil.getColor(R.color.Reading_Text_40_night);
        selectedTextColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        nightSelectedTextColor = ResourceUtil.getColor(R.color.Reading_Text_80_night);

        LayoutInflater.from(context).inflate(R.layout.read_menu_catalogue_set, this);

        ViewGroup headerGroup = (ViewGroup) findViewById(R.id.read_menu_set_header);
        // The header covers the status bar plus the title bar, e.g. a 24px status bar and a 48px
        // title bar give 72px. The content gets the same top margin so it starts just below the
        // header instead of under it.
        int headerHeight = BarUtil.getStatusBarHeight() + ResourceUtil.getDimen(R.dimen.titlebar_height);
        headerGroup.getLayoutParams().height = headerHeight;
        ViewGroup contentGroup = (ViewGroup) findViewById(R.id.read_menu_set_container);
        ((MarginLayoutParams) contentGroup.getLayoutParams()).topMargin = headerHeight;

        ImageView headerCloseView = (ImageView) headerGroup.findViewById(R.id.read_menu_set_header_close);
        headerCloseView.setOnClickListener(clickListener);

        titleCatalogueView = (ThemeTextView) headerGroup.findViewById(R.id.read_menu_set_header_title_catalogue);
        titleCatalogueView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (readEngine != null) {
                    TextUtils.isEmpty(readEngine.getTitle());
                }
                return false;
            }
        });
        titleCatalogueView.setOnClickListener(clickListener);

        titleBookmarkView = (ThemeTextView) headerGroup.findViewById(R.id.read_menu_set_header_title_bookmark);
        titleBookmarkView.setOnClickListener(clickListener);

        // updateTabs reads the visibility of these two children to decide which tab title looks
        // selected.
        catalogueLayout = (MenuCatalogueLayout) contentGroup.findViewById(R.id.read_menu_set_catalogue);
        bookmarkLayout = (MenuBookMarkLayout) contentGroup.findViewById(R.id.read_menu_set_bookmark);
    }

    /**
     * A selected title gets fake bold, the selected day and night colors and the larger header
     * size. An unselected title gets the plain colors and the normal size. Night colors are set
     * separately so the theme view can swap them.
     */
    private void setTabStyle(ThemeTextView tv, boolean select) {
        if (select) {
            tv.getPaint().setFakeBoldText(true);
            tv.setTextColor(selectedTextColor);
            tv.setNightTextColor(nightSelectedTextColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
        } else {
            tv.getPaint().setFakeBoldText(false);
            tv.setTextColor(textColor);
            tv.setNightTextColor(nightTextColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        }
    }

    /**
     * Visibility is the only input. If the catalogue is visible, its tab is selected and download
     * is enabled. If the bookmarks are visible, their tab is selected. Otherwise both titles are
     * unselected. Call this after any visibility change.
     */
    private void updateTabs() {
        if (catalogueLayout.getVisibility() == VISIBLE) {
            setTabStyle(titleCatalogueView, true);
            setTabStyle(titleBookmarkView, false);
            if (null != bottomTabLayout) bottomTabLayout.setDownloadEnabled(true);
        } else if (bookmarkLayout.getVisibility() == VISIBLE) {
            setTabStyle(titleCatalogueView, false);
            setTabStyle(titleBookmarkView, true);
            if (null != bottomTabLayout) bottomTabLayout.setDownloadEnabled(false);
        } else {
            setTabStyle(titleCatalogueView, false);
            setTabStyle(titleBookmarkView, false);
            if (null != bottomTabLayout) bottomTabLayout.setDownloadEnabled(false);
        }
    }

    /**
     * Destroys the catalogue, cancels any bottom-bar download and cancels any pending bookmark
     * load.
     */
    public void refreshContent() {
        catalogueLayout.destroy();
        if (null != bottomTabLayout) bottomTabLayout.cancelDownload();
        bookmarkLayout.cancelLoading();
    }

    /**
     * Binds both children to the catalogue presenter. bottomTabLayout is not set here, so unless
     * showBookmark ran earlier, updateTabs only restyles the titles.
     */
    public void showCatalogue(ReadCatalogPresenter presenter, MenuHighLightBookMark bookMark) {
        updateTabs();

        isFromMark = false;
        catalogPresenter = presenter;
        catalogueLayout.bindBook(presenter);
        bookmarkLayout.showWithChapter(presenter, bookMark);
    }

    /**
     * The bottom bar must be stored before updateTabs so that its download state follows the
     * visible tab. Both children are bound to the local engine rather than a catalogue presenter.
     */
    public void showBookmark(ReadPresenter presenter, ReadEngine readEngine, MenuHighLightBookMark bookMark, MenuBottomTabLayout bottomTabLayout) {
        setNightBackgroundColor(ReadConfig.NIGHT_BG_COLOR);
        this.bottomTabLayout = bottomTabLayout;
        updateTabs();

        isFromMark = true;
        this.readEngine = readEngine;
        catalogueLayout.bindLocalBook(presenter, readEngine);
        bookmarkLayout.showWithBook(presenter, readEngine, bookMark);
    }

    /**
     * Run after a show method has bound the children. The bottom bar's download state is set up
     * from the catalogue list after the catalogue load is started.
     */
    public void loadData() {
        catalogueLayout.loadCatalogue();
        if (null != bottomTabLayout) bottomTabLayout.initDownloadState(catalogueLayout.listView);
        bookmarkLayout.loadBookMarks();
    }

    /**
     * An active skin supplies the card color. With a null skin or no skin shown, the light
     * resource color is used.
     */
    public void applyTheme(SkinLoader skin) {
        int floatContentBg;
        if (skin != null && skin.isSkinShown()) {
            floatContentBg = skin.getSkin().floatContentCardColor;
        } else {
            floatContentBg = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        }
        ViewGroup headerGroup = (ViewGroup) findViewById(R.id.read_menu_set_header);
        headerGroup.setBackgroundColor(floatContentBg);

        catalogueLayout.headerLayout.setBackgroundColor(floatContentBg);
        bookmarkLayout.headerLayout.setBackgroundColor(floatContentBg);
    }

    /**
     * This is a field initializer, so it is assigned right after super() returns and before
     * initView, which attaches it to the header views.
     */
    public final ClickUtil.OnAvoidQuickClickListener clickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View view) {
            int id = view.getId();
            if (id == R.id.read_menu_set_header_close) {
                // Closing prefers the bottom tab bar. catalogPresenter is the fallback when no bar is
                // set, and nothing happens if both are null.
                if (null != bottomTabLayout) bottomTabLayout.onCatalogueClick();
                else if (null != catalogPresenter) catalogPresenter.closeView();
            } else if (id == R.id.read_menu_set_header_title_catalogue) {
                // The tab is already showing, so return without changing visibility or restyling.
                if (catalogueLayout.getVisibility() == VISIBLE) return;
                catalogueLayout.setVisibility(VISIBLE);
                bookmarkLayout.setVisibility(GONE);

                updateTabs();
            } else if (id == R.id.read_menu_set_header_title_bookmark) {
                if (bookmarkLayout.getVisibility() == VISIBLE) return;
                catalogueLayout.setVisibility(GONE);
                bookmarkLayout.setVisibility(VISIBLE);

                updateTabs();
            } else if (id == R.id.read_menu_set_header_title_comment) {
                // The comment tab hides both lists, so updateTabs leaves both titles unselected
                // and disables download.
                catalogueLayout.setVisibility(GONE);
                bookmarkLayout.setVisibility(GONE);
                updateTabs();
            }
        }
    };
}
