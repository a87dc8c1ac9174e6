/*
 * Lists device images from MediaStore, newest modified first, in a staggered grid and lets the
 * user pick up to ten before opening MultipleImageEditFragment with their file paths. Rows are
 * read from one cursor in pages: 30 at the start, then 20 more each time the scroll nears the end.
 * arrPath holds every loaded item with its selected flag, and selectedImages holds picks by their
 * index into arrPath. Both lists and the adapter are static, so the static deleteImage and
 * clearSelectedList can change the selection from outside the activity.
 */
package com.lanrera.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.lanrera.app.R;
import com.lanrera.app.adapter.ImageAdapter;
import com.lanrera.app.fragment.MultipleImageEditFragment;
import com.lanrera.app.model.GalleryItem;
import com.lanrera.app.model.SelectedImage;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

public class CustomPhotoGalleryActivity extends BaseActivity {

    private Cursor imageCursor;
    private int image_column_index;
    public static ArrayList<GalleryItem> arrPath;
    public static ArrayList<SelectedImage> selectedImages;
    public static ImageAdapter imageAdapter;
    StaggeredGridView imageGrid;
    /**
     * End of the cursor range loaded so far; the next page starts here.
     */
    private int count;
    Dialog addExistingAddress;
    private ImageView backButtonGallery;
    private CustomTextView nextButtonGallery;
    Dialog addExistingPlace;
    Dialog addLatlng;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_gallery);

        imageGrid = (StaggeredGridView)findViewById(R.id.PhoneImageGrid);
        backButtonGallery = (ImageView)findViewById(R.id.backButtonGallery);
        nextButtonGallery = (CustomTextView)findViewById(R.id.next);
        backButtonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nextButtonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Next opens the editor only when at least one image is picked; the paths keep
                // selection order.
                if (selectedImages.size() == 0) {
                    Utils.showShortLengthToast(getBaseContext(), "Please select at least one image");
                } else {
                    ArrayList<String> paths = new ArrayList<>();
                    for (SelectedImage si : selectedImages) {
                        paths.add(si.getUrl());
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, MultipleImageEditFragment.newInstance(paths, "gallery")).addToBackStack(null).commit();
                }

            }
        });

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // managedQuery ties the cursor's lifecycle to the activity; DATA gives each image's file
        // path.
        imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, // Which columns to return
                null,       // Which rows to return (all rows)
                null,       // Selection arguments (none)
                // Newest images first
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        image_column_index = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
        count = 30;
        arrPath = new ArrayList<GalleryItem>();
        selectedImages = new ArrayList<>();
        getImages(0,count);
        // Each grid cell gets addRemoveSelected as its click listener.
        imageAdapter=new ImageAdapter(getBaseContext(), R.layout.galleryitem,R.layout.gallery_selected_item, arrPath,addRemoveSelected);
        imageGrid.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
        imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItems) {
                // Loads the next page once the last visible item is within 15 of the end, e.g.
                // with 30 items, a scroll with first + visible >= 15 loads positions 30..49 and
                // count becomes 50. This repeats on each qualifying scroll callback; once the
                // cursor is exhausted getImages adds nothing but count still grows.
                if(firstVisibleItem + visibleItemCount >= totalItems - 15){
                int currentCount = count;
                int newCount = count + 20;
                getImages(currentCount,newCount);
                imageAdapter.notifyDataSetChanged();
                nextCount(newCount);
                }
            }
        });

    }

    private void nextCount(int count ){
        this.count = count;
    }
    /**
     * Takes the clicked view's id as the item's position in arrPath, so it relies on the adapter
     * giving each cell that id. Tapping a selected item unflags it and removes its SelectedImage;
     * tapping an unselected one adds it only while fewer than ten are picked, otherwise a toast
     * states the limit.
     */
    public View.OnClickListener addRemoveSelected = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            int index = view.getId();
            SelectedImage si = new SelectedImage();
            si.setIndex(index);
            si.setUrl(arrPath.get(index).getImageUrl());
            if(arrPath.get(index).isSelected()) {
                arrPath.get(index).setSelected(false);
                for(SelectedImage se: selectedImages){
                    if(se.getIndex() == index){
                        // Breaking right after remove stops the for-each loop from iterating the
                        // changed list, which would throw ConcurrentModificationException.
                        selectedImages.remove(se);
                        break;
                    }
                }
            }
            else{
                if(selectedImages.size() < 10)
                {
                    arrPath.get(index).setSelected(true);
                    selectedImages.add(si);
                }
                else{
                    Utils.showShortLengthToast(getBaseContext(), "You can select only up to 10 images");
                }

            }
                imageAdapter.notifyDataSetChanged();

        }
    };



    /**
     * Appends a GalleryItem for each cursor position from currentCount to newCount - 1 that
     * exists; positions past the cursor's count add nothing, as does an empty or null cursor. Rows
     * are skipped when the DATA column index is negative.
     */
    public void getImages(int currentCount,int newCount) {
        for(int i=currentCount;i<newCount;i++) {
            if (imageCursor != null) {

                if (imageCursor.moveToFirst() && imageCursor.getCount()>i) {
                    imageCursor.moveToPosition(i);

                    GalleryItem gi = new GalleryItem();
                    int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (dataColumnIndex >= 0) {
                        gi.setImageUrl(imageCursor.getString(dataColumnIndex));
                        gi.setSelected(false);
                        arrPath.add(gi);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 is the place picker; any other result carrying an "image-path" extra is passed
        // to MultipleImageEditFragment.saveCroppedImage, and super always runs afterwards.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                addPickedPlace(PlacePicker.getPlace(data, this));
            }

        }
        else {
            if(data!=null) {
                String path = data.getStringExtra("image-path");
                if(path!= null) {
                    MultipleImageEditFragment.saveCroppedImage(path, getBaseContext());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * pos is a position in selectedImages, not arrPath; the grid item is unflagged through its
     * stored index before the entry is removed.
     */
    public static void deleteImage(int pos){

        arrPath.get(selectedImages.get(pos).getIndex()).setSelected(false);
        selectedImages.remove(pos);
        imageAdapter.notifyDataSetChanged();
    }

    public static void clearSelectedList(){
        // The grid is refreshed only when there was something to unflag; the list is emptied
        // either way.
        if(selectedImages.size()!=0){
            for(SelectedImage se:selectedImages){
                arrPath.get(se.getIndex()).setSelected(false);
            }
            imageAdapter.notifyDataSetChanged();
        }
        selectedImages.clear();
    }
}
