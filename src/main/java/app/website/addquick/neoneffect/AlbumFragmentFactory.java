/*
 * Creates album grid fragments whose settings travel in the argument Bundle, so a fragment that
 * the FragmentManager recreates rebuilds the same grid. Each AlbumFragment sizes its cells from
 * the stored gallery type and queries MediaStore for photo ids in onCreateView. It publishes that
 * list to ImageRepository.images and shows it through a BaseAdapter whose thumbnails come from an
 * ImageFetcher with one disk cache for each gallery type. The fetcher follows the fragment
 * lifecycle: onResume clears its early-exit flag, onPause sets that flag and flushes, and
 * onDestroy closes it. A tap publishes the list again and starts ImageDetailActivity with the
 * position and the bucket arguments.
 */
package app.website.addquick.neoneffect;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.image.AppSettings;
import app.website.addquick.neoneffect.data.ImageRepository;
import app.website.addquick.neoneffect.imagecache.ImageCache;
import app.website.addquick.neoneffect.imagecache.ImageFetcher;

/**
 * Builds the album grid: the photos of one bucket, or of every bucket. A tap opens
 * ImageDetailActivity on that photo, with ImageRepository.images holding the grid's photos.
 */
public final class AlbumFragmentFactory {

    /**
     * Argument keys of the fragment Bundle, read back with requireArguments, so every fragment
     * must come from create before it is shown.
     */
    private static final String ARG_BUCKET_ID = "bucket_id";
    private static final String ARG_BUCKET_NAME = "bucket_name";
    private static final String ARG_ALL_PHOTOS = "all_photos";
    private static final String ARG_POSITION = "position";
    private static final String ARG_FROM_ACTIVITY = "from_activity";

    // Cell and thumbnail size of each gallery type (AppSettings.getStoredCount): small, medium
    // and large grid.
    private static final int[] CELL_SIZES_DP = {75, 100, 150};

    private AlbumFragmentFactory() {
    }

    /**
     * @param allPhotos    true: photos of every bucket, bucketId and bucketName are ignored
     * @param position     grid position to scroll to
     * @param fromActivity passed on to ImageDetailActivity: 0 top screen, 1 album screen
     */
    public static Fragment create(int bucketId, String bucketName, boolean allPhotos,
                                  int position, int fromActivity) {
        Bundle args = new Bundle();
        args.putInt(ARG_BUCKET_ID, bucketId);
        args.putString(ARG_BUCKET_NAME, bucketName);
        args.putBoolean(ARG_ALL_PHOTOS, allPhotos);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_FROM_ACTIVITY, fromActivity);
        // Settings go in arguments rather than constructor parameters, because a recreated
        // fragment gets back only its saved arguments.
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Public with a no-argument constructor so the FragmentManager can recreate it. */
    public static class AlbumFragment extends Fragment {

        /**
         * Starts empty so the adapter and openPhoto never see null; onCreateView replaces it with
         * the query result.
         */
        private List<ImageRepository.Image> photos = new ArrayList<>();
        private ImageFetcher fetcher;
        private BaseAdapter adapter;
        private int cellSize;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int galleryType = AppSettings.INSTANCE.getStoredCount(requireContext());
            // With gallery type 1 at density 2.0 the cell is 100 * 2.0 = 200 px; the type must be
            // 0, 1 or 2 because it indexes CELL_SIZES_DP.
            cellSize = (int) (CELL_SIZES_DP[galleryType] * getResources().getDisplayMetrics().density);
            // The fetcher gets the same cellSize that becomes the grid's column width and each
            // cell's height.
            fetcher = new ImageFetcher(requireContext(), cellSize);
            // One cache folder a type, so that a new type decodes its thumbnails anew.
            fetcher.init(getChildFragmentManager(),
                    new ImageCache.ImageCacheParams(requireContext(), "album_thumbs_" + galleryType));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.album_photo_grid, container, false);
            GridView grid = root.findViewById(R.id.album_photo_grid);
            grid.setColumnWidth(cellSize);
            // The query runs on every view creation, so returning to the fragment picks up photos
            // added or removed in the meantime.
            photos = queryPhotos();
            ImageRepository.images = photos;
            adapter = new PhotoAdapter();
            grid.setAdapter(adapter);
            grid.setOnItemClickListener((parent, view, position, id) -> openPhoto(position));
            int position = requireArguments().getInt(ARG_POSITION);
            // Position 0 is already the top, and a position past the end of a shrunken album is
            // ignored rather than scrolled to.
            if (position > 0 && position < photos.size()) grid.setSelection(position);
            return root;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Undoes the setExitTasksEarly(true) from onPause; the other onPause calls are not
            // reversed here.
            fetcher.setExitTasksEarly(false);
            // Rebind so thumbnails skipped while paused load now.
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        public void onPause() {
            super.onPause();
            // In onPause, setPauseWork(false) comes first, then setExitTasksEarly(true), then
            // flushCache.
            fetcher.setPauseWork(false);
            fetcher.setExitTasksEarly(true);
            fetcher.flushCache();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The cache is closed only here, after onPause has already flushed it.
            fetcher.closeCache();
        }

