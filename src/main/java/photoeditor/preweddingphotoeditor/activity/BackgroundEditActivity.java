package photoeditor.preweddingphotoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

/**
 * Reads the cut-out that the eraser saved (the file in its intent's data) into cutOut and opens the
 * editor with it. When the editor finishes the chain it passes RESULT_OK on to the eraser.
 */
public class BackgroundEditActivity extends Activity {
    public static Bitmap cutOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cutOut = BitmapFactory.decodeFile(getIntent().getData().getPath());
        startActivityForResult(new Intent(this, OtherEditActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
