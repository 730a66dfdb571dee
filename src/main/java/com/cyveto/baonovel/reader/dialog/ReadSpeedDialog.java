/*
 * Bottom-anchored dialog for adjusting automatic reading speed. The speed is kept as an integer
 * from 4 to 18 in shared preferences under USER_AUTOMATIC_READ_SPEED and shown as 19 minus that
 * value. Each step saves the new value, updates the label and posts a ReadSpeedControlEvent
 * carrying it over EventBus. Closing through the exit view posts ReadSpeedEndEvent and sets
 * isExit, so the following dismiss skips the ReadSpeedControlEvent(0) it otherwise posts.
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

import com.cyveto.baonovel.R;
import com.cyveto.baonovel.bookcase.event.ReadSpeedControlEvent;
import com.cyveto.baonovel.bookcase.event.ReadSpeedEndEvent;
import com.cyveto.baonovel.utils.SharedPreferencesTool;

import org.greenrobot.eventbus.EventBus;

public class ReadSpeedDialog extends Dialog implements View.OnClickListener {

  private static final String TAG = "ReadSpeedDialog";

  /**
   * Set by the exit path or by setExit so that the next dismiss skips its event; dismiss clears it
   * again.
   */
  private Boolean isExit = false;
  private int mSpeed = 11;

  /**
   * Static flag shared across instances; this class only ever clears it, on exit.
   */
  public static Boolean sIsReadSpeed = false;

  TextView tvSpeedReduce, tvSpeedAdd, tvSpeedNum, tvExit;

  public ReadSpeedDialog(Activity activity) {
    super(activity, R.style.ReadSettingDialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_speed_setting);
    tvSpeedReduce = findViewById(R.id.tvSpeedReduce);
    tvSpeedAdd = findViewById(R.id.tvSpeedAdd);
    tvSpeedNum = findViewById(R.id.tvSpeedNum);
    tvExit = findViewById(R.id.tvExit);
    tvSpeedAdd.setOnClickListener(this);
    tvSpeedReduce.setOnClickListener(this);
    tvExit.setOnClickListener(this);
    // Falls back to 11 when nothing is saved, which getSpeedStr shows as 8.
    mSpeed = SharedPreferencesTool.Companion.getSharedPreferencesInt("USER_AUTOMATIC_READ_SPEED", 11);
    tvSpeedNum.setText(getSpeedStr(mSpeed));
    setUpWindow();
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
  public void dismiss() {
    // Any dismissal made without isExit set first posts a control event with 0.
    if (!isExit) {
      EventBus.getDefault().post(new ReadSpeedControlEvent(0));
    } else {
      isExit = false;
    }
    super.dismiss();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tvSpeedReduce:
        // The stored value rises toward 18, so the shown number falls; at 18 the click is ignored.
        if (mSpeed == 18) return;
        mSpeed = mSpeed + 1;
        SharedPreferencesTool.Companion.putSharedPreferences("USER_AUTOMATIC_READ_SPEED", mSpeed);
        tvSpeedNum.setText(getSpeedStr(mSpeed));
        EventBus.getDefault().post(new ReadSpeedControlEvent(mSpeed));
        break;
      case R.id.tvExit:
        isExit = true;
        sIsReadSpeed = false;
        EventBus.getDefault().post(new ReadSpeedEndEvent());
        dismiss();
        break;
      case R.id.tvSpeedAdd:
        // The stored value falls toward 4, so the shown number rises to at most 15.
        if (mSpeed == 4) return;
        mSpeed = mSpeed - 1;
        SharedPreferencesTool.Companion.putSharedPreferences("USER_AUTOMATIC_READ_SPEED", mSpeed);
        tvSpeedNum.setText(getSpeedStr(mSpeed));
        EventBus.getDefault().post(new ReadSpeedControlEvent(mSpeed));
        break;

    }
  }

  public void setExit(Boolean exit) {
    isExit = exit;
  }

  /**
   * Maps 4..18 to 19 minus the value, e.g. 6 gives 13. 11 and any value outside the cases fall
   * through to the default 8.
   */
  private String getSpeedStr(int speed) {
    String string = "8";
    switch (speed) {
      case 4:
        string = "15";
        break;
      case 5:
        string = "14";
        break;
      case 6:
        string = "13";
        break;
      case 7:
        string = "12";
        break;
      case 8:
        string = "11";
        break;
      case 9:
        string = "10";
        break;
      case 10:
        string = "9";
        break;
      case 12:
        string = "7";
        break;
      case 13:
        string = "6";
        break;
      case 14:
        string = "5";
        break;
      case 15:
        string = "4";
        break;
      case 16:
        string = "3";
        break;
      case 17:
        string = "2";
        break;
      case 18:
        string = "1";
        break;
    }
    return string;
  }

}
