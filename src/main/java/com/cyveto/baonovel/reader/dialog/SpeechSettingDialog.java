/*
 * Bottom-anchored dialog for text-to-speech settings: a speed from 0 to 9 and a speaker choice,
 * both sent to SpeechUtil, plus a sleep timer of off, 15, 30 or 60 minutes. Choosing a timer
 * option sets mLocation and mSeconds. setTiming then stops any running countdown and starts one of
 * three worker threads. Each thread decrements the shared mSeconds once a second and writes the
 * remaining time into its own option label. When the count reaches zero, the thread calls
 * exitSpeech on the ISpeechSettingDialog callback. The countdown flags and mSeconds are volatile
 * because the main thread and the timer threads both read and write them.
 */
package com.cyveto.baonovel.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyveto.baonovel.R;
import com.cyveto.baonovel.bookcase.event.ExitListenEvent;
import com.cyveto.baonovel.reader.util.NoticeUtil;
import com.cyveto.baonovel.reader.voice.SpeechUtil;
import com.cyveto.baonovel.utils.CommonExtKt;
import com.cyveto.baonovel.utils.SharedPreferencesTool;

import org.greenrobot.eventbus.EventBus;

public class SpeechSettingDialog extends Dialog implements View.OnClickListener {

  private static final String TAG = "ReadSpeedDialog";

  /**
   * Speech speed, kept within 0..9 by the click handlers and saved under USER_PARAM_SPEED.
   */
  private int mSpeed = 5;
  /**
   * Remaining seconds of the active timer. The main thread writes it when an option is picked, and
   * the running timer thread decrements it.
   */
  private volatile int mSeconds = 0;
  /**
   * Selected timer option: 0 is off, 1 is 15, 2 is 30 and 3 is 60 minutes.
   */
  private int mLocation = 0;
  /**
   * After setTiming, at most one of these three flags is true; each one keeps its matching
   * thread's loop going.
   */
  private volatile boolean isCountdown1 = false;
  private volatile boolean isCountdown2 = false;
  private volatile boolean isCountdown3 = false;
  /**
   * Time of the last accepted timer click, read and updated by clickTiming.
   */
  private long clickTime = 0;

  /**
   * Replaced with a fresh thread each time its option is chosen, since a Java thread can be
   * started only once.
   */
  private TimingThread1 t1;
  private TimingThread2 t2;
  private TimingThread3 t3;

  TextView tvSpeedReduce, tvSpeedAdd, tvSpeedNum;
  TextView tvToneMan, tvToneWoman;
  TextView tvExit;
  TextView tvTiming1, tvTiming2, tvTiming3, tvTiming4;

  private ISpeechSettingDialog iSpeechSettingDialog;

