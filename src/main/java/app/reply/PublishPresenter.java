/*
 * Drives the post-publishing screen, from reading the launch arguments to opening the finished
 * post. onCreate reads the arguments and decides whether this is a book comment or a post in
 * another channel. loadLabels fetches rating labels grouped by star score. onPublishClick checks
 * the user and the input, compresses and uploads any selected images, then submitTopic posts the
 * text with the uploaded image URLs, labels and star score. On success sendTopic builds a local
 * topic, opens its detail page and closes the fragment. The fields imageUrls, uploadedCount and
 * hasError are shared by the asynchronous upload callbacks; validateInput resets them before each
 * attempt, and onPublishFailed sets hasError so uploads that finish later cannot trigger a submit.
 */
package app.reply;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.fragment.PublishFragment;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ApiEndpoints;
import app.file.FileProcessListener;
import app.forum.ForumTracker;
import app.items.NamedItem;
import app.items.PositionItem;
import app.items.ProfileBean;
import app.items.TalkItem;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.ui.ImageHelper;
import app.ugc.UgcBeanParser;
import account.VipUtil;
import analytics.SwitchConfig;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishPresenter extends FragmentPresenter<PublishFragment> {
    /**
     * View type stamped on every label item in selectLabelGroup before the items are handed to the
     * review adapter.
     */
    public static final int LABEL_VIEW_TYPE = 9;
    /**
     * Null when the post has no images. Otherwise it is sized to the number of image files and
     * filled by index as each upload finishes; its length decides when to submit and is also the
     * image count sent to tracking.
     */
    public String[] imageUrls = null;
    /**
     * Set in onCreate from the arguments or the book comment; submitTopic and sendTopic use topic
     * ids read from the layout instead.
     */
    public String talkId;
    public String talkName;
    /**
     * True only when a book comment bean was passed in; it makes a star score mandatory in
     * validateInput.
     */
    public boolean isComment;
    public BookTalkPublishBean bookComment;
    /**
     * Forced to "comment" when a book comment bean is present; otherwise taken from the arguments
     * and possibly null.
     */
    public String channel;
    /**
     * The book id for book comments and 0 otherwise; a non-positive value is sent to the server as
     * "default" and reported to tracking as 0.
     */
    public int channelId;
    /**
     * Number of successful image uploads in the current attempt, compared against
     * imageUrls.length.
     */
    public int uploadedCount;
    /**
     * Set by onPublishFailed and cleared only by validateInput; while set, further uploads and the
     * final submit are skipped.
     */
    public boolean hasError;
    /**
     * Initial rating from the book comment; loadLabels uses it to show group starPoint - 1 once
     * the labels arrive.
     */
    public int starPoint;
    /**
     * After loadLabels it always holds five lists, where index i holds the labels for star score i
     * + 1.
     */
    public List<ArrayList<NamedItem>> labelGroups;

    /**
     * Pairs each id with the name at the same position in the layout's comma-joined topic names,
     * so both lists must share one order. For example, ids ["a","b"] with names "X,Y" give (a,X)
     * and (b,Y); a null input gives null.
     */
    private List<TalkItem> buildTalkList(String[] talks) {
        String[] sortTalks = getView().contentLayout.getTopicNames().split(",");
        List<TalkItem> talkItemList = null;
        if (talks == null) {
            return null;
        } else {
            talkItemList = new ArrayList<>();
            for (int i = 0; i < talks.length; i++) {
                TalkItem talkItem = new TalkItem();
                talkItem.talkId = talks[i];
                talkItem.talkName = sortTalks[i];
                talkItemList.add(talkItem);
            }
        }
        return talkItemList;
    }

    /**
     * Copies only the display fields the detail page needs; a null input gives null.
     */
    private SimpleBookBean toSimpleBook(BookTalkPublishBean bookComment) {
        if (bookComment == null) return null;
        SimpleBookBean simpleBookBean = new SimpleBookBean();
        simpleBookBean.bookId = bookComment.bookId;
        simpleBookBean.coverUrl = bookComment.coverUrl;
        simpleBookBean.name = bookComment.name;
        simpleBookBean.author = bookComment.author;
        simpleBookBean.textNum = bookComment.textNum;
        simpleBookBean.isFinish = bookComment.isFinish;
        simpleBookBean.type = bookComment.type;
        simpleBookBean.desc = bookComment.desc;
        return simpleBookBean;
    }

    /**
     * Reads the trimmed title, the mention text, the comma-joined topic ids and the star score
     * straight from the layout. The local starPoint shadows the field, so the score comes from the
     * current widget state. On success the returned topicId is passed to sendTopic together with
     * the same values.
     */
    private void submitTopic() {
        int starPoint = mView.contentLayout.bookReview.getStarScore();
        final String title = getView().contentLayout.titleEditText.getText().toString().trim();
        final String content = getView().contentLayout.contentEditText.getMentionText().toString();
        final String talkId = getView().contentLayout.getTopicIds();
        // Image URLs, selected label names and star score travel together in one JSON string sent
        // as the externJson parameter.
        String extraJson = UgcBeanParser.buildExtraJson(imageUrls, getSelectedLabelNames(), starPoint);
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.topicSubmitUrl,
                new TaggedLogCallback<JSONObject>("CCC") {
                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        if (!isViewAttached()) return;
                        // Only for error code 6006 is the server's own message shown; every other
                        // error falls back to the generic failure text in onPublishFailed.
                        if (e.code == 6006) {
                            onPublishFailed(e.msg);
                        } else {
                            onPublishFailed(null);
                        }
                    }

                    @Override
                    public void onResult(JSONObject obj, boolean isCache) {
                        super.onResult(obj, isCache);
                        if (!isViewAttached()) return;
                        // Success tracking uses the length of the submitted content and the number
                        // of uploaded images.
                        String type = ForumTracker.getTopicTypeLabel(channel);
                        int wordCount = content.length();
                        ForumTracker.reportTopicSubmit(type, wordCount,
                                imageUrls == null ? 0 : imageUrls.length,
                                Math.max(channelId, 0), true, null);
                        sendTopic(obj.optString("topicId"), title, content, talkId, imageUrls, getSelectedLabelNames(), starPoint);
                    }
                },
                Param.ofType1("channel", TextUtils.isEmpty(channel) ? null : channel),
                Param.ofType1("channelId", channelId > 0 ? String.valueOf(channelId) : "default"),
                Param.ofType1("talkIds", talkId),
                Param.ofType1("title", title),
                Param.ofType1("content", content),
                Param.ofType1("externJson", extraJson));
    }

    /**
     * The checks run in a fixed order: a missing topic opens the topic picker, then the content
     * length is checked, then the star score for book comments only. The upload counters are reset
     * and the loading dialog shown only after all checks pass, so a rejected click leaves the
     * previous state untouched.
     */
    public boolean validateInput() {
        if (!hasTalkSelected()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.publisher_btn_talk_tip));
            AppRouter.openPublishSelectPost(2, "");
            return false;
        }
        // The length here comes from getText, while submitTopic sends getMentionText.
        if (!checkWordCount(getView().contentLayout.contentEditText.getText().toString().length())) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.publisher_max_words_size_tip));
            return false;
        }
        if (isComment && !hasStarPoint()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.publisher_btn_star_tip));
            return false;
        }
        uploadedCount = 0;
        hasError = false;
        ToastUtil.showLoading(ResourceUtil.getString(R.string.publisher_load_progress));
        return true;
    }

    public boolean hasStarPoint() {
        return mView.contentLayout.bookReview.getStarScore() > 0;
    }

    // 内容至少 10 个字才可发布
    public boolean checkWordCount(int len) {
        // Recolours the counter as a side effect, so each validation also refreshes it; a length
        // of 9 gives Text_16 and false, and 10 gives the main colour and true.
        getView().bottomLayout.countText.setTextColor(ResourceUtil.getColor(len >= 10 ? R.color.BranColor_Main_D : R.color.Text_16));
        return len >= 10;
    }

    public boolean hasTalkSelected() {
        return getView().contentLayout.getTopicCount() > 0;
    }

    /**
     * Uses the generic hint unless the channel is exactly "comment" or "discussion".
     */
    public String getHintText() {
        String hint = ResourceUtil.getString(R.string.publisher_hint_give_u_opinion);
        if ("comment".equals(channel)) {
            hint = ResourceUtil.getString(R.string.publisher_edit_hint_comment);
        } else if ("discussion".equals(channel)) {
            hint = ResourceUtil.getString(R.string.publisher_edit_hint_discuss);
        }
        return hint;
    }

    /**
     * Builds exactly five groups from the keys "1" to "5", and a missing key becomes an empty
     * group, so selectLabelGroup can index 0 to 4 safely. Only onResult is handled, so a failed
     * request leaves labelGroups as it was.
     */
    public void loadLabels() {
        SignedNetHelper.getInstance().get(ApiEndpoints.commentLabelsUrl,
                new TaggedLogCallback<JSONObject>("CCC") {
                    @Override
                    public void onResult(JSONObject obj, boolean isCache) {
                        if (!isViewAttached()) return;
                        labelGroups = new ArrayList<ArrayList<NamedItem>>();
                        ArrayList<JSONArray> jsonArrayLabelGroup = new ArrayList<JSONArray>();
                        if (obj.optJSONArray("1") != null) {
                            jsonArrayLabelGroup.add(obj.optJSONArray("1"));
                        } else {
                            jsonArrayLabelGroup.add(new JSONArray());
                        }
                        if (obj.optJSONArray("2") != null) {
                            jsonArrayLabelGroup.add(obj.optJSONArray("2"));
                        } else {
                            jsonArrayLabelGroup.add(new JSONArray());
                        }
                        if (obj.optJSONArray("3") != null) {
                            jsonArrayLabelGroup.add(obj.optJSONArray("3"));
                        } else {
                            jsonArrayLabelGroup.add(new JSONArray());
                        }
                        if (obj.optJSONArray("4") != null) {
                            jsonArrayLabelGroup.add(obj.optJSONArray("4"));
                        } else {
                            jsonArrayLabelGroup.add(new JSONArray());
                        }
                        if (obj.optJSONArray("5") != null) {
                            jsonArrayLabelGroup.add(obj.optJSONArray("5"));
                        } else {
                            jsonArrayLabelGroup.add(new JSONArray());
                        }
                        for (JSONArray labelGroup : jsonArrayLabelGroup) {
                            ArrayList<NamedItem> labels = new ArrayList<>();
                            // Keeps at most five labels per group; a group of 7 yields its first
                            // 5.
                            for (int i = 0; i < Math.min(labelGroup.length(), 5); i++) {
                                NamedItem labelBean = new NamedItem();
                                labelBean.value = labelGroup.optJSONObject(i).optInt("labelId");
                                labelBean.label = labelGroup.optJSONObject(i).optString("labelName");
                                labels.add(labelBean);
                            }
                            labelGroups.add(labels);
                        }
                        // The labels arrive asynchronously, so a rating set before they load is
                        // applied here to show the matching group.
                        if (starPoint > 0) {
                            selectLabelGroup(starPoint - 1);
                        }
                    }
                });
    }

    /**
     * Maps the selected image items to files in adapter order, which is the index order used for
     * imageUrls. Each call builds a new list.
     */
    public List<File> getImageFiles() {
        List<Item> imageItems = getSelectedImages();
        List<File> imageFiles = new ArrayList<>();
        for (Item item : imageItems) {
            imageFiles.add(FileUtil.getFile(item.getPath()));
        }
        return imageFiles;
    }

    /**
     * Joins the names of selected labels with commas and splits them back into an array; selected
     * "A" and "B" give ["A","B"], and no selection gives null rather than an empty array.
     */
    public String[] getSelectedLabelNames() {
        List<ListItem> labelList = getView().contentLayout.bookReview.adapter.getItems();
        StringBuilder labelNames = new StringBuilder();
        for (ListItem item : labelList) {
            if (item instanceof NamedItem) {
                NamedItem labelBean = (NamedItem) item;
                if (labelBean.selected) {
                    if (!TextUtils.isEmpty(labelNames)) {
                        labelNames.append(",");
                    }
                    labelNames.append(labelBean.label);
                }
            }
        }
        return TextUtils.isEmpty(labelNames.toString()) ? null : labelNames.toString().split(",");
    }

    /**
     * Skips entries that are not picker Items, such as the add-image entry that setImages keeps at
     * the end.
     */
    public List<Item> getSelectedImages() {
        List<ListItem> imageList = getView().contentLayout.picAdapter.getItems();
        List<Item> imageItemList = new ArrayList<>();
        for (ListItem item : imageList) {
            if (item instanceof Item == false) continue;
            imageItemList.add((Item) item);
        }
        return imageItemList;
    }

    /**
     * A book comment overrides channel, channelId, star score and topic; without arguments every
     * field keeps its default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getView().getArguments() != null) {
            this.bookComment = (BookTalkPublishBean) getView().getArguments().getSerializable("bundle_key_book_comment");
            this.channel = bookComment != null ? "comment" : getView().getArguments().getString("bundle_key_channel");
            this.channelId = bookComment != null ? bookComment.bookId : 0;
            this.talkId = getView().getArguments().getString("bundle_key_talk_id");
            this.talkName = getView().getArguments().getString("bundle_key_talk_name");
            this.isComment = this.bookComment != null;
            this.starPoint = bookComment != null ? bookComment.starPoint : 0;
            if (bookComment != null) {
                this.talkId = bookComment.talkId;
                this.talkName = bookComment.talkName;
            }
        }
    }

    /**
     * Maps a channel to its localized label for failure tracking; an unknown or null channel
     * yields the literal string "null".
     */
    public String getTopicTitle(String topicChannel) {
        String postTopic = "null";
        if (TextUtils.equals(topicChannel, "comment")) {
            postTopic = ResourceUtil.getString(R.string.book_comment_topic);
        } else if (TextUtils.equals(topicChannel, "discussion")) {
            postTopic = ResourceUtil.getString(R.string.discuss_topic);
        } else if (TextUtils.equals(topicChannel, "chapter")) {
            postTopic = ResourceUtil.getString(R.string.ugc_chapter_discuss);
        } else if (TextUtils.equals(topicChannel, "paragraph")) {
            postTopic = ResourceUtil.getString(R.string.ugc_paragraph_discuss);
        }
        return postTopic;
    }

    /**
     * Builds the URI list from Item entries only. The position is passed through unchanged, so it
     * must index that filtered list.
     */
    public void previewImages(int[] ints, int position) {
        List<ListItem> imageItemList = getView().contentLayout.picAdapter.getItems();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (ListItem item : imageItemList) {
            if (item instanceof Item == false) continue;
            imageUris.add(((Item) item).uri);
        }
        AppRouter.previewImageUris(imageUris, position, ints);
    }

    /**
     * Clears the list and adds the add-image entry first. The selected items are then inserted at
     * size - 1 so the entry stays last; 3 images give [img1, img2, img3, entry]. A null input
     * leaves the list unchanged.
     */
    public void setImages(List<Item> imageItems) {
        if (imageItems == null) return;
        BaseAdapter adapter = getView().contentLayout.picAdapter;
        List<ListItem> imageList = adapter.getItems();
        imageList.clear();
        //末尾保留添加图片的入口，选中的图片插在它前面
        adapter.addItem(new PositionItem(1));
        imageList.addAll(imageList.size() - 1, imageItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a local copy of the post just made, with zero likes and replies, the current time and
     * the current user's profile. Book comments also get their tags, star score and book. It then
     * hides the loading dialog, opens the detail page and finishes the fragment.
     */
    public void sendTopic(String topicId, String title, String content, String talkId, String[] imageUrls, String[] labelNames, int starPoint) {
        TopicBean bean = new TopicBean();
        bean.channel = channel;
        bean.channelId = String.valueOf(channelId);
        bean.topicId = topicId;
        bean.originalContent = content;
        bean.title = title;
        bean.likeNum = 0;
        bean.replyNum = 0;
        bean.createTimeTs = DateUtil.getNowMills();
        bean.userName = VipUtil.getUserName();
        bean.avatarUrl = VipUtil.getSessionId();
        bean.nickName = VipUtil.getDisplayName();
        bean.mIsLike = false;
        bean.imgs = imageUrls == null ? null : Arrays.asList(imageUrls);
        // The topic ids are split on commas, and each id is paired with a name by buildTalkList.
        bean.talks = buildTalkList(talkId.split(","));
        ProfileBean profileBean = new ProfileBean();
        profileBean.userType = VipUtil.getUserType();
        profileBean.userName = VipUtil.getUserName();
        profileBean.nick = VipUtil.getDisplayName();
        profileBean.avatar = VipUtil.getSessionId();
        bean.profileBean = profileBean;
        if ("comment".equals(bean.channel)) {
            bean.starTags = labelNames != null ? Arrays.asList(labelNames) : null;
            bean.star = starPoint;
            bean.bookBean = toSimpleBook(bookComment);
        }
        ToastUtil.hideLoading();
        ToastUtil.showToast(ResourceUtil.getString(R.string.publisher_success));
        AppRouter.openTopicDetailByBean(bean);
        getView().finish();
    }

    /**
     * The position is an adapter position over all entries, including the add-image entry.
     */
    public void removeImage(int position) {
        BaseAdapter adapter = getView().contentLayout.picAdapter;
        adapter.getItems().remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * The gates run in order: account check, comment switch, network, then input validation. Only
     * validateInput shows the loading dialog, so earlier exits show none.
     */
    public void onPublishClick() {
        if (!VipUtil.checkVipOrBind()) {
            return;
        }
        if (SwitchConfig.isCommentDisabled()) return;
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }

        if (!validateInput()) {
            return;
        }

        // With no images the topic is submitted at once with imageUrls null. Otherwise the array
        // is allocated first, so upload callbacks can write their slots by index.
        if (getImageFiles().size() == 0) {
            imageUrls = null;
            submitTopic();
        } else {
            imageUrls = new String[getImageFiles().size()];
            ImageHelper.compressImages(getImageFiles(), new FileProcessListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file, int i) {
                    // Once any step has failed, files compressed later are not uploaded.
                    if (hasError) return;
                    uploadImage(file.getAbsolutePath(), i);
                }

                @Override
                public void onError(Throwable e) {
                    onPublishFailed(ResourceUtil.getString(R.string.publisher_submit_image_err_msg));
                }
            });
        }
    }

    /**
     * The argument is a zero-based group index, not a star score, so a rating of 3 selects index
     * 2. Nothing changes if the labels have not loaded yet or the index is out of range.
     */
    public void selectLabelGroup(int starPoint) {
        if (labelGroups == null) {
            return;
        }
        if (starPoint < labelGroups.size()) {
            ArrayList<NamedItem> labels = labelGroups.get(starPoint);
            for (NamedItem labelItem : labels) {
                labelItem.viewType = LABEL_VIEW_TYPE;
            }
            getView().contentLayout.bookReview.adapter.setItems(new ArrayList<ListItem>(labels));
        }
    }

    /**
     * Each URL is stored at its image's index, so the order matches the selection whatever order
     * the uploads finish in. When the count reaches the array length with no error, for example
     * the third success of three, the topic is submitted.
     */
    public void uploadImage(String filePath, final int imageIndex) {
        SignedNetHelper.getInstance().uploadFile(ApiEndpoints.ugcUploadUrl, filePath,
                new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        if (!isViewAttached()) return;
                        onPublishFailed(ResourceUtil.getString(R.string.publisher_submit_image_err_msg));
                    }

                    @Override
                    public void onResult(JSONObject data, boolean isCache) {
                        super.onResult(data, isCache);
                        String imgUrl = data.optString("img");
                        imageUrls[imageIndex] = imgUrl;
                        uploadedCount++;
                        if (uploadedCount == imageUrls.length && !hasError) {
                            submitTopic();
                        }
                    }
                });
    }

    /**
     * Setting hasError first stops pending uploads from submitting. An empty or null message falls
     * back to the generic failure text, and the failure is tracked under the channel label from
     * getTopicTitle.
     */
    public void onPublishFailed(String failMessage) {
        hasError = true;
        ToastUtil.hideLoading();
        ToastUtil.showToast(TextUtils.isEmpty(failMessage) ? ResourceUtil.getString(R.string.reply_failed_tips) : failMessage);
        LogUtil.e("CCC", "发帖失败 ：" + failMessage);
        String type = getTopicTitle(channel);
        int wordCount = getView().contentLayout.contentEditText.getMentionText().toString().length();
        ForumTracker.reportTopicSubmit(type, wordCount,
                imageUrls == null ? 0 : imageUrls.length,
                Math.max(channelId, 0), false, failMessage);
    }
}
