/*
 * Shows a live camera preview on the layout's SurfaceView and, when the capture button is pressed,
 * writes the JPEG bytes to the path from SettingActivity.userInfo and finishes. The camera is
 * opened in onResume and released in onPause, so mCamera is non-null only while the activity is in
 * the foreground. onResume starts the preview, and surfaceCreated starts it again once the surface
 * exists.
 */
package com.renterix.encyclopedia.setting.view;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renterix.encyclopedia.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Previews the camera; the capture button writes the JPEG to the current user's photo path and
 * returns RESULT_OK.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

	private Camera mCamera;
	private SurfaceHolder mHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		mHolder = ((SurfaceView) findViewById(R.id.SurfaceView)).getHolder();
		mHolder.addCallback(this);
		findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check ignores presses made after onPause has released the camera.
				if (mCamera != null)
					mCamera.takePicture(null, null, jpegCallback);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Clearing the field lets the click handler and surfaceCreated see that no camera is
			// held.
			mCamera = null;
		}
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the JPEG data from takePicture. RESULT_OK is set only if the write succeeded, and
	 * finish runs either way. A failed write therefore returns the default canceled result, which
	 * SettingActivity.onActivityResult ignores.
	 */
	private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				FileOutputStream out = new FileOutputStream(SettingActivity.userInfo.getPhotoPath());
				out.write(data);
				out.close();
				setResult(RESULT_OK);
			} catch (IOException e) {
				e.printStackTrace();
			}
			finish();
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
