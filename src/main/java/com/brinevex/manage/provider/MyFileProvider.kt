/*
 * A FileProvider subclass that adds nothing, so all its behavior is inherited.
 */
package com.brinevex.manage.provider

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider() {

}
