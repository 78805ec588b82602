/*
 * Shows the end-of-book page for one book and routes taps on it to other screens. onCreateView
 * reads the book id, book name and animation flag from the arguments. It then sizes the covers,
 * wires every click handler, asks ReadTailPresenter to load data and queries the book's push
 * state. The presenter answers through showContent or showError, which store the lists and the
 * publish bean that the click handlers read later. The push switch is changed only through
 * shelfCallback, which is used both for the first query and for each toggle.
 */
package com.dralaro.reader.world.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.world.adapter.FragmentReadTailPagerAdapter;
import com.dralaro.reader.world.ui.view.ReadTailTagView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;
import com.brinotro.reader.databinding.FragmentReadTailBinding;

import java.util.ArrayList;

import app.api.AppConstants;
import app.feed.LinkGroupItem;
import app.feed.ReplyItem;
import com.example.library.FlowAdapter;
import app.ui.ImageHelper;
import app.ui.NumberParser;
import app.login.LoginChecker;
import app.model.BookInfo;
import app.feed.TalkInfo;
import app.book.presenter.ReadTailPresenter;
import push.PushManager;
import push.PushSwitchHelper;
import app.permission.AppRouter;
import app.bookstore.util.BookstoreTracker;

/**
 * Page that the presenter fills; the click handlers set up in bindListeners read the fields that
 * showContent stores.
 */
public class ReadTailFragment extends BaseFragment<ReadTailPresenter> {
    /**
     * Argument keys read in onCreateView; ARG_BOOK_ID and ARG_BOOK_NAME are read with no null
     * check on the Bundle, so the fragment needs arguments to be set.
     */
    public final static String ARG_BOOK_NAME = "book_name";
    public final static String ARG_BOOK_ID = "book_id";
    public final static String ARG_BOTTOM_IN_AND_OUT = "BUNDLE_BOTTOM_IN_AND_OUT";
    public final static String NOTIFY_UPDATE_STATUS_ACTION = "NOTIFY_UPDATE_STATUS";
    public FragmentReadTailBinding binding;
    public FragmentReadTailPagerAdapter pagerAdapter;
    /**
     * The pager's topics, kept so the "topic detail" tap can find the topic at currentPage.
     */
    public ArrayList<TopicBean> topicList;
    /**
     * Set by showContent and may be null; every publish or review handler checks for null before
     * using it.
     */
    public BookTalkPublishBean talkPublishBean;
    /**
     * Mirrors the pager's selected page; it starts at 0 because onPageSelected is not called for
     * the first page.
     */
    public int currentPage = 0;
    public int bookId;
    public String bookName;
    public BookInfo selectedBook;
    public boolean bottomInAndOut;
    /**
     * Four-slot recommendation lists; each handler opens an entry only when the list has at least
     * four items, matching the rule showContent uses to show the section.
     */
    public ArrayList<BookInfo> guessLikeList;
    public ArrayList<BookInfo> hotRecommendList;
    /**
     * Width for each of the eight covers: the screen width minus a fixed margin, divided by four
     * columns. With a 1080 px screen and a 246 px dimen, (1080 - 246) / 4 = 834 / 4 = 208 px,
     * since integer division drops the half. It is computed once, when the fragment is built.
     */
    public final int tagItemWidth = (ScreenUtil.getScreenWidth() -
            ResourceUtil.getDimen(R.dimen.dp_82)) / 4;

    /**
     * Fixed page name reported through BaseFragment.
     */
    @Override
    public String getPageName() {
        return "书籍尾页";
    }

    /**
     * Builds one chip for the link flow layout; FlowAdapter.getView calls it once per link index.
     */
    private ReadTailTagView createTagView(String text) {
        ReadTailTagView itemView = new ReadTailTagView(getContext());
        itemView.tagText.setText(text);
        return itemView;
    }

