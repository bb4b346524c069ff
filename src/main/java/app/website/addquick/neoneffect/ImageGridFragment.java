/*
 * Shows the device's photo folders as a list of names sorted without regard to case, and reports
 * the chosen folder's id and name to the host activity. loadBuckets queries MediaStore each time
 * the view is created and folds the per-photo rows into one entry per bucket id. It then fills two
 * parallel lists: the adapter shows the names list, and select reads both lists at the tapped
 * position, so they must keep the same length and order.
 */
package app.website.addquick.neoneffect;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's photo buckets (folders) by name. A tap hands the bucket to the host activity,
 * which must implement OnBucketSelectedListener.
 */
public class ImageGridFragment extends Fragment {

    /**
     * Implemented by the host activity; select drops the tap when the activity does not implement
     * it.
     */
    public interface OnBucketSelectedListener {
        void onBucketSelected(int bucketId, String bucketName);
    }

    /**
     * Parallel to bucketNames, so index i of both lists describes the same bucket; the adapter
     * displays bucketNames directly.
     */
    private final List<Integer> bucketIds = new ArrayList<>();
    private final List<String> bucketNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.album_bucket_list, container, false);
        ListView list = root.findViewById(R.id.album_bucket_list);
        // Runs before the adapter is built because the adapter shows bucketNames as it stands; a
        // query that throws SecurityException still ends with both lists cleared and empty.
        loadBuckets();
        list.setAdapter(new ArrayAdapter<String>(requireContext(), R.layout.album_bucket_item,
                R.id.album_bucket_name, bucketNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Rows take clicks themselves, so a click on the row and an item click on the
                // list both select.
                row.setOnClickListener(v -> select(position));
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> select(position));
        return root;
    }

    private void select(int position) {
        // getActivity is null once the fragment is detached, and instanceof is false for null, so
        // the tap is dropped then.
        if (getActivity() instanceof OnBucketSelectedListener) {
            ((OnBucketSelectedListener) getActivity())
                    .onBucketSelected(bucketIds.get(position), bucketNames.get(position));
        }
    }

    // One entry per bucket, grouped here from the per-photo rows and sorted by name.
    private void loadBuckets() {
        Map<Integer, String> buckets = new LinkedHashMap<>();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = requireContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int nameColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idColumn);
                    // Only the first row of each bucket supplies its name; later photos in the
                    // same bucket are skipped. A null name becomes an empty string, which keeps
                    // the sort comparator from being handed null.
                    if (!buckets.containsKey(id)) {
                        String name = cursor.getString(nameColumn);
                        buckets.put(id, name == null ? "" : name);
                    }
                }
            }
        } catch (SecurityException e) {
            // No permission to read photos: the list stays empty.
        }
        List<Map.Entry<Integer, String>> entries = new ArrayList<>(buckets.entrySet());
        // For example, buckets named Camera, apps and Download sort as apps, Camera, Download,
        // since case is ignored.
        Collections.sort(entries, (a, b) -> a.getValue().compareToIgnoreCase(b.getValue()));
        bucketIds.clear();
        bucketNames.clear();
        for (Map.Entry<Integer, String> entry : entries) {
            bucketIds.add(entry.getKey());
            bucketNames.add(entry.getValue());
        }
    }
}
