/*
 * Builds a bottom panel for one role that shows its favor count in the title bar, plus a
 * scrollable body with the description, the book the role comes from and an introduction.
 * getRequestUrl and getExtraItems describe the load request, handleResponse parses its JSON into
 * fields and sets dataReady, and setExpanded copies those fields into the views. The views are
 * created in onTitleBarCreated (like button and count) and measureContentHeight (body), and
 * setExpanded dereferences both sets, so both must run first. Tapping the like button sends a
 * favor request, and local state flips only after the server succeeds.
 */
package com.dralaro.reader.role.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.reader.widget.widget.BKNScrollView;
import com.dralaro.reader.world.ui.view.FoldTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import account.BalanceManager;

import app.model.BookInfo;

import booktitle.BookTitleHelper;

import constants.UiConstants;
import app.api.ApiEndpoints;

import app.login.LoginChecker;

import router.CardNavigator;
import app.permission.ToastUtil;

import network.ActionCallback;
import network.TicketHelper;

import org.json.JSONObject;

import presenter.RoleDetailPresenter;

import request.RequestParam;

import util.DrawableUtil;
import util.NumberUtil;

import viewfactory.TextViewFactory;

/**
 * 角色信息面板
 */
public class RoleDetailInfoView extends RoleBottomAbstractView {

    /**
     * Created in measureContentHeight, which builds a new scroll view and adds it to the container
     * on every call.
     */
    public ScrollView scrollView;

    /**
     * Holds the role description; it is filled in setExpanded, not when it is created.
     */
    public FoldTextView descriptionView;

    /**
     * Wraps the "from book" header row and the cover/title row; setExpanded hides it when the
     * response had no bookInfo object.
     */
    public LinearLayout bookCard;
    public BookCoverView bookCover;
    public TextView bookNameView;
    public TextView bookAuthorView;

    public TextView introView;

    /**
     * Like icon in the title bar, created in onTitleBarCreated; a tap calls requestFavor.
     */
    public LikeView likeView;
    public TextView favorCountView;

    /**
     * Cleared by onDataLoading, set by handleResponse, and returned by hasContent.
     */
    public boolean dataReady;

    /**
     * Copied from a RoleDetailPresenter in the constructor and sent as the actorId parameter of
     * both the load request and the favor request.
     */
    public String actorId;
    public String actorName;
    /**
     * Local count, moved by one on each successful toggle instead of being reloaded from the
     * server.
     */
    public int favorCount;
    public boolean isFavor;
    public String description;
    public String introduction;
    /**
     * Null until a response contains a bookInfo object.
     */
    public BookInfo bookInfo;

    /**
     * Pixel heights filled lazily by updateSizes; an expandedHeight of 0 means they are not
     * computed yet.
     */
    public int expandedHeight;
    public int peekHeight;
    /**
     * Resolved in onTitleBarCreated and 0 until then; light marks the unfavored count and dark the
     * favored one, and measureContentHeight also uses them for body text.
     */
    public int textColorLight;
    public int textColorDark;

    /**
     * Only a RoleDetailPresenter supplies actorId and actorName; with any other presenter both
     * stay null.
     */
    public RoleDetailInfoView(@NonNull Context context, FragmentPresenter<?> presenter, OnHideListener listener) {
        super(context, presenter, listener);

        if (presenter instanceof RoleDetailPresenter) {
            RoleDetailPresenter rolePresenter = (RoleDetailPresenter) presenter;
            this.actorId = rolePresenter.actorId;
            this.actorName = rolePresenter.actorName;
        }
    }

    private void updateSizes() {
        // Sizes are computed once and cached; a positive expandedHeight means they are already
        // set.
        if (expandedHeight > 0) {
            return;
        }

        // expandedHeight is the screen height minus the bottom offset, two title bar heights and a
        // medium space; peekHeight is two fifths of the screen, multiplied before dividing, so a
        // 2000 px screen gives 800 px.
        int screenH = ScreenUtil.getScreenHeight();
        expandedHeight = screenH - UiConstants.BOTTOM_OFFSET - ResourceUtil.getDimen(R.dimen.titlebar_height) * 2 - UiConstants.SPACE_MEDIUM;
        peekHeight = screenH * 2 / 5;
    }

