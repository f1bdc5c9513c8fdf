/*
 * Runs the live camera screen: a camera fragment feeds a LuminancerRenderer that draws into the
 * fragment's TextureView, and the controls report back through the listener interfaces. onResume
 * checks permissions, then startCamera waits for the surface and setReady builds and starts a
 * renderer. onRendererReady gives the camera the renderer's preview texture and opens it.
 * shutdownCamera closes the camera, asks the renderer to shut down and drops it; when
 * mRestartCamera is set, onRendererFinished builds a new one on the same surface. Stream, aspect,
 * orientation and the current renderer live in the application's AppState, where other screens can
 * read them.
 */
package com.alverel.luminancer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ViewSwitcher;

import com.alverel.luminancer.fragments.BlankFragment;
import com.alverel.luminancer.fragments.CameraFragment;
import com.alverel.luminancer.fragments.PermissionsFragment;
import com.alverel.luminancer.fragments.VidCamFragment;
import com.alverel.luminancer.gl.LuminancerRenderer;
import com.alverel.luminancer.utils.NotificationType;
import com.alverel.luminancer.utils.OrientationUtils;
import com.alverel.luminancer.utils.ShaderUtils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity
        implements BlankFragment.OnBlankFragmentInteractionListener
        , VidCamFragment.OnFragmentInteractionListener
        , LuminancerRenderer.OnRendererReadyListener
        , PermissionsFragment.PermissionsListener
{

    public static final String TAG = "MainActivity";
    /**
     * Request code matched in onActivityResult.
     */
    private static int SELECT_VIDEO = 999;
    /**
     * Intent extra keys; startExportActivity puts the recorded file path and its destination path
     * under the first two.
     */
    static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    static final String DEST_VIDEO_PATH = "DEST_VIDEO_PATH";
    static final String SRC_CACHE_VIDEO = "SRC_CACHE_VIDEO";

    private CameraFragment mCameraFragment;
    private TextureView mTextureView;
    /**
     * Decoded once in onCreate and drawn by clearCamera to blank the output before a source
     * change.
     */
    private Bitmap mClearBitmap;
    private ViewSwitcher viewSwitcher;
    /**
     * Set from the permissions fragment's check in onResume and by the permission callbacks; on
     * Marshmallow or higher, shutdownCamera does nothing while it is false.
     */
    private boolean mPermissionsSatisfied = false;
    private PermissionsFragment mPermissionsFrag;
    /**
     * Set by shutdownCamera and read in onRendererFinished, which rebuilds the renderer on the
     * current TextureView and then clears this flag.
     */
    private boolean mRestartCamera=false;

    /**
     * Set to null as soon as shutdown is sent, so work queued later, such as onRendererReady's
     * runnable, can tell the renderer is gone.
     */
    private LuminancerRenderer mRenderer;

    /**
     * Toggled by onRecord and cleared in onPause; while true the screen orientation is locked.
     */
    private boolean mRecording = false;

    private String mOrient="Portrait";

    // Used to load the 'native-lib' library on application startup.
    static {
        // Runs once when the class is initialised, before any instance exists, so the native
        // method below can be bound.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");

        Fabric.with(this, new Crashlytics());

        // Same immersive-sticky flag set as hideSystemUI, applied before the window first gains
        // focus.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                    }
                });

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inScaled false keeps the bitmap at its stored pixel size instead of scaling it for
        // screen density.
        opts.inScaled=false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        mClearBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.whiteblacksun2000,
                opts);

        LuminancerApp.AppState appState = ((LuminancerApp) getApplicationContext()).getAppState();

        // Portrait starts with a square 1:1 output and landscape with 16:9; the choice is written
        // to AppState, which setAspect and onRendererReady read back later.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //portrait
            Log.d(TAG, "OnCreate() PORTRAIT");
            appState.setAsprat(LuminancerApp.AspectRatio.aspect_1_1);
            mOrient = "Portrait";
        }
        else {
            Log.d(TAG, "onCreate() LANDSCAPE");
            appState.setAsprat(LuminancerApp.AspectRatio.aspect_16_9);
            mOrient = "Landscape";
        }

        appState.setOrientation(mOrient);
        Log.d(TAG, "SetAspect(): " + appState.getAsprat().toString());

        // The layout must be set first: setupCameraFragment adds a fragment into R.id.sourcebar
        // and setupPermissions looks up views and fragments by id.
        setContentView(R.layout.activity_main);

        Answers.getInstance().logContentView(
                (new ContentViewEvent())
                        .putContentName("Activity Create")
                        .putContentType("ActivityCreate")
                        .putContentId("Main")
                        .putCustomAttribute("Orientation",mOrient));

        // Index 0 is the default camera; onSource maps cam to 0 and face to 1.
        setupCameraFragment(0);

        // The view switcher and permissions fragment are looked up only here, and onResume uses
        // both.
        if (PermissionsFragment.isMorHigher()) {
            setupPermissions();
        }

    }


    private void setupPermissions(){
        viewSwitcher = findViewById(R.id.viewSwitcher1);
        // Null animations make switching between the main page (child 0) and the permissions page
        // (child 1) instant.
        viewSwitcher.setInAnimation(null);
        viewSwitcher.setOutAnimation(null);

        viewSwitcher.setDisplayedChild(0);

        mPermissionsFrag = (PermissionsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentPermissions);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the window gains focus, hide the system UI.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // Hide the nav bar and status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }
    private void showSystemUI() {
        // Keeps the layout flags but drops the hide flags, so the bars show while content stays
        // laid out full screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        ShaderUtils.goFullscreen(getWindow());

        // Recomputed on every resume, so permissions revoked while the app was away are noticed.
        mPermissionsSatisfied = mPermissionsFrag.checkPermissions();

        // If permissions not satisfied, it hasn't gone yet and onResume will get called again when
        // returned from activity.
        if(!mPermissionsSatisfied)
        {
            //bring up the PermissionsFragment
            viewSwitcher.setDisplayedChild(1);
            mPermissionsFrag.playVideo();
        }
        else {
            viewSwitcher.setDisplayedChild(0);
            // A camera chosen on another screen (VideoProc's Source grid) is the one opened.
            LuminancerApp.Stream stream = ((LuminancerApp) getApplicationContext()).getAppState().getStream();
            // A video stream keeps the camera choice as it is; otherwise face selects index 1 and
            // cam selects 0.
            if (stream != LuminancerApp.Stream.video) mCameraFragment.setCameraToUse(stream == LuminancerApp.Stream.face ? 1 : 0);
            startCamera();

            BlankFragment blank = (BlankFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentBlank);
            // The controls are refreshed here and again in onRendererReady once the renderer
            // exists.
            blank.updateControls(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // The renderer's shutdown below ends a recording and hands its file to ExportActivity, so
        // the next record press starts a new one.
        if (mRecording) {
            mRecording = false;
            OrientationUtils.unlockOrientation(this);
            sendMessage(NotificationType.RecordState, "recording", "false");
        }
        // No restart is requested because onResume starts a fresh pipeline; on Marshmallow or
        // higher without permissions this returns before closing anything.
        shutdownCamera(false);


        // Deregister TextureView listener
        mTextureView.setSurfaceTextureListener(null);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation.
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged()");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(TAG, "ORIENTATION_PORTRAIT");
        }
    }


    private void setupCameraFragment(int cameraIdx) {
        //if camera index was not set take the primary camera
        if(cameraIdx != 1 && cameraIdx != 0)
        {
            // Any index other than 0 or 1 falls back to 0; for example 2 becomes 0.
            cameraIdx = 0;
            Log.e(TAG,"INVALID CAMERA SELECTED, using primary instead");
        }

        if(mCameraFragment != null) {
            Log.i(TAG, "Finding CameraFragment");

            // When the fragment already exists, the camera is closed before a different one is
            // selected and opened again, in the order pause, close, select, resume, open.
            mCameraFragment.setAspectView(LuminancerApp.AspectRatio.aspect_16_9);

            mCameraFragment.onPause();
            mCameraFragment.closeCamera();
            mCameraFragment.setCameraToUse(cameraIdx);
            mCameraFragment.onResume();
            mCameraFragment.openCamera();
        }
        else {
            Log.i(TAG,"Creating CameraFragment");
            // The TextureView is captured here because startCamera and onRendererFinished build
            // renderers on its surface.
            mCameraFragment = CameraFragment.getInstance();

            mCameraFragment.setCameraToUse(cameraIdx);

            mTextureView = mCameraFragment.getTextureView();

            FragmentManager fm = getSupportFragmentManager();
            // Looking the fragment up by tag first avoids adding a second source bar when the
            // FragmentManager has already restored one.
            VidCamFragment vidcam = (VidCamFragment) fm.findFragmentByTag("vidcam");
            if (vidcam == null) {
                vidcam = VidCamFragment.newInstance("foo","foo");
                FragmentTransaction ft2 = fm.beginTransaction();
                ft2.add(R.id.sourcebar, vidcam, "vidcam");
                ft2.commit();
            }


        }
    }


    public void toggleHideyBar() {
        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // OR-ing in the sticky flag leaves the value unchanged only if the flag is already set.
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar, status bar and sticky immersive mode are toggled together.
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }
    @Override
    public void onSource(LuminancerApp.Stream stream) {

        LuminancerApp.AppState appState;
        appState = ((LuminancerApp) getApplicationContext()).getAppState();
        // Picking the stream that is already active does nothing.
        if (appState.getStream()!=stream) {

            appState.setStream(stream);
            Log.d(TAG, "Set [Source]"  +  appState.getStream().name());
            switch (stream) {
                case cam:
                    clearCamera();
                    // setAspect runs before shutdownCamera because it calls into mRenderer, which
                    // shutdownCamera sets to null; the restart then builds a renderer, and
                    // onRendererReady opens the camera selected below.
                    setAspect(LuminancerApp.AspectRatio.aspect_16_9);
                    shutdownCamera(true);
                    mCameraFragment.setCameraToUse(0);


                    break;
                case face:
                    clearCamera();
                    setAspect(LuminancerApp.AspectRatio.aspect_16_9);
                    shutdownCamera(true);
                    mCameraFragment.setCameraToUse(1);

                    break;
                case video:
                    clearCamera();
                    // The renderer is switched to video input, then SelectVideoFromGallery shuts
                    // it down without restart and opens VideoProc.
                    mRenderer.setActiveCam(LuminancerRenderer.VIDEOSOURCE.VIDEO);
                    SelectVideoFromGallery();
                    break;
            }
        }
    }

    @Override
    public void onAbout() {
        StartAboutActivity();
    }

    @Override
    public void onAspect(View v) {
        Log.i(TAG, "OnAspect");

        LuminancerApp.AppState appState = ((LuminancerApp) getApplicationContext()).getAppState();
        LuminancerApp.AspectRatio aspectRat = LuminancerApp.AspectRatio.aspect_16_9;
        // Toggles between 1:1 and 16:9; any other stored value gives 16:9, the initial value.
        switch (appState.getAsprat()) {
            case aspect_1_1:
                aspectRat = LuminancerApp.AspectRatio.aspect_16_9;
                break;
            case aspect_16_9:
                aspectRat = LuminancerApp.AspectRatio.aspect_1_1;
            default:
        }
        setAspect(aspectRat);
    }

    @Override
    public void onRecord(View v, boolean checked) {
        Log.i(TAG, "OnRecord");

        //If we're not currently recording..
        if (!mRecording) {
            //check renderer instance exists
            if (mRenderer != null) {
                //Lock orientation
                if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Locks whichever orientation the configuration reports now; the lock is
                    // released when recording stops or the activity pauses.
                    OrientationUtils.lockOrientationLandscape(this);
                }
                else {
                    OrientationUtils.lockOrientationPortrait(this);
                }

                startRecording();
                // Set only when a renderer exists, so pressing record without one leaves the state
                // unchanged.
                mRecording = true;
            }
        }
        //we were recording and just pressed record button
        else {
            //Make recording stop and update state.
            stopRecording();

            mRecording = false;

            //Unlock Orientation
            OrientationUtils.unlockOrientation(this);

        }
    }

    @Override
    public void onSave(View v) {
        Log.i(TAG, "OnSave()");
    }


    /**
     * Stores the aspect, maps 1:1 to SQUARE and 16:9 to NATURAL output, then sizes the camera
     * view. It dereferences mRenderer, so a renderer must exist.
     */
    public void setAspect(LuminancerApp.AspectRatio aspect)
    {
        LuminancerApp.AppState appState = ((LuminancerApp) getApplicationContext()).getAppState();

        appState.setAsprat(aspect);
        Log.d(TAG, "SetAspect(): " + appState.getAsprat().toString());

        //set the renderer output size.
        switch (aspect) {
            case aspect_1_1:
                mRenderer.setAspectOut(LuminancerRenderer.ASPECTOUT.SQUARE);
                break;
            case aspect_16_9:
                mRenderer.setAspectOut(LuminancerRenderer.ASPECTOUT.NATURAL);
                break;
            default:
        }

        //set the camera viewport
        mCameraFragment.setAspectView(aspect);
    }

    @Override
    public void onPermissionsSatisfied() {
        Log.d(TAG,"onPermissionsSatisfied()");
        // Only records the flag; the camera is started from onResume.
        mPermissionsSatisfied = true;
    }

    @Override
    public void onPermissionsFailed(String lackingPermissions[]) {
        Log.e(TAG,"onPermissionsFailed()" + Arrays.toString(lackingPermissions));
        mPermissionsSatisfied = false;
        // Dismissing the dialog, by OK or otherwise, finishes the activity.
        new AlertDialog.Builder(this)
                .setMessage("Luminancer needs all permissions to function, please try again.")
                .setPositiveButton("OK", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onRendererReady() {
        Log.i(TAG, "OnRenderReady()");
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it, so the fragment and renderer calls below happen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A shutdown that came before this ran has already let the renderer go.
                if (mRenderer == null) return;
                BlankFragment blank = (BlankFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentBlank);
                LuminancerApp.AppState appState = ((LuminancerApp) getApplicationContext()).getAppState();
                appState.getMRenderState().updateRenderSet();

                // The preview texture is handed over before openCamera, so camera frames go into
                // the renderer.
                mCameraFragment.setPreviewTexture(mRenderer.getPreviewTexture());
                mCameraFragment.openCamera();
                int rotation = mCameraFragment.getCorrectCameraOrientation();
                Log.d(TAG, "Camera Orientation rotation:" + rotation);

                // Camera type 0 means cam and DEFAULTCAMERA; any other type means face and
                // FACECAMERA.
                if (mCameraFragment.getCurrentCameraType() == 0) {
                    appState.setStream(LuminancerApp.Stream.cam);
                    mRenderer.setActiveCam(LuminancerRenderer.VIDEOSOURCE.DEFAULTCAMERA);
                }
                else {
                    appState.setStream(LuminancerApp.Stream.face);
                    mRenderer.setActiveCam(LuminancerRenderer.VIDEOSOURCE.FACECAMERA);
                }

                if (blank != null) {
                    blank.updateControls(true);
                }



                sendMessage(NotificationType.RecordState,"rendering","true");
                // Applies the stored aspect to this renderer and to the camera view.
                setAspect(appState.getAsprat());
            }
        });
    }

    @Override
    public void onRendererFinished() {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                sendMessage(NotificationType.RecordState, "rendering", "false");
                if (mRestartCamera) {
                    // Rebuilds the renderer on the same TextureView surface and size; the flag is
                    // cleared afterwards so later finishes do not restart it.
                    setReady(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
                    mRestartCamera = false;
                }
            }
        } );
    }



    @Override
    public void onRenderRecordFinished(File file) {
        // The destination name is generated on the calling thread; only the activity launch is
        // moved to the UI thread.
        File destFile = ((LuminancerApp) getApplicationContext()).generateVideoFileName();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startExportActivity(file, destFile);
            }
        });
        Log.e(TAG, "File recording complete: " + destFile.getAbsolutePath());
    }

    @Override
    public void onRenderRecordError() {

    }

    private void clearCamera(){
        if (mRenderer != null) {
            // Switches to the internal source and draws the clear bitmap, then sends a clear; it
            // does nothing while no renderer exists.
            mRenderer.setActiveCam(LuminancerRenderer.VIDEOSOURCE.INTERNAL);
            // "clear" screen with a blank bitmap after changing source ready for another load.
            mRenderer.forceDraw(mClearBitmap);
            mRenderer.getRenderHandler().sendClear();
        }
    }
    private void shutdownCamera(boolean restartCam){
        //if device is Marshmallow or above and we do not have permissions then do nothing.
        if(PermissionsFragment.isMorHigher()) {
            if (!mPermissionsSatisfied) {
                return;
            }
        }

        //make sure we have a reference to the closecamera thats been created first
        if(mCameraFragment != null)
            mCameraFragment.closeCamera();

        //If we want to restart the camera after releasing
        this.mRestartCamera = restartCam;

        //check renderer exists and clear camera of current image
        if (mRenderer != null) {
            //"clear" the screen
            clearCamera();
            // send shutdown, this will destroy the renderer, surfacetexture of the renderer
            // and destroy the camera surfacetexture.
            mRenderer.getRenderHandler().sendShutdown();
            // stop attempting to use the renderer while we are shutting down.
            mRenderer = null;

        }

        //point camera pipeline back at itself.
        ((LuminancerApp) getApplicationContext()).getAppState().getMRenderState().setRenderer(null);
    }



    private void startCamera()
    {
        mTextureView = mCameraFragment.getTextureView();

        // The view starts at 16:9; onRendererReady later applies the stored aspect through
        // setAspect.
        mCameraFragment.setAspectView(LuminancerApp.AspectRatio.aspect_16_9);
        // If the surface is not ready, the listener calls setReady once it is; otherwise the
        // renderer is built at once.
        if (!mTextureView.isAvailable()) {
            mTextureView.setSurfaceTextureListener(mTextureListener);
        } else {
            setReady(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
        }
    }

    private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.i(TAG,"onSurfaceTextureAvailable() w:" + width + " h:" + height);
            setReady(surface, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.i(TAG,"onSurfaceTextureSizeChanged() w:" + width + " h:" + height);
            // A size change only updates the camera transform; the renderer keeps the size it was
            // built with.
            mCameraFragment.configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.i(TAG,"onSurfaceTextureDestroyed()");
            // Returning true lets the TextureView release its SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    protected void setReady(SurfaceTexture surface, int width, int height) {
        Log.i(TAG,"setReady()");
        // Each call builds a new renderer; the viewport and ready listeners are attached before
        // start() so the renderer has them when it begins.
        mRenderer = getRenderer(surface, width, height);
        mCameraFragment.setOnViewportSizeUpdatedListener(mRenderer.getViewportListener());
        mRenderer.setOnRendererReadyListener(this);
        mRenderer.start();

        mCameraFragment.configureTransform(width, height);
    }

    protected LuminancerRenderer getRenderer(SurfaceTexture surface, int width, int height) {

        int rotation = mCameraFragment.getCameraSensorOrientation();
        Log.d(TAG, "Camera Orientation rotation:" + rotation);
        LuminancerRenderer.CAMSENSOR sensor = LuminancerRenderer.CAMSENSOR.Rot90;
        // Only 0, 90, 180 and 270 are recognised; any other sensor value keeps Rot90.
        if (rotation == 0) sensor = LuminancerRenderer.CAMSENSOR.Rot0;
        else if (rotation == 90) sensor = LuminancerRenderer.CAMSENSOR.Rot90;
        else if (rotation == 180) sensor = LuminancerRenderer.CAMSENSOR.Rot180;
        else if (rotation == 270) sensor = LuminancerRenderer.CAMSENSOR.Rot270;

        LuminancerApp.AppState appState = ((LuminancerApp) getApplicationContext()).getAppState();
        int out_w = 1280, out_h = 720;
        int currOrientation = this.getResources().getConfiguration().orientation;

        // Output is 1280x720 in landscape and 720x1280 otherwise; the same pair is passed twice to
        // the constructor.
        if( currOrientation== Configuration.ORIENTATION_LANDSCAPE) {
         out_w = 1280;
            out_h = 720;
        }
        else {
            out_w = 720;
            out_h = 1280;
        }

        Log.i(TAG, "New Renderer s:" + width + "x" + height + " out:" + out_w + "x" + out_h);
        LuminancerRenderer renderer = new LuminancerRenderer(this, surface, width, height, out_w, out_h, out_w, out_h,sensor);

        // Publishes the renderer in AppState's render state; shutdownCamera sets it back to null.
        appState.getMRenderState().setRenderer(renderer);

        return renderer;
    }


    /**
     * Turns off the preview and starts the video processing activity.
     */
    private void SelectVideoFromGallery()
    {
        //Turn off preview
        shutdownCamera(false);


        //kick off Video Processing Activity
        Intent intent = new Intent();

        try {
            // The class is loaded by name, and a missing class becomes a RuntimeException.
            Class clazz = Class.forName("com.alverel.luminancer.VideoProc");
            intent.setClass(this,clazz);
            startActivity(intent);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException("Unable to find VideoProv", e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a successful result with SELECT_VIDEO is handled, and its URI is only logged.
        if (resultCode== RESULT_OK){
            if (requestCode == SELECT_VIDEO){
                Uri uri = data.getData();
                Log.i(TAG, "[VideoProc] results " + uri.toString());
                Log.i(TAG, "[VideoProc] results path: " + uri.getPath() + " fragment: " + uri.getFragment());
            }
        }
    }

    private void StartAboutActivity() {
        // Shuts down without restart because onResume restarts the camera when the user returns.
        shutdownCamera(false);
        //kick off About Activity
        Intent intent = new Intent();

        try {
            Class clazz = Class.forName("com.alverel.luminancer.AboutActivity");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setClass(this,clazz);
            startActivity(intent);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException("Unable to launch About", e);
        }

    }

    private void startExportActivity(@NonNull File srcFile, @NonNull File destFile) {
        Intent intent = new Intent(this, ExportActivity.class);
        // The files are passed as path strings under the two extra keys.
        intent.putExtra(EXTRA_VIDEO_PATH, srcFile.getPath());
        intent.putExtra(DEST_VIDEO_PATH, destFile.getPath());
        startActivity(intent);
    }

    private void startRecording() {
        mRenderer.startRecording();
        sendMessage(NotificationType.RecordState,"recording","true");
    }
    private void stopRecording() {
        mRenderer.stopRecording();
        sendMessage(NotificationType.RecordState,"recording","false");
        // Shuts down with restart, so onRendererFinished rebuilds the preview;
        // onRenderRecordFinished then opens ExportActivity for the file.
        shutdownCamera(true);

    }

    /**
     * Forwards a type, key and value through the application's sendNotification; with RecordState
     * this class sends the keys recording and rendering.
     */
    private void sendMessage(NotificationType type, String key, String value) {
        Log.d(TAG, "Broadcasting message");

        ((LuminancerApp)getApplicationContext()).sendNotification(this,type,key,value);
    }



    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI();
}
