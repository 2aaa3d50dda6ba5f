package com.example.videoplayer;

import static org.junit.Assert.*;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/*ShakeDetector's rules; it reads the real clock, so the last shake's time is set instead of waited for.*/
@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
	ShakeDetector detector=new ShakeDetector();
	ArrayList<Integer> counts=new ArrayList<Integer>();

	static SensorEvent reading(float x){
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x,0,0}).setTimestamp(0).build();
	}

	/*a shake after `gap` ms since the last one*/
	void shake_after(long gap){
		ReflectionHelpers.setField(detector,"shake_stamp",System.currentTimeMillis()-gap);
		detector.onSensorChanged(reading(30));	/*about 3 g*/
	}

	@Test
	public void no_shake_under_the_threshold_or_without_a_listener(){
		detector.onSensorChanged(reading(30));
		assertEquals(0L,(long)ReflectionHelpers.getField(detector,"shake_stamp"));
		detector.setOnShakeListener(count->counts.add(count));
		detector.onSensorChanged(reading(20));	/*about 2 g, under 2.2*/
		assertTrue(counts.isEmpty());
	}

	@Test
	public void counts_a_run_of_shakes_by_the_gap_since_the_last(){
		detector.setOnShakeListener(count->counts.add(count));
		detector.onSensorChanged(reading(30));	/*the first shake*/
		shake_after(100);	/*inside the 400 ms lockout*/
		shake_after(420);
		shake_after(600);
		shake_after(3100);	/*a new run*/
		assertEquals(Arrays.asList(1,2,3,1),counts);
	}
}
