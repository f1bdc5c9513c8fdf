/*
 * Hosts the main control panel: four buttons each toggle one OptionGrid of choices, an overlay
 * reports scale, rotation and velocity gestures, and child fragments for threshold/decay and
 * feedback are added on a fresh start and found again by tag after a restore. A chosen option
 * either goes to the host activity (the video source) or is written straight into the app's shared
 * render state. The matching button label is then rewritten, the HUD refreshed and the grids
 * closed. Overlay gestures are copied both into the render state and into the feedback fragment. A
 * RecordState broadcast, registered in onCreate and removed in onDestroy, disables the Source and
 * About buttons while recording.
 */
package com.alverel.luminancer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.ColorUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alverel.luminancer.LuminancerApp;
import com.alverel.luminancer.OptionGrid;
import com.alverel.luminancer.OverlayView;
import com.alverel.luminancer.R;
import com.alverel.luminancer.gl.TQRenderEngineWrapper;
import com.alverel.luminancer.gl.TQRenderEngineWrapper.Companion.BlendState;
import com.alverel.luminancer.gl.TQRenderEngineWrapper.Companion.ColorState;
import com.alverel.luminancer.gl.TQRenderEngineWrapper.Companion.ShrineMode;
import com.alverel.luminancer.utils.NotificationCenter;
import com.alverel.luminancer.utils.NotificationType;

/**
 * [BlankFragment] houses four OptionGrids plus the thresh/decay and feedback control fragments,
 * and listens for input from the user. Source selections and the about box are forwarded to the
 * activity through the OnBlankFragmentInteractionListener interface.
 */
public class BlankFragment extends Fragment implements View.OnClickListener, OverlayView.OnOverlayChangeListener, SourceFragment.OnSourceFragmentInteractionListener {

    public static final String TAG = "BlankFragment";
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Main buttons, assigned in onCreateView; the receiver checks Source and About for null
     * because it is registered in onCreate, before the view exists.
     */
    private Button SourceButton = null;
    private Button ChanButton = null;
    private Button ColorButton = null;
    private Button BlendButton = null;
    private Button AboutButton = null;

    /**
     * One grid per main button, rebuilt in every onCreateView, either with a null fragment or
     * around the fragment found under its tag.
     */
    public OptionGrid SourceGrid = null;
    public OptionGrid ChanGrid = null;
    public OptionGrid ColorGrid = null;
    public OptionGrid BlendGrid = null;
    public OverlayView ov = null;
    /**
     * Child fragments, newly added or recovered by tag in onCreateView; the overlay callbacks use
     * feedFrag directly, so they assume onCreateView has already run.
     */
    public  FeedbackControlFragment feedFrag = null;
    public ThreshDecay threshDecay = null;
    /**
     * Application object cast in onCreate; every setting change goes through its AppState.
     */
    public LuminancerApp app = null;

    private String mParam1;
    private String mParam2;
    private OnBlankFragmentInteractionListener mListener;


    /**
     * Idle and highlight colours passed to each OptionGrid, computed in onCreate from theme
     * colours.
     */
    private int defButtonColor;
    private int hiButtonColor;
    /**
     * Opacity shared by the About button and the alpha of the idle button colour.
     */
    private float defAlpha = 0.5f;

    public BlankFragment() {
        // Required empty public constructor
    }

