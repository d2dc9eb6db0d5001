/*
 * Lets the user pick images with MultiImageSelectorActivity and shows the returned paths in a
 * grid. A button click set up in onCreate starts the selector for a result, passing the current
 * selection so it reappears checked. onActivityResult stores the returned list in selectedPaths
 * and wraps it in a new SelectedImageAdapter for the grid. Deleting an item edits selectedPaths,
 * so the next launch sends the shorter list.
 */
package com.fentero.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.fentero.imageselector.adapter.SelectedImageAdapter;

import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * onActivityResult matches this value to tell the selector's result from any other request.
     */
    private static final int REQUEST_CODE_SELECT = 2;

    SelectedImageAdapter adapter;
    GridView imageGrid;
    private ArrayList<String> selectedPaths;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT) {
            if (resultCode == RESULT_OK) {
                // The returned list replaces the previous selection rather than being added to it.
                selectedPaths = data.getStringArrayListExtra("select_result");
                adapter = new SelectedImageAdapter(getApplicationContext(),
                        selectedPaths, new SelectedImageAdapter.OnItemDeleteListener() {
                    @Override
                    public void onItemDelete(View view, String path) {
                        // Removing the path here keeps the next "default_list" in line with what
                        // the grid shows; the adapter is then told to redraw.
                        selectedPaths.remove(path);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // On a cancelled result the grid gets the adapter from an earlier selection, or null
            // if there was none.
            imageGrid.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageGrid = (GridView) findViewById(R.id.gridView);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //启动相册
                Intent intent = new Intent(MainActivity.this,
                        MultiImageSelectorActivity.class);
                //是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 9);
                intent.putExtra("select_count_mode", 1);
                //传入已选中的照片地址，在相册中将被选中
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    intent.putExtra("default_list",
                            selectedPaths);
                }
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        });
    }

}
