// Stand-in for Getui (com.igexin.sdk), not served: a pass-through (transmit) message.
package com.igexin.sdk.message

class GTTransmitMessage(val payload: ByteArray)
