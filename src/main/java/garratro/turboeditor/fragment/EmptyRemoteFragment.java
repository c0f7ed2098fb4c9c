/*
 * Shows a placeholder view whose prompt text, when tapped, asks the hosting ClientActivity to open
 * its navigation drawer. The fragment registers for options-menu callbacks, but both menu
 * callbacks only pass through to the superclass.
 */
package garratro.turboeditor.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ClientActivity;

/**
 * Fragment shown when no account is selected; tapping the text opens the navigation drawer
 */
public class EmptyRemoteFragment extends Fragment {
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this call, the framework would not invoke onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        this.setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container, no view is built and the fragment shows nothing.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_noaccountselected, container, false);

        TextView selectAccountText = (TextView) rootView.findViewById(R.id.selectAccountText);
        selectAccountText.setOnClickListener(new View.OnClickListener() {

            // The cast requires the host to be a ClientActivity; any other host throws
            // ClassCastException on tap.
            @Override
            public void onClick(View view) {
                ((ClientActivity) getActivity()).openNavigationDrawer();
            }

        });

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
}
