// Stand-in for Baidu Location (com.baidu.location), not served: the request options LocationClient reads.
package com.baidu.location

class LocationClientOption {

    enum class BDLocationPurpose { SignIn }

    var isNeedAddress = false
    var isNeedLocationDescribe = false
    var locationPurpose: BDLocationPurpose? = null
}
