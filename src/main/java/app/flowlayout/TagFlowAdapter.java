/*
 * Holds the tags of a flow layout and calls one registered listener after each add or in-range
 * removal, so the layout can rebuild its views through createView. Setting a new listener replaces
 * the old one.
 */
package app.flowlayout;

import android.view.View;

import com.dralaro.reader.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * TagFlowLayout 的标签适配器：持有数据，增删数据后通知布局重建标签
 */
public abstract class TagFlowAdapter<T> {

    public interface OnDataChangedListener {
        void onChanged();
    }

    public List<T> dataList = new ArrayList<>();
    public OnDataChangedListener onDataChangedListener;

    public abstract View createView(FlowLayout parent, int index, T bean);

    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public T getItem(int position) {
        return dataList.get(position);
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void addData(T item) {
        dataList.add(item);
        notifyDataChanged();
    }

    public void removeItem(int position) {
        // An out-of-range position changes nothing and sends no notification.
        if (position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            notifyDataChanged();
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }

    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }
}
