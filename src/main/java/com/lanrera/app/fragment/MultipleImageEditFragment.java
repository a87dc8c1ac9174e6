/*
 * Lets the user review a batch of images from the camera, gallery or Instagram, change each one's
 * brightness, contrast and rotation, crop or delete it, and then hand the list of working file
 * paths on to a details fragment. onCreateView builds the views and lists, and onViewCreated then
 * copies every source image to a new working file and fills each slot with a placeholder. Glide
 * then loads each source, and cropBitmap turns it into a centred square and writes it over that
 * working file. The static lists imageList, paths, croppedBitmapList and imageEdits are
 * index-aligned, and position picks the entry that every edit, crop and delete acts on.
 */
package com.lanrera.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.neev.imagecrop.android.CropImage;
import com.lanrera.app.R;
import com.lanrera.app.activity.CustomPhotoGalleryActivity;
import com.lanrera.app.activity.InstagramActivity;
import com.lanrera.app.adapter.MultipleUploadImageEditAdapter;
import com.lanrera.app.model.ImageEdits;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.ImageUtils;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MultipleImageEditFragment extends ParentLocationFragment {

	/**
	 * Source image paths from the arguments. Index i here matches index i in paths,
	 * croppedBitmapList and imageEdits, so every removal must hit all four lists.
	 */
	public static ArrayList<String> imageList;
	/**
	 * Working copies that receive the edited JPEGs and are passed on by the next button. One entry
	 * is added per source, even when the copy fails, so indices stay aligned.
	 */
	public static ArrayList<String> paths;
	/**
	 * Unedited square bitmaps that edits are reapplied from. Each slot holds the shared
	 * placeholder until its Glide load completes.
	 */
	public static ArrayList<Bitmap> croppedBitmapList;

	public static RecyclerView imageRecyclerView;
	public static MultipleUploadImageEditAdapter mAdapter;
	public static ImageView largeImage;
	/**
	 * Index of the image in the large view. Rotation, sliders, cancel, crop and delete all act on
	 * this entry.
	 */
	public static int position = 0;
	/**
	 * Ends up holding the working path of the last image copied in onViewCreated.
	 */
	public static String imageFilePath = null;
	private ProgressDialog progressDialog;
	public static boolean fromCamera;
	public static boolean fromGallery;
	public static boolean fromInstagram;
	private RelativeLayout bottomLayout;
	private CustomTextView cancel;
	private CustomTextView save;
	private CustomTextView next;
	private RelativeLayout rotateRight;
	private RelativeLayout rotateLeft;
	/**
	 * The shown image's rotation: each rotate starts from the angle stored for that image and moves
	 * it 90 degrees. It wraps to 0 at plus or minus 360, so it stays between -270 and 270.
	 */
	public static float rotation;
	private RelativeLayout editBrightness;
	private RelativeLayout editContrast;
	LinearLayout contrastLayout;
	LinearLayout brightnessLayout, selectLayout;

	public static ImageView deleteImage;
	public static ImageView cropImage;
	public static ArrayList<ImageEdits> imageEdits;
	/**
	 * Snapshot that cancel restores. Its starting value, 65, is also the neutral contrast, since
	 * editImageAndShow skips the contrast filter at 65.
	 */
	public static int contrast = 65;
	/**
	 * Snapshot that cancel restores. Its starting value, 127, is the neutral brightness, since
	 * editImageAndShow skips the brightness filter at 127.
	 */
	public static int brightness = 127;
	/**
	 * Largest height a bitmap keeps before it is handed to Utils.reSizedBitmap. onCreate replaces
	 * it with the stored preference when one exists.
	 */
	public static int preferredResolution = 1200;
	public static Drawable emptyDrawable;
	public static SeekBar brightnessBar;
	public static SeekBar contrastSeekBar;
	public static LinearLayout editImageLayout;
	public static ImageView backButtonEditMultiple;

	/**
	 * Each type word is used as a regex, which matches only that exact string, so at most one flag
	 * is set. Any other type leaves all three false, and the next button then sends "gallery".
	 */
	public static MultipleImageEditFragment newInstance(
			ArrayList<String> imageList, String type) {
		MultipleImageEditFragment fragment = new MultipleImageEditFragment();

		Bundle args = new Bundle();
		if (type.matches("camera")) {
			args.putBoolean("fromCamera", true);
		} else {
			args.putBoolean("fromCamera", false);
		}
		if (type.matches("gallery")) {
			args.putBoolean("fromGallery", true);
		} else {
			args.putBoolean("fromGallery", false);
		}
		if (type.matches("instagram")) {
			args.putBoolean("fromInstagram", true);
		} else {
			args.putBoolean("fromInstagram", false);
		}
		args.putStringArrayList("imageList", imageList);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageList = getArguments().getStringArrayList("imageList");
		fromCamera = getArguments().getBoolean("fromCamera");
		fromGallery = getArguments().getBoolean("fromGallery");
		fromInstagram = getArguments().getBoolean("fromInstagram");
		emptyDrawable = getResources().getDrawable(
				R.drawable.home_dish_placeholder);
		// The preference is read only when present, so without it the field keeps 1200, or
		// whatever a previous instance stored in this static.
		if (AppPreferences.prefContains("preferred_resolution")) {
			preferredResolution = AppPreferences.getIntPreference("preferred_resolution");
		}
	}

	/**
	 * Loads asynchronously. index is captured per request, so results that arrive out of order
	 * still land in their own slot.
	 */
	public static void getBitmapFromUrl(String url, final int index,
			Context context) {
		Glide.with(context).load(url).asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {
						cropBitmap(resource, index);
					}
				});
	}

	/**
	 * Starts one load per image and returns at once. The bitmaps arrive later through cropBitmap,
	 * so the list first shows placeholders.
	 */
	public void getBitmaps() {
		for (int i = 0; i < imageList.size(); i++) {
			getBitmapFromUrl(imageList.get(i), i, getActivity());
		}
	}

	/**
	 * Crops to the largest centred square. For example, 4000x3000 gives a 3000 side with x = (4000
	 * - 3000) / 2 = 500. Because 3000 is greater than 1200, that square is then handed to
	 * Utils.reSizedBitmap. The result replaces the placeholder in the slot and is written to the
	 * working file.
	 */
	public static void cropBitmap(Bitmap image, int position) {
		// crop to a centered square
		int width = image.getWidth();
		int height = image.getHeight();
		Bitmap cropImg;

		int width_new = height;
		int height_new = height;
		if (width > height) {
			width_new = height;
			height_new = height;
			int x = (width - width_new) / 2;
			cropImg = Bitmap.createBitmap(image, x, 0, width_new, height_new);
		} else {
			width_new = width;
			height_new = width;
			int y = (height - height_new) / 2;
			cropImg = Bitmap.createBitmap(image, 0, y, width_new, height_new);
		}
		if (cropImg.getHeight() > preferredResolution) {
			cropImg = Utils.reSizedBitmap(cropImg, preferredResolution);
		}
		// Writes the unedited square over the raw copy made in onViewCreated, so the working file
		// matches what the list shows.
		croppedBitmapList.set(position, cropImg);
		editImageAndSave(croppedBitmapList.get(position), position);
		mAdapter.notifyDataSetChanged();
		// Only slot 0 updates the large view, because onViewCreated selects image 0 first.
		if (position == 0) {
			largeImage.setImageBitmap(croppedBitmapList.get(0));
		}
	}

	/**
	 * Copies each source to a fresh working file, seeds the default edits, attaches the adapter
	 * and then starts the bitmap loads. It relies on onCreateView having already built the lists,
	 * seek bars and paths.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Loading images...");
		progressDialog.show();
		// Brightness runs 0..255 with its neutral point at 127. Contrast runs 0..127 with its
		// neutral point at 65, matching the values editImageAndShow treats as "no change".
		brightnessBar.setMax(255);
		brightnessBar.setProgress(127);
		contrastSeekBar.setMax(127);
		contrastSeekBar.setProgress(65);

		for (int i = 0; i < imageList.size(); i++) {
			String generatedFilePath = null;
			try {
				File f = ImageUtils.setUpPhotoFile();
				generatedFilePath = f.getAbsolutePath();

				// A null source gets a new working path but no copy.
				if (i < imageList.size() && imageList.get(i) != null) {

					File file = new File(imageList.get(i));
					imageFilePath = generatedFilePath;
					FileInputStream inputStream = new FileInputStream(file);
					FileOutputStream fileOutputStream = new FileOutputStream(
							generatedFilePath);
					Utils.copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					if (inputStream != null) {
						inputStream.close();
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Added whether or not the copy threw, so paths.get(i) lines up with imageList.get(i).
			paths.add(generatedFilePath);
		}

		// Decoded once and shared by every slot until its Glide result replaces it.
		Bitmap icon = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.home_dish_placeholder);

		for (int i = 0; i < imageList.size(); i++) {
			croppedBitmapList.add(icon);
			ImageEdits ie = new ImageEdits();
			ie.setContrast(65);
			ie.setBrightness(127);
			ie.setRotation(0);
			ie.setSelected(false);
			imageEdits.add(ie);
		}
		// Marks the first image selected. This needs a non-empty imageList, or get(0) throws.
		imageEdits.get(0).setSelected(true);
		position = 0;
		int res;
		// The layout id is passed to the adapter. Camera batches use a separate layout.
		if (fromCamera) {
			res = R.layout.add_more_camera;
		} else {
			res = R.layout.add_more;
		}
		mAdapter = new MultipleUploadImageEditAdapter(croppedBitmapList,
				imageClickListener, addMoreClickListener, imageEdits, res,
				getActivity());
		// Called after mAdapter is assigned, because each load callback calls
		// mAdapter.notifyDataSetChanged.
		getBitmaps();
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.HORIZONTAL, false);
		imageRecyclerView.setLayoutManager(layoutManager);

		// Set CustomAdapter as the adapter for RecyclerView.
		imageRecyclerView.setAdapter(mAdapter);
		// Dismissed right after the loads are queued, so the dialog covers only the file copying,
		// not the image loading.
		progressDialog.dismiss();
	}

	/**
	 * Creates empty lists and wires every control. paths is also created here, which must happen
	 * before onViewCreated adds to it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.multiple_dish_upload, container,
				false);
		imageEdits = new ArrayList<ImageEdits>(imageList.size());
		croppedBitmapList = new ArrayList<Bitmap>(imageList.size());
		brightnessBar = ((SeekBar) v.findViewById(R.id.seekBar2));
		contrastSeekBar = ((SeekBar) v.findViewById(R.id.seekBar3));
		brightnessBar.setOnSeekBarChangeListener(brightnessChangeListener);
		contrastSeekBar.setOnSeekBarChangeListener(contrastChangeListener);
		editImageLayout = ((LinearLayout) v
				.findViewById(R.id.editImageLayout));
		bottomLayout = (RelativeLayout) v.findViewById(R.id.bottomLayout);
		contrastLayout = (LinearLayout) v.findViewById(R.id.contrastLayout);
		brightnessLayout = (LinearLayout) v
				.findViewById(R.id.brightnessLayout);
		selectLayout = (LinearLayout) v.findViewById(R.id.selectLayout);
		cancel = (CustomTextView) v.findViewById(R.id.cancel);
		save = (CustomTextView) v.findViewById(R.id.save);
		next = (CustomTextView) v.findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked in order, so a later true flag overrides an earlier one. With no flag
				// set the type stays "gallery".
				String type = "gallery";
				if (fromGallery) {
					type = "gallery";
				}
				if (fromCamera) {
					type = "camera";
				}
				if (fromInstagram) {
					type = "instagram";
				}
				// Passes paths, the working files holding the edits, rather than the untouched
				// sources.
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.container,
								PostMultipleDishDetailsFragment.newInstance(paths, type),
								"PostDetailsFragment")
						.addToBackStack(null)
						.commit();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the panels, then writes the snapshot values back into the current image's
				// edits and redraws it.
				hideEditLayout();
				resetEdit(brightness, contrast);
			}
		});
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the panels, because the slider changes were already stored when the
				// drag stopped.
				hideEditLayout();
			}
		});

		rotateRight = (RelativeLayout) v.findViewById(R.id.rotateRight);
		rotateLeft = (RelativeLayout) v.findViewById(R.id.rotateLeft);
		editBrightness = (RelativeLayout) v.findViewById(R.id.editBrightness);
		editContrast = (RelativeLayout) v.findViewById(R.id.editContrast);
		editBrightness.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Snapshot taken before the panel opens, so cancel can restore it. The contrast
				// snapshot is retaken too unless its panel is open, so it belongs to this image.
				brightness = brightnessBar.getProgress();
				if (contrastLayout.getVisibility() != View.VISIBLE) {
					contrast = contrastSeekBar.getProgress();
				}
				contrastLayout.setVisibility(View.GONE);
				// A second tap on the same button closes the panel. The brightness and contrast
				// panels never show together.
				if (brightnessLayout.getVisibility() == View.VISIBLE) {
					brightnessLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					selectLayout.setVisibility(View.GONE);
				} else {
					brightnessLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
					selectLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		editContrast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contrast = contrastSeekBar.getProgress();
				// Mirrors the brightness button: the brightness snapshot is retaken only when its
				// panel is closed.
				if (brightnessLayout.getVisibility() != View.VISIBLE) {
					brightness = brightnessBar.getProgress();
				}
				brightnessLayout.setVisibility(View.GONE);
				if (contrastLayout.getVisibility() == View.VISIBLE) {
					contrastLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					selectLayout.setVisibility(View.GONE);
				} else {
					contrastLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
					selectLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		rotateLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, a stored 0 becomes -90. A stored -270 becomes -360 and wraps to 0.
				rotation = imageEdits.get(position).getRotation() - 90;
				if (rotation == 360 || rotation == -360) {
					rotation = 0;
				}
				imageEdits.get(position).setRotation(rotation);
				// Redraws from the unedited square, so rotation is applied fresh from the stored
				// angle rather than added to the shown image.
				editImageAndShow(croppedBitmapList.get(position));
			}
		});
		rotateRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rotation = imageEdits.get(position).getRotation() + 90;
				if (rotation == 360 || rotation == -360) {
					rotation = 0;
				}
				imageEdits.get(position).setRotation(rotation);
				editImageAndShow(croppedBitmapList.get(position));
			}
		});

		imageRecyclerView = (RecyclerView) v
				.findViewById(R.id.multiple_upload_recycler_view);
		largeImage = (ImageView) v.findViewById(R.id.largeImage);
		deleteImage = (ImageView) v.findViewById(R.id.deleteImage);
		// Camera batches never show the delete control.
		if (fromCamera) {
			deleteImage.setVisibility(View.GONE);
		}
		deleteImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting the only image empties every list and leaves the screen instead of
				// showing an empty editor.
				if (imageList.size() != 1) {
					// If position is one past the last index, the last index is deleted instead.
					if (position == imageList.size()) {
						int maxPos = imageList.size() - 1;
						delete(maxPos);
					} else {
						delete(position);
					}
				} else {
					clearAllArrays();
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
		paths = new ArrayList<String>();
		cropImage = (ImageView) v.findViewById(R.id.cropImage);
		// Replaces the current working file with a fresh copy of the raw source and opens the
		// square cropper on it. The crop therefore starts from the original image, not the edited
		// one.
		cropImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					File f = new File(paths.get(position));
					f.setWritable(true);
					f.delete();
					f = ImageUtils.setUpPhotoFile();
					String newPath = f.getAbsolutePath();
					paths.set(position, newPath);

					File file = new File(imageList.get(position));
					FileInputStream inputStream = new FileInputStream(file);
					FileOutputStream fileOutputStream = new FileOutputStream(
							paths.get(position));
					Utils.copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				startCropImage(paths.get(position), false);
			}
		});
		backButtonEditMultiple = (ImageView) v
				.findViewById(R.id.backButtonEditMultiple);
		backButtonEditMultiple.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A camera batch closes the whole activity, while other sources return to the
				// previous fragment.
				if (!fromCamera) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
		return v;
	}

	private void hideEditLayout() {
		contrastLayout.setVisibility(View.GONE);
		brightnessLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		selectLayout.setVisibility(View.GONE);
	}

	/**
	 * Takes the brightness and contrast snapshots and applies them to the current image only.
	 */
	private void resetEdit(int brightness, int contrast) {
		imageEdits.get(position).setContrast(contrast);
		imageEdits.get(position).setBrightness(brightness);
		editImageAndShow(croppedBitmapList.get(position));
	}

	/**
	 * Empties all four lists, clears the source screen's selection, and blanks the large view and
	 * edit controls.
	 */
	public static void clearAllArrays() {
		imageList.clear();
		imageEdits.clear();
		croppedBitmapList.clear();
		paths.clear();
		mAdapter.notifyDataSetChanged();
		if (fromGallery) {
			CustomPhotoGalleryActivity.clearSelectedList();
		}
		if (fromInstagram) {
			InstagramActivity.clearSelectedList();
		}
		largeImage.setImageDrawable(emptyDrawable);
		cropImage.setVisibility(View.GONE);
		deleteImage.setVisibility(View.GONE);
		editImageLayout.setVisibility(View.GONE);
	}

	/**
	 * Removes the same index from all four lists. position moves only when it now points past the
	 * end. For example, with 3 images and position 2, deleting 2 leaves maxSize 1, so position
	 * becomes 1.
	 */
	public static void delete(int pos) {
		if (imageList.size() > 1) {
			imageList.remove(pos);
			paths.remove(pos);
			croppedBitmapList.remove(pos);
			imageEdits.remove(pos);
			int maxSize = imageList.size() - 1;
			if (pos > maxSize) {
				position = maxSize;
			}
			// Redraws whichever image now sits at position, which was the next image in the list
			// before the delete.
			editImageAndShow(croppedBitmapList.get(position));
			setSelected(position);
			mAdapter.notifyDataSetChanged();
			// Passes the deleted index on so the source screen drops the same entry from its
			// selection.
			if (fromGallery) {
				CustomPhotoGalleryActivity.deleteImage(pos);
			}
			if (fromInstagram) {
				InstagramActivity.deleteImage(pos);
			}
		}
	}

	/**
	 * Keeps exactly one image marked as selected.
	 */
	public static void setSelected(int pos) {
		for (ImageEdits i : imageEdits) {
			i.setSelected(false);
		}
		imageEdits.get(pos).setSelected(true);
	}

	/**
	 * Opens the cropper on the file at imageFilePath, with a 2:1 frame when rect is true and 1:1
	 * otherwise. Its result comes back under request code 1212.
	 */
	public void startCropImage(String imageFilePath, boolean rect) {
		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra("image-path", imageFilePath);
		intent.putExtra("scale", true);
		if (rect) {
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
		} else {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		startActivityForResult(intent, 1212);
	}

	/**
	 * The loaded bitmap goes into the slot at position when the callback runs, not when the call
	 * was made. The null checks skip the update once the lists or adapter are gone.
	 */
	public static void saveCroppedImage(String uri, Context context) {
		Glide.with(context).load(uri).asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {
						if (resource.getHeight() > preferredResolution) {
							resource = Utils.reSizedBitmap(resource,
									preferredResolution);
						}
						if (croppedBitmapList != null && resource != null
								&& mAdapter != null) {
							// The crop replaces the unedited square, so later edits are applied to
							// the cropped image.
							croppedBitmapList.set(position, resource);
							mAdapter.notifyDataSetChanged();
							editImageAndShow(resource);
						}
					}
				});
	}

	public OnClickListener imageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Treats the tapped view's id as the image index.
			int index = v.getId();

			position = index;
			ImageEdits ie = imageEdits.get(position);
			// Cancel restores the image in view: its snapshot is retaken here, even with a panel open.
			brightness = ie.getBrightness();
			contrast = ie.getContrast();

			// An image with all default edits is shown directly and its working file is left
			// alone. Any other image is redrawn and rewritten through editImageAndShow.
			if (ie.getBrightness() == 127 && ie.getContrast() == 65
					&& ie.getRotation() == 0) {
				brightnessBar
						.setProgress(imageEdits.get(position).getBrightness());
				contrastSeekBar
						.setProgress(imageEdits.get(position).getContrast());
				largeImage
						.setImageBitmap(croppedBitmapList.get(position));
			} else {
				editImageAndShow(croppedBitmapList.get(position));
			}

			setSelected(position);
			mAdapter.notifyDataSetChanged();
		}
	};

	public OnClickListener addMoreClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};

	/**
	 * Only onStopTrackingTouch acts, so the image is recomputed once per drag rather than on every
	 * step.
	 */
	public OnSeekBarChangeListener brightnessChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			imageEdits.get(position).setBrightness(brightnessBar.getProgress());
			editImageAndShow(croppedBitmapList.get(position));
		}
	};
	public OnSeekBarChangeListener contrastChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			imageEdits.get(position).setContrast(contrastSeekBar.getProgress());
			editImageAndShow(croppedBitmapList.get(position));
		}
	};

	/**
	 * Syncs both bars to the stored edits, then applies brightness, contrast and rotation in that
	 * order to the given bitmap. Any step at its neutral value is skipped. The result is written
	 * over the working file as a quality-100 JPEG and shown in the large view.
	 */
	public static void editImageAndShow(Bitmap bitmap) {
		Bitmap bmp = bitmap;
		if (position < imageList.size()) {
			ImageEdits ie = imageEdits.get(position);
			if (ie != null) {
				brightnessBar
						.setProgress(imageEdits.get(position).getBrightness());
				contrastSeekBar
						.setProgress(imageEdits.get(position).getContrast());

				if (ie.getBrightness() != 127) {
					// The bar progress is read after being set from the stored edit, so it equals
					// ie.getBrightness().
					bmp = Utils.setBrightness(bmp, brightnessBar.getProgress());
				}
				if (ie.getContrast() != 65) {
					bmp = Utils.setContrast(bmp, contrastSeekBar.getProgress());
				}
				if (ie.getRotation() != 0) {
					bmp = Utils.rotateImage(bmp, imageEdits.get(position)
							.getRotation());
				}
			}
			try {
				OutputStream stream = new FileOutputStream(paths.get(position));
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			largeImage.setImageBitmap(bmp);
		}
	}

	/**
	 * The position parameter hides the static field, so this writes slot position without changing
	 * the shown image. It stores the bitmap, resized if it is too tall, with no brightness,
	 * contrast or rotation applied.
	 */
	public static void editImageAndSave(Bitmap bitmap, int position) {
		Bitmap bmp = bitmap;
		if (position < imageList.size()) {
			int bmpHeight = bmp.getHeight();
			if (bmpHeight > preferredResolution) {
				bmp = Utils.reSizedBitmap(bmp, preferredResolution);
			}
			try {
				OutputStream stream = new FileOutputStream(paths.get(position));
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
