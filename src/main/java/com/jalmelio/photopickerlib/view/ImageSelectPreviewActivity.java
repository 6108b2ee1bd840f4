/*
 * start copies the selection into the intent, while the pages come from SelectionManager's preview
 * list, which must be filled before start; position indexes that list. The activity edits its own
 * copy, selected, and every page change or checkbox tap goes through updateViews, which recomputes
 * the title, checkbox and done button from previews, selected and the current page. Both ways out
 * go through finishWith, so the result always carries the current selection.
 */
package com.jalmelio.photopickerlib.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.SelectionManager;
import com.jalmelio.photopickerlib.model.ImageItem;
import com.jalmelio.photopickerlib.widget.PreviewViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the pictures that SelectionManager holds, full screen, and lets each be selected.
 * Returns to ImageSelectorActivity under REQUEST_SELECT with the selection ("outputList") and
 * whether the user is done ("isDone"): done returns it as the pick, back only syncs the grid.
 */
public class ImageSelectPreviewActivity extends AppCompatActivity {

    private List<ImageItem> previews;
    /**
     * An ArrayList so finishWith can put it in the result as a Serializable; edits here reach the
     * caller only through that result.
     */
    private ArrayList<ImageItem> selected;
    private int maxCount;

    private Toolbar toolbar;
    private TextView doneText;
    private CheckBox selectCheck;
    private PreviewViewPager viewPager;

    public static void start(Activity activity, List<ImageItem> selected, int maxCount, int position) {
        Intent intent = new Intent(activity, ImageSelectPreviewActivity.class);
        // Copied into an ArrayList because putExtra takes a Serializable and the caller may pass
        // any List.
        intent.putExtra("selected", new ArrayList<>(selected));
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, ImageSelectorActivity.REQUEST_SELECT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity_preview);
        // Read before the adapter is set, since getCount and getItem both use it.
        previews = SelectionManager.getInstance().getPreviewImages();
        selected = (ArrayList<ImageItem>) getIntent().getSerializableExtra("selected");
        maxCount = getIntent().getIntExtra("maxCount", 9);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar back goes through onBackPressed, so it too returns the selection.
                onBackPressed();
            }
        });
        doneText = (TextView) findViewById(R.id.done_text);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(true);
            }
        });
        selectCheck = (CheckBox) findViewById(R.id.select_check);
        selectCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's own toggle is never read, because updateViews resets it: at the limit,
                // e.g. 9 of 9, tapping an unselected page shows the toast and the box snaps back
                // unchecked.
                ImageItem image = previews.get(viewPager.getCurrentItem());
                // contains and remove match through ImageItem.equals, since selected holds copies
                // that came through the intent.
                if (selected.contains(image)) {
                    selected.remove(image);
                } else if (selected.size() >= maxCount) {
                    Toast.makeText(ImageSelectPreviewActivity.this, getString(R.string.max_count_tip, maxCount), Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(image);
                }
                updateViews();
            }
        });
        viewPager = (PreviewViewPager) findViewById(R.id.preview_pager);
        // The state adapter keeps only saved state for pages off screen, not their fragments.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImagePreviewFragment.newInstance(previews.get(position).getPath());
            }

            @Override
            public int getCount() {
                return previews.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateViews();
            }
        });
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        // When the start position is 0 no page change fires, so this call fills in the first page.
        updateViews();
    }

    private void updateViews() {
        int position = viewPager.getCurrentItem();
        setTitle((position + 1) + "/" + previews.size());
        // The isEmpty guard keeps get from throwing when there are no previews; the title then
        // reads 1/0.
        selectCheck.setChecked(!previews.isEmpty() && selected.contains(previews.get(position)));
        // Done stays disabled with nothing selected, so finishWith(true) never hands back an empty
        // pick.
        doneText.setEnabled(!selected.isEmpty());
        doneText.setText(selected.isEmpty() ? getString(R.string.done) : getString(R.string.done_num, selected.size(), maxCount));
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK too, with isDone false, so the caller can sync its grid instead
        // of dropping the changes.
        finishWith(false);
    }

    private void finishWith(boolean done) {
        Intent data = new Intent();
        data.putExtra("isDone", done);
        data.putExtra("outputList", selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
