/*
 * Builds a fixed-size vertical tile that shows either a round avatar or a topic icon above a
 * single-line name, and binds it to a SectionData.SectionItem. The avatar and the icon share one
 * square frame, and bind shows one and hides the other depending on item.checked. For checked
 * items it also loads the avatar image asynchronously. Each bind sets a click that opens a user
 * home or a talk detail, using item.title.
 */
package com.dralaro.reader.find.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.model.SectionData;
import account.VipUtil;
import app.permission.AppRouter;

public class FollowContentView extends LinearLayout {
    public FrameLayout avatarContainer;
    public RoundImageView avatarView;
    public ImageView topicIcon;
    public TextView nameView;
    public int avatarSize;

    public FollowContentView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        int itemWidth;
        int itemHeight = ResourceUtil.getDimen(R.dimen.dp_110);
        int nameHeight;
        int rightMarginValue;
        int bottomPadding;
        int topPadding;
        int imagePadding;
        final LayoutParams layoutParams;
        avatarSize = ResourceUtil.getDimen(R.dimen.dp_54);
        bottomPadding = ResourceUtil.getDimen(R.dimen.dp_21);
        nameHeight = ResourceUtil.getDimen(R.dimen.dp_20);
        rightMarginValue = ResourceUtil.getDimen(R.dimen.dp_16);
        topPadding = ResourceUtil.getDimen(R.dimen.dp_15);
        // The tile is exactly as wide as the avatar, so a longer name is cut to that width.
        itemWidth = avatarSize;
        
        layoutParams = new LayoutParams(itemWidth, itemHeight);
        layoutParams.rightMargin = rightMarginValue;
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        // Height budget: 110dp minus 15dp top and 21dp bottom padding leaves 74dp, exactly the
        // 54dp avatar plus the 20dp name line.
        setPadding(0, topPadding, 0, bottomPadding);
        // The frame stacks avatarView and topicIcon at the same 54dp size; bind toggles which one
        // is visible.
        avatarContainer = new FrameLayout(context);
        LayoutParams containerParams = new LayoutParams(avatarSize, avatarSize);
        avatarContainer.setLayoutParams(containerParams);

        avatarView = new RoundImageView(context);
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(avatarSize, avatarSize);
        avatarView.setLayoutParams(avatarParams);
        avatarView.setRadius(AppConstants.DP_27);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);

        topicIcon = new ImageView(context);
        FrameLayout.LayoutParams topicParams = new FrameLayout.LayoutParams(avatarSize, avatarSize);
        topicIcon.setLayoutParams(topicParams);
        topicIcon.setImageBitmap(ImageUtil.drawableToBitmap(ResourceUtil.getDrawable(R.drawable.ic_topic_white)));
        imagePadding = ResourceUtil.getDimen(R.dimen.dp_6);
        // 6dp padding on each side leaves the icon a 42dp inner square (54 - 2 * 6).
        topicIcon.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

        nameView = new TextView(context);
        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(avatarSize, nameHeight);
        nameView.setLayoutParams(nameLayoutParams);
        nameView.setGravity(Gravity.CENTER | Gravity.BOTTOM );
        // The size is applied as raw pixels, so TEXT_SIZE_NORMAL_5 must already be a pixel value.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_5);
        nameView.setTextColor(ResourceUtil.getColor(R.color.UserName));
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        avatarContainer.addView(avatarView);
        avatarContainer.addView(topicIcon);

        addView(avatarContainer);
        addView(nameView);
    }

    public void bind(SectionData.SectionItem item) {
        if (item.checked) {
            // Checked items are users: the shown name is built from title and subtitle.
            nameView.setText(VipUtil.getDisplayName(item.title,item.subtitle));
            // Decoded at the avatar's pixel size in RGB_565, two bytes per pixel with no alpha;
            // only the bitmap callback updates avatarView.
            ImageLoader.loadPathFull(item.url, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    avatarView.setImageBitmap(bitmap);
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

                }
            }, avatarSize, avatarSize, Bitmap.Config.RGB_565);

            avatarView.setVisibility(VISIBLE);
            topicIcon.setVisibility(GONE);
        } else {
            // Unchecked items are topics: the subtitle is the name, and the container gets a
            // background drawn behind the topic icon.
            nameView.setText(item.subtitle);
            avatarView.setVisibility(GONE);
            topicIcon.setVisibility(VISIBLE);
            avatarContainer.setBackground(ResourceUtil.getDrawable(R.drawable.shape_brancolor_main_d_radius_27));
        }

        // The listener is replaced on every bind and captures this item, so a rebound tile opens
        // its latest item; item.title is the id for both routes.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (item.checked) {
                    AppRouter.openUserHome(item.title);
                } else {
                    AppRouter.openTalkDetail(item.title);
                }
            }
        });
    }
}
