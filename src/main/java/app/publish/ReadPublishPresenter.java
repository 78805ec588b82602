/*
 * Drives a comment composer for a book chapter or paragraph. onCreate reads the target ids,
 * attitude code and skin from the fragment arguments, rejects invalid ids and restores a saved
 * draft only if it belongs to the same chapter (and paragraph). publish() either submits text
 * directly, or compresses each selected image, uploads it, and calls submitPublish once every
 * upload has reported success. submitPublish posts the text with a JSON "extern" block and returns
 * the new topic to the caller through the fragment's and activity's result intent. The fields
 * imageUrls, uploadedCount and cancelled are shared by the upload callbacks, so publish() resets
 * them before each attempt.
 */
package app.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.api.ApiEndpoints;
import app.file.FileProcessListener;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.reading.helper.CommentFace;
import app.reading.helper.ReadingUiHelper;
import app.recycler.ListItem;
import app.ugc.UgcBeanParser;
import app.ui.ImageHelper;

import account.VipUtil;

import analytics.SwitchConfig;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.read.ui.fragment.ReadPublishUgcFragment;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import reader.ad.ReadConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadPublishPresenter extends FragmentPresenter<ReadPublishUgcFragment> {
    public int bookId;
    public int chapterId;
    public int paragraphId;
    public String reference;
    public String chapterName;   // 章节名称
    public String bookName;
    public String draftContent;  // 草稿内容
    public boolean isThemeValid; // 是否能使用自定义主题
    public SimpleReadSkinInfo skinInfo;
    /**
     * Sized by publish() to the number of image files, and each slot is filled by uploadImage at
     * the image's index; null means no images, which submitPublish and the trackers count as zero.
     */
    public String[] imageUrls = null; // 上传到服务器后的图片url
    /**
     * Counts successful uploads; when it reaches imageUrls.length the content is submitted.
     */
    public int uploadedCount;
    /**
     * Set by onPublishFailed so that compression or upload callbacks arriving later neither start
     * uploads nor submit.
     */
    public boolean cancelled;
    public int maxTextLength;  // 输入的最大字数
    /**
     * -1 means no attitude chosen; -2 in the arguments selects AI drawing mode before the validity
     * check can reset the label.
     */
    public int attitudeLabel; // 表情
    public boolean skinEnabled; // 是否使用自定义主题
    public boolean isAiDrawMode;

    /**
     * Index into the view's llStyle children, read by getTagText in AI drawing mode.
     */
    public int selectedTagIndex = 0; // 默认选中第一个标签
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        // The input limit is fixed at 150 characters whatever the arguments say.
        maxTextLength = 150;
        if (bundle != null) {
            // Missing ids default to -1, which fails hasValidParams for book and chapter and makes
            // isParagraph false for the paragraph.
            bookId = bundle.getInt("bookId", -1);
            chapterId = bundle.getInt("chapterId", -1);
            chapterName = bundle.getString("chapterName", "");
            bookName = bundle.getString("bookName", "");
            paragraphId = bundle.getInt("paragraphId", -1);
            reference = bundle.getString("reference", "");
            isThemeValid = bundle.getBoolean("themeValid", false);
            // 表态参数
            attitudeLabel = bundle.getInt("BUNDLE_ATTITUDE_LABEL", -1);
            // The mode is taken before the containsFace check below, so a later reset of
            // attitudeLabel to -1 does not change it.
            isAiDrawMode = attitudeLabel == -2;
            skinInfo = bundle.getParcelable("simple_skin");
            if (skinInfo != null) {
                skinInfo.loadResources(bookId);
            }
            // 检查表态code是否合法
            if (!CommentFace.containsFace(attitudeLabel)) {
                // Unknown attitude codes are treated as no attitude.
                attitudeLabel = -1;
            }
        }
        // 检查参数是否合法
        if (!hasValidParams()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.params_error));
            getView().finish();
        }

        // 草稿内容
        if (isParagraph()) {
            // One draft is kept per book and kind, stored as "chapterId-#-paragraphId-#-text": for
            // chapter 12, paragraph 3 the prefix is "12-#-3-#-" and "12-#-3-#-hello" restores
            // "hello". A draft for another position is left untouched; a matching one is cleared
            // so it is restored only once.
            String key = "BOOK_UGC_DRAFT_PARAGRAPH" + bookId;
            String content = ConfigKeys.BOOK_STORE.getString(key, null);
            if (!TextUtils.isEmpty(content)) {
                String prefix = "" + chapterId + "-#-" + paragraphId + "-#-";
                if (content.startsWith(prefix)) {
                    draftContent = content.substring(prefix.length());
                    ConfigKeys.BOOK_STORE.putString(key, null);
                }
            }
        } else {
            // Chapter drafts use the shorter prefix "chapterId-#-", e.g. "12-#-" for chapter 12.
            String key = "BOOK_UGC_DRAFT_CHAPTER" + bookId;
            String content = ConfigKeys.BOOK_STORE.getString(key, null);
            if (!TextUtils.isEmpty(content)) {
                String prefix = "" + chapterId + "-#-";
                if (content.startsWith(prefix)) {
                    draftContent = content.substring(prefix.length());
                    ConfigKeys.BOOK_STORE.putString(key, null);
                }
            }
        }
        // The custom skin is used only when the theme is allowed and night mode is on; the flag is
        // passed to loading and toast calls.
        skinEnabled = isThemeValid && ReadConfig.isNightMode();
    }

    /**
     * Writes the same prefixed format onCreate parses. Empty text is ignored, so a stored draft is
     * never replaced by a blank one, but a new draft replaces any earlier draft of the same book
     * and kind even for another chapter.
     */
    public void saveDraft(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (isParagraph()) {
            String key = "BOOK_UGC_DRAFT_PARAGRAPH" + bookId;
            content = "" + chapterId + "-#-" + paragraphId + "-#-" + content;
            ConfigKeys.BOOK_STORE.putString(key, content);
        } else {
            String key = "BOOK_UGC_DRAFT_CHAPTER" + bookId;
            content = "" + chapterId + "-#-" + content;
            ConfigKeys.BOOK_STORE.putString(key, content);
        }
    }

    /**
     * 发布
     * 无图片：直接发布内容；有图片：先上传图片，再发布内容
     */
    public void publish() {
        // Login, comment switch and network checks all abort without touching the upload state.
        if (!VipUtil.checkVipOrBind()) { // 检查登录状态
            return;
        }
        if (SwitchConfig.isCommentDisabled()) {
            return;
        }
        if (NetUtil.isInvalid()) {
            ReadingUiHelper.showToastRes(R.string.common_net_error);
            return;
        }
        // Reset so a failure in a previous attempt does not block this one.
        cancelled = false;
        uploadedCount = 0;
        List<File> files = getImageFiles();
        // With no images the text is submitted without the emptiness check used below; in AI
        // drawing mode getImageItems returns null, so this path is always taken there.
        if (files.size() == 0) {
            ToastUtil.showLoading(ResourceUtil.getString(R.string.publisher_load_progress), null, skinEnabled);
            // 无图片
            imageUrls = null;
            submitPublish(); // 发布内容
            return;
        }
        // 有图片
        if (getView().getContentText().length() == 0) {
            // 内容为空
            ReadingUiHelper.showToastRes(R.string.read_publish_no_text_tips);
            return;
        }
        ToastUtil.showLoading(ResourceUtil.getString(R.string.publisher_load_progress), null, skinEnabled);

        // Allocated before compression so each callback can fill its own index, whatever order
        // they finish in.
        imageUrls = new String[files.size()];
        ImageHelper.compressImages(files, new FileProcessListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file, int index) {
                // After any failure, the remaining compressed files are not uploaded.
                if (cancelled) {
                    return;
                }
                uploadImage(file.getAbsolutePath(), index);
            }

            @Override
            public void onError(Throwable e) {
                onPublishFailed(ResourceUtil.getString(R.string.reply_failed_tips));
            }
        });
    }

    /**
     * Builds a hashtag from the selected style chip: a tag "Ink" becomes " #Ink# ". A single space
     * is returned when the view or llStyle is missing, the index is out of range, the child is not
     * a TextView, or the chip shows the ai_draw_style_1 string.
     */
    private String getTagText() {
        // 根据选中的标签索引获取标签文本
        if (getView() == null || getView().llStyle == null) {
            return " ";
        }
        int childCount = getView().llStyle.getChildCount();
        if (childCount <= 0 || selectedTagIndex >= childCount) {
            return " ";
        }
        View view = getView().llStyle.getChildAt(selectedTagIndex);
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (TextUtils.equals(text, ResourceUtil.getString(R.string.ai_draw_style_1))) {
                return " ";
            }
            return " #" + text + "# ";
        }
        return " ";
    }

    private void showPublishSuccessTips() {
        if (isAiDrawMode) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.read_publish_success_ai_draw_tips), skinEnabled);
        } else {
            ReadingUiHelper.showToastRes(R.string.read_publish_success_tips);
        }
    }

    /**
     * 发布评论
     */
    public void submitPublish() {
        // Also reached from upload callbacks, so it stops once the fragment is detached.
        if (!isViewAttached()) {
            return;
        }
        String content;
        if (isAiDrawMode) {
            // AI drawing posts are the fixed prefix string, then the tag text, then the typed
            // text.
            content = ResourceUtil.getString(R.string.read_publish_ai_draw_pre) + getTagText() + getView().getContentText();
        } else {
            content = getView().getContentText();
        }
        String errorMsg = ResourceUtil.getString(R.string.read_publish_failed_tips);
        boolean isParagraph = isParagraph();
        String channel = isParagraph ? "paragraph" : "chapter";
        // For book 5, chapter 12, paragraph 3 this gives "5_12_3"; a chapter comment gives "5_12".
        String channelId = bookId + "_" + chapterId + (isParagraph ? "_" + paragraphId : "");
        // extern
        JSONObject externJson = new JSONObject();
        // A JSONException is only printed, and whatever was already put into externJson is still
        // sent.
        try {
            externJson.putOpt("book_id", bookId);
            externJson.putOpt("chapter_id", chapterId);
            externJson.putOpt("chapter_name", chapterName);
            externJson.putOpt("book_name", bookName);
            if (imageUrls != null && imageUrls.length > 0) {
                externJson.putOpt("images", UgcBeanParser.buildImageArray(imageUrls));
            }
            if (isParagraph) {
                externJson.putOpt("paragraph_id", paragraphId);
                externJson.putOpt("reference", reference);
            }
            // The attitude is sent only outside AI mode and when one was chosen.
            if (!isAiDrawMode && attitudeLabel != -1) {
                externJson.putOpt("attitude_label", attitudeLabel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Effectively final copy so the callbacks can read the content.
        String finalContent = content;
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.topicSubmitUrl, new ToastCallback<JSONObject>(errorMsg, skinEnabled) {
            @Override
            public void onResult(JSONObject data, boolean success) {
                super.onResult(data, success);
                if (!isViewAttached()) {
                    return;
                }
                ToastUtil.hideLoading();
                // A paragraph comment carrying an attitude gets no success toast.
                if (isParagraph) {
                    if (attitudeLabel == -1) {
                        showPublishSuccessTips(); // 段评且未选择表态才显示发布成功
                    }
                } else {
                    showPublishSuccessTips();
                }
                app.forum.ForumTracker.reportBookCommentSubmit(app.forum.ForumTracker.getTopicTypeLabel(channel), finalContent.length(), imageUrls == null ? 0 : imageUrls.length,
                        String.valueOf(bookId), String.valueOf(chapterId), CommentFace
                                .getFaceName(attitudeLabel), true, null);
                // Returns the posted comment to the caller, including the topicId from the
                // response and the extern JSON as text.
                Intent intent = new Intent();
                intent.putExtra("chapterId", chapterId);
                intent.putExtra("paragraphId", paragraphId);
                intent.putExtra("content", finalContent);
                intent.putExtra("extern", externJson.toString());
                intent.putExtra("channel", channel);
                intent.putExtra("topicId", data.optString("topicId"));
                if (!isAiDrawMode && attitudeLabel != -1) {
                    intent.putExtra("BUNDLE_ATTITUDE_LABEL", attitudeLabel);
                    intent.putExtra("BUNDLE_LOCATION", getView().getEtImgLocation());
                }
                // Set result for both the fragment and the hosting activity
                getView().setResult(Activity.RESULT_OK, intent);
                // The result is set on the fragment and on its activity before finishing.
                getView().getActivity().setResult(Activity.RESULT_OK, intent);
                getView().finish();
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                ToastUtil.hideLoading();
                // On error code 6009 the chosen face is consumed through CommentFace, cleared, and
                // the selection UI updated; the tracker below then reports the cleared label.
                if (e.code == 6009) {
                    CommentFace.consumeFaces(attitudeLabel);
                    //去掉选中的表情
                    attitudeLabel = -1;
                    getView().updateLabelSelection(attitudeLabel, true);
                }
                app.forum.ForumTracker.reportBookCommentSubmit(app.forum.ForumTracker.getTopicTypeLabel(channel), finalContent.length(), imageUrls == null ? 0 : imageUrls.length,
                        String.valueOf(bookId), String.valueOf(chapterId), CommentFace
                                .getFaceName(attitudeLabel), false, e.msg);
            }
        }, Param.ofType1("channel", channel), Param.ofType1("channelId", channelId), Param.ofType1("content", content), Param.ofType1("externJson", externJson.toString()));
    }

    /**
     * 发布失败之后做一些处理。
     * <p>
     * 这里只会在submitPublish()之前失败，即 文件转化 或 图片上传 失败。
     *
     * @param error 错误信息
     */
    public void onPublishFailed(String error) {
        // Shared by compression and upload failures; it can run once per failing image, each time
        // hiding the loader, toasting and reporting.
        cancelled = true;
        ToastUtil.hideLoading();
        ToastUtil.showToast(error);
        if (getView() != null) {
            app.forum.ForumTracker.reportBookCommentSubmit(app.forum.ForumTracker.getTopicTypeLabel(getTargetType()), getView().getContentText().length(), imageUrls == null ? 0 : imageUrls.length,
                    String.valueOf(bookId), String.valueOf(chapterId), CommentFace
                            .getFaceName(attitudeLabel), false, error);
        }
    }

    /**
     * 上传图片
     *
     * @param url   图片本地路径
     * @param index 图片在数组中的索引
     */
    private void uploadImage(String url, final int index) {
        // Each image is uploaded separately with the VIP token; only successful results increment
        // uploadedCount, so after a failure the count never reaches the total.
        SignedNetHelper.getInstance().uploadFile(ApiEndpoints.ugcUploadUrl, url, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                onPublishFailed(ResourceUtil.getString(R.string.reply_failed_tips));
            }

            @Override
            public void onResult(JSONObject data, boolean success) {
                super.onResult(data, success);
                // The server URL is read from "img" and stored at the image's original index, so
                // imageUrls keeps the selection order.
                String imgUrl = data.optString("img");
                imageUrls[index] = imgUrl;
                uploadedCount++;
                // The cancelled check stops a submit after another image has already failed.
                if (uploadedCount == imageUrls.length && !cancelled) {
                    submitPublish(); // 所有图片上传完成，发布内容
                }
            }
        }, Param.ofType1("token", VipUtil.getVipInfoJson()));
    }

    /**
     * 获取图片
     *
     * @return 图片文件列表
     */
    public List<File> getImageFiles() {
        // Maps each selected item's path to a File; an empty list comes back when getImageItems
        // returns null, which publish treats as no images.
        List<File> result = new ArrayList<>();
        List<Item> items = getImageItems();
        if (items == null) {
            return result;
        }
        for (Item item : items) {
            result.add(FileUtil.getFile(item.getPath()));
        }
        return result;
    }

    /**
     * 设置图片列表
     *
     * @param items 图片列表
     */
    public void setImageItems(List<Item> items) {
        // Replaces the adapter's list contents in place and hides the image list when it ends up
        // empty; a null list leaves everything unchanged.
        if (items == null || getView().imgAdapter == null) {
            return;
        }
        BaseAdapter adapter = getView().imgAdapter;
        List<ListItem> list = adapter.getItems();
        list.clear();
        list.addAll(items);
        adapter.notifyDataSetChanged();
        getView().imgListRv.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取当前选择的图片
     *
     * @return 当前选择的图片，AI绘画模式下为null
     */
    public List<Item> getImageItems() {
        // Only Item entries are returned; other ListItem kinds in the adapter are skipped.
        if (isAiDrawMode || getView() == null || getView().imgAdapter == null) {
            return null;
        }
        List<ListItem> items = getView().imgAdapter.getItems();
        List<Item> list = new ArrayList<>();
        for (ListItem item : items) {
            if (item instanceof Item) {
                list.add((Item) item);
            }
        }
        return list;
    }

    /**
     * 找到要删除的位置并移除图片
     *
     * @param position 要删除的图片在列表中的位置
     */
    public void removeImageAt(int position) {
        // position must be a valid index into the adapter list; the image list is hidden once the
        // last image is removed.
        if (getView().imgAdapter == null) {
            return;
        }
        BaseAdapter adapter = getView().imgAdapter;
        List<ListItem> items = adapter.getItems();
        items.remove(position);
        adapter.notifyDataSetChanged();
        getView().imgListRv.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public String getTargetType() {
        return isParagraph() ? "paragraph" : "chapter";
    }

    public boolean isParagraph() {
        // Paragraph 0 counts as a paragraph; only negative ids, such as the default -1, mean a
        // chapter comment.
        return paragraphId >= 0;
    }

    public boolean hasValidParams() {
        return bookId > 0 && chapterId > 0; // 书籍和章节id均为正数才能通过检查
    }
}
