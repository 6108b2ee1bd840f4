/*
 * Shows device images in a grid grouped by folder and lets the user pick one or several, take a
 * photo, preview or crop, then returns the chosen file paths to its caller. Settings come from a
 * PickerPhotoPOJO extra; multi-select turns cropping off and single-select turns preview off.
 * FolderLoader fills the folder popup and the grid adapter asynchronously, and adapter callbacks
 * route clicks to the camera, preview, crop or a direct return. Results from those screens arrive
 * in onActivityResult, and every successful path ends in setResultAndFinish.
 */
package com.jalmelio.photopickerlib.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.SelectionManager;
import com.jalmelio.photopickerlib.adapter.FolderAdapter;
import com.jalmelio.photopickerlib.adapter.ImageGridAdapter;
import com.jalmelio.photopickerlib.model.FolderInfo;
import com.jalmelio.photopickerlib.model.ImageItem;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jalmelio.photopickerlib.crop.CropActivity;
import com.jalmelio.photopickerlib.util.DisplayUtils;
import com.jalmelio.photopickerlib.util.FolderLoader;
import com.jalmelio.photopickerlib.util.GridSpacingItemDecoration;
import com.jalmelio.photopickerlib.util.ImageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorActivity extends AppCompatActivity {

    private FolderPopupWindow folderPopup; // 图片文件夹列表

    private Toolbar toolbar;
    private TextView doneText;
    private TextView previewText;

    private LinearLayout folderLayout;
    private TextView folderName;
    private RecyclerView folderList;

    private ImageGridAdapter photoAdapter;

    /**
     * Set by openCamera before the camera starts and read back in onActivityResult; it is saved
     * and restored through the instance state so it survives recreation of this activity while the
     * camera is open.
     */
    private String cameraPath; // 拍照路径

    // 请求码
    private static final int REQUEST_PHOTO = 6;
    private static final int REQUEST_CAMERA = 67;
    /**
     * onActivityResult treats results with this code as coming from the preview screen, which
     * sends "isDone" and "outputList" extras.
     */
    public static final int REQUEST_SELECT = 68;

    // 默认支持多选和展示拍照
    private int maxCount = 9;
    private boolean multiSelect = true;
    private boolean showCamera = true;
    private boolean showPreview = true;
    private boolean cropEnabled = false;
    private int compressRatio = 100;
    /**
     * Not taken from options; it sets both the grid's column count and its spacing decoration.
     */
    private int spanCount = 3;

    PickerPhotoPOJO options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageselector);

        // The caller must supply this extra, since its fields are read straight away without a
        // null check.
        options = getIntent().getParcelableExtra("EXTRA_POJO");

        maxCount = options.maxCount;
        multiSelect = options.multiSelect;
        showCamera = options.showCamera;
        showPreview = options.showPreview;
        cropEnabled = options.cropEnabled;
        compressRatio = options.compressRatio;

        // The modes exclude each other: in single mode, image clicks crop or return directly, and
        // in multi mode they open the preview.
        if (multiSelect) cropEnabled = false;
        else showPreview = false;

        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("CameraPath");
        }
        // initViews must come before setListeners, which attaches listeners to the views and
        // adapter it creates.
        initViews();
        setListeners();
        new FolderLoader(ImageSelectorActivity.this, 1).load(new FolderLoader.FolderCallback() {
            @Override
            public void onFoldersLoaded(List<FolderInfo> folders) {
                folderPopup.setFolders(folders);
                // The first folder's images fill the grid at first, so the loaded list must not be
                // empty.
                photoAdapter.setImages(folders.get(0).getImages());
            }
        });
    }

    public void initViews() {
        folderPopup = new FolderPopupWindow(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.picture);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);

        doneText = (TextView) findViewById(R.id.done_text);
        doneText.setVisibility(multiSelect ? View.VISIBLE : View.GONE); // 单选时隐藏确定按钮

        previewText = (TextView) findViewById(R.id.preview_text);
        previewText.setVisibility(showPreview ? View.VISIBLE : View.GONE); // 不支持预览时隐藏预览按钮

        folderLayout = (LinearLayout) findViewById(R.id.folder_layout);
        folderName = (TextView) findViewById(R.id.folder_name);

        folderList = (RecyclerView) findViewById(R.id.folder_list);
        folderList.setHasFixedSize(true);
        // The 2dp gap is converted to pixels for the current screen density.
        folderList.addItemDecoration(new GridSpacingItemDecoration(spanCount, DisplayUtils.dp2px(this, 2.0F), false));
        folderList.setLayoutManager(new NoPredictiveGridLayoutManager(this, spanCount));

        photoAdapter = new ImageGridAdapter(this, maxCount, multiSelect, showCamera, showPreview);
        folderList.setAdapter(photoAdapter);
    }

    public void setListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.showAsDropDown(toolbar);
                }
            }
        });
        photoAdapter.setOnImageSelectListener(new ImageGridAdapter.ImageSelectListener() {
            @Override
            public void onSelectionChanged(List<ImageItem> selectImages) {// 图片选择回调
                // With 3 of 9 chosen, both buttons are enabled and formatted with 3 and 9; with
                // none chosen they are disabled and show their plain labels.
                boolean enable = selectImages.size() != 0;
                doneText.setEnabled(enable);
                previewText.setEnabled(enable);
                if (enable) {
                    doneText.setText(getString(R.string.done_num, selectImages.size(), maxCount));
                    previewText.setText(getString(R.string.preview_num, selectImages.size()));
                } else {
                    doneText.setText(R.string.done);
                    previewText.setText(R.string.preview);
                }
            }
            @Override
            public void onCameraClick() {// 相机点击回调
                openCamera();
            }
            @Override
            public void onImageClick(ImageItem image, int position) {// 图片点击回调
                // Checks run in order preview, crop, return; preview opens at the clicked position
                // within the whole current folder, not just the selection.
                if (showPreview) previewPhotos(photoAdapter.getImages(), position);
                else if (cropEnabled) cropImage(image.getPath());
                else returnPhoto(image.getPath());
            }
        });
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPhotos(photoAdapter.getSelectedImages());
            }
        });
        folderPopup.setFolderSelectListener(new FolderAdapter.FolderSelectListener() {
            @Override
            public void onFolderSelected(String name, List<ImageItem> images) {
                folderPopup.dismiss();
                photoAdapter.setImages(images);
                folderName.setText(name);
            }
        });
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews only the selected images, starting from the first.
                previewPhotos(photoAdapter.getSelectedImages(), 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, is ignored and the screen stays as it
        // was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The media-scan broadcast makes the new photo visible to the gallery; cropEnabled
                // is always false in multi mode, so there the single photo is returned at once.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));
                if (cropEnabled) cropImage(cameraPath);// 裁剪
                else returnPhoto(cameraPath);// 单选直接回调
            } else if (requestCode == REQUEST_SELECT) {
                boolean isFinish = data.getBooleanExtra("isDone", false);
                List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("outputList");
                // If the preview screen was left without finishing, its changed selection is
                // pushed back into the grid instead.
                if (isFinish) returnPhotos(list);
                else photoAdapter.setSelectedImages(list);
            } else if (requestCode == REQUEST_PHOTO) {
                // The crop screen reports its output file under "photo_path".
                String photoPath = data.getStringExtra("photo_path");
                returnPhoto(photoPath);// 单选直接回调
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate.
        outState.putString("CameraPath", cameraPath);
    }

    public void openCamera() {// 启动相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing is started and cameraPath stays unchanged.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File tmpFile = ImageFileUtils.createTmpFile(this);
            cameraPath = tmpFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }
    public void previewPhotos(List<ImageItem> previews, int position) {// 预览图片
        // The image list to page through is handed over through the SelectionManager singleton,
        // while the current selection, limit and start position go to start.
        SelectionManager.getInstance().setPreviewImages(previews);
        ImageSelectPreviewActivity.start(this, photoAdapter.getSelectedImages(), maxCount, position);
    }
    public void cropImage(String imagePath) {// 打开图片裁剪界面
        // A null path starts nothing.
        if (imagePath != null) {
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            int height;
            // Integer arithmetic truncates: at width 480 and 1:1, height is 480; with either
            // aspect value zero, 480*3/5 gives 288.
            if (width <= 540) {
                if (options.aspectX != 0 && options.aspectY != 0) {
                    height = width * options.aspectY / options.aspectX;
                } else {
                    height = width * 3 / 5;
                }
            } else {
                // Wider screens use a fixed 720 width: a 4:3 aspect gives 720*3/4 = 540, and a
                // zero aspect value gives 436.
                width = 720;
                if (options.aspectX != 0 && options.aspectY != 0) {
                    height = width * options.aspectY / options.aspectX;
                } else {
                    height = 436;
                }
            }

            Intent intent;
            intent = new Intent(this, CropActivity.class);
            intent.putExtra("jalmelio_which_custom_bg", 1);
            //裁剪图片
            intent.putExtra("bmp_path", imagePath);
            intent.putExtra("bmp_rotation", 0);
            intent.putExtra("bmp_width", width);
            intent.putExtra("bmp_height", height);
            intent.putExtra("compress_ratio", options.compressRatio);
            intent.putExtra("fixedsize", true);
            // The crop result comes back under REQUEST_PHOTO and is returned as the single photo.
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }
    /**
     * Keeps the list's order; an empty list still finishes with RESULT_OK and an empty path list.
     */
    public void returnPhotos(List<ImageItem> images) {// 返回已选图片
        ArrayList<String> list = new ArrayList<>();
        for (ImageItem item : images) {
            list.add(item.getPath());
        }
        setResultAndFinish(list);
    }
    public void returnPhoto(String photoPath) {// 返回单张图片
        ArrayList<String> list = new ArrayList<>();
        list.add(photoPath);
        setResultAndFinish(list);
    }
    /**
     * Every successful exit passes through here, so callers always find the paths under
     * "outputList".
     */
    public void setResultAndFinish(ArrayList<String> pathList) {// 设置返回结果并结束当前
        Intent intent = new Intent();
        intent.putStringArrayListExtra("outputList", pathList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returning false turns off RecyclerView's predictive item animations for this grid.
     */
    private class NoPredictiveGridLayoutManager extends GridLayoutManager {
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
        public NoPredictiveGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }
    }
}
