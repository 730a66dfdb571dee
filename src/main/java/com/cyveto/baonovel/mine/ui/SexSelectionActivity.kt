/*
 * Lets the user pick a gender. On open it reads the stored USER_GENDER to highlight the matching
 * picture. Each tap is passed to SexSelectModel, with both pictures so the model can swap their
 * selected states.
 */
package com.cyveto.baonovel.mine.ui

import android.os.Bundle
import android.view.View

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.mine.model.SexSelectModel
import com.cyveto.baonovel.utils.SharedPreferencesTool
import kotlinx.android.synthetic.main.mine_activity_sex_selection.*

class SexSelectionActivity : BaseActivity() {

    var mModel = SexSelectModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_activity_sex_selection)
        // A missing key defaults to 1, which counts as boy; any other stored value selects girl.
        // Only the girl branch changes mModel.isMan, so the model starts out matching the picture
        // that is highlighted.
        if (SharedPreferencesTool.getSharedPreferencesInt(
                "USER_GENDER",
                1
            ) == 1
        ) {
            ivBoy.setImageResource(R.mipmap.mine_gender_pht_boy_selected)
            ivGirl.setImageResource(R.mipmap.mine_gender_pht_girl_default)
        } else {
            ivBoy.setImageResource(R.mipmap.mine_gender_pht_boy_default)
            ivGirl.setImageResource(R.mipmap.mine_gender_pht_girl_selected)
            mModel.isMan = false
        }
        ivBoy.setOnClickListener(this)
        ivGirl.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        tvNext.setOnClickListener(this)
    }

    override fun clickView(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.ivBoy -> mModel.chooseBoy(ivBoy, ivGirl)
            R.id.ivGirl -> mModel.chooseGirl(ivBoy, ivGirl)
            R.id.tvNext -> mModel.confirm(this)
        }
    }
}
