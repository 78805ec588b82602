/*
 * Robolectric tests of sharing. The book tests sign in and route a share of book 1001, then take
 * the next started activity as the sheet. They tap channels by their label and check the
 * clipboard, the last toast and whether the sheet finishes. The image test writes a 600×300 PNG to
 * the cache directory and routes it as a file share. It then walks the sheet's view tree for the
 * preview bitmap and checks that the picture's 2:1 ratio survives.
 */
package com.dralaro.reader.media;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.widget.image.RoundImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.api.ApiEndpoints;
import app.permission.AppRouter;
import share.ShareHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ShareTest {

    /**
     * Shared setup for the book-share tests: the route only starts an activity, so the sheet is
     * picked up with startNext after routing.
     */
    private Activity openShareSheet() {
        MediaSupport.homeAsUser();
        AppRouter.shareBook(1001, "山海行记", "", ShareHelper.buildShareUrl(1001, 0));
        return MediaSupport.startNext();
    }

    /**
     * The label itself may not carry the click listener, so the click goes to the label's parent,
     * the channel's row; the test then settles for 500 ms before reading any effect.
     */
    private void tap(Activity sheet, String label) {
        View item = (View) AppTestSupport.findText(sheet.getWindow().getDecorView(), label).getParent();
        item.performClick();
        AppTestSupport.settle(500);
    }

    // share: the book share sheet offers the channels; "link" copies the book's share page address and closes
    @Test
    public void shareSheetCopiesBookLink() {
        Activity sheet = openShareSheet();
        // containsAll checks only that the four channel labels are present, not their order or
        // whether other labels are also shown.
        assertTrue(MediaSupport.texts(sheet).containsAll(java.util.Arrays.asList("微信", "朋友圈", "QQ", "链接")));
        tap(sheet, "链接");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; if nothing was copied, getPrimaryClip is null
        // and the test fails with an exception rather than an assertion.
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied address is the base share address plus the book id 1001 and shareFrom=Link,
        // the value expected for the link channel.
        assertEquals(ApiEndpoints.bookShareUrl + "?bid=1001&shareFrom=Link", copied);
        assertEquals("链接已复制", AppTestSupport.lastToast());
        // isFinishing being true means the sheet closed itself after copying.
        assertTrue(sheet.isFinishing());
    }

    // share: WeChat and QQ are not available; the user is told so and the sheet stays open
    @Test
    public void wechatAndQqUnavailableAreReported() {
        Activity sheet = openShareSheet();
        tap(sheet, "微信");
        assertEquals("未安装微信", AppTestSupport.lastToast());
        tap(sheet, "QQ");
        assertEquals("未安装QQ", AppTestSupport.lastToast());
        // Neither failed channel may close the sheet, unlike the link channel.
        assertFalse(sheet.isFinishing());
    }

    // share: an image share previews the picture in its own proportions
    @Test
    public void imageSharePreviewKeepsProportions() throws Exception {
        MediaSupport.homeAsUser();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        // 600 wide by 300 high gives the 2.0 ratio that is checked below.
        Bitmap picture = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppRouter.shareFile(file.getAbsolutePath(), 2, "", "", "");
        Activity sheet = MediaSupport.startNext();
        Bitmap shown = previewBitmap(sheet.getWindow().getDecorView());
        assertTrue("preview shown", shown != null);
        // A tolerance of 0.05 accepts a scaled preview that keeps the ratio, such as 400×200, as
        // well as small rounding, such as 401×200, which gives a ratio of 2.005.
        assertEquals(2.0, shown.getWidth() / (double) shown.getHeight(), 0.05);
    }

    /** The preview: the topmost RoundImageView (the page's own background capture lies beneath it). */
    private static Bitmap previewBitmap(View v) {
        // Only a RoundImageView holding a BitmapDrawable counts; one with any other drawable is
        // passed over and the search goes on.
        if (v instanceof RoundImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
        }
        if (v instanceof ViewGroup) {
            // Children are visited from the last to the first, and later children draw over
            // earlier ones, so the first match found is the one on top.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                Bitmap b = previewBitmap(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        // Returns null when no view in the subtree matches, which makes the "preview shown"
        // assertion fail.
        return null;
    }
}