    /**
     * Wires the static controls once, from onCreateView; their handlers read fields that
     * showContent fills in later. Each handler uses OnAvoidQuickClickListener, so rapid repeat
     * taps are filtered.
     */
    private void bindListeners() {
        // 切换书籍推送状态
        binding.switchView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Changing the push setting needs a logged-in user; checkLogin returning false
                // ends the click.
                if (!LoginChecker.checkLogin())
                    return;
                // Turning push off is always allowed; turning it on goes ahead only if system
                // notifications are enabled, otherwise the user is sent to the notification
                // settings. Example: switch off and notifications disabled leads to the settings;
                // switch on leads to a request with enable = false.
                if (binding.switchView.isChecked()
                        || PushSwitchHelper.areNotificationsEnabled()) {
                    boolean enable = !binding.switchView.isChecked();
                    // The switch is not flipped here; its checked state changes only when
                    // shelfCallback.onSuccess is called with the new value.
                    PushSwitchHelper.setBookPushSwitch(enable, bookId, shelfCallback);
                } else {
                    PushManager.openNotificationSettings(getContext());
                }
            }

        });

        //星级
        binding.starView.setOnStarClickListener((view, newScore) -> {
            // Copies the current star score into the bean so the publish screen opens with the
            // rating already chosen.
            if (talkPublishBean != null) {
                talkPublishBean.starPoint = binding.starView.getScore();
                AppRouter.publishBookTalk(talkPublishBean);
            }
        });

        // Close button; it goes through finish() so the slide-down animation applies when
        // bottomInAndOut is set.
        binding.image4.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });

        // Same as the star tap: sends the current score along with the publish request.
        binding.linearLayout16.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (talkPublishBean != null) {
                    talkPublishBean.starPoint = binding.starView.getScore();
                    AppRouter.publishBookTalk(talkPublishBean);
                }
            }
        });

        //跳转书评页
        binding.image8.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (talkPublishBean != null) {
                    AppRouter.publishBookTalk(talkPublishBean);
                }
            }
        });
        binding.textView15.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (talkPublishBean != null) {
                    AppRouter.publishBookTalk(talkPublishBean);
                }
            }
        });

        binding.textView20.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Opens the first home tab.
                AppRouter.openHomeTab(0);
            }
        });

        binding.textView1.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Both of these use only bookId, which is set in onCreateView, so they work before
                // any data has loaded.
                AppRouter.openBookDetail(bookId);
            }
        });

        binding.linearLayout8.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openBookComment(bookId, "");
            }
        });

        binding.textView19.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

            @Override
            public void onAvoidQuickClick(View v) {
                // currentPage can point past the list, for example when the list is still null or
                // has fewer pages, so the bound check guards the get call.
                if (topicList != null && topicList.size() > currentPage)
                    AppRouter.openTopicDetail(topicList.get(currentPage).topicId);
            }
        });

        binding.textView16.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

            @Override
            public void onAvoidQuickClick(View v) {
                if (talkPublishBean != null) {
                    // Starts a post of type "discussion" under the talk named in the publish bean.
                    AppRouter.publishPost("discussion", talkPublishBean.talkId, talkPublishBean.talkName);
                }
            }
        });

        binding.linearLayout11.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Slot 0 of "guess you like". Each recommendation handler logs the section title,
                // the clicked book id and the current bookId before opening that book. The three
                // handlers after it differ only in slot index 1 to 3.
                if (guessLikeList != null && guessLikeList.size() > 3) {
                    BookstoreTracker.trackRecommendBookClick(ResourceUtil.getString(R.string.guess_like), String.valueOf(guessLikeList.get(0).bookId), String.valueOf(bookId));
                    AppRouter.openBookDetail(guessLikeList.get(0).bookId);
                }
            }
        });
        binding.linearLayout12.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (guessLikeList != null && guessLikeList.size() > 3) {
                    BookstoreTracker.trackRecommendBookClick(ResourceUtil.getString(R.string.guess_like), String.valueOf(guessLikeList.get(1).bookId), String.valueOf(bookId));

                    AppRouter.openBookDetail(guessLikeList.get(1).bookId);
                }
            }
        });
        binding.linearLayout13.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (guessLikeList != null && guessLikeList.size() > 3) {
                    BookstoreTracker.trackRecommendBookClick(ResourceUtil.getString(R.string.guess_like), String.valueOf(guessLikeList.get(2).bookId), String.valueOf(bookId));
                    AppRouter.openBookDetail(guessLikeList.get(2).bookId);
                }
            }
        });
        binding.linearLayout14.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (guessLikeList != null && guessLikeList.size() > 3) {
                    BookstoreTracker.trackRecommendBookClick(ResourceUtil.getString(R.string.guess_like), String.valueOf(guessLikeList.get(3).bookId), String.valueOf(bookId));
                    AppRouter.openBookDetail(guessLikeList.get(3).bookId);
                }
            }
        });

        binding.linearLayout3.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Slot 0 of "hot recommend", built the same way as the guess-like slots, for
                // indices 0 to 3.
                if (hotRecommendList != null && hotRecommendList.size() > 3) {
                    BookstoreTracker.trackRecommendBookClick(ResourceUtil.getString(R.string.hot_recommend), String.valueOf(hotRecommendList.get(0).bookId), String.valueOf(bookId));
                    AppRouter.openBookDetail(hotRecommendList.get(0).bookId);
                }
            }
        });
        binding.linearLayout4.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (hotRecommendList != null && hotRecommendList.size() > 3) {
                    BookstoreTracker.trackRecommendBookClick(ResourceUtil.getString(R.string.hot_recommend), String.valueOf(hotRecommendList.get(1).bookId), String.valueOf(bookId));
                    AppRouter.openBookDetail(hotRecommendList.get(1).bookId);
                }
            }
        });
        binding.linearLayout5.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (hotRecommendList != null && hotRecommendList.size() > 3) {
                    BookstoreTracker.trackRecommendBookClick(ResourceUtil.getString(R.string.hot_recommend), String.valueOf(hotRecommendList.get(2).bookId), String.valueOf(bookId));
                    AppRouter.openBookDetail(hotRecommendList.get(2).bookId);
                }
            }
        });
        binding.linearLayout6.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (hotRecommendList != null && hotRecommendList.size() > 3) {
                    BookstoreTracker.trackRecommendBookClick(ResourceUtil.getString(R.string.hot_recommend), String.valueOf(hotRecommendList.get(3).bookId), String.valueOf(bookId));
                    AppRouter.openBookDetail(hotRecommendList.get(3).bookId);
                }
            }
        });
        //话题浮层
        binding.tvVoteAndRecommend.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updated before the dots so the topic-detail tap uses the page now shown.
                currentPage = position;
                // The selected index gets ic_dot_4 and the other two get ic_dot_3. Only three dots
                // exist, so for an index above 2 currentPage still moves but no dot changes.
                switch (position) {
                    case 0:
                        binding.image1.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_dot_4));
                        binding.image2.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_dot_3));
                        binding.image3.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_dot_3));
                        break;
                    case 1:
                        binding.image1.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_dot_3));
                        binding.image2.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_dot_4));
                        binding.image3.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_dot_3));
                        break;
                    case 2:
                        binding.image1.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_dot_3));
                        binding.image2.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_dot_3));
                        binding.image3.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_dot_4));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Handles results sent back to this fragment; it acts only for request code 16 when an Intent
     * is present.
     */
    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        // 处理打赏返回
        if (requestCode == 16 && data != null) {
            // The reward amounts come as strings; each one is parsed with NumberParser.parseInt
            // and added into totalPrice.
            String[] rewardAmount = data.getStringArrayExtra("RESULT_REWARD_AMOUNT");
            // 金额
            int totalPrice = 0;
            // 月票
            int ticketNum = data.getIntExtra("RESULT_TICKET_AMOUNT", 0);
            if (rewardAmount != null) {
                for (String price : rewardAmount) {
                    totalPrice += NumberParser.parseInt(price);
                }
            }
        }
    }

    /**
     * Error state: hides the header and scroll content and shows the common error view, whose
     * retry runs the same presenter load that onCreateView starts.
     */
    public void showError() {
        binding.linearLayout1.setVisibility(View.GONE);
        binding.scrollView.setVisibility(View.GONE);
        binding.commonView.setVisibility(View.VISIBLE);
        binding.commonView.showError();
        binding.commonView.setErrorRetry(() -> mPresenter.loadTailData());
    }

    /**
     * Fills the page from loaded data; it is called by the presenter after the view exists, since
     * it uses pagerAdapter and binding from onCreateView. The lists and the publish bean are
     * stored first, so click handlers see the new data. currBookStatus true means the book is
     * finished and false means it is still being serialized, and the two branches show different
     * sections.
     */
    @SuppressLint("SetTextI18n")
    public void showContent(boolean currBookStatus, ArrayList<LinkGroupItem.LinkEntry> linkList, TalkInfo talkInfo, ArrayList<TopicBean> topic,
                            ReplyItem adverPic, BookInfo bookCard, String bookName, ArrayList<SimpleBookBean> authorBooks,
                            boolean isMeShare, ArrayList<BookInfo> guessLike, ArrayList<BookInfo> hotRecommend, BookTalkPublishBean talkPublishBean) {
        binding.commonView.setVisibility(View.GONE);
        binding.linearLayout1.setVisibility(View.VISIBLE);
        binding.scrollView.setVisibility(View.VISIBLE);
        guessLikeList = guessLike;
        hotRecommendList = hotRecommend;
        this.talkPublishBean = talkPublishBean;
        // Finished book: show the interactive rating row, and hide the link tags, talk card,
        // topics, push switch and its label.
        if (currBookStatus) {//完结
            binding.image8.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_finish));
            binding.image8.setAlpha(0.4f);
            binding.linearLayout16.setVisibility(View.VISIBLE);
            binding.starView.setInteractive(true);
            binding.textView15.setVisibility(View.GONE);

            binding.flowLayout.setVisibility(View.GONE);
            binding.linearLayout9.setVisibility(View.GONE);
            binding.linearLayout7.setVisibility(View.GONE);
            binding.switchView.setVisibility(View.GONE);
            binding.textView17.setVisibility(View.GONE);
        } else {//连载
            // Serialized book: show the review entry text. The link, talk and topic sections are
            // made visible here and then each one is narrowed below by its own data.
            binding.image8.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_unfinish));
            binding.image8.setAlpha(1f);
            binding.linearLayout16.setVisibility(View.GONE);
            binding.textView15.setVisibility(View.VISIBLE);

            // 链接标签
            binding.flowLayout.setVisibility(View.VISIBLE);
            binding.linearLayout9.setVisibility(View.VISIBLE);
            binding.linearLayout7.setVisibility(View.VISIBLE);
            // Link chips appear only when there are at least two links; with zero or one link the
            // talk card below may take that space.
            if (linkList != null && linkList.size() > 1) {
                binding.flowLayout.setVisibility(View.VISIBLE);
                binding.flowLayout.setAdapter(new FlowAdapter(linkList) {
                    @Override
                    public View getView(int index) {
                        return createTagView(linkList.get(index).talkName);
                    }
                });

                // The click position indexes the same linkList the adapter was built from, so chip
                // n opens linkList.get(n).
                binding.flowLayout.setOnItemClickListener((position, view) -> {
                    AppRouter.openTalkDetail(linkList.get(position).talkId);
                });
            } else {
                binding.flowLayout.setVisibility(View.GONE);
            }

            // 加入对话标签
            if (talkInfo != null && (linkList == null || linkList.size() <= 1)) {
                binding.linearLayout9.setVisibility(View.VISIBLE);
                binding.textView10.setText(talkInfo.title);
                // The participant count is joined in front of a localized suffix string.
                binding.textView9.setText(talkInfo.participantCount + ResourceUtil.getString(R.string.number_of_participants));
                binding.textView8.setText(talkInfo.content);
                binding.linearLayout9.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        AppRouter.openTalkDetail(talkInfo.talkId);
                    }
                });
            } else {
                binding.linearLayout9.setVisibility(View.GONE);
            }

            // 话题标签

            if (topic != null && topic.size() != 0) {//显示话题标签
                binding.linearLayout7.setVisibility(View.VISIBLE);
                topicList = topic;
                pagerAdapter.setData(topic);
                binding.tvVoteAndRecommend.setAdapter(pagerAdapter);
                switch (topic.size()) {
                    case 1:
                        binding.image1.setVisibility(View.INVISIBLE);
                        binding.image2.setVisibility(View.INVISIBLE);
                        binding.image3.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        binding.image3.setVisibility(View.INVISIBLE);
                        break;
                    default:
                }
            } else {
                binding.linearLayout7.setVisibility(View.GONE);
            }

        }

        // 广告模块
        if (adverPic == null) {
            binding.adverPicView.setVisibility(View.GONE);
        } else {
            binding.adverPicView.setVisibility(View.VISIBLE);
            binding.adverPicView.bindData(adverPic, mPresenter);
        }

        // 书籍信息卡片
        if (bookCard == null) {
            binding.rttbcvBooks.setVisibility(View.GONE);
        } else {
            binding.rttbcvBooks.setVisibility(View.VISIBLE);
            binding.rttbcvBooks.bind(bookCard, bookName, bookId, mPresenter);
            this.selectedBook = bookCard;
            this.bookName = bookName;
        }


        // Author's other works; "see all" opens the works list of the author of the first entry.
        if (authorBooks != null && authorBooks.size() > 0) {
            binding.works.setWorks(authorBooks, ResourceUtil.getString(R.string.user_home_ta_book), isMeShare);
            binding.works.seeAllView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    AppRouter.openWorks(authorBooks.get(0).authorUserName);
                }
            });
            // The mask is hidden and a rounded card background is set so the block matches the
            // other content cards.
            binding.works.topRadiusMask.setVisibility(View.GONE);
            binding.works.setVisibility(View.VISIBLE);
            binding.works.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        } else {
            binding.works.setVisibility(View.GONE);
        }

        // Section shown only with at least four books, because it fills exactly four fixed slots
        // with cover and title. Extra entries are ignored.
        if (guessLike == null || guessLike.size() < 4) {
            binding.linearLayout10.setVisibility(View.GONE);
        } else {
            binding.linearLayout10.setVisibility(View.VISIBLE);
            binding.bookCover5.setImageWithIcon(guessLike.get(0).coverUrl, guessLike.get(0).hasCoverIcon());
            binding.bookCover6.setImageWithIcon(guessLike.get(1).coverUrl, guessLike.get(1).hasCoverIcon());
            binding.bookCover7.setImageWithIcon(guessLike.get(2).coverUrl, guessLike.get(2).hasCoverIcon());
            binding.bookCover8.setImageWithIcon(guessLike.get(3).coverUrl, guessLike.get(3).hasCoverIcon());
            binding.textView11.setText(guessLike.get(0).title);
            binding.textView12.setText(guessLike.get(1).title);
            binding.textView13.setText(guessLike.get(2).title);
            binding.textView14.setText(guessLike.get(3).title);
        }

        // 热门推荐
        if (hotRecommend == null || hotRecommend.size() < 4) {
            binding.linearLayout2.setVisibility(View.GONE);
        } else {
            binding.linearLayout2.setVisibility(View.VISIBLE);
            binding.bookCover1.setImageWithIcon(hotRecommend.get(0).coverUrl, hotRecommend.get(0).hasCoverIcon());
            binding.bookCover2.setImageWithIcon(hotRecommend.get(1).coverUrl, hotRecommend.get(1).hasCoverIcon());
            binding.bookCover3.setImageWithIcon(hotRecommend.get(2).coverUrl, hotRecommend.get(2).hasCoverIcon());
            binding.bookCover4.setImageWithIcon(hotRecommend.get(3).coverUrl, hotRecommend.get(3).hasCoverIcon());
            binding.textView4.setText(hotRecommend.get(0).title);
            binding.textView5.setText(hotRecommend.get(1).title);
            binding.textView6.setText(hotRecommend.get(2).title);
            binding.textView7.setText(hotRecommend.get(3).title);
        }

    }


    /**
     * When the page was opened with bottomInAndOut, the default exit is replaced by a slide-out to
     * the bottom. This is called after super.finish so it sets the transition of the closing
     * activity.
     */
    @Override
    public void finish() {
        super.finish();
        if (bottomInAndOut) {
            getActivity().overridePendingTransition(R.anim.anim_none, R.anim.push_bottom_out);
        }
    }

    /**
     * Back is always consumed (returns true) and goes through finish so the custom exit animation
     * applies.
     */
    @Override
    public boolean onBackPress() {
        finish();
        return true;
    }

    /**
     * The arguments must be read before inflating, because bottomInAndOut decides the close icon
     * and bookId is used by the push query. A missing bookId reads as 0, the Bundle.getInt
     * default.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String bookName = bundle.getString(ARG_BOOK_NAME);
        bookId = bundle.getInt(ARG_BOOK_ID);
        bottomInAndOut = bundle.getBoolean(ARG_BOTTOM_IN_AND_OUT, false);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_read_tail, container, false);
        // Top padding equal to the status bar height keeps content below it.
        binding.getRoot().setPadding(0, AppConstants.STATUS_BAR_HEIGHT, 0, 0);
        if (bottomInAndOut) {
            binding.image4.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_arrow_down));
        }
        binding.textView18.setText(bookName);
        binding.image6.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right,
                ResourceUtil.getColor(R.color.Text_40)));
        binding.image5.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right,
                ResourceUtil.getColor(R.color.Text_40)));
        binding.image7.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right,
                ResourceUtil.getColor(R.color.Text_40)));
        // A minimum height tied to the screen height keeps this block at least the screen height
        // minus a fixed dimen, even with little content.
        binding.linearLayout15.setMinimumHeight(ScreenUtil.getScreenHeight() -
                ResourceUtil.getDimen(R.dimen.dp_175));
        // Created before loadTailData because showContent calls pagerAdapter.setData.
        pagerAdapter = new FragmentReadTailPagerAdapter(getContext());

        binding.bookCover1.setCoverWidth(tagItemWidth);
        binding.bookCover2.setCoverWidth(tagItemWidth);
        binding.bookCover3.setCoverWidth(tagItemWidth);
        binding.bookCover4.setCoverWidth(tagItemWidth);
        binding.bookCover5.setCoverWidth(tagItemWidth);
        binding.bookCover6.setCoverWidth(tagItemWidth);
        binding.bookCover7.setCoverWidth(tagItemWidth);
        binding.bookCover8.setCoverWidth(tagItemWidth);
        // Listeners are bound before the load starts, so the controls respond as soon as data
        // arrives; their null and size checks cover taps made before that.
        bindListeners();
        mPresenter.loadTailData();
        // Queries the current push state; the answer arrives through shelfCallback, which sets the
        // switch.
        PushSwitchHelper.checkBookPush(shelfCallback, bookId);
        return binding.getRoot();
    }

    /**
     * Shared by the first push query and every toggle. It ignores answers that arrive after the
     * presenter's view is detached, so binding is not touched then.
     */
    public PushSwitchHelper.OnSwitchQueryListener shelfCallback = new PushSwitchHelper.OnSwitchQueryListener() {
        @Override
        public void onSuccess(boolean open) {
            if (!mPresenter.isViewAttached())
                return;

            // The presenter is told the new state before the switch is updated.
            mPresenter.finishWithUpdate(open);

            // 更新界面
            binding.switchView.setChecked(open);
        }
    };

    /**
     * The book card's shelf state is read again each time the page resumes, but only while the
     * card is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (binding.rttbcvBooks.getVisibility() == View.VISIBLE) {
            binding.rttbcvBooks.refreshAddShelfState();
        }
    }
}
