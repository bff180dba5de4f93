package image;

/**
 * Stand-in for IntensifyImage's shared types, under the obfuscated name the app uses (b_2): the
 * scale type and the single-tap and long-press listeners of IntensifyImageView.
 */
public interface b_2 {

    /** How the image is fitted into the view. */
    enum e_2 {
        /** The whole image is shown, scaled to fit the view and centred. */
        FIT_AUTO
    }

    /** Single-tap listener; the flag says whether the tap fell on the image. */
    interface d_2 {
        void a(boolean onImage);
    }

    /** Long-press listener; the flag says whether the press fell on the image. */
    interface b_3 {
        void a(boolean onImage);
    }
}
