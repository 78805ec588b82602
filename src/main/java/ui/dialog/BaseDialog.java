/*
 * Builds a Dialog whose look and behaviour are read once from a DialogBuilder in the constructor.
 * Unless the builder supplies its own content view, the constructor inflates a container layout,
 * styles it, and adds the header, body and footer views into named slots. While adding them it
 * walks each view tree and wires click or item handlers onto views tagged by markButtonView or
 * markItemView. It then writes size, gravity, dim, animation and position into the window
 * attributes. At run time the overridden key, focus and show methods forward to the handlers
 * captured from the builder.
 */
package ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dralaro.utils.DeviceUtil;
import com.brinotro.reader.R;

public class BaseDialog extends Dialog {
    /**
     * These are the values stored under the dialog_base_tag_listener view tag; attachListener
     * reads them to decide which handler a view gets.
     */
    public static final int TAG_BUTTON_LISTENER = 1;
    public static final int TAG_ITEM_LISTENER = 2;

    public final Context       context;
    public final Object        tag;
    public final View          bodyView;
    public final View          headerView;
    public final View          footerView;
    public final TaskResult buttonListener;
    public final BottomAdHandler    itemListener;
    public final TalkAdHandler showListener;
    public final RedPacketHandler    keyListener;
    public final ChapterHelper   focusListener;

    /**
     * Not final: when the builder gives no content view, the constructor replaces null with the
     * inflated outer container.
     */
    public View contentView;

    public BaseDialog(DialogBuilder builder) {
        super(builder.getContext(), builder.getThemeRes());
        context = builder.getContext();
        tag = builder.getTag();
        contentView = builder.getContentView();
        bodyView = builder.getBodyView();
        headerView = builder.getHeaderView();
        footerView = builder.getFooterView();

        // The cancel and dismiss calls go through this class's overrides, which wrap a possibly
        // null builder listener. setOnKeyListener is the framework's own.
        setOnKeyListener(builder.getOnKeyListener());
        setOnCancelListener(builder.getOnCancelListener());
        setOnDismissListener(builder.getOnDismissListener());

        buttonListener = builder.getButtonListener();
        itemListener = builder.getItemListener();
        showListener = builder.getShowListener();
        keyListener = builder.getKeyListener();
        focusListener = builder.getFocusListener();

        setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside());
        setCancelable(builder.isCancelable());

