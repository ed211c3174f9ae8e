package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.SegmentedGroup;
import com.zendatia.airplay.model.Device;
import java.util.ArrayList;

public class BUZZMediaPlayer extends Fragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,SurfaceHolder.Callback {

	private SeekBar mSeekBarMasterVolume;
	
	/**
	 * Boxed, and unboxed by the == false comparisons.
	 */
	private Boolean	mSeekBarMasterVolumeTracking			= false;
	
	private int mSongIndex = 0;
	/**
	 * Used as the divisor when turning the stream volume into a percent.
	 */
	private int mMaxVolume = 10;
	
	private Device mCurrentAirPlayDevice 				= null;
	/**
	 * -1 means no AirPlay device is chosen.
	 */
	private int mCurrentAirPlayDeviceIndex              = -1;
	private Boolean mIsPaused 		                    = false;
	
	/**
	 * Reads the preference on every call, so a change takes effect at the next volume event.
	 */
	private Boolean isSoundBoosting() {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
	    return sharedPref.getBoolean("EnableSoundBoostPlayback", false);
	}
	
	// JNI Interface (Video Player)
    public native void      nativeInit(int w, int h, int format, int subformat, int buffer_num, int repeat_mode, int surface_type, String url, String srtUrl, String srtEncoding);
    public native void      nativeResize(int w, int h);
    public native int		nativePlay(String url, int option); 
    public native void		nativePause();
    public native void		nativeResume(); 
    public native void		nativeStep();
    public native void		nativeDone();
    public native void		nativeSetStreamIndex(int type, int index);
    public native int       nativeAudioStreamIndex();
    public native int       nativeVideoStreamIndex();
    public native int       nativeSubtitleStreamIndex();
    public native int       nativeIsSeeking();
    public native int		nativeIsPlaying();
    public native int		nativeIsPaused();
    public native void		nativeSeek(double seekTime);
    public native void		nativeVolumeBalance(int percent);
    public native double    nativeGetScreenAspect();
    public native void      nativeAACEncodeThreadCallback(byte[] data, long timestamp, int size);
    public native void      nativeH264EncodeThreadCallback(byte[] data, long timestamp, int size);
    public native String    nativeGetCodecName(String url);
    public native float     nativeGetPlaybackRate();
    public native int       nativeIsH264(String url);
    public native int       nativeIsNeedToTranscodeFile(String url, int option, long[] info);
    public native int       nativeIsWaitingForTranscodingFile(String url, double time);
    public native float     nativeMakePlaybackRate(float rate);
    public native float     nativeMakePlaybackRateFaster();
    public native float     nativeMakePlaybackRateSlower();
    public native double    nativePlayTime();
    public native double    nativeRemainTime();
    public native int       nativeSetRepeateMode(int mode);
    public native void      nativeSoundBoost(double level);
    public native int       nativeTranscode(String inputUrl, String outputUrl);
    public native void      nativeTranscodeReadDoneSegment(String segment);
    public native void      nativeVideoDecodeDelayTime(double delayTime);
    public native int       nativeVideoSize();
    
	private class GestureHandler extends Handler {
        GestureHandler() {
        }

        /**
         * Uses the master handler's looper, so gestures are handled on that handler's thread.
         */
        GestureHandler(Handler master) {
            super(master.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is expected. Any other value throws.
            switch (msg.what) {
            case 1:
            	// The flash view is hidden for every message 1, even when it carries no bundle.
            	hideFlashView();
            	if (msg.obj != null) {
            		Bundle bunde = (Bundle)msg.obj;
            		
            		int gestureType = getGestureActionType(bunde);
            		// Without the key, the gesture counts as ascending.
            		boolean isASC = bunde.getBoolean("gesture_ascending", true);
            		
            		// 4: horizontal gesture, 18: vertical edge gesture
            		if (gestureType == 4) {
            			// Ascending goes forward and descending goes back: next or previous for a
            			// horizontal swipe, last or first item for the edge gesture.
            			if (isASC) {
            				onButtonNext();
            				return;
            			}
            			else {
            				onButtonPrevious();
            				return;
            			}

            		}
            		else {
            			if (gestureType == 18) {
            				if (isASC) {
            					onGoToLastItem();
            					return;
            				}
            				else {
            					onGoToFirstItem();
            					return;
            				}

            			}
            		}
            	}
                break;
            default:
                throw new RuntimeException("Unknown message " + msg); //never
            }
        }
    }
	
	public class SettingsContentObserver extends ContentObserver 
	{
	    int 	previousVolume;
		Context context;

	    public SettingsContentObserver(Context c, Handler handler) 
	    {
	        super(handler);
	        context = c;

	        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        // Seeded with the music stream volume at creation time.
	        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	    }

	    @Override
	    public boolean deliverSelfNotifications() 
	    {
	        return super.deliverSelfNotifications();
	    }

