/*
 * Drives a periodic callback. Start registers this listener for the default accelerometer,
 * gyroscope and magnetometer at game rate. It also schedules a timer task that, after one second,
 * calls the shake listener every TIME_CONSTANT milliseconds. Sensor events and accuracy changes
 * are received but ignored, and the task always passes zero angles. Stop unregisters the sensors
 * and cancels the timer.
 */
package io.qvr.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class OverallSensor
  implements SensorEventListener
{
  public static final float EPSILON = 1.0E-09F;
  public static final float FILTER_COEFFICIENT = 0.98F;
  DecimalFormat d = new DecimalFormat("#.##");
  /**
   * A cancelled Timer cannot schedule again, so Start must not follow Stop on the same instance;
   * AdvancedSensor creates a new OverallSensor instead.
   */
  private Timer fuseTimer = new Timer();
  public Handler mHandler;
  private Context mContext;
  private OnShakeListener mShakeListener;
  private SensorManager mSensorManager = null;
  /**
   * Timer period in milliseconds; 25 ms gives 40 callbacks per second.
   */
  public static final int TIME_CONSTANT = 25;
  
  public OverallSensor(Context context) {
	mContext = context;
	mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
  }
  
  public void Start() {
    initListeners();//初始化检测器链接
    // Fixed-rate scheduling runs late ticks back to back to catch up, and each Start call adds one
    // more task to the same timer.
    this.fuseTimer.scheduleAtFixedRate(new calculateFusedOrientationTask(), 1000L, TIME_CONSTANT);
  }
  
  public void Stop() {
    this.mSensorManager.unregisterListener(this);
    this.fuseTimer.cancel();
  }
  
  public void initListeners()
  {
    this.mSensorManager.registerListener(this, this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    this.mSensorManager.registerListener(this, this.mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
    this.mSensorManager.registerListener(this, this.mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
  }
  
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}
  
  public void onSensorChanged(SensorEvent event) {}
  
  /**
   * The listener must be set before the first tick, one second after Start, since run calls it
   * without a null check.
   */
  public void setOnShakeListener(OnShakeListener listener)
  {
    this.mShakeListener = listener;
  }
  
  class calculateFusedOrientationTask
    extends TimerTask
  {
    public void run()
    {
      // Runs on the Timer's own thread, so the listener must guard any state it shares with other
      // threads.
      mShakeListener.onShake(0.0D, 0.0D, 0.0D);
    }
  }
  
  public interface OnShakeListener
  {
    void onShake(double xAngle, double yAngle, double zAngle);
  }
}
