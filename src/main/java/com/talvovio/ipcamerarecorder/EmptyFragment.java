/*
 * Fragment with no view of its own, and a startFadeIn that does nothing.
 */
package com.talvovio.ipcamerarecorder;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {

    public void startFadeIn() {
    }
}