	    @Override
	    public void onChange(boolean selfChange, Uri uri) 
	    {
	    	// Skipped while the user drags the volume bar, so the drag is not fought by its own
	    	// volume changes, and while paused.
	    	if (mSeekBarMasterVolumeTracking == false && !mIsPaused) {
				final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				final int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				previousVolume = currentVolume;

				// Chromecast volume is pushed only when no AirPlay device is chosen (index below
				// 0).
				if (isPlayingOnTV() && mCurrentAirPlayDeviceIndex < 0) {
					// Integer arithmetic, multiplied before dividing so the result is not
					// truncated to 0: a stream volume of 7 with mMaxVolume 10 gives 70, and with a
					// maximum of 15 gives 700 / 15 = 46. mMaxVolume must not be 0, and a volume
					// above it yields more than 100.
					int percent = previousVolume * 100 / mMaxVolume;
					setChromecastVolumePercent(percent);
				}
				// The observer runs on its handler's thread, so the seek bar is updated on the UI
				// thread. There is no try/catch here, unlike the single-argument overload.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (isSoundBoosting()) {
                            // Boost level 1 is applied again on every volume change while the
                            // preference is on.
                            nativeSoundBoost(1);
							// With sound boost on, the bar shows half the stream volume, rounded
							// down: 8 becomes 4, 7 becomes 3.
							mSeekBarMasterVolume.setProgress(currentVolume / 2);
						} else {
							mSeekBarMasterVolume.setProgress(currentVolume);
						}
					}
				});
			}
	    }
	    
	    @Override
	    public void onChange(boolean selfChange) {
	        // The two-argument override does not call super, so the platform reaches this overload
	        // only where it calls onChange(boolean) directly.
	        super.onChange(selfChange);
	        try {
				if (mSeekBarMasterVolumeTracking == false && !mIsPaused) {
					AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					final int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
					previousVolume = currentVolume;

					if (isPlayingOnTV() && mCurrentAirPlayDeviceIndex < 0) {
						int percent = previousVolume * 100 / mMaxVolume;
						setChromecastVolumePercent(percent);
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
                            if (isSoundBoosting()) {
                                nativeSoundBoost(1);
								mSeekBarMasterVolume.setProgress(currentVolume / 2);
							} else {
								mSeekBarMasterVolume.setProgress(currentVolume);
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
	
    public class SongListAdapter extends ArrayAdapter<MediaItemInfo> 
    {
		private ArrayList<MediaItemInfo> items;
		
		
        public SongListAdapter(BUZZMediaPlayer parent, int textViewResourceId, ArrayList<MediaItemInfo> items) {
                super(parent.getActivity(), textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
                View v = convertView;
                // Any exception is swallowed, and the row is returned even if only partly filled.
                try {
	                if (v == null) {
	                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.row_songlist, null);
	                    
	                }
	                MediaItemInfo itemInfo = items.get(position);
	                if (itemInfo != null) {
	                	TextView nameText = (TextView)v.findViewById(R.id.nametext); 
	                	TextView pathtext = (TextView)v.findViewById(R.id.pathtext);
	                	TextView idText   = (TextView)v.findViewById(R.id.idtext);
	                	ImageView icon=(ImageView)v.findViewById(R.id.icon);
	                	if (idText != null) {
	                		// The number shown is 1-based: position 0 shows "1".
	                		String index = "" + (position +1);
	                		idText.setText(index);
	                	}
	                	String path = null;
	                    // When the path is hidden, path stays null, so setText(null) shows an
	                    // empty line.
	                    if (!itemInfo.isHidePath()) {
	                        path = BUZZPlayer.displayPathOfPath(itemInfo.getPath());
	                    }
	                	if (pathtext != null)
	                		pathtext.setText(path);
	                	if (nameText != null)
	                		nameText.setText(itemInfo.getName());
	                	if (icon != null) {
	                		// Only the row at mSongIndex gets the icon and theme colours. Recycled
	                		// rows are reset to white, because convertView keeps the last colours
	                		// set on it.
	                		if (position == mSongIndex) {
	                			icon.setVisibility(View.VISIBLE);
	                			pathtext.setTextColor(getResources().getColor(R.color.theme_light));
	                			nameText.setTextColor(getResources().getColor(R.color.theme_light));
	                			idText.setTextColor(getResources().getColor(R.color.theme_dark));
	                		}
	                		else {
	                			icon.setVisibility(View.INVISIBLE);
	                			pathtext.setTextColor(getResources().getColor(R.color.white));
	                			nameText.setTextColor(getResources().getColor(R.color.white));
	                			idText.setTextColor(getResources().getColor(R.color.lightgray));
	                		}
	                	}
	                }
                } catch (Exception e) {
                	
                }
                return v;
        }
    }
    
    public class StreamInfoAdapter extends ArrayAdapter<String> 
    {
		private ArrayList<String> items;
		
		
        public StreamInfoAdapter(BUZZMediaPlayer parent, int textViewResourceId, ArrayList<String> items) {
                super(parent.getActivity(), textViewResourceId, items);
                this.items = items;
        }

        /**
         * this.items is the list given to ArrayAdapter, so the adapter sees the new contents.
         * Passing that same list here empties it, because clear() runs before addAll().
         */
        public void setItems(ArrayList<String> items) {
        	this.items.clear();
        	this.items.addAll(items);
        	this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
                View v = convertView;
                try{
	                if (v == null) {
	                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.row_checkbox, null);
	                    
	                }
	                String name = items.get(position);
	                if (name != null) {
	                	TextView tt = (TextView)v.findViewById(R.id.title); 
	                	tt.setText(name);
	                	tt.setTextColor(getResources().getColor(R.color.color_detailed_text));
	                }
		            ImageView accessory=(ImageView)v.findViewById(R.id.accessory);
		            if (accessory != null) {
		            	// The checkmark follows whichever of video, audio or subtitle is selected
		            	// in the segmented control.
		            	SegmentedGroup segmentGroup = (SegmentedGroup)BUZZMediaPlayer.this.getView().findViewById(R.id.segmentedStreamInfo);
		            	int checkedRadioButtonId = segmentGroup.getCheckedRadioButtonId();
		            	int currentStreamIndex = -1;
		            	if (checkedRadioButtonId == R.id.buttonVideo) {
		            		currentStreamIndex = nativeVideoStreamIndex();
		            	}
		            	else {
		            		if (checkedRadioButtonId == R.id.buttonAudio) {
		            			currentStreamIndex = nativeAudioStreamIndex();
		            		}
		            		else {
		            			if (checkedRadioButtonId == R.id.buttonSubtitle) {
		            				currentStreamIndex = nativeSubtitleStreamIndex();
		            			}
		            		}
		            	}
		            	// The row position is compared straight with the native stream index, so
		            	// rows must be in native stream order. With no segment checked the index
		            	// stays -1 and no row shows the checkmark.
		            	accessory.setVisibility((position == currentStreamIndex)?View.VISIBLE:View.INVISIBLE);
		            	accessory.setImageDrawable(getResources().getDrawable(R.drawable.checkmark));
		            	accessory.setColorFilter(getResources().getColor(R.color.theme_light));
		            	
		            }
                } catch (Exception e) {
                	
                }
                return v;
        }
    }
    
	class AirPlayChooserDialogFragment extends DialogFragment
	{
	    private BUZZMediaPlayer mDelegate = null;
	    private Context                     mContext;

        public AirPlayChooserDialogFragment(Context context) {
            mContext = context;
        }

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) 
	    {
	        AlertDialog dialog = null;
	        try { 
	            // A device counts as connected only when its index is 0 or above.
	            Boolean isAirplayDeviceConnected = (mCurrentAirPlayDeviceIndex < 0)?false:true;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		        if (isAirplayDeviceConnected) {
		            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			        View title = (View)inflater.inflate(R.layout.custommenu_title, null );
		            TextView	titleText    = (TextView)title.findViewById(R.id.title);
		            // Assumes mCurrentAirPlayDevice is set whenever the index is 0 or above.
		            titleText.setText(mCurrentAirPlayDevice.getName());
					View v = (View)title.findViewById(R.id.separator);
					// The title separator is shown only on Lollipop and later.
					if (!CommonUtility.isAtLeastLollipop()) {
						v.setVisibility(View.GONE);
					}
			        ImageView icon=(ImageView)title.findViewById(R.id.icon);
			        icon.setImageDrawable(getResources().getDrawable(R.drawable.airplay));
					builder.setCustomTitle(title);
		            final CharSequence[] disconnectItem = { CommonUtility.getLocalizedString(R.string.Disconnect) };
			        builder.setItems(disconnectItem, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                if (mDelegate != null) {
                                mDelegate.onDisconnectCurrentAirPlayDevice();
			                }
			                dialog.dismiss();
			            }
			        });
		        }
		        else {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View title = (View) inflater.inflate(R.layout.custommenu_title, null);
                    TextView titleText = (TextView) title.findViewById(R.id.title);
                    titleText.setText(CommonUtility.getLocalizedString(R.string.ConnecttoDevice));
                    View v = (View) title.findViewById(R.id.separator);
                    if (!CommonUtility.isAtLeastLollipop()) {
                        v.setVisibility(View.GONE);
                    }
                    ImageView icon = (ImageView) title.findViewById(R.id.icon);
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.airplay));
					builder.setCustomTitle(title);

		        	CharSequence[] items = null;
			        if (mDelegate != null) {
			            // Without a delegate the items stay null, so the list has no rows.
			            items = mDelegate.getAirPlayDevicesName();
			        }
			        builder.setItems(items, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                if (mDelegate != null) {
                                // The row index is passed on as the device index, so the names
                                // must be in the delegate's device order.
                                mDelegate.onChooseAirPlayDeviceAtIndex(which);
			                }
			                dialog.dismiss();
			            }
			        });
		        }
		        dialog = builder.create();				
			} catch (Exception e) {
				// On any exception, null is returned in place of a dialog.
				e.printStackTrace();
			}
	        return dialog;
	    }
	    
	    public void setDelegate(BUZZMediaPlayer delegate) {
	    	mDelegate = delegate;
	    }
	}
    
}
