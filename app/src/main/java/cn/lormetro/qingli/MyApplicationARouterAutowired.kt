/*
 * ARouter syringe for MyApplication: inject fetches SerializationService and AdProvider through
 * ARouter navigation and stores the provider in the target's adProvider field, which MyApplication
 * triggers via ARouter.getInstance().inject(this).
 */
package cn.lormetro.qingli

import com.alibaba.android.arouter.launcher.ARouter
import cn.lormetro.qingli.router.AdProvider
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `MyApplication$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        (target as MyApplication).adProvider = ARouter.getInstance().navigation(
            AdProvider::class.java
        )
    }

}
