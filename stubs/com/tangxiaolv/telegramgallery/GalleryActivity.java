/*
 * Stand-in for TelegramGallery (com.tangxiaolv.telegramgallery): lists the images of the device
 * (MediaStore, else a scan of external storage), lets the user pick one or up to N, and returns
 * their paths as an ArrayList<String> in the result extra "PHOTOS".
 */
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Images are shown by file name in a plain list, whereas TelegramGallery shows a grid of
 * thumbnails grouped into albums.
 */
public class GalleryActivity extends Activity {

    public static final String PHOTOS = "PHOTOS";
    private static final String TYPES = "types";
    private static final String MULTIPLE = "multiple";
    private static final String LIMIT = "limit";

    private final ArrayList<String> paths = new ArrayList<String>();
    private ListView list;

    /**
     * @param filterMimeTypes mime types ("image/png") or their first part ("image") to list
     * @param multiple        true: pick up to limit images; false: one
     */
    public static void openActivity(Activity activity, String[] filterMimeTypes, boolean multiple,
                                    int limit, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(TYPES, filterMimeTypes);
        intent.putExtra(MULTIPLE, multiple);
        intent.putExtra(LIMIT, limit);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        final String[] types = getIntent().getStringArrayExtra(TYPES);
        final boolean multiple = getIntent().getBooleanExtra(MULTIPLE, false);
        final int limit = getIntent().getIntExtra(LIMIT, 1);

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (accepts(types, cursor.getString(1))) {
                    paths.add(cursor.getString(0));
                }
            }
            cursor.close();
        }
        if (paths.isEmpty()) {
            scan(Environment.getExternalStorageDirectory(), types, 3);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        ArrayList<String> names = new ArrayList<String>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        list.setAdapter(new ArrayAdapter<String>(this, multiple
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (multiple) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (list.getCheckedItemCount() > limit) {
                        list.setItemChecked(position, false);
                        Toast.makeText(GalleryActivity.this, "最多选择" + limit + "张", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Button done = new Button(this);
            done.setText("确定");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> picked = new ArrayList<String>();
                    SparseBooleanArray checked = list.getCheckedItemPositions();
                    for (int i = 0; i < paths.size(); i++) {
                        if (checked.get(i)) {
                            picked.add(paths.get(i));
                        }
                    }
                    finishWith(picked);
                }
            });
            root.addView(done);
        } else {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> picked = new ArrayList<String>();
                    picked.add(paths.get(position));
                    finishWith(picked);
                }
            });
        }
        setContentView(root);
    }

    private void finishWith(ArrayList<String> picked) {
        setResult(RESULT_OK, new Intent().putExtra(PHOTOS, picked));
        finish();
    }

    private void scan(File dir, String[] types, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory() && depth > 0) {
                scan(file, types, depth - 1);
            } else if (file.isFile() && accepts(types, URLConnection.guessContentTypeFromName(file.getName()))) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private static boolean accepts(String[] types, String mime) {
        if (mime == null) {
            return false;
        }
        if (types == null) {
            return mime.startsWith("image/");
        }
        for (String type : types) {
            if (mime.equals(type) || mime.startsWith(type + "/")) {
                return true;
            }
        }
        return false;
    }
}