    /**
     * Handles RecordState notifications: the "recording" extra is parsed with Boolean.valueOf, so
     * only the text "true" (in any case) counts as recording and disables Source and About. Any
     * other text re-enables them, and a missing extra is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String message = intent.getStringExtra("recording");
            if (message != null) {
                Boolean messageBool = Boolean.valueOf(message);
                Log.d(TAG, "Got message: recording " + messageBool.toString());
                if (AboutButton != null) {
                    AboutButton.setEnabled(!messageBool);
                }
                if (SourceButton != null) {
                    SourceButton.setEnabled(!messageBool);
                }
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BlankFragment.
     */
    public static BlankFragment newInstance(String param1, String param2) {
        BlankFragment fragment = new BlankFragment();
        // Arguments go in a Bundle so the framework can restore them when it recreates the
        // fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0.5f * 255 = 127.5, which the int cast truncates to 127; that alpha then replaces the
        // one in colorPrimaryDark.
        int alpha = (int)(defAlpha * 255);
        defButtonColor = ColorUtils.setAlphaComponent(this.getResources().getColor(R.color.colorPrimaryDark,null),alpha);
        hiButtonColor = this.getResources().getColor(R.color.colorPrimary,null);
        // Arguments are optional; without them mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // register intent broadcasts
        NotificationCenter.INSTANCE.addObserver(getContext(),NotificationType.RecordState, mMessageReceiver);

        // Assumes the application class is LuminancerApp; any other class fails here with a
        // ClassCastException.
        app = (LuminancerApp)this.getActivity().getApplicationContext();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate, so the receiver does not outlive the fragment.
        NotificationCenter.INSTANCE.removeObserver(this.getContext(),mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        // add main buttons
        SourceButton = view.findViewById(R.id.buttonSource);
        // All four main buttons share this fragment's onClick, which chooses a grid by view id.
        SourceButton.setOnClickListener(this);
        ChanButton = view.findViewById(R.id.buttonChan);
        ChanButton.setOnClickListener(this);
        ColorButton = view.findViewById(R.id.buttonColor);
        ColorButton.setOnClickListener(this);
        BlendButton = view.findViewById(R.id.buttonBlend);
        BlendButton.setOnClickListener(this);
        ov = view.findViewById(R.id.RotScaleOverlayView);
        // Gesture changes come back through onScaleChange, onRotationChange, onVelocityChange and
        // onReset.
        ov.setListener(this);
        // add listener for about box
        AboutButton = view.findViewById(R.id.buttonAbout);
        // Forwards to the host activity only while attached, because onDetach clears mListener.
        AboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAbout();
                }
            }
        });
        // About starts at the same half opacity used for the idle button colour.
        AboutButton.setAlpha(defAlpha);

        // add and retrieve fragments
        // do not recreate if we are using a restored instance
        if (savedInstanceState == null) {
            // Child fragments are added only on a fresh start; after a restore the fragment
            // manager already holds them, and adding them again would create duplicates.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Log.i(TAG,"installing ThreshDecayFragment ");
            threshDecay = ThreshDecay.newInstance("What","ever");
            // The tags "threshdecay" and "feedfrag" must match the lookups in the restore branch
            // below.
            ft.add(R.id.ThreshDecayPlace,threshDecay, "threshdecay");

            Log.i(TAG,"installing FeedbackControls ");
            feedFrag = FeedbackControlFragment.newInstance("what", "what");
            ft.add(R.id.feedbackBar, feedFrag, "feedfrag");

            ft.commit();
            // create and install option grids
            SourceGrid = new OptionGrid(R.id.buttonSource, SourceButton, "source",
                    R.id.sourceFragPlaceholder, null, this, defButtonColor, hiButtonColor);
            // All four grids share sourceFragPlaceholder as their container and start with a null
            // fragment. The tag strings are the ones the restore branch searches for.
            ChanGrid = new OptionGrid(R.id.buttonChan, ChanButton, "chan",
                    R.id.sourceFragPlaceholder, null, this, defButtonColor, hiButtonColor);
            ColorGrid = new OptionGrid(R.id.buttonColor, ColorButton, "color",
                    R.id.sourceFragPlaceholder, null, this, defButtonColor, hiButtonColor);
            BlendGrid = new OptionGrid(R.id.buttonBlend, BlendButton, "blend",
                    R.id.sourceFragPlaceholder, null, this, defButtonColor, hiButtonColor);


        }
        else {
            // find option grids, thresh/decay and feedback controls if we have history saved
            FragmentManager fm = getFragmentManager();
            // After a restore, each fragment is recovered by its tag; a grid whose tag is not
            // found gets null, just as on a fresh start.
            threshDecay = (ThreshDecay) fm.findFragmentByTag("threshdecay");
            feedFrag = (FeedbackControlFragment) fm.findFragmentByTag("feedfrag");
            SourceGrid = new OptionGrid(R.id.buttonSource, SourceButton, "source",
                    R.id.sourceFragPlaceholder, (SourceFragment) fm.findFragmentByTag("source"), this, defButtonColor, hiButtonColor);
            ChanGrid = new OptionGrid(R.id.buttonChan, ChanButton, "chan",
                    R.id.sourceFragPlaceholder, (SourceFragment) fm.findFragmentByTag("chan"), this, defButtonColor, hiButtonColor);
            ColorGrid = new OptionGrid(R.id.buttonColor, ColorButton, "color",
                    R.id.sourceFragPlaceholder, (SourceFragment) fm.findFragmentByTag("color"), this, defButtonColor, hiButtonColor);
            BlendGrid = new OptionGrid(R.id.buttonBlend, BlendButton, "blend",
                    R.id.sourceFragPlaceholder, (SourceFragment) fm.findFragmentByTag("blend"), this, defButtonColor, hiButtonColor);
        }

        // open all option grids so they are added to the view, then hide them
        FragmentManager fm = getFragmentManager();
        // One transaction opens and then hides all four grids, so each starts present but hidden.
        // onClick relies on getFrag().isHidden() to choose between opening and closing.
        FragmentTransaction ft = fm.beginTransaction();
        SourceGrid.openOptionGrid(ft);
        ChanGrid.openOptionGrid(ft);
        ColorGrid.openOptionGrid(ft);
        BlendGrid.openOptionGrid(ft);
        SourceGrid.hideOptionGrid(ft);
        ChanGrid.hideOptionGrid(ft);
        ColorGrid.hideOptionGrid(ft);
        BlendGrid.hideOptionGrid(ft);
        ft.commit();

        // set labels of main buttons
        updateControls(true);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // record and save the threshold and decay
        float thresh = app.getAppState().getMRenderState().getThreshold();
        float decay = app.getAppState().getMRenderState().getDecayrate();
        // Threshold and decay are read from the shared render state and stored under "threshold"
        // and "decay" before the superclass saves its own state.
        outState.putFloat("threshold",thresh);
        outState.putFloat("decay",decay);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG,"onViewCreate() " + view.getId());
    }

    @Override
    public void onClick(View view) {
        // option grid open/close logic
       switch (view.getId()) {
           // Each case follows the same toggle: if its grid is hidden, close the other three and
           // open it, otherwise close it. Every change goes into one transaction, so the swap is
           // applied in a single commit. Ids not listed here do nothing.
           case R.id.buttonSource:
           {
               FragmentManager fm = getFragmentManager();
               FragmentTransaction ft = fm.beginTransaction();

               if (SourceGrid.getFrag().isHidden()) {
                   ChanGrid.closeOptionGrid(ft);
                   ColorGrid.closeOptionGrid(ft);
                   BlendGrid.closeOptionGrid(ft);
                   SourceGrid.openOptionGrid(ft);
               }
               else SourceGrid.closeOptionGrid(ft);
               ft.commit();
               break;
           }
           case R.id.buttonChan:
           {
               FragmentManager fm = getFragmentManager();
               FragmentTransaction ft = fm.beginTransaction();

               if (ChanGrid.getFrag().isHidden()) {
                   SourceGrid.closeOptionGrid(ft);
                   ColorGrid.closeOptionGrid(ft);
                   BlendGrid.closeOptionGrid(ft);
                   ChanGrid.openOptionGrid(ft);
               }
               else ChanGrid.closeOptionGrid(ft);
               ft.commit();
               break;
           }
           case R.id.buttonColor:
           {
               FragmentManager fm = getFragmentManager();
               FragmentTransaction ft = fm.beginTransaction();

               if (ColorGrid.getFrag().isHidden()) {
                   SourceGrid.closeOptionGrid(ft);
                   ChanGrid.closeOptionGrid(ft);
                   BlendGrid.closeOptionGrid(ft);

                   ColorGrid.openOptionGrid(ft);
               }
               else ColorGrid.closeOptionGrid(ft);
               ft.commit();
               break;
           }
           case R.id.buttonBlend:
           {
               FragmentManager fm = getFragmentManager();
               FragmentTransaction ft = fm.beginTransaction();
               if (BlendGrid.getFrag().isHidden()) {
                   SourceGrid.closeOptionGrid(ft);
                   ChanGrid.closeOptionGrid(ft);
                   ColorGrid.closeOptionGrid(ft);

                   BlendGrid.openOptionGrid(ft);
               }
               else BlendGrid.closeOptionGrid(ft);
               ft.commit();
               break;
           }
       }

    }

    /**
     * Closes all four grids in one commit; onSourceFragmentInteraction calls it after every option
     * choice.
     */
    public void closeAllOptionBox() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft1 = fm.beginTransaction();
        SourceGrid.closeOptionGrid(ft1);
        ChanGrid.closeOptionGrid(ft1);
        ColorGrid.closeOptionGrid(ft1);
        BlendGrid.closeOptionGrid(ft1);
        ft1.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnBlankFragmentInteractionListener) {
            mListener = (OnBlankFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the About click, which checks for null, stops forwarding once the fragment is
        // detached.
        mListener = null;
    }

    /**
     * Each of these setters writes one choice into the shared render state.
     */
    private void onChan(ShrineMode mode) {
        app.getAppState().getMRenderState().setShrine(mode);
        Log.d(TAG,"onChan ");

    }

    private void onColor(ColorState state) {
        app.getAppState().getMRenderState().setColor(state);
        Log.d(TAG,"onColor ");
    }

    private void onBlend(BlendState state) {
        app.getAppState().getMRenderState().setBlend(state);
        Log.d(TAG,"onBlend ");
    }

    /**
     * Decay and threshold are written through AppState itself rather than through its render
     * state.
     */
    private void onDecay(float decay) {
        app.getAppState().setDecay(decay);
        Log.d(TAG, "onDecay " + decay);
    }

    private  void onThreshold(float thresh) {
        app.getAppState().setThreshold(thresh);
        Log.d(TAG,"onThreshold " + thresh);
    }

    @Override
    public void onScaleChange(float scale) {
        // The new scale goes both to the render state and to the feedback fragment, so the two
        // hold the same value.
        app.getAppState().getMRenderState().setScale(scale);
        feedFrag.setScale(scale);
    }

    @Override
    public void onRotationChange(float rotation) {
        app.getAppState().getMRenderState().setRotation(rotation);
        feedFrag.setRotation(rotation);
    }

    @Override
    public void onVelocityChange(float x, float y, float mag) {
        app.getAppState().getMRenderState().setVelocity( x, y, mag);
        feedFrag.setVelocity(x, y, mag);
    }

    @Override
    public void onReset() {
        // Restores identity values (scale 1, rotation 0 and zero velocity), first in the feedback
        // fragment and then in the render state.
        feedFrag.setScale(1.0f);
        feedFrag.setRotation(0.0f);
        feedFrag.setVelocity(0.0f, 0.0f, 0.0f);

        app.getAppState().getMRenderState().setScale(1.0f);
        app.getAppState().getMRenderState().setRotation(0.0f);
        app.getAppState().getMRenderState().setVelocity(0.0f, 0.0f, 0.0f);
    }


    @Override
    public void onSourceFragmentInteraction(int res) {
        // res is the view id of the option pressed in a SourceFragment. Source choices go to the
        // host activity through mListener.onSource; channel, colour and blend choices are written
        // to the render state here. Each case then relabels its main button with the chosen name.
        switch(res) {

            // source options
            case R.id.faceCamButton:
                mListener.onSource(LuminancerApp.Stream.face);
                // The enum constant's own name, for example face, becomes the second line of the
                // Source label.
                String strRes0 = LuminancerApp.Stream.face.name();
                setButtonText(SourceButton,R.string.source_button_text, strRes0);
                break;
            case R.id.backCamButton:
                mListener.onSource(LuminancerApp.Stream.cam);
                String strRes1 = LuminancerApp.Stream.cam.name();
                setButtonText(SourceButton,R.string.source_button_text,strRes1);
                break;

            case R.id.videoButton:
                mListener.onSource(LuminancerApp.Stream.video);
                String strRes11 = LuminancerApp.Stream.video.name();
                setButtonText(SourceButton,R.string.source_button_text, strRes11);
                break;
            // channel options
            case R.id.chanLightButton:
                onChan(ShrineMode.Luminance);
                // Channel, colour and blend labels take their display names from
                // TQRenderEngineWrapper, not from the enum constant names.
                String chanRes = TQRenderEngineWrapper.Companion.getShrineName(ShrineMode.Luminance);
                setButtonText(ChanButton,R.string.chan_button_text, chanRes);
                break;
            case R.id.chanDarkButton:
                onChan(ShrineMode.Dark);
                String chanRes1 = TQRenderEngineWrapper.Companion.getShrineName(ShrineMode.Dark);
                setButtonText(ChanButton,R.string.chan_button_text,chanRes1);
                break;
            // color options
            case R.id.colorHaloButton:
                onColor(ColorState.Halo);
                String colorRes0 = TQRenderEngineWrapper.Companion.getColorName(ColorState.Halo);
                setButtonText(ColorButton, R.string.color_button_text, colorRes0);
                break;
            case R.id.colorBrightButton:
                onColor(ColorState.Bright);
                String colorRes1 = TQRenderEngineWrapper.Companion.getColorName(ColorState.Bright);
                setButtonText(ColorButton, R.string.color_button_text, colorRes1);
                break;
            case R.id.colorCycleButton:
                onColor(ColorState.Cycle);
                String colorRes2 = TQRenderEngineWrapper.Companion.getColorName(ColorState.Cycle);
                setButtonText(ColorButton, R.string.color_button_text, colorRes2);
                break;
            case R.id.colorPulseButton:
                onColor(ColorState.Pulse);
                String colorRes3 = TQRenderEngineWrapper.Companion.getColorName(ColorState.Pulse);
                setButtonText(ColorButton, R.string.color_button_text, colorRes3);
                break;
            // blend options
            case R.id.blendAddButton:
                onBlend(BlendState.Add);
                String blendRes0 = TQRenderEngineWrapper.Companion.getBlendName(BlendState.Add);
                setButtonText(BlendButton,R.string.blend_button_text,blendRes0);
                break;
            case R.id.blendSolButton:
                onBlend(BlendState.Sol);
                String blendRes1 = TQRenderEngineWrapper.Companion.getBlendName(BlendState.Sol);
                setButtonText(BlendButton,R.string.blend_button_text, blendRes1);
                break;
            case R.id.blendNegButton:
                onBlend(BlendState.Neg);
                String blendRes2 = TQRenderEngineWrapper.Companion.getBlendName(BlendState.Neg);
                setButtonText(BlendButton,R.string.blend_button_text,blendRes2);
                break;
            case R.id.blendBrutalButton:
                onBlend(BlendState.Brutal);
                String blendRes3 = TQRenderEngineWrapper.Companion.getBlendName(BlendState.Brutal);
                setButtonText(BlendButton,R.string.blend_button_text,blendRes3);
                break;
            // An unknown id changes no setting but still reaches the refresh and close steps
            // below.
            default:
                break;
        }

        // With false, updateControls leaves the labels set in the case above; they are rebuilt
        // from AppState only when the view appears.
        updateControls(false);
        // After any selection, the HUD shows the effect summary rather than the size read-out.
        updateHudDisplay(false);
        // Closing every grid also hides the one that held the chosen option.
        closeAllOptionBox();
    }

    private void setButtonText(Button button, int id, String subLabel) {
        // Builds a two-line label: the resource text, the platform line separator, and then the
        // sub-label.
        button.setText(getString(id) +  System.getProperty("line.separator") + subLabel);
    }

    public void updateHudDisplay(boolean debug) {
        // Delegates to the feedback fragment and passes the flag through unchanged.
        feedFrag.updateHudDisplay(debug);
    }

    public void updateControls(boolean onAppearance) {
        LuminancerApp.AppState appState = app.getAppState();
        // Only onCreateView passes true. The four labels are then rebuilt from AppState, so a
        // recreated view shows the stored source and effect choices.
        if (onAppearance)
        {
            // SOURCE LABEL - this is handled by the AppState to reflect the state persistence after restart
            String sourceString = appState.getStream().name();
            // CHANNEL LABEL
            String shrineString = appState.getMRenderState().getShrineDesc();
            // COLOR LABEL
            String colorString = appState.getMRenderState().getColorDesc();
            // BLEND LABEL
            String blendString = appState.getMRenderState().getBlendDesc();
            // source button
            setButtonText(SourceButton,R.string.source_button_text, sourceString);
            // channel button
            setButtonText(ChanButton,R.string.chan_button_text, shrineString);
            // color button
            setButtonText(ColorButton,R.string.color_button_text, colorString);
            // blend button
            setButtonText(BlendButton,R.string.blend_button_text, blendString);

        }
    }


    public void setSource(LuminancerApp.Stream source) {
        String sourceAsString = source.name();
        // Finds the button through getView(), so this must be called only while the view exists.
        // The first line is the literal "source", not the string resource that setButtonText uses.
        Button sourceButton = getView().findViewById(R.id.buttonSource);
        sourceButton.setText("source" + System.getProperty("line.separator") + sourceAsString);
    }

    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        // Only the alpha is scaled: for an opaque colour and factor 0.5, 255 * 0.5 = 127.5 rounds
        // to 128, while red, green and blue are kept.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnBlankFragmentInteractionListener  {
        /**
         * Called with the chosen stream when a source option is picked.
         */
        void onSource(LuminancerApp.Stream source);
        /**
         * Called when the About button is clicked while the fragment is attached.
         */
        void onAbout();
    }


}
