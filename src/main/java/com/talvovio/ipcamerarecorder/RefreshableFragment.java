/*
 * A base fragment that requires subclasses to implement onRefresh.
 */
package com.talvovio.ipcamerarecorder;

import androidx.fragment.app.Fragment;

public abstract class RefreshableFragment extends Fragment
{
    public abstract void onRefresh();
}
