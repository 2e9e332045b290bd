/*
 * Shows the device's media albums of one type (image or video) in a grid so the user can pick one
 * to move into the vault. onCreateView starts an album load and onLoad, the listener callback,
 * builds the adapter from its result. A tap opens a GalleryMediaFragment for that album, passing
 * the album's id, name, item count and storage flag in a Bundle. The load is cancelled on destroy
 * and the image cache cleared on low memory.
 */
package com.zennolix.app.lock.bolo.vault.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.MainActivity;
import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.ILoadItemListener;
import com.zennolix.app.lock.bolo.vault.LoadAlbumAsync;
import com.zennolix.app.lock.bolo.vault.adapter.SystemAlbumAdapter;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.manager.VaultImageLoader;
import com.zennolix.app.lock.bolo.vault.model.AlbumItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryAlbumFragment extends Fragment implements ILoadItemListener {

    private GridView _gridView;
    private SystemAlbumAdapter adapter;
    private VaultImageLoader imageLoader;
    /**
     * Defaults to IMAGE, so a fragment built with the no-argument constructor rather than
     * getInstance lists image albums.
     */
    private IConstants.TYPE type = IConstants.TYPE.IMAGE;
    private View linCenter;
    private LoadAlbumAsync loadAsync;
    private TextView tvEmpty = null;

    @Override
    public void onDestroy() {
        // Cancels a load that has not finished, with interruption allowed, so the task does not
        // keep running after the fragment is destroyed.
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

    public GalleryAlbumFragment() {
    }

    /**
     * Stores the type in a field rather than in the arguments Bundle; callers should use this
     * factory so the type is set before onCreateView starts the load.
     */
    public static GalleryAlbumFragment getInstance(IConstants.TYPE type) {
        GalleryAlbumFragment fragment = new GalleryAlbumFragment();
        fragment.type = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v_fragment_select_album, container, false);
        _gridView = (GridView) rootView.findViewById(R.id.grid);
        tvEmpty = (TextView) rootView.findViewById(R.id.empty);
        tvEmpty.setText(R.string.v_text_empty_gallery);
        _gridView.setEmptyView(tvEmpty);
        linCenter = rootView.findViewById(R.id.linProgress);
        imageLoader = new VaultImageLoader(getActivity(), R.drawable.app_lock_icon);

        // Gallery album mode with the chosen type; the results come back through onLoad, which
        // replaces the progress view with the grid adapter.
        loadAsync = new LoadAlbumAsync(getActivity(), this, IConstants.MediaType.GALLERY_ALBUM, type);
        loadAsync.execute();

        // The cast assumes the host activity is MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.hideTitle();

        ((TextView) rootView.findViewById(R.id.textAlbumName))
                .setText(getString(R.string.v_text_select)+" " + type.toString());
        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumItem item = adapter.getItem(position);
                Bundle bundle = new Bundle();
                // GalleryMediaFragment reads these same keys: "rotation" carries the album's item
                // count and "isDbChange" carries its SD card flag.
                bundle.putLong("_id", adapter.getItemId(position));
                bundle.putString("file_name", item.getDisplayName());
                bundle.putLong("rotation", item.getCount());
                bundle.putBoolean("isDbChange", item.isSdCard());
                // Added over the container rather than replacing it, under back stack name
                // "galleryAlbum", so Back returns to this album grid.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container,
                                GalleryMediaFragment.getInstance(type, bundle),
                                "galleryImage")
                        .addToBackStack("galleryAlbum")
                        .commit();
            }
        });
        return rootView;
    }

    @Override
    public void onLoad(List<?> datas) {
        if (linCenter != null) {
            linCenter.setVisibility(View.GONE);
        }
        // A null or empty result becomes an empty list, so the adapter always gets a list, and the
        // empty-gallery text is shown.
        if (datas == null||datas.size()==0) {
            datas = new ArrayList<AlbumItem>();
            tvEmpty.setVisibility(View.VISIBLE);
        }
        // The unchecked cast relies on the gallery album load returning AlbumItem objects.
        adapter = new SystemAlbumAdapter(this, type, imageLoader, (List<AlbumItem>) datas);
        _gridView.setAdapter(adapter);
    }
}
