/*
 * Backs the profile tab. It links each menu entry to its screen, shows and clears the cache size,
 * shows the user's name and avatar, handles logout, and runs a firmware update of the connected
 * Bluetooth device. The update is a chain of steps. The update entry asks the view model for the
 * latest version, and the version observer then queries the device. The device's JSON reply is
 * compared with that version, and a mismatch triggers a download. mHandler then loads the file and
 * sends its size. After that, each device acknowledgement seen in allResultLiveData makes
 * requestUpdate send the next frame. Frames are built by setUpdateData and lengthNum from the
 * shared fields dates, dataLength, dataRemain and isPosition.
 */
package com.jalvetec.tea.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.jalvetec.lib.base.BaseApplication
import com.jalvetec.lib.base.ViewModelFragment
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.entity.device.BlueToothInfo
import com.jalvetec.tea.entity.mine.NewVersionInfo
import com.jalvetec.tea.entity.mine.UserInfoResponse
import com.jalvetec.tea.popup.MessageDialog
import com.jalvetec.tea.popup.UpdatePopup
import com.jalvetec.tea.ui.device.CollectionActivity
import com.jalvetec.tea.ui.device.DeviceActivity
import com.jalvetec.tea.ui.home.CourseActivity
import com.jalvetec.tea.ui.home.MainActivity
import com.jalvetec.tea.ui.login.ChangeActivity
import com.jalvetec.tea.ui.login.LoginActivity
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.DeviceDownLoad
import com.jalvetec.tea.utils.OTAData
import com.jalvetec.tea.utils.StorageManager
import com.jalvetec.tea.utils.deleteFileCache
import com.jalvetec.tea.utils.getFolderSize
import com.jalvetec.tea.utils.productData
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat

class MineFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_mine), View.OnClickListener {
    /**
     * Whole firmware file as a hex string, two characters per byte; updateDevice sets it, and it
     * must be set before the first frame is built.
     */
    private lateinit var dates: String
    /**
     * Number of full 256-character (128-byte) chunks in dates.
     */
    private var dataLength = 0
    /**
     * Hex characters left over after the full chunks; dataRemain / 2 is their byte count.
     */
    private var dataRemain = 0
    /**
     * Index of the next frame to send; lengthNum increments it once per frame and the success
     * reply sets it back to 0.
     */
    private var isPosition = 0
    /**
     * Frame total shown as progress: the full chunks plus one if a partial chunk remains; the
     * final frame without payload is not counted.
     */
    private var dataAll = 0
    /**
     * Latest server version, kept so the later device reply can be compared with it and its
     * download_url used.
     */
    var newVersionInfo: NewVersionInfo = NewVersionInfo()

