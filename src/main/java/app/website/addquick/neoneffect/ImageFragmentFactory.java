/*
 * Creates pager pages that each show one image by URI. create stores the URI in the fragment's
 * arguments. Once the page has a view, it reads the URI back and asks the host activity's
 * ImageFetcher to load it into the page's ImageView. On resume it checks again, so a missing image
 * gets another try.
 */
package app.website.addquick.neoneffect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.website.addquick.neoneffect.imagecache.ImageFetcher;

/**
 * Builds one page of ImageDetailActivity's pager: a full-size image loaded through the
 * activity's ImageFetcher.
 */
public final class ImageFragmentFactory {

    private static final String ARG_URI = "image_uri";

    private ImageFragmentFactory() {
    }

    /** @param contentUri such as content://media/external/images/media/256 */
    public static Fragment create(String contentUri) {
        Bundle args = new Bundle();
        // The URI goes in the arguments rather than a field so it survives when the
        // FragmentManager recreates the page.
        args.putString(ARG_URI, contentUri);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Public with a no-argument constructor so the FragmentManager can recreate it. */
    public static class ImageFragment extends Fragment {

        private ImageView imageView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.album_image_page, container, false);
            imageView = root.findViewById(R.id.album_page_image);
            return root;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            loadIfEmpty();
        }

        @Override
        public void onResume() {
            super.onResume();
            // A load skipped while the activity was paused is retried here.
            loadIfEmpty();
        }

        @Override
        public void onDestroyView() {
            // Cleared so loadIfEmpty never loads into a view that has been torn down.
            imageView = null;
            super.onDestroyView();
        }

        private void loadIfEmpty() {
            // A view that already has a drawable is skipped, so onViewCreated followed by onResume
            // starts one load, not two.
            if (imageView == null || imageView.getDrawable() != null) return;
            // The host must be an ImageDetailActivity; any other activity makes this cast throw.
            ImageFetcher fetcher = ((ImageDetailActivity) requireActivity()).getImageFetcher();
            if (fetcher != null) fetcher.loadImage(requireArguments().getString(ARG_URI), imageView);
        }
    }
}
