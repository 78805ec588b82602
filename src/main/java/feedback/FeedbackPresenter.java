/*
 * Backs the report screen. On creation it reads the fragment's arguments into origin fields, and
 * submit() turns the selected reason views into a type string and posts it with the report text.
 * The source argument picks the mode: 1 for posts, 2 for reading and 3 for feedback. The mode
 * decides which reasons count, how "other" is numbered and whether chapter fields are sent. On a
 * result the user gets a success toast, and the view is finished if it is still attached.
 */
package feedback;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.common.ui.fragment.ReportFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import net.ellazo.Param;

public class FeedbackPresenter extends FragmentPresenter<ReportFragment> {

    public String origin;
    public String originId;
    public String originName;
    public int chapterId;
    public String chapterName;

    public boolean isReading;
    public boolean isFeedback;
    public boolean isPosts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the string fields stay null, chapterId stays 0 and source stays -1, so
        // origin becomes "unknown".
        Bundle bundle = getView().getArguments();
        int source = -1;
        if (bundle != null) {
            source = bundle.getInt("BUNDLE_SOURCE", -1);
            originId = bundle.getString("BUNDLE_SOURCE_ID", "");
            originName = bundle.getString("BUNDLE_SOURCE_NAME", "");
            chapterId = bundle.getInt("chapterId", -1);
            chapterName = bundle.getString("chapterName", "unknown");
        }

        if (source == 1) {
            origin = "posts";
        } else if (source == 2) {
            origin = "reading";
        } else if (source == 3) {
            origin = "feedback";
        } else {
            origin = "unknown";
        }

        // At most one flag is true. An unknown source leaves all three false, so submit uses the
        // non-posts reason list and sends no chapter fields.
        isFeedback = source == 3;
        isReading = source == 2;
        isPosts = source == 1;
    }

    public void submit() {
        // Without an attached view there is nothing to read, so the call is dropped silently.
        if(!isViewAttached()){
            return;
        }
        String report = getView().getContentText();
        //反馈类型为其他则校验补充内容不能为空
        if(getView().reasonOther!=null && getView().reasonOther.isSelected()) {
            if (TextUtils.isEmpty(report)) {
                ToastUtil.showToast(R.string.report_content_hint);
                return;
            }
        }

        String type;
        // Feedback mode ignores the reason views and always sends type "3".
        if(isFeedback) {
            type = "3";
        }else {
            // Each selected reason is added as ",n", and substring(1) drops the leading comma: in
            // posts mode with reasons one, three and other selected, this gives ",1,3,10" and then
            // "1,3,10".
            StringBuilder sb = new StringBuilder();
            if (getView().reasonOne.isSelected()) {
                sb.append(",");
                sb.append(1);
            }
            if (getView().reasonTwo.isSelected()) {
                sb.append(",");
                sb.append(2);
            }
            if (getView().reasonThree.isSelected()) {
                sb.append(",");
                sb.append(3);
            }
            if (getView().reasonFour.isSelected()) {
                sb.append(",");
                sb.append(4);
            }
            if (getView().reasonFive.isSelected()) {
                sb.append(",");
                sb.append(5);
            }
            if (isPosts) {
                if (getView().reasonSix.isSelected()) {
                    sb.append(",");
                    sb.append(6);
                }
                if (getView().reasonSeven.isSelected()) {
                    sb.append(",");
                    sb.append(7);
                }
                if (getView().reasonEight.isSelected()) {
                    sb.append(",");
                    sb.append(8);
                }
                if (getView().reasonNine.isSelected()) {
                    sb.append(",");
                    sb.append(9);
                }
            }
            if (getView().reasonOther.isSelected()) {
                sb.append(",");
                // The "other" code follows the last listed reason: 10 in posts mode, 6 otherwise.
                sb.append(isPosts ? 10 : 6);
            }
            type = sb.substring(1);
        }
        // submit_fail is the text handed to ToastCallback, and the progress text is set on the
        // shared helper before posting.
        String message = ResourceUtil.getString(R.string.submit_fail);
        SignedNetHelper.getInstance().setProgress(true, ResourceUtil.getString(R.string.common_submit_ing));
        // Chapter id and name are sent only in reading mode and are null otherwise; the origin
        // fields go out in every mode.
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.reportUrl, new ToastCallback<Object>(message) {
            @Override
            public void onResult(Object localResult, boolean usingSign) {
                ToastUtil.showToast(R.string.submit_success);
                // The view can detach while the request runs, so it is checked again before
                // finishing.
                if (isViewAttached()) {
                    getView().finish();
                }
            }
        }, Param.ofType1("type", type),
                Param.ofType1("origin", origin),
                Param.ofType1("originId", originId),
                Param.ofType1("originName", originName),
                Param.ofType1("chapterId", isReading ? String.valueOf(chapterId) : null),
                Param.ofType1("chapterName", isReading ? chapterName : null),
                Param.ofType1("msg", report)
        );
    }
}
