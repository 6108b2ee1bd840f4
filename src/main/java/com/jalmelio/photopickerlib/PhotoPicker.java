/*
 * Packs the picker options into a PickerPhotoPOJO, puts it in the Intent under EXTRA_POJO and
 * starts the selector screen for a result.
 */
package com.jalmelio.photopickerlib;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jalmelio.photopickerlib.view.ImageSelectorActivity;

/**
 * Opens the picture picker. The chosen paths come back to the activity's onActivityResult under
 * REQUEST_CODE, as the string list "outputList".
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 0x42;

    /**
     * @param multiSelect   多选（最多9张）或单选
     * @param showCamera    第一格为拍照
     * @param cropEnabled   单选时选中后裁剪
     * @param compressRatio 裁剪结果的JPEG质量
     */
    public static void startPicker(Activity activity, boolean multiSelect, boolean showCamera, boolean cropEnabled, int compressRatio) {
        PickerPhotoPOJO options = new PickerPhotoPOJO();
        // A single select caps the choice at one picture; multi-select allows nine.
        options.maxCount = multiSelect ? 9 : 1;
        options.multiSelect = multiSelect;
        options.showCamera = showCamera;
        // showPreview is always true here, whatever arguments are passed.
        options.showPreview = true;
        options.cropEnabled = cropEnabled;
        options.compressRatio = compressRatio;
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("EXTRA_POJO", options);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