    override fun initUI() {
        // Every entry below shares onClick, except this title bar button, which opens
        // NewsActivity.
        requireView().findViewById<TitleBar>(R.id.titleBar).setRightClickListener{
            NewsActivity.startActivity(requireContext())
        }
        requireView().findViewById<TextView>(R.id.tv_mine_collect).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_article).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_post).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_user).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_receive).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_device).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_mine_edit).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_reset).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_mine_cache).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_update).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_feedback).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_service).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_about).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

    }

    /**
     * Refreshes the cache size label and reloads user info; it also runs when the fragment is
     * shown again and when the account screen returns RESULT_OK.
     */
    override fun initData() {
        val cache = context?.let { getFolderSize(it, requireContext().cacheDir) }
        requireView().findViewById<TextView>(R.id.tv_mine_cache).text = Formatter.formatFileSize(requireContext(), cache!!)
        viewModel.value.getUserInfo(false)
    }

    override val viewModel = viewModels<MineViewModel>()

    override fun initViewModel() {
        super.initViewModel()
        // Device replies arrive as bytes and are matched as hex text; both the start and write
        // acknowledgements send the next frame, so each frame waits for the reply to the previous
        // one.
        viewModel.value.allResultLiveData.observe(this, Observer {
            val result = CommonUtils.byte2hexString(it)
            if (result.contains("55AA010A")) {   //点击升级应答
                requestUpdate()
            } else if (result.contains("55AA010B")) {   //升级写升级包应答
                requestUpdate()
            } else if (result.contains("55AA010C")) {   //升级成功应答
                // Resets progress so a later update starts from frame 0, then rescans for the
                // device after 7 seconds.
                isPosition = 0
                updatePopup.setUpdateState(4)
                "升级成功!!升级成功!!".toast()
                Handler().postDelayed({
                    MainActivity.instance.scanDevice()
                }, 7000)
            }
        })
        viewModel.value.userInfoData.observe(this, Observer {
            setDetail(it)
        })
        viewModel.value.cancelLiveData.observe(viewLifecycleOwner, Observer {
            // Logout order: after exit, the current device is disconnected, the shared device list
            // and current device are cleared, and only then does the login screen open.
            BaseApplication.instance.exit()
            CustomApplication.currentDevice?.let { device -> viewModel.value.disconnect(device) }
            CustomApplication.deviceLiveData.value?.clear()
            CustomApplication.currentDevice = null
            LoginActivity.startActivity(requireContext())
        })
        viewModel.value.configData.observe(this, Observer {
            CommonActivity.startActivity(requireContext(),it.title,it.content,1)
        })
        viewModel.value.newVersionInfo.observe(this,{
            newVersionInfo = it
            // The version check runs only with a connected device: notifications are enabled
            // first, and the productData query is written 2 seconds later; the resultLiveData
            // observer handles the reply.
            if (CustomApplication.currentDevice == null || !viewModel.value.getConnectState(CustomApplication.currentDevice!!)) {
                R.string.device_no_line.toast()
                return@observe
            } else {
                viewModel.value.notify(CustomApplication.currentDevice!!)
                Handler().postDelayed({
                    CustomApplication.currentDevice?.let { device -> viewModel.value.write(device, productData) }
                }, 2000)
            }
        })
        viewModel.value.resultLiveData.observe(this, Observer {
            LogUtils.e("resultLiveData  mine")
            // Replies of 12 characters or fewer are ignored; longer ones lose their first 12 and
            // last 2 hex characters, and the rest is decoded to text.
            if (it.length>12) {
                val payloadHex = it.subSequence(12, it.length-2).toString()
                val resultStr = CommonUtils.hex162Str(payloadHex)
                LogUtils.e("resultStr  $resultStr")
                // Only JSON text is parsed; its v field is compared with version_code, and only a
                // mismatch downloads the file, whose success posts message 777 to mHandler.
                if (resultStr.startsWith("{")){
                    val deviceDataInfo = Gson().fromJson(resultStr, BlueToothInfo::class.java)
                    if (newVersionInfo.version_code == deviceDataInfo.v) {
                        R.string.update_version_new.toast()
                    } else {
                        CommonUtils.downloadFile(newVersionInfo.download_url,  object : DeviceDownLoad {
                            override fun downLoadSuccess() {
                                R.string.device_success.toast()
                                mHandler.sendEmptyMessage(777)
                            }
                            override fun downLoadFail() {
                                R.string.device_fail.toast()
                            }
                        })
                    }
                }
            }
        })
    }

    private fun setDetail(userInfo: UserInfoResponse){
        // Saves nickname and user id to AccountManager before showing them; a null avatar loads
        // the default image.
        AccountManager.saveNickName(userInfo.nickname)
        AccountManager.saveUserId(userInfo.user_id)
        requireView().findViewById<ImageView>(R.id.img_mine_avatar).loadCircleImage(userInfo.avatar ?: "", 0, 0, R.mipmap.ic_user_default, R.mipmap.ic_user_default)
        requireView().findViewById<TextView>(R.id.tv_mine_name).text = userInfo.nickname
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_mine_collect ->{
                CollectionActivity.startActivity(requireActivity())
            }
            R.id.tv_mine_article ->{
                ArticleActivity.startActivity(requireActivity())
            }
            R.id.tv_mine_post ->{
                PostActivity.startActivity(requireContext())
            }
            R.id.tv_mine_user ->{
                CourseActivity.startActivity(requireContext())
            }
            R.id.tv_mine_receive ->{
                AddressActivity.startActivity(requireActivity(),0)
            }
            R.id.tv_mine_device ->{
                DeviceActivity.startActivity(requireContext())
            }
            R.id.img_mine_edit ->{
                // Started for a result so onActivityResult can reload the profile under
                // COMMON_INTENT.
                startActivityForResult(Intent(requireContext(), AccountActivity::class.java).singleTop(), COMMON_INTENT)
            }
            R.id.tv_mine_reset ->{
                ChangeActivity.startActivity(requireContext())
            }
            R.id.rl_mine_cache ->{
                // After a successful delete the folder is measured again rather than shown as
                // zero, so any files that remain are still counted.
                val clean = context?.let { deleteFileCache(it, requireContext().cacheDir) }
                when (clean!!) {
                    true -> {
                        val newSize = context?.let { getFolderSize(it, requireContext().cacheDir) }
                        getString(R.string.clean_success).toast()
                        requireView().findViewById<TextView>(R.id.tv_mine_cache).text = Formatter.formatFileSize(requireContext(), newSize!!)
                    }
                    false -> getString(R.string.clean_fail).toast()
                }
            }
            R.id.tv_mine_update ->{
                // Only fetches the version; the device check and the download happen in the
                // newVersionInfo observer.
                viewModel.value.requestNewVersionInfo()
            }
            R.id.tv_mine_feedback ->{
                FeedBackActivity.startActivity(requireContext())
            }
            R.id.tv_mine_service ->{
                ServiceActivity.startActivity(requireContext())
            }
            R.id.tv_mine_about ->{
                // Requests config 2; the configData observer opens it in CommonActivity with its
                // title and content.
                viewModel.value.getConfig(2)
            }
            R.id.tv_cancel ->{
                // The dialog's confirm action calls cancel on the view model, and cancelLiveData
                // then performs the logout.
                mMessageDialog.showPopupWindow()
            }
        }
    }

    // 公共 Handler
    val mHandler: Handler = object : Handler() {
        // The when expression is the receiver of run, so super.handleMessage runs after every
        // case. Message 777 shows the update popup in state 0 and posts 666 one second later.
        // Message 666 starts the transfer on the UI thread.
        override fun handleMessage(msg: Message) = when (msg.what) {
            666 -> requireActivity().runOnUiThread{ updateDevice() }
            777 -> {
                updatePopup.setUpdateState(0)
                updatePopup.showPopupWindow()
                requireView().findViewById<TextView>(R.id.tv_mine_update).postDelayed({ sendEmptyMessage(666) }, 1000)
            }
            else -> {
            }
        }.run { super.handleMessage(msg) }
    }

    fun updateDevice(){
        // Reads the downloaded file named by AccountManager.download in one read sized by
        // available(), converts it to hex and writes the setMCUData header with the byte length;
        // frames follow only after the device acknowledges. Without a connected device the popup
        // is closed.
        if (CustomApplication.currentDevice != null && viewModel.value.getConnectState(CustomApplication.currentDevice!!)) {
            val filePath = StorageManager.getDocPath() + "/" + AccountManager.download
            LogUtils.e("filePath" + filePath)
            try {
                val input: InputStream = FileInputStream(filePath)
                val iLen = input.available()
                val dataBytes = ByteArray(iLen)
                input.read(dataBytes)
                input.close()
                dates = CommonUtils.byte2hexString(dataBytes)
                LogUtils.e("<--dates-->$dates")

                // Example: a 300-byte file gives 600 hex characters, dataLength 2, dataRemain 88
                // and dataAll 3.
                dataLength = dates.length / 256
                dataRemain = dates.length % 256
                LogUtils.e("<--dataLength-->$dataLength<--dataRemain-->$dataRemain")
                val data: ByteArray = CommonUtils.setMCUData(iLen)
                CustomApplication.currentDevice?.let { viewModel.value.write(it, data) }
                dataAll = dataLength + if (dataRemain != 0) 1 else 0
                updatePopup.setUpdateInfo(isPosition.toString(), isPosition, dataAll)
                updatePopup.setUpdateState(1)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            updatePopup.dismiss()
            R.string.device_no_line.toast()
        }
    }

    private fun myPercent(part: Int, total: Int): String {
        // Formats part / total as a percentage with two decimals, e.g. 1 of 3 gives 33.33%.
        val df = DecimalFormat("##.00%") //格式化小数
        val result = df.format(part.toDouble() / total.toDouble())
        println(result)

        return result
    }
    // 升级
    private fun requestUpdate(){
        // Progress is shown with the index of the frame about to be sent. The frame's hex is then
        // turned into bytes and passed through CommonUtils.totalResult before the write.
        updatePopup.setUpdateInfo(myPercent(isPosition, dataAll), isPosition, dataAll)
        LogUtils.e("isPosition$isPosition")
        val frameHex = setUpdateData()
        val data = CommonUtils.stringToByte16(frameHex)
        val byteResult = CommonUtils.totalResult(data)
        if (CustomApplication.currentDevice != null) {
            viewModel.value.write(CustomApplication.currentDevice!!, byteResult)
        }
    }

    /**
     * A frame is OTAData, the length field, the byte offset, then the payload hex. The offset is
     * isPosition * 128 for data frames, and for the frame after the last chunk it is the total
     * byte count. For the 300-byte example, frames at offsets 0, 128 and 256 carry 256, 256 and 88
     * hex characters, and a fourth frame at offset 300 (256 + 44) carries none.
     */
    private fun setUpdateData(): String {
        // Computed before lengthNum runs, so it uses the index of this frame, not the next.
        val positionStr = if (isPosition > dataLength) {
            CommonUtils.polishStr(CommonUtils.toHexString(128 * (isPosition - 1) + dataRemain / 2))
        } else {
            CommonUtils.polishStr(CommonUtils.toHexString(isPosition * 128))
        }
        // lengthNum() advances isPosition, so the slice bounds use the position read before it
        val position = isPosition
        return when {
            position < dataLength -> {
                OTAData + lengthNum() + positionStr + dates.subSequence(position * 256, (position + 1) * 256)
            }
            // When dataRemain is 0 this slice is empty, so the frame carries no payload.
            position == dataLength -> {
                OTAData + lengthNum() + positionStr + dates.subSequence(position * 256, position * 256 + dataRemain)
            }
            else -> OTAData + lengthNum() + positionStr
        }
    }

    private fun lengthNum(): String {
        // Length value is 132 for a full chunk and 4 plus the leftover bytes for the partial one
        // (44 bytes gives 48). It is 4 for the frame after that. The dataLength + 1 case is
        // checked first.
        val dataLen = when (isPosition) {
            dataLength + 1 -> 4
            dataLength -> 4 + dataRemain / 2
            else -> 132
        }
        // Advancing here means lengthNum must be called exactly once per frame.
        isPosition++
        val dataLenHex = CommonUtils.byteToHex(dataLen)
        val dataLenStr = CommonUtils.polish4Str(dataLenHex)
        LogUtils.e("<--dataLen-->$dataLenHex")
        return dataLenStr
    }

    private val mMessageDialog by lazy {
        MessageDialog(requireContext()) {
            viewModel.value.cancel()
        }
    }

    private val updatePopup: UpdatePopup by lazy {
        // Built on first use; only the third button has an action, which dismisses the popup.
        UpdatePopup(requireContext(),object : UpdatePopup.OnClickListener{
            override fun onFirst(position: Int) {
            }

            override fun onSecond(position: Int) {
            }

            override fun onThird(position: Int) {
                updatePopup.dismiss()
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads cache size and profile each time the fragment becomes visible after being
        // hidden.
        if (!hidden){
            initData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored; only COMMON_INTENT triggers a reload.
        if (Activity.RESULT_OK != resultCode) return
        when(requestCode){
            COMMON_INTENT ->{
                initData()
            }
        }
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance() = MineFragment().apply {
            val args = Bundle()
            arguments = args
        }
    }
}