        private void openPhoto(int position) {
            Bundle args = requireArguments();
            // Another album screen may have filled the repository since; the pager must page
            // through this grid's photos.
            ImageRepository.images = photos;
            Intent intent = new Intent(requireContext(), ImageDetailActivity.class);
            // extra_image and position_image both carry the tapped position.
            intent.putExtra("extra_image", position);
            intent.putExtra("bucket_id", args.getInt(ARG_BUCKET_ID));
            intent.putExtra("bucket_name", args.getString(ARG_BUCKET_NAME));
            intent.putExtra("position_image", position);
            // Forwards the fromActivity value that was given to create: 0 for the top screen, 1
            // for the album screen.
            intent.putExtra("from_activity", args.getInt(ARG_FROM_ACTIVITY));
            startActivity(intent);
        }

        // Photo ids of the bucket (or of all buckets), oldest first.
        private List<ImageRepository.Image> queryPhotos() {
            Bundle args = requireArguments();
            String selection = null;
            String[] selectionArgs = null;
            // Without the all-photos flag the query is limited to one bucket, whose id is passed
            // as a string selection argument.
            if (!args.getBoolean(ARG_ALL_PHOTOS)) {
                selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
                selectionArgs = new String[]{String.valueOf(args.getInt(ARG_BUCKET_ID))};
            }
            List<ImageRepository.Image> list = new ArrayList<>();
            // try-with-resources closes the cursor even when reading throws; a null cursor leaves
            // the list empty.
            try (Cursor cursor = requireContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, selection, selectionArgs,
                    MediaStore.Images.Media._ID + " ASC")) {
                if (cursor != null) {
                    // Only _ID is projected, so each Image holds just that id.
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    while (cursor.moveToNext()) {
                        list.add(new ImageRepository.Image(cursor.getLong(idColumn)));
                    }
                }
            } catch (SecurityException e) {
                // No permission to read photos: the grid stays empty.
            }
            return list;
        }

        private class PhotoAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return photos.get(position).getId();
            }

            @Override
            public boolean hasStableIds() {
                // MediaStore ids stay the same when the list is rebound, so the grid can keep its
                // state across notifyDataSetChanged.
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, so everything that depends on position is set again
                // on every call below.
                ImageView cell = (ImageView) (convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.album_photo_item, parent, false));
                // The cell's height is set to cellSize, the same value as the column width given
                // to the grid.
                cell.getLayoutParams().height = cellSize;
                // Cells take clicks themselves, so a click on the cell and an item click on the
                // grid both open the photo.
                cell.setOnClickListener(v -> openPhoto(position));
                // The load key is the photo's content URI; for example, id 42 gives
                // EXTERNAL_CONTENT_URI followed by /42.
                fetcher.loadImage(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        getItemId(position)).toString(), cell);
                return cell;
            }
        }
    }
}
