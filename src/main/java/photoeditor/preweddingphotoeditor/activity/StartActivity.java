/*
 * Opens the system content picker as soon as it is created. On a picked image it decodes that
 * image into EraseActivity's static resultBitmap and starts EraseActivity. It finishes after every
 * result, whether picked, cancelled or failed.
 */
package photoeditor.preweddingphotoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.InputStream;

/**
 * The start: asks for a photo and opens the eraser with it.
 */
public class StartActivity extends Activity {
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // The bitmap goes over through a static field, not the intent; decodeStream
                // returns null for undecodable data, and EraseActivity still starts.
                EraseActivity.resultBitmap = BitmapFactory.decodeStream(in);
                startActivity(new Intent(this, EraseActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