  public SpeechSettingDialog(Activity activity, ISpeechSettingDialog callBack) {
    super(activity, R.style.ReadSettingDialog);
    iSpeechSettingDialog = callBack;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_speech_setting);
    tvSpeedReduce = findViewById(R.id.tvSpeedReduce);
    tvSpeedAdd = findViewById(R.id.tvSpeedAdd);
    tvSpeedNum = findViewById(R.id.tvSpeedNum);
    tvToneMan = findViewById(R.id.tvToneMan);
    tvToneWoman = findViewById(R.id.tvToneWoman);
    tvExit = findViewById(R.id.tvExit);
    tvTiming1 = findViewById(R.id.tvTiming1);
    tvTiming2 = findViewById(R.id.tvTiming2);
    tvTiming3 = findViewById(R.id.tvTiming3);
    tvTiming4 = findViewById(R.id.tvTiming4);
    tvSpeedAdd.setOnClickListener(this);
    tvSpeedReduce.setOnClickListener(this);
    tvToneMan.setOnClickListener(this);
    tvToneWoman.setOnClickListener(this);
    tvExit.setOnClickListener(this);
    tvTiming1.setOnClickListener(this);
    tvTiming2.setOnClickListener(this);
    tvTiming3.setOnClickListener(this);
    tvTiming4.setOnClickListener(this);
    mSpeed = SharedPreferencesTool.Companion.getSharedPreferencesInt("USER_PARAM_SPEED", 5);
    // Speaker 1, the default, highlights the man option; any other value highlights the woman
    // option.
    int speaker = SharedPreferencesTool.Companion.getSharedPreferencesInt("USER_PARAM_SPEAKER", 1);
    if (speaker == 1) {
      tvToneMan.setBackgroundResource(R.drawable.app_orange_frame_radius_18dp);
      tvToneMan.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange_500));
      tvToneWoman.setBackgroundResource(R.drawable.app_gray_frame_radius_18dp);
      tvToneWoman.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_cc));
    } else {
      tvToneWoman.setBackgroundResource(R.drawable.app_orange_frame_radius_18dp);
      tvToneWoman.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange_500));
      tvToneMan.setBackgroundResource(R.drawable.app_gray_frame_radius_18dp);
      tvToneMan.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_cc));
    }

    tvSpeedNum.setText(mSpeed + "");
    setUpWindow();
    // Unstarted placeholders, so setTiming can call interrupt on them before any timer has run.
    t1 = new TimingThread1();
    t2 = new TimingThread2();
    t3 = new TimingThread3();
  }

  private void setUpWindow() {
    Window window = getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.gravity = Gravity.BOTTOM;
    window.setAttributes(lp);
  }

  @Override
  public void show() {
    super.show();
    // Reopening while a countdown runs keeps the countdown and its label; otherwise the timer is
    // reset to off.
    if (!isCountdown1 && !isCountdown2 && !isCountdown3) {
      mLocation = 0;
      mSeconds = 0;
      setTiming();
    }
  }


  @Override
  public void dismiss() {
    super.dismiss();
    SpeechUtil.INSTANCE.resume();
  }

  @Override
  public void onClick(View view) {
    // Every click is dropped when CommonExtKt.isClick() returns false.
    if (!CommonExtKt.isClick()) return;
    switch (view.getId()) {
      case R.id.tvSpeedReduce:
        if (mSpeed == 0) return;
        mSpeed = mSpeed - 1;
        SharedPreferencesTool.Companion.putSharedPreferences("USER_PARAM_SPEED", mSpeed);
        SpeechUtil.INSTANCE.changeSpeed(mSpeed);
        tvSpeedNum.setText(mSpeed + "");
        break;
      case R.id.tvSpeedAdd:
        if (mSpeed == 9) return;
        mSpeed = mSpeed + 1;
        SharedPreferencesTool.Companion.putSharedPreferences("USER_PARAM_SPEED", mSpeed);
        SpeechUtil.INSTANCE.changeSpeed(mSpeed);
        tvSpeedNum.setText(mSpeed + "");
        break;
      // The flags are cleared without an interrupt, so a running timer thread ends at its next
      // check after waking.
      case R.id.tvExit:
        isCountdown1 = false;
        isCountdown2 = false;
        isCountdown3 = false;
        SpeechUtil.INSTANCE.release();
        EventBus.getDefault().post(new ExitListenEvent());
        dismiss();
        NoticeUtil.INSTANCE.noticeCancelAll();
        break;
      case R.id.tvToneMan:
        tvToneMan.setBackgroundResource(R.drawable.app_orange_frame_radius_18dp);
        tvToneMan.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange_500));
        tvToneWoman.setBackgroundResource(R.drawable.app_gray_frame_radius_18dp);
        tvToneWoman.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_cc));
        // Unlike speed, the speaker choice is not written to preferences here. Only
        // SpeechUtil.changeSpeaker receives the value, 1 for man and 0 for woman.
        SpeechUtil.INSTANCE.changeSpeaker(1);
        break;
      case R.id.tvToneWoman:
        tvToneWoman.setBackgroundResource(R.drawable.app_orange_frame_radius_18dp);
        tvToneWoman.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange_500));
        tvToneMan.setBackgroundResource(R.drawable.app_gray_frame_radius_18dp);
        tvToneMan.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_cc));
        SpeechUtil.INSTANCE.changeSpeaker(0);
        break;
      case R.id.tvTiming1:
        // Turning the timer off skips the clickTiming debounce; setTiming stops any countdown and
        // restores the minute labels.
        if (mLocation == 0) return;
        mLocation = 0;
        setTiming();
        mSeconds = 0;
        break;
      case R.id.tvTiming2:
        if (mLocation == 1) return;
        // Picks made within 1100 ms of the last accepted one are ignored, so timer threads are not
        // restarted in quick succession.
        if (!clickTiming()) return;
        mLocation = 1;
        // 15 minutes is 900 seconds. The label first changes to the countdown after one tick, e.g.
        // 899 shows as 14:59.
        mSeconds = 15 * 60 ;
        setTiming();
        break;
      case R.id.tvTiming3:
        if (mLocation == 2) return;
        if (!clickTiming()) return;
        mLocation = 2;
        mSeconds = 30 * 60 ;
        setTiming();
        break;
      case R.id.tvTiming4:
        if (mLocation == 3) return;
        if (!clickTiming()) return;
        mLocation = 3;
        mSeconds = 60 * 60 ;
        setTiming();
        break;
    }
  }

  /**
   * Clears every flag and highlight and wakes the previous timer threads first, so they stop before
   * a flag is set again, then highlights the chosen option and starts its thread. Option 0 also
   * restores the three minute labels.
   */
  private void setTiming() {
    isCountdown1 = false;
    isCountdown2 = false;
    isCountdown3 = false;
    // An interrupted sleep throws InterruptedException, which ends that thread's run through its
    // catch block.
    t1.interrupt();
    t2.interrupt();
    t3.interrupt();
    tvTiming1.setBackgroundResource(R.drawable.app_gray_frame_radius_18dp);
    tvTiming1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_cc));
    tvTiming2.setBackgroundResource(R.drawable.app_gray_frame_radius_18dp);
    tvTiming2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_cc));
    tvTiming3.setBackgroundResource(R.drawable.app_gray_frame_radius_18dp);
    tvTiming3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_cc));
    tvTiming4.setBackgroundResource(R.drawable.app_gray_frame_radius_18dp);
    tvTiming4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_cc));
    switch (mLocation) {
      case 0:
        tvTiming1.setBackgroundResource(R.drawable.app_orange_frame_radius_18dp);
        tvTiming1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange_500));
        tvTiming2.setText("15分钟");
        tvTiming3.setText("30分钟");
        tvTiming4.setText("60分钟");
        break;
      case 1:
        tvTiming2.setBackgroundResource(R.drawable.app_orange_frame_radius_18dp);
        tvTiming2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange_500));
        isCountdown1 = true;
        t1 = new TimingThread1();
        t1.start();
        break;
      case 2:
        tvTiming3.setBackgroundResource(R.drawable.app_orange_frame_radius_18dp);
        tvTiming3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange_500));
        isCountdown2 = true;
        t2 = new TimingThread2();
        t2.start();
        break;
      case 3:
        tvTiming4.setBackgroundResource(R.drawable.app_orange_frame_radius_18dp);
        tvTiming4.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange_500));
        isCountdown3 = true;
        t3 = new TimingThread3();
        t3.start();
        break;
    }
  }

  /**
   * Formats seconds as MM:SS below an hour and HH:MM:SS from an hour up: 900 gives 15:00, 3599
   * gives 59:59 and 3600 gives 01:00:00. Any value of 100 hours or more returns an empty string.
   */
  public static String timeConversion(int totalSeconds){
    String format;
    int seconds;
    int totalMinutes = totalSeconds / 60;
    if (totalMinutes < 60) {
      seconds = totalSeconds % 60;
      format = unitFormat(totalMinutes) + ":" + unitFormat(seconds);
    } else {
      int hours = totalMinutes / 60;
      if (hours > 99){
        return "";
      }
      int minutes = totalMinutes % 60;
      // Whatever remains after removing whole hours and minutes, e.g. 3725 gives 1 hour, 2 minutes
      // and 5 seconds.
      seconds = totalSeconds - (hours * 3600) - (minutes * 60);
      format = unitFormat(hours) + ":" + unitFormat(minutes) + ":" + unitFormat(seconds);
    }
    return format;
  }

  private static String unitFormat(int i) {
    // Pads 0..9 to two digits; negatives and values of 10 or more are returned as they are, e.g.
    // -1 gives -1.
    return (i < 0 || i >= 10) ?  i + "" : "0" + i;
  }

  private boolean clickTiming() {
    // Accepts a click only if more than 1100 ms have passed since the last accepted one, and only
    // then records the new time.
    if ((System.currentTimeMillis() - clickTime) > 1100){
      clickTime = System.currentTimeMillis();
      return true;
    }
    return false;
  }

  /**
   * Countdown for the 15-minute option, shown in tvTiming2.
   */
  private class TimingThread1 extends Thread {
    @Override
    public void run() {
      try {
        while (isCountdown1) {
          sleep(1000);
          // the timer may have been cancelled or switched while sleeping
          if (!isCountdown1) break;
          // The decrement comes after the flag check, so a cancelled timer does not take off one
          // more second.
          mSeconds = mSeconds - 1;
          final String time = timeConversion(mSeconds);
          // At zero the flag is cleared so the loop ends after this tick. exitSpeech runs on this
          // worker thread, not on the main thread.
          if (mSeconds <= 0){
            isCountdown1 = false;
            iSpeechSettingDialog.exitSpeech();
          }
          // View updates are posted to the main thread. The else covers only the first setText, so
          // the other two labels are reset on every tick.
          tvTiming2.post(() -> {
            if (isCountdown1){
              tvTiming2.setText(time);
            }   else
              tvTiming2.setText("15分钟");
            tvTiming3.setText("30分钟");
            tvTiming4.setText("60分钟");
          });
        }
      } catch (InterruptedException e) {
        // An interrupt during sleep lands here and ends the thread.
        e.printStackTrace();
      }
    }
  }

  /**
   * Same loop as TimingThread1, for the 30-minute option and tvTiming3.
   */
  private class TimingThread2 extends Thread {
    @Override
    public void run() {
      try {
        while (isCountdown2) {
          sleep(1000);
          // the timer may have been cancelled or switched while sleeping
          if (!isCountdown2) break;
          mSeconds = mSeconds - 1;
          final String time = timeConversion(mSeconds);
          if (mSeconds <= 0){
            isCountdown2 = false;
            iSpeechSettingDialog.exitSpeech();
          }
          tvTiming3.post(() -> {
            if (isCountdown2){
              tvTiming3.setText(time);
            } else
              tvTiming3.setText("30分钟");
            tvTiming2.setText("15分钟");
            tvTiming4.setText("60分钟");
          });
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same loop again, for the 60-minute option and tvTiming4.
   */
  private class TimingThread3 extends Thread {
    @Override
    public void run() {
      try {
        while (isCountdown3) {
          sleep(1000);
          // the timer may have been cancelled or switched while sleeping
          if (!isCountdown3) break;
          mSeconds = mSeconds - 1;
          final String time = timeConversion(mSeconds);
          if (mSeconds <= 0){
            isCountdown3 = false;
            iSpeechSettingDialog.exitSpeech();
          }
          tvTiming4.post(() -> {
            if (isCountdown3){
              tvTiming4.setText(time);
            } else
              tvTiming4.setText("60分钟");
            tvTiming3.setText("30分钟");
            tvTiming2.setText("15分钟");
          });
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Clears the flags without an interrupt, so a running thread stops within about a second, when
   * it wakes. mLocation and the highlighted option are left unchanged.
   */
  public void stopThread(){
    isCountdown1 = false;
    isCountdown2 = false;
    isCountdown3 = false;
  }

  /**
   * Implemented by the creator to end speech when a timer reaches zero; it is called from a timer
   * thread.
   */
  public interface ISpeechSettingDialog {
    void exitSpeech();
  }

}
