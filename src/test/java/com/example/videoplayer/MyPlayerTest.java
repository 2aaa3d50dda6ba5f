/*
 * Robolectric tests that start MyPlayer through its activity controller and play the host's side
 * around it. A content provider under the "media" authority answers every query with the path held
 * in chosen. ShadowMediaPlayer gives every video DURATION and a 1920x1080 size, and the shadow
 * sensor manager delivers shake readings. choose creates files in a temporary folder, points
 * chosen at one of them and answers the player's picker with a media URI, so the player reads that
 * path back and lists its folder. Each test moves the main looper's clock with idle, waiting set
 * amounts after each action for the player's delayed steps.
 */
package com.example.videoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/*Runs the player's jobs (shared/JOBS.md) through MyPlayer as Android starts it; the tests do the host's part only.*/
@RunWith(RobolectricTestRunner.class)
public class MyPlayerTest {
	/**
	 * In milliseconds: the seek bar's max, the time a test idles to run a video to its end, and
	 * the base of DURATION-50 and DURATION-100, which land just before the end.
	 */
	static final int DURATION=65000;	/*every video is 01:05 long*/
	/**
	 * Static because the provider is built by Robolectric and can reach no test instance; choose
	 * sets it before answering the picker, so the query sees the new path.
	 */
	static String chosen;	/*the file path the media store answers for the chosen video*/
	/**
	 * A fresh empty directory for each test, so the folder the player lists holds only the files
	 * that choose creates.
	 */
	@Rule public TemporaryFolder folder=new TemporaryFolder();

