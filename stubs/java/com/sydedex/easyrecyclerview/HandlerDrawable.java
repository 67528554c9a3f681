// Stand-in for the EasyRecyclerView fast scroller's handle (com.sydedex.easyrecyclerview), which no registry serves:
// a plain drawable of one colour. Only the members the app calls.
package com.sydedex.easyrecyclerview;

import android.graphics.drawable.ColorDrawable;

public class HandlerDrawable extends ColorDrawable {
}
