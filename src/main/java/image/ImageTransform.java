package image;

import com.squareup.picasso.Transformation;

/** A Picasso transformation whose cache key is named getKey. */
public interface ImageTransform extends Transformation {
    String getKey();

    @Override
    default String key() {
        return getKey();
    }
}
