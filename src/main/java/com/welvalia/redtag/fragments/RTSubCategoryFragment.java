/*
 * Shows the sub-categories handed in through the setters as a single-column RecyclerView, or the
 * no-data view when there are none. The setters must run before onCreateView, because initViews
 * reads both fields only once. A tap goes through the adapter's callback to showImages, which
 * starts RTImageListActivity with that item's images.
 */
package com.welvalia.redtag.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTImageListActivity;
import com.welvalia.redtag.adapter.RTCategoryAdapter;
import com.welvalia.redtag.api.models.RTImages;
import com.welvalia.redtag.app.RTApplication;

import java.util.ArrayList;

/**
 * Lists a category's sub-categories. The container sets both fields before adding it; a tap opens
 * the sub-category's images.
 */
public class RTSubCategoryFragment extends RTBaseFragment {

    /**
     * Null and empty are both treated as no data in initViews.
     */
    private ArrayList<RTImages> subCategories;
    private String catHeaderName;
    /**
     * Assigned before the click callback can run, so the callback may read it.
     */
    private RTCategoryAdapter categoryAdapter;

    public void setSubCategory(ArrayList<RTImages> subCategories) {
        this.subCategories = subCategories;
    }

    public void setCatHeaderName(String catHeaderName) {
        this.catHeaderName = catHeaderName;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_sub_category, container, false);
        initViews();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), "Sub Category");
    }

    private void initViews() {
        // The container's header shows the parent category's name.
        if (catHeaderName != null && activityContext instanceof RTContainerActivity) {
            ((RTContainerActivity) activityContext).setHeader(catHeaderName);
        }
        RecyclerView subCategoryList = (RecyclerView) fragmentView.findViewById(R.id.sub_category_list);
        subCategoryList.setLayoutManager(new LinearLayoutManager(activityContext));
        // Returns before creating an adapter, so categoryAdapter stays null and no click can reach
        // showImages.
        if (subCategories == null || subCategories.size() == 0) {
            fragmentView.findViewById(R.id.sub_category_no_data).setVisibility(View.VISIBLE);
            return;
        }
        categoryAdapter = new RTCategoryAdapter(false, false, true, subCategories, activityContext, new RTCategoryAdapter.ClickListener() {
            @Override
            public void onclickPosition(int position, ArrayList<RTImages> subCats, String title, String externalLink) {
                // The item is looked up in the adapter by position rather than taken from subCats;
                // the title the adapter passes becomes the next screen's name.
                showImages(categoryAdapter.getItem(position), title);
            }

            @Override
            public void onFavoriteClicked(int position, RTImages image) {
            }
        });
        subCategoryList.setAdapter(categoryAdapter);
    }

    private void showImages(RTImages subCategory, String title) {
        Intent intent = new Intent(activityContext, RTImageListActivity.class);
        // A sub-category without images still opens the list screen with an empty list, so this
        // extra is never null.
        intent.putExtra("images", subCategory.getImages() == null ? new ArrayList<RTImages>() : subCategory.getImages());
        intent.putExtra("name", title);
        // The same title is sent under both keys.
        intent.putExtra("CAT_NAME", title);
        startActivity(intent);
    }
}
