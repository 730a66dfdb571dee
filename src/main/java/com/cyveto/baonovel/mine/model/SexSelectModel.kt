/*
 * Tracks a boy or girl choice for the gender screen by swapping the selected and default images on
 * the two views. On confirm it stores USER_GENDER as 1 for male or 2 for female and then closes
 * the activity.
 */
package com.cyveto.baonovel.mine.model

import android.app.Activity
import android.widget.ImageView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.utils.SharedPreferencesTool

class SexSelectModel {
    /**
     * Starts as the stored choice, so confirming without choosing keeps it.
     */
    var isMan = true

    fun chooseBoy(ivBoy: ImageView, ivGirl: ImageView) {
        isMan = true
        ivBoy.setImageResource(R.mipmap.mine_gender_pht_boy_selected)
        ivGirl.setImageResource(R.mipmap.mine_gender_pht_girl_default)
    }

    fun chooseGirl(ivBoy: ImageView, ivGirl: ImageView) {
        isMan = false
        ivBoy.setImageResource(R.mipmap.mine_gender_pht_boy_default)
        ivGirl.setImageResource(R.mipmap.mine_gender_pht_girl_selected)
    }

    /**
     * The gender is written before finish(), so the choice is already stored when the activity
     * closes.
     */
    fun confirm(activity: Activity) {
        if (isMan) {
            SharedPreferencesTool.putSharedPreferences("USER_GENDER", 1)
        } else {
            SharedPreferencesTool.putSharedPreferences("USER_GENDER", 2)
        }
        activity.finish()
    }
}
