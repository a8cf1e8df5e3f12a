/*
 * Runs a camera screen that previews from the default camera and takes a still either from a tap
 * on the preview (after autofocus) or from the capture button. It shows the still turned 90
 * degrees. On save it writes a turned JPEG under the app's files directory and uploads it on a
 * background thread. Lifecycle callbacks own the Camera: onResume opens and configures it, onPause
 * and surfaceDestroyed release it, and surfaceChanged binds the preview to the surface.
 * pictureData holds the last shot, capturing decides whether preview starts, and the capture
 * button's listener switches between this activity and retakeListener as the screen moves between
 * preview and still.
 */
package elletra.taxidriver.viewer;

import ui.base.Formats;

import app.ui.panels.CameraLogTags;
import resources.LayoutRes;
import app.ui.panels.ResourceIds;
import resources.ViewIds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCamera extends Activity 
implements SurfaceHolder.Callback, Camera.AutoFocusCallback, Camera.PictureCallback, View.OnClickListener
{
	private Camera camera;
	private SurfaceView surfaceView;
    private ImageView pictureView;
    private ImageView captureButton;
    private TextView titleView;
    
	/**
	 * Raw JPEG bytes from the last onPictureTaken; null until a shot is taken, and read by both
	 * showCapturedPicture and saveListener.
	 */
	private byte[] pictureData;
	/**
	 * Tells onResume and surfaceChanged whether to start the preview; set true in onCreate and
	 * carried across recreation under "is_capturing".
	 */
	private boolean capturing;
	
	/**
	 * Passes only the JPEG callback, so onPictureTaken receives compressed bytes; with no open
	 * camera the call is skipped and nothing happens.
	 */
	private void takePicture() {
        if(camera != null) {
        	camera.takePicture(null, null, this);
        }
    }
    
	/**
	 * Each step has its own try, so a failing cancelAutoFocus still lets release run, and camera
	 * is cleared either way so the next onResume opens it again.
	 */
	private void releaseCamera() {
        if(camera != null) {
        	try{
            	camera.cancelAutoFocus();
        	}
        	catch(Exception e){
        		e.printStackTrace();
            }
        	try{
            	camera.release();
        	}
        	catch(Exception e){
        		e.printStackTrace();
            }
        	camera = null;
        }
    }

    private View.OnClickListener retakeListener
    = new View.OnClickListener() {
        public void onClick(View v) {
            onRetakeClick(v);
        }        
    };
    
    private void onRetakeClick(View v) {
    	resumePreview();
	}
    
    /**
     * Builds a new filtered bitmap through a rotation matrix; a 1024x768 input turned 90 degrees
     * comes out 768x1024.
     */
    public static Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);		
	}    
	
    /**
     * Returns from the still to live preview: hides the still, shows the surface, restarts the
     * preview and points the capture button back at onClick so the next tap shoots again; a failed
     * startPreview is only logged and the button is still reset.
     */
    private void resumePreview() {
        VarApplication.log("setupImageCapture");
       
    	pictureView.setVisibility(View.INVISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        
        try{
            camera.startPreview();
            VarApplication.log("startPreview");
        }
        catch(Exception e){
        	VarApplication.log(e.getLocalizedMessage());
        	e.printStackTrace();
        }
        
    	captureButton.setImageResource(ResourceIds.captureIcon);
        captureButton.setOnClickListener(this);
    }
    
	/**
	 * Needs pictureData to be set; decodes it, turns it 90 degrees for display, stops the preview,
	 * swaps the surface for the still and binds the capture button to retakeListener.
	 */
	private void showCapturedPicture() {
		// adjust image orientation
		Bitmap sourceBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
		sourceBitmap = rotateBitmap(sourceBitmap, 90.0F);
		
		pictureView.setImageBitmap(sourceBitmap);
		
		try{
        	camera.stopPreview();
    	}
    	catch(Exception e){
    		e.printStackTrace();
        }
    	VarApplication.log("stopPreview");

    	surfaceView.setVisibility(View.INVISIBLE);
        pictureView.setVisibility(View.VISIBLE);
        
        captureButton.setImageResource(ResourceIds.captureIcon);
        captureButton.setOnClickListener(retakeListener);
	}    
	
	  /**
	   * Finishes the activity, also when pictureData is null; when saving fails it says so and
	   * stays open with the shot.
	   */
	  private View.OnClickListener saveListener = new View.OnClickListener() {
	        public void onClick(View v) {
	        	String path, filesDir, relative_path;

	        	String file_name = "", path_name="", file_type="";
	        	String 
	        	  driver_id, car_id, group_id, tech_id
	        	  ;

	        	if (pictureData != null) {
	        		VarApplication.log("onActivityResult cameraData != null");

            		// The file is re-encoded from the raw shot with the same 90-degree turn as the
            		// on-screen still, at JPEG quality 100, and the turned bitmap is recycled once
            		// its bytes are copied out.
            		Bitmap origin_pic = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
            		Bitmap realRotatedImage = ActivityCamera.rotateBitmap(
            				origin_pic,
	        				90.0F
	        				);
            		
	        		ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        		realRotatedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	        		byte[] byteArray = stream.toByteArray();
	        		realRotatedImage.recycle();
            		

	        		// Missing settings fall back to "0" for the ids, "tmp.jpg" for the name and
	        		// "driver" for the type.
	        		driver_id = VarApplication.settings.getString("driver_id", "0");
	        		car_id = VarApplication.settings.getString("car_id", "0");
	        		group_id = VarApplication.settings.getString("chat_group_id", "0");
	        		file_name =	VarApplication.settings.getString("photo_name", "tmp.jpg");
	        		file_type =	VarApplication.settings.getString("photo_type", "driver");
	        		tech_id = VarApplication.settings.getString("tech_id", "0");
	        		
	        		path_name = "";
	        		filesDir = VarApplication.appContext.getFilesDir().getAbsolutePath();
	        		
	        		// Every saved photo goes below files/elletra/ in app-private storage; mkdirs
	        		// creates the folder on the first save.
	        		path = filesDir + "/elletra/";
	        		
	        		try {
	            	  	File folder1 = new File(path);
	            	  	if (!folder1.exists()) {
	            	  		folder1.mkdirs();
	            	  	}
	            	  	
	            	  	// Any photo_type other than the four listed strings leaves -1, which takes
	            	  	// the default branch below.
	            	  	int type = -1;
	            	  	
	            	  	switch( file_type ) {
	            	  		case "driver" :
	            	  			type = 0;
	            	  			break;
	            	  		case "car" :
	                	  		type = 1;
	            	  			break;
	            	  		case "tech" :
	                	  		type = 2;
	            	  			break;
	            	  		case "chat" :
	                	  		type = 3;
	            	  			break;
	            	  	}
	            	  	
	            		// path_name is the local folder under files/elletra/ and relative_path is
	            		// the server folder sent as "description"; for example driver 42 gives
	            		// d42/ locally and drivers/42/ remotely.
	            		switch(type){
		            		case 0 :
		            			path_name = "d"+driver_id+"/";
		                		relative_path = "drivers/"+driver_id+"/";
		            			break;
		            		case 1 :
		                		path_name = "c"+car_id+"/";
		                		relative_path = "cars/"+car_id+"/";
		            			break;
		            		case 2 :
		                		path_name = "c"+car_id+"/"+tech_id+"/";
		                		relative_path = "cars/"+car_id+"/tech/"+tech_id+"/";
		            			break;
		            		case 3 :
		                		path_name = "g"+group_id+"/";
		                		relative_path = "chat/"+group_id+"/";
		            			break;
		            		// Any other type writes into the local folder "c" and reports "cars"
		            		// to the server.
		            		default :
		            			path_name = "c";
		            			relative_path = "cars";
		            			break;
	            		}

	            	  	File folder2 = new File(path+path_name);
	            	  	if (!folder2.exists()) {
	            	  		folder2.mkdirs();
	            	  	}
	            	  	
	            	    // try-with-resources closes the stream even when write fails; a failure
	            	    // here jumps to the catch below and the activity stays open.
	            	    try (FileOutputStream out = new FileOutputStream(path+path_name+file_name)) {
	   	                out.write(byteArray);
	   	            }
	            		
	   	            ActivityMain.techReport.refreshSteps();
	          		
		            // Runs on its own thread, so the UI thread does not wait for the network.
		            final String[] upload = {path+path_name, relative_path, file_name, file_type};
		            // The lambda may only capture effectively final locals, and file_name and
		            // path_name are reassigned above, so the four values pass through a final
		            // array.
		            new Thread(() -> uploadPhoto(upload[0], upload[1], upload[2], upload[3])).start();
	            	
	        	} catch (Exception e) {
	        		// The shot stays on screen, so the driver can save it again or go back.
	        		e.printStackTrace();
	        		Toast.makeText(ActivityCamera.this, "Не могу сохранить снимок.", Toast.LENGTH_LONG).show();
	        		return;
	        	}
	        	

	    	} else {
	    		VarApplication.log("*** No camera result");
	    	}
	    	
			// Reached after a successful save or when there is no shot; the upload thread is not
			// tied to the activity and goes on after it finishes.
			finish();	
			
	        }
	    };    
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the custom title set by
        // setFeatureInt below is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(LayoutRes.activityCamera);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutRes.cameraTitle);
    	
        pictureView = (ImageView) findViewById(ViewIds.pictureView);
        pictureView.setOnClickListener(this);
        
        titleView = (TextView) findViewById(ViewIds.titleText);
        
        pictureView.setVisibility(View.INVISIBLE);
        
        surfaceView = (SurfaceView) findViewById(ViewIds.surfaceView);
    	surfaceView.setOnClickListener(this);
    	// Makes the surface a square whose side is the stored screen_x value for both width and
    	// height, 0 when it was never stored.
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(VarApplication.settings.getInt("screen_x", 0), VarApplication.settings.getInt("screen_x", 0));
    	surfaceView.setLayoutParams(params);
    	// With this callback registered, surfaceChanged binds the opened camera to the surface
    	// once it has a size.
    	surfaceView.getHolder().addCallback(this);
    	
    	captureButton = (ImageView) findViewById(ViewIds.captureButton);
    	captureButton.setOnClickListener(this);
    	
    	ImageView saveBtn = (ImageView) findViewById(ViewIds.saveButton);
    	saveBtn.setOnClickListener(saveListener);
    	
    	// Starts in capture mode so onResume begins the preview at once.
    	capturing = true;
    }
    
    /**
     * Releases without cancelling autofocus and clears camera, so onResume opens it again when the
     * screen returns.
     */
    protected void onPause() {
    	super.onPause();	    	
    	
		if(camera != null) {
        	camera.release();
        	camera = null;
        }
	}
	
    protected void onResume() {
    	super.onResume();
    	
    	// Opens the default camera only when none is held, so a resume after onPause reopens it
    	// and a repeated resume keeps the current one.
    	if(camera == null) {
            try {
                titleView.setText(VarApplication.settings.getString("photo_title", "Новый снимок"));
                
            	camera = Camera.open();

            	Camera.Parameters params = camera.getParameters();

            	// Preview and picture are set to 1024x1024 with rotation 0; the turn to portrait
            	// comes from setDisplayOrientation for the preview and rotateBitmap for the bytes.
            	params.set("jpeg-quality", 90);
            	params.setPictureFormat(ImageFormat.JPEG);
            	params.setRotation(0);
  
            		params.setPreviewSize(1024, 1024);
               	
            		params.setPictureSize(1024, 1024);
            	
            	camera.setParameters(params);
            	
            	camera.setPreviewDisplay(surfaceView.getHolder());
            	
            	if(capturing) {
                    camera.startPreview();
                }
                
            } catch (Exception e) {
                // Any failure in opening or configuring only shows a toast.
                Toast.makeText(this, "Не могу открыть камеру.", 
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // onRestoreInstanceState reads this flag to choose between the still and the preview.
        outState.putBoolean("is_capturing", capturing);
    }
    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Defaults to true when there is no shot; a held shot is shown again, otherwise the
        // preview resumes.
        capturing = savedInstanceState.getBoolean("is_capturing", 
                pictureData == null);
        
        if(pictureData != null) {
            showCapturedPicture();
        }
        else {
            resumePreview();
        }
    }    

    /**
     * Nothing to do here, because the platform always calls surfaceChanged after creation and the
     * binding happens there.
     */
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Turns the preview 90 degrees for portrait, binds it to the current holder and restarts it
     * only in capture mode; an IOException from setPreviewDisplay becomes a toast.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(camera != null) {
            try {
                camera.setDisplayOrientation(90);
            	
                camera.setPreviewDisplay(holder);
                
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
     * Frees the camera when the surface goes away, so a later onResume opens it again.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
    
	/**
	 * Called after a tap on the preview; only a successful focus plays the cue and takes the shot,
	 * and a failed one does nothing.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
		if(success) {
			VarApplication.queueSound(CameraLogTags.autoFocus, false, "onAutoFocus");
			takePicture();
		}
	}

	/**
	 * A tap on the preview focuses first and shoots from onAutoFocus, while the capture button
	 * shoots at once; the still view is registered too but matches neither branch, so tapping it
	 * does nothing.
	 */
	public void onClick(View v) {
		if(v == surfaceView) {
			try{
	            camera.autoFocus(this);
	        }
			catch(Exception e){
				e.printStackTrace();
	        }
			
			return;
		} else if(v == captureButton){
			try{
				takePicture();
	        }
			catch(Exception e){
				e.printStackTrace();
	        }
		}        
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		VarApplication.log("onPictureTaken "+data.length);
		// Keeps the bytes for the save listener and switches the screen to the captured still.
		pictureData = data;
		showCapturedPicture();
	}
	
    /**
     * Reads the saved file from basic_path+file_name and sends it in one multipart POST with the
     * fields title (file name), description (server folder) and uploaded_file (the bytes). The URL
     * carries the client key, a random number and a signature that Formats.hash builds from those
     * values plus the stored key. A file that can't be opened is only logged.
     */
    public void uploadPhoto(String basic_path, String relative_path, String file_name, String photo_type){
    	
    	// Allows network on the calling thread, which here is the save's upload thread.
    	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    	
    	VarApplication.log("upload_photo...");
	
		FileInputStream fileInputStream = null;
		try {
			
			fileInputStream =  new FileInputStream(basic_path+file_name);
		}catch (FileNotFoundException fe) {
			fe.printStackTrace();
			fileInputStream = null;
		}
		
        if(fileInputStream!=null) {
            URL url;
			try {
				
				Random rnd = new Random();
				// A random value from 0 to 999999 goes into both the signed string and the URL
				// path, so each request carries its own signature.
				String random = ""+rnd.nextInt(1000000);
				
				
				String client_key = VarApplication.settings.getString("client_key", "");
				String params = "client_key="+client_key+"method="+"upload"+"random="+random+VarApplication.settings.getString("key", "");
				
				String signature = Formats.hash(params);

				System.out.println("POST URL: " + "https://"+VarApplication.settings.getString("host", "")+"/api/client_key/"+client_key+"/method/upload"+"/random/"+random+"/sig/"+signature);

                url = new URL("https://"+
                		VarApplication.settings.getString("host", "")+
                		":"+VarApplication.settings.getString("port", "")+
                		"/api/client_key/"+client_key+
                		"/method/upload"+"/random/"+random+"/sig/"+signature);

					HttpURLConnection conn = null;
					try {
						VarApplication.log("Starting Http File Sending to URL");
						// Open a HTTP connection to the URL
						conn = (HttpURLConnection)url.openConnection();

						// Allow Inputs
						conn.setDoInput(true);

						// Allow Outputs
						conn.setDoOutput(true);

						// Don't use a cached copy.
						conn.setUseCaches(false);

						// Use a post method.
						conn.setRequestMethod("POST");

						conn.setRequestProperty("Connection", "Keep-Alive");

						// Each part opens with "--" plus this boundary, and the body ends with the
						// boundary followed by "--".
						conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+"*****");

						DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );

						dos.writeBytes("--"+"*****"+"\r\n");
						dos.writeBytes("Content-Disposition: form-data; name=\"title\"" + "\r\n");
						dos.writeBytes("\r\n");
						dos.writeBytes(file_name);
						dos.writeBytes("\r\n");
						dos.writeBytes("--"+"*****"+"\r\n");
						dos.writeBytes("Content-Disposition: form-data; name=\"description\"" + "\r\n");
						dos.writeBytes("\r\n");
						dos.writeBytes(relative_path);
						dos.writeBytes("\r\n");
						dos.writeBytes("--"+"*****"+"\r\n");
					    dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\""+ file_name  + "\"" + "\r\n");
					    dos.writeBytes("\r\n");

					    VarApplication.log("Headers are written");

					    // create a buffer of maximum size
					    int bytesAvailable = fileInputStream.available();

					    int maxBufferSize = 1024;
					    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
					    byte[] buffer = new byte[bufferSize];

					    // read file and write it into form...
					    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

					    // Copies in chunks of at most 1024 bytes; when available() reports 0 the
					    // chunk size becomes 0, read returns 0 and the loop ends, as it also does
					    // on -1.
					    while (bytesRead > 0) {

					      dos.write(buffer, 0, bytesRead);
					      bytesAvailable = fileInputStream.available();
					      bufferSize = Math.min(bytesAvailable, maxBufferSize);
					      bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					    }

					    // send multipart form data necesssary after file data...
					    dos.writeBytes("\r\n");
					    dos.writeBytes("--"+"*****"+"--"+"\r\n");
					    // close streams
					    fileInputStream.close();

					    dos.flush();

					    // getResponseCode sends the request and waits for the status; the body is
					    // then read one byte at a time, each byte appended as one char.
					    VarApplication.log("File Sent, Response: "+conn.getResponseCode());

					    InputStream is = conn.getInputStream();

					    // retrieve the response from server
					    int ch;

					    StringBuffer b =new StringBuffer();
					    while( ( ch = is.read() ) != -1 ){ b.append( (char) ch ); }
					    VarApplication.log(b.toString());
					    dos.close();
					    
					    
					    
					    // Chat photos are announced to the group; the payload drops the last four
					    // characters of the file name and adds "n.jpg", so tmp.jpg in chat/7/
					    // points at /images/chat/7/tmpn.jpg.
					    if(photo_type.equals("chat")){
					    	JSONObject triData = new JSONObject();
					    	String rnd_str = ""+rnd.nextInt(1000000);
					    	try {
					    		triData
					    		.put("datetime", ""+(new Date()).getTime())
					    		.put("client_id", VarApplication.settings.getString("client_id","0"))
					    		.put("name", VarApplication.settings.getString("nickname","0"))
					    		.put("group_id", VarApplication.settings.getInt("chat_group_id",0))
					    		.put("message", "Фото "+VarApplication.settings.getString("ch","?")+"-"+VarApplication.settings.getString("poz","?"))
					    		.put("payload", "https://"+
					            		VarApplication.settings.getString("host", "")
					            		+":"+
					            		VarApplication.settings.getString("port", "")
					            		+"/images/"+relative_path+file_name.substring(0, file_name.length()-4)+"n"+".jpg")
					    		.put("rnd", rnd_str)
					    		.put("payload_type", "image");
					    		
					    		NotificationService.emitChatSend(triData.toString());
					            
					            } catch (JSONException e) {
					            e.printStackTrace();
					            }
						    
					    }

					} catch (MalformedURLException e) {
						VarApplication.log("URL error: "+e.getMessage());
					} catch (IOException ioe) {
						VarApplication.log("IO error: "+ioe.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// A failed upload still releases the file and the connection with its streams.
						try {
							fileInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (conn != null) conn.disconnect();
					}
				} catch (MalformedURLException e) {
					VarApplication.log("upload_photo error fileInputStream");
					e.printStackTrace();
				
			}
        } else {
        	VarApplication.log("upload_photo error fileInputStream");
        	return;
        }
    }   	
    
}
