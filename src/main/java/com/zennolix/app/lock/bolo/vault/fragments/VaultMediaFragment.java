/*
 * Shows the media items of one vault album in a grid and lets the user view, unhide or delete
 * them. onCreateView wires the views, starts a LoadAlbumAsync with this fragment as its
 * ILoadItemListener, and onLoad later builds the adapter that every click handler relies on. In
 * edit mode, taps change the selection. move and delete confirm through a dialog and then hand the
 * selection to DeleteValutUtils, which reports back through onFileRemove, onError and
 * onRemoveComplete. Those callbacks share progressDialog, message and isError, and moveFinished
 * turns them into a summary dialog before popping the "vaultMain" back stack entry.
 */
package com.zennolix.app.lock.bolo.vault.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.zennolix.app.lock.bolo.vault.ILoadItemListener;
import com.zennolix.app.lock.bolo.vault.LoadAlbumAsync;
import com.zennolix.app.lock.bolo.vault.PhotoViewActivity;
import com.zennolix.app.lock.bolo.vault.adapter.VaultMediaAdapter;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.manager.DeleteValutUtils;
import com.zennolix.app.lock.bolo.vault.manager.Security;
import com.zennolix.app.lock.bolo.vault.manager.VaultImageLoader;
import com.zennolix.app.lock.bolo.vault.model.ImageItem;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;
import com.zennolix.app.lock.bolo.vault.video.HDVideoPlayerActivity;
import com.zennolix.app.lock.bolo.vault.widget.PointerPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VaultMediaFragment extends Fragment implements
        DeleteValutUtils.IFileRemoveListener, ILoadItemListener {
    /**
     * Besides showing progress, a non-null value marks a removal as running: move and delete do
     * nothing until onRemoveComplete sets it back to null.
     */
    private ProgressDialog progressDialog;
    private GridView _gridView;
    private VaultImageLoader imageLoader;
    private VaultMediaAdapter adapter;
    private TextView tvTitleBar;
    private View linCenter;
    private LoadAlbumAsync loadAsync;
    /**
     * Album name from the "file_name" argument, used as the prefix of every "(selected/count)"
     * header text.
     */
    private String title = "";
    private LinearLayout linBottomTask;
    private Button btnDone;
    private ImageButton btnEdit, checkBox, unlock;
    /**
     * Total shown after the slash in the header, read from the "rotation" argument rather than
     * counted from the loaded list.
     */
    private long count = 0;
    /**
     * Stays null unless onFileRemove sees code 900; each such file then appends its path and an
     * explanation, and moveFinished shows the collected text.
     */
    private String message = null;
    /**
     * Set by onFileRemove when any file reports code 400 or 500; moveFinished shows the generic
     * error dialog when this is set and message is still null.
     */
    private boolean isError = false;

    @Override
    public void onDestroy() {
        // Cancels a load that is still pending or running, with interruption allowed, so its
        // result is not delivered to a destroyed fragment.
        if (loadAsync != null && loadAsync.getStatus() != AsyncTask.Status.FINISHED)
            loadAsync.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (imageLoader != null) {
            // Only the loader's cache is dropped; the adapter keeps its data and images can be
            // loaded again later.
            imageLoader.clearCache();
        }
        super.onLowMemory();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v_fragment_vault_image,
                container, false);
        final MainActivity activity = (MainActivity) getActivity();
        // Hidden here and shown again only in moveFinished's dialog callback, just before this
        // fragment leaves the back stack.
        activity.hideTitle();

        linCenter = rootView.findViewById(R.id.linProgress);
        _gridView = (GridView) rootView.findViewById(R.id.grid);
        tvTitleBar = (TextView) rootView.findViewById(R.id.textAlbumName);
        unlock = (ImageButton) rootView.findViewById(R.id.imgUnlock);
        checkBox = (ImageButton) rootView.findViewById(R.id.imgCheckAll);

        linBottomTask = (LinearLayout) rootView.findViewById(R.id.linBottomTask);
        // Holds the select-all, unhide and delete controls; it appears only when the edit button
        // turns on edit mode.
        linBottomTask.setVisibility(View.GONE);

        // The album id comes from the "_id" argument; until onLoad runs, adapter is null and the
        // progress view stays visible.
        loadAsync = new LoadAlbumAsync(getActivity(), this,
                IConstants.MediaType.VAULT_MEDIA);
        loadAsync.execute(getArguments().getLong("_id"));

        title = getArguments().getString("file_name");
        count = getArguments().getLong("rotation");
        // Example: "file_name" "Trip" and "rotation" 12 give "Trip (0/12)" before anything is
        // selected.
        tvTitleBar.setText(title  + " (0/" + count + ")");
        imageLoader = new VaultImageLoader(getActivity(),
                R.drawable.app_lock_icon);

        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // In edit mode a tap toggles selection; otherwise it opens a viewer chosen by
                // whether the file type contains "video".
                if (adapter.isEditable()) {
                    adapter.changeSelection(parent, position);
                    int selected = adapter.getSelected().size();
                    // The select-all button uses inverted state: selected means the next tap
                    // selects everything, so it is cleared once every item is selected.
                    if (adapter.isAllSelected()) {
                        checkBox.setSelected(false);
                    } else {
                        checkBox.setSelected(true);
                    }
                    tvTitleBar.setText(title + " (" + selected + "/"
                            + count + ")");
                } else {
                    // The photo viewer gets the thumb paths of all items, not only of photos, so
                    // the grid position can be used directly as the index.
                    if(!adapter.getItem(position).getFileType().contains("video")){
                        ArrayList<String> items = new ArrayList<String>();
                        for (ValutItem item : adapter.getAllData()) {
                            items.add(item.getThumbPath());
                        }
                        Intent in = new Intent(getActivity(), PhotoViewActivity.class);
                        in.putStringArrayListExtra("images", items);
                        // Correct only because items was filled from getAllData in adapter order,
                        // which matches the grid positions.
                        in.putExtra("index",position);

                        startActivity(in);
                    }else{
                        Intent in = new Intent(getActivity(), HDVideoPlayerActivity.class);
                        ValutItem item = adapter.getItem(position);
                        // The video is found at destPath + "/" + fileName. If that file does not
                        // exist, the tap does nothing.
                        File f = new File(item.getDestPath() + "/" + item.getFileName());
                        if (f.exists()) {
                            in.putExtra("encryptedVid",f.getAbsolutePath());
                            startActivity(in);
                        }
                    }
                }
            }
        });
        _gridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {

                        // Returning true consumes the long press so it does not also fire the item
                        // click.
                        showOption(position);
                        return true;
                    }
                });
        // Starts in the "select all on next tap" state, since nothing is selected when the grid
        // loads.
        checkBox.setSelected(true);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: while selected, the tap calls selectAll(true) and clears the state; the
                // next tap calls selectAll(false) and sets it again.
                adapter.selectAll(view.isSelected());
                checkBox.setSelected(view.isSelected() ? false : true);
                tvTitleBar.setText(title + " ("
                        + adapter.getSelected().size() + "/" + count + ")");
            }
        });

        btnEdit = (ImageButton) rootView.findViewById(R.id.imgEdit);
        btnDone = (Button) rootView.findViewById(R.id.imgDone);

        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unhide only works in edit mode, while the delete button below calls delete
                // without that check.
                if (adapter.isEditable()) {
                    move();
                }
            }
        });
        rootView.findViewById(R.id.imgDeleteAll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete();
                    }
                });
        _gridView.setLongClickable(true);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning edit mode off here leaves the bottom panel and the done button as they
                // are; the done button is what hides them.
                if (adapter.isEditable()) {
                    adapter.setEditable(false);
                } else {
                    linBottomTask.setVisibility(View.VISIBLE);
                    btnDone.setVisibility(View.VISIBLE);
                    btnEdit.setVisibility(View.INVISIBLE);
                    adapter.setEditable(true);
                }
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the normal toolbar and hides the bottom panel; a tap outside edit mode
                // changes nothing.
                if (adapter.isEditable()) {
                    btnDone.setVisibility(View.INVISIBLE);
                    btnEdit.setVisibility(View.VISIBLE);
                    adapter.setEditable(false);
                    linBottomTask.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    public void move() {
        // Ignored while a removal is in progress, so two removals cannot run over the same
        // selection.
        if (progressDialog == null) {
            final List<ValutItem> selected = adapter.getSelected();
            final int size = selected.size();
            if (size > 0) {
                Security.showAlertDialog(getActivity(),
                        getString(R.string.v_text_unhide_dialog_title),
                        (size > 1) ? getString(
                                R.string.v_text_unhide_dialog_message, size)
                                : getString(R.string.v_text_unhide_dialog_message_single),
                        true, new Security.DialogAction() {
                            @Override
                            public void onDone() {
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setTitle(R.string.v_text_unhide_vault_dialog_title);
                                progressDialog.setMessage(getString(R.string.v_text_unhide_vault_dialog_message));
                                progressDialog.setCancelable(false);
                                // With several items, a horizontal bar counts up to the selection
                                // size; a single item keeps the default spinner.
                                if (selected.size() > 1)
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setMax(selected.size());
                                progressDialog.show();
                                linBottomTask.setVisibility(View.GONE);
                                // The false flag asks for unhide; delete passes true to the same
                                // call, and both report back through this fragment's listener
                                // methods.
                                DeleteValutUtils.getInstance(getActivity())
                                        .removeMedia(selected,
                                                VaultMediaFragment.this, false);
                            }

                        });

            } else {
                // nothing selected
                Crouton.showText(getActivity(),
                        R.string.v_text_select_at_least, Style.ALERT,
                        R.id.container);
            }
        }

    }

    public void delete() {
        if (progressDialog == null) {
            final List<ValutItem> selected = adapter.getSelected();
            final int size = selected.size();
            if (size > 0) {
                Security.showAlertDialog(getActivity(),
                        getString(R.string.v_text_delete_dialog_title),
                        (size > 1) ? getString(
                                R.string.v_text_delete_dialog_message, size)
                                : getString(R.string.v_text_delete_dialog_message_single),
                        true, new Security.DialogAction() {
                            @Override
                            public void onDone() {
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setTitle(R.string.v_text_deleting_vault_dialog_title);
                                progressDialog.setMessage(getString(R.string.v_text_deleting_vault_dialog_message));
                                progressDialog.setCancelable(false);
                                if (selected.size() > 1)
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setMax(selected.size());
                                progressDialog.show();
                                linBottomTask.setVisibility(View.GONE);
                                // Same flow as move, except the true flag asks removeMedia to
                                // delete the files.
                                DeleteValutUtils.getInstance(getActivity())
                                        .removeMedia(selected,
                                                VaultMediaFragment.this, true);
                            }
                        });

            } else {
                // nothing selected
                Crouton.showText(getActivity(),
                        R.string.v_text_select_at_least, Style.ALERT,
                        R.id.container);
            }
        }
    }

    /**
     * Sends a media scanner broadcast for the path so other apps' media listings pick up the file
     * that was added or removed there.
     */
    private void scanMedia(String path) {

        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        getActivity().sendBroadcast(scanFileIntent);
    }

    /**
     * Refreshes the album list tagged "vaultMain" if it is a VaultAlbumFragment, then shows a
     * summary dialog. A non-null message means at least one file reported code 900; isError means
     * at least one reported 400 or 500.
     */
    public void moveFinished() {
        // The album list fragment is found by its tag and updated only if it really is a
        // VaultAlbumFragment.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("vaultMain");
        if (f != null && f instanceof VaultAlbumFragment) {
            ((VaultAlbumFragment) f).update();
        }
        // This local title hides the field, so the album name is not changed. The summary is
        // chosen in order: collected 900 messages, then the error flag, then success.
        String title = getString(R.string.text_unhide_icon_title);
        if (message != null) {
            // Example: on an API level of KitKat or above, a message without "4.4+" gets the
            // second KitKat explanation appended once; a message that already contains "4.4+" is
            // left as it is.
            if (IConstants.API >= android.os.Build.VERSION_CODES.KITKAT && !message.contains("4.4+")) {
                message += " " + getString(R.string.v_text_delete_kitkat_error2);
            }
        } else if (isError) {
            title = getString(R.string.v_text_error_dialog_title);
            message = getString(R.string.v_text_error_dialog_message);
        } else {
            title = getString(R.string.v_text_congo_dialog_title);
            message = getString(R.string.v_text_unhide_success_dialog_message);
        }
        Security.showAlertDialog(getActivity(),
                title,
                message,
                false, new Security.DialogAction() {
                    @Override
                    public void onDone() {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.showTitle();
                        // Confirming the summary pops everything up to and including the
                        // "vaultMain" entry, so both the album list and this fragment leave the
                        // screen.
                        getActivity().getSupportFragmentManager().popBackStack("vaultMain", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    }
                });

    }

    /**
     * Called once for each processed file. Codes 500 and 400 keep the item in the grid and its
     * database row, and only then does the progress bar not advance.
     */
    @Override
    public void onFileRemove(ImageItem item, int progress, int messageCode) {
        try {
            DBHelper db = new DBHelper(getActivity());
            // The database row is deleted only for codes other than 400 and 500, because the
            // condition stops early. If deleteMedia returns false, the item stays and progress
            // does not advance, but isError stays unchanged.
            if (messageCode != 500 && messageCode != 400 && db.deleteMedia(item.getId())) {
                adapter.remove(item.getId());
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            } else if (messageCode == 500 || messageCode == 400) {
                // The item stays in the grid and in the database; only the flag records the
                // failure.
                isError = true;
            }
            // Code 900 is checked separately from the branches above, so its row may already have
            // been deleted while its path is still added to the message.
            if (messageCode == 900) {
                if (message == null) {
                    message = "";
                }
                // collect the paths the user has to remove manually
                message += item.getPath() + " "
                        + getString(R.string.v_text_delete_kitkat_error1);
            }
            db.close();
            // A scan is requested for the original path after every callback, whatever the code.
            scanMedia(item.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //	for any error occured during removal, this is called
    @Override
    public void onError(String message, ImageItem item) {
        // Only "NOTFOUND" is handled, and only when the file is truly absent: then the database
        // row and the grid entry are removed so no broken tile remains.
        if (message.equals("NOTFOUND")) { //for the file not found in sd, just remove image from db.
            if (item != null && item.getPath() != null) {
                if (!new File(item.getPath()).exists()) {
                    DBHelper db = new DBHelper(getActivity());
                    if (db.deleteMedia(item.getId())) {
                        adapter.remove(item.getId());
                    }
                    db.close();
                    scanMedia(item.getPath());
                }
            }
        }
    }

    @Override
    public void onRemoveComplete() {
        try {
            // May already be null when no dialog was shown; it is reset either way so move and
            // delete accept new requests.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            // commit writes the flag synchronously, so it is saved before moveFinished starts
            // leaving this screen.
            getActivity().getSharedPreferences("DbChange_pref", Context.MODE_PRIVATE).edit().putBoolean("isDbChange", true).commit();
            // Uses the message and isError gathered by the per-file callbacks, so it must run
            // after all of them have been delivered.
            moveFinished();
            btnDone.setVisibility(View.INVISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            adapter.setEditable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("deprecation")
    private PointerPopupWindow create() {
        // The popup hosts a single TextView holding the vault tip, drawn on a tip background with
        // a pointer image.
        PointerPopupWindow popup = new PointerPopupWindow(getActivity(), 170);
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.v_text_vault_tip);
        textView.setTextColor(Color.parseColor("#f5f5f5"));
        textView.setPadding(5, 5, 5, 5);
        textView.setTextAppearance(getActivity(),
                android.R.attr.textAppearanceSmall);
        popup.setContentView(textView);
        // AUTO_OFFSET is the alignment mode applied when the popup is shown against btnEdit in
        // onLoad.
        popup.setAlignMode(PointerPopupWindow.AlignMode.AUTO_OFFSET);
        popup.setBackgroundDrawable(getActivity().getResources().getDrawable(
                R.drawable.v_top_tip_bg));
        popup.setPointerImageRes(R.drawable.v_ic_popup_pointer1);

        return popup;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoad(List<?> datas) {
        if (linCenter != null) {
            linCenter.setVisibility(View.GONE);
        }
        // A null or empty result becomes an empty list, so the adapter is always built and the
        // handlers have something to work with.
        if (datas == null || datas.size() == 0) {
            datas = new ArrayList<ValutItem>();
        }
        // The tip pointing at the edit button is shown on every load, including an empty album.
        PointerPopupWindow pop = create();
        pop.showAsPointer(btnEdit);

        // The adapter is created only here. Edit mode starts off with the edit button visible,
        // matching the header's 0 selected.
        adapter = new VaultMediaAdapter(this, imageLoader, (List<ValutItem>) datas);
        btnDone.setVisibility(View.INVISIBLE);
        btnEdit.setVisibility(View.VISIBLE);
        adapter.setEditable(false);
        _gridView.setAdapter(adapter);
    }

    @SuppressLint("InlinedApi")
    private void showOption(final int pos) {
        final AlertDialog.Builder alBuilder = new AlertDialog.Builder(getActivity());
        // vault_option1 is the normal menu; vault_option4 replaces it while edit mode is on.
        String[] datas = getActivity().getResources().getStringArray(
                R.array.vault_option1);
        // Checked once from the pressed item before the dialog opens; the view action uses this
        // value.
        final boolean isVideo = adapter.getItem(pos).getFileType().contains("video");

        if (adapter.isEditable()) {
            datas = getActivity().getResources().getStringArray(
                    R.array.vault_option4);
        }
        final List<String> labels = Arrays.asList(datas);

        alBuilder.setItems(labels.toArray(new String[0]),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        // Labels are matched by their text against string resources: view gives 3,
                        // edit 0, unhide 1. Any other label falls through to 2, which deletes.
                        int value = 0;
                        if (labels.get(position).equals(
                                getActivity().getResources().getString(
                                        R.string.item_view))) {
                            value = 3;
                        } else if (labels.get(position).equals(
                                getActivity().getResources().getString(
                                        R.string.item_edit))) {
                            value = 0;
                        } else if (labels.get(position).equals(
                                getActivity().getResources().getString(
                                        R.string.item_unhide))) {
                            value = 1;
                        } else {
                            value = 2;
                        }
                        switch (value) {
                            case 0:
                                btnEdit.performClick();
                                break;
                            case 1:
                                // The pressed item is marked as selected first, because move and
                                // delete both work on adapter.getSelected().
                                adapter.setSelectedItem(pos);
                                move();
                                break;
                            case 2:
                                adapter.setSelectedItem(pos);
                                delete();
                                break;
                            case 3:
                                // Same rules as a normal tap: a video opens only if destPath plus
                                // "/" plus fileName exists, and photos get all thumb paths with
                                // pos as the index.
                                if(isVideo){
                                    Intent in = new Intent(getActivity(), HDVideoPlayerActivity.class);
                                    ValutItem item = adapter.getItem(pos);
                                    File f = new File(item.getDestPath() + "/" + item.getFileName());
                                    if (f.exists()) {
                                        in.putExtra("encryptedVid",f.getAbsolutePath());
                                        startActivity(in);
                                    }
                                }else{
                                    ArrayList<String> items = new ArrayList<String>();
                                    for (ValutItem item : adapter.getAllData()) {
                                        items.add(item.getThumbPath());
                                    }
                                    Intent in = new Intent(getActivity(), PhotoViewActivity.class);
                                    in.putStringArrayListExtra("images", items);
                                    in.putExtra("index",pos);

                                    startActivity(in);
                                }

                                break;
                            default:
                                break;
                        }

                    }
                });
        alBuilder.setCancelable(true);
        // The dialog is shown through runOnUiThread, so it is displayed on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                alBuilder.create().show();
            }
        });
    }
}
