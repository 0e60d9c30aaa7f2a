/*
 * Walks the user through three full-screen guide images shown one at a time. Tapping the first
 * image reveals the second, and tapping the second reveals the third. Tapping the third records in
 * AppConfig that the update guide was seen, then closes the activity.
 */
package com.brinevex.manage.ui.guide

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.brinevex.manage.R
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.StatusBarUtils

@Route(path = "/guide/index")
class UpdateGuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_guide)
        StatusBarUtils.with(this).init()
        // Visibility is set here rather than left to the layout, so every launch starts on the
        // first image with the other two hidden.
        findViewById<ImageView>(R.id.fl_guide).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.fl_guide2).visibility = View.GONE
        findViewById<ImageView>(R.id.fl_guide3).visibility = View.GONE
        val flGuide = findViewById<ImageView>(R.id.fl_guide)
        flGuide.singleClick {
            findViewById<ImageView>(R.id.fl_guide).visibility = View.GONE
            findViewById<ImageView>(R.id.fl_guide2).visibility = View.VISIBLE
        }
        val flGuide2 = findViewById<ImageView>(R.id.fl_guide2)
        flGuide2.singleClick {
            findViewById<ImageView>(R.id.fl_guide2).visibility = View.GONE
            findViewById<ImageView>(R.id.fl_guide3).visibility = View.VISIBLE
        }
        val flGuide3 = findViewById<ImageView>(R.id.fl_guide3)
        flGuide3.singleClick {
            // The flag is stored before finish, so it is already set when this screen closes.
            AppConfig.update_guide = true
            finish()
        }
    }
}
