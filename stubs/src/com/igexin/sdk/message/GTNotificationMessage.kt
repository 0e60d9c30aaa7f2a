// Stand-in for Getui (com.igexin.sdk), not served: a notification message.
package com.igexin.sdk.message

class GTNotificationMessage(val title: String, val content: String)
