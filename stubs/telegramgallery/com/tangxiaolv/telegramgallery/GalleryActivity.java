// Stand-in for TelegramGallery's GalleryActivity (com.tangxiaolv.telegramgallery): a small picker
// over the device's images (MediaStore), newest first; a tap returns RESULT_OK with extra "PHOTOS",
// an ArrayList<String> holding the picked file's path.
package com.tangxiaolv.telegramgallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import octopus.eticketingsystem.com.R;

public class GalleryActivity extends Activity {
    public static final String PHOTOS = "PHOTOS";
    private static final String CONFIG = "gallery_config";

    public static void openActivity(Activity activity, int requestCode, GalleryConfig config) {
        activity.startActivityForResult(new Intent(activity, GalleryActivity.class).putExtra(CONFIG, config), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_picker);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) showImages();
        else finish();
    }

    private void showImages() {
        String[] mimeTypes = ((GalleryConfig) getIntent().getSerializableExtra(CONFIG)).filterMimeTypes;
        String selection = null;
        if (mimeTypes.length > 0) {
            char[] marks = new char[mimeTypes.length * 2 - 1];
            Arrays.fill(marks, ',');
            for (int i = 0; i < marks.length; i += 2) marks[i] = '?';
            selection = MediaStore.Images.Media.MIME_TYPE + " IN (" + new String(marks) + ")";
        }
        final ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, mimeTypes.length > 0 ? mimeTypes : null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) paths.add(path);
            }
            cursor.close();
        }
        GridView grid = (GridView) findViewById(R.id.gallery_grid);
        grid.setEmptyView(findViewById(R.id.gallery_empty));
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                int size = ((GridView) parent).getColumnWidth();
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(GalleryActivity.this).load(new File(getItem(position))).centerCrop().into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap returns at once with exactly one path, and only filterMimeTypes is read
                // from the config in this stub, unlike TelegramGallery, whose picker honours its
                // other config settings such as the pick limit and can return several selected
                // photos in PHOTOS.
                ArrayList<String> picked = new ArrayList<>();
                picked.add(paths.get(position));
                setResult(RESULT_OK, new Intent().putExtra(PHOTOS, picked));
                finish();
            }
        });
    }
}