    /**
     * Mirrors a favor change the server has confirmed: flips isFavor, the icon and the count
     * color, and moves the count by one, so 12 becomes 13 on favor and 12 again on unfavor. The
     * like animation plays only when favoring.
     */
    private void toggleFavorState() {
        if (isFavor) {
            isFavor = false;
            likeView.setLiked(false);
            favorCountView.setTextColor(textColorLight);
            favorCount--;
        } else {
            isFavor = true;
            likeView.playLikeAnimation();
            likeView.setLiked(true);
            favorCountView.setTextColor(textColorDark);
            favorCount++;
        }

        favorCountView.setText(NumberUtil.format(favorCount));
    }

    /**
     * Stops with a toast when the network check fails and silently when the login check fails;
     * otherwise it sends the target state !isFavor. isFavor itself changes only in onSuccess, so
     * the UI waits for the server.
     */
    private void requestFavor() {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            return;
        }

        if (!LoginChecker.checkLogin()) {
            return;
        }

        TicketHelper.getInstance().request(ApiEndpoints.bookLikeUrl, new ActionCallback<Object>(ResourceUtil.getString(R.string.like_error)) {
            @Override
            public void onSuccess(Object o, boolean hasTicket) {
                // The response can arrive after the presenter has detached; skipping then keeps
                // the callback from touching views that are gone.
                if (!RoleDetailInfoView.this.isPresenterAttached()) {
                    return;
                }

                toggleFavorState();
            }

            @Override
            public void onError(NetException e) {
                if (!RoleDetailInfoView.this.isPresenterAttached()) {
                    return;
                }
                // Default error handling, built with the like_error message, runs only while the
                // presenter is still attached.
                super.onError(e);
            }
        }, RequestParam.of("username", BalanceManager.getUserName()),
                RequestParam.of("actorId", actorId),
                RequestParam.of("favor", String.valueOf(!isFavor)));
    }

    /**
     * Marks data stale so hasContent reports false until the next handleResponse.
     */
    @Override
    public void onDataLoading() {
        dataReady = false;
    }

    public boolean isFixedHeight() {
        return false;
    }

    /**
     * actorId is the only extra parameter of the load request.
     */
    @Override
    public RequestParam[] getExtraItems() {
        return new RequestParam[]{RequestParam.of("actorId", actorId)};
    }

    @Override
    public String getRequestUrl() {
        return ApiEndpoints.bookInsertActorUrl;
    }

    /**
     * Returns (peek, expanded) heights, computing them on the first call.
     */
    @Override
    public Pair<Integer, Integer> getContentSize() {
        updateSizes();
        return Pair.create(peekHeight, expandedHeight);
    }

    /**
     * No fixed title here; setExpanded sets the title to actorName.
     */
    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public boolean hasContent() {
        return dataReady;
    }

    /**
     * Builds the body in this order: description, book card, "role info" heading, introduction.
     * The views stay empty until setExpanded fills them. The returned height is always peekHeight,
     * whatever the content.
     */
    @Override
    public int measureContentHeight(@NonNull FrameLayout container) {
        updateSizes();

        int textColorSub = ResourceUtil.getColor(R.color.Reading_Text_60);
        int cardLightColor = ResourceUtil.getColor(R.color.Bg_FloatContentCardLight);

        int contentH = peekHeight;

        scrollView = new BKNScrollView(getContext());
        scrollView.setPadding(UiConstants.PADDING_H, 0, UiConstants.PADDING_H, 0);
        FrameLayout.LayoutParams scrollViewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(scrollView, scrollViewLp);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout);

        descriptionView = new FoldTextView(getContext(), 2);
        descriptionView.foldedLineCount = descriptionView.displayLineCount = UiConstants.LINE_COUNT;
        descriptionView.setTextColor(textColorSub);
        LinearLayout.LayoutParams descriptionViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionViewLp.topMargin = UiConstants.SPACE_SMALL;
        contentLayout.addView(descriptionView, descriptionViewLp);

        bookCard = new LinearLayout(getContext());
        bookCard.setOrientation(LinearLayout.VERTICAL);
        bookCard.setBackground(DrawableUtil.createRoundDrawable(cardLightColor, UiConstants.SPACE_MEDIUM));
        LinearLayout.LayoutParams bookCardLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookCardLp.topMargin = UiConstants.SPACE_SMALL;
        contentLayout.addView(bookCard, bookCardLp);

        LinearLayout bookFullLayout = new LinearLayout(getContext());
        bookFullLayout.setBackground(DrawableUtil.createCorners(cardLightColor, UiConstants.SPACE_MEDIUM, true, false));
        bookFullLayout.setPadding(UiConstants.SPACE_MEDIUM, UiConstants.SPACE_MEDIUM, UiConstants.SPACE_MEDIUM, UiConstants.SPACE_SECTION_SMALL);
        bookFullLayout.setOrientation(LinearLayout.HORIZONTAL);
        bookFullLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams bookFullLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookCard.addView(bookFullLayout, bookFullLayoutLp);

        TextView bookFullTag = TextViewFactory.createTextView(getContext());
        bookFullTag.setTextColor(textColorDark);
        bookFullTag.setText(ResourceUtil.getString(R.string.card_book_from));
        bookFullTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        // Zero width with weight 1 lets the tag take the spare width and pushes the "look book"
        // text and arrow to the right end.
        LinearLayout.LayoutParams bookFullTagLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bookFullTagLp.rightMargin = UiConstants.ICON_SIZE;
        bookFullLayout.addView(bookFullTag, bookFullTagLp);

        TextView bookFullText = TextViewFactory.createTextView(getContext());
        bookFullText.setTextColor(textColorLight);
        bookFullText.setText(ResourceUtil.getString(R.string.look_book));
        bookFullText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        LinearLayout.LayoutParams bookFullTextLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookFullTextLp.rightMargin = UiConstants.SPACE_LARGE;
        bookFullLayout.addView(bookFullText, bookFullTextLp);

        ImageView bookFullIcon = TextViewFactory.createImageView(getContext());
        bookFullIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, textColorLight));
        bookFullLayout.addView(bookFullIcon, new LinearLayout.LayoutParams(UiConstants.ICON_SIZE, UiConstants.ICON_SIZE));

        FrameLayout bookLayout = new FrameLayout(getContext());
        bookLayout.setPadding(UiConstants.SPACE_MEDIUM, UiConstants.SPACE_MEDIUM, UiConstants.SPACE_MEDIUM, UiConstants.SPACE_MEDIUM);
        LinearLayout.LayoutParams bookLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookCard.addView(bookLayout, bookLayoutLp);

        int coverWidth = ResourceUtil.getDimen(R.dimen.dp_39);
        bookCover = new BookCoverView(getContext());
        bookCover.setCornerRadius(UiConstants.SPACE_TINY);
        bookCover.setCoverWidth(coverWidth);
        FrameLayout.LayoutParams bookCoverLp = new FrameLayout.LayoutParams(coverWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        bookCoverLp.gravity = Gravity.CENTER_VERTICAL;
        bookLayout.addView(bookCover, bookCoverLp);

        LinearLayout bookInfoLayout = new LinearLayout(getContext());
        bookInfoLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams bookInfoLayoutLp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookInfoLayoutLp.gravity = Gravity.CENTER_VERTICAL;
        // Cover and info column share one FrameLayout; offsetting the column by the cover width
        // plus a medium space places the text beside the cover instead of over it.
        bookInfoLayoutLp.leftMargin = UiConstants.SPACE_MEDIUM + coverWidth;
        bookLayout.addView(bookInfoLayout, bookInfoLayoutLp);

        bookNameView = TextViewFactory.createTextView(getContext());
        bookNameView.getPaint().setFakeBoldText(true);
        bookNameView.setTextColor(textColorDark);
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_LARGE);
        bookNameView.setSingleLine();
        // Middle ellipsis keeps both the start and the end of a long title visible on one line.
        bookNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LinearLayout.LayoutParams bookNameViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookInfoLayout.addView(bookNameView, bookNameViewLp);

        bookAuthorView = TextViewFactory.createTextView(getContext());
        bookAuthorView.setTextColor(textColorLight);
        bookAuthorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_MEDIUM);
        bookAuthorView.setSingleLine();
        bookAuthorView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams bookAuthorViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookAuthorViewLp.topMargin = UiConstants.SPACE_TINY;
        bookInfoLayout.addView(bookAuthorView, bookAuthorViewLp);

        TextView infoView = TextViewFactory.createTextView(getContext());
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        infoView.setTextColor(textColorDark);
        infoView.setText(ResourceUtil.getString(R.string.role_info));
        infoView.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams infoViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoViewLp.topMargin = UiConstants.SPACE_SECTION;
        contentLayout.addView(infoView, infoViewLp);

        introView = TextViewFactory.createTextView(getContext());
        introView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        introView.setTextColor(textColorSub);
        // Bottom padding leaves the page-bottom margin below the last line of the introduction
        // inside the scroll view.
        introView.setPadding(0, 0, 0, ResourceUtil.getDimen(R.dimen.common_page_bottom_margin));
        introView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal3), 1.0f);
        LinearLayout.LayoutParams introViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        introViewLp.topMargin = UiConstants.SPACE_SMALL;
        contentLayout.addView(introView, introViewLp);

        return contentH;
    }

    @Override
    public void onTitleBarCreated(@NonNull LinearLayout container, int paddingBottom) {
        // These colors are read by measureContentHeight, toggleFavorState and setExpanded.
        textColorLight = ResourceUtil.getColor(R.color.Reading_Text_40);
        textColorDark = ResourceUtil.getColor(R.color.Reading_Text_80);

        likeView = new LikeView(getContext());
        likeView.setLiked(false);
        likeView.setIconSize(UiConstants.LIKE_ICON_SIZE, UiConstants.SPACE_LARGE);
        LinearLayout.LayoutParams likeViewLp = new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_23), ResourceUtil.getDimen(R.dimen.dp_41));
        likeViewLp.leftMargin = UiConstants.SPACE_MEDIUM;
        likeViewLp.bottomMargin = paddingBottom - UiConstants.SPACE_LARGE;
        container.addView(likeView, likeViewLp);

        favorCountView = TextViewFactory.createTextView(getContext());
        favorCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        favorCountView.setTextColor(textColorDark);
        favorCountView.setPadding(0, 0, 0, paddingBottom);
        LinearLayout.LayoutParams favorCountViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(favorCountView, favorCountViewLp);

        // A tap does not change the icon directly; requestFavor changes state only after a
        // successful response.
        likeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                requestFavor();
            }
        });
    }

    /**
     * Always returns true and sets dataReady even when fields are missing; missing values fall
     * back to the opt defaults, favorCount to 0 and isFavor to false.
     */
    @Override
    public boolean handleResponse(@NonNull JSONObject json) {
        dataReady = true;

        favorCount = json.optInt("favorCount", 0);
        isFavor = json.optBoolean("isFavor");
        description = json.optString("description");
        introduction = json.optString("introduction");

        JSONObject bookJson = json.optJSONObject("bookInfo");
        if (bookJson != null) {
            bookInfo = new BookInfo();
            bookInfo.bookId = bookJson.optInt("bid");
            bookInfo.title = bookJson.optString("showName");
            bookInfo.coverUrl = bookJson.optString("picUrl");
            bookInfo.author = bookJson.optString("authorName");
            bookInfo.category = bookJson.optString("levelTwoName");
            bookInfo.wordCount = bookJson.optInt("wordNum");

            // A missing isFinish counts as 1, finished; any other value, for example 0, shows the
            // updating label.
            bookInfo.status = ResourceUtil.getString(bookJson.optInt("isFinish", 1) == 1 ? R.string.book_state_finish : R.string.book_state_updating);
        }

        return true;
    }

    @Override
    public void setExpanded(boolean fullScreen) {
        // fullScreen is not read; each call pushes the parsed fields into the views.
        setTitle(actorName);

        likeView.setLiked(isFavor);
        favorCountView.setTextColor(isFavor ? textColorDark : textColorLight);
        favorCountView.setText(NumberUtil.format(favorCount));

        descriptionView.setText(description);
        introView.setText(introduction);

        if (bookInfo == null) {
            bookCard.setVisibility(View.GONE);
        } else {
            bookCard.setVisibility(View.VISIBLE);
            bookCard.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // Reads bookInfo when tapped, so it uses whatever book object the field holds
                    // then.
                    CardNavigator.openBookDetail(bookInfo.bookId, bookInfo.coverUrl);
                }
            });

            bookCover.setImage(bookInfo.coverUrl);
            bookNameView.setText(bookInfo.title);

            // getWidth is 0 before the first layout pass, so the screen width minus dp_107 stands
            // in as the maximum width passed to BookTitleHelper.
            int maxWidth = bookAuthorView.getWidth();
            if (maxWidth == 0) {
                maxWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_107);
            }

            BookTitleHelper.bind(bookAuthorView, bookInfo, maxWidth, true);
        }
    }

}
