package defpackage;

import android.view.View;

/**
 * Hears the action chosen for a list item: its view, its position and the id of the chosen menu item.
 */
public interface ItemContextListener {

    void onItemContextAction(View view, int position, int menuItemId);
}
