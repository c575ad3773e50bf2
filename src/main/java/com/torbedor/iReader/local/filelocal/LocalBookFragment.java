/*
 * Builds a list in code, starts LocalBookScanner with the fragment's handler, and fills the list
 * when the scan-done message reaches handleMessage. A tap opens the file through
 * BookController.open, clears the hidden flag and inserts the book when it was hidden, marks the
 * shelf for sync and shows a toast. onDestroy cancels the scan.
 */
package com.torbedor.iReader.local.filelocal;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.LocalBookScanner;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.util.ArrayList;

import book.BookController;

/**
 * The page listing the device's local books to import: LocalBookScanner looks through the
 * storage, and a tap on a file puts it on the shelf through BookController.open.
 */
public class LocalBookFragment extends BaseFragment<FragmentPresenter> {

    /**
     * Full paths, index for index with the adapter's rows, which show only file names.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private LocalBookScanner scanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes paths directly, relying on both lists being filled in the same
                // order.
                BookController book = BookController.open(paths.get(position));
                // A null result means the file could not be opened, and nothing is added or shown.
                if (book != null) {
                    BookItem item = book.getBookItem();
                    if (item.mShelfHide) { // an import is chosen for the shelf
                        item.mShelfHide = false;
                        DBAdapter.getInstance().insertBook(item);
                    }
                    // Runs for every opened book, including one already on the shelf.
                    BookshelfSyncManager.getInstance().markDirty();
                    APP.showToast(R.string.add_bookshelf_succ);
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The scanner reports back through this handler, which routes to handleMessage below.
        scanner = new LocalBookScanner(getHandler(), true);
        scanner.start();
        return root;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        if (msg.what == LocalBookScanner.MSG_SCAN_DONE) {
            // msg.obj is cast unchecked to a list of path strings.
            paths.addAll((ArrayList<String>) msg.obj);
            for (String path : paths) {
                adapter.add(new File(path).getName());
            }
            return true;
        }
        // Other messages go to the base fragment.
        return super.handleMessage(msg);
    }

    @Override
    public void onDestroy() {
        // The scanner is null when the view was never created.
        if (scanner != null) {
            scanner.cancel();
        }
        super.onDestroy();
    }
}
