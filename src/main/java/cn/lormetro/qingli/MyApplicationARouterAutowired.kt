package cn.lormetro.qingli

import a.a.a.a.c.a_2
import cn.lormetro.qingli.router.AdProvider
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `MyApplication$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    /**
     * target must be a MyApplication, or the cast throws ClassCastException. Each call replaces
     * adProvider with whatever the lookup returns, including null.
     */
    override fun inject(target: Any?) {
        serializationService = a_2.i().o(
            SerializationService::class.java
        )
        (target as MyApplication).adProvider = a_2.i().o(
            AdProvider::class.java
        )
    }

}
