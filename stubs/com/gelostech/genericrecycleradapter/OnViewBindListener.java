// Stand-in for gelostech GenericRecyclerAdapter's row listener: binds each row's view to its item and hears row clicks.
package com.gelostech.genericrecycleradapter;

import android.view.View;

public interface OnViewBindListener {

    void bindViews(View view, Object item, int position);

    void onViewClicked(View view, Object item);
}
