package com.example.videoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Full-screen player for one chosen video. It can step through other videos in the same folder in
 * default, repeat or shuffle order, and shaking can start or stop playback.
 */
public class MyPlayer extends Activity {
	
	MediaPlayer player;
	RelativeLayout relative;
	LinearLayout header;
	TextView current,total;
	SeekBar seek;
	SurfaceHolder holder;
	SurfaceView surface;
	String dir_path,video,SP_NAME;
	int screen_w,screen_h,mode_num=0,click_ms=150,duration,position=0;
	View statusBar;	LinearLayout footer;
	boolean playing=false,prepared=false,background=false,shake_play=false,shake_stop=false;
	TextView title,monitor;
	ArrayList<String> videos;
	ArrayList<Integer> colors=new ArrayList<Integer>();
	ImageView list_ic,back_ic,play_ic,next_ic,mode_ic;
	SensorManager sensorManager;
	Sensor accelerometer;
	ShakeDetector shakeDetector;
	Uri video_uri;
	AdView adView;
	InterstitialAd interstitialAd;
	Handler handler;	Runnable hide_title,hide_ui;	int shake_sensitivity=200;
	PlayTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_player);
		videos=new ArrayList<String>();
		statusBar=getWindow().getDecorView();
		relative=findViewById(R.id.relativeLayout);
		header=findViewById(R.id.header);
		current=findViewById(R.id.current);
		total=findViewById(R.id.total);
		seek=findViewById(R.id.seekBar);
		title=findViewById(R.id.title);
		footer=findViewById(R.id.footer);
		list_ic=findViewById(R.id.list_ic);
		back_ic=findViewById(R.id.back_ic);
		play_ic=findViewById(R.id.play_ic);
		next_ic=findViewById(R.id.next_ic);
		mode_ic=findViewById(R.id.mode_ic);
		monitor=findViewById(R.id.monitor);
		
		// Index 0 is the normal tint, and index 1 is the highlight tint for a pressed icon.
		colors.add(Color.WHITE);
		colors.add(Color.argb(255,255,105,180));
		colors.add(Color.argb(255,0,128,255));
		
		relative.setBackgroundColor(Color.BLACK);	//set background to black.
		current.setTextColor(colors.get(0));	total.setTextColor(colors.get(0));	title.setTextColor(colors.get(0));
		list_ic.setColorFilter(colors.get(0));	back_ic.setColorFilter(colors.get(0));	play_ic.setColorFilter(colors.get(0));
		next_ic.setColorFilter(colors.get(0));	mode_ic.setColorFilter(colors.get(0));
		title.setText("");
			
		/*ad*/
		adView=findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		/*interstitial ad*/
		interstitialAd=new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_on_video_player));
		interstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		        requestNewInterstitial();
		    }
		});
		requestNewInterstitial();
		
		/*get screen size*/
		Display display=getWindowManager().getDefaultDisplay();
		Point point=new Point();
		display.getSize(point);
		screen_w=point.x;	screen_h=point.y;
		
		/*get shake setting*/
		SP_NAME="my_sp";
		SharedPreferences sp=this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
		shake_play=sp.getBoolean("shake_play", false);
		shake_stop=sp.getBoolean("shake_stop", false);
		shake_sensitivity=sp.getInt("shake_sensitivity", 200);	/*default value of shake_sensitivity is 200*/
		
		/*shake detector*/
		shakeDetector=new ShakeDetector();
		shakeDetector.setThreshold(4.5f-shake_sensitivity/100.0f);	/*same rule as the sensitivity slider*/
		shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener(){
			public void onShake(int count){
				// Shakes are ignored until a video has been prepared.
				if(player!=null&&prepared){
					// Only a count of 1 toggles playback; other counts do nothing.
					if(count==1){
						if(playing&&shake_stop){
							stop_video();
						}else if(!playing&&shake_play){
							play_video(position);
						}
					}
				}
			}
		});
		sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
		accelerometer=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		
		/*create player*/
		player=new MediaPlayer();
		
		/*make the surfaceView transparent*/
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		
		/*set surfaceView*/
		surface=findViewById(R.id.surfaceView);
		holder=surface.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		surface.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				
				if(header.getVisibility()==View.INVISIBLE){//If header is invisible, then make header visible.
					header.setVisibility(View.VISIBLE);
					footer.setVisibility(View.VISIBLE);
					title.setVisibility(View.VISIBLE);
					adView.setVisibility(View.VISIBLE);
					vanish_title();
				}else{
					header.setVisibility(View.INVISIBLE);
					footer.setVisibility(View.INVISIBLE);
					title.setVisibility(View.INVISIBLE);
					adView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		/*below is event part*/
		/*seek bar*/
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser){
				// Also fires when PlayTask calls setProgress, so position follows both playback
				// and user drags.
				position=progress;
				/*show current time*/
				String sec=Integer.toString(((position/1000)%60));
				if(sec.length()<2){
					sec="0"+sec;
				}
				String min=Integer.toString(Math.round((position/1000)/60));
				if(min.length()<2){
					min="0"+min;
				}
				current.setText(min+":"+sec);
			}
			public void onStartTrackingTouch(SeekBar seekBar){
				stop_video();
				// Pending hide callbacks are cancelled so the controls stay visible while
				// dragging.
				handler.removeCallbacks(hide_title);	/*cancel pending UI hiding while the user is tracking*/
				handler.removeCallbacks(hide_ui);
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				// Within the last 100 ms counts as the end, so releasing the bar there does not
				// restart playback.
				if(position<duration-100){/*if user stop tracking and it is not last second of movie, play the movie from current position*/
					play_video(position);
					vanish_title();
				}
			}
		});
		/*list icon*/
		list_ic.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				action_get_content();
				list_ic.setColorFilter(colors.get(1));
				final Handler handler=new Handler();
				handler.postDelayed(new Runnable(){
					public void run(){
						list_ic.setColorFilter(colors.get(0));
					}
				}, 1000);	/*1 second latency*/
			}
		});
		/*play button*/
		play_ic.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(prepared){
					if(playing){/*When playing movie*/
						stop_video();
						vanish_title();
					}else{	/*When not playing now*/
						// At the end, a press moves on instead of restarting: repeat mode plays
						// the same index again, and the other modes advance by one.
						if(position<duration-100){	/*If position value is not end value.*/
							play_video(position);
							vanish_ui();
						}else{	/*If position value is the end of movie and user clicks play button*/
							if(mode_num==1){	/*When repeat mode*/
								play_back_or_next(0);
							}else{	/*in the other mode*/
								play_back_or_next(1);
							}
						}
					}
				}else{	/*When not prepared*/
					action_get_content();
				}
			}
		});
		/*back button*/
		back_ic.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(prepared&&(!videos.isEmpty())){	/*When prepared and video file is in the folder*/
					back_ic.setColorFilter(colors.get(1));
					final Handler handler=new Handler();
					handler.postDelayed(new Runnable(){
						public void run(){
							back_ic.setColorFilter(colors.get(0));
							play_ic.setImageResource(R.drawable.stop);
							if(mode_num==1){/*in the repeat mode*/
								play_back_or_next(0);
							}else{
								play_back_or_next(-1);
							}
						}
					}, click_ms);	/*click_ms latency*/
				}else{
					action_get_content();
				}
			}
		});
		/*next button*/
		next_ic.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(prepared&&(!videos.isEmpty())){	/*When prepared and video file is in the folder*/
					next_ic.setColorFilter(colors.get(1));
					final Handler handler=new Handler();
					handler.postDelayed(new Runnable(){
						public void run(){
							next_ic.setColorFilter(colors.get(0));
							play_ic.setImageResource(R.drawable.stop);
							if(mode_num==1){	/*when mode is 1,play the same movie*/
								play_back_or_next(0);
							}else{
								play_back_or_next(1);
							}
						}
					}, click_ms);
				}else{
					action_get_content();
				}
			}
		});
		/*mode button*/
		mode_ic.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(prepared){/*this event was possible only when prepared*/
					/*cycle through the modes and change the icon*/
					mode_num++;
					// Modes cycle 0 (default), 1 (repeat), 2 (shuffle), then back to 0.
					if(mode_num==3){/*wrap back to default mode*/
						mode_num=0;
					}
					mode_ic.setColorFilter(colors.get(1));
					/*click_ms latency,to show mode icon*/
					switch(mode_num){
						case 0:/*in the default mode,show mode icon*/
							// Re-sorts because shuffle mode reorders the shared list in place.
							sort_videos();
							final Handler handler1=new Handler();
							handler1.postDelayed(new Runnable(){
								public void run(){
									mode_ic.setImageResource(R.drawable.mode);
									mode_ic.setColorFilter(colors.get(0));
								}
							}, click_ms);
							break;
						case 1:
							final Handler handler=new Handler();
							handler.postDelayed(new Runnable(){
								public void run(){
									mode_ic.setImageResource(R.drawable.repeat);
									mode_ic.setColorFilter(colors.get(0));
								}
							}, click_ms);
							break;
						case 2:
							// Shuffling reorders videos itself, and next/back go by the index of
							// the current name in that order.
							Collections.shuffle(videos);
							final Handler handler2=new Handler();
							handler2.postDelayed(new Runnable(){
								public void run(){
									mode_ic.setImageResource(R.drawable.shuffle);
									mode_ic.setColorFilter(colors.get(0));
								}
							}, click_ms);
							break;
							default:break;
					}
					vanish_title();
				}else{
					action_get_content();
				}
			}
		});
		/*above is event part*/
		/*play button long click listener*/
		play_ic.setOnLongClickListener(new OnLongClickListener(){
			public boolean onLongClick(View v){
				final Dialog dialog=new Dialog(v.getContext());
				dialog.setContentView(R.layout.sensor_dialog);
				dialog.setTitle("Shake Settings"); 
				dialog.show();
				/*import components*/
				final Switch play=dialog.findViewById(R.id.play);
				final Switch stop=dialog.findViewById(R.id.stop);
				final SeekBar sensitivity=dialog.findViewById(R.id.seek);
				final Button button=dialog.findViewById(R.id.button);
				final TextView view=dialog.findViewById(R.id.textView3);
				
				play.setChecked(shake_play);
				play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton button,boolean isChecked){
						if(isChecked){
							shake_play=true;
						}else{
							shake_play=false;
						}
					}
				});
				stop.setChecked(shake_stop);
				stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton button,boolean isChecked){
						if(isChecked){
							shake_stop=true;
						}else{
							shake_stop=false;
						}
					}
				});
				// The slider stores sensitivity minus 100, so the default 200 shows as progress
				// 100.
				sensitivity.setProgress(shake_sensitivity-100);
				sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser){
						shake_sensitivity=progress+100;
						// Threshold is 4.5 minus sensitivity/100, so a higher sensitivity gives a
						// lower threshold. The default 200 gives 2.5, and progress 0 (sensitivity
						// 100) gives 3.5.
						shakeDetector.setThreshold(4.5f-shake_sensitivity/100.0f);
					}
					public void onStartTrackingTouch(SeekBar seekBar){}
					public void onStopTrackingTouch(SeekBar seekBar){}
				});
				button.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						dialog.cancel();
						vanish_title();
					}
				});
				return true;
			}
		});
		/*handler*/
		set_handler();
		Intent intent=getIntent();
		String action=intent.getAction();
		if(Intent.ACTION_VIEW.equals(action)){
			video_uri=intent.getData();
			Log.i("logi",video_uri.getPath());
			// A fresh MediaPlayer is created here with the incoming URI, replacing the one created
			// earlier in onCreate.
			final Handler handler=new Handler();//short delay before preparing the player
			handler.postDelayed(new Runnable(){
				public void run(){
					player.release();	/*the player made in onCreate*/
					player=new MediaPlayer();
					try{
						player.setDataSource(getApplicationContext(),video_uri);
					}catch(IOException e){
						e.printStackTrace();
						return;	/*nothing to play*/
					}
					position=0;
					play_video(position);
					complete_listener();
					vanish_ui();
				}
			}, 300);
		}else{
			action_get_content();
		}
	}

	/*choose file method*/
	public void action_get_content(){
		Intent intent=new Intent();
		// Below API 21 the picker uses ACTION_PICK; from 21 on it uses ACTION_GET_CONTENT.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			intent.setAction(Intent.ACTION_PICK);
		}else{
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}	
		intent.setType("video/*");
		startActivityForResult(Intent.createChooser(intent,"Select video"), 1);	/*request code is 1*/
	}

	/*run this method after select file from ACTION_GET_CONTENT*/
	public void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 matches the one sent by action_get_content.
		if(resultCode==RESULT_OK&&requestCode==1){	/*this condition means intent was Action_get_content*/
			if(playing){/*stop the video to restart new video*/
				stop_video();
			}
			video_uri=intent.getData();	/*to play video*/
			Log.i("logi","video_url="+video_uri.toString());	/*video_url is like ?/external/video/media/1586*/
			// The DATA column holds the file path, which is needed to list sibling videos in the
			// same folder.
			String[] media={MediaStore.Video.Media.DATA};	/*DATA included file path in it*/
			Cursor cursor=getContentResolver().query(intent.getData(), media, null, null, null);
			int column_index=cursor.getColumnIndex(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			String path=cursor.getString(column_index);	/*like ?/storage/emulated/0/TT/Files/●●.mp4*/
			cursor.close();
			Log.i("logi","path="+path);
			
			// A null DATA path leaves the folder list and dir_path as they were, while the chosen
			// URI is still played.
			if(path!=null){
				video=path.substring(path.lastIndexOf("/")+1);	/*get video name*/
				title.setText(video);
				dir_path=path.substring(0,path.lastIndexOf("/"));	/*video folder*/
				Log.i("logi","dir_path="+dir_path);/*<-dir_path like /storage/emulated/0/TT/Files*/
				
				/*Below part is get video file name in the folder.*/
				File file=new File(dir_path);
				String[]files=file.list();
				videos=new ArrayList<String>();	/*initialize videos*/
				for(int i=0;files!=null&&i<files.length;i++){	/*null when the folder can't be listed*/
					// Matches with contains, so the extension may appear anywhere in the name, and
					// the match is case sensitive, so ".MP4" is skipped.
					if(files[i].contains(".mp4")||files[i].contains(".3gp")||files[i].contains(".webm")||files[i].contains(".mov")||files[i].contains(".mkv")){/*real movie*/
						videos.add(files[i]);
					}
				}
				sort_videos();
			}
			final Handler handler=new Handler();//short delay before preparing the player
			handler.postDelayed(new Runnable(){
				public void run(){
					player.release();	/*the earlier video's player*/
					player=new MediaPlayer();
					try{
						player.setDataSource(getApplicationContext(),video_uri);
					}catch(IOException e){
						e.printStackTrace();
						prepared=false;	duration=0;	return;	/*nothing to play, as before any video*/
					}
					position=0;
					play_video(position);
					complete_listener();
					vanish_ui();
				}
			}, 300);
		}
	}
	
	/*sort video files alphabetically, then by name length*/
	public void sort_videos(){
		// Collections.sort is stable, so the second sort by length keeps alphabetical order among
		// names of equal length. For example, "10.mp4", "2.mp4" and "1.mp4" become "1.mp4",
		// "10.mp4", "2.mp4" after the first sort, then "1.mp4", "2.mp4", "10.mp4" after the
		// second.
		Collections.sort(videos);
		Collections.sort(videos,new Comparator<String>(){
			public int compare(String o1,String o2){
				int r=0;
				if(o1.length()>o2.length())
					r=1;
				if(o1.length()<o2.length())
					r=-1;
				if(o1.length()==o2.length())
					r=0;
				return r;
			}
		});
	}
	
	/*play the next movie after completed*/
	public void complete_listener(){
		/*below part is event which happens when complete playing*/
		player.setOnCompletionListener(new OnCompletionListener(){
			public void onCompletion(MediaPlayer mp){
				/*action when complete playing mode_num:(0->default)(1->repeat)(2->shuffle)*/
				switch(mode_num){
					case 0:/*in the default mode*/
						// Default mode stops after the last list entry. With an empty list, size-1
						// and indexOf are both -1, so it stops.
						if(videos.indexOf(video)!=(videos.size()-1)){/*condition in which next video exists in the folder*/
							play_back_or_next(1);
						}else{
							stop_video();
						}
						break;
					// Repeat reuses the completed player with seekTo(0) and start(), without
					// preparing it again.
					case 1:/*in repeat mode,must not release player*/
						position=0;
						player.seekTo(0);	/*in the repeat mode,video re-starts at 00:00*/
						player.start();
						break;
					case 2:/*in shuffle mode*/
						play_back_or_next(1);
						break;
					default:break;
				}
			}
		});
	}
	
	/*handler*/
	public void set_handler(){
		handler=new Handler();
		hide_title=new Runnable(){
			public void run(){
				title.setVisibility(View.INVISIBLE);
			}
		};
		/*in the handler,after waiting latency ms,header view will be invisible.*/
		hide_ui=new Runnable(){
			public void run(){
				header.setVisibility(View.INVISIBLE);
				footer.setVisibility(View.INVISIBLE);
				adView.setVisibility(View.INVISIBLE);
			}
		};
	}

	/*play: title is vanishing after waiting 2100ms.*/
	public void vanish_title(){
		header.setVisibility(View.VISIBLE);
		footer.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		// Removing both runnables before posting keeps at most one pending hide of each kind.
		handler.removeCallbacks(hide_title);
		handler.removeCallbacks(hide_ui);
		// Only the title is hidden here; header and footer stay visible until vanish_ui or a tap
		// hides them.
		handler.postDelayed(hide_title, 2100);
	}
	
	/*play: UI is vanishing after waiting 3000ms.*/
	public void vanish_ui(){
		header.setVisibility(View.VISIBLE);
		footer.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hide_title);
		handler.removeCallbacks(hide_ui);
		handler.postDelayed(hide_title, 2100);
		// The title hides after 2100 ms, and the header, footer and ad hide after 3000 ms.
		handler.postDelayed(hide_ui, 3000);
	}
	
	/*method for click back button or next button*/
	public void play_back_or_next(int add){
		if(videos.isEmpty()){player.stop();	position=0;	play_video(position);	return;}	/*no folder list: the same video again from 00:00*/
		playing=false;
		// Sets playing to false first so the running PlayTask loop ends before the player is
		// released and replaced.
		player.stop();	player.release();	player=null;	position=0;
		/*get current video name*/
		int num=(videos.indexOf(video)+add);
		// Wraps around the list. With 5 videos, going back from index 0 gives -1, which becomes 4,
		// and going forward from 4 gives 5, which becomes 0.
		if(num<0){num=videos.size()-1;}
		if(num>videos.size()-1){num=0;}
		video=videos.get(num);
		title.setText(video);
		/*play*/
		player=new MediaPlayer();
		try{
			// Plays by file path built from dir_path and the list name, not by the content URI.
			player.setDataSource(dir_path+"/"+video);
			player.prepare();
			player.seekTo(position);
			player.setDisplay(holder);
			player.start();
		}catch(IOException e){
			e.printStackTrace();
		}
		play_ic.setColorFilter(colors.get(1));
		final Handler handler=new Handler();
		// Duration and seek bar max are read after the click_ms delay, together with the icon
		// change.
		handler.postDelayed(new Runnable(){
			public void run(){
				play_ic.setImageResource(R.drawable.stop);
				/*calculate movie duration*/
				duration=player.getDuration();/*duration provides millisecond*/
				String sec=Integer.toString(((duration/1000)%60));
				if(sec.length()<2){
					sec="0"+sec;
				}
				String min=Integer.toString(Math.round((duration/1000)/60));
				if(min.length()<2){
					min="0"+min;
				}
				total.setText(min+":"+sec);
				/*seek bar max*/
				seek.setMax(duration);
				task=new PlayTask();
				task.execute();
				playing=true;
				/*decide next action when complete playing*/
				complete_listener();
				/*vanishing UI method part*/
				vanish_ui();
			}
		}, click_ms);
	}
	
	/*play video*/
	public void play_video(int position){
		playing=false;
		try{
			// prepare() is valid here only for a player that has a data source and is not yet
			// prepared, or one that stop_video has stopped. stop_video leaves it stopped so it can
			// be resumed through this path.
			player.prepare();
			player.seekTo(position);
			// While paused the surface is detached, so the display is attached later in onResume
			// instead.
			if(!background){
				player.setDisplay(holder);
			}
			/*for change orientation*/
			set_fixed_size();
			player.start();
			prepared=true;
		}catch(IOException e){
			e.printStackTrace();
		}
		play_ic.setColorFilter(colors.get(1));
		final Handler handler=new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				play_ic.setImageResource(R.drawable.stop);
				/*calculate movie duration*/
				duration=player.getDuration();/*duration provides millisecond*/
				String sec=Integer.toString(((duration/1000)%60));
				if(sec.length()<2){
					sec="0"+sec;
				}
				String min=Integer.toString(Math.round((duration/1000)/60));
				if(min.length()<2){
					min="0"+min;
				}
				total.setText(min+":"+sec);
				/*seek bar max*/
				seek.setMax(duration);
			}
		}, click_ms);
		/*this part below is for updating seek bar*/
		task=new PlayTask();
		task.execute();
		playing=true;
	}
	
	/*stop video*/
	public void stop_video(){
		playing=false;
		task=null;
		// Setting playing to false before stop() ends the PlayTask polling loop.
		player.stop();
		/*to change icon after stop*/
		play_ic.setColorFilter(colors.get(1));
		final Handler handler=new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				play_ic.setColorFilter(colors.get(0));
				play_ic.setImageResource(R.drawable.play);
			}
		}, click_ms);/*click_ms latency,to show stop icon*/
	}
	
	/*conform the orientation is changed(for rotated video)*/
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(player!=null){
			if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				// Portrait keeps the full screen width and scales the height by the video aspect.
				// For example, screen_w 1080 and a 1920x1080 video give 1080x607 with integer
				// division.
				if(player.getVideoWidth()>0){holder.setFixedSize(screen_w,screen_w*player.getVideoHeight()/player.getVideoWidth());}	/*0 before a video track is known*/
				/*show interstitial ad 1/4*/
				// nextInt(4) returns 0 to 3, so matching one value shows the ad on about one
				// portrait switch in four.
				if(new Random().nextInt(4)==2){	/*only 1/4 probability*/
					if(interstitialAd.isLoaded()){
						interstitialAd.show();
					}
				}
			}else{//mode changing
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				// screen_w is read once in onCreate, so landscape uses it as the height. A
				// 1920x1080 video with screen_w 1080 gives 1920x1080.
				if(player.getVideoHeight()>0){holder.setFixedSize(screen_w*player.getVideoWidth()/player.getVideoHeight(),screen_w);}
			}
		}
	}
	/*conform the orientation is changed(for rotated video)*/
	public void set_fixed_size(){
		if(player!=null){
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//for screen fixing when app starts
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				if(player.getVideoWidth()>0){holder.setFixedSize(screen_w,screen_w*player.getVideoHeight()/player.getVideoWidth());}	/*0 before a video track is known*/
			}else{//mode changing
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				if(player.getVideoHeight()>0){holder.setFixedSize(screen_w*player.getVideoWidth()/player.getVideoHeight(),screen_w);}
			}
		}
	}
	
	/*when app comes forward*/
	protected void onResume(){Log.i("logi","onResume()");
		super.onResume();
		background=false;
		if(player!=null){
			/*reattach the display*/
			if(prepared){
				final Handler handler=new Handler();
				// The display is reattached after 100 ms rather than immediately on resume.
				handler.postDelayed(new Runnable(){
					public void run(){
						player.setDisplay(holder);
					}
				}, 100);
			}
		}
	}
	
	/*when app goes background*/
	protected void onPause(){Log.i("logi","onPause()");
		super.onPause();
		background=true;
		if(player!=null){
			if(prepared){
				// Detaching the display while paused pairs with the reattach in onResume.
				player.setDisplay(null);
			}
		}
		/*save shake setting*/
		SharedPreferences sp=this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("shake_play", shake_play);
		editor.putBoolean("shake_stop", shake_stop);
		editor.putInt("shake_sensitivity", shake_sensitivity);
		// commit() writes the shake settings synchronously before the pause completes.
		editor.commit();
	}
	
	protected void onDestroy(){Log.i("logi","onDestroy()");super.onDestroy();
		sensorManager.unregisterListener(shakeDetector);
	}

	/**
	 * Releases the player on back so it does not keep playing after the activity closes.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		/*stop video when user back*/
		playing=false;
		if(player!=null){
			player.stop();
			player.release();
			player=null;
			task=null;
		}
		task=null;
	}
	
	/*interstitial ad request*/
    private void requestNewInterstitial(){
        AdRequest adRequest=new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }
	
	/*updates the seek bar and current time while playing*/
	class PlayTask extends AsyncTask<Void,Integer,Void>{
		protected Void doInBackground(Void... params){
			// Polls the position every 100 ms until playing turns false or the player is nulled.
			while(player!=null&&playing){
				try{
					publishProgress(player.getCurrentPosition());	/*the player may be released meanwhile*/
					Thread.sleep(100);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return null;
		}
		protected void onProgressUpdate(Integer... values){
			super.onProgressUpdate(values);
			position=values[0];
			if(player!=null&&playing){
				// Updates only while the position is before the end.
				if(position<player.getDuration()){
					seek.setProgress(position);
					String sec=Integer.toString(((position/1000)%60));
					if(sec.length()<2){sec="0"+sec;}
					String min=Integer.toString(Math.round((position/1000)/60));
					if(min.length()<2){min="0"+min;}
					current.setText(min+":"+sec);
				}
			}
		}
	}
}
