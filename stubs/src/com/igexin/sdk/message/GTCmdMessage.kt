// Stand-in for Getui (com.igexin.sdk), not served: a command result message (used only as a type).
package com.igexin.sdk.message

class GTCmdMessage