        // The flag is true when the builder supplied a content view. Background, margins, padding
        // and the header, body and footer slots are applied only in the false case, because the
        // slot ids are looked up in the inflated container layout.
        boolean isContentViewNull;
        if (contentView != null) {
            setContentView(contentView);
            isContentViewNull = true;
        } else {
            setContentView(R.layout.dialog_base_container);
            contentView = findViewById(R.id.dialog_base_outmost_container);
            isContentViewNull = false;
        }
        if (!isContentViewNull) {
            // A failure to set the background is printed and ignored, so the rest of construction
            // still runs.
            try {
                contentView.setBackgroundResource(builder.getBackgroundRes());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (builder.hasMargins()) {
                // When the container has no layout params yet, new ones filling the parent are
                // made before the margins go on. Margins are read left, top, right, bottom, the
                // order DialogBuilder.setMargins stores them in.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                }
                int[] margins = builder.getMargins();
                params.setMargins(margins[0], margins[1], margins[2], margins[3]);
                contentView.setLayoutParams(params);
            }
            if (builder.hasPadding()) {
                int[] padding = builder.getPadding();
                contentView.setPadding(padding[0], padding[1], padding[2], padding[3]);
            }

            // The body is added first, then the header and the footer, each into its own container
            // slot; a null view is skipped.
            addBodyView(builder.getLayoutParams());
            addHeaderView();
            addFooterView();
        }

        WindowManager.LayoutParams globalParams = getWindow().getAttributes();
        globalParams.gravity = builder.getGravity();
        // Without an explicit width, a centred dialog wraps its content and any other gravity
        // spans the screen. With the builder's default gravity BOTTOM, the width becomes
        // MATCH_PARENT.
        if (builder.getWidth() == DialogBuilder.UNSET) {
            if (builder.getGravity() == Gravity.CENTER) {
                globalParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                globalParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
        } else {
            globalParams.width = builder.getWidth();
        }
        if (builder.getHeight() == DialogBuilder.UNSET) {
            globalParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            globalParams.height = builder.getHeight();
        }
        if (builder.getWindowFormat() != DialogBuilder.UNSET) {
            globalParams.format = builder.getWindowFormat();
        }
        if (builder.getSoftInputMode() != DialogBuilder.UNSET) {
            globalParams.softInputMode = builder.getSoftInputMode();
        }
        if (builder.isAnimated()) {
            globalParams.windowAnimations = builder.getAnimationRes();
        }
        // FLAG_KEEP_SCREEN_ON is OR-ed in so the other window flags stay.
        if (builder.isKeepScreenOn() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            globalParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        // The float dim amount is compared with the int UNSET after promotion to float. When
        // unset, the window dims what lies behind it to 0.16.
        if (builder.getDimAmount() != DialogBuilder.UNSET) {
            globalParams.dimAmount = builder.getDimAmount();
        } else {
            globalParams.dimAmount = 0.16f;
        }
        // The x and y offsets are written only when set; otherwise the window's existing values
        // stay.
        if (builder.getX() != DialogBuilder.UNSET) {
            globalParams.x = builder.getX();
        }
        if (builder.getY() != DialogBuilder.UNSET) {
            globalParams.y = builder.getY();
        }
        // The attributes object is changed in place and must be handed back, or the window is not
        // told of the changes.
        getWindow().setAttributes(globalParams);
    }

    private void addBodyView(FrameLayout.LayoutParams layoutParams) {
        if (bodyView == null) {
            return;
        }
        // The builder's layout params, from setBodyHeight, replace the body's own params only when
        // present.
        ViewGroup container = contentView.findViewById(R.id.dialog_base_view_container);
        if (layoutParams != null) {
            bodyView.setLayoutParams(layoutParams);
        }
        bindChildren(bodyView);
        container.addView(bodyView);
    }

    private void addFooterView() {
        if (footerView == null) {
            return;
        }
        ViewGroup container = contentView.findViewById(R.id.dialog_base_footer_container);
        bindChildren(footerView);
        container.addView(footerView);
    }

    private void addHeaderView() {
        if (headerView == null) {
            return;
        }
        ViewGroup container = contentView.findViewById(R.id.dialog_base_header_container);
        bindChildren(headerView);
        container.addView(headerView);
    }

    /**
     * Walks the tree depth first, children from last to first, then handles the view itself. An
     * AbsListView is bound itself, but its rows are not visited.
     */
    private void bindChildren(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            ViewGroup groupView = (ViewGroup) view;
            for (int index = groupView.getChildCount() - 1; index >= 0; index--) {
                bindChildren(groupView.getChildAt(index));
            }
        }
        attachListener(view);
    }

    public static DialogBuilder builder(Context context) {
        return new DialogBuilder(context);
    }

    private void attachListener(View view) {
        // Views whose id equals UNSET get no handler.
        if (view.getId() == DialogBuilder.UNSET) {
            return;
        }
        if (view.getTag(R.id.dialog_base_tag_listener) != null) {
            int tag = -1;
            // A tag that is not an Integer fails the cast. The error is printed and tag stays -1,
            // which matches neither constant, so no listener is set.
            try {
                tag = (int) view.getTag(R.id.dialog_base_tag_listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tag == TAG_BUTTON_LISTENER && buttonListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        buttonListener.onButtonClick(BaseDialog.this, button);
                    }
                });
            } else if (tag == TAG_ITEM_LISTENER && itemListener != null) {
                // An item-tagged view gets a handler only if it is a list view; other item-tagged
                // views are left unchanged.
                if (view instanceof AbsListView) {
                    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            itemListener.onItemClick(BaseDialog.this, parent, view, position, id);
                        }
                    });
                }
            }
        }
    }

    /**
     * Call this before the view is handed to the builder: tags are read only once, while the
     * constructor adds the header, body and footer.
     */
    public static void markButtonView(View view) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.dialog_base_tag_listener, TAG_BUTTON_LISTENER);
    }

    public static void markItemView(View view) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.dialog_base_tag_listener, TAG_ITEM_LISTENER);
    }

    @Override
    public void dismiss() {
        try {
            // Any Throwable from the framework dismiss is printed and swallowed, so callers never
            // see a failure here.
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The builder's key handler sees every key event first. If it returns true the event
        // counts as consumed, and normal dispatch, including the OnKeyListener and onKeyDown, is
        // skipped.
        return (keyListener != null && keyListener.onKey(this, event.getKeyCode(), event))
                || BaseDialog.super.dispatchKeyEvent(event);
    }

    public View getBodyView() {
        return bodyView;
    }

    public Object getTag() {
        return tag;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // dispatchKeyEvent already offers events to the builder's key handler, so it is not called
        // again here.
        return BaseDialog.super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (focusListener != null) {
            focusListener.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void setOnCancelListener(@Nullable final OnCancelListener listener) {
        // Wraps the listener so the framework always holds a non-null one; passing null leaves a
        // no-op.
        super.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(@Nullable final OnDismissListener listener) {
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
    }

    @Override
    public void show() {
        // Assumes the context is an Activity. If that activity is finishing, show returns without
        // calling either show handler.
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (showListener != null) {
            showListener.onBeforeShow(this);
        }

        // The window stays unfocusable until it has been shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // If super.show throws, the error is printed, the window keeps FLAG_NOT_FOCUSABLE, and the
        // steps below, onAfterShow included, still run.
        try {
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Above API level M, on devices picked out by the DeviceUtil check, the light status bar
        // flag is added to the decor view's existing system UI flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (DeviceUtil.isEMUI()) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        if (showListener != null) {
            showListener.onAfterShow(this);
        }
    }
}
