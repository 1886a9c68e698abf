package cz.jalmevel.et_kutils.widgetBase;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A screen that shows a list of widgets. Java, so that Kotlin callers may write both
 * {@code w.adapter} and {@code w.getAdapter()}.
 */
public interface IBaseWidgetFragment {

    @Nullable
    MyDynamicWidgetRecyclerAdapter getAdapter();

    @Nullable
    RecyclerView getRecyclerView();

    void showLoading();

    void hideLoading();
}
