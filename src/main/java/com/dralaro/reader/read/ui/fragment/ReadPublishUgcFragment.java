/*
 * Lets a reader write a comment on a paragraph or a chapter, with an optional face label and
 * picked images, or switch into an AI drawing mode that takes a short prompt plus one of seventeen
 * style tags. onCreateView picks colors from the presenter's theme and skin state, inflates the
 * layout, and builds either the face row and image list or the AI drawing layout; initListeners
 * then wires input, keyboard, submit and picker handling. Most state lives in the presenter
 * (attitudeLabel, selectedTagIndex, maxTextLength, isAiDrawMode, draft), and the fragment reads
 * and writes it as the user acts. updateSubmitState keeps the submit button in step with that
 * state. While the fragment is resumed, the window's navigation bar takes the card color; on pause
 * it gets its earlier color back.
 */
package com.dralaro.reader.read.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reading.helper.CommentFace;

import analytics.SwitchConfig;

import app.api.AppConstants;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.ugc.ui.holder.ReplySelImgViewHolder;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import picker.MatisseBuilder;

import app.publish.ReadPublishPresenter;

import reader.ad.ReadConfig;

import app.permission.AppRouter;

import org.json.JSONObject;

import app.ui.ImageHelper;

import app.text.SimpleTextWatcher;

/**
 * 阅读器- 段评 & 章评 ，都用这个页面进行回复和评论
 */
public class ReadPublishUgcFragment extends BaseFragment<ReadPublishPresenter> {
    // data
    public static final String KEY_REFERENCE      = "reference";
    public static final String KEY_CHAPTER_NAME   = "chapterName";
    public static final String KEY_THEME_VALID    = "themeValid";
    public static final String KEY_BOOK_NAME      = "bookName";
    /**
     * 软键盘之前的navigationBar color
     */
    public              int    preNavigationBarColor;
    /**
     * Background color of the floating card, chosen once in onCreateView. It is also painted on
     * the soft keyboard, the quote and submit areas, and the navigation bar while the fragment is
     * resumed.
     */
    public              int    cardBgColor;

