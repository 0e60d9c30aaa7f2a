// Stand-in for Baidu Location (com.baidu.location), not served: the location callback.
package com.baidu.location

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}
