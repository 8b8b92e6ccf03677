/*
 * Lets the user pick one image, decodes it and hands it to the editor through Globals.bitmap1
 * before starting Erase_Lasso_Activity. When nothing usable comes back it shows a toast instead,
 * and either way it finishes itself.
 */
package elrirex.cutoutbackground.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

import elrirex.cutoutbackground.Subfile.Globals;

public class Pick_Image_Activity extends AppCompatActivity {
    int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity skips this, so the picker is not launched a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                // decodeStream returns null for data that isn't an image, which ends in the toast
                // below.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            // Set before startActivity so the editor finds the picture when it opens.
            Globals.bitmap1 = bitmap;
            startActivity(new Intent(this, Erase_Lasso_Activity.class));
        } else {
            Toast.makeText(this, "No picture was opened", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
