/*
 * Shows a bottom language picker with two scenes of up to four rows each, and reports the user's
 * choice as an integer code through a callback. The incoming pid is turned into the private
 * language state once in onCreate. initView paints text styles and check markers from that state
 * alone. initClick wires taps that update the state, repaint, send a code back and close the
 * dialog. Scene 1 labels all four rows, while scene 2 blanks rows 2 to 4 and uses only row 1. Both
 * init methods look views up, so they must run after setContentView.
 */
package com.galvania.tecordtotext.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.galvania.tecordtotext.R

/**
 * pid is the code of the current choice and is used only to preselect a row; callback receives the
 * code of the tapped row, or 0 on cancel.
 */
class SelectLanguageDialog(
    val context: Activity,
    val pid: Int,
    val callback: ClickCallback,
    themeResId: Int = R.style.MyDialog
) : Dialog(context, themeResId) {
    /**
     * Mutable selection state shared by initView and every click listener; onCreate seeds it from
     * pid.
     */
    private var language = LanguageBean()

    interface ClickCallback {
        fun click(pid: Int)
    }

    /**
     * changjing is 1 or 2 and picks the scene; languageItem runs from 1 to 5, where 1 to 4 name
     * rows in scene 1 and 5 marks row 1 in scene 2.
     */
    private class LanguageBean {
        var changjing = 1
        var languageItem = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_language)
        // Asks for a dialog as wide as the screen, as tall as its content and anchored to the
        // bottom edge.
        val layoutParams = window?.attributes
        run {
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams?.gravity = Gravity.BOTTOM
        }
        // Map the incoming pid to a scene and the selected language row
        when (pid) {
            15372 -> {
                language.changjing = 1
                language.languageItem = 1
            }
            16372 -> {
                language.changjing = 1
                language.languageItem = 3
            }
            17372 -> {
                language.changjing = 1
                language.languageItem = 2
            }
            1837 -> {
                language.changjing = 1
                language.languageItem = 4
            }
            19362 -> {
                language.changjing = 2
                language.languageItem = 5
            }
            else -> {
                language.changjing = 1
                language.languageItem = 1
            }
        }
        // Must come after the pid mapping because initView reads only the state; from then on the
        // listeners keep that state current.
        initView()
        initClick()
    }

    private fun initView() {
        if (language.changjing == 1) {
            isSelect(findViewById(R.id.changjing1))
            noSelect(findViewById(R.id.changjing2))
            // The labels are set again on every scene 1 repaint because the scene 2 branch blanks
            // rows 2 to 4.
            findViewById<TextView>(R.id.language1).text = "普通话"
            findViewById<TextView>(R.id.language2).text = "英语"
            findViewById<TextView>(R.id.language3).text = "粤语"
            findViewById<TextView>(R.id.language4).text = "四川话"
            when (language.languageItem) {
                2 -> {
                    isSelect(findViewById(R.id.language2))
                    noSelect(
                        findViewById(R.id.language1), findViewById(R.id.language3),
                        findViewById(R.id.language4)
                    )
                    visible(findViewById(R.id.iv_2))
                    invisible(
                        findViewById(R.id.iv_1), findViewById(R.id.iv_3),
                        findViewById(R.id.iv_4)
                    )
                }
                3 -> {
                    isSelect(findViewById(R.id.language3))
                    noSelect(
                        findViewById(R.id.language2), findViewById(R.id.language1),
                        findViewById(R.id.language4)
                    )
                    visible(findViewById(R.id.iv_3))
                    invisible(
                        findViewById(R.id.iv_2), findViewById(R.id.iv_1),
                        findViewById(R.id.iv_4)
                    )
                }
                4 -> {
                    isSelect(findViewById(R.id.language4))
                    noSelect(
                        findViewById(R.id.language2), findViewById(R.id.language3),
                        findViewById(R.id.language1)
                    )
                    visible(findViewById(R.id.iv_4))
                    invisible(
                        findViewById(R.id.iv_2), findViewById(R.id.iv_3),
                        findViewById(R.id.iv_1)
                    )
                }
                else -> {
                    // This branch covers languageItem 1 and also 5, so row 1 is highlighted after
                    // switching from scene 2 back to scene 1.
                    isSelect(findViewById(R.id.language1))
                    noSelect(
                        findViewById(R.id.language2), findViewById(R.id.language3),
                        findViewById(R.id.language4)
                    )
                    visible(findViewById(R.id.iv_1))
                    invisible(
                        findViewById(R.id.iv_2), findViewById(R.id.iv_3),
                        findViewById(R.id.iv_4)
                    )
                }
            }
        } else {
            isSelect(findViewById(R.id.changjing2))
            noSelect(findViewById(R.id.changjing1))
            findViewById<TextView>(R.id.language2).text = ""
            findViewById<TextView>(R.id.language3).text = ""
            findViewById<TextView>(R.id.language4).text = ""
            // Example: pid 19362 gives changjing 2 and languageItem 5, so row 1 is highlighted and
            // iv_1 is shown; a languageItem of 1 to 4 here leaves every row unhighlighted with all
            // markers hidden.
            if (language.languageItem == 5) {
                isSelect(findViewById(R.id.language1))
                visible(findViewById(R.id.iv_1))
                invisible(
                    findViewById(R.id.iv_2), findViewById(R.id.iv_3),
                    findViewById(R.id.iv_4)
                )
            } else {
                noSelect(findViewById(R.id.language1))
                invisible(
                    findViewById(R.id.iv_1), findViewById(R.id.iv_2),
                    findViewById(R.id.iv_3), findViewById(R.id.iv_4)
                )
            }
        }
    }

    private fun initClick() {
        findViewById<TextView>(R.id.quxiao).setOnClickListener {
            // Code 0 reports a cancel; the callback runs before the dialog closes.
            callback.click(0)
            dismiss()
        }
        findViewById<TextView>(R.id.changjing1).setOnClickListener {
            language.changjing = 1
            isSelect(findViewById(R.id.changjing1))
            noSelect(findViewById(R.id.changjing2))
            // Repaints with the existing languageItem, so the highlighted row can change even
            // though no row was tapped.
            initView()
        }
        findViewById<TextView>(R.id.changjing2).setOnClickListener {
            language.changjing = 2
            isSelect(findViewById(R.id.changjing2))
            noSelect(findViewById(R.id.changjing1))
            initView()
        }
        // Row 1 reports a code that depends on the scene: 15372 in scene 1 and 19362 in scene 2.
        findViewById<RelativeLayout>(R.id.ll_language1).setOnClickListener {
            initView()
            if (language.changjing == 1) {
                language.languageItem = 1
                callback.click(15372)
            } else {
                language.languageItem = 5
                callback.click(19362)
            }
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.ll_language2).setOnClickListener {
            // Rows 2 to 4 always report their scene 1 codes, whichever scene is showing.
            language.languageItem = 2
            initView()
            callback.click(17372)
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.ll_language3).setOnClickListener {
            language.languageItem = 3
            initView()
            callback.click(16372)
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.ll_language4).setOnClickListener {
            language.languageItem = 4
            initView()
            callback.click(1837)
            dismiss()
        }
    }

    /**
     * Selected style: 15sp text in the accent colour; noSelect applies 13sp grey.
     */
    private fun isSelect(vararg view: TextView) {
        for (textView in view) {
            textView.textSize = 15f
            textView.setTextColor(Color.parseColor("#F56491"))
        }
    }

    private fun noSelect(vararg view: TextView) {
        for (textView in view) {
            textView.textSize = 13f
            textView.setTextColor(Color.parseColor("#9B9B9B"))
        }
    }

    private fun visible(vararg views: View) {
        for (view in views) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * INVISIBLE keeps each marker's layout space, so hiding a check marker does not shift the
     * rows.
     */
    private fun invisible(vararg views: View) {
        for (view in views) {
            view.visibility = View.INVISIBLE
        }
    }
}
