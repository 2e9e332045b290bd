/*
 * Main vault screen: a grid of the albums already stored in the vault, with buttons to add images
 * or videos from the gallery and to open help. onCreateView starts a vault album load and onLoad
 * builds the adapter from the result. A tapped album opens VaultMediaFragment; the add buttons
 * open GalleryAlbumFragment for images or videos. Every transaction added here uses back stack
 * name "vaultMain", which GalleryMediaFragment pops to return here after a move. update()
 * refreshes the grid after such a move.
 */
package com.zennolix.app.lock.bolo.vault.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.fragment.HelpFragment;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.zennolix.app.lock.bolo.vault.ILoadItemListener;
import com.zennolix.app.lock.bolo.vault.LoadAlbumAsync;
import com.zennolix.app.lock.bolo.vault.adapter.VaultAlbumAdapter;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.manager.VaultImageLoader;
import com.zennolix.app.lock.bolo.vault.model.AlbumItem;

import java.util.ArrayList;
import java.util.List;

public class VaultAlbumFragment extends Fragment implements ILoadItemListener {

    private GridView _gridView;
    private VaultAlbumAdapter adapter;
    private VaultImageLoader imageLoader;
    private View linCenter;
    private LoadAlbumAsync loadAsync;
    private TextView tvEmpty = null;
    private LinearLayout linBottom;
    private ImageButton imgAddVideo;
    private ImageButton imgAddImage;

    @Override
    public void onDestroy() {
        // Cancels an unfinished load, with interruption allowed, so it does not keep running after
        // the fragment is destroyed.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.v_fragment_main_vault, container, false);

        _gridView = (GridView) rootView.findViewById(R.id.grid);
        tvEmpty = (TextView) rootView.findViewById(R.id.empty);
        _gridView.setEmptyView(tvEmpty);
        linCenter = rootView.findViewById(R.id.linProgress);
        imageLoader = new VaultImageLoader(getActivity(), R.drawable.app_lock_icon);
        // Vault album mode takes no media type; the result arrives in onLoad.
        loadAsync = new LoadAlbumAsync(getActivity(), this, IConstants.MediaType.VAULT_ALBUM);
        loadAsync.execute();
        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VaultMediaFragment fragment = new VaultMediaFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("_id", adapter.getItemId(position));
                bundle.putString("file_name", adapter.getItem(position).getDisplayName());
                // Same keys as the gallery screens: "rotation" carries the album's item count.
                bundle.putLong("rotation", adapter.getItem(position).getCount());
                fragment.setArguments(bundle);
                // Added over the container instead of replacing it, so Back returns to this grid.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, fragment, "vaultImage")
                        .addToBackStack("vaultMain")
                        .commit();
            }
        });

        imgAddImage = (ImageButton) rootView.findViewById(R.id.imgAddImage);
        imgAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Image and video buttons differ only in the type passed; the empty-view dialog
                // triggers them with performClick.
                GalleryAlbumFragment fragment = GalleryAlbumFragment.getInstance(IConstants.TYPE.IMAGE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container,
                                fragment,
                                "galleryAlbum")
                        .addToBackStack("vaultMain")
                        .commit();
            }
        });
        imgAddVideo = (ImageButton) rootView.findViewById(R.id.imgAddVideo);
        imgAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryAlbumFragment fragment = GalleryAlbumFragment.getInstance(IConstants.TYPE.VIDEO);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container,
                                fragment,
                                "galleryAlbum")
                        .addToBackStack("vaultMain")
                        .commit();
            }
        });
        linBottom = (LinearLayout) rootView.findViewById(R.id.linbottom);
        rootView.findViewById(R.id.imgHelpVault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container,
                                HelpFragment.getInstance(1),
                                "valutHelp")
                        .addToBackStack("vaultMain")
                        .commit();
            }
        });
        // Tapping the empty-vault text offers the same image or video choice as the add buttons.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert();
            }
        });
        return rootView;
    }

    /**
     * Called from GalleryMediaFragment after a move. With an adapter it reattaches it if the grid
     * has none and asks it to reload; without one, the first load has not delivered yet, so a new
     * load is started.
     */
    public void update() {
        if (adapter != null) {

            if (_gridView.getAdapter() == null) {
                _gridView.setAdapter(adapter);
            }
            adapter.update(getActivity());
        } else {

            loadAsync = new LoadAlbumAsync(getActivity(), this, IConstants.MediaType.VAULT_ALBUM);
            loadAsync.execute();
        }
    }


    /**
     * Lists the entries of the vault_select array; only indexes 0 (image) and 1 (video) trigger an
     * action, so any other entry just closes the dialog.
     */
    private void showAlert() {
        AlertDialog.Builder alBuilder = new AlertDialog.Builder(getActivity());
        String[] items = getActivity().getResources().getStringArray(R.array.vault_select);
        alBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        imgAddImage.performClick();
                        break;
                    case 1:
                        imgAddVideo.performClick();
                        break;
                }
            }
        });
        alBuilder.setCancelable(true);
        // Builds and shows the dialog on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alBuilder.create().show();
            }
        });
    }

    @Override
    public void onLoad(List<?> datas) {
        if (linCenter != null) {
            linCenter.setVisibility(View.GONE);
        }
        // An empty or null result shows the empty text and a help tip attached to the bottom bar,
        // and the adapter gets an empty list instead of null.
        if (datas == null|| datas.size()==0) {
            datas = new ArrayList<AlbumItem>();
            tvEmpty.setVisibility(View.VISIBLE);
            Crouton.showText(getActivity(), R.string.v_text_help_tip, Style.INFO, linBottom);
        }
        // Replaces any earlier adapter; update() relies on this field being set once the first
        // load has delivered.
        adapter = new VaultAlbumAdapter(this,  imageLoader, (List<AlbumItem>) datas);
        _gridView.setAdapter(adapter);
    }
}
