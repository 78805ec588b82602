/*
 * List item for one card exchange gift package, holding its selectable gifts and which one is
 * currently selected.
 */
package q1;

import android.util.Pair;
import app.recycler.ListItem;
import java.util.ArrayList;

/**
 * 卡牌兑换礼包（兑换列表的一项）
 */
public class CardExchange extends ListItem {
    public String id;
    public String title;
    public String desc;
    public String picUrl;
    public String type;
    public boolean isSelected;
    public int selectedIndex;
    /** 可选礼品：图片地址与名称 */
    public ArrayList<Pair<String, String>> contents = new ArrayList<>();
}
