/*
 * Title bar that shows a user's avatar and name next to a follow button and an edit button, all
 * inflated from a layout. setUserInfo and bindTopicUser fill the avatar-name view, setFollowed and
 * applyFollowStyle restyle the follow button, and updateLayout derives the name width limit.
 * nameOffset is shared state: updateLayout sets it and bindTopicUser reads it, so updateLayout has
 * to run before a VIP user is bound.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.items.ProfileBean;

public class CommonTitleUserInfoView extends RelativeLayout {
    public CommonAvatarNameView avatarNameView;
    public LinearLayout followLayout;
    public TextView followText;
    public ImageView followIcon;
    public TextView editButton;
    /**
     * Maximum name width in pixels, set by updateLayout. It stays 0 until that method runs.
     */
    public int nameOffset;


    public CommonTitleUserInfoView(Context context) {
        this(context, null);
    }

    public CommonTitleUserInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        //inflate自动添加到父元素this中。
        LayoutInflater.from(context).inflate(R.layout.titleview_user_home, this);
        avatarNameView = findViewById(R.id.avatar_name);

        // 以下是关注按钮相关的初始化
        followLayout = findViewById(R.id.title_follow_layout);
        followText = findViewById(R.id.title_user_follow);
        followIcon = findViewById(R.id.follow_icon);
        editButton = findViewById(R.id.btn_userhome_edit);
        // Zero stroke width and stroke color, as in the follow backgrounds, followed by a dp_400
        // corner radius and the fill color.
        Drawable editBorderBg = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Bg_FloatImgContentL));
        editButton.setBackground(editBorderBg);
        VectorDrawable addIcon = ImageUtil.getVectorDrawable(R.drawable.ic_follow_add, ResourceUtil.getColor(R.color.Text_FloatWhite), ResourceUtil.getDimen(R.dimen.dp_12));
        followIcon.setImageDrawable(addIcon);

        // 以下是用户名相关的初始化
        avatarNameView.setFloatWhiteStyle();
        // The style is applied before the width reset, and updateLayout later sets the real limit
        // from nameOffset.
        avatarNameView.resetNameWidth();
    }

    public void setUserInfo(String avatarUrl, String nick, String userName, boolean isFollowed) {
        // Fills the avatar and the names, then sets the follow button to match isFollowed.
        avatarNameView.setUserInfo(avatarUrl, nick, userName);
        setFollowed(isFollowed);
    }

    public void bindTopicUser(TopicBean topic, boolean isFollowed) {
        // Returns without change on a null topic or a topic with no profile, so the previous user
        // stays on screen. isFollowed is not applied by this method.
        if (topic == null) {
            return;
        }
        ProfileBean profileBean = topic.profileBean;
        if (profileBean == null) {
            return;
        }
        if (profileBean.isVip()) {
            // VIP users get dp_63 more than nameOffset. For example, nameOffset 500 with dp_63
            // resolving to 189 px gives a 689 px limit. If updateLayout has not run, nameOffset is
            // 0 and the limit is just dp_63.
            avatarNameView.setNameMaxWidth(nameOffset + ResourceUtil.getDimen(R.dimen.dp_63));
        }
        avatarNameView.setIdentityDetail(profileBean.userType, topic.mFansGrade,
                topic.mIsGold, topic.mIsSilver, topic.isBoyBook, true);
        avatarNameView.setUserInfo(topic.avatarUrl, topic.nickName, topic.userName);
    }

    public void setFollowed(boolean isFollowed) {
        // Followed uses the Bg_FloatImgContentS fill and hides the plus icon, while not followed
        // uses the main brand color and shows it. Both use a dp_12 corner radius and replace any
        // background set by applyFollowStyle.
        if (isFollowed) {
            Drawable bg = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getColor(R.color.Bg_FloatImgContentS));
            followLayout.setBackground(bg);
            followIcon.setVisibility(GONE);
            followText.setText(R.string.followed);
        } else {
            Drawable bg = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getColor(R.color.BranColor_Main_Main));
            followIcon.setVisibility(VISIBLE);
            followLayout.setBackground(bg);
            followText.setText(R.string.follow);
        }
    }

    /**
     * Restyles the button in its not-followed look, with a thin DividedLine border, Text_80 text
     * and a Text_80 plus icon, whatever the current follow state is.
     */
    public void applyFollowStyle() {
        // 设置宽高
        ViewGroup.LayoutParams params = followLayout.getLayoutParams();
        // Edits the existing layout params in place to a fixed 63 by 24 dp size.
        params.width = ResourceUtil.getDimen(R.dimen.dp_63); // 设置宽度为63dp
        params.height = ResourceUtil.getDimen(R.dimen.dp_24); // 设置高度为24dp

        //设置圆角矩形带边框
        Drawable followBg = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5), ResourceUtil.getColor(R.color.DividedLine), ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getColor(R.color.Bg_FloatContentCard));
        //设置暗色字体
        followText.setTextAppearance(getContext(), R.style.Text_Normal4);
        followText.setTextColor(ResourceUtil.getColor(R.color.Text_80));

        followLayout.setBackground(followBg);
        //添加关注icon
        VectorDrawable addIcon = ImageUtil.getVectorDrawable(R.drawable.ic_follow_add, ResourceUtil.getColor(R.color.Text_80), ResourceUtil.getDimen(R.dimen.dp_12));
        followIcon.setImageDrawable(addIcon);
        followIcon.setVisibility(VISIBLE);
        //设置文本
        followText.setText(R.string.follow);
        // 用户名字体颜色
        avatarNameView.nameView.setTextColor(ResourceUtil.getColor(R.color.UserName));
    }

    public void updateLayout(boolean isFollowed) {
        applyFollowStyle();
        if (isFollowed) {
            // A followed user leaves less room for the name, since dp_300 is subtracted instead of
            // dp_173. For example, on a 1080 px screen where those resolve to 900 and 519 px,
            // nameOffset becomes 180 or 561.
            nameOffset = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_300);
        } else {
            nameOffset = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_173);
        }
        avatarNameView.setNameMaxWidth(nameOffset);
        avatarNameView.initIdentity();
    }
}
