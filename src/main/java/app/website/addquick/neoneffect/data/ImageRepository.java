/*
 * Holds the current album's photos as one shared static list that one screen fills and another
 * reads by position.
 */
package app.website.addquick.neoneffect.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos of the album shown now, in grid order. The album fragment fills it, and the detail pager
 * reads it by page index. Touched on the main thread only.
 */
public final class ImageRepository {

    /**
     * Readers index it by pager position, so its order must match the grid's.
     */
    public static List<Image> images = new ArrayList<>();

    private ImageRepository() {
    }

    /** One photo, known by its MediaStore id. */
    public static class Image {
        private final long id;

        public Image(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }
}
