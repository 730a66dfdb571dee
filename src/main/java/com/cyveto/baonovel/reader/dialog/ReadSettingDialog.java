/*
 * Builds the reader's settings panel as a bottom dialog and wires each control to the page loader,
 * the shared ReadSettingManager and the reader activity's views. onCreate sizes the window. Each
 * init method then shows the stored setting before attaching its listener, so opening the dialog
 * changes nothing. Text-size and style changes go through the page loader and then refresh the
 * scroll-mode list, whose rows pick up the new look only when rebound. Switching into or out of
 * scroll mode is posted on EventBus so the reader can swap its views.
 */
package com.cyveto.baonovel.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyveto.baonovel.R;
import com.cyveto.baonovel.bookcase.event.ScrollModeEvent;
import com.cyveto.baonovel.reader.PageLoader;
import com.cyveto.baonovel.reader.PageMode;
import com.cyveto.baonovel.reader.PageStyle;
import com.cyveto.baonovel.reader.ReadSettingManager;
import com.cyveto.baonovel.reader.util.BrightnessUtils;
import com.cyveto.baonovel.reader.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom dialog of the reader's settings: brightness (or following the system), text size, background
 * style and page mode. Each change is applied to the page loader, which stores it in ReadSettingManager.
 */
public class ReadSettingDialog extends Dialog {

    /**
     * MODES and MODE_IDS are parallel: the radio button at index i selects the mode at the same
     * index, so both arrays must change together.
     */
    private static final PageMode[] MODES = {PageMode.SIMULATION, PageMode.COVER, PageMode.SLIDE, PageMode.NONE, PageMode.SCROLL};
    private static final int[] MODE_IDS = {R.id.rbSimulation, R.id.rbCover, R.id.rbSlide, R.id.rbNone, R.id.rbScroll};

    private final Activity mActivity;
    private final PageLoader mPageLoader;
    private final CustomView mViewLine;
    private final RelativeLayout mRlRead;
    private final ReadSettingManager mSettingManager = ReadSettingManager.getInstance();

    private SeekBar mSbBrightness;
    private CheckBox mCbBrightnessAuto;
    private TextView mTvFontSize;

