package com.alibaba.android.arouter.routes;

import cn.lormetro.qingli.ad.AdProviderImpl;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import java.util.Map;

/**
 * Routes of group "ad", in the form arouter-compiler writes them.
 */
public class ARouter$$Group$$ad implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/ad/provider", RouteMeta.build(RouteType.PROVIDER, AdProviderImpl.class, "/ad/provider", "ad", null, -1, -2147483648));
    }
}
