/* Stand-in for Tencent TIMCommon as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.component.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one image from the list in extra "data" (title in "title"); the chosen one comes back as the result's
 * "data". The fork shows a grid of thumbnails; this lists them, the one of extra "selected" marked.
 */
public class ImageSelectActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        List<ImageBean> data = (List<ImageBean>) getIntent().getSerializableExtra("data");
        if (data == null) data = new ArrayList<>();
        ImageBean selected = (ImageBean) getIntent().getSerializableExtra("selected");
        List<String> rows = new ArrayList<>();
        for (ImageBean bean : data) {
            String name = bean.isDefault() ? "默认" : bean.getThumbnailUri();
            // The check mark follows "selected". A default bean marks every default row; any other
            // bean marks the rows whose thumbnail URI equals its own. A selected bean with a null
            // URI marks no row.
            boolean chosen = selected != null && (selected.isDefault() ? bean.isDefault()
                    : selected.getThumbnailUri() != null && selected.getThumbnailUri().equals(bean.getThumbnailUri()));
            rows.add(chosen ? "✓ " + name : name);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        final List<ImageBean> items = data;
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("data", items.get(position)));
            finish();
        });
        setContentView(list);
    }

    public static class ImageBean implements Serializable {
        private String thumbnailUri;
        private String imageUri;
        private String localPath;
        private boolean isDefault;

        public ImageBean() {
        }

        public ImageBean(String thumbnailUri, String imageUri, boolean isDefault) {
            this.thumbnailUri = thumbnailUri;
            this.imageUri = imageUri;
            this.isDefault = isDefault;
        }

        public String getThumbnailUri() {
            return thumbnailUri;
        }

        public void setThumbnailUri(String thumbnailUri) {
            this.thumbnailUri = thumbnailUri;
        }

        public String getImageUri() {
            return imageUri;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }

        public String getLocalPath() {
            return localPath;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setDefault(boolean isDefault) {
            this.isDefault = isDefault;
        }
    }
}