    public ReadSettingDialog(Activity activity, PageLoader pageLoader, CustomView viewLine, RelativeLayout rlRead) {
        super(activity, R.style.ReadSettingDialog);
        mActivity = activity;
        mPageLoader = pageLoader;
        mViewLine = viewLine;
        mRlRead = rlRead;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_setting);
        Window window = getWindow();
        // Makes the dialog span the screen width, take only its content's height and sit at the
        // bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        initBrightness();
        initTextSize();
        initPageStyle();
        initPageMode();
    }

    /** Whether the reader follows the system brightness rather than its own setting. */
    public boolean isBrightFollowSystem() {
        // Reads the stored flag rather than the check box, so it also works before the dialog has
        // been created.
        return mSettingManager.isBrightnessAuto();
    }

    private void initBrightness() {
        mSbBrightness = findViewById(R.id.sbBrightness);
        mCbBrightnessAuto = findViewById(R.id.cbBrightnessAuto);
        // The stored values are shown before the listeners are attached, so these setProgress and
        // setChecked calls cause no brightness change.
        mSbBrightness.setProgress(mSettingManager.getBrightness());
        mCbBrightnessAuto.setChecked(mSettingManager.isBrightnessAuto());
        mSbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user count; setProgress from code also reaches this method and
                // is ignored.
                if (!fromUser) return;
                // Dragging the bar means choosing a brightness of one's own.
                mCbBrightnessAuto.setChecked(false);
                BrightnessUtils.setBrightness(mActivity, progress);
                mSettingManager.setBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mCbBrightnessAuto.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingManager.setAutoBrightness(isChecked);
            // Following the system hands brightness back to the default. Leaving it reapplies the
            // bar's last value, so the reader returns to its own level.
            if (isChecked) {
                BrightnessUtils.setDefaultBrightness(mActivity);
            } else {
                BrightnessUtils.setBrightness(mActivity, mSbBrightness.getProgress());
            }
        });
    }

    private void initTextSize() {
        mTvFontSize = findViewById(R.id.tvFontSize);
        showTextSize();
        // Each tap moves the size by 1 sp converted to pixels; the size is stored and compared in
        // pixels.
        findViewById(R.id.tvFontMinus).setOnClickListener(v -> changeTextSize(-ScreenUtils.spToPx(1)));
        findViewById(R.id.tvFontPlus).setOnClickListener(v -> changeTextSize(ScreenUtils.spToPx(1)));
    }

    private void changeTextSize(int step) {
        int size = mSettingManager.getTextSize() + step;
        // Sizes outside 12 to 40 sp are refused and nothing changes. Example, with 1 sp = 3 px: at
        // 36 px (12 sp), a minus tap gives 33 px, which is below 36, so it is ignored.
        if (size < ScreenUtils.spToPx(12) || size > ScreenUtils.spToPx(40)) return;
        // The page loader applies the size and stores it, so showTextSize reads the new value
        // right after.
        mPageLoader.setTextSize(size);
        showTextSize();
        refreshScrollList();
    }

    private void showTextSize() {
        // Shows the size in sp, converted back from the stored pixels.
        mTvFontSize.setText(String.valueOf(ScreenUtils.pxToSp(mSettingManager.getTextSize())));
    }

    private void initPageStyle() {
        RadioGroup group = findViewById(R.id.rgPageStyle);
        int size = ScreenUtils.dpToPx(36);
        int margin = ScreenUtils.dpToPx(6);
        for (PageStyle style : PageStyle.values()) {
            // The NIGHT style gets no button, so it can never be picked here.
            if (style == PageStyle.NIGHT) continue;
            RadioButton button = new RadioButton(getContext());
            // Generated ids keep the buttons apart for the group's checked id, and the tag carries
            // the style back to the listener.
            button.setId(View.generateViewId());
            button.setTag(style);
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(style.getBgColor());
            button.setTextColor(getContext().getResources().getColor(style.getFontColor()));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            group.addView(button, params);
            // The button is checked before the group listener is attached, so the current style is
            // marked without being applied again.
            if (style == mSettingManager.getPageStyle()) {
                button.setChecked(true);
                button.setText("✓");
            }
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton button = (RadioButton) radioGroup.getChildAt(i);
                button.setText(button.getId() == checkedId ? "✓" : "");
            }
            RadioButton checked = radioGroup.findViewById(checkedId);
            // A checked id of -1, as when the group is cleared, finds no button.
            if (checked == null) return;
            PageStyle style = (PageStyle) checked.getTag();
            mPageLoader.setPageStyle(style);
            // At night the reading area keeps its night colours; the day style applies once night ends.
            if (!mSettingManager.isNightMode()) {
                mViewLine.setBackgroundResource(style.getLineColor());
                mRlRead.setBackgroundResource(style.getBgColor());
            }
            refreshScrollList();
        });
    }

    private void initPageMode() {
        RadioGroup group = findViewById(R.id.rgPageMode);
        PageMode current = mSettingManager.getPageMode();
        // Checks the current mode's button before the listener exists, so no mode change or event
        // fires on opening.
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == current) group.check(MODE_IDS[i]);
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            for (int i = 0; i < MODES.length; i++) {
                if (MODE_IDS[i] != checkedId) continue;
                // Read before setPageMode, which stores the new mode; read afterwards, it would
                // compare the new mode with itself.
                boolean wasScroll = mSettingManager.getPageMode() == PageMode.SCROLL;
                mPageLoader.setPageMode(MODES[i]);
                // The reader swaps the page view and the scroll list only when scroll mode starts or ends.
                if (wasScroll != (MODES[i] == PageMode.SCROLL)) {
                    EventBus.getDefault().post(new ScrollModeEvent(MODES[i] == PageMode.SCROLL));
                }
            }
        });
    }

    /** The scroll-mode rows read the text size and colours when they are bound. */
    private void refreshScrollList() {
        // Looked up in the activity on each call; when there is no list or no adapter yet, nothing
        // is refreshed.
        RecyclerView rvRead = mActivity.findViewById(R.id.rvRead);
        if (rvRead != null && rvRead.getAdapter() != null) {
            rvRead.getAdapter().notifyDataSetChanged();
        }
    }
}
