/*
 * Turns custom book and link tags into clickable text while Html.fromHtml builds its Editable.
 * Only opening tags are handled: the current output length is taken as the insertion point, and
 * attributes are read from the parser by reflection. Display text is inserted there and a LinkSpan
 * is attached to it. A link also gets an IdentitySpan icon. Closing tags and all other tags are
 * ignored.
 */
package richtext;

import android.graphics.drawable.VectorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;

import app.api.AppConstants;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import span.IdentitySpan;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {
    /**
     * Insertion offset of the tag being handled. Each opening tag overwrites it, so one call to
     * handleTag must finish using it before the next tag arrives.
     */
    public int start;
    public int color;
    public boolean enabled;
    public boolean nightMode;

    public HtmlTagHandler(boolean enabled, int color, boolean isNightMode) {
        this.color = color;
        this.enabled = enabled;
        nightMode = isNightMode;
    }

    private void saveStart(Editable output) {
        this.start = output.length();
    }

    // 解析属性值
    public Map<String, String> parseAttributes(XMLReader xmlReader) {
        Map<String, String> ret = new HashMap<>();
        try {
            // Reaches through the parser's current element to its SAX attribute store. That
            // store's data array keeps five strings per attribute (uri, local name, qualified
            // name, type, value), so offsets 1 and 4 of each group give the name and value.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            for (int i = 0; i < len; ++i) {
                ret.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
            // Any reflection or indexing failure is only logged. The map returned holds whatever
            // was gathered so far, possibly nothing, and the caller's lookups then yield null.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        boolean isBook = tag.equalsIgnoreCase("book");
        boolean isLink = tag.equalsIgnoreCase("link");
        if (!isBook && !isLink || !opening) { // 只处理 book 和 link 的开始标签
            return;
        }
        // output.length() is where the parser has reached, so the inserted text lands exactly
        // where the tag appears.
        saveStart(output);
        if (isBook) {
            Map<String, String> attributes = parseAttributes(xmlReader);
            String bookId = attributes.get("id");
            String bookName = attributes.get("name");
            // A missing name still inserts the empty brackets 《》.
            String bookText = "《" + (bookName == null ? "" : bookName) + "》";

            output.insert(start, bookText);

            // 赋予ClickSpan
            if (bookId != null && !TextUtils.isEmpty(bookName)) {
                // A click span is added only when id is a number and name is non-empty.
                try {
                    // A non-numeric id throws here, and the title already inserted stays as plain
                    // text.
                    LinkSpan bookClickableSpan = new LinkSpan(Integer.parseInt(bookId), color, nightMode);
                    output.setSpan(bookClickableSpan, start, start + bookText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isLink) {
            Map<String, String> attributes = parseAttributes(xmlReader);
            String linkUrl = attributes.get("url");
            String linkContent = attributes.get("content");
            // Both attributes are required; without either one, nothing is inserted.
            if (TextUtils.isEmpty(linkContent) || TextUtils.isEmpty(linkUrl)) {
                return;
            }
            // The leading space reserves one character for the icon. Example: content "Docs" at
            // start 12 gives an icon span of 12..13 and a click span of 12..17.
            String linkText = " " + linkContent;
            output.insert(start, linkText);

            // 插入小图标
            VectorDrawable drawable = ImageUtil.getVectorDrawable(R.drawable.ic_link,
                    nightMode ? ResourceUtil.getColor(R.color.BranColor_Main_D_night) : color);
            int dpSize = AppConstants.DP_16;
            drawable.setBounds(0, 0, dpSize, dpSize);
            IdentitySpan imageSpan = new IdentitySpan(drawable);
            output.setSpan(imageSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 赋予ClickSpan
            LinkSpan linkClickableSpan = new LinkSpan(linkUrl, color, nightMode);
            // The click span covers the icon as well, so tapping either one navigates.
            output.setSpan(linkClickableSpan, start, start + linkText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
