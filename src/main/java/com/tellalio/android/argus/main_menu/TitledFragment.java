package com.tellalio.android.argus.main_menu;

import com.tellalio.android.argus.utils.framework.DisposableFragment;

/**
 * A fragment shown as a page of a tabbed pager; it names its own tab. Its subscriptions end when
 * it is detached.
 */
public abstract class TitledFragment extends DisposableFragment {

    /**
     * The title of this page's tab.
     */
    public abstract String getPageTitle();
}
