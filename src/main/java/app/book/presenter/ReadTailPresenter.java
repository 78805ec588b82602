/*
 * Loads the end-of-book page for the view's bookId and the current user name, then hands every
 * parsed section to the view in one showContent call. A network error calls showError instead.
 * Both callbacks do nothing once the view is detached. Parsing also updates isBoyCategory as a
 * side effect. finishWithUpdate builds the result the view returns to its caller, with a flag
 * telling it whether to refresh.
 */
package app.book.presenter;

import android.app.Activity;
import android.content.Intent;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.world.ui.fragment.ReadTailFragment;

import java.util.ArrayList;

import app.api.ApiEndpoints;
import app.model.BookInfo;
import app.feed.TalkInfo;
import app.bookinfo.BookJsonParser;
import app.feed.LinkGroupItem;
import app.feed.ReplyItem;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.ugc.UgcBeanParser;
import account.VipUtil;
import net.ellazo.Param;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadTailPresenter extends FragmentPresenter<ReadTailFragment> {

    /**
     * Created on first use and then reused, so later calls put their extras on the same Intent.
     */
    public Intent mIntent;
    /**
     * Starts true and only changes when the response has a book object. A missing
     * classificationLevelOne defaults to 1 and keeps it true.
     */
    public boolean isBoyCategory=true;

    public void loadTailData() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.bookEndUrl, new TaggedLogCallback<JSONObject>(TAG) {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                // The response can arrive after the view is gone, so both paths return early. On
                // error the view is put in its error state.
                if (!isViewAttached()) return;
                getView().showError();
            }

            @Override
            public void onResult(JSONObject response, boolean isCache) {
                if (!isViewAttached()) return;
                ArrayList<LinkGroupItem.LinkEntry> talkLinks = new ArrayList<>();
                ArrayList<TopicBean> topics = new ArrayList<>();
                ArrayList<BookInfo> recommendBooks = new ArrayList<>();
                ArrayList<BookInfo> hotBooks = new ArrayList<>();
                JSONObject bookObj = response.optJSONObject("book");
                // The finished flag comes from the top level of the response. The book object's
                // own isFinish goes only into relativeTalk.
                int isFinish = response.optInt("isFinish");
                TalkInfo hotTalk = null;
                //书未完结时才解析 talks、hotTalk 和 hotTopics。
                if (isFinish != 1) {
                    JSONArray talkArray = response.optJSONArray("talks");
                    if (talkArray != null && talkArray.length() > 0) {
                        for (int i = 0; i < talkArray.length(); i++) {
                            LinkGroupItem.LinkEntry link = new LinkGroupItem.LinkEntry(talkArray.optJSONObject(i).optString("talkID"), talkArray.optJSONObject(i).optString("talkName"));
                            talkLinks.add(link);
                        }
                    }
                    JSONObject hotTalkObj = response.optJSONObject("hotTalk");
                    // An empty hotTalk object is treated the same as a missing one, leaving
                    // hotTalk null.
                    if (hotTalkObj != null && !hotTalkObj.toString().equals("{}")) {
                        hotTalk = new TalkInfo(hotTalkObj.optString("talkID"), hotTalkObj.optString("talkName"), hotTalkObj.optString("userNum"), hotTalkObj.optString("brief"));
                    }
                    JSONArray topicArray = response.optJSONArray("hotTopics");
                    if (topicArray != null && topicArray.length() > 0) {
                        for (int i = 0; i < topicArray.length(); i++) {
                            // At most three topics are kept, indexes 0 to 2.
                            if (i == 3) break;
                            TopicBean topic = new TopicBean(topicArray.optJSONObject(i).optString("topicID"), topicArray.optJSONObject(i).optString("title"), UgcBeanParser.htmlToPlainSpanned(topicArray.optJSONObject(i).optString("content")), topicArray.optJSONObject(i).optString("userName"), topicArray.optJSONObject(i).optString("nick"), topicArray.optJSONObject(i).optString("avatar"));
                            topics.add(topic);
                        }
                    }
                }

                //tailRecommendDto 0 推荐书籍  1 推荐链接
                JSONObject recommendDto = response.optJSONObject("tailRecommendDto");
                String recommendTitle = "";
                BookInfo clickBookDto = null;
                ReplyItem clickLinkDto = null;
                if (recommendDto != null) {
                    // The default of -1 means a missing category matches neither branch, leaving
                    // both the book and the link null.
                    if (recommendDto.optInt("category", -1) == 0) {
                        //推荐书籍
                        JSONObject clickBookObj = recommendDto.optJSONObject("bookInfoDto");
                        if (clickBookObj != null) {
                            clickBookDto = BookJsonParser.parseBook(clickBookObj, false);
                            // The title is set only when the book object exists, so a category-0
                            // entry without a book leaves the title empty.
                            recommendTitle = recommendDto.optString("recommend", "");
                            clickBookDto.chapterNum = clickBookObj.optInt("chapterNum", 0);
                        }
                    } else if (recommendDto.optInt("category", -1) == 1) {
                        //推荐链接
                        clickLinkDto = new ReplyItem(recommendDto.optString("jumpUrl"), recommendDto.optString("pictureUrl"), "", false, "", "");
                        // The link row is tied to the page's own book id, not to any id from the
                        // response.
                        clickLinkDto.bookId = getView().bookId;
                    }
                }

                JSONArray authorBook = response.optJSONArray("authorBooks");
                ArrayList<SimpleBookBean> authorBookList = new ArrayList<>();
                boolean isHadAuthor = false;
                if (authorBook != null) {
                    for (int i = 0; i < authorBook.length(); i++) {
                        SimpleBookBean authorBookBean = new SimpleBookBean();
                        authorBookBean.bookId = authorBook.optJSONObject(i).optInt("bid");
                        authorBookBean.coverUrl = authorBook.optJSONObject(i).optString("picUrl");
                        authorBookBean.name = authorBook.optJSONObject(i).optString("showName");
                        authorBookBean.author = authorBook.optJSONObject(i).optString("authorName");
                        if (bookObj != null) {
                            // Every author book gets the author id of the main book, not one from
                            // its own entry.
                            authorBookBean.authorUserName = bookObj.optString("authorCid");
                        }
                        authorBookBean.textNum = authorBook.optJSONObject(i).optInt("wordNum");
                        authorBookBean.type = authorBook.optJSONObject(i).optString("levelTwoName");
                        authorBookBean.desc = authorBook.optJSONObject(i).optString("description");
                        authorBookBean.isFinish = authorBook.optJSONObject(i).optInt("isFinish");
                        authorBookList.add(authorBookBean);
                        // The break comes after the add, so at most three author books are listed.
                        if (i == 2) {
                            break;
                        }
                    }
                    // True only when there are more books than shown. For example, four entries
                    // show three and set the flag, while three entries show all three and leave it
                    // false.
                    isHadAuthor = authorBook.length() > 3;
                }

                final JSONArray recommendArray = response.optJSONArray("recommendBooks");
                // The recommended and hot lists are used only with more than three entries. Three
                // or fewer pass an empty list, and a longer list is parsed in full with no cap.
                if (recommendArray != null && recommendArray.length() > 3) {
                    recommendBooks.addAll(parseBooks(recommendArray));
                }
                final JSONArray hotList = response.optJSONArray("hotBooks");
                if (hotList != null && hotList.length() > 3) {
                    hotBooks.addAll(parseBooks(hotList));
                }
                BookTalkPublishBean relativeTalk = new BookTalkPublishBean();
                relativeTalk.bookId = getView().bookId;
                if (bookObj != null) {
                    relativeTalk.author = bookObj.optString("authorName");
                    relativeTalk.name = bookObj.optString("showName");
                    relativeTalk.textNum = bookObj.optInt("wordNum");
                    relativeTalk.isFinish = bookObj.optInt("isFinish");
                    relativeTalk.type = bookObj.optString("levelTwoName");
                    relativeTalk.coverUrl = bookObj.optString("picUrl");
                    isBoyCategory = bookObj.optInt("classificationLevelOne", 1) == 1;
                }
                JSONObject sameNameTalk = response.optJSONObject("sameNameTalk");
                // A missing same-name talk leaves empty strings rather than null in talkId and
                // talkName.
                if (sameNameTalk != null) {
                    relativeTalk.talkId = sameNameTalk.optString("talkID");
                    relativeTalk.talkName = sameNameTalk.optString("talkName");
                } else {
                    relativeTalk.talkId = "";
                    relativeTalk.talkName = "";
                }
                getView().showContent(isFinish == 1, talkLinks, hotTalk,
                        topics, clickLinkDto, clickBookDto, recommendTitle,
                        authorBookList, isHadAuthor, recommendBooks, hotBooks, relativeTalk);

            }


        }, AbsNetHelper.CacheMode.NET_ONLY,
                Param.ofType1("bookId", String.valueOf(getView().bookId)),
                Param.ofType1("username", VipUtil.getUserName()));
    }

    /**
     * Builds cover-only BookInfo rows holding id, name and cover, plus a resourceType defaulting
     * to 1 and a corner mark built from the VIP flag and its URL. Null array entries are skipped.
     */
    private ArrayList<BookInfo> parseBooks(final JSONArray recommendArray) {
        ArrayList<BookInfo> recommendBooks = new ArrayList<>();
        for (int i = 0; i < recommendArray.length(); i++) {
            JSONObject bookObj = recommendArray.optJSONObject(i);
            if (bookObj != null) {
                BookInfo bookBean = new BookInfo(bookObj.optInt("bid"), bookObj.optString("showName"), bookObj.optString("picUrl"));
                bookBean.resourceType = bookObj.optInt("resourceType", 1);
                bookBean.setCornerMark(bookObj.optBoolean("isVipLevelBook"), bookObj.optString("cornerMarkUrl"));

                recommendBooks.add(bookBean);
            }
        }
        return recommendBooks;
    }

    public void finishWithUpdate(boolean isNotify) {
        // Does nothing when the view is gone. Otherwise it stores the flag under
        // "NOTIFY_UPDATE_STATUS" and passes RESULT_OK with the Intent to the view's setResult.
        if (!isViewAttached()) return;
        if (mIntent == null) {
            mIntent = new Intent();
        }
        mIntent.putExtra("NOTIFY_UPDATE_STATUS", isNotify);
        getView().setResult(Activity.RESULT_OK, mIntent);
    }
}
