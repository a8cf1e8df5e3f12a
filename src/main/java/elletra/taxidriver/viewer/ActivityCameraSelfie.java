/*
 * Front-camera version of the capture screen that hands the raw JPEG back to its caller instead of
 * saving it. onResume opens camera 1 with its widest supported picture size, onPause releases it,
 * and surfaceChanged binds the preview and restarts it while capturing is set. The capture button
 * shoots at once, and onPictureTaken stores and shows the bytes. The same button then becomes
 * retake, and the save button finishes with RESULT_OK and the bytes under "camera_data", or with
 * RESULT_CANCELED when there is no shot.
 */
package elletra.taxidriver.viewer;

import app.ui.panels.ButtonLabels;
import resources.LayoutRes;
import resources.ViewIds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import elletra.taxidriver.main.VarApplication;

import java.io.IOException;
import java.util.List;

import ui.base.BaseActivity;

public class ActivityCameraSelfie extends BaseActivity 
implements SurfaceHolder.Callback, Camera.AutoFocusCallback, Camera.PictureCallback, View.OnClickListener
{
	private Camera camera;
	private SurfaceView surfaceView;
    private ImageView pictureView;
    private Button captureButton;
	
	private byte[] pictureData;
	private boolean capturing;
	
	private void takePicture() {
        camera.takePicture(null, null, this);
    }
    
    private View.OnClickListener retakeListener
    = new View.OnClickListener() {
        public void onClick(View v) {
            resumePreview();
        }        
    };

    /**
     * Finishes in both branches, so the caller always gets a result, with the bytes only when a
     * shot exists.
     */
    private View.OnClickListener confirmListener
    = new View.OnClickListener() {
        public void onClick(View v) {
            if(pictureData != null) {
                Intent data = new Intent();
            
                data.putExtra("camera_data", pictureData);
                setResult(RESULT_OK, data);
            }            
            else {
                setResult(RESULT_CANCELED);
            }
            
            finish();
        }        
    };
    
    /**
     * Before onResume has opened the camera (a restore) only the views are set; onResume then
     * starts the preview.
     */
    private void resumePreview() {
        pictureView.setVisibility(View.INVISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        
        if(camera != null) camera.startPreview();
        captureButton.setText(ButtonLabels.capture);
        captureButton.setOnClickListener(this);
    }
    
	/**
	 * Shows the shot as decoded, without the 90-degree turn of the rear-camera screen, stops the
	 * preview and turns the capture button into retake.
	 */
	private void showCapturedPicture() {
		Bitmap sourceBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);

		pictureView.setImageBitmap(sourceBitmap);
        camera.stopPreview();

        surfaceView.setVisibility(View.INVISIBLE);
        pictureView.setVisibility(View.VISIBLE);
        
        captureButton.setText(ButtonLabels.retake);
        captureButton.setOnClickListener(retakeListener);
	}    
	
	public void onAutoFocus(boolean success, Camera camera) {
		if(success) {
			takePicture();
		}
	}

	/**
	 * Uses the four-argument takePicture with only the JPEG callback; any failure, including
	 * having no open camera, shows a toast instead of crashing.
	 */
	public void onClick(View v) {
		if(v == captureButton){
			try {
	            camera.takePicture(null,  null,  null,  this);	            
			} catch(Exception e){
				e.printStackTrace();
				
				VarApplication.showToastLong("Ошибка доступа к камере!");
			}
		}        
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityCamera);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutRes.cameraTitle);
    	
    	pictureView = (ImageView) findViewById(ViewIds.pictureView);
    	pictureView.setVisibility(View.INVISIBLE);
    	
    	surfaceView = (SurfaceView) findViewById(ViewIds.surfaceView);
    	
    	SurfaceHolder holder = surfaceView.getHolder();
    	holder.addCallback(this);

    	// Older platform versions need the push-buffer type for a camera preview surface; newer
    	// ones set it themselves.
    	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);    	
    	
    	captureButton = (Button) findViewById(ViewIds.captureButton);
    	captureButton.setOnClickListener(this);
    	
    	Button confirmButton = (Button) findViewById(ViewIds.saveButton);
    	confirmButton.setOnClickListener(confirmListener);
    	
    	capturing = true;
    }
    
    protected void onPause() {
    	super.onPause();	    	
    	
		if(camera != null) {
        	camera.release();
        	camera = null;
        }
	}
	
    protected void onResume() {
    	super.onResume();
    	    	
    	if(camera == null) {
            try {
                // Camera id 1, which the failure toast below calls the front camera.
                camera = Camera.open(1);
                
                Camera.Parameters params = camera.getParameters();
                
                params.set("jpeg-quality", 70);
                params.setPictureFormat(ImageFormat.JPEG);
                
                // Starts from the first listed size and keeps any strictly wider one, so 640x480,
                // 1280x720, 1024x768 picks 1280x720; on equal widths the earlier size wins.
                List<Camera.Size> supportedSizes = params.getSupportedPictureSizes();
                Camera.Size size = supportedSizes.get(0);
                
                // pick the widest supported picture size
                for (int i=0; i < supportedSizes.size(); i++){
                	if(supportedSizes.get(i).width > size.width)
                		size = supportedSizes.get(i);
                }
                
                params.setPictureSize(size.width, size.height);
                
                camera.setParameters(params);
                
                camera.setPreviewDisplay(surfaceView.getHolder());
                
                if(capturing) {
                    camera.startPreview();
                }
                
            } catch (Exception e) {
                Toast.makeText(this, "Unable to open front camera.", 
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putBoolean("is_capturing", capturing);
    }
    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        capturing = 
            savedInstanceState.getBoolean("is_capturing",  pictureData == null);
        
        if (pictureData != null) {
            showCapturedPicture();
        }
        else {
            resumePreview();
        }
    }    

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(camera != null) {
            try {                
            	camera.setPreviewDisplay(holder);            	
            	// Orientation 0 here, where the rear-camera screen uses 90.
            	camera.setDisplayOrientation(0);
            	
                if(capturing) {
                    camera.startPreview();
                    
                }
            }
            catch(IOException ioe) {
                
                Toast.makeText(this, "Unable to start camera preview.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps the camera open; onPause is what releases it.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

	public void onPictureTaken(byte[] data, Camera camera) {
		pictureData = data;
		showCapturedPicture();
	}
}
