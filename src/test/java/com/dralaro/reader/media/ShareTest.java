package com.dralaro.reader.media;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiEndpoints;
import app.permission.AppRouter;
import share.ShareHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ShareTest {

    private Activity openShareSheet() {
        MediaSupport.homeAsUser();
        AppRouter.shareBook(1001, "山海行记", "", ShareHelper.buildShareUrl(1001, 0));
        return MediaSupport.startNext();
    }

    private void tap(Activity sheet, String label) {
        View item = (View) AppTestSupport.findText(sheet.getWindow().getDecorView(), label).getParent();
        item.performClick();
        AppTestSupport.settle(500);
    }

    // J31 share: the book share sheet offers the channels; "link" copies the book's share page address and closes
    @Test
    public void shareSheetCopiesBookLink() {
        Activity sheet = openShareSheet();
        assertTrue(MediaSupport.texts(sheet).containsAll(java.util.Arrays.asList("微信", "朋友圈", "QQ", "链接")));
        tap(sheet, "链接");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(ApiEndpoints.bookShareUrl + "?bid=1001&shareFrom=Link", copied);
        assertEquals("链接已复制", AppTestSupport.lastToast());
        assertTrue(sheet.isFinishing());
    }

    // J31 share: WeChat and QQ are not available; the user is told so and the sheet stays open
    @Test
    public void wechatAndQqUnavailableAreReported() {
        Activity sheet = openShareSheet();
        tap(sheet, "微信");
        assertEquals("未安装微信", AppTestSupport.lastToast());
        tap(sheet, "QQ");
        assertEquals("未安装QQ", AppTestSupport.lastToast());
        assertFalse(sheet.isFinishing());
    }
}
