/*
 * Shows saved bookmarks in a grid and lets the user open, delete or fetch the issues they point
 * to. onStart binds to FavoritesService. Once connected, the fragment registers its reply
 * messenger, builds a cursor loader over the service's bookmarks table and starts it, and
 * onLoadFinished hands the result to the grid adapter. Messages from the service arrive through
 * FavoritesHandler, which makes the loader reload. Deleting in the contextual action mode sends
 * one message per selected row to the service and posts a FavoriteEvent. Tapping a row posts
 * events to open an issue or jump within it, or starts a download or purchase when the issue is
 * not available. onStop unregisters from the service and unbinds.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.bookmarks.FavoritesAdapter;
import com.alvavex.svenbenny.applib.fragments.BaseFragment;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;

import java.io.File;
import java.util.ArrayList;

public class FavoritesFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * This is null until onServiceConnected runs and again after onServiceDisconnected. Every send
     * to the service goes through it.
     */
    Messenger serviceMessenger;
    /**
     * Assigned in onServiceConnected. It is returned by onCreateLoader and told to reload by
     * FavoritesHandler.
     */
    com.c.a.a.a.b_2 cursorLoader;
    boolean bound;
    /**
     * Holds the grid positions checked during the current action mode, in the order they were
     * checked. The delete action walks it.
     */
    final ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private FavoritesAdapter favoritesAdapter;
    private static final String TAG4 = FavoritesFragment.class.getSimpleName();
    /**
     * Passed as replyTo in the register and unregister messages, so the service can send messages
     * back. FavoritesHandler handles them on this fragment's behalf.
     */
    final Messenger replyMessenger = new Messenger(new FavoritesHandler(this));
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(android.content.ComponentName name) {
            // Dropping the messenger makes onStop skip its unregister send once the connection is
            // lost.
            serviceMessenger = null;
            bound = false;
        }

        @Override
        public void onServiceConnected(android.content.ComponentName name,
                                       android.os.IBinder service) {
            serviceMessenger = new Messenger(service);
            bound = true;
            // Register this fragment as a client of the service
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }

            FavoritesService favoritesService = FavoritesService
                    .getInstance();

            // The loader is built only here, so onCreateLoader returns null and the handler's
            // reload fails until the service has connected.
            cursorLoader =
                    new com.c.a.a.a.b_2(
                            favoritesService.getApplicationContext(),
                            favoritesService.database,
                            "select * from bookmarks order by issue_id and vertical_num",
                            null
                    );
            // Loader id 43 with this fragment as callbacks; initLoader hands back the cursorLoader
            // created just above.
            cursorLoader = (com.c.a.a.a.b_2) getLoaderManager().initLoader(43, null,
                    FavoritesFragment.this);
        }
    };

    /**
     * Drives the contextual action bar shown while grid items are checked. It tracks the selection
     * and handles the delete action.
     */
    private AbsListView.MultiChoiceModeListener multiChoiceListener =
            new AbsListView.MultiChoiceModeListener() {

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    boolean handled = true;
                    if (item.getItemId() == com.serendipity.voguethailand.R.id.delete) {
                        AbsListView gridView = (AbsListView) getView().findViewById(com.serendipity.voguethailand.R.id.favoritesGridView);
                        Cursor cursor = ((FavoritesAdapter) gridView.getAdapter()).getCursor();
                        // Each selected row is read from the adapter's current cursor by position
                        // before anything is deleted, so the positions still match the rows the
                        // user checked.
                        for (int position : selectedPositions) {
                            cursor.moveToPosition(position);
                            String issueID = cursor.getString(cursor.getColumnIndex("issue_id"));
                            String verticalID = cursor.getString(cursor.getColumnIndex("vertical_id"));
                            int verticalPos = cursor.getInt(cursor.getColumnIndex("vertical_num"));
                            // Ask the service to delete the favorite
                            Message msg = Message.obtain(null, 4);
                            Bundle values = new Bundle();
                            values.putString("issueID", issueID);
                            values.putString("verticalID", verticalID);
                            msg.setData(values);
                            try {
                                serviceMessenger.send(msg);
                            } catch (RemoteException e) {
                            }

                            // The event also carries the vertical position, which is not sent to
                            // the service, so other listeners can update their own state.
                            FavoriteEvent event = new FavoriteEvent();
                            event.mIssueID = issueID;
                            event.mVerticalID = verticalID;
                            event.mVerticalPosition = verticalPos;
                            de.greenrobot.event.EventBus.getDefault().post(event);
                        }
                        // Finishing the mode clears the checked items and closes the contextual
                        // bar.
                        mode.finish();
                    } else {
                        // Returning false for any other item lets it be handled elsewhere.
                        handled = false;
                    }
                    return handled;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater menuInflater = mode.getMenuInflater();
                    menuInflater.inflate(com.serendipity.voguethailand.R.menu.delete_contextual_menu, menu);
                    // Cleared on each new action mode so positions from an earlier selection are
                    // not deleted again.
                    selectedPositions.clear();
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // False reports that the menu was not changed.
                    return false;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode,
                                                      int position, long id, boolean checked) {
                    if (checked) {
                        selectedPositions.add(position);
                    } else {
                        // Integer.valueOf makes this List.remove(Object), which removes the value.
                        // Plain remove(int) would remove by index instead: with [5, 2], unchecking
                        // position 2 would try to remove index 2 and throw.
                        selectedPositions.remove(Integer.valueOf(position));
                    }
                }
            };

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        Cursor cursor = (Cursor) data;
        // The loader's new cursor replaces the adapter's cursor, and the grid redraws from it.
        favoritesAdapter.swapCursor(cursor);
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; the same prebuilt loader is handed back.
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Swapping in null makes the adapter stop using the reset loader's cursor.
        favoritesAdapter.swapCursor(null);
    }

    @Override
    public void onStart() {
        // Binding happens here and unbinding happens in onStop(), so the two must stay paired.
        super.onStart();
        // Bind to the favorites service
        getActivity().bindService(new Intent(getActivity(), FavoritesService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister from the service so it knows that we're not interested in
        // data anymore
        Message mes = Message.obtain(null, 2);
        mes.replyTo = replyMessenger;
        try {
            // Skipped if the service never connected, because serviceMessenger is then still null.
            if (serviceMessenger != null) {
                serviceMessenger.send(mes);
            }
        } catch (RemoteException e) {
        }

        // This pairs with bindService in onStart and runs whether or not the connection ever
        // completed.
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setActionBarTitle(com.serendipity.voguethailand.R.string.favorites_title);
        // Inflating with a null parent means layout_* attributes on the layout's root element are
        // not applied.
        View view = inflater.inflate(com.serendipity.voguethailand.R.layout.favorites_fragment, null);
        AbsListView gridView = (AbsListView) view.findViewById(com.serendipity.voguethailand.R.id.favoritesGridView);

        // Maps the bookmark_name column to the vertical_name view in each grid item, by matching
        // array index.
        String[] columns = new String[]{"bookmark_name"};
        int[] displayResources = new int[]{
                com.serendipity.voguethailand.R.id.vertical_name
        };

        // The adapter starts with no cursor; onLoadFinished supplies one once the loader delivers.
        favoritesAdapter = new FavoritesAdapter(
                getActivity(),
                com.serendipity.voguethailand.R.layout.favorites_item, null,
                columns, displayResources,
                1);

        gridView.setAdapter(favoritesAdapter);
        // In modal multiple choice, a long press starts the action mode handled by
        // multiChoiceListener, and taps go to onItemClick.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(multiChoiceListener);
        gridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Logger.log(TAG4, "Item clicked: " + position);
        // Open the MIB, if necessary and jump to the vertical
        AbsListView grid = (AbsListView) getView()
                .findViewById(com.serendipity.voguethailand.R.id.favoritesGridView);
        FavoritesAdapter adapter = (FavoritesAdapter) grid
                .getAdapter();
        Cursor cursor = adapter.getCursor();
        // The cursor must be moved to the tapped row before any column is read.
        cursor.moveToPosition(position);

        int issueAvailable = cursor.getInt(cursor
                .getColumnIndex("issue_available"));

        // An issue_available value of 1 means the issue can be opened directly. Any other value
        // leads to the download or purchase path below.
        if (issueAvailable == 1) {
            int verticalPos = cursor.getInt(cursor
                    .getColumnIndex("vertical_num"));

            String issueID = cursor.getString(cursor.getColumnIndex("issue_id"));

            // The reader fragment is found by its tag so the tapped bookmark can be compared with
            // the issue already open.
            IssueFragment mibFragment = (IssueFragment) getFragmentManager()
                    .findFragmentByTag(ReaderActivity.nowReadingTitle);
            // The issue_id column is compared with the open issue's path. A different issue is
            // loaded fresh and starts at the bookmarked vertical.
            if (!issueID.equals(mibFragment.issue.path)) {
                // Send an event to open a new IssueFragment
                LoadNewMIBEvent newMIBevent = new LoadNewMIBEvent();
                newMIBevent.mMIBPath = issueID;
                newMIBevent.mStartVertical = verticalPos;
                de.greenrobot.event.EventBus.getDefault().post(newMIBevent);
            } else {
                // Same issue: jump to the vertical, remove this fragment, then switch back to the
                // reader screen.
                JumpEvent event = new JumpEvent();
                event.mVerticalPosition = verticalPos;
                de.greenrobot.event.EventBus.getDefault().post(event);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(this).commit();
                SwitchFragmentEvent switchEvent = new SwitchFragmentEvent(
                        WhiteLabelActivity.nowReadingTitle);
                de.greenrobot.event.EventBus.getDefault().post(switchEvent);
            }
        } else {
            // Open ConfirmDownloadDialog
            SwitchFragmentEvent switchFragmentEvent =
                    new SwitchFragmentEvent(WhiteLabelActivity.issuesTitle);
            de.greenrobot.event.EventBus.getDefault().post(switchFragmentEvent);

            String issuePath = cursor.getString(cursor.getColumnIndex("issue_id"));
            long issueID = 0;
            try {
                // We have to extract the correct issue identifier
                issueID = Long.valueOf(issuePath
                        .substring(issuePath.lastIndexOf(File.separator) + 1));
            } catch (NumberFormatException nfe) {
                Toast.makeText(getActivity(),
                        com.serendipity.voguethailand.R.string.favorite_download_failure_string,
                        Toast.LENGTH_LONG).show();
                return;
            }

            IssueManager issueManager = IssueManager.getInstance();
            // The product is looked up by the parsed numeric id and type 0.
            ProductInfo info = issueManager.products.findByIdAndType(issueID, 0);
            // downloadState 1 asks for confirmation, and ConfirmDownloadDialog parses issuePath
            // again itself. State 0 posts a purchase event. Any other state does nothing.
            if (info.downloadState == 1) {
                ConfirmDownloadDialog.newInstance(
                        com.serendipity.voguethailand.R.string.favorites_download_title,
                        com.serendipity.voguethailand.R.string.favorites_download_message,
                        issuePath).show(getFragmentManager(), null);
            }
            if (info.downloadState == 0) {
                de.greenrobot.event.EventBus.getDefault().post(
                        new PurchaseProductEvent(info));
            }
        }
    }
}
