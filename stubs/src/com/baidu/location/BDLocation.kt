// Stand-in for Baidu Location (com.baidu.location), not served: one location fix (Double.MIN_VALUE coordinates when there is none).
package com.baidu.location

class BDLocation {
    var latitude: Double = Double.MIN_VALUE
    var longitude: Double = Double.MIN_VALUE
    var addrStr: String? = null
    var locationDescribe: String? = null
}
