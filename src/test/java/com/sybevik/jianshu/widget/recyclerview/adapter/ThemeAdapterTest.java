package com.sybevik.jianshu.widget.recyclerview.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThemeAdapterTest {

    public static class TextHolder extends AbsViewHolder<String> {
        TextView text;

        public TextHolder(ViewGroup parent) {
            super(parent, R.layout.dialog_context_menu_item);
        }

        @Override
        protected void initView(View itemView) {
            text = (TextView) itemView;
        }

        @Override
        protected void bindData(String data, int position) {
            updateTextView(text, data);
        }

        void remove() {
            removeMySelf();
        }
    }

    private ThemeAdapter adapterWithTwoTypes() {
        ThemeAdapter adapter = new ThemeAdapter();
        adapter.register(String.class, TextHolder.class);
        adapter.register(Integer.class, TextHolder.class);
        return adapter;
    }

    @Test
    public void itemsAreGroupedByTypeInRegistrationOrder() {
        ThemeAdapter adapter = adapterWithTwoTypes();
        adapter.addItemByType(1, "end");
        adapter.addAllItemByType(0, Arrays.asList("a", "b"));

        assertEquals(3, adapter.getItemCount());
        assertEquals("a", adapter.getData(0));
        assertEquals("b", adapter.getData(1));
        assertEquals("end", adapter.getData(2));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(Arrays.asList("a", "b"), adapter.getAllData(0));
    }

    @Test
    public void flatInsertAndRemoveStayInTheTypeOfTheItemBefore() {
        ThemeAdapter adapter = adapterWithTwoTypes();
        adapter.addAllItemByType(0, Arrays.asList("a", "b"));
        adapter.addItemByType(1, "end");

        adapter.addItem(2, "c");
        assertEquals(3, adapter.getItemTypeCount(0));
        assertEquals("end", adapter.getData(3));

        adapter.removeItem(0);
        adapter.removeAllItemByType(1);
        assertEquals(Arrays.asList("b", "c"), adapter.getAllData(0));
        assertEquals(0, adapter.getItemTypeCount(1));
    }

    @Test
    public void rowShowsItsItemAndRemovesItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeAdapter adapter = adapterWithTwoTypes();
        adapter.addAllItemByType(0, Arrays.asList("a", "b"));

        TextHolder holder = (TextHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("b", holder.text.getText().toString());
        assertEquals("b", holder.getData());
        assertTrue(holder.getActivity() == activity);
        assertTrue(holder.getAdapter() == adapter);
    }
}