    // view
    public ImageView                      selectImgIv;
    public RecyclerView                   imgListRv;
    public BaseAdapter                    imgAdapter;
    public HorizontalScrollView           hsStyle;
    public LinearLayout                   llStyle;
    public ImageView                      etimg;
    public ImageView                      aiDrawImg;
    public TextView                       aiDrawTv;
    public LinearLayout                   labelViewsLayout;
    public TextView                       draw_pic_tv;
    public TextView                       quotedTv;
    public EditText                       contentEt;
    public TextView                       countTv;
    public TextView                       submitTv;
    public ViewSoftKeyboard               softKeyboard;
    /**
     * Each pair holds a face id (first), used as the view tag and as the presenter's
     * attitudeLabel, and the value handed to loadVectorDrawable (second). Index i matches child i
     * of labelViewsLayout, and updateLabelSelection relies on that order.
     */
    public Pair<Integer, Integer>[]       selectedFaces;
    public ThemeFrameLayout               parent;
    /**
     * Look of the AI style tags, filled in onCreateView: pixel sizes and resolved colors. The two
     * stroke fields are the exception, holding color resource ids that updateStyleTag resolves at
     * use. The Normal variants may be replaced by skin colors.
     */
    public int                            tagCorner;
    public int                            tagSelBgColor;
    public int                            tagSelBgColorNormal;
    public int                            tagUnselStrokeWidth;
    public int                            tagUnselBgColorNight;
    public int                            tagUnselBgColorNormal;
    public int                            tagUnselStrokeNight;
    public int                            tagUnselStrokeNormal;
    public int                            tagUnselTextColorNight;
    public int                            tagUnselTextColorNormal;
    public int                            tagSelTextColorNormal;
    public int                            tagSelTextColorNight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onResume overwrites it with cardBgColor, so that onPause can restore
        // the bar the host window had.
        preNavigationBarColor = getActivity().getWindow().getNavigationBarColor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        // The two flags apply only with a valid theme and no skin. Default background is tested on
        // its own, so a default background gives themeReading even if isGreenBg were also true.
        boolean themeReading = mPresenter.isThemeValid && !mPresenter.skinEnabled && ReadConfig.isDefaultBgColor();
        boolean themeGreen = mPresenter.isThemeValid && !mPresenter.skinEnabled && ReadConfig.isGreenBg();
        // Card color rule: enabled skin gives the night float card; otherwise skin info wins;
        // otherwise the reading background decides. For example, a valid theme, no skin, no
        // skinInfo and a green background gives Reading_Bg_GreenFloatCard, and any other
        // non-default background gives the brown one.
        if (mPresenter.isThemeValid) {
            if (mPresenter.skinEnabled) {
                cardBgColor = ResourceUtil.getColor(R.color.Reading_Bg_NightFloatCard);
            } else if (mPresenter.skinInfo != null) {
                cardBgColor = mPresenter.skinInfo.colorReadingBgFloatCard;
            } else {
                cardBgColor = ResourceUtil.getColor(themeReading ? R.color.Reading_Bg_DefaultFloatCard : (themeGreen ? R.color.Reading_Bg_GreenFloatCard : R.color.Reading_Bg_BrownFloatCard));
            }
        } else {
            cardBgColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultFloatCard);
        }

        // Kept in a field, because the AI layout and initListeners look up further views from it
        // after this method has run.
        this.parent = (ThemeFrameLayout) inflater.inflate(R.layout.fragment_read_publish_ugc, parent, false);
        ViewGroup quotedLayout = (ViewGroup) this.parent.findViewById(R.id.read_publish_quoted_layout);
        contentEt = (EditText) this.parent.findViewById(R.id.read_publish_content_et);
        countTv = (TextView) this.parent.findViewById(R.id.read_publish_count_tv);
        submitTv = (TextView) this.parent.findViewById(R.id.read_publish_submit_tv);
        softKeyboard = (ViewSoftKeyboard) this.parent.findViewById(R.id.read_publish_soft_keyboard);
        softKeyboard.setBackgroundColor(cardBgColor);

        labelViewsLayout = (LinearLayout) this.parent.findViewById(R.id.layout_label_views);
        imgListRv = (RecyclerView) this.parent.findViewById(R.id.read_publish_img_list);
        etimg = (ImageView) this.parent.findViewById(R.id.read_publish_etimg);
        selectImgIv = (ImageView) this.parent.findViewById(R.id.reply_select_img);
        aiDrawImg = (ImageView) this.parent.findViewById(R.id.ai_draw_img);
        // The AI drawing icon is tinted with the 80% reading text color instead of using its own
        // fill.
        aiDrawImg.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.icon_ai_draw, ResourceUtil.getColor(R.color.Reading_Text_80)));
        aiDrawTv = (TextView) this.parent.findViewById(R.id.ai_draw_tv);
        draw_pic_tv = (TextView) this.parent.findViewById(R.id.tv_how_draw_pic);
        hsStyle = this.parent.findViewById(R.id.hs_style);
        llStyle = this.parent.findViewById(R.id.ll_style);
        tagCorner = ResourceUtil.getDimen(R.dimen.dp_200);
        tagUnselStrokeWidth = ResourceUtil.getDimen(R.dimen.divider_line);
        tagSelBgColor = ResourceUtil.getColor(R.color.BranColor_Main_Main_night);
        tagSelBgColorNormal = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        tagUnselBgColorNight = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night);
        tagUnselBgColorNormal = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        // These two keep resource ids, not colors; updateStyleTag passes them through
        // ResourceUtil.getColor before drawing.
        tagUnselStrokeNormal = R.color.DividedLine;
        tagUnselStrokeNight = R.color.DividedLine_night;
        tagSelTextColorNormal = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite);
        tagUnselTextColorNormal = ResourceUtil.getColor(R.color.Reading_Text_80);
        tagSelTextColorNight = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite_night);
        tagUnselTextColorNight = ResourceUtil.getColor(R.color.Reading_Text_80_night);
        // A skin without night mode replaces the day tag colors, the edit box background and the
        // submit button drawables with the skin's own colors.
        if(!mPresenter.skinEnabled && mPresenter.skinInfo != null){
            tagSelBgColorNormal = mPresenter.skinInfo.colorBranColorMainMain;
            tagUnselBgColorNormal = mPresenter.skinInfo.colorReadingBgFloatContentCardLight;
            this.parent.findViewById(R.id.read_publish_edit_layout).setBackground(ImageHelper.createRoundRect(mPresenter.skinInfo.colorReadingBgFloatContentCardLight, AppConstants.DP_8));
            GradientDrawable defaultBg  = ImageHelper.createRoundRect(mPresenter.skinInfo.colorBranColorMainMain, tagCorner);
            GradientDrawable disabledBg = ImageHelper.createRoundRect(mPresenter.skinInfo.colorReadingBgFloatContentCardLight, tagCorner);
            // The submit background is a state selector built from a brand-color round rect and a
            // light card-color round rect, so updateSubmitState's enabled flag changes its look.
            this.submitTv.setBackground(ImageHelper.createStateSelector(defaultBg, null, disabledBg));
        }
        // Only one of the two modes is built. In AI mode the face row is never filled and is
        // hidden, so later label updates return at once.
        if (mPresenter.isAiDrawMode) {
            applyAiDrawLayout();
        } else {
            // face
            this.selectedFaces = CommentFace.getSelectedFaces();
            int imgSize = ResourceUtil.getDimen(R.dimen.dp_30);
            int margin = ResourceUtil.getDimen(R.dimen.dp_12);
            int padding = AppConstants.DP_3;
            // Builds one square face icon per selected face, laid out left to right in
            // labelViewsLayout.
            for (int i = 0; i < this.selectedFaces.length; i++) {
                BKNImageView item = new BKNImageView(this.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgSize, imgSize);
                if (i > 0) {
                    lp.setMarginStart(margin);
                }
                // The first icon gets no start margin and no start padding, so the row lines up
                // with the edit box edge.
                item.setPadding(i == 0 ? 0 : padding, padding, padding, padding);
                item.setLayoutParams(lp);
                item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                item.setImageDrawable(ImageHelper.loadVectorDrawable(selectedFaces[i].second));
                // The tag carries the face id, which updateLabelSelection and hideLabel compare
                // against attitudeLabel or the requested type.
                item.setTag(selectedFaces[i].first);
                int index = i;
                // index is a per-iteration copy, because the lambda needs an effectively final
                // value.
                item.setOnClickListener(v -> selectLabel(selectedFaces[index].first));
                labelViewsLayout.addView(item);
            }
            // force=true draws the presenter's current label without toggling it, for example a
            // label restored from an earlier session.
            updateLabelSelection(mPresenter.attitudeLabel, true);

            initImageList();
        }

        // The quoted source text and the AI drawing entries appear only for paragraph comments
        // when the AI draw switch is on. Chapter comments hide all three views.
        if (mPresenter.isParagraph() && SwitchConfig.isAiDrawEnabled()) {
            quotedLayout.setClickable(true);
            if (!mPresenter.skinEnabled)
                quotedLayout.setBackground(ImageHelper.createVerticalRoundRect(cardBgColor, AppConstants.DP_16, true, true));
            quotedTv = (TextView) quotedLayout.findViewById(R.id.read_publish_quoted_tv);
            if (mPresenter.isAiDrawMode) {
                quotedTv.setMaxLines(6);
            }
        } else {
            quotedLayout.setVisibility(View.GONE);
            aiDrawTv.setVisibility(View.GONE);
            aiDrawImg.setVisibility(View.GONE);
        }
        // 默认白天模式时, 发评器的背景色设置
        if (!mPresenter.skinEnabled)
            ((ViewGroup) this.parent.findViewById(R.id.read_publish_submit_layout)).setBackground(ImageHelper.createVerticalRoundRect(cardBgColor, AppConstants.DP_16, true, false));
        // With the skin enabled, the layout is switched to night mode and the image strip is
        // dimmed to 80% opacity.
        if (mPresenter.skinEnabled) {
            this.parent.setNightMode(true);
            imgListRv.setAlpha(0.8f);
        }

        // Called last, so every view field it touches, including quotedTv, is already set.
        initListeners(this.parent);
        return this.parent;
    }

    /**
     * Horizontal strip of chosen images. Item type 1 maps to ReplySelImgViewHolder, and the
     * presenter is handed to the adapter, which feeds the images it gets from setImageItems.
     */
    private void initImageList() {
        imgAdapter = new BaseAdapter();
        imgAdapter.registerItemType(1, ReplySelImgViewHolder.class);
        imgAdapter.setPresenter(mPresenter);
        imgListRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        imgListRv.setAdapter(imgAdapter);
    }

    /**
     * 进入AI生图模式
     */
    @SuppressLint("SetTextI18n")
    private void applyAiDrawLayout() {
        labelViewsLayout.setVisibility(View.GONE); // 隐藏评价标签
        selectImgIv.setVisibility(View.GONE); // 隐藏sel img
        aiDrawImg.setVisibility(View.GONE); // 隐藏ai生图按钮
        aiDrawTv.setVisibility(View.GONE); // 隐藏ai生图按钮
        imgListRv.setVisibility(View.GONE); // 隐藏图片列表
        draw_pic_tv.setVisibility(View.VISIBLE);// 显示生图说明入口
        // The length is set first, because the filter, the overflow check and the counter below
        // all read it.
        mPresenter.maxTextLength = 100; // 修改最大文本限制
        contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mPresenter.maxTextLength)});
        contentEt.setHint(ResourceUtil.getString(R.string.read_publish_ai_draw_hint));
        // 截断超出限制的已有文本
        String text = contentEt.getText().toString();
        // Example: 130 characters typed before entering the mode are cut to the first 100. The
        // cursor moves to position 100, and the counter then reads 100/100.
        if (text != null && text.length() > mPresenter.maxTextLength) {
            contentEt.setText(text.substring(0, mPresenter.maxTextLength));
            contentEt.setSelection(mPresenter.maxTextLength);
        }
        countTv.setText(contentEt.getText().toString().length() + "/" + mPresenter.maxTextLength); // 更新总字数
        hsStyle.setVisibility(View.VISIBLE);
        // Adds the seventeen style tabs to llStyle. This assumes llStyle starts empty.
        initStyleTabs();
        TextView pre = this.parent.findViewById(R.id.read_publish_ai_draw_pre); // 显示preTv
        pre.setVisibility(View.VISIBLE);
        if (!mPresenter.skinEnabled && mPresenter.skinInfo != null) {
            pre.setTextColor(mPresenter.skinInfo.colorBranColorMainD);
        }

        // Re-evaluated here because the text may have just been truncated and the label cleared.
        updateSubmitState();
    }

    /**
     * Reverts only the tab at selectedTagIndex to its unselected look. It returns without change
     * when no tabs exist or the index is past the last tab.
     */
    private void clearStyleSelection() {
        int count = llStyle.getChildCount();
        if (count == 0) {
            return;
        }
        if (mPresenter.selectedTagIndex >= count) {
            return;
        }
        View view = llStyle.getChildAt(mPresenter.selectedTagIndex);
        if (view instanceof TextView) {
            updateStyleTag((TextView) view, false);
        }
    }

    /**
     * Selected tags get a filled round background with no stroke. Unselected tags get a thin
     * stroke around the card color. Each side picks its night or day colors from skinEnabled.
     */
    private void updateStyleTag(TextView txt, boolean sel) {
        if (sel) {
            Drawable background = ImageUtil.getShapeRoundBg(0, 0, tagCorner, mPresenter.skinEnabled ? tagSelBgColor : tagSelBgColorNormal);
            txt.setBackground(background);
            txt.setTextColor(mPresenter.skinEnabled ? tagSelTextColorNight : tagSelTextColorNormal);
        } else {
            Drawable background = ImageUtil.getShapeRoundBg(tagUnselStrokeWidth, ResourceUtil.getColor(mPresenter.skinEnabled ? tagUnselStrokeNight : tagUnselStrokeNormal), tagCorner, mPresenter.skinEnabled ? tagUnselBgColorNight : tagUnselBgColorNormal);
            txt.setBackground(background);
            txt.setTextColor(mPresenter.skinEnabled ? tagUnselTextColorNight : tagUnselTextColorNormal);
        }
    }

    private void initStyleTabs() {
        // Tab titles in display order; a tab's position in this array is the value stored in
        // selectedTagIndex.
        String[] names = {
                ResourceUtil.getString(R.string.ai_draw_style_1),
                ResourceUtil.getString(R.string.ai_draw_style_2),
                ResourceUtil.getString(R.string.ai_draw_style_3),
                ResourceUtil.getString(R.string.ai_draw_style_4),
                ResourceUtil.getString(R.string.ai_draw_style_5),
                ResourceUtil.getString(R.string.ai_draw_style_6),
                ResourceUtil.getString(R.string.ai_draw_style_7),
                ResourceUtil.getString(R.string.ai_draw_style_8),
                ResourceUtil.getString(R.string.ai_draw_style_9),
                ResourceUtil.getString(R.string.ai_draw_style_10),
                ResourceUtil.getString(R.string.ai_draw_style_11),
                ResourceUtil.getString(R.string.ai_draw_style_12),
                ResourceUtil.getString(R.string.ai_draw_style_13),
                ResourceUtil.getString(R.string.ai_draw_style_14),
                ResourceUtil.getString(R.string.ai_draw_style_15),
                ResourceUtil.getString(R.string.ai_draw_style_16),
                ResourceUtil.getString(R.string.ai_draw_style_17),
        };
        // DP_8 is used as the left gap between tabs, not as vertical padding. The height matches
        // the parent, so vertical padding is zero.
        int hPadding = AppConstants.DP_12;
        int vPadding = AppConstants.DP_8;
        int textSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal3);
        for (int i = 0; i < names.length; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            final TextView item = new TextView(getContext());
            item.setText(names[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item.setPadding(hPadding, 0, hPadding, 0);
            item.setGravity(Gravity.CENTER);
            // Tab 0 is drawn selected at creation and every other tab unselected.
            if (i == 0) {
                lp.leftMargin = 0;
                updateStyleTag(item, true);
            } else {
                lp.leftMargin = vPadding;
                updateStyleTag(item, false);
            }
            final int index = i;
            item.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // Tapping the tab that is already selected does nothing. Otherwise the old tab
                    // is reverted before the index moves, because clearStyleSelection locates it
                    // through the old index.
                    if (index != mPresenter.selectedTagIndex) {
                        clearStyleSelection();
                        mPresenter.selectedTagIndex = index;
                        updateStyleTag(item, true);
                    }
                }
            });
            llStyle.addView(item, lp);
        }
    }

    /**
     * 进行初始化监听
     * @param parent
     */
    @SuppressLint({"ClickableViewAccessibility"})
    private void initListeners(View parent){
        // Without valid params no listener is set, the keyboard is not bound, and neither the
        // quote nor the draft is filled in.
        if(!mPresenter.hasValidParams()){ return;}
        // 生图说明点击事件
        draw_pic_tv.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openAiDrawPage();
            }
        });
        // 关闭发评页面
        parent.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A tap that reaches the root view and is not taken by a child is treated as a
                // close request.
                getActivity().onBackPressed();
            }
        });
        // 更新内容
        contentEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // 更新字数
                countTv.setText(s.toString().length() + "/" + mPresenter.maxTextLength);
                // The counter shows the untrimmed length against the current limit, which can be
                // 100 after entering AI mode.
                updateSubmitState();
            }
        });
        // 监听键盘
        contentEt.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Once the edit box is attached, the keyboard panel is refreshed, and then focus
                // is taken and the system keyboard is shown.
                softKeyboard.refreshKeyboard();
                contentEt.requestFocus();
                KeyboardUtil.showSoftKeyboard(contentEt, true);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        // 给删除键设置监听器
        contentEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Example: the box is empty, face 2 is chosen and Delete is pressed.
                // selectLabel(-1) sees 2 != -1, sets attitudeLabel to -1, and hides etimg.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    // ACTION_DOWN表示按下，ACTION_UP表示抬起（松开）
                    if(contentEt.getText().toString().length() == 0 && etimg.getVisibility() == View.VISIBLE) {
                        // 当没有文案且选择了标签时，点击Del，删除标签line
                        selectLabel(-1);
                        // Returning false in both paths lets the EditText still handle the key
                        // normally.
                        return false;
                    }
                }
                return false;
            }
        });
        // The submit action goes through the presenter; this listener passes no text or label with
        // it.
        submitTv.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 发布评论
                mPresenter.publish();
            }
        });
        selectImgIv.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The picker is opened with the request code 21 that onResultReceived checks, the
                // current image items and a limit of three.
                int maxSelect = 3;
                AppRouter.pickImages(21, mPresenter.getImageItems(), maxSelect, false);
            }
        });
        aiDrawImg.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                enterAiDrawMode(); // 进入AI生图模式
            }
        });
        aiDrawTv.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                enterAiDrawMode(); // 进入AI生图模式
            }
        });
        // The custom keyboard is tied to the same EditText that the listeners above watch.
        softKeyboard.bindEditText(contentEt);

        // quotedTv is set only when onCreateView showed the quote block.
        if (quotedTv != null) {
            quotedTv.setText(mPresenter.reference);
        }


        // A saved draft is restored last. Its text change runs the watcher, which updates the
        // counter and the submit state.
        if (!TextUtils.isEmpty(mPresenter.draftContent)) {
            contentEt.setText(mPresenter.draftContent);
        }
    }

    /**
     * Whatever label was set, selectLabel(-1) leaves attitudeLabel at -1. It must run before
     * applyAiDrawLayout hides the face row, because after that updateLabelSelection returns at
     * once.
     */
    private void enterAiDrawMode() {
        mPresenter.isAiDrawMode = true; // 进入Ai生图模式

        // 隐藏所有不相关的组件，并显示生图按钮
        selectLabel(-1); // 先清空标签评价
        applyAiDrawLayout();

        quotedTv.setMaxLines(6); // 原文摘录区最多6行
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);

        // Only a successful result for request 21, the image picker, is handled; the selected
        // items replace the presenter's list.
        if (resultCode == Activity.RESULT_OK && requestCode == 21) {
            ArrayList<Item> items = (ArrayList<Item>) MatisseBuilder.getSelectedItems(data);
            // 选中的图片更新
            mPresenter.setImageItems(items);
        }
    }

    /**
     * 显示或隐藏标签图标
     *
     * @param type 要显示的标签类型
     */
    public void selectLabel(final int type) {
        // Toggles: choosing the label already set clears it to -1, and any other value becomes the
        // new label. selectLabel(-1) therefore always ends with no label.
        updateLabelSelection(type, false);
    }

    /**
     * Returns at once when the face row is hidden, as in AI mode, so attitudeLabel is left
     * untouched. force skips the toggle and only redraws.
     */
    public void updateLabelSelection(final int type, boolean force) {
        if (labelViewsLayout.getVisibility() == View.GONE) return;
        if (!force) {
            if (mPresenter.attitudeLabel == type) {
                mPresenter.attitudeLabel = -1;
            } else {
                mPresenter.attitudeLabel = type;
            }
        }

        // Night skin dims icons to 0.6 when selected and 0.3 when not; the day theme uses 1 and
        // 0.5.
        float unselectedAlpha = mPresenter.skinEnabled ? 0.3f : 0.5f;
        float selectedAlpha = mPresenter.skinEnabled ? 0.6f : 1f;

        Drawable selectedDrawable = null;
        // 先恢复已选标签图标的透明度
        etimg.setAlpha(selectedAlpha);
        // 然后设置各标签的透明度
        for (int i = 0; i < labelViewsLayout.getChildCount(); i++) {
            View item = labelViewsLayout.getChildAt(i);
            // The tag holds the face id set when the row was built.
            int tag = (Integer) item.getTag();
            if (tag == mPresenter.attitudeLabel) {
                selectedDrawable = ImageHelper.loadVectorDrawable(selectedFaces[i].second);
                item.setAlpha(selectedAlpha);
            } else if (mPresenter.attitudeLabel > 0) {
                item.setAlpha(unselectedAlpha);
            } else {
                item.setAlpha(selectedAlpha);
            }
        }
        // etimg, the icon in the editor, shows the chosen face's drawable and is hidden when no
        // child matched.
        if (selectedDrawable != null) {
            etimg.setVisibility(View.VISIBLE);
            etimg.setImageDrawable(selectedDrawable);
        } else {
            etimg.setVisibility(View.GONE);
        }

        updateSubmitState();
    }

    /**
     * 隐藏标签图标
     *
     * @param type 要隐藏的标签类型
     */
    public void hideLabel(int type) {
        // Hides every face whose id equals type; the selection state is left as it is.
        int count = labelViewsLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            View item = labelViewsLayout.getChildAt(i);
            int tag = (Integer) item.getTag();
            if (type == tag) {
                item.setVisibility(View.GONE);
            }
        }
    }

    public void updateHint(int hintResId) {
        // Any positive id selects the no-text tip, and zero or negative selects the default hint.
        // updateHint(5) and updateHint(1) therefore show the same text, since the id itself is
        // never shown.
        contentEt.setHint(ResourceUtil.getString(hintResId > 0 ? R.string.read_publish_no_text_tips : R.string.read_publish_hint));
    }

    /**
     * Enabled when the box has at least one character, spaces included, or a label is chosen. An
     * empty box with attitudeLabel -1 disables it.
     */
    public void updateSubmitState() {
        // 如果文本不为空 或者选择了标签 则发布按钮设为可用状态
        submitTv.setEnabled(contentEt.getText().length() > 0 || mPresenter.attitudeLabel != -1);
    }

    /**
     * Screen x and y of the label icon inside the editor, in a two-element array.
     */
    public int[] getEtImgLocation() {
        int[] location = new int[2];
        etimg.getLocationOnScreen(location);
        return location;
    }

    /**
     * Returns trimmed text, so a box holding only spaces yields an empty string even though submit
     * is enabled.
     */
    public String getContentText() {
        return contentEt.getText().toString().trim();
    }

    @Override
    public JSONObject getPageKeys() {
        // Reports the book and chapter ids and whether the comment targets a paragraph or a
        // chapter.
        return createPageKeys(
                "bookId", String.valueOf(mPresenter.bookId),
                "chapterId", String.valueOf(mPresenter.chapterId),
                "type", mPresenter.isParagraph() ? "段评" : "章评"
        );
    }

    @Override
    public String getPageName() {
        // The name is the comment kind followed by the word for publisher.
        return (mPresenter.isParagraph() ? "段评" : "章评") + "发布器";
    }

    @Override
    public String getUmengEventId() {
        // One fixed event id, used for both paragraph and chapter comments.
        return "show-popup-chapterComments";
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean enableScrollRight() {
        return false;
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public boolean onBackPress() {

        // The draft is trimmed and saved before normal back handling, and initListeners restores
        // it when it is not empty.
        String draft = contentEt.getText().toString().trim();
        mPresenter.saveDraft(draft);

        return super.onBackPress();
    }

    @Override
    public int onCreateAnimation(boolean nextPageEnter) {
        // No enter or exit animation is played for this page.
        return R.anim.anim_none;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard panel is resumed together with the fragment, and the bar is tinted to match
        // the card.
        softKeyboard.resumeKeyboard();
        getActivity().getWindow().setNavigationBarColor(cardBgColor);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is suspended, and the bar color captured in onCreate is restored while the
        // fragment is not in front.
        softKeyboard.suspendKeyboard();
        getActivity().getWindow().setNavigationBarColor(preNavigationBarColor);
    }
}
