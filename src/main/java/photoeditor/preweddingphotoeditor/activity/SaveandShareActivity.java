/*
 * Takes the file path from the launching intent's data and decodes it once for display. It keeps
 * the File so that the share button, pressed later, can turn it into a content URI under the
 * authority of the package name plus ".fileprovider". The done button ends this screen with
 * RESULT_OK.
 */
package photoeditor.preweddingphotoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import photoeditor.preweddingphotoeditor.R;

/**
 * Shows the saved photo (its path is the intent's data), shares it, and on done closes the editor
 * chain with RESULT_OK.
 */
public class SaveandShareActivity extends Activity {
    private File savedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saveandshare);
        // Only the path part of the intent's data is used, so that URI must name a local file, and
        // the intent must carry data at all.
        savedFile = new File(getIntent().getData().getPath());
        ((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(savedFile.getPath()));
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Other apps get a content URI rather than the raw path; getUriForFile throws when
                // the file lies outside the provider's configured paths.
                Uri uri = FileProvider.getUriForFile(SaveandShareActivity.this, getPackageName() + ".fileprovider", savedFile);
                // The read grant lets the chosen app open the URI without holding its own storage
                // permission.
                Intent share = new Intent(Intent.ACTION_SEND)
                        .setType("image/jpeg")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
