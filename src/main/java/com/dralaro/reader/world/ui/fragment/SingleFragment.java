/*
 * Shows a single channel page, built entirely in code from the channel id and name passed in as
 * arguments. A full-size channel list fills the page, and a title bar and a back button are laid
 * over its top, offset by the status bar height. The channel's banner is paused in onPause and
 * resumed in onResume. Its page keys report the same id and name.
 */
package com.dralaro.reader.world.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.book.presenter.SingleFragmentPresenter;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.world.ui.view.ChannelView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.model.ChannelData;

import org.json.JSONObject;

public class SingleFragment extends BaseFragment<SingleFragmentPresenter> {

    /**
     * Argument keys read in onCreateView; the arguments bundle is used without a null check, so it
     * must be set before the view is created.
     */
    public static final String CHANNEL_ID_KEY   = "channel_id";
    public static final String CHANNEL_NAME_KEY = "channel_name";

    public String      channelId;
    public String      channelName = "";
    public ChannelView channelView;

    public TextView titleView;

    /**
     * Set to true on resume and never set back to false in this class.
     */
    public boolean resumed = false;

    /**
     * Both banner helpers are no-ops while channelView is still null.
     */
    private void pauseChannel() {
        if (channelView != null) {
            channelView.pauseBanner();
        }
    }

    public void resumeChannel() {
        if (channelView != null) {
            channelView.resumeBanner();
        }
    }

    @Override
    public String getPageName() {
        return "二级频道页";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Bundle extras = getArguments();
        channelId = extras.getString(CHANNEL_ID_KEY);
        // Replaces the default with the argument; a missing key gives null, and the title then
        // shows nothing.
        channelName = extras.getString(CHANNEL_NAME_KEY);

        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The channel view is added first, so the title and back button added after it are drawn
        // on top of it.
        channelView = new ChannelView(getContext(), mPresenter, new ChannelData(channelId, channelName));
        // Starts loading only when the channel has no data yet.
        channelView.loadFirstPageIfEmpty();
        channelView.setLayoutParams(params);
        rootView.addView(channelView);

        // A 48dp-tall title bar sits below the status bar, and its opaque background covers the
        // top of the list.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_48));
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        titleView = new TextView(getContext());
        titleView.setLayoutParams(titleParams);
        titleView.setTextAppearance(getContext(), R.style.Text_Header3);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleView.setMaxLines(1);
        titleView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(channelName);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        rootView.addView(titleView);

        // A 48dp square back button with the same top margin; with no alignment rule it sits at
        // the left edge.
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_48), ResourceUtil.getDimen(R.dimen.dp_48));
        backParams.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        BKNImageView backView = new BKNImageView(getContext());
        backView.setLayoutParams(backParams);
        backView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left, ResourceUtil.getColor(R.color.Reading_Text_80)));
        backView.setPadding(ResourceUtil.getDimen(R.dimen.dp_16), ResourceUtil.getDimen(R.dimen.dp_14), ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getDimen(R.dimen.dp_14));
        backView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });
        rootView.addView(backView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseChannel();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        resumeChannel();
        BarUtil.setStatusBarMode(getActivity(), true);
    }

    @Override
    public boolean shouldSkipStatusBarMode() {
        return false;
    }

    @Override
    public String getPageId() {
        return "show-page-subChannel";
    }

    @Override
    public JSONObject getPageKeys() {
        return createPageKeys("channelId", channelId,
                "channelName", channelName);
    }
}
