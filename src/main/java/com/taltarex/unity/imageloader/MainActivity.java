/*
 * Fills images with the file paths of every MediaStore image, newest first, and shows them through
 * an anonymous BaseAdapter as square thumbnails, one third of the screen width each. Taps change
 * selected, which keeps paths in the order they were chosen and is capped at maxSelection. Every
 * change calls notifyDataSetChanged so the highlight redraws. Done returns selected as is, even
 * when it is empty.
 */
package com.taltarex.unity.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltarex.unity.R;
import com.taltarex.unity.util.BitmapUtil;
import com.taltarex.unity.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The image picker: the device's images, newest first, as a grid of thumbnails. A tap selects or
 * unselects one, up to the "maxSelection" extra. Done returns RESULT_OK with the chosen paths, in
 * the order chosen, as the "Files" string-array extra; back returns RESULT_CANCELED.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Sets both the grid's column count and the thumbnail side.
     */
    private static final int COLUMNS = 3;
    private final List<String> images = new ArrayList<String>();
    /**
     * Holds paths, not positions, so two grid cells with the same path highlight and toggle
     * together.
     */
    private final List<String> selected = new ArrayList<String>();
    private int maxSelection;
    private int thumbnailSize;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // Defaults to a single image when the caller passes no limit.
        maxSelection = getIntent().getIntExtra("maxSelection", 1);
        // Example: on a 1080-pixel-wide screen each thumbnail is 1080/3 = 360 pixels square.
        thumbnailSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        LoadImages();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() { return images.size(); }

            @Override
            public Object getItem(int position) { return images.get(position); }

            @Override
            public long getItemId(int position) { return position; }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return GetThumbnailView(position, (ImageView) convertView);
            }
        };
        GridView grid = findViewById(R.id.image_grid);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.image_done).setOnClickListener(this);
    }

    private void LoadImages() {
        Cursor cursor = null;
        try {
            // Only the DATA column is read, sorted by DATE_ADDED descending.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // query may return null; the grid then stays empty.
            if (cursor == null) {
                return;
            }
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                images.add(cursor.getString(column));
            }
        } catch (Throwable throwable) {
            Logger.Error("imageloader.MainActivity.LoadImages " + throwable.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // A selected image is framed by a coloured padding.
    private View GetThumbnailView(int position, ImageView view) {
        // A recycled view already has its size and padding; only new views set them.
        if (view == null) {
            view = new ImageView(this);
            view.setLayoutParams(new AbsListView.LayoutParams(thumbnailSize, thumbnailSize));
            view.setPadding(6, 6, 6, 6);
        }
        String path = images.get(position);
        view.setImageBitmap(BitmapUtil.GetThumbnail(path, thumbnailSize, thumbnailSize, true));
        // The padding lets the background show as a frame around the picture.
        view.setBackgroundColor(selected.contains(path) ? Color.rgb(0, 150, 255) : Color.TRANSPARENT);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = images.get(position);
        if (selected.contains(path)) {
            // Removes by value, so the remaining paths keep their order.
            selected.remove(path);
        } else if (selected.size() >= maxSelection) {
            // At the limit a new pick is refused with a toast and the grid is not refreshed.
            Toast.makeText(this, getString(R.string.select_image_max, maxSelection), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        // Redraws the grid so each cell's frame matches selected.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        Intent data = new Intent();
        // Converts the ordered list to an array; with nothing chosen the array is empty.
        data.putExtra("Files", selected.toArray(new String[0]));
        setResult(RESULT_OK, data);
        finish();
    }
}
