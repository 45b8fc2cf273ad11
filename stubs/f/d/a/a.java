// Stand-in for Android-PickerView's wheel adapter (com.contrarywind, not served by any registry), under the name the code imports.
package f.d.a;

public interface a<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T item);
}
