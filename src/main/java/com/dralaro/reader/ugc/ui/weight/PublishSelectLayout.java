/*
 * Half-screen picker panel for choosing a book or a topic, inflated from a layout: a title, a
 * close button, and a search field with a clear button. Typing toggles the clear button, then
 * forwards each text change to one optional external watcher set through setTextChangedListener.
 * When the search field is attached to a window, it takes focus and raises the soft keyboard.
 * setSearchHint switches the hint and title between the book and topic wordings.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.text.SimpleTextWatcher;

/**
 * 选书、选话题界面（半屏）
 */
public class PublishSelectLayout extends FrameLayout {
    public View                searchView;
    public LinearLayout        layout;
    public TextView            titleText;
    public ImageView           closeButton;
    public ImageView           cancelButton;
    public EditText            searchEditText;
    public SimpleTextWatcher   textChangedListener;

    public PublishSelectLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_half_layout, this);
        layout = findViewById(R.id.half_layout);
        titleText = findViewById(R.id.half_title);
        closeButton = findViewById(R.id.half_close);
        searchView = findViewById(R.id.half_search);
        searchEditText = findViewById(R.id.half_editor);
        cancelButton = findViewById(R.id.editor_cancel);

        // Both buttons use the same close icon: the panel close is drawn in the strong Text_80
        // colour, the field clear in the faint Text_16.
        VectorDrawable closeDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Text_80));
        closeButton.setImageDrawable(closeDrawable);
        VectorDrawable cancelDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Text_16));
        cancelButton.setImageDrawable(cancelDrawable);

        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The clear button shows only while the field has text, including text that is all
                // whitespace.
                cancelButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                // Only one external watcher is kept, and setting a new one replaces the old. With
                // none set, changes are handled only here.
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(s, start, before, count);
                }
            }
        });
        cancelButton.setOnClickListener((view) -> {
            String s = searchEditText.getText().toString().trim();
            // The text is trimmed first, so whitespace-only input is not cleared by this button.
            if (!"".equals(s)) {
                // Clearing runs the watcher above, which hides this button and passes the empty
                // text on to the external listener.
                searchEditText.setText("");
            }
        });
        searchEditText.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Runs on every attach, so adding the panel to a window again refocuses the field
                // and reopens the keyboard.
                searchEditText.requestFocus();
                KeyboardUtil.showSoftKeyboard(searchEditText, true);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    public void setTextChangedListener(SimpleTextWatcher listener) {
        this.textChangedListener = listener;
    }

    public void setSearchHint(boolean isBook) {
        // true selects the book wording for both hint and title; false selects the topic wording.
        searchEditText.setHint(isBook ? ResourceUtil.getString(R.string.publisher_select_book_tip) :
                ResourceUtil.getString(R.string.publisher_select_talk_tip));
        titleText.setText(isBook ? ResourceUtil.getString(R.string.publisher_book_add) :
                ResourceUtil.getString(R.string.publisher_topic_add));
    }
}
