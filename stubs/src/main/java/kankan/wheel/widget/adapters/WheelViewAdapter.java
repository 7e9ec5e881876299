// Stand-in for the android-wheel library's WheelViewAdapter (not on Maven Central): the items a
// WheelView shows, one view per item.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
