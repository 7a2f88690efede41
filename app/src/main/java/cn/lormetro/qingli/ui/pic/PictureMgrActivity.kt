/*
 * Presents a small picture-management menu: a back button that finishes the activity, and two
 * entries that each open the picture screen through ActivityNavigator. No state is kept here, so
 * each click acts on its own.
 */
package cn.lormetro.qingli.ui.pic

import android.os.Bundle
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.PictureMgrActivityBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.ui.BaseSimpleBindingActivity

class PictureMgrActivity : BaseSimpleBindingActivity<PictureMgrActivityBinding>() {
    override val layoutId: Int get() {
        return R.layout.picture_mgr_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Closes this screen without setting any result for the caller.
        binding.back.setOnClickListener {
            finish()
        }

        // Both entries open the same picture screen and differ only in the int passed to
        // openPictures.
        binding.inetPictures.setOnClickListener {
            ActivityNavigator
                .openPictures(this, 0)
        }

        binding.appPictures.setOnClickListener {
            ActivityNavigator
                .openPictures(this, 1)
        }
    }
}