	/*the media store's part: the _data column of the chosen video*/
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate(){return true;}
		/**
		 * Ignores the URI and the selection, so ids 1, 7 and 8 all resolve to the same single row,
		 * whose one column holds chosen.
		 */
		public Cursor query(Uri uri,String[] projection,String selection,String[] args,String order){
			MatrixCursor cursor=new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
			cursor.addRow(new Object[]{chosen});
			return cursor;
		}
		/**
		 * One type for every URI, whatever chosen points at.
		 */
		public String getType(Uri uri){return "video/mp4";}
		/**
		 * The store is read only here: nothing is inserted, and delete and update report 0 rows.
		 */
		public Uri insert(Uri uri,ContentValues values){return null;}
		public int delete(Uri uri,String selection,String[] args){return 0;}
		public int update(Uri uri,ContentValues values,String selection,String[] args){return 0;}
	}

	/**
	 * Runs before each test, because the shadow's media info and create listener are static and
	 * each test needs them set.
	 */
	@Before
	public void set_up(){
		/*Robolectric has no decoder: each video gets a duration and a 1920x1080 size*/
		ShadowMediaPlayer.setMediaInfoProvider(source->new ShadowMediaPlayer.MediaInfo(DURATION,0));
		// Runs for each MediaPlayer the player creates and writes the shadow's private size
		// fields, which the rotation test reads back as a 16:9 ratio.
		ShadowMediaPlayer.setCreateListener((player,shadow)->{
			ReflectionHelpers.setField(shadow,"videoWidth",1920);
			ReflectionHelpers.setField(shadow,"videoHeight",1080);
		});
		Robolectric.setupContentProvider(MediaStoreProvider.class,"media");
	}

	static void idle(int ms){
		// Advances the paused main looper by ms and runs every task that falls due in that time;
		// idle(0) runs only what is due now, such as a completed seek.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static ActivityController<MyPlayer> launch(){
		// setup() takes the activity through create, start and resume, and the player starts its
		// picker at once (picks_a_video peeks at it).
		return Robolectric.buildActivity(MyPlayer.class,new Intent(Intent.ACTION_MAIN)).setup();
	}

	/*starts as another app hands a video over*/
	static MyPlayer view_a_video(String uri){
		// Returns the activity without idling, so callers still wait 450 ms for the player to be
		// made.
		return Robolectric.buildActivity(MyPlayer.class,new Intent(Intent.ACTION_VIEW,Uri.parse(uri))).setup().get();
	}

	/*answers the picker that the player opened, with `name` out of a folder of `files`*/
	void choose(MyPlayer player,String name,String... files)throws Exception{
		// The files are created before the picker is answered, so the listing sees them; they are
		// empty, and their content is never read because the shadow supplies the media info.
		for(String file:files){
			new File(folder.getRoot(),file).createNewFile();
		}
		chosen=new File(folder.getRoot(),name).getPath();
		// Takes the next started activity off the shadow's list, so every choose needs a picker
		// the player has newly started, as after a click on list_ic.
		ShadowActivity.IntentForResult picker=shadowOf(player).getNextStartedActivityForResult();
		assertEquals(1,picker.requestCode);
		// The id in the URI is arbitrary, because the provider answers chosen for any of them.
		shadowOf(player).receiveResult(picker.intent,Activity.RESULT_OK,new Intent().setData(Uri.parse("content://media/external/video/media/1")));
		// 300 + 150 = 450 ms.
		idle(450);	/*the player is made after 300 ms, the total time shown after 150 more*/
	}

	/*starts from the launcher and picks `name` out of a.mp4, b.mp4 and c.mp4*/
	MyPlayer pick(String name)throws Exception{
		MyPlayer player=launch().get();
		choose(player,name,"a.mp4","b.mp4","c.mp4");
		return player;
	}

	static void click(View view){
		// performClick runs the listener at once, and the idle then lets the delayed steps happen.
		view.performClick();
		idle(300);	/*the icons act after click_ms, the next video shows after click_ms more*/
	}

	static int icon(ImageView view){
		// Compared with R.drawable ids to tell which icon an ImageView shows.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/*also play at its end with no folder list, and a video that can't be read*/
	@Test
	public void opens_a_video_handed_over_by_a_view_intent(){
		MyPlayer player=view_a_video("content://media/external/video/media/7");
		idle(450);
		assertTrue(player.player.isPlaying());
		assertEquals("01:05",player.total.getText().toString());
		assertEquals(DURATION,player.seek.getMax());
		// By 3000 ms of playback the controls have hidden themselves.
		idle(3000);
		assertEquals(View.INVISIBLE,player.footer.getVisibility());
		assertEquals(View.INVISIBLE,player.header.getVisibility());
		click(player.play_ic);
		// 65000 - 50 = 64950, 50 ms before the end.
		player.seek.setProgress(DURATION-50);
		click(player.play_ic);
		assertTrue(player.player.isPlaying());
		// 300 ms after the click, playback that started again from 00:00 stands at about 300.
		assertEquals(300,player.player.getCurrentPosition(),50);	/*from 00:00 again*/
		// Makes the shadow throw IOException for this URI, so the second player is never prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource("content://media/external/video/media/8"),new IOException());
		player=view_a_video("content://media/external/video/media/8");
		idle(450);
		assertFalse(player.prepared);
	}

	/*also which files count as videos, and their order: by length, then by name*/
	@Test
	public void picks_a_video_and_lists_the_videos_of_its_folder()throws Exception{
		MyPlayer player=launch().get();
		// peek leaves the picker in place for choose to take.
		Intent chooser=shadowOf(player).peekNextStartedActivityForResult().intent;
		Intent content=chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT,content.getAction());
		assertEquals("video/*",content.getType());
		// c.MP4 and notes.txt are left out; the five kept sort by name length, 5 before 6, then by
		// name: "1.webm" comes before "10.mp4" since '.' sorts before '0'.
		choose(player,"2.3gp","10.mp4","2.3gp","1.webm","b.mov","a.mkv","c.MP4","notes.txt");
		assertEquals(Arrays.asList("2.3gp","a.mkv","b.mov","1.webm","10.mp4"),player.videos);
		assertEquals("2.3gp",player.title.getText().toString());
		assertTrue(player.player.isPlaying());
		click(player.list_ic);
		// No file is created and the folder gone does not exist, yet the shadow still plays the
		// video.
		choose(player,"gone/d.mp4");	/*a folder that can't be listed*/
		assertTrue(player.videos.isEmpty());
		assertTrue(player.player.isPlaying());
	}

	@Test
	public void play_icon_opens_the_picker_then_stops_resumes_and_moves_on_at_the_end()throws Exception{
		MyPlayer player=launch().get();
		shadowOf(player).getNextStartedActivityForResult();	/*the start's picker, left unanswered*/
		// Without idling, this click only starts a picker, and choose answers it.
		player.play_ic.performClick();	/*no video yet*/
		choose(player,"a.mp4","a.mp4","b.mp4");
		click(player.play_ic);
		assertFalse(player.player.isPlaying());
		assertEquals(R.drawable.play,icon(player.play_ic));
		// With playback stopped, the seek bar position decides where the next play starts.
		player.seek.setProgress(20000);	/*where playback had got to*/
		player.play_ic.performClick();
		// The seek completes on the looper before playback reports its position.
		idle(0);	/*the seek completes*/
		assertTrue(player.player.isPlaying());
		assertEquals(20000,player.player.getCurrentPosition(),100);
		// The stop icon appears only after the click delay.
		idle(300);
		assertEquals(R.drawable.stop,icon(player.play_ic));
		click(player.play_ic);
		player.seek.setProgress(DURATION-50);	/*the end*/
		// Playing from the end moves on to b.mp4, the next file in the folder.
		click(player.play_ic);
		assertEquals("b.mp4",player.title.getText().toString());
		assertTrue(player.player.isPlaying());
	}

	/*also the wrap at both ends of the list, and repeat mode*/
	@Test
	public void next_and_back_step_through_the_folder_and_wrap()throws Exception{
		MyPlayer player=pick("b.mp4");
		click(player.next_ic);
		assertEquals("c.mp4",player.title.getText().toString());
		// From c.mp4, the last of three, next wraps to a.mp4, and back from a.mp4 wraps to c.mp4.
		click(player.next_ic);
		assertEquals("a.mp4",player.title.getText().toString());
		click(player.back_ic);
		assertEquals("c.mp4",player.title.getText().toString());
		assertTrue(player.player.isPlaying());
		click(player.mode_ic);	/*repeat*/
		// In repeat mode back stays on the same video.
		click(player.back_ic);
		assertEquals("c.mp4",player.title.getText().toString());
	}

	@Test
	public void mode_icon_turns_through_default_repeat_and_shuffle()throws Exception{
		MyPlayer player=pick("a.mp4");
		click(player.mode_ic);
		assertEquals(R.drawable.repeat,icon(player.mode_ic));
		click(player.mode_ic);
		assertEquals(R.drawable.shuffle,icon(player.mode_ic));
		// Shuffle reorders the list but keeps all three videos.
		assertEquals(3,player.videos.size());
		click(player.mode_ic);
		assertEquals(R.drawable.mode,icon(player.mode_ic));
		// Leaving shuffle restores the sorted order.
		assertEquals(Arrays.asList("a.mp4","b.mp4","c.mp4"),player.videos);
	}

	/*also the stop after the last video of the list*/
	@Test
	public void default_mode_plays_the_next_video_at_the_end_and_stops_after_the_last()throws Exception{
		MyPlayer player=pick("b.mp4");
		// One DURATION later b.mp4 has ended and c.mp4 plays.
		idle(DURATION);
		assertEquals("c.mp4",player.title.getText().toString());
		assertTrue(player.player.isPlaying());
		// c.mp4 is last, so at its end playback stops rather than wrapping as next_ic does.
		idle(DURATION);
		assertFalse(player.player.isPlaying());
		idle(150);
		assertEquals(R.drawable.play,icon(player.play_ic));
	}

	@Test
	public void repeat_mode_plays_the_same_video_again_and_shuffle_the_next()throws Exception{
		MyPlayer player=pick("a.mp4");
		click(player.mode_ic);
		idle(DURATION);
		assertEquals("a.mp4",player.title.getText().toString());
		assertTrue(player.player.isPlaying());
		assertEquals(450,player.player.getCurrentPosition(),50);	/*from 00:00 again, 450 ms before the idle's end*/
		click(player.mode_ic);	/*shuffle*/
		// A copy of the shuffled order, taken before the end is reached.
		ArrayList<String> order=new ArrayList<String>(player.videos);
		idle(DURATION);
		// The video after a.mp4 in that order, wrapping by % 3: for [c, a, b] it is b.
		assertEquals(order.get((order.indexOf("a.mp4")+1)%3),player.title.getText().toString());
	}

	/*also a release in the last 100 ms, which does not play*/
	@Test
	public void seek_bar_shows_the_time_and_plays_from_where_it_is_let_go()throws Exception{
		MyPlayer player=pick("a.mp4");
		SeekBar.OnSeekBarChangeListener listener=shadowOf(player.seek).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(player.seek);
		// 61000 ms shows as 01:01 while the thumb is held.
		player.seek.setProgress(61000);
		assertEquals("01:01",player.current.getText().toString());
		listener.onStopTrackingTouch(player.seek);
		idle(0);	/*the seek completes*/
		assertTrue(player.player.isPlaying());
		assertEquals(61000,player.player.getCurrentPosition(),100);
		listener.onStartTrackingTouch(player.seek);
		// 65000 - 100 = 64900 counts as inside the last 100 ms.
		player.seek.setProgress(DURATION-100);
		listener.onStopTrackingTouch(player.seek);
		assertFalse(player.player.isPlaying());
	}

	@Test
	public void a_tap_on_the_video_shows_and_hides_the_controls()throws Exception{
		MyPlayer player=pick("a.mp4");
		// The controls hide first, so the first tap has something to show.
		idle(3000);
		player.surface.performClick();
		assert_controls(player,View.VISIBLE);
		player.surface.performClick();
		assert_controls(player,View.INVISIBLE);
	}

	static void assert_controls(MyPlayer player,int visibility){
		// The title and the banner hide and show along with the two bars.
		for(View view:new View[]{player.header,player.footer,player.title,player.adView}){
			assertEquals(visibility,view.getVisibility());
		}
	}

	@Test
	public void long_press_on_play_opens_the_shake_settings()throws Exception{
		MyPlayer player=launch().get();
		player.play_ic.performLongClick();
		Dialog dialog=ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.play).performClick();
		dialog.findViewById(R.id.stop).performClick();
		((SeekBar)dialog.findViewById(R.id.seek)).setProgress(150);
		assertTrue(player.shake_play);
		assertTrue(player.shake_stop);
		assertEquals(250,player.shake_sensitivity);
		assertEquals(2.0f,player.shakeDetector.threshold,0.001f);
		// The dialog's button closes it.
		dialog.findViewById(R.id.button).performClick();
		assertFalse(dialog.isShowing());
	}

	static void shake(MyPlayer player){
		SensorManager manager=(SensorManager)player.getSystemService(Context.SENSOR_SERVICE);
		// A stamp of 0 makes the gap since the last shake long, so the detector counts this
		// reading as a new run.
		ReflectionHelpers.setField(player.shakeDetector,"shake_stamp",0L);	/*a new run of shakes*/
		// An x reading of 40, above the roughly 3 g that ShakeDetectorTest uses, goes to every
		// listener registered on the manager, the detector among them.
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(player.accelerometer).setValues(new float[]{40,0,0}).setTimestamp(0).build());
	}

	/*also a shake before any video, which changes nothing, and no listening after the end*/
	@Test
	public void a_shake_stops_and_plays_as_the_switches_allow()throws Exception{
		SensorManager manager=(SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before launch so the player finds one to listen to.
		shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<MyPlayer> controller=launch();
		MyPlayer player=controller.get();
		// The switch fields are set directly, skipping the settings dialog.
		player.shake_play=true;
		shake(player);
		assertFalse(player.prepared);
		choose(player,"a.mp4","a.mp4");
		shake(player);	/*stop-on-shake is off*/
		assertTrue(player.player.isPlaying());
		player.shake_stop=true;
		shake(player);
		assertFalse(player.player.isPlaying());
		shake(player);
		assertTrue(player.player.isPlaying());
		// Stopping and destroying the activity unregisters the detector.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(manager).hasListener(player.shakeDetector));
	}

	@Test
	public void shake_settings_are_kept_for_the_next_start(){
		ActivityController<MyPlayer> controller=launch();
		controller.get().shake_stop=true;
		controller.get().shake_sensitivity=300;
		// Destroying the activity stores the settings, and the next launch reads them back.
		controller.pause().stop().destroy();
		MyPlayer player=launch().get();
		assertTrue(player.shake_stop);
		assertFalse(player.shake_play);
		assertEquals(300,player.shake_sensitivity);
		assertEquals(1.5f,player.shakeDetector.threshold,0.001f);
	}

	static void rotate(ActivityController<MyPlayer> controller,int orientation){
		// A copy of the current configuration with only the orientation changed.
		Configuration config=new Configuration(controller.get().getResources().getConfiguration());
		config.orientation=orientation;
		controller.configurationChange(config);
	}

	@Test
	public void rotation_sizes_the_surface_and_portrait_now_and_then_shows_the_interstitial()throws Exception{
		ActivityController<MyPlayer> controller=launch();
		MyPlayer player=controller.get();
		// A size of 0x0 stands for a player with no video, which the rotations before choose must
		// get through.
		ReflectionHelpers.setField(shadowOf(player.player),"videoWidth",0);	/*no video yet*/
		ReflectionHelpers.setField(shadowOf(player.player),"videoHeight",0);
		rotate(controller,Configuration.ORIENTATION_LANDSCAPE);
		rotate(controller,Configuration.ORIENTATION_PORTRAIT);
		choose(player,"a.mp4","a.mp4");
		int[] size=new int[2];	/*Robolectric's surface keeps no size: this one does*/
		// Records each setFixedSize call in size; every other call is ignored and answers null.
		player.holder=(SurfaceHolder)Proxy.newProxyInstance(getClass().getClassLoader(),new Class<?>[]{SurfaceHolder.class},(proxy,method,args)->{
			if(method.getName().equals("setFixedSize")){
				size[0]=(int)args[0];	size[1]=(int)args[1];
			}
			return null;
		});
		rotate(controller,Configuration.ORIENTATION_LANDSCAPE);
		// Landscape: the height is screen_w and the width keeps 16:9, so a screen_w of 360 gives
		// 640x360.
		assertArrayEquals(new int[]{player.screen_w*1920/1080,player.screen_w},size);
		Object first=ReflectionHelpers.getField(player.interstitialAd,"loaded");
		// Round trips until the loaded request changes identity, at most 200 of them so the test
		// ends even if no ad is shown.
		for(int i=0;i<200&&ReflectionHelpers.getField(player.interstitialAd,"loaded")==first;i++){
			rotate(controller,Configuration.ORIENTATION_PORTRAIT);
			rotate(controller,Configuration.ORIENTATION_LANDSCAPE);
		}
		assertNotSame(first,ReflectionHelpers.getField(player.interstitialAd,"loaded"));	/*shown, closed, and a new one asked for*/
		assertTrue(player.interstitialAd.isLoaded());
		rotate(controller,Configuration.ORIENTATION_PORTRAIT);
		// Portrait: the width is screen_w, so 360 gives 360x202 by integer division.
		assertArrayEquals(new int[]{player.screen_w,player.screen_w*1080/1920},size);
	}

	@Test
	public void pause_detaches_the_display_resume_attaches_it_and_back_releases_the_player()throws Exception{
		ActivityController<MyPlayer> controller=launch();
		MyPlayer player=controller.get();
		choose(player,"a.mp4","a.mp4");
		controller.pause();
		// Pausing takes the display off the player.
		assertNull(ReflectionHelpers.getField(player.player,"mSurfaceHolder"));
		controller.resume();
		// The display is attached again once 100 ms have passed after resume.
		idle(100);
		assertSame(player.holder,ReflectionHelpers.getField(player.player,"mSurfaceHolder"));
		android.media.MediaPlayer released=player.player;
		player.onBackPressed();
		assertNull(player.player);
		// The old player has been released, and the field is cleared.
		assertEquals(ShadowMediaPlayer.State.END,shadowOf(released).getState());
	}

	@Test
	public void the_banner_is_asked_for_an_ad_at_the_start(){
		// The stub banner keeps the request it was given.
		assertNotNull(ReflectionHelpers.getField(launch().get().adView,"request"));
	}

	/*harmless mistakes: a cancelled pick, and next or back without a folder list*/
	@Test
	public void a_cancelled_pick_changes_nothing_and_next_without_a_folder_opens_the_picker()throws Exception{
		MyPlayer player=pick("b.mp4");
		android.media.MediaPlayer playing=player.player;
		click(player.list_ic);
		// A cancel carries no data, and the player must not read any.
		shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent,Activity.RESULT_CANCELED,null);
		idle(450);
		assertSame(playing,player.player);
		assertTrue(playing.isPlaying());
		assertEquals("b.mp4",player.title.getText().toString());
		player=view_a_video("content://media/external/video/media/7");
		idle(450);
		player.next_ic.performClick();
		// With no folder list, next starts the picker chooser instead.
		assertEquals(Intent.ACTION_CHOOSER,shadowOf(player).getNextStartedActivityForResult().intent.getAction());
	}
}
