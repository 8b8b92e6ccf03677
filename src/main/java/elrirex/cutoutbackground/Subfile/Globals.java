package elrirex.cutoutbackground.Subfile;

import android.graphics.Bitmap;

/**
 * Passes the picked bitmap between activities through a static field.
 */
public class Globals {
    // The picture picked at the start, read by Erase_Lasso_Activity
    public static Bitmap bitmap1;
}
