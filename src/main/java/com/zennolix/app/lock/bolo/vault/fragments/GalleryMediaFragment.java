/*
 * Lists the media of one device album, lets the user select items and moves the selected ones into
 * the vault. The Bundle from GalleryAlbumFragment supplies the album id to load, the title, the
 * total count and the storage flag for the adapter. After confirmation, MoveToValutUtils moves the
 * items and calls back once per file (onFileMove), on errors (onError) and at the end
 * (onRemoveComplete). Each successful file is stored in the database, removed from the grid and
 * either deleted from MediaStore or rescanned. Any failure sets isError, which picks the final
 * dialog; that dialog's action pops the stack back to the vault album list.
 */
package com.zennolix.app.lock.bolo.vault.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.zennolix.app.lock.bolo.vault.adapter.SystemImageAdapter;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.dbUtil.DBHelper;
import com.zennolix.app.lock.bolo.vault.manager.MoveToValutUtils;
import com.zennolix.app.lock.bolo.vault.manager.Security;
import com.zennolix.app.lock.bolo.vault.manager.VaultImageLoader;
import com.zennolix.app.lock.bolo.vault.model.ImageItem;
import com.zennolix.app.lock.bolo.vault.model.ValutItem;
import com.zennolix.app.lock.bolo.vault.widget.PointerPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryMediaFragment extends Fragment implements MoveToValutUtils.IFileMoveListener, ILoadItemListener{

    private GridView _gridView;
    private SystemImageAdapter adapter;
    private VaultImageLoader imageLoader;
    private View linCenter;
    private LoadAlbumAsync loadAsync;
    private TextView tvTitleBar;
    private String title = "";
    /**
     * Total item count read from the "rotation" argument; it stays fixed while items are removed
     * and is shown as the denominator in the title.
     */
    private long count = 0l;
    private IConstants.TYPE type;

    private ProgressDialog progressDialog;
    private ImageButton checkBox;
    private LinearLayout linBotttom;
    /**
     * Set by onError or by an exception in onFileMove and read once in moveFinished to choose the
     * error or success dialog.
     */
    private boolean isError = false;

    @Override
    public void onDestroy() {
        if (loadAsync != null && loadAsync.getStatus() != AsyncTask.Status.FINISHED) {
            loadAsync.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
        super.onLowMemory();
    }

    public static GalleryMediaFragment getInstance(IConstants.TYPE type, Bundle bundle) {
        GalleryMediaFragment fragment = new GalleryMediaFragment();
        fragment.setArguments(bundle);
        fragment.type = type;
        return fragment;
    }

    public GalleryMediaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v_fragment_image_gallery, container, false);

        MainActivity activity = (MainActivity) getActivity();
        activity.hideTitle();

        linBotttom = (LinearLayout) rootView.findViewById(R.id.linBotttom);
        linBotttom.setVisibility(View.GONE);
        _gridView = (GridView) rootView.findViewById(R.id.grid);
        linCenter = rootView.findViewById(R.id.linProgress);
        checkBox = (ImageButton) rootView.findViewById(R.id.imgCheckAll);
        tvTitleBar = (TextView) rootView.findViewById(R.id.textAlbumName);
        title = getArguments().getString("file_name");
        count = getArguments().getLong("rotation");
        // Title format is "name (selected/total)", for example "Camera (0/12)" before any tap.
        tvTitleBar.setText(title + " (" + "0" + "/" + count + ")");
        imageLoader = new VaultImageLoader(getActivity(), R.drawable.app_lock_icon);
        loadAsync = new LoadAlbumAsync(getActivity(), this, IConstants.MediaType.GALLERY_MEDIA, type);
        // The album id is passed to the load so only that album's media is listed.
        loadAsync.execute(getArguments().getLong("_id"));
        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.changeSelection(parent, position);
                int selected = adapter.getSelected().size();
                // The button's selected state means the next click selects all; it is cleared only
                // once every item is selected, so its next click clears the selection instead.
                if (adapter.isAllSelected()) {
                    checkBox.setSelected(false);
                } else {
                    checkBox.setSelected(true);
                }
                // The bottom bar with the done button is only visible while at least one item is
                // selected.
                if (selected > 0) {
                    linBotttom.setVisibility(View.VISIBLE);
                } else {
                    linBotttom.setVisibility(View.GONE);
                }
                tvTitleBar.setText(title + " (" + selected + "/" + count + ")");
            }
        });
        // Starts in the "select all" state, matching an empty selection.
        checkBox.setSelected(true);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: selected true, so all items are selected, the bar is shown and the button
                // flips to false; the next click passes false, clears the selection, hides the bar
                // and flips back to true.
                adapter.selectAll(view.isSelected());
                if (!view.isSelected()) {
                    linBotttom.setVisibility(View.GONE);
                } else {
                    linBotttom.setVisibility(View.VISIBLE);
                }
                checkBox.setSelected(!view.isSelected() ? true : false);
                tvTitleBar.setText(title + " (" + adapter.getSelected().size() + "/" + count + ")");
            }
        });
        rootView.findViewById(R.id.imgDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move();
            }
        });
        return rootView;
    }

    public void move() {
        final List<ImageItem> selected = adapter.getSelected();
        final int size = selected.size();
        // With nothing selected, only an alert is shown in the container and no dialog or move
        // starts.
        if (size > 0) {
            Security.showAlertDialog(getActivity(),
                    getString(R.string.v_text_move_dialog_title),
                    size > 1 ? getString(R.string.v_text_move_dialog_message, size) : getString(R.string.v_text_move_dialog_message_single),
                    true,
                    new Security.DialogAction() {
                        @Override
                        public void onDone() {
                            // Created only after the user confirms; not cancelable, so it stays
                            // until onRemoveComplete dismisses it.
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setTitle(R.string.v_text_moving_vault_dialog_title);
                            progressDialog.setMessage(getString(R.string.v_text_moving_vault_dialog_message));
                            progressDialog.setCancelable(false);
                            // A horizontal bar only for several items; its maximum is the item
                            // count, and onFileMove advances it with the count reported for each
                            // file.
                            if (selected.size() > 1) progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setMax(selected.size());
                            progressDialog.show();
                            // Moves the captured selection list; this fragment receives the
                            // per-file, error and completion callbacks.
                            MoveToValutUtils.getInstance().insertMedias(selected, GalleryMediaFragment.this);
                        }
                    });

        } else {
            Crouton.showText(getActivity(), R.string.v_text_select_at_least, Style.ALERT, R.id.container);
        }
    }

    /**
     * Broadcasts a media-scanner request for the file so the system media index picks up the
     * change at that path.
     */
    private void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        getActivity().sendBroadcast(scanFileIntent);
    }

    public void moveFinished() {
        // Refreshes the vault album list if the fragment found under the "vaultMain" tag is a
        // VaultAlbumFragment, so it shows the new items.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("vaultMain");
        if (f != null && f instanceof VaultAlbumFragment) {
            ((VaultAlbumFragment) f).update();
        }

        // isError from any earlier file chooses between the error and the success text; the dialog
        // is shown without the cancel option flag.
        Security.showAlertDialog(getActivity(), isError ? getString(R.string.v_text_error_dialog_title) : getString(R.string.v_text_congo_dialog_title),
                isError ? getString(R.string.v_text_error_dialog_message) : getString(R.string.v_text_vault_success_dialog_message),
                false,
                new Security.DialogAction() {
                    @Override
                    public void onDone() {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.showTitle();
                        // Pops every back stack entry down to and including the one named
                        // "vaultMain", the name VaultAlbumFragment gives its transactions, so the
                        // user returns to the vault album list with the title shown again.
                        getActivity().getSupportFragmentManager().popBackStack("vaultMain", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                });
    }

    /**
     * On file move
     */
    @Override
    public void onFileMove(ValutItem item, int count, int what) {
        // Set only when the database insert succeeds, so MediaStore deletion and rescanning happen
        // only for items that were stored in the vault.
        ImageItem i = null;
        int deletedRows = 0;
        try {
            // A new DBHelper is opened and closed for every file.
            DBHelper db = new DBHelper(getActivity());
            if (db.insertMedia(item)) {
                i = adapter.remove(item.getMediaId());
                if (progressDialog != null) {
                    // Advances the progress bar to the count reported by the mover.
                    progressDialog.setProgress(count);
                }
            }
            db.close();
            // When what is 1 the item's MediaStore row is deleted by id from the image or video
            // table chosen by type; otherwise its path is rescanned.
            if (what == 1 && i != null) {
                if (this.type == IConstants.TYPE.IMAGE) {
                    ContentValues cv = new ContentValues();
                    cv.put("isprivate", true);
                    deletedRows = getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                           MediaStore.Images.Media._ID + "=" + i.getId(),
                           null);
                } else {
                    deletedRows = getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media._ID + "=" + i.getId(),
                            null);
                }
                Log.e("Row", deletedRows+"");
            } else if (i != null) {
                scanMedia(i.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure for one file is logged and recorded but does not stop the callbacks for
            // later files.
            isError = true;
        }
    }

    @Override
    public void onRemoveComplete() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Records in private preferences that the database changed, then shows the result
            // dialog; exceptions here are swallowed, so if this fails no dialog appears.
            getActivity().getSharedPreferences("DbChange_pref", Context.MODE_PRIVATE)
                    .edit().putBoolean("isDbChange", true).commit();
            moveFinished();
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String errorMessage, ValutItem item) {
        // Logs the mover's message with the file path and marks the batch as failed for the final
        // dialog.
        Log.e(errorMessage, item.getRealPath() + "");
        isError = true;
    }


    /**
     * Builds the tip popup: centered light text on a tip background with a pointer image, aligned
     * with automatic offset.
     */
    private PointerPopupWindow create() {
        PointerPopupWindow p = new PointerPopupWindow(getActivity(), 170);
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(getString(R.string.v_text_gallery_tip));
        textView.setTextColor(Color.parseColor("#f5f5f5"));
        textView.setPadding(5,5,5,5);
        textView.setTextAppearance(getActivity(), android.R.attr.textAppearanceSmall);
        p.setContentView(textView);
        p.setAlignMode(PointerPopupWindow.AlignMode.AUTO_OFFSET);
        p.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v_top_tip_bg));
        p.setPointerImageRes(R.drawable.v_ic_popup_pointer1);
        return p;
    }

    @Override
    public void onLoad(List<?> datas) {
        if (linCenter != null) {
            linCenter.setVisibility(View.GONE);
        }
        if (datas == null|| datas.size()==0) {
            datas = new ArrayList<ImageItem>();
        }
        try{
            // Shows the tip pointing at the select-all button; any exception is ignored so a
            // failed popup does not block the grid.
            create().showAsPointer(checkBox, 20);
        }catch (Exception e){

        }
        // The "isDbChange" argument, the album's SD card flag from GalleryAlbumFragment, defaults
        // to false when missing.
        adapter = new SystemImageAdapter(this, type, imageLoader, (List<ImageItem>) datas, getArguments().getBoolean("isDbChange", false));
        _gridView.setAdapter(adapter);
    }


}
