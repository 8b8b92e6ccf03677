/*
 * Shows the finished cut-out: the layout's editedImageView gets the static highResolutionOutput
 * bitmap from Erase_Lasso_Activity, and nothing is read from the intent.
 */
package elrirex.cutoutbackground.Activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import elrirex.cutoutbackground.R;

public class Image_Editing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image__editing);
        ImageView editedImageView = findViewById(R.id.editedImageView);
        editedImageView.setImageBitmap(Erase_Lasso_Activity.highResolutionOutput);
    }
}
