/*
 * Runs the post editor screen: text, pictures, book mentions, topics and, in comment mode, a
 * star-rated book review. onCreateView builds it in a fixed order: views first, then title bar,
 * keyboard, listeners and content. The bottom buttons open pickers with request codes 1 and 3, and
 * their results, plus topic results under code 2, return through onResultReceived. The custom soft
 * keyboard view follows pause, resume, multi-window and focus changes. The title bar's text item
 * passes the publish action to the presenter.
 */
package com.dralaro.reader.ugc.ui.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.permission.AppRouter;
import app.permission.ToastUtil;
import picker.MatisseBuilder;
import app.reply.PublishPresenter;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.model.bean.SearchBookBean;
import com.dralaro.reader.ugc.model.bean.SearchTalkBean;
import com.dralaro.reader.ugc.ui.weight.PublishBottomLayout;
import com.dralaro.reader.ugc.ui.weight.PublishContentLayout;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import app.text.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 帖子发布器
 */
public class PublishFragment extends BaseFragment<PublishPresenter> {
    public static final String TAG = PublishFragment.class.getSimpleName();

    public TitleBar publishTitleBar;
    public PublishContentLayout contentLayout;
    public PublishBottomLayout bottomLayout;
    public TextView titleView;
    public ViewSoftKeyboard softKeyboard;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so no layout params from the container apply.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_publish, null);
        // findViews must run first, because every later step reads the fields it sets.
        findViews(view);
        setupTitleBar();
        initSoftKeyboard();
        initListeners();
        initContent();
        return view;
    }

    private void initContent() {
        // In comment mode, shows and fills the book review card and loads its labels. A non-empty
        // talkId is pinned as a fixed topic.
        BookTalkPublishBean bookModel = mPresenter.bookComment;
        if (mPresenter.isComment) {
            contentLayout.bookReview.setVisibility(View.VISIBLE);
            contentLayout.bookReview.bindData(bookModel);
            mPresenter.loadLabels();
        }
        if (!TextUtils.isEmpty(mPresenter.talkId))
            contentLayout.addFixedTopic(new SearchTalkBean(mPresenter.talkId, mPresenter.talkName));
        contentLayout.contentEditText.setHint(mPresenter.getHintText());
    }

    private void initListeners() {
        // 选择书籍
        bottomLayout.bookButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openPublishSelect(1);
            }
        });
        bottomLayout.pictureButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Caps the selection at 9. With 9 already chosen, only a toast appears. Otherwise
                // the picker opens with the current selection and the same cap.
                if (mPresenter.getSelectedImages().size() >= 9) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.matisse_over_count, 9));
                    return;
                }
                AppRouter.pickImages(3, mPresenter.getSelectedImages(), 9);
            }
        });
        contentLayout.contentEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                bottomLayout.setTextCount(s.length());
                mPresenter.checkWordCount(s.length());
            }
        });

        // 触动键盘
        contentLayout.contentEditText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View arg0) {
                // Once the editor is attached, it takes focus and the keyboard is shown.
                softKeyboard.refreshKeyboard();
                contentLayout.contentEditText.requestFocus();
                KeyboardUtil.showSoftKeyboard(contentLayout.contentEditText, true);
            }

            @Override
            public void onViewDetachedFromWindow(View arg0) {
            }
        });

        contentLayout.bookReview.starView.setOnStarClickListener((view, pos) -> {
            // The label group gets the raw position, while the score text adds one. A pos of 2
            // shows 3.
            mPresenter.selectLabelGroup(pos);
            contentLayout.bookReview.setStarPointText(pos + 1);
        });
    }

    private void setupTitleBar() {
        // Gives the title bar the shared common title bar id.
        publishTitleBar.setId(R.id.id_common_titlebar);
        publishTitleBar.setStatusBarFit(true);
    }

    private void findViews(View view) {
        publishTitleBar = view.findViewById(R.id.publish_title);
        contentLayout = view.findViewById(R.id.publish_content);
        bottomLayout = view.findViewById(R.id.publish_bottom);
        softKeyboard = view.findViewById(R.id.view_soft_keyboard);
        // Both adapters get the presenter, which owns the selected images and labels.
        contentLayout.picAdapter.setPresenter(mPresenter);
        contentLayout.bookReview.adapter.setPresenter(mPresenter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSoftKeyboard() {
        softKeyboard.bindEditText(contentLayout.contentEditText);
        // Returning false lets the editor still handle the touch itself, for example to place the
        // caret. On ACTION_UP the keyboard is refreshed and shown.
        contentLayout.contentEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                softKeyboard.refreshKeyboard();
                KeyboardUtil.showSoftKeyboard(contentLayout.contentEditText, true);
            }
            return false;
        });
        softKeyboard.setKeyboardListener(new ViewSoftKeyboard.KeyboardListener() {

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Hides the bottom bar when the keyboard appears. After 50 ms it slides up from a
                // 48dp offset to 0 over 50 ms and becomes visible again.
                bottomLayout.setVisibility(View.GONE);
                Util.runOnUiThreadDelayed(() -> {
                    ObjectAnimator.ofFloat(bottomLayout, "translationY", ResourceUtil.getDimen(R.dimen.dp_48), 0).setDuration(50).start();
                    bottomLayout.setVisibility(View.VISIBLE);
                }, 50);
            }

            @Override
            public void onKeyboardHidden() {
            }
        });
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only on RESULT_OK. Code 1 is a book, code 2 a topic and code 3 the image picker.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                SearchBookBean selectBook = (SearchBookBean) data.getSerializableExtra("bundle_key_select");
                if (selectBook != null) {
                    // When the editor is not focused, the caret moves to the end, so the book is
                    // inserted after the existing text.
                    if (!contentLayout.contentEditText.isFocused()) {
                        contentLayout.contentEditText.setSelection(contentLayout.contentEditText.getText().toString().length());
                    }
                    contentLayout.contentEditText.isFocused();
                    contentLayout.contentEditText.insert(selectBook);
                }
            } else if (requestCode == 2) {
                SearchTalkBean selectTopic = (SearchTalkBean) data.getSerializableExtra("bundle_key_select");
                if (selectTopic != null) {
                    contentLayout.addTopic(selectTopic);
                }
            } else if (requestCode == 3) {
                // Passes the picker's selected items to the presenter as its images.
                List<Item> selectItems = MatisseBuilder.getSelectedItems(data);
                mPresenter.setImages((ArrayList<Item>) selectItems);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Tells the keyboard view whether the screen is in multi-window mode.
        softKeyboard.setInMultiWindow(isInMultiWindowMode);
    }

    @Override
    public String getPageId() {
        return "show-page-postPublisher";
    }

    @Override
    public String getPageName() {
        return "帖子发布器";
    }

    @Override
    public String getSubtitle() {
        return "forum_publisherShow";
    }

    @Override
    public String getKey() {
        return super.getKey();
    }

    @Override
    public JSONObject getPageKeys() {
        // defaultBookId is null when there is no book comment.
        return createPageKeys(
                "topicType", mPresenter.getTopicTitle(mPresenter.channel),
                "defaultTalkId", mPresenter.talkId,
                "defaultBookId", mPresenter.bookComment == null ? null : String.valueOf(mPresenter.bookComment.bookId));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the keyboard view while the screen is hidden, and resumes it in onResume.
        softKeyboard.suspendKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        softKeyboard.resumeKeyboard();
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();
        // Adds a text item to the title bar that runs the presenter's publish action.
        titleView = createTextItem(ResourceUtil.getString(R.string.publisher_title), null);
        titleView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                mPresenter.onPublishClick();
            }
        });
        // Runs the word-count check for a length of 0, matching the still-empty editor now that
        // the title item exists.
        mPresenter.checkWordCount(0);
    }
}
