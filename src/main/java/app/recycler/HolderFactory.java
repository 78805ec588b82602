/*
 * Creates list view holders by reflection from classes registered per view type, and binds data to
 * them. createHolder builds the registered class either from an XML layout id or from a view class
 * named in its generic superclass. On any failure it falls back to a DefaultHolder around an empty
 * View.
 */
package app.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.DefaultHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

/**
 * 列表item cell布局加载的工厂类
 */
public class HolderFactory {

    public ArrayMap<Integer, Class<?>> typeMap;
    public FragmentPresenter presenter;

    @SuppressWarnings("unchecked")
    public BaseHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        Class<BaseHolder> holderClass = null;
        if (typeMap != null) {
            holderClass = (Class<BaseHolder>) typeMap.get(viewType);
        }

        // Unregistered view types fall back to BaseHolder itself.
        if (holderClass == null) {
            holderClass = BaseHolder.class;
        }

        Context ctx = parent.getContext();
        BaseHolder holder = null;
        try {
            // XML holders need a HolderLayoutId annotation and a public (ViewGroup, int)
            // constructor; without the annotation, holder stays null and the fallback is used.
            if (BaseXmlHolder.class.isAssignableFrom(holderClass)) {
                HolderLayoutId layoutId = holderClass.getAnnotation(HolderLayoutId.class);
                if (layoutId != null) {
                    Constructor<?> constructor = holderClass.getConstructor(ViewGroup.class, int.class);
                    holder = (BaseHolder) constructor.newInstance(parent, layoutId.value());
                }
            } else {
                // Other holders must extend a parameterized type whose first type argument is the
                // view class. The holder needs a public constructor taking that view, and the view
                // needs a public constructor taking a Context; a raw superclass throws a
                // ClassCastException.
                ParameterizedType parameterizedType = (ParameterizedType) holderClass.getGenericSuperclass();
                Class<?> viewClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];
                Constructor<?> constructor = holderClass.getConstructor(viewClass);
                Constructor<?> viewConstructor = viewClass.getConstructor(Context.class);
                holder = (BaseHolder) constructor.newInstance(viewConstructor.newInstance(ctx));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (holder == null) {
            holder = new DefaultHolder(new View(ctx));
        }

        // Runs for every holder, the fallback included, so setPresenter must be called before
        // creation.
        holder.setPresenter(presenter);
        holder.onInitView(holder.view);
        return holder;
    }

    public void bindHolder(BaseHolder holder, ListItem data, int position) {
        if (holder.isDataChanged(data)) {
            holder.bindData(data, position);
        }
    }

    public void registerHolder(int type, Class<?> clazz) {
        // The map is created on first registration; registering a type again replaces its class.
        if (typeMap == null) {
            typeMap = new ArrayMap();
        }
        typeMap.put(type, clazz);
    }

    public void setPresenter(FragmentPresenter presenter) {
        this.presenter = presenter;
    }
}
