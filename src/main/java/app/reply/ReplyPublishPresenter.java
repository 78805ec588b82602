/*
 * Composes and sends a reply. onCreate reads the target ids, level and target user from the
 * arguments. The image adapter holds the selected images followed by one trailing PositionItem.
 * publish checks login, the comment switch and the network, then either submits at once or
 * compresses the images, uploading each one as soon as its compression succeeds. Each returned URL
 * is stored in imagePaths by index, and the reply is submitted once the upload count reaches the
 * array length. Any failure goes through onPublishFailed, whose uploadFailed flag stops further
 * uploads and the submission. On success, the ids, content and image JSON are returned to the
 * caller through setResult before the screen finishes.
 */
package app.reply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.ugc.ui.fragment.ReplyPublishFragment;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import account.VipUtil;
import analytics.SwitchConfig;
import app.api.ApiEndpoints;
import app.file.FileProcessListener;
import app.forum.ForumTracker;
import app.items.PositionItem;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.ui.ImageHelper;
import app.ugc.UgcBeanParser;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

public class ReplyPublishPresenter extends FragmentPresenter<ReplyPublishFragment> {

    public int replyLevel;
    /**
     * insertTopReplyId is not used for sending and is only passed back unchanged in the result
     * intent.
     */
    public String parentId, topReplyId, insertTopReplyId;
    public String topicId, channel, replyHint;
    public String userName, userNick;
    public String content, externJson;
    /**
     * replyEnabled is set only in onCreate, from night mode and the current-read-page argument.
     */
    public boolean isChapterReply, replyEnabled;
    public boolean isCurrentReadPage;
    // 已上传的图片数量
    public int uploadedCount;
    /**
     * Null when the reply has no images; otherwise holds one slot per image, filled by the upload
     * for that index.
     */
    public String[] imagePaths = null;
    /**
     * Set by onPublishFailed and reset at the start of each publish; it blocks further uploads and
     * the final submission.
     */
    public boolean uploadFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            topicId = bundle.getString("topicId");
            channel = bundle.getString("BUNDLE_KEY_CHANNEL");
            parentId = bundle.getString("parentId");
            topReplyId = bundle.getString("topReplyId");
            replyLevel = bundle.getInt("level");
            isChapterReply = bundle.getBoolean("isChapterReply");
            insertTopReplyId = bundle.getString(ReplyPublishFragment.RESULT_INSERT_TOP_REPLY_ID);
            userName = bundle.getString("user_name");
            userNick = bundle.getString("user_nick");
            // 设置回复Hint
            if (userName != null) {
                replyHint = ResourceUtil.getString(R.string.reply_publish_to_user, VipUtil.getDisplayName(userName, userNick));
            } else {
                replyHint = ResourceUtil.getString(R.string.read_publish_hint);
            }
            LogUtil.i("CCC", "帖子Id = " + topicId + "  父级 Id = " + parentId + "  mTopReplyId = " + topReplyId + "  mLevel = " + replyLevel + "  mInsertTopReplyId" + insertTopReplyId);
            LogUtil.i("CCC", "父级UserName = " + userName + "  父级昵称 = " + userNick);
            isCurrentReadPage = bundle.getBoolean("BUNDLE_KEY_IS_CURRENT_READ_PAGE");
            // True only in night mode and when opened from the current reading page; every other
            // case, including a second onCreate, sets false.
            if (ReadingUiHelper.isNightMode() && isCurrentReadPage) {
                replyEnabled = true;
            } else {
                replyEnabled = false;
            }
        }
    }

    public boolean isReplyEnabled() {
        return replyEnabled;
    }

    public List<File> getImageFiles() {
        List<File> imageFiles = new ArrayList<>();
        // Rebuilds the list from the adapter on every call, so its size reflects the current
        // selection.
        for (Item item : getSelectedImageItems()) {
            imageFiles.add(FileUtil.getFile(item.getPath()));
        }
        return imageFiles;
    }

    public List<Item> getSelectedImageItems() {
        List<Item> items = new ArrayList<>();
        // Returns an empty list once the view is gone, which makes publish take the no-image path.
        if (getView() == null) {
            return items;
        }
        for (ListItem item : getView().imageAdapter.getItems()) {
            // Only Item rows are kept, so the trailing PositionItem is excluded.
            if (item instanceof Item) {
                items.add((Item) item);
            }
        }
        return items;
    }

    public void setImageItems(List<Item> items) {
        // A null list leaves the current selection untouched, whereas an empty list clears it down
        // to the trailing item.
        if (items == null) {
            return;
        }
        BaseAdapter adapter = getView().imageAdapter;
        List<ListItem> adapterItems = adapter.getItems();
        adapterItems.clear();
        // 添加末尾项
        adapter.addItem(new PositionItem(2));
        // 增加选择的图片
        adapterItems.addAll(adapterItems.size() - 1, items);
        adapter.notifyDataSetChanged();
    }

    public void removeImageAt(int position) {
        BaseAdapter adapter = getView().imageAdapter;
        // The position is an adapter index, which counts the trailing PositionItem.
        adapter.getItems().remove(position);
        adapter.notifyDataSetChanged();
    }

    public void publish() {
        // 必须登录才能操作
        if (!VipUtil.checkVipOrBind()) {
            return;
        }
        if (SwitchConfig.isCommentDisabled()) {
            return;
        }

        // Resetting state here lets a previous failure or partial upload not block this attempt;
        // content stays empty until submitReply reads the editor.
        content = "";
        uploadFailed = false;
        uploadedCount = 0;

        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }

        ToastUtil.showLoading(ResourceUtil.getString(R.string.publisher_load_progress));

        // With no images the reply is submitted at once with imagePaths null, which makes both
        // reports count 0 images.
        if (getImageFiles().size() == 0) {
            imagePaths = null;
            submitReply();
            return;
        }

        // 实例化图片数组
        imagePaths = new String[getImageFiles().size()];
        // 逐个处理图片并上传
        ImageHelper.compressImages(getImageFiles(), new FileProcessListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file, int index) {
                if (!isViewAttached()) {
                    return;
                }
                if (uploadFailed) {
                    return;
                }

                uploadImage(file.getAbsolutePath(), index);
            }

            @Override
            public void onError(Throwable e) {
                if (!isViewAttached()) {
                    return;
                }

                // A compression error fails the whole publish and marks uploadFailed, so any later
                // compressed files are not uploaded.
                onPublishFailed(ResourceUtil.getString(R.string.reply_failed_tips));
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path, final int index) {
        SignedNetHelper.getInstance().uploadFile(ApiEndpoints.ugcUploadUrl, path, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onError(NetException error) {
                super.onError(error);
                if (!isViewAttached()) {
                    return;
                }
                onPublishFailed(ResourceUtil.getString(R.string.reply_failed_tips));
            }

            @Override
            public void onResult(JSONObject node, boolean isCache) {
                super.onResult(node, isCache);
                if (!isViewAttached()) {
                    return;
                }
                // 此次上传结果
                String url = node.optString("img");
                // 将结果保存到数组
                imagePaths[index] = url;
                uploadedCount++;
                // 图片上传完成
                if (uploadedCount == imagePaths.length && !uploadFailed) {
                    submitReply();
                }
            }

        }, Param.ofType1("token", VipUtil.getVipInfoJson()));
    }

    private void submitReply() {
        // The text is read from the editor at submit time, after uploads finish, not when publish
        // was tapped.
        content = getView().contentEdit.getText().toString();
        // buildImagesJson receives imagePaths, which is null for a reply without images; an empty
        // result is later sent as a null parameter.
        externJson = UgcBeanParser.buildImagesJson(imagePaths);
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.replySubmitUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onError(NetException error) {
                super.onError(error);
                if (!isViewAttached()) {
                    return;
                }
                // The three listed codes show the server's own message; every other error shows
                // the generic failure text.
                switch (error.code) {
                    case 6005:
                    case 6007:
                    case 6008:
                        onPublishFailed(error.msg);
                        break;
                    default:
                        onPublishFailed(ResourceUtil.getString(R.string.reply_failed_tips));
                        break;
                }
            }

            @Override
            public void onResult(JSONObject node, boolean isCache) {
                super.onResult(node, isCache);
                if (!isViewAttached()) {
                    return;
                }
                onPublishSuccess(node);
            }
        }, Param.ofType1("topicId", String.valueOf(topicId)), Param.ofType1("parentId", String.valueOf(parentId)), Param.ofType1("topReplyId", String.valueOf(topReplyId)), Param.ofType1("level", String.valueOf(replyLevel)), Param.ofType1("content", content), Param.ofType1("externJson", TextUtils.isEmpty(externJson) ? null : externJson), Param.ofType1("token", VipUtil.getVipInfoJson()));
    }

    public void onPublishFailed(String prompt) {
        // Setting uploadFailed here makes pending compression and upload callbacks skip their work
        // and the submission.
        uploadFailed = true;
        ToastUtil.hideLoading();
        ToastUtil.showToast(prompt);
        // Reports the failure with the content length, which is 0 if the failure happened before
        // submitReply read the editor, and with the number of image slots.
        ForumTracker.reportReplySubmit(topicId, channel, replyLevel, content.length(), imagePaths == null ? 0 : imagePaths.length, false, null);
    }

    public void onPublishSuccess(JSONObject node) {
        ToastUtil.hideLoading();
        ToastUtil.showToast(ResourceUtil.getString(R.string.reply_success_tips));
        Intent intent = new Intent();
        // The server's new replyId is returned to the caller together with the ids, level, content
        // and image JSON, so the caller can insert the reply into its list without reloading.
        String replyId = node.optString("replyId");
        ForumTracker.reportReplySubmit(topicId, channel, replyLevel, content.length(), imagePaths == null ? 0 : imagePaths.length, true, null);
        intent.putExtra(ReplyPublishFragment.RESULT_REPLY_ID, replyId);
        intent.putExtra("topicId", topicId);
        intent.putExtra("parentId", parentId);
        intent.putExtra(ReplyPublishFragment.RESULT_INSERT_TOP_REPLY_ID, insertTopReplyId);
        intent.putExtra(ReplyPublishFragment.RESULT_TOP_REPLY_ID, topReplyId);
        intent.putExtra(ReplyPublishFragment.RESULT_CONTENT, content);
        intent.putExtra(ReplyPublishFragment.RESULT_LEVEL, replyLevel);
        intent.putExtra(ReplyPublishFragment.RESULT_EXTRA_JSON, externJson);
        intent.putExtra("user_name", userName);
        intent.putExtra("user_nick", userNick);
        // RESULT_OK and the intent are set before finish, so the caller receives them when this
        // screen closes.
        getView().setResult(Activity.RESULT_OK, intent);
        getView().finish();
        LogUtil.d("CCC", "发帖成功" + "  帖子ID：" + replyId);

    }
}
