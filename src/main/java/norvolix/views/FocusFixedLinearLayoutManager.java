/*
 * Overrides a list layout manager's focus search so that up and down keys move focus to the
 * neighbouring adapter item, and focus stays put at the first or last item.
 */
package norvolix.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

public class FocusFixedLinearLayoutManager extends LinearLayoutManager {

    public FocusFixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        final int currentPosition = getPosition(findContainingItemView(focused));
        final int itemCount = getItemCount();
        // Only up and down shift the target by one; any other direction targets the current item,
        // so left from item 3 targets item 3.
        int searchPosition = direction == View.FOCUS_DOWN ? currentPosition + 1
                : direction == View.FOCUS_UP ? currentPosition - 1 : currentPosition;
        // Keep focus on the current item when moving past either end of the list.
        if (searchPosition < 0) {
            return focused;
        } else if (searchPosition >= itemCount) {
            return focused;
        }
        // May be null if the target item currently has no laid-out view.
        View result = findViewByPosition(searchPosition);
        return result;
    }
}
