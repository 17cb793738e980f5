/*
 * Reads a file path from the launching intent's "img" extra, decodes that file into the screen's
 * image view, and wires the share button to shareImage. shareImage turns the same path into a
 * content URI from the app's FileProvider and offers it through a system chooser as an image send,
 * granting the receiver read access. The up arrow in the action bar closes the screen.
 */
package com.alpha.nameonphoto.ZookStart;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.BaseActivity;
import com.alpha.nameonphoto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a saved picture (path in extra "img") and shares it through the app's FileProvider.
 */
public class ShareImage extends BaseActivity {

    /**
     * Set once in onCreate and read again in shareImage, so sharing uses the path the screen was
     * opened with.
     */
    public String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_image);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        imagePath = getIntent().getStringExtra("img");
        ImageView imageView = findViewById(R.id.sharedImage);
        // try-with-resources closes the stream after decoding; if the file cannot be opened, a
        // toast is shown and the image view stays empty.
        try (InputStream in = new FileInputStream(imagePath)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.shareImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
    }

    public void shareImage() {
        // The authority is the package name plus ".provider" and must match the provider the app
        // declares; FileProvider only accepts files under the roots configured for that provider.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
