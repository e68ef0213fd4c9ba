/*
 * On app start, this initialises SPUtil and points three ActivityEntrance entries at the home
 * activity and two splash activity classes. It then initialises DaoManager.
 */
package com.galvania.tecordtotext_

import com.elmemex.ad.SplashActivityAD
import com.elmemex.base.ActivityEntrance
import com.elmemex.base.BaseApplication
import com.elmemex.base.util.SPUtil
import com.galvania.tecordtotext.db.DaoManager
import com.galvania.tecordtotext.ui.activity.HomeActivity

class AppApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        SPUtil.init(this)
        ActivityEntrance.HomeActivity.setCls(HomeActivity::class.java)
        ActivityEntrance.SplashActivityAD.setCls(SplashActivityAD::class.java)
        ActivityEntrance.SplashActivity.setCls(com.elmemex.ad.SplashActivity::class.java)
        // DaoManager is given the application object, not this.
        DaoManager.getInstance().init(application)
    }
}
