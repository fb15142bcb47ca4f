/*
 * Shows every product from IssueManager in a multi-choice list and starts a contextual action mode
 * as soon as the view exists, so the screen acts as a selection screen for deletion. Choosing
 * delete gathers the checked rows and opens ArchiveConfirmDialog with them. Ending the action mode
 * pops the fragment back stack, whether it ends after delete or otherwise. A reflected field of
 * the support Fragment class is cleared on detach.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.serendipity.voguethailand.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ArchiveFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String TAG = ArchiveFragment.class.getSimpleName();

    AbsListView listView;
    /**
     * Reflective handle on the support Fragment's mChildFragmentManager, or null when the lookup
     * failed; it is set once in the static block.
     */
    private static final Field childFragmentManagerField;

    // Support library field holding the child fragment manager
    static {
        Field field = null;
        try {
            // getDeclaredField searches only Fragment itself, and setAccessible allows writing the
            // private field. On failure the field stays null and onDetach skips the reset.
            field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, "Error getting mChildFragmentManager field", e);
        }
        childFragmentManagerField = field;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.archive_list_view, null);
        listView = (AbsListView) view.findViewById(R.id.archive_list);
        // The products are copied into a new list, so adding or removing rows through the adapter
        // does not change the collection IssueManager returned.
        ArrayList<ProductInfo> issues = new ArrayList<>(IssueManager.getInstance().getAllProducts());
        IssueListAdapter adapter = new IssueListAdapter(getActivity(), 0, issues);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // With these flags, image loading continues during touch scrolling and pauses only while
        // the list flings.
        final PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        listView.setOnScrollListener(pauseOnScrollListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The action mode starts here because listView was assigned in onCreateView, which runs
        // first.
        listView.startActionMode(actionModeCallback);
        super.onViewCreated(view, savedInstanceState);
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.delete_contextual_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is never changed after creation, so false reports no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:

                    int count = listView.getCount();
                    // The sparse array maps positions to checked state; every position up to
                    // getCount is probed, and unset positions read as false.
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    ArrayList<ProductInfo> selected = new ArrayList<>();
                    for (int i = 0; i < count; i++) {

                        if (checked.get(i)) {
                            selected.add((ProductInfo) listView.getItemAtPosition(i));
                        }
                    }
                    // An empty selection shows no dialog and leaves the action mode open.
                    if (!selected.isEmpty()) {
                        ArchiveConfirmDialog dialog = ArchiveConfirmDialog.newInstance(R.string.archive_dialog_title, R.string.archive_dialog_message, selected);

                        dialog.show(getFragmentManager(), null);
                        // Finishing the mode calls onDestroyActionMode, which pops the back stack,
                        // while the dialog stays shown on the fragment manager.
                        mode.finish();
                    }
                    break;
            }
            // True marks every menu click as handled, including ids other than delete.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            getFragmentManager().popBackStack();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listView.getCheckedItemPositions();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (childFragmentManagerField != null) {
            try {
                // Setting the field to null lets the support library build a new child manager if
                // the fragment is attached again. An access failure is logged and otherwise
                // ignored.
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Logger.error(TAG, "Error setting mChildFragmentManager field", e);
            }
        }
    }
}
