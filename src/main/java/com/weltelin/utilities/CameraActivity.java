package com.weltelin.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo with the camera app or picks one from the gallery (extra "camera": "Take Photo" or
 * "Select from Photos"), asking for the access it needs first. Hands the result back only through
 * the Singleton: selectedImagePath (the photo's file; for a picked photo any non-empty text, with
 * the picture in selectedImageUri), or deniedAccessTo when access was refused; then finishes.
 */
public class CameraActivity extends Activity {

	static final int REQUEST_PICTURE = 1;
	static final int REQUEST_ACCESS = 2;

	Singleton singleton;
	boolean takePhoto;
	String permission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		singleton = Singleton.getInstance(this);
		singleton.deniedAccessTo = "";
		singleton.selectedImagePath = "";
		singleton.selectedImageUri = null;

		takePhoto = "Take Photo".equalsIgnoreCase(getIntent().getStringExtra("camera"));
		// the gallery picker grants access to the picked photo; before Android 13 reading it took the storage permission
		permission = takePhoto ? Manifest.permission.CAMERA
				: Build.VERSION.SDK_INT < 33 ? Manifest.permission.READ_EXTERNAL_STORAGE : null;

		if (permission == null || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			open();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_ACCESS);
		}
	}

	private void open() {
		if (takePhoto) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
		} else {
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_PICTURE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			open();
		} else {
			singleton.deniedAccessTo = takePhoto ? "CAMERA" : "PHOTO_LIBRARY";
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if (takePhoto) {
				// the camera app's picture comes back in the "data" extra; it is kept as a JPEG file
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				File file = new File(getFilesDir(), "cameraPhoto.jpg");
				try (FileOutputStream out = new FileOutputStream(file)) {
					photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					singleton.selectedImagePath = file.getAbsolutePath();
				} catch (Exception e) {
					singleton.selectedImagePath = "";
				}
			} else if (data.getData() != null) {
				singleton.selectedImageUri = data.getData();
				singleton.selectedImagePath = data.getData().toString();
			}
		}
		finish();
	}
}
