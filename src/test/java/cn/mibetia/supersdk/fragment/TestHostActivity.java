/*
 * Gives the BaseFragment tests a minimal host. onCreate lays out a button above a FrameLayout
 * whose id is looked up by resource name, and show adds fragments into that container. Whatever
 * fragment last reported itself through setSelectedFragment is kept in the package-visible field
 * selected, which the tests read directly. Screen is a bare BaseConvertFragment whose fragment id
 * comes from its constructor and whose view is an empty FrameLayout.
 */
package cn.mibetia.supersdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Hosts the conversion fragments as their callers would: it routes back presses to the fragment
 * showing and holds the container ewan_supersdk_transform_main_fl, plus a button for the
 * countdown.
 */
public class TestHostActivity extends Activity implements BackHandledInterface, FragmentHost {

    BaseFragment selected;
    Button button;
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        button = new Button(this);
        root.addView(button);
        container = new FrameLayout(this);
        // The id is resolved by name at runtime, so it equals the resource
        // ewan_supersdk_transform_main_fl; getIdentifier yields 0 when no such resource exists.
        container.setId(getResources().getIdentifier("ewan_supersdk_transform_main_fl", "id", getPackageName()));
        root.addView(container);
        setContentView(root);
    }

    @Override
    public void setSelectedFragment(BaseFragment fragment) {
        selected = fragment;
    }

    /**
     * Adds a fragment as the first one of the container.
     */
    <T extends BaseFragment> T show(T fragment) {
        // commitNow runs the add synchronously, so the fragment is attached before show returns; a
        // commitNow transaction cannot also be put on the back stack.
        getFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        return fragment;
    }

    public static class Screen extends BaseConvertFragment {
        private final int id;

        public Screen(int id) {
            this.id = id;
        }

        @Override
        protected int getFragmentId() {
            // The tests find the switched-to fragment under this value as its tag, e.g. Screen(2)
            // under "2".
            return id;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getActivity());
        }

        @Override
        public boolean handleBackPressed() {
            // Never consumes a back press.
            return false;
        }
    }
}
