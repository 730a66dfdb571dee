/*
 * Runs a feedback chat screen. On creation it asks FeedbackModel for the existing message list,
 * and the model reports back through onlineSuccess, which dispatches on responseName. Text is sent
 * directly by sendFeedbackMsg. An image takes two round trips: it is picked with PictureSelector,
 * uploaded as a file, and only then sent as feedback with the value the upload returned. Each
 * successful send appends the returned messages to the adapter and scrolls to the end, and the
 * book and chapter ids from the launching intent go with every send.
 */
package com.cyveto.baonovel.mine.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.mine.adapter.FeedbackAdapter
import com.cyveto.baonovel.mine.api.bean.FeedbackResponse
import com.cyveto.baonovel.mine.api.bean.SendFeedbackResponse
import com.cyveto.baonovel.mine.api.bean.UploadImgResponse
import com.cyveto.baonovel.mine.model.FeedbackModel
import com.cyveto.baonovel.mine.model.IFeedbackView
import com.cyveto.baonovel.utils.GlideEngine
import com.cyveto.baonovel.utils.SoftKeyBoardListener
import com.cyveto.baonovel.utils.ToastUtil
import com.cyveto.baonovel.utils.setStatusBarHeight
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import kotlinx.android.synthetic.main.mine_activity_feedback.*

import java.io.File

class FeedbackActivity : BaseActivity(), IFeedbackView {
    /**
     * The model is built at construction with this activity as its view, so its results arrive in
     * onlineSuccess, onlineError and onlineFailure below.
     */
    private val mModel = FeedbackModel(this)

    /**
     * Optional context read from the launching intent; either id may stay null and is passed
     * unchanged to every sendFeedback call.
     */
    private var mChapterId: String? = null
    private var mBookId: String? = null

    private lateinit var mFeedbackAdapter: FeedbackAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_activity_feedback)

        mChapterId = intent.getStringExtra("CHAPTER_ID")
        mBookId = intent.getStringExtra("BOOK_ID")
        mModel.getFeedback()
        mFeedbackAdapter = FeedbackAdapter(this)
        rvFeedback.setVerticalLinearRecyclerView(this, mFeedbackAdapter)
        ivBack.setOnClickListener(this)
        tvSend.setOnClickListener(this)
        ivUpload.setOnClickListener(this)

        SoftKeyBoardListener(this)
            .setOnSoftKeyBoardChangeListener(object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

                override fun keyBoardShow(height: Int) {
                    // When the keyboard opens, the list jumps to its last index so the newest
                    // message stays visible above the keyboard.
                    rvFeedback.scrollToPosition(mFeedbackAdapter.getDataList()!!.size - 1)

                }

                override fun keyBoardHide(height: Int) {

                }
            });
    }

    override fun onResume() {
        super.onResume()
        ivBack.setStatusBarHeight()
    }

    override fun clickView(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvSend -> {
                sendFeedbackMsg()
            }
            R.id.ivUpload -> {
                pictureSelector()
            }
        }
    }

    override fun onlineSuccess(json: BaseResponse) {
        when (json.responseName) {
            "getFeedback" -> {
                val response = json as FeedbackResponse
                val mutableList = response.data?.msg_list
                // A missing or empty list leaves the adapter's current contents untouched rather
                // than clearing them.
                if (!mutableList.isNullOrEmpty()) {
                    mFeedbackAdapter.setData(mutableList.toMutableList())
                }
            }
            "uploadImg" -> {
                val response = json as UploadImgResponse
                val img = response.data?.`object`
                if (!img.isNullOrEmpty()) {
                    // This is the second step of an image send: the message text is empty and the
                    // uploaded image value is sent in its place.
                    mModel.sendFeedback("", img, mBookId, mChapterId)
                }
            }

            "sendFeedback" -> {
                val response = json as SendFeedbackResponse
                val mutableList = response.data
                if (!mutableList.isNullOrEmpty()) {
                    // Returned messages are appended, not swapped in, so the list grows with each
                    // send; with 5 items shown and 1 returned, the list holds 6 items and scrolls
                    // to index 5.
                    mFeedbackAdapter.dataList!!.addAll(mutableList.toMutableList())
                    mFeedbackAdapter.notifyDataSetChanged()
                    rvFeedback.scrollToPosition(mFeedbackAdapter.getDataList()!!.size - 1)
                }
                // The input field is cleared on every sendFeedback success, even when no messages
                // came back.
                etProblem.setText("")
            }
        }

    }

    override fun onlineError(json: BaseResponse) {

    }

    override fun onlineFailure(e: Throwable) {

    }

    private fun sendFeedbackMsg() {
        val msg = etProblem.text.toString()
        // Only a completely empty string is rejected here; text made only of spaces is still sent.
        if (msg.isEmpty()) {
            ToastUtil.showShort("请输入您的问题")
            return
        }
        // This is the text-only send, so the image argument is empty; it mirrors the upload path
        // in onlineSuccess.
        mModel.sendFeedback(msg, "", mBookId, mChapterId)
    }

    private fun pictureSelector() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    private fun selectResult(data: Intent?) {
        // With maxSelectNum(1) the list normally holds one item, and its compressed path is used
        // because isCompress(true) was requested; each file in the list starts its own upload.
        val selectList = PictureSelector.obtainMultipleResult(data)
        for (media in selectList) {
            val compressPath = media.compressPath
            val file = File(compressPath)
            mModel.uploadImg(file)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CHOOSE_REQUEST must match the request code passed to forResult in pictureSelector.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            selectResult(data)
        }
    }
}
