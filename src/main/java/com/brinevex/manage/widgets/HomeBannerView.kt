package com.brinevex.manage.widgets

import android.content.Context
import android.util.AttributeSet
import com.brinevex.manage.network.bean.resp.HomeBanner
import com.brinevex.manage.ui.main.fragment.home.HomeFragment
import com.youth.banner.Banner

/**
 * The banner of login_login_fragment. The layout names this non-generic subclass, so the synthetic
 * property `banner` is typed with HomeBanner and MyBannerAdapter and `banner.setAdapter(...)` compiles.
 */
class HomeBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Banner<HomeBanner, HomeFragment.MyBannerAdapter>(context, attrs)
