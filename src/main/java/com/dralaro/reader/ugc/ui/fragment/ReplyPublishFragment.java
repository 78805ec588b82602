/*
 * Runs a half-screen editor for writing a reply, with a character counter, a submit button, a
 * custom soft keyboard and a strip of up to three attached images. onCreateView fills the view
 * fields, builds the horizontal image strip and then wires the listeners, in that order, because
 * the later steps use the fields the first step sets. Submit calls the presenter's publish(). The
 * image button opens the picker, and its result comes back through either result callback into
 * handleImageResult, which hands the images to the same presenter that backs the image adapter.
 * Pause and resume are forwarded to the keyboard widget.
 */
package com.dralaro.reader.ugc.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.AppRouter;
import app.reply.ReplyPublishPresenter;
import app.text.SimpleTextWatcher;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.ugc.ui.holder.ReplySelImgViewHolder;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import picker.MatisseBuilder;

public class ReplyPublishFragment extends BaseFragment<ReplyPublishPresenter> {
    public static final String KEY_TOP_REPLY_ID = "topReplyId";
    public static final String KEY_TOPIC_ID = "topicId";
    public static final String KEY_PARENT_ID = "parentId";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_CHANNEL = "BUNDLE_KEY_CHANNEL";
    public static final String KEY_IS_CHAPTER_REPLY = "isChapterReply";
    public static final int MAX_IMAGE_COUNT = 3; // 最大图片数量
    /**
     * These are the extra names of the returned Intent; TopicDetailFragment reads them after
     * request code 4.
     */
    public static String RESULT_INSERT_TOP_REPLY_ID = "insertTopReplyId";
    public static String RESULT_REPLY_ID = "replyId";
    public static String RESULT_PARENT_ID = "parentId";
    public static String RESULT_TOP_REPLY_ID = "topReplyId";
    public static String RESULT_CONTENT = "content";
    public static String RESULT_LEVEL = "level";
    public static String RESULT_EXTRA_JSON = "extraJson";

    public TextView countView;
    public TextView submitView;
    public EditText contentEdit;
    public ViewSoftKeyboard softKeyboard;
    public BKNImageView selectImageView;
    public RecyclerView imageListView;
    public BaseAdapter imageAdapter;

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public String getPageName() {
        return "半屏发布器";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mPresenter must already exist at this point, because bindViews reads its replyHint and
        // isReplyEnabled().
        ThemeLinearLayout layout = (ThemeLinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.reply_publish_fragemnt, null);
        bindViews(layout);
        setupImageList();
        bindListeners();

        // When isReplyEnabled() returns true, the layout switches to night mode and the image
        // button is drawn at half opacity; bindViews picks the matching keyboard background from
        // the same call.
        layout.setNightMode(mPresenter.isReplyEnabled());
        if (mPresenter.isReplyEnabled()) {
            selectImageView.setAlpha(0.5f);
        }
        return layout;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // 处理图片选择返回的图片
        handleImageResult(requestCode, resultCode, data);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        softKeyboard.setInMultiWindow(isInMultiWindowMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard widget is suspended on pause and resumed on resume, so it is paired with
        // the page's visibility.
        softKeyboard.suspendKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        softKeyboard.resumeKeyboard();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public int onCreateAnimation(boolean enter) {
        // The page appears and leaves without a transition animation.
        return R.anim.anim_none;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result callbacks go through handleImageResult, so a picker result is applied
        // whichever of the two paths delivers it.
        handleImageResult(requestCode, resultCode, data);
    }

    public static ViewSoftKeyboard getSoftKeyboard(ReplyPublishFragment fragment) {
        return fragment.softKeyboard;
    }

    /**
     * getSubmitPresenter and getImagePresenter return the same presenter; callers cast it to
     * ReplyPublishPresenter.
     */
    public static FragmentPresenter getSubmitPresenter(ReplyPublishFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter getImagePresenter(ReplyPublishFragment fragment) {
        return fragment.mPresenter;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {

        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String text = s.toString();
                int len = text.length();
                // The counter shows the current length over a fixed 300, so typing "hello" shows
                // "5/300". Submit is enabled only for non-empty text, so clearing the field
                // disables it again.
                countView.setText(len + "/" + 300);
                submitView.setEnabled(len > 0);
            }

        });

        contentEdit.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // As soon as the editor is attached, the keyboard is refreshed, focus is requested
                // and the system keyboard is shown, so the page opens ready for typing.
                getSoftKeyboard(ReplyPublishFragment.this).refreshKeyboard();
                contentEdit.requestFocus();
                KeyboardUtil.showSoftKeyboard(contentEdit, true);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });

        contentEdit.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                softKeyboard.refreshKeyboard();
                contentEdit.requestFocus();
                KeyboardUtil.showSoftKeyboard(contentEdit, true);
            }
            // Returning false leaves the touch unconsumed, so the EditText still handles it itself
            // after the keyboard is shown.
            return false;
        });

        submitView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ((ReplyPublishPresenter) getSubmitPresenter(ReplyPublishFragment.this)).publish();
            }
        });

        selectImageView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {

                // The current selection is passed so the picker opens with it. Request code 3 is
                // the value handleImageResult checks for.
                AppRouter.pickImages(MAX_IMAGE_COUNT,
                        ((ReplyPublishPresenter) getImagePresenter(ReplyPublishFragment.this)).getSelectedImageItems(),
                        3);
            }
        });
    }


    private void setupImageList() {
        imageAdapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                int totalImg = getItems().size();
                // The last item is the trailing PositionItem, which has no thumbnail and is not
                // shown. One or fewer items shows no strip. Above one, the images are shown, capped:
                // 2 items gives 1, 5 items gives 3.
                if (totalImg > 1) {
                    return Math.min(totalImg - 1, MAX_IMAGE_COUNT);
                } else {
                    return 0;
                }
            }
        };
        // View type 1 maps to ReplySelImgViewHolder. Giving the adapter the presenter lets the
        // holders reach it.
        imageAdapter.registerItemType(1, ReplySelImgViewHolder.class);
        imageAdapter.setPresenter(mPresenter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        imageListView.setLayoutManager(linearLayoutManager);
        imageListView.setAdapter(imageAdapter);
    }

    private void bindViews(View layout) {
        selectImageView = layout.findViewById(R.id.reply_select_img);
        countView = layout.findViewById(R.id.reply_publish_count_tv);
        submitView = layout.findViewById(R.id.reply_publish_submit_tv);
        contentEdit = layout.findViewById(R.id.reply_publish_content_et);
        softKeyboard = layout.findViewById(R.id.view_soft_key_board);
        imageListView = layout.findViewById(R.id.reply_img_list);

        // The keyboard widget is tied to the editor here, before bindListeners adds the listeners
        // that call refreshKeyboard.
        softKeyboard.bindEditText(contentEdit);
        // 点击其他地方关闭页面
        layout.setOnClickListener(v -> finish());

        contentEdit.setHint(mPresenter.replyHint);

        softKeyboard.setBackgroundColor(mPresenter.isReplyEnabled() ? ResourceUtil.getColor(R.color.Reading_Bg_NightFloatCard) : ResourceUtil.getColor(R.color.Bg_ContentCard));

    }

    private void handleImageResult(int requestCode, int resultCode, Intent data) {
        // The selection replaces the presenter's image list instead of appending to it.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            // Only an OK result with request code 3 gets here; a cancelled picker leaves the
            // current images unchanged. The picker's list is cast to ArrayList without a check.
            ArrayList<Item> imgList = (ArrayList<Item>) MatisseBuilder.getSelectedItems(data);
            mPresenter.setImageItems(imgList);
        }
    }
}
