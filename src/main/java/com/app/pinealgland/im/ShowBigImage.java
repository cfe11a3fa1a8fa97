package com.app.pinealgland.im;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;

import java.io.File;

/**
 * Full-screen view of a chat image. Extras: "uri" (a local file Uri), or "secret" and
 * "remotepath". The IM has no file server, so a remote path is read as a local file; when there
 * is nothing to show, the default image is shown. A tap closes the screen.
 */
public class ShowBigImage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        ImageView image = (ImageView) findViewById(R.id.image);

        Uri uri = getIntent().getParcelableExtra("uri");
        String remotePath = getIntent().getStringExtra("remotepath");
        String path = null;
        Bitmap bitmap = null;
        if (uri != null && uri.getPath() != null && new File(uri.getPath()).exists()) {
            path = uri.getPath();
        } else if (remotePath != null && new File(remotePath).isFile()) {
            path = remotePath;
        }
        if (path != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            bitmap = ImageUtils.decodeScaleImage(path, metrics.widthPixels, metrics.heightPixels);
        }
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(R.drawable.default_image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
