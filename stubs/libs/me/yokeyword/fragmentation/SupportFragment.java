// Stand-in for the Fragmentation library's SupportFragment (not served): an androidx Fragment that knows whether it is on screen.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment implements ISupportFragment {
    private boolean resumed;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    public boolean isSupportVisible() {
        return resumed && !isHidden();
    }
}
